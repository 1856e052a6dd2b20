/*
 * Runs a one-page export wizard and writes each page the user ticked as its own SVG file. doAction
 * checks the trial limit and asks about saving, then builds the dialog through createWizard. It
 * restores the wizard displayer property with doWithinAction and shows the dialog. The wizard
 * callbacks finished and cancelled store or clear wizardData and hide the dialog. When data is
 * present, getPageNumbers turns the "Page:n" flags into a page list, and doSVGExport draws each
 * page's SVG-based shapes, stamps and embellishments into a Batik SVGGraphics2D and streams one
 * file per page.
 */
package com.gallarel.ui.actions;

import com.blogofbug.utility.ImageUtilities;
import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGRoot;
import com.kitfox.svg.SVGUniverse;
import com.gallarel.dlog.wizard.SVGWelcome;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.licensing.ProductKey;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.GroupObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.StampObject;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXPanel;
import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * Serves both as the menu action and as the receiver of the wizard's result, so the callbacks and
 * doAction share the dialog and wizardData fields.
 */
public class SVGWizardAction extends ApplicationAction implements WizardResultReceiver { 

	/**
	 * Filled by the injector in the constructor and used as the size of the rendered sidebar
	 * image.
	 */
	@InjectedResource(key = "ExportWizard.leftPanelSize")
	protected Dimension leftPanelSize;
	/**
	 * Applied as the background of the wizard's only page.
	 */
	@InjectedResource(key = "common.panelBackground")
	private Color panelBackground;

	protected ImageIcon largeIcon;
	protected ImageIcon largeIconPressed;
	protected ImageIcon largeIconRollover;
	protected ImageIcon smallIcon;
	/**
	 * Set by finished and cleared by cancelled or after an export; null means there is nothing to
	 * export.
	 */
	protected Map<String, Object> wizardData;
	protected JDialog dialog;
	/**
	 * Value of the displayer system property before createWizard replaced it, or null when it was
	 * unset.
	 */
	protected String wizDispDefault = null;

	public SVGWizardAction() {
		super("SVG Export Wizard");
		// Must run before panelBackground or leftPanelSize are read, or they stay null.
		ResourceInjector.get().inject(true, this);
		// A failed icon load is reported but does not stop construction; any icon left null is
		// just not registered below.
		try {
			smallIcon = Utility.injectIcon("MB_svg");
			largeIcon = Utility.injectIcon("CP_shareSVG");
			largeIconPressed = Utility.injectIcon("CP_shareSVGPressed");
			largeIconRollover = Utility.injectIcon("CP_shareSVGRollover");
		} catch (Exception ex) {
			ErrorHandler.handleError(ex);
		}
		
		if(smallIcon != null)
			this.putValue(Action.SMALL_ICON, smallIcon);

		if(largeIcon != null)
			this.putValue("SwingLargeIconKey", largeIcon);

		if(largeIconPressed != null)
			this.putValue("PressedIconKey", largeIconPressed);
		
		if(largeIconRollover != null)
			this.putValue("RolloverIconKey", largeIconRollover);
	}

	/**
	 * Has a process-wide side effect, replacing the displayer system property, so the caller must
	 * call doWithinAction afterwards to restore it.
	 */
	public Wizard createWizard() {
		Wizard wizard;
		SVGWelcome exportStart;
		WizardPage[] pages;

		// Remember the default displayer so it can be restored afterwards
		wizDispDefault = System.getProperty("WizardDisplayer.default");
		System.setProperty("WizardDisplayer.default", "com.gallarel.dlog.wizard.AppWizardDisplayer");

		exportStart = new SVGWelcome();
		exportStart.setWizardPageBackgroundColor(panelBackground);

		pages = new WizardPage[] {
			exportStart
		};

		wizard = WizardPage.createWizard(pages);
		return wizard;
	}

