/*
 * Each undo or redo swaps the recorded rotation with the object's current one, and keeps the
 * replaced value for the next call; afterwards the canvas is redrawn and the project marked
 * changed.
 */
package com.gallarel.ui.undo;

import com.gallarel.framework.Builder;
import com.gallarel.model.PageObject;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable rotation of a page object, made with the rotation in degrees before the change.
 */
public class Undo_Rotation extends AbstractUndoableEdit
{
	private PageObject pageObject;
	private int rotation;

	public Undo_Rotation( PageObject object, int oldRotation )
	{
		pageObject = object;
		rotation = oldRotation;
	} // -- ctor()

	private void swap( )
	{
		// Read before setRotation overwrites it, so the next swap can restore it.
		int current = pageObject.getPropertyValueInt( "rotation" );
		pageObject.setRotation( rotation );
		rotation = current;

		Builder.mainDialog.getCanvas( ).render( );
		Builder.mainDialog.setProjectDirty( );
	} // -- swap()

	public void undo( ) throws CannotUndoException
	{
		// super.undo throws CannotUndoException when the edit cannot be undone, before anything is
		// swapped.
		super.undo( );
		swap( );
	} // -- undo()

	public void redo( ) throws CannotRedoException
	{
		super.redo( );
		swap( );
	} // -- redo()

	public String getPresentationName( )
	{
		return "Rotation";
	} // -- getPresentationName()

}
