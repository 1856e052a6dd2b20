package com.gallarel.framework;

import com.gallarel.framework.embellish.BaseEditorPanel;
import com.gallarel.framework.embellish.BaseAudioPanel;
import com.gallarel.framework.embellish.EmbellishEditPanel;
import com.gallarel.framework.embellish.ShapePropertiesPanel;
import com.gallarel.framework.embellish.SharePanel;
import com.gallarel.framework.gallery.embellish.AbstractBackgroundPanel;
import com.gallarel.framework.gallery.embellish.AbstractLayoutsPanel;
import com.gallarel.framework.gallery.embellish.AbstractLinkPanel;
import com.gallarel.framework.gallery.embellish.BaseToolbar;
import com.gallarel.framework.gallery.panel.BaseStylePanel;
import com.gallarel.framework.ui.ccControls.BackgroundEditInterface;
import com.gallarel.framework.ui.ccControls.CheckAlbumControls;
import com.gallarel.framework.ui.ccControls.EmbellishEditInterface;
import com.gallarel.framework.ui.ccControls.ImageEditInterface;
import com.gallarel.framework.ui.ccControls.LinksEditInterface;
import com.gallarel.framework.ui.ccControls.ShapeEditInterface;
import com.gallarel.framework.ui.ccControls.StampEditInterface;
import com.gallarel.model.GroupObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.LinkObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.StampObject;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The edit panel's control panel: it holds the tool panel of each kind of object, which a
 * subclass builds, and hands them to the control interfaces through which ControlPanel sends the
 * selection and the page; it is told of every object added to the album. Tool panels that are
 * such interfaces themselves (text, text art, calendar, paint) are given to ControlPanel by the
 * subclass.
 */
@SuppressWarnings("serial")
public class BaseEditPanel extends ControlPanel {

	protected AbstractBackgroundPanel backgroundPanel;
	protected BaseEditorPanel imageOptionsPanel;
	protected BaseStylePanel textPanel;
	protected com.gallarel.framework.embellish.TextArtControls textArtEditorPanel;
	protected EmbellishEditPanel imageEditPanel;
	protected ShapePropertiesPanel shapeToolsPanel;
	protected BaseToolbar imageEditToolbar;
	protected AbstractLinkPanel linkPanel;
	protected BaseAudioPanel audioOptionsPanel;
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

	/**
	 * Runs before the subclass builds its tool panels, so each interface reaches its panel when
	 * it is called.
	 */
	protected void jbInit() {
		backgroundInterface = new BackgroundEditInterface() {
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
		imageInterface = new ImageEditInterface() {
			public boolean setSelectedObject(PageObject object) {
				// The photo tools find the selected photo of the page themselves.
				imageOptionsPanel.bindModel(page);
				return object instanceof ImageObject;
			}

			public boolean setSelectedObjects(List<PageObject> objects) {
				return setSelectedObject(objects != null && objects.size() == 1 ? objects.get(0) : null);
			}

			public void setImageEditObject(PageObject object) {
				List<PageObject> objects = new ArrayList<PageObject>();
				objects.add(object);
				setImageEditObjects(objects);
			}

			/**
			 * The photo buttons act through the image editor on the selected photos, those of a
			 * group included; it is given a list of its own, since it empties the one it had.
			 */
			public void setImageEditObjects(List<PageObject> objects) {
				ArrayList<PageObject> images = new ArrayList<PageObject>();
				for (PageObject object : objects) {
					if (object instanceof ImageObject)
						images.add(object);
					else if (object instanceof GroupObject)
						((GroupObject) object).getObjectsOfType(ImageObject.class, images);
				}
				ImageEditor.INSTANCE.setEdit(images.isEmpty() ? null : images);
				setSelectedObjects(objects);
			}

			public void setCurrentPage(ProjectComponent component) {
				imageOptionsPanel.bindModel(component instanceof Page ? (Page) component : null);
			}
		};
		embellishInterface = new EmbellishEditInterface() {
			public boolean setSelectedObject(PageObject object) {
				return imageEditPanel.updateForSelection(object);
			}

			public boolean setSelectedObjects(List<PageObject> objects) {
				return setSelectedObject(objects != null && objects.size() == 1 ? objects.get(0) : null);
			}

			public void setEditObject(PageObject object) {
				imageEditPanel.loadSelection(object);
			}

			public void setEditObjects(List<PageObject> objects) {
				setEditObject(objects != null && objects.size() == 1 ? objects.get(0) : null);
			}

			public void setCurrentPage(ProjectComponent component) {
				imageEditPanel.onProjectChanged(component instanceof Page ? (Page) component : null);
			}
		};
		shapeInterface = new ShapeEditInterface() {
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
		stampInterface = new StampEditInterface() {
			public boolean setSelectedObject(PageObject object) {
				imageEditToolbar.setSelectedElement(object instanceof StampObject ? object : null);
				return object instanceof StampObject;
			}

			public boolean setSelectedObjects(List<PageObject> objects) {
				return setSelectedObject(objects != null && objects.size() == 1 ? objects.get(0) : null);
			}

			public void setEditObject(PageObject object) {
				setSelectedObject(object);
			}

			public void setEditObjects(List<PageObject> objects) {
				setSelectedObjects(objects);
			}

			public void setCurrentPage(ProjectComponent component) {
				imageEditToolbar.setModel(component instanceof Page ? (Page) component : null);
			}
		};
		// The link tools act on the link selected on the canvas, which they look up themselves.
		linksInterface = new LinksEditInterface() {
			public boolean setSelectedObject(PageObject object) {
				return object instanceof LinkObject;
			}

			public void setCurrentPage(ProjectComponent component) {
			}
		};
		musicInterface = component -> audioOptionsPanel.bindModel(component instanceof Page ? (Page) component : null);
		checkAlbumInterface = component -> checkAlbumPanel.setCurrentPage(component);
		shareAlbumInterface = component -> sharePanel.updateForProject(component instanceof Page ? (Page) component : null);
	}

	/**
	 * Gives every tool the page now edited (null when there is none, or when a section is shown).
	 */
	@Override
	public void setStateForPage(ProjectComponent component) {
		page = component instanceof Page ? (Page) component : null;
		super.setStateForPage(component);
		photoBoxPanel.bind(page);
	}
}
