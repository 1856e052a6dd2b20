package com.gallarel.ui.undo;

import com.gallarel.framework.Builder;
import com.gallarel.model.GroupObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable grouping or ungrouping. The edit is made before the change and keeps the component's
 * object list and the group's members as they were; undo brings that state back and keeps the
 * state it replaced for redo.
 */
public class Undo_GroupEdit extends AbstractUndoableEdit
{
	private ProjectComponent component;
	private GroupObject group;
	private List<PageObject> pageObjects;
	private List<PageObject> members;
	private String presentationName;

	/** Ungrouping: the group and its members as they are now. */
	public Undo_GroupEdit( ProjectComponent component, GroupObject group )
	{
		this.component = component;
		this.group = group;
		pageObjects = new ArrayList<PageObject>( component.getPageObjects( ) );
		members = new ArrayList<PageObject>( group.getGroupObjects( ) );
		presentationName = "Ungroup";
	} // -- ctor()

	/** Grouping: the given objects are about to go into the (still empty) group. */
	public Undo_GroupEdit( ProjectComponent component, GroupObject group, Object[] grouped )
	{
		this( component, group );
		presentationName = "Group";
	} // -- ctor()

	private void swap( )
	{
		List<PageObject> currentObjects = new ArrayList<PageObject>( component.getPageObjects( ) );
		List<PageObject> currentMembers = new ArrayList<PageObject>( group.getGroupObjects( ) );

		for ( PageObject object : currentObjects )
			object.setSelected( false );
		component.getPageObjects( ).clear( );
		component.getPageObjects( ).addAll( pageObjects );
		group.getGroupObjects( ).clear( );
		group.getGroupObjects( ).addAll( members );

		pageObjects = currentObjects;
		members = currentMembers;

		group.setInitFlag( false );
		try
		{
			group.init( Builder.mainDialog.getCanvas( ) );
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
