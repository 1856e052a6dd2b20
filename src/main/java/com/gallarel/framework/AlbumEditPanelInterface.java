/*
 * Declares what the rest of the program may ask of the edit controls panel: to edit or select one
 * or several page objects, to set the controls' state for a page, and to reach each group of
 * controls (background, image, text, text art, shape, calendar, paint).
 */
package com.gallarel.framework;

import com.gallarel.framework.ui.ccControls.BackgroundEditInterface;
import com.gallarel.framework.ui.ccControls.CalendarEditInterface;
import com.gallarel.framework.ui.ccControls.ImageEditInterface;
import com.gallarel.framework.ui.ccControls.PaintEditInterface;
import com.gallarel.framework.ui.ccControls.ShapeEditInterface;
import com.gallarel.framework.ui.ccControls.TextArtControls;
import com.gallarel.framework.ui.ccControls.TextControlsInterface;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;

import java.util.List;

import javax.swing.JPanel;

/**
 * The panel of edit controls beside the canvas; ControlPanel implements it.
 */
public interface AlbumEditPanelInterface {

	public void editPageObject(PageObject object);

	public void selectPageObject(PageObject object);

	/**
	 * Selects several objects at once; selectPageObject covers a single one.
	 */
	public void selectPageObjects(List<PageObject> objectList);

	public void setStateForPage(ProjectComponent page);

	public BackgroundEditInterface getCCBackground();

	public ImageEditInterface getCCImageEdit();

	public TextControlsInterface getTextControlsInterface();

	public TextArtControls getTextArtControls();

	public ShapeEditInterface getCCShapeEdit();

	public CalendarEditInterface getCalendarControls();

	public PaintEditInterface getCCPaintEdit();

	/**
	 * Returns the Swing panel to place in a layout, since the interface itself is not a component.
	 */
	public JPanel getPanel();
}
