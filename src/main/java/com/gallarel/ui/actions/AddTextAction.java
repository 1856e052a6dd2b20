/*
 * Adds a text object to the page chosen in the project tree. doAction computes a 200x200 box
 * centred in the visible canvas. With the EditTextOnCanvas feature on, it adds an empty text
 * object at once; otherwise it opens the project's style dialog and adds an object only if the
 * user confirms and the text document is written. addTextObject does the placing: it turns a
 * category into its slideshow page, skips locked pages, adds and initializes the object, selects
 * it, posts an undo edit, marks the project dirty and re-renders.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.StyleDialog;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.TextObject;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class AddTextAction extends ApplicationAction {
	
	@InjectedResource(key="TB_addText")
	protected ImageIcon largeIcon;
	@InjectedResource(key="TB_addTextPressed")
	protected ImageIcon largeIconPressed;
	@InjectedResource(key="TB_addTextRollover")
	protected ImageIcon largeIconRollover;
	@InjectedResource(key="MB_addText")
	protected ImageIcon smallIcon;

	@InjectedResource(key="CP_addText")
	private ImageIcon extraLargeIcon;
	@InjectedResource(key="CP_addTextPressed")
	private ImageIcon extraLargeIconPressed;
	@InjectedResource(key="CP_addTextRollover")
	private ImageIcon extraLargeIconRollover;

	public AddTextAction() {
		super(Res.get("Item_AddText"));
		ResourceInjector.get("images").inject(true, new Object[]{this});
		putValue(Action.SHORT_DESCRIPTION, Res.get("TT_newText"));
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
		AppCommander commander = dlg.getCommander();

		int defaultWidth = 200;
		int defaultHeight = 200;
		Rectangle bounds = dlg.getCanvas().getCenteredViewBounds(new Dimension(defaultWidth, defaultHeight));
		
		if (FeatureMap.getInstance().get("EditTextOnCanvas")) {
			addTextObject(bounds, null);
		}
		else {
			
			// The wait cursor covers only fetching the style dialog and is reset before the dialog
			// is shown.
			dlg.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			StyleDialog dialog = dlg.getDialogManager().getStyleDialog(dlg.getFrame(),commander.project);
			dlg.getFrame().setCursor(Cursor.getDefaultCursor());
			dialog.setLocationRelativeTo(dlg.getFrame());
			dialog.setVisible(true);
			// If the user cancels, or writeTextDocument returns false, no object is added; the
			// dialog is disposed either way.
			if (dialog.success) {
				// Write the text document
				if (dialog.writeTextDocument())
					addTextObject(bounds, dialog.getFileName());
			}
			dialog.dispose();
		}
		return 0;
	}

	/**
	 * A null fileName leaves the fileName property unset; otherwise only the last path component
	 * is stored, e.g. "a/b/t1.txt" becomes "t1.txt".
	 */
	public void addTextObject(Rectangle bounds, String fileName) {
		MainDialog dlg = Builder.mainDialog;
		TextObject textObject = null;
		ProjTreeNode selectedNode = dlg.getProjTree().getSelectedNode();
		if (selectedNode != null) {
			ProjectComponent pane = selectedNode.getNodeComponent();
			if (pane instanceof Category) {
				pane = dlg.getCanvas().getSlideShowPage(((Category)pane));
			}

			if (!(pane == null || pane.isLocked())) {
				textObject = new TextObject(pane);
				textObject.setBoundary(bounds);
				if (fileName != null) {
					textObject.setPropertyValue("fileName", new File(fileName).getName());
				}
				
				String spacing = null;
				// The leading preference is applied only in dialog mode. It is parsed as a float
				// and truncated, e.g. "12.7" becomes 12; a non-numeric value throws
				// NumberFormatException.
				if (!FeatureMap.getInstance().get("EditTextOnCanvas")) {
					spacing = Prefs.getInstance().getProperty("leading");
					if (spacing != null) {
						int spa = Float.valueOf(spacing).intValue();
						textObject.setPropertyValueInt("leading", spa);
					}
				}
			
				pane.addPageObject(textObject);
				// An init failure is reported, but the object stays on the page and the selection,
				// undo and render steps still run.
				try {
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
				
				if (FeatureMap.getInstance().get("EditTextOnCanvas")) {
					// Optionally start editing the new text right away
					String readProp = Prefs.getInstance().getProperty("EditTextOnAdd");
					// Editing starts only when the EditTextOnAdd preference exists and parses as
					// true (Boolean.valueOf ignores case); if it is missing, nothing is edited.
					if (readProp != null) {
						boolean editOnAdd = Boolean.valueOf(readProp);
						if (editOnAdd) {
							textObject.editOnCanvas(true);
						}
					}
					
				}				
				
			}
		}
	}
}
