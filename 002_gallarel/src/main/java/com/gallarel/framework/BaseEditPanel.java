package com.gallarel.framework;

import com.gallarel.framework.embellish.BaseEditorPanel;
import com.gallarel.framework.embellish.BasePanel2;
import com.gallarel.framework.embellish.EmbellishEditPanel;
import com.gallarel.framework.embellish.ShapePropertiesPanel;
import com.gallarel.framework.embellish.SharePanel;
import com.gallarel.framework.gallery.embellish.AbstractBackgroundPanel;
import com.gallarel.framework.gallery.embellish.AbstractLayoutsPanel;
import com.gallarel.framework.gallery.embellish.AbstractLinkPanel;
import com.gallarel.framework.gallery.embellish.BaseToolbar;
import com.gallarel.framework.gallery.panel.BaseStylePanel;
import com.gallarel.framework.ui.ccControls.BackgroundEditInterface;
import com.gallarel.framework.ui.ccControls.CalendarEditInterface;
import com.gallarel.framework.ui.ccControls.CheckAlbumControls;
import com.gallarel.framework.ui.ccControls.ImageEditInterface;
import com.gallarel.framework.ui.ccControls.PaintEditInterface;
import com.gallarel.framework.ui.ccControls.ShapeEditInterface;
import com.gallarel.framework.ui.ccControls.TextArtControls;
import com.gallarel.framework.ui.ccControls.TextControlsInterface;
import com.gallarel.model.ImageObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.StampObject;
import com.gallarel.model.TextArtObject;
import com.gallarel.model.TextObject;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JPanel;

/**
 * Base of the panel of editing tools beside the canvas. It holds the tool panel of each kind of
 * object, which a subclass builds, gives them the page being edited and the selected object, and
 * is told of every object added to the album; subclasses open the tools for its kind.
 */
@SuppressWarnings("serial")
public class BaseEditPanel extends JPanel implements AlbumEditPanelInterface {

	protected AbstractBackgroundPanel backgroundPanel;
	protected BaseEditorPanel imageOptionsPanel;
	protected BaseStylePanel textPanel;
	protected com.gallarel.framework.embellish.TextArtControls textArtEditorPanel;
	protected EmbellishEditPanel imageEditPanel;
	protected ShapePropertiesPanel shapeToolsPanel;
	protected BaseToolbar imageEditToolbar;
	protected AbstractLinkPanel linkPanel;
	protected BasePanel2 audioOptionsPanel;
	protected AbstractLayoutsPanel photoBoxPanel;
	protected CheckAlbumControls checkAlbumPanel;
	protected SharePanel sharePanel;

	/** The page the tools work on, or null. */
	private Page page;

	/**
	 * Called for each object added to the album; the base panel has no tools to open.
	 */
	public void onObjectAdded(PageObject item) {
	}

	/**
	 * Called for an added object that no tools of the panel serve.
	 */
	protected void onUnhandledObject() {
	}

	public void editPageObject(PageObject object) {
		selectPageObject(object);
	}

	/**
	 * Shows the object in the tools of its kind; the other tools are disabled.
	 */
	public void selectPageObject(PageObject object) {
		textPanel.setSelectedElement(object instanceof TextObject && !(object instanceof TextArtObject) ? object : null);
		textArtEditorPanel.loadFromModel(object);
		imageEditPanel.loadSelection(object);
		shapeToolsPanel.showShape(object);
		imageEditToolbar.setSelectedElement(object instanceof StampObject ? object : null);
		// The photo tools find the selected photo of the page themselves.
		imageOptionsPanel.bindModel(page);
	}

	/**
	 * The tools edit one object at a time, so several selected objects show as none.
	 */
	public void selectPageObjects(List<PageObject> objectList) {
		selectPageObject(objectList != null && objectList.size() == 1 ? objectList.get(0) : null);
	}

	/**
	 * Gives every tool the page now edited (null when there is none, or when a section is shown).
	 */
	public void setStateForPage(ProjectComponent component) {
		page = component instanceof Page ? (Page) component : null;
		backgroundPanel.bind(page);
		imageOptionsPanel.bindModel(page);
		textPanel.setModel(page);
		textArtEditorPanel.updateForProject(page);
		imageEditPanel.onProjectChanged(page);
		shapeToolsPanel.onProjectChanged(page);
		imageEditToolbar.setModel(page);
		audioOptionsPanel.bindModel(page);
		photoBoxPanel.bind(page);
		checkAlbumPanel.setCurrentPage(component);
		sharePanel.updateForProject(page);
	}

	public BackgroundEditInterface getCCBackground() {
		return new BackgroundEditInterface() {
			public void setCurrentPage(ProjectComponent component) {
				backgroundPanel.bind(component instanceof Page ? (Page) component : null);
			}

			public void setOpacity(int value) {
				backgroundPanel.updating = true;
				backgroundPanel.opacityField.setValue(Integer.valueOf(value));
				backgroundPanel.updating = false;
			}

			public void bkgndBtn_actionPerformed(ActionEvent ev, String dialogType) {
				backgroundPanel.changeDirectory(ev, dialogType);
			}
		};
	}

	public ImageEditInterface getCCImageEdit() {
		return new ImageEditInterface() {
			public boolean setSelectedObject(PageObject object) {
				imageOptionsPanel.bindModel(page);
				return object instanceof ImageObject;
			}

			public boolean setSelectedObjects(List<PageObject> objects) {
				return setSelectedObject(objects != null && objects.size() == 1 ? objects.get(0) : null);
			}

			public void setImageEditObject(PageObject object) {
				setSelectedObject(object);
			}

			public void setImageEditObjects(List<PageObject> objects) {
				setSelectedObjects(objects);
			}

			public void setCurrentPage(ProjectComponent component) {
				imageOptionsPanel.bindModel(component instanceof Page ? (Page) component : null);
			}
		};
	}

	public ShapeEditInterface getCCShapeEdit() {
		return new ShapeEditInterface() {
			public boolean setSelectedObject(PageObject object) {
				return shapeToolsPanel.setShape(object);
			}

			public boolean setSelectedObjects(List<PageObject> objects) {
				return setSelectedObject(objects != null && objects.size() == 1 ? objects.get(0) : null);
			}

			public void setEditObject(PageObject object) {
				shapeToolsPanel.showShape(object);
			}

			public void setEditObjects(List<PageObject> objects) {
				setEditObject(objects != null && objects.size() == 1 ? objects.get(0) : null);
			}

			public void setCurrentPage(ProjectComponent component) {
				shapeToolsPanel.onProjectChanged(component instanceof Page ? (Page) component : null);
			}
		};
	}

	/**
	 * The text tools of this panel, which the text edited on the canvas reads and sets.
	 */
	public TextControlsInterface getTextControlsInterface() {
		return (TextControlsInterface) textPanel;
	}

	public TextArtControls getTextArtControls() {
		return (TextArtControls) textArtEditorPanel;
	}

	/**
	 * This panel has no calendar tools.
	 */
	public CalendarEditInterface getCalendarControls() {
		return null;
	}

	/**
	 * This panel has no paint tools.
	 */
	public PaintEditInterface getCCPaintEdit() {
		return null;
	}

	public JPanel getPanel() {
		return this;
	}
}
