/*
 * Records page objects added to a ProjectComponent so the addition can be undone and redone as one
 * step. Undo walks the objects newest first, finds each one's current index, cleans it and removes
 * it. Redo adds them back in their original order, reattaches the parent and re-inits each against
 * the canvas. Both re-render the canvas and mark the project dirty.
 */
package com.gallarel.ui.undo;

import com.gallarel.framework.Builder;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;

import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class Undo_AddEdit extends AbstractUndoableEdit
{
	/**
	 * Objects in the order added; addElement lets several additions share this one edit.
	 */
	private ArrayList objects = new ArrayList( );
	private String presentationName;
	private ProjectComponent component;

	public Undo_AddEdit( ProjectComponent component, PageObject object )
	{
		this.component = component;
		addElement( object );
		presentationName = Res.get( "Add" );
	}

	public void addElement( PageObject inObject )
	{
		objects.add( inObject );
	} // -- addElement()

	public void undo( ) throws CannotUndoException
	{
		for ( int i = objects.size( ) - 1; i >= 0; i-- )
		{
			PageObject object = (PageObject)objects.get( i );
			// The index is looked up at undo time rather than stored.
			int index = component.getPageObjects( ).indexOf( object );

			object.clean( );

			component.removePageObject( index );
		} // -- for: each object

		Builder.mainDialog.getCanvas( ).render( );
		Builder.mainDialog.setProjectDirty( );

	} // -- undo()

	public void redo( ) throws CannotRedoException
	{
		for ( int i = 0; i < objects.size( ); i++ )
		{
			PageObject object = (PageObject)objects.get( i );

			component.addPageObject( object );
			object.setParentComponent( component );

			try
			{
				object.init( Builder.mainDialog.getCanvas( ) );
			}
			catch ( Throwable x )
			{
				// An init failure is reported and the loop goes on to the next object.
				ErrorHandler.handleError( x );
			}

		} // -- for: each object

		Builder.mainDialog.getCanvas( ).render( );
		Builder.mainDialog.setProjectDirty( );

	} // -- redo()

	public boolean canUndo( )
	{
		// Returns true regardless of whether the last call was undo or redo.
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
