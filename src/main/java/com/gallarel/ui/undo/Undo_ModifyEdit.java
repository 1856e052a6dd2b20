/*
 * Snapshots every property of a page object as strings. Undo and redo both swap the object's
 * current properties with the snapshot, then clean it and re-init it against the canvas. Calling
 * either twice therefore returns the object to where it started.
 */
package com.gallarel.ui.undo;

import com.gallarel.framework.Builder;
import com.gallarel.model.PageObject;
import com.gallarel.util.ErrorHandler;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class Undo_ModifyEdit extends AbstractUndoableEdit
{
	private PageObject pageObject;
	private Map<String, String> originalProperties;
	private String presentationName;

	public Undo_ModifyEdit( PageObject object )
	{
		pageObject = object;

		// save existing properties
		originalProperties = new Hashtable<>( );
		// Hashtable rejects null keys and values, so every key and value read here must be
		// non-null.
		Set<String> keys = pageObject.getPropertyKeys( );
		for ( String key : keys )
		{
			String value = pageObject.getPropertyValue( key );
			originalProperties.put( key, value );
		}
		presentationName = "Modify";
	} // -- ctor()

	public void setPresentationName( String name )
	{
		presentationName = name;
	} // -- setPresentationName()

	public void undo( ) throws CannotUndoException
	{
		// The current values are captured before they are overwritten, so the next call can
		// restore them.
		Map<String, String> backupProperties = new Hashtable<>( );

		Set<String> keys = pageObject.getPropertyKeys( );
		for ( String key : keys )
			backupProperties.put( key, pageObject.getPropertyValue( key ) );

		// Clearing first means keys added since the snapshot do not survive the restore.
		pageObject.clearProperties( );
		pageObject.clean( );

		for ( String key : originalProperties.keySet( ) )
		{
			String value = originalProperties.get( key );
			pageObject.setPropertyValue( key, value );
		} // -- for: each saved property

		// The snapshot now holds the state just replaced, which is what makes redo a second swap.
		originalProperties.clear( );

		for ( String key : backupProperties.keySet( ) )
		{
			String value = backupProperties.get( key );
			originalProperties.put( key, value );
		}

		try
		{
			// init rebuilds the object from the restored properties; failures are reported, not
			// rethrown.
			pageObject.init( Builder.mainDialog.getCanvas( ) );
		}
		catch ( Throwable x )
		{
			ErrorHandler.handleError( x );
		}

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
