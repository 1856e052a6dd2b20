package com.gallarel.ui.undo;

import com.gallarel.framework.Builder;
import com.gallarel.model.PageObject;
import com.gallarel.util.ErrorHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable change of any properties of one or more page objects. Each object added is
 * snapshotted whole; undo and redo swap the snapshots with the current values.
 */
public class Undo_ObjectsEdit extends AbstractUndoableEdit
{
	private List<PageObject> objects = new ArrayList<PageObject>( );
	private List<Map<String, String>> snapshots = new ArrayList<Map<String, String>>( );
	private String presentationName;

	public Undo_ObjectsEdit( String name )
	{
		presentationName = name;
	} // -- ctor()

	public Undo_ObjectsEdit( PageObject object, String name )
	{
		this( name );
		addElement( object );
	} // -- ctor()

	private static Map<String, String> snapshot( PageObject object )
	{
		Map<String, String> properties = new Hashtable<String, String>( );
		for ( String key : object.getPropertyKeys( ) )
		{
			String value = object.getPropertyValue( key );
			if ( value != null )
				properties.put( key, value );
		}
		return properties;
	} // -- snapshot()

	/** Records the object's properties as they are now; an object is recorded once. */
	public void addElement( PageObject object )
	{
		if ( objects.contains( object ) )
			return;
		objects.add( object );
		snapshots.add( snapshot( object ) );
	} // -- addElement()

	private void swap( )
	{
		for ( int i = 0; i < objects.size( ); i++ )
		{
			PageObject object = objects.get( i );
			Map<String, String> current = snapshot( object );

			object.clearProperties( );
			object.clean( );
			for ( Map.Entry<String, String> entry : snapshots.get( i ).entrySet( ) )
				object.setPropertyValue( entry.getKey( ), entry.getValue( ) );
			snapshots.set( i, current );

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