	/**
	 * Ignores its dialog argument. An unset property is cleared rather than set, since
	 * System.setProperty rejects a null value.
	 */
	public void doWithinAction(JDialog dialog) {
		if(wizDispDefault == null) {
			System.clearProperty("WizardDisplayer.default");
		} else {
			System.setProperty("WizardDisplayer.default", wizDispDefault);
		}
	}

	@Override
	public int doAction() {
		// In a limited trial, only the registration prompt is shown and nothing is exported.
		if(Builder.getRunMode() == ProductKey.APP_TYPES.TRIAL && FeatureMap.getInstance().get("LimitedTrial")) {
			Builder.mainDialog.getCommander().doRegister();
			return 0;
		}

		if(Builder.mainDialog.getCommander().projectDirty) {
			Builder.mainDialog.getPageTable().savePageButtonImage();
		}

		// Abort if the user cancels or closes the save prompt.
		if(!isProjectSaved()) {
			return 0;
		}

		dialog = BookWizardAction.createDialog(createWizard(), this);
		// Restore the property once the wizard exists, before the dialog is shown.
		doWithinAction(dialog);
		dialog.setVisible(true);
		// Non-null only when finished ran, that is, when the wizard was completed and not
		// cancelled.
		if(wizardData != null) {
			File outputDir = (File) wizardData.get("OutputDir");
			if(!outputDir.exists()) {
				logger.debug("Creating svg output dir: " + outputDir.getAbsolutePath());
				outputDir.mkdirs();
			}

			// Stored in the map because doSVGExport reads the page list from it.
			int[] pageOrder = getPageNumbers(wizardData);
			wizardData.put("PageOrder", pageOrder);
			if(logger.isDebugEnabled()) {
				for(String key : wizardData.keySet()) {
					Object obj = wizardData.get(key);
					logger.debug("Key: " + key + " = " + obj);
				}
			}
			
			// Unselect objects
			Builder.mainDialog.getCanvas().setSelectedObject(null);
			
			// Export the selected pages as SVG
			doSVGExport(wizardData);

			// Cleared so a later run cannot reuse this run's choices.
			wizardData = null;
		}

		dialog.dispose();
		return 0;
	}

	/**
	 * Paints an empty panel with the look and feel's background painter into an image at
	 * leftPanelSize and installs it under the wizard sidebar key. Does nothing when no main dialog
	 * exists.
	 */
	public void setSidebarImage() {
		if(Builder.mainDialog != null) {
			JXPanel panel = new JXPanel();
			panel.setBackgroundPainter(Builder.mainDialog.getLookAndFeel().getBackgroundPainter());
			panel.setSize(leftPanelSize);
			UIManager.put("wizard.sidebar.image", ImageUtilities.renderComponentToImage(panel));
		}
	}

	/**
	 * Probes "Page:1", "Page:2" and so on, stopping at the first missing key, and keeps the
	 * numbers whose value equals Boolean.TRUE. For example, Page:1=TRUE, Page:2=FALSE, Page:3=TRUE
	 * with no Page:4 gives [1, 3], and a Page:5 after the gap is never seen. Numbers are 1-based
	 * and ascending.
	 */
	public int[] getPageNumbers(Map wizardData) {
		List lst = new ArrayList();
		int pageNumber = 0;
		Object obj = wizardData.get("Page:" + (++pageNumber));
		while(obj != null) {
			if(obj.equals(Boolean.TRUE)) {
				lst.add(Integer.valueOf(pageNumber));
			}
			obj = wizardData.get("Page:" + (++pageNumber));
		}

		// In order
		int[] returnValue = new int[lst.size()];
		for(int on = 0;on < lst.size(); ++on) {
			returnValue[on] = ((Integer) lst.get(on)).intValue();
		}

		return returnValue;
	}

	@Override
	public void finished(Object dataObject) {
		// Unchecked cast; hiding the dialog hands control back to doAction, which reads
		// wizardData.
		wizardData = (Map<String, Object>) dataObject;
		dialog.setVisible(false);
	}

	@Override
	public void cancelled(Map settings) {
		wizardData = null;
		dialog.setVisible(false);
	}

