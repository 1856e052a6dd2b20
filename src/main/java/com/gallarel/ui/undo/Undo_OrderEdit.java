package com.gallarel.ui.undo;

import com.gallarel.framework.Builder;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable change of a page object's place in its component's drawing order, made with the
 * index it had before the change. Undo moves it back there; redo moves it to where undo found it.
 */
public class Undo_OrderEdit extends AbstractUndoableEdit
{
	private ProjectComponent component;
	private PageObject pageObject;
	private int position;

	public Undo_OrderEdit( ProjectComponent component, PageObject object, int oldPosition )
	{
		this.component = component;
		pageObject = object;
		position = oldPosition;
	} // -- ctor()

	private void swap( )
	{
		List<PageObject> objects = component.getPageObjects( );
		int current = objects.indexOf( pageObject );
		if ( current >= 0 )
			objects.remove( current );
		objects.add( Math.min( Math.max( position, 0 ), objects.size( ) ), pageObject );
		position = current;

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
		return "Order";
	} // -- getPresentationName()

}
