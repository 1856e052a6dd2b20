/*
 * Adds a text-art object to the page chosen in the project tree. doAction uses a 400x125 box
 * centred in the visible canvas. The (File, Point) overload centres that box on a given point, or
 * on the view when the point is null, and passes the file to load a style from. The (bounds,
 * fileName) overload passes no style file. All paths end in the three-argument method, which loads
 * the optional style, places the object as the other add actions do, posts an undo edit,
 * re-renders and then starts text editing through the album edit panel's text-art controls.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.TextArtObject;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class AddTextArtAction extends ApplicationAction {

	@InjectedResource(key="TB_addTextArt")
	private ImageIcon largeIcon;
	@InjectedResource(key="TB_addTextArtPressed")
	private ImageIcon largeIconPressed;
	@InjectedResource(key="TB_addTextArtRollover")
	private ImageIcon largeIconRollover;
	
	@InjectedResource(key="MB_addTextArt")
	private ImageIcon smallIcon;

	@InjectedResource(key="CP_addTextArt")
	private ImageIcon extraLargeIcon;
	@InjectedResource(key="CP_addTextArtPressed")
	private ImageIcon extraLargeIconPressed;
	@InjectedResource(key="CP_addTextArtRollover")
	private ImageIcon extraLargeIconRollover;

	/**
	 * Static and non-final, so a change here alters the default size for every caller and
	 * instance.
	 */
	protected static int DEFAULT_WIDTH = 400;
	protected static int DEFAULT_HEIGHT = 125;

	public AddTextArtAction() {
		super(Res.get("Item_AddTextArt"));
		ResourceInjector.get("images").inject(true, new Object[]{this});
		putValue(Action.SHORT_DESCRIPTION, Res.get("TT_addTextArt"));
		putValue("SwingLargeIconKey", largeIcon);
		putValue("PressedIconKey", largeIconPressed);
		putValue("RolloverIconKey", largeIconRollover);
		putValue(Action.SMALL_ICON, smallIcon);
		putValue("ExtraLargeIconKey", extraLargeIcon);
		putValue("ExtraLargeIconKeyPressed", extraLargeIconPressed);
		putValue("ExtraLargeIconKeyRollover", extraLargeIconRollover);
	}

	@Override
	public int doAction() {
		MainDialog dlg = Builder.mainDialog;
		Rectangle bounds = dlg.getCanvas().getCenteredViewBounds(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
		addTextArtObject(bounds, null);
		return 0;
	}
	
	public void addTextArtObject(File textDocFile, Point location) {
		int boundsLocationX;
		int boundsLocationY;
		if (location == null) {
			MainDialog dlg = Builder.mainDialog;
			Rectangle bounds = dlg.getCanvas().getCenteredViewBounds(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
			boundsLocationX = bounds.x;
			boundsLocationY = bounds.y;
		}
		else {
			// The point is taken as the box centre with integer halves, e.g. location (500,300)
			// gives a box at (300,238), because 125/2 is 62.
			boundsLocationX = location.x - (DEFAULT_WIDTH /2);
			boundsLocationY = location.y - (DEFAULT_HEIGHT /2);
		}
		Rectangle bounds = new Rectangle(boundsLocationX, boundsLocationY, DEFAULT_WIDTH, DEFAULT_HEIGHT);
		addTextArtObject(bounds, null, textDocFile);
	}

	public void addTextArtObject(Rectangle bounds, String fileName) {
		addTextArtObject(bounds, fileName, null);
	}

	public void addTextArtObject(Rectangle bounds, String fileName, File textDocFile) {
		
		MainDialog dlg = Builder.mainDialog;
		TextArtObject textObject = null;
		ProjTreeNode selectedNode = dlg.getProjTree().getSelectedNode();
		if (selectedNode != null) {
			ProjectComponent pane = selectedNode.getNodeComponent();
			if (pane instanceof Category) {
				pane = dlg.getCanvas().getSlideShowPage(((Category)pane));
			}

			if (!(pane == null || pane.isLocked())) {
				textObject = new TextArtObject(pane);
				if (textDocFile != null) {
					try {
						// If loading the style fails, the error is reported and the object is
						// still created and added.
						textObject.loadStyleFromFile(textDocFile);
					} catch (IOException e) {
						ErrorHandler.handleError(e);
					}
				}
					
				// The given bounds are set after any loaded style, so the caller's position and
				// size are what the object gets.
				textObject.setBoundary(bounds);
				if (fileName != null) {
					textObject.setPropertyValue("fileName", new File(fileName).getName());
				}
				
				String spacing = null;
				// The leading preference is used only when on-canvas editing is off; it is parsed
				// as a float and truncated, e.g. "12.7" becomes 12.
				if (!FeatureMap.getInstance().get("EditTextOnCanvas")) {
					spacing = Prefs.getInstance().getProperty("leading");
					if (spacing != null) {
						int spa = Float.valueOf(spacing).intValue();
						textObject.setPropertyValueInt("leading", spa);
					}
				}
			
				pane.addPageObject(textObject);
				try {
					// An init failure is reported, but the object stays on the page and the
					// remaining steps still run.
					textObject.init(dlg.getCanvas());
				}
				catch (Exception e) {
					ErrorHandler.handleError(e, "Error loading image to display in text object.");
				}
				
				// Select current object
				dlg.getCanvas().setSelectedObject(textObject);
	
				Undo_AddEdit undo = new Undo_AddEdit(pane, textObject);
				dlg.getUndoSupport().postEdit(undo);
	
				// Need to save the project now
				Builder.mainDialog.setProjectDirty();
	
				pane.redraw = true;
				dlg.getCanvas().render(pane);
				
				// Set Button, menu item states
				dlg.setToolbarsForSelection();
				
				// Text editing starts after every successful add, with no preference check, unlike
				// AddTextAction; it is reached only when an unlocked page was found.
				dlg.getAlbumEditPanel().getTextArtControls().beginTextEdit();
				
			}
		}
		

	}
}
