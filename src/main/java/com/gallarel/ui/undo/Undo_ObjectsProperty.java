package com.gallarel.ui.undo;

import com.gallarel.framework.Builder;
import com.gallarel.model.PageObject;
import com.gallarel.util.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable change of one property on one or more page objects. Each object is recorded with
 * its old value; undo puts the old values back (null removes the property) and redo the values
 * that undo replaced.
 */
public class Undo_ObjectsProperty extends AbstractUndoableEdit
{
	private List<PageObject> objects = new ArrayList<PageObject>( );
	private List<String> values = new ArrayList<String>( );
	private String presentationName;
	private String key;

	public Undo_ObjectsProperty( PageObject object, String name, String key, Object oldValue )
	{
		presentationName = name;
		this.key = key;
		addElement( object, oldValue );
	} // -- ctor()

	public void addElement( PageObject object, Object oldValue )
	{
		objects.add( object );
		values.add( oldValue == null ? null : oldValue.toString( ) );
	} // -- addElement()

	private void swap( )
	{
		for ( int i = 0; i < objects.size( ); i++ )
		{
			PageObject object = objects.get( i );
			String current = object.getPropertyValue( key );
			if ( values.get( i ) == null )
				object.removeProperty( key );
			else
				object.setPropertyValue( key, values.get( i ) );
			values.set( i, current );

			object.setInitFlag( false );
			try
			{
				object.init( Builder.mainDialog.getCanvas( ) );
			}
			catch ( Throwable x )
			{
				ErrorHandler.handleError( x );
			}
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
		return presentationName;
	} // -- getPresentationName()

}
