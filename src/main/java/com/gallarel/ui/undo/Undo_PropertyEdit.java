package com.gallarel.ui.undo;

import com.gallarel.framework.Builder;
import com.gallarel.model.PageObject;
import com.gallarel.util.ErrorHandler;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable change of one or more properties of a page object. The edit is made before the
 * change with the old values; undo puts them back (a null value removes the property) and keeps
 * the values it replaced, so redo and undo swap between the two.
 */
public class Undo_PropertyEdit extends AbstractUndoableEdit
{
	private PageObject pageObject;
	private Map<String, String> values = new LinkedHashMap<String, String>( );
	private String presentationName;
	private boolean initFlagOnUndo = true;

	public Undo_PropertyEdit( PageObject object, String name, String key, Object oldValue )
	{
		pageObject = object;
		presentationName = name;
		addElement( key, oldValue );
	} // -- ctor()

	/** Whether undo and redo clear the object's init flag, so init loads it again. */
	public void setInitFlagOnUndo( boolean state )
	{
		initFlagOnUndo = state;
	} // -- setInitFlagOnUndo()

	/** Records the old value of one more property. */
	public void addElement( String key, Object oldValue )
	{
		values.put( key, oldValue == null ? null : oldValue.toString( ) );
	} // -- addElement()

	private void swap( )
	{
		for ( Map.Entry<String, String> entry : values.entrySet( ) )
		{
			String current = pageObject.getPropertyValue( entry.getKey( ) );
			if ( entry.getValue( ) == null )
				pageObject.removeProperty( entry.getKey( ) );
			else
				pageObject.setPropertyValue( entry.getKey( ), entry.getValue( ) );
			entry.setValue( current );
		} // -- for: each property

		if ( initFlagOnUndo )
			pageObject.setInitFlag( false );
		try
		{
			pageObject.init( Builder.mainDialog.getCanvas( ) );
		}
		catch ( Throwable x )
		{
			ErrorHandler.handleError( x );
		}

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
