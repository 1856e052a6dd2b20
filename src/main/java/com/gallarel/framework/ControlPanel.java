/*
 * Keeps the page-editing control set in step with the page and with the objects picked on it. A
 * selection arrives through selectPageObject(s) or editPageObject(s) and is turned into a list. An
 * empty or null list clears every control, and a single object goes to the one control that
 * matches its type. A larger list is handed to every control that accepts lists. setStateForPage
 * passes a page to all controls. Subclasses build the controls in jbInit, which the constructor
 * runs first, and the other methods then rely on those fields.
 */
package com.gallarel.framework;

import com.gallarel.framework.ui.ccControls.BackgroundEditInterface;
import com.gallarel.framework.ui.ccControls.CalendarEditInterface;
import com.gallarel.framework.ui.ccControls.CheckAlbumInterface;
import com.gallarel.framework.ui.ccControls.EmbellishEditInterface;
import com.gallarel.framework.ui.ccControls.ImageEditInterface;
import com.gallarel.framework.ui.ccControls.LinksEditInterface;
import com.gallarel.framework.ui.ccControls.MusicEditInterface;
import com.gallarel.framework.ui.ccControls.PaintEditInterface;
import com.gallarel.framework.ui.ccControls.ShapeEditInterface;
import com.gallarel.framework.ui.ccControls.ShareAlbumInterface;
import com.gallarel.framework.ui.ccControls.StampEditInterface;
import com.gallarel.framework.ui.ccControls.TextArtControls;
import com.gallarel.framework.ui.ccControls.TextControlsInterface;
import com.gallarel.model.CalendarObject;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.GroupObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.LineObject;
import com.gallarel.model.LinkObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.PaintObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.SpannerObject;
import com.gallarel.model.StampObject;
import com.gallarel.model.TextArtObject;
import com.gallarel.model.TextObject;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public abstract class ControlPanel extends JPanel implements AlbumEditPanelInterface{
	/**
	 * Starts at 0 and is reported by getCurrentPanel; nothing in this class changes it.
	 */
	protected int panel = 0;
	/**
	 * The fields without a null check below (background, shape, text, image, embellish, stamp,
	 * links, music, check and share) are used directly, so jbInit must assign them;
	 * textArtControls, calendarInterface, paintInterface and proPrintInterface may stay null.
	 */
	protected BackgroundEditInterface backgroundInterface;
	protected ShapeEditInterface shapeInterface;
	protected TextControlsInterface textInterface;
	protected ImageEditInterface imageInterface;
	protected EmbellishEditInterface embellishInterface;
	protected StampEditInterface stampInterface;
	protected PaintEditInterface paintInterface;
	protected LinksEditInterface linksInterface;
	protected MusicEditInterface musicInterface;
	protected CheckAlbumInterface checkAlbumInterface;
	protected ShareAlbumInterface shareAlbumInterface;
	protected ShareAlbumInterface proPrintInterface;
	protected TextArtControls textArtControls;
	protected CalendarEditInterface calendarInterface;

	/**
	 * An exception from jbInit goes to ErrorHandler and construction still finishes, so later
	 * calls can hit unset controls.
	 */
	public ControlPanel() {
		try {
			jbInit();
		} catch (Exception ex) {
            ErrorHandler.handleError(ex);
		}
	}

	/**
	 * Runs inside the superclass constructor, before any subclass field initializers, so a
	 * subclass field initializer would overwrite what jbInit assigned.
	 */
	protected abstract void jbInit() throws Exception;

	/**
	 * Called to set the edit controls interface to edit a spacific object
	 * @param object - the object that is the current selection (can be null)
	 */
	public void editPageObject(PageObject object) {
		// A null object is forwarded as a null list, which editPageObjects treats as "nothing
		// selected".
		if (object == null) {
			editPageObjects(null);
		} else {
			List<PageObject> objectList = new ArrayList<PageObject>();
			objectList.add(object);
			editPageObjects(objectList);
		}
	}

	/**
	 * Dispatches on list size: none clears all controls, one object goes to the control matching
	 * its runtime type, and two or more go to every list-accepting control.
	 */
	public void editPageObjects(List<PageObject> objectList) {
		// Stays 0 unless the build check below sets it to 1, and it gates only the LineObject
		// branch.
		int effectsFlag = 0; // set for Digital Studio builds, enables line editing in the paint controls
		
		PageObject object;
		// Null and empty lists are treated the same.
		if (objectList == null || objectList.isEmpty()) {
			setNoCurrentSelection();
		} else if(objectList.size() == 1) {
			object = objectList.get(0);
			// A spanner is edited through the object it links to, so every later type test uses
			// the linked object while group edits still receive the original list.
			if (object instanceof SpannerObject)
				object = ((SpannerObject)object).getLinkedObject();
			// Every control is cleared before the matching one is set, except for a TextArtObject
			// or a TextObject that is being edited, so text controls keep their state during
			// in-place editing.
			if (!(object instanceof TextObject))
				setNoCurrentSelection();
			else if (object instanceof TextObject && !(object instanceof TextArtObject) && ! ((TextObject)object).isEditing())
				setNoCurrentSelection();
	
			// The AppKeyName resource must contain the marker string for line objects to reach the
			// paint controls.
			if (Res.get("AppKeyName").contains("Digital Studio"))
				effectsFlag = 1;
			
			// A group is edited like a multi-selection, with the whole list broadcast to every
			// list-accepting control.
			if (object instanceof GroupObject) {	
				if(textArtControls != null)
					textArtControls.setEditObjects(objectList);
				textInterface.setTextEditObjects(objectList);
				imageInterface.setImageEditObjects(objectList);
				shapeInterface.setEditObjects(objectList);
				embellishInterface.setEditObjects(objectList);
				if(calendarInterface != null)
					calendarInterface.setEditObjects(objectList);
				stampInterface.setEditObjects(objectList);
				if(paintInterface != null)
					paintInterface.setEditObjects(objectList);
			} else if (object instanceof TextArtObject) {
				if (textArtControls != null)
					textArtControls.setEditObject(object);
			} else if (object instanceof TextObject) {
				textInterface.setTextEditObject(object);
			} else if (object instanceof ImageObject) {
				imageInterface.setImageEditObject(object);
			} else if (object instanceof EmbellishObject) {
				embellishInterface.setEditObject(object);
			} else if (object instanceof LinkObject) {
				linksInterface.setSelectedObject(object);
			} else if (object instanceof LineObject && effectsFlag != 0) {
				if (paintInterface != null)
					paintInterface.setEditObject(object);
			} else if (object instanceof ShapeObject) {
				shapeInterface.setEditObject(object);
			} else if (object instanceof StampObject) {
				stampInterface.setEditObject(object);
			} else if (object instanceof PaintObject) {
				if (paintInterface != null)
					paintInterface.setEditObject(object);
			} else if (object instanceof CalendarObject) {
				if (calendarInterface != null)
					calendarInterface.setEditObject(object);
			} else
				setNoCurrentSelection();
		} else {
			// Links, music, background and the album check and share controls receive no list;
			// only controls with setEditObjects-style methods are updated.
			if(textArtControls != null)
				textArtControls.setEditObjects(objectList);
			textInterface.setTextEditObjects(objectList);
			imageInterface.setImageEditObjects(objectList);
			shapeInterface.setEditObjects(objectList);
			embellishInterface.setEditObjects(objectList);
			if(calendarInterface != null)
				calendarInterface.setEditObjects(objectList);
			stampInterface.setEditObjects(objectList);
			if(paintInterface != null)
				paintInterface.setEditObjects(objectList);
		}
	}
	
	@Override
	public void selectPageObject(PageObject object) {
		if (object == null) {
			selectPageObjects(null);
		} else {
			List<PageObject> objectList = new ArrayList<PageObject>();
			objectList.add(object);
			selectPageObjects(objectList);
		}
	}

	@Override
	public void selectPageObjects(List<PageObject> objectList) {
		// Only null is handled here; an empty list still reaches editPageObjects, which clears all
		// controls the same way.
		if (objectList == null) {
			setNoCurrentSelection();
		} else {
			editPageObjects(objectList);
		}
	}

	/**
	 * Every control is given a null selection, and the optional controls are skipped when absent.
	 */
	public void setNoCurrentSelection() {
		imageInterface.setSelectedObject(null);
		textInterface.setSelectedObject(null);
		embellishInterface.setSelectedObject(null);
		linksInterface.setSelectedObject(null);
		shapeInterface.setSelectedObject(null);
		stampInterface.setSelectedObject(null);
		if (textArtControls != null)
			textArtControls.setSelectedObject(null);
		if (calendarInterface != null)
			calendarInterface.setSelectedObject(null);
		if (paintInterface != null)
			paintInterface.setSelectedObject(null);
	}
	
	@Override
	public void setStateForPage(ProjectComponent page) {
		// The page goes to all controls, including those that never receive selections, such as
		// background, music, check and share.
		backgroundInterface.setCurrentPage(page);
		imageInterface.setCurrentPage(page);
		embellishInterface.setCurrentPage(page);
		textInterface.setCurrentPage(page);
		shapeInterface.setCurrentPage(page);
		stampInterface.setCurrentPage(page);
		musicInterface.setCurrentPage(page);
		linksInterface.setCurrentPage(page);
		checkAlbumInterface.setCurrentPage(page);
		shareAlbumInterface.setCurrentPage(page);
		if (proPrintInterface != null)
			proPrintInterface.setCurrentPage(page);
		if(textArtControls != null)
			textArtControls.setCurrentPage(page);
		if(calendarInterface != null)
			calendarInterface.setCurrentPage(page);
		if(paintInterface != null)
			paintInterface.setCurrentPage(page);
	}

	public int getCurrentPanel() {
		return panel;
	}
	
	@Override
	public BackgroundEditInterface getCCBackground() {
		return backgroundInterface;
	}

	@Override
	public ImageEditInterface getCCImageEdit() {
		return imageInterface;
	}
	
	@Override
	public TextControlsInterface getTextControlsInterface() {
		return textInterface;
	}

	@Override
	public TextArtControls getTextArtControls() {
		return textArtControls;
	}

	@Override
	public ShapeEditInterface getCCShapeEdit() {
		return shapeInterface;
	}
	
	@Override
	public CalendarEditInterface getCalendarControls() {
		return calendarInterface;
	}

	@Override
	public PaintEditInterface getCCPaintEdit() {
		return paintInterface;
	}
	
	/**
	 * Returns this panel itself, so callers add the control panel as the Swing component.
	 */
	@Override
	public JPanel getPanel() {
		return this;
	}
	
}
