/*
 * Adds image stamps to the page chosen in the project tree, either through a stamps dialog or
 * through direct calls. doAction creates one StampsDialog on first use and reuses it.
 * addSplatterStamp shows that same dialog modally in splatter mode, then puts it back to non-modal
 * normal mode. The addStampObject overloads all end in the array version: for each file it builds
 * a StampObject, sizes and cascades it, copies the image into the project object folder and adds
 * it to the page, collecting every stamp into one undo edit. Afterwards the last stamp is
 * selected, the project is marked dirty, the page is re-rendered and a STAMP_ADDED event is fired.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.StampsDialog;
import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.StampObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class AddStampAction extends ApplicationAction {

	@InjectedResource(key="TB_addStamp")
	private ImageIcon largeIcon;
	@InjectedResource(key="TB_addStampPressed")
	private ImageIcon largeIconPressed;
	@InjectedResource(key="TB_addStampRollover")
	private ImageIcon largeIconRollover;
	@InjectedResource(key="MB_addStamp")
	private ImageIcon smallIcon;

	@InjectedResource(key="CP_addStamp")
	private ImageIcon extraLargeIcon;
	@InjectedResource(key="CP_addStampPressed")
	private ImageIcon extraLargeIconPressed;
	@InjectedResource(key="CP_addStampRollover")
	private ImageIcon extraLargeIconRollover;
	
	/**
	 * Created on first use by doAction or addSplatterStamp and then kept, so the same dialog
	 * instance and its state are reused on every later opening.
	 */
	private StampsDialog stampsDialog;

	public AddStampAction() {
		super(Res.get("Item_AddStamp"));
		// Injection must run before the putValue calls, because the icon fields stay null until
		// the "images" injector fills them.
		ResourceInjector.get("images").inject(true, new Object[]{this});
		putValue(Action.SHORT_DESCRIPTION, Res.get("TT_newStamp"));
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
		
		if (stampsDialog == null) {
			stampsDialog = new StampsDialog(Builder.mainDialog.getFrame(), Res.get("AppName"), false);
		}
		stampsDialog.setVisible(true);
		return 0;
	}
	
	public void addSplatterStamp() {
		
		if (stampsDialog == null) {
			stampsDialog = new StampsDialog(Builder.mainDialog.getFrame(), Res.get("AppName"), false);
		}
		// Splatter mode and the modal flag are set before showing. setVisible on a modal dialog
		// blocks until it closes, so the two resets below run only after the user is done, and
		// later doAction calls get the normal non-modal dialog again.
		stampsDialog.setForSplatter(true);
		stampsDialog.setModal(true);
		stampsDialog.setVisible(true);
		stampsDialog.setModal(false);
		stampsDialog.setForSplatter(false);
		
	}
	
	public void addStampObject(Rectangle bounds, String imageFileName, int stampColor) {
		String[] fileNames = {imageFileName};
		addStampObject(bounds, fileNames, stampColor);
	}

	/**
	 * Black's getRGB is 0xFF000000, which the mask in the array overload turns into a fill colour
	 * of 0.
	 */
	public void addStampObject(Rectangle bounds, String[] imageFileNames) {
		Color defaultColor = Color.BLACK;
		
		addStampObject(bounds, imageFileNames, defaultColor.getRGB());
	}	
	
	public void addStampObject(Rectangle bounds, String[] imageFileNames, int stampColor) {
		MainDialog dlg = Builder.mainDialog;
		AppCommander commander = dlg.getCommander();
		StampObject stampObject = null;
		Undo_AddEdit undo = null;
		File stampFile = null;
		// Each auto-placed stamp is shifted this many pixels right and down from the one before,
		// e.g. the third file lands at offset (40,40).
		int cascadeOffset = 20;
		// Only add if a container is selected
		ProjectComponent pane = null;
		boolean needScaling = false;
		Point windowCascade = new Point(0,0);
		
		ProjTreeNode selectedNode = dlg.getProjTree().getSelectedNode();
		if (selectedNode != null) {
			pane = selectedNode.getNodeComponent();
			if (pane instanceof Category) {
				pane = dlg.getCanvas().getSlideShowPage((Category)pane);
			}

			// A missing or locked page stops everything before any file is copied.
			if (pane == null || pane.isLocked()) {
				return;
			}
			String originalPath;
			
			for (String imageFile : imageFileNames) {
				originalPath = imageFile;
				needScaling = false;
				stampObject = new StampObject(pane);

				// Given bounds are reused for every file, so a multi-file call stacks the stamps;
				// cascading only applies when bounds is null.
				if (bounds != null) {
					stampObject.setBoundary(bounds);
				}
				else {
					try {
						Dimension imageSize = ImageToolKit.getImageSize(originalPath);
						int imageWidth = (int)(imageSize.width * ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE));
						int imageHeight = (int)(imageSize.height * ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE));
						String extension = FileUtils.getExtensionOnly(imageFile);
						if (extension.toLowerCase().contentEquals("svg") || extension.toLowerCase().contentEquals("svgz") ) {
							// SVG sizes are read as 72-per-inch units and converted to 300 per
							// inch times the scale factor, e.g. width 144 at scale 1 gives
							// 144/72*300 = 600. needScaling then keeps that size by skipping
							// setBestFit.
							float svgScale = 300 * ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE);
							imageWidth =Math.round(imageSize.width  / 72.0f * svgScale);
							imageHeight =Math.round(imageSize.height  / 72.0f * svgScale);
							needScaling = true;
						}
						Rectangle stampBounds = dlg.getCanvas().getCenteredViewBounds(new Dimension(imageWidth, imageHeight));
						stampBounds.x += windowCascade.x;
						stampBounds.y += windowCascade.y;
						stampObject.setBoundary(stampBounds);
						windowCascade.x += cascadeOffset;
						windowCascade.y += cascadeOffset;

					} catch (Exception ex) {
						// Fallback when the size can't be read: a box half the canvas wide and 300
						// high, starting a quarter of the way across, e.g. CanvasWidth 1000 gives
						// (250,150,500,300). The cascade is not advanced on this path.
						int canvasCenter = ProjectDefines.CanvasWidth / 2;
						stampObject.setBoundary(new Rectangle(canvasCenter / 2, 150, canvasCenter, 300));
					}
				}
				
				stampFile = new File(originalPath);
				// The copy gets a generated name in the project object folder with the source's
				// extension; the stamp stores the copy's name as fileName and the source path as
				// originalFile.
				File copyFile = new File(FileUtils.generateFilename(commander.project.projUtils.getProjectObjectFolder(), FileUtils.getExtension(originalPath)));
				
				FileUtils.copyFile(stampFile, copyFile);
				
				String newIllustrationFileName = copyFile.getName();
				if (newIllustrationFileName != null) {
					stampObject.setPropertyValue("fileName", newIllustrationFileName);
					stampObject.setPropertyValue("originalFile", originalPath);
					// The mask drops the alpha byte and keeps 24-bit RGB, e.g. 0xFF336699 becomes
					// 0x336699.
					stampObject.setPropertyValueInt("fillColor", (0x00FFFFFF & stampColor));
					if (!needScaling) {
						// Vector images keep their computed size; others are fitted
						stampObject.setBestFit();
					}
					// The stamp is added before init, so an init failure is reported but the stamp
					// stays on the page and the loop goes on.
					pane.addPageObject(stampObject);
					try {
						stampObject.init(dlg.getCanvas());
					}
					catch (Exception e) {
						ErrorHandler.handleError(e, "Unable to initialize stamp object");
					}

					// The first stamp creates the edit and later ones are appended, so a single
					// undo removes the whole batch.
					if (undo == null) {
						undo = new Undo_AddEdit(pane, stampObject);
					}
					else {
						undo.addElement(stampObject);
					}
				}
				
				
			} // for


			// Non-null only if the array had at least one entry; only the last stamp is selected.
			if (stampObject != null) {
				// Need to save the project now
				dlg.setProjectDirty();

				// Select current object
				dlg.getCanvas().setSelectedObject(stampObject);

				// Set button and menu item states
				dlg.setToolbarsForSelection();
				dlg.setCommandStates();

				if (undo != null) {
					dlg.getUndoSupport().postEdit(undo);
				}
				
				// The redraw flag is set before render so the page is repainted with the new
				// stamps.
				pane.redraw = true;
				dlg.getCanvas().render(pane);
				
				// The event carries the parent folder of the last source file.
				if (stampFile != null) {
					((AppFrame)dlg).fireProjectEvent(ProjectEvent.EVENT.STAMP_ADDED, stampFile.getParentFile().getAbsolutePath(), null);
				}
								
			}
			
		}
	}
	

}
