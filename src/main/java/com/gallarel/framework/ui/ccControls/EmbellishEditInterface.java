package com.gallarel.framework.ui.ccControls;

import java.util.List;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;

/**
 * Edit controls for embellishment objects.
 */
public interface EmbellishEditInterface {

	/** Shows the object (or nothing for null) as the current selection; true when this panel takes it. */
	boolean setSelectedObject(PageObject object);

	/** Shows the objects as the current selection; true when this panel takes them. */
	boolean setSelectedObjects(List<PageObject> objects);

	/** Starts editing the given object. */
	void setEditObject(PageObject object);

	/** Starts editing the given objects together. */
	void setEditObjects(List<PageObject> objects);

	/** Sets the page the controls work on (null when there is none). */
	void setCurrentPage(ProjectComponent page);
}
