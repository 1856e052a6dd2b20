/*
 * Records page objects removed from a ProjectComponent, each with the index it had. Undo reinserts
 * them newest first at their saved indices, then reattaches and re-inits each one. Redo removes
 * them again by their current positions. Both re-render the canvas and mark the project dirty.
 */
package com.gallarel.ui.undo;

import com.gallarel.framework.Builder;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class Undo_RemoveEdit extends AbstractUndoableEdit
{
	private List<PageObject> objects = new ArrayList( );
	/**
	 * Parallel to objects: entry i is the index passed with object i.
	 */
	private List<Integer> indices = new ArrayList( );
	private String presentationName;
	private ProjectComponent component;

	public Undo_RemoveEdit( ProjectComponent component, PageObject object, int index )
	{
		this.component = component;
		addElement( object, index );
		presentationName = Res.get( "Remove" );
	}

	public void addElement( PageObject object, int index )
	{
		objects.add( object );
		indices.add( new Integer( index ) );

	} // -- addElement()

	public void undo( ) throws CannotUndoException
	{
		// Newest first rebuilds each earlier list state when each index is the position at removal
		// time. Example: [A,B,C,D], remove B at 1, then D at 2; undo puts D at 2 giving [A,C,D],
		// then B at 1 giving [A,B,C,D].
		for ( int i = objects.size( ) - 1; i >= 0; i-- )
		{
			PageObject object = objects.get( i );
			int index = indices.get( i );

			component.insertPageObject( object, index );
			object.setParentComponent( component );

			try
			{
				object.init( Builder.mainDialog.getCanvas( ) );
			}
			catch ( Throwable x )
			{
				// A failing init is reported and the remaining objects are still restored.
				ErrorHandler.handleError( x );
			}
		}

		component.redraw = true;
		Builder.mainDialog.getCanvas( ).render( );
		Builder.mainDialog.setProjectDirty( );
	}

	public void redo( ) throws CannotRedoException
	{
		for ( int i = objects.size( ) - 1; i >= 0; i-- )
		{
			PageObject object = objects.get( i );
			// Redo finds each object's current index instead of reusing the saved one.
			int index = component.getPageObjects( ).indexOf( object );
			component.removePageObject( index );
			object.clean( );
		} // -- for: each object

		Builder.mainDialog.getCanvas( ).render( );
		Builder.mainDialog.setProjectDirty( );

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
	} // -- getPresentationName

}
