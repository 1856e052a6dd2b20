package com.gallarel.ui.undo;

import com.gallarel.framework.Builder;
import com.gallarel.model.PageObject;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable move or resize of one or more page objects, each recorded with its bounds before
 * the change. Undo and redo swap the recorded bounds with the current ones.
 */
public class Undo_MoveEdit extends AbstractUndoableEdit
{
	private List<PageObject> objects = new ArrayList<PageObject>( );
	private List<Rectangle> bounds = new ArrayList<Rectangle>( );

	public Undo_MoveEdit( PageObject object, Rectangle oldBounds )
	{
		addElement( object, oldBounds );
	} // -- ctor()

	public void addElement( PageObject object, Rectangle oldBounds )
	{
		objects.add( object );
		bounds.add( new Rectangle( oldBounds ) );
	} // -- addElement()

	private void swap( )
	{
		for ( int i = objects.size( ) - 1; i >= 0; i-- )
		{
			PageObject object = objects.get( i );
			Rectangle current = object.getBoundary( );
			object.setObjectRect( new Rectangle( bounds.get( i ) ) );
			bounds.set( i, current );
		} // -- for: each object

		Builder.mainDialog.getCanvas( ).render( );
		Builder.mainDialog.setProjectDirty( );
	} // -- swap()

	public void undo( ) throws CannotUndoException
	{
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
		return "Move";
	} // -- getPresentationName()

}