	/**
	 * Prompts only when the project has a file and unsaved changes. Yes saves and continues, No
	 * continues unsaved, and Cancel or closing the prompt returns false. A project with no file
	 * passes without asking.
	 */
	protected static boolean isProjectSaved() {
		AppCommander commander = Builder.mainDialog.getCommander();
		if(commander.projectFile != null && commander.projectDirty) {
			int result = JOptionPane.showConfirmDialog(Builder.mainDialog.getFrame(),
					Res.get("SaveCompile"),
					Res.get("SaveTitle"),
					JOptionPane.YES_NO_CANCEL_OPTION);
			if(result == JOptionPane.YES_OPTION) {
				ActionFactory.getAction(SaveAlbumAction.class).doAction();
			}
			if(result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
				return(false);
			}
		}
		return(true);
	}
	/**
	 *  Go through the selected pages exporting each as an SVG file into the output directory
	 */
	public void doSVGExport(Map<String, Object> values) {
		MainDialog dialog = Builder.mainDialog;
		Project project = dialog.getCommander().project;
		File outputDirBase = (File) values.get("OutputDir");
		// Both OutputDir and PageOrder must be present; PageOrder holds the 1-based numbers from
		// getPageNumbers.
		int[] pageOrder = (int[]) values.get("PageOrder");
		for(int on = 0; on < pageOrder.length; ++on) {
			if(pageOrder[on] == -1) {
				continue;
			}

			// Converts the 1-based page number to the zero-based index the canvas expects.
			Page page = dialog.getCanvas().getSlideShowPage(pageOrder[on] - 1);
			if(page == null) {
				continue;
			}

			List<PageObject> list = page.getPageObjects();
			if(list == null) {
				continue;
			}
			// The result holds the top-level items in their own order, followed by the flattened
			// group members. For example, [A, G(B, G2(C))] becomes [A, G, B, C].
			List<PageObject> grouped = getGroupedItems(list);
			int idx = 0;
			for(PageObject item : list) {
				grouped.add(idx++, item);
			}


			// Get a DOMImplementation and create an XML document
			DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
			// A fresh document per page, so each file holds only that page's drawing.
			Document document = domImpl.createDocument("http://www.w3.org/2000/svg", "svg", null);

			// Create an instance of the SVG Generator
			SVGGraphics2D g2d = new SVGGraphics2D(document);
			SVGUniverse universe = new SVGUniverse();

			// Now lets start drawing things
			AffineTransform identity = g2d.getTransform();

			// Draw the custom shapes, stamps and embellishments
			for(PageObject item : grouped) {
				if(item instanceof ShapeObject) {
					String name = item.getPropertyValue("customShapeName");
					// Only custom shapes whose name ends in ".svg", in any case, are drawn, and
					// they are stroked as outlines.
					if(name != null && name.toLowerCase().endsWith(".svg")) {
						logger.debug("Read: " + name);
						Rectangle boundary = item.getBoundary();

						// Transform it if neccesary
						int rotation = item.getPropertyValueInt("rotation");
						if(rotation != 0) {
							// Rotates by degrees about the boundary's centre. A boundary of (10,
							// 20, 100, 50) rotated 90 turns about (60, 45).
							g2d.transform(AffineTransform.getRotateInstance(Math.toRadians(rotation), boundary.x + boundary.width / 2, boundary.y + boundary.height / 2));
						}
						boolean mirror = item.getPropertyValueBoolean("mirror");
						boolean flip = item.getPropertyValueBoolean("flip");
						if(mirror || flip) {
							AffineTransform flipMirror = new AffineTransform();
							flipMirror.scale(mirror ? -1 : 1, flip ? -1 : 1);
							// The translation is applied before the scale, so x maps to 2x+w−x.
							// With x=10 and w=100, the edge at 10 goes to 110 and the edge at 110
							// goes to 10, which mirrors about the centre.
							flipMirror.translate(mirror ? -(2 * boundary.x + boundary.width) : 0, flip ? -(2 * boundary.y + boundary.height) : 0);
							g2d.transform(flipMirror);
						}

						g2d.draw(((ShapeObject) item).getShape());
					}
				} else {
					if(item instanceof StampObject || item instanceof EmbellishObject) {
						String name = item.getPropertyValue("fileName");
						if(name != null && name.toLowerCase().endsWith(".svg")) {
							String shapeName = name;
							// Stamp and embellishment files are looked up in the project's object
							// folder.
							File svgFile = new File(project.projUtils.getProjectObjectFolder(), shapeName);
							logger.debug("Read: " + svgFile.getPath());
							SVGDiagram diagram = universe.getDiagram(svgFile.toURI());

							// Items whose diagram is null are skipped.
							if(diagram != null) {
								Rectangle boundary = item.getBoundary();

								diagram.setIgnoringClipHeuristic(true);
								SVGRoot root = diagram.getRoot();
								Shape shape = root.getShape();

								if(shape == null) {
									// Skipping here also skips the reset below, which is harmless
									// because nothing has transformed g2d for this item yet.
									continue;
								}

								// Now draw that sucker
								try {
									// First scale it
									AffineTransform scale = AffineTransform.getScaleInstance(boundary.getWidth() / root.getDeviceWidth(), boundary.getHeight() / root.getDeviceHeight());
									Shape scaled = scale.createTransformedShape(shape);

									// And then move
									AffineTransform translate = AffineTransform.getTranslateInstance(boundary.x, boundary.y);
									shape = translate.createTransformedShape(scaled);

									// Then transform it if neccesary
									int rotation = item.getPropertyValueInt("rotation");
									if(rotation != 0) {
										g2d.transform(AffineTransform.getRotateInstance(Math.toRadians(rotation), boundary.x + boundary.width / 2, boundary.y + boundary.height / 2));
									}
									boolean mirror = item.getPropertyValueBoolean("mirror");
									boolean flip = item.getPropertyValueBoolean("flip");
									if(mirror || flip) {
										AffineTransform flipMirror = new AffineTransform();
										flipMirror.scale(mirror ? -1 : 1, flip ? -1 : 1);
										flipMirror.translate(mirror ? -(2 * boundary.x + boundary.width) : 0, flip ? -(2 * boundary.y + boundary.height) : 0);
										g2d.transform(flipMirror);
									}

									// Now we can finally draw it
									g2d.draw(shape);
								} catch(Exception ex) {
									// A failure on one item is logged and the rest of the page
									// still exports.
									ErrorHandler.logError(ex);
								}
							}
						}
					}
				}
				g2d.setTransform(identity);
			}

			// Output the proper file
			File outputFile = new File(outputDirBase, page.getName() + ".svg");

			try {
				// Stream the SVG out to the page's file
				g2d.stream(outputFile.getAbsolutePath());
			} catch(SVGGraphics2DIOException ex) {
				// A write failure is reported, and the loop goes on to the next page.
				ErrorHandler.handleError(ex, Builder.mainDialog.getFrame());
			}
		}
	}

	/**
	 * Collects only the members of groups, flattened depth-first. Ungrouped objects and the group
	 * objects themselves are left out.
	 */
	public List<PageObject> getGroupedItems(List<PageObject> objects) {
		ArrayList<PageObject> newList = new ArrayList<PageObject>();
		for(PageObject po : objects) {
			if(po instanceof GroupObject) {
				GroupObject go = (GroupObject) po;
				addUngroupedItems(newList, go);
			}
		}
		return newList;
	}

	private void addUngroupedItems(List<PageObject> list, GroupObject go) {
		List<PageObject> subObjects = go.getGroupObjects();
		for(PageObject item : subObjects) {
			if(item instanceof GroupObject) {
				// Recurses so that members of nested groups come out in their group's order.
				addUngroupedItems(list, (GroupObject) item);
			} else {
				list.add(item);
			}
		}
	}
}
