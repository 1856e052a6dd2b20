/*
 * Toggles the locked state of one page object. Undo and redo do the same thing: apply the stored
 * flag, then invert it. Example: with an object unlocked at capture, undo unlocks it; redo
 * deselects it and locks it. The label reads "Unlock" when the object was locked at capture.
 */
package com.gallarel.ui.undo;

import com.gallarel.framework.Builder;
import com.gallarel.model.PageObject;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class Undo_Lock extends AbstractUndoableEdit
{
	private PageObject pageObject;
	private boolean locked;
	private String presentationName;

	/**
	 * Constructor
	 */
	public Undo_Lock( PageObject object )
	{
		pageObject = object;
		locked = pageObject.isLocked( );
		if ( locked )
		{
			presentationName = "Unlock";
		}
		else
		{
			presentationName = "Lock";
		}
	} // -- ctor()

	public void undo( ) throws CannotUndoException
	{
		if ( locked )
		{
			// The object is deselected before it becomes locked.
			pageObject.setSelected( false );
		}

		pageObject.setLocked( locked );
		locked = !locked;

		Builder.mainDialog.getCanvas( ).render( );
		Builder.mainDialog.setProjectDirty( );
	} // -- undo()

	public void redo( ) throws CannotRedoException
	{
		undo( );
	} // -- redo()

	public boolean canUndo( )
	{
		return true;
	} // -- canUndo()

	public boolean canRedo( )
	{
		return canUndo( );
	} // -- canRedo()

	public String getPresentationName( )
	{
		return presentationName;
	} // -- getPresentationName()
}
