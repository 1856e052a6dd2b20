package com.gallarel.framework;
import com.gallarel.dlog.PrintHtmlDialog;
import com.gallarel.framework.ui.AnimatedPopupPanel;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.framework.ui.RubberBand;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.model.Category;
import com.gallarel.model.GroupObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddGuidesAction;
import com.gallarel.ui.actions.SaveAlbumAction;
import com.gallarel.ui.undo.Undo_GroupEdit;
import com.gallarel.util.AutoAnalyzer;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.LogMessage;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.RunProcess;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import org.jdesktop.swingx.JXLabel;

public abstract class AppCommander implements RunProcess {
	
	protected MainDialog app;
	
	public File projectFile;
	
	public Project project;
	
	private RubberBand rubberBand;

	public boolean projectDirty;


	/**
	 * Compile / analyze project
	 * This is the project level validation
	 */
	public void doAnalyzeProject() {

		// Starts at YES_OPTION (0) so a clean project goes straight to analysis. Choosing No
		// analyzes without saving. Closing the dialog returns CLOSED_OPTION, which is not
		// CANCEL_OPTION, so analysis runs then too.
		int result = 0;
		if (projectDirty) {
			result = JOptionPane.showConfirmDialog(app.getFrame(),Res.get("SaveCompile"),
													projectFile.getName(),JOptionPane.YES_NO_CANCEL_OPTION);
			if (result == JOptionPane.YES_OPTION) {
				ActionFactory.getAction(SaveAlbumAction.class).doAction();
			}
		}
		if (result != JOptionPane.CANCEL_OPTION) {
			AutoAnalyzer auto = new AutoAnalyzer(app.getFrame(),project);
			auto.centerScreen();
		}
	}

	/**
	 * Analyze / compile page
	 * Individual page validation
	 */
	public void doAnalyzePage() {

		ProjTreeNode selNode = app.getProjTree().getSelectedNode();
		if (selNode != null) {
			ProjectComponent renderComp = selNode.getNodeComponent();
			// A category is validated through its slideshow page.
			if (renderComp instanceof com.gallarel.model.Category) {
				renderComp = app.getCanvas().getSlideShowPage((com.gallarel.model.Category)renderComp);
			}
			app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			LogMessage logMsg = renderComp.validate();
			app.getFrame().setCursor(Cursor.getDefaultCursor());
			StringBuilder logMsgBuff = new StringBuilder("");
			logMsgBuff.append("<html><title>")
				.append(Res.get("Common.Project"))
				.append(" Error Report</title>");
			logMsgBuff.append("<body>");
			// A null log means validation found nothing; only then is the layers panel left
			// closed.
			if (logMsg != null) {
				((AppFrame)app).showLayersPanel();
				logMsgBuff.append(logMsg.toHtml());
			} else {
				logMsgBuff.append(Res.get("No_Page_Error"));
			}
			logMsgBuff.append("</body></html>");

			PrintHtmlDialog errorViewer = new PrintHtmlDialog(app.getFrame());
			errorViewer.setHtmlText(logMsgBuff.toString());
			errorViewer.setTitle("Page Error Log");

			errorViewer.setLocationRelativeTo(app.getFrame());
			errorViewer.setVisible(true);
		}
	}

	/**
	 * Toggle the lock flag for the selected page in the project tree
	 * Set the project dirty as well
	 */
	public void doToggleLock() {

		ProjTreeNode node = null;
		DefaultMutableTreeNode treeNode = null;
		TreePath treePath = app.getProjTree().getJTree().getSelectionPath();
		if (treePath == null) {
			return;
		}
		treeNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
		node = ((ProjTreeNode)treeNode.getUserObject());
		if (node != null) {
			ProjectComponent comp = node.getNodeComponent();
			if (comp instanceof com.gallarel.model.Category) {
				comp = app.getCanvas().getSlideShowPage((com.gallarel.model.Category)comp);
			}
			// Set the lock flag as boolean not (xor)
			if (comp.isLocked()) {
				// Unlocking asks first when missing fonts are reported. Answering No keeps the
				// page locked and the project unchanged.
				List<String> missingFonts = getListOfMissingFonts(comp,null);
				if (missingFonts != null) {
					StringBuilder sb = new StringBuilder();
					for (int i=0; i<missingFonts.size(); i++) {
						if (sb.length() > 0) sb.append(", ");
						sb.append(missingFonts.get(i));
					}
					int result = JOptionPane.showConfirmDialog(app.getFrame(),
							Utility.buildString(Res.get("Unlock_MissingFontsMsg"),sb.toString()),"",
									JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.NO_OPTION) return;
				}
				app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				comp.setLocked(false);
				// clear flagged state
				comp.setFlagged(false);
				// set project dirty
				Builder.mainDialog.setProjectDirty();
				app.getCanvas().render();
				app.getFrame().setCursor(Cursor.getDefaultCursor());
			} else {
				// The button image is saved while the page is still unlocked.
				app.getPageTable().savePageButtonImage();
				comp.setLocked(true);
				// clear flagged state
				comp.setFlagged(false);
				// set project dirty
				Builder.mainDialog.setProjectDirty();
				// The selection is cleared so the toolbars are reset for no selected object.
				app.getCanvas().setSelectedObject(null);
				app.setToolbarsForSelection();
				app.getCanvas().render();
			}
			// update toolbar 
			app.getAlbumEditPanel().setStateForPage(comp);
		}
	}

	/**
	 * Toggle trim/crop/book area view for this page
	 */
	public void toggleCropTrimArea(String menuset) {

		// Only the text after the last '.' picks the area, e.g. "Trim.4x6" gives "4x6". With no
		// '.', the whole string is used. An unmatched suffix leaves cropNone.
		String cropArea = menuset.substring(menuset.lastIndexOf('.')+1);
		ProjectCanvas.TrimArea axis = ProjectCanvas.TrimArea.cropNone;
		
		String guideTitle = "";
		String guideTxt = "";
		
		if (cropArea.equals("Photobook")) {
			axis = ProjectCanvas.TrimArea.cropBook;
			guideTitle = Res.get("Item_Trim_Photobook");
			guideTxt = Res.get("BookTrimMsg");
		}
		else if (cropArea.equals("CoverTrim")) {
			axis = ProjectCanvas.TrimArea.cropCover;
			guideTitle = Res.get("Item_Trim_PhotoCover");
			guideTxt = Res.get("CoverTrimMsg");
		}
		else if (cropArea.equals("BookTrim")) {
			axis = ProjectCanvas.TrimArea.cropBySize;
			guideTitle = Res.get("Item_Trim_Photobook");
			guideTxt = Res.get("BookTrimMsg");
		}
		else if (cropArea.equals("Swatchbook")) {
			axis = ProjectCanvas.TrimArea.swatchbook;
			guideTitle = Res.get("Item_Trim_Swatchbook");
			guideTxt = Res.get("SwatchbookTrimMsg");
		}
		else if (cropArea.equals("Boardbook")) {
			axis = ProjectCanvas.TrimArea.boardbook;
			guideTitle = Res.get("Item_Trim_Boardbook");
			guideTxt = Res.get("BoardbookTrimMsg");
		}
		else if (cropArea.equals("Card")) {
			axis = ProjectCanvas.TrimArea.cropCard;
			guideTitle = Res.get("Item_Trim_Card");
			guideTxt = Res.get("CardTrimMsg");
		}
		else if (cropArea.equals("StoryBuilder")) {
			axis = ProjectCanvas.TrimArea.cropSB;
			guideTitle = Res.get("Item_Trim_SB");
			guideTxt = Res.get("SBTrimMsg");
		}
		else if (cropArea.equals("Tag")) {
			axis = ProjectCanvas.TrimArea.cropTag;
			guideTitle = Res.get("Item_Trim_Tag");
			guideTxt = Res.get("TagTrimMsg");
		}
		else if (cropArea.equals("Calendar")) {
			axis = ProjectCanvas.TrimArea.cropCalendar;
			guideTitle = Res.get("Item_Trim_Calendar");
			guideTxt = Res.get("CalendarTrimMsg");
		}
		else if (cropArea.equals("Easel")) {
			axis = ProjectCanvas.TrimArea.cropEasel;
			guideTitle = Res.get("Item_Trim_Easel");
			guideTxt = Res.get("CalendarTrimMsg");
		}
		else if (cropArea.equals("Large")) {
			axis = ProjectCanvas.TrimArea.trimLarge;
			guideTitle = Res.get("Item_Trim_LargeBook");
			guideTxt = Res.get("BookTrimMsg");
		}
		else if (cropArea.equals("Small")) {
			axis = ProjectCanvas.TrimArea.trimSmall;
			guideTitle = Res.get("Item_Trim_SmallBook");
			guideTxt = Res.get("BookTrimMsg");
		}
		else if (cropArea.equals("Cards")) {
			axis = ProjectCanvas.TrimArea.trimCards;
			guideTitle = Res.get("Item_Trim_TradingCards");
			guideTxt = Res.get("TradingCardsMsg");
		}
		else if (cropArea.equals("8x10")) {
			axis = ProjectCanvas.TrimArea.crop8x10;
			guideTitle = Res.get("Item_Trim_8x10");
			guideTxt = Res.get("PrintTrimMsg");
		}
		else if (cropArea.equals("5x7")) {
			axis = ProjectCanvas.TrimArea.crop5x7;
			guideTitle = Res.get("Item_Trim_5x7");
			guideTxt = Res.get("PrintTrimMsg");
		}
		else if (cropArea.equals("4x6")) {
			axis = ProjectCanvas.TrimArea.crop4x6;
			guideTitle = Res.get("Item_Trim_4x6");
			guideTxt = Res.get("PrintTrimMsg");
		}
		else if (cropArea.equals("1x2")) {
			axis = ProjectCanvas.TrimArea.crop1x2;
		}
		else if (cropArea.equals("A4")) {
			axis = ProjectCanvas.TrimArea.cropA4;
			guideTitle = Res.get("Item_Trim_A4");
			guideTxt = Res.get("PrintTrimMsg");
		}
		else if (cropArea.equals("TV")) {
			axis = ProjectCanvas.TrimArea.tvSafe;
			guideTitle = Res.get("Item_Trim_TVSafeArea");
			guideTxt = Res.get("DVDTrimMsg");
		}
		else if (cropArea.equals("Trifold")) {
			axis = ProjectCanvas.TrimArea.trifold;
			guideTitle = Res.get("Item_Trim_Trifold");
			guideTxt = Res.get("TrifoldTrimMsg");
		}

		else if (cropArea.equals("CDDVD")) {
			axis = ProjectCanvas.TrimArea.cropCD;
			guideTitle = Res.get("Item_Trim_CDDVD");
			guideTxt = Res.get("CDDVDTrimMsg");
		}
		else if (cropArea.equals("Remove")) {
			axis = ProjectCanvas.TrimArea.cropNone;
		}
		
		// toggle the crop overlay
		if (app.getCanvas().getTrimAreaOption() == axis) {
			axis = ProjectCanvas.TrimArea.cropNone;
		}
		app.setOutputGuides(axis, menuset);
		app.getCanvas().setTrimAreaOption(axis);
		app.getCanvas().render();
		// show a popup with information regarding this crop type
		displayTrimPopup(axis, guideTitle, guideTxt);

	}

	public void doSavePageGuides() {
		AddGuidesAction addGuides = (AddGuidesAction) ActionFactory.getAction(AddGuidesAction.class);
		addGuides.doSavePageGuides();
	}
	
	public void clearPageGuides() {
		// Either ruler may be absent; each is cleared only if present.
		Ruler horz = app.getRuler(0);
		if (horz != null) {
			horz.clearGuides();
		}
		Ruler vert = app.getRuler(1);
		if (vert != null) {
			vert.clearGuides();
		}
		app.setProjectDirty();
		app.getCanvas().repaint();
	}

	private String getWindowTitle() {
		// Strips the extension, and a second one when the rest ends with the bundle extension, so
		// a bundled project shows only its base name.
		String removeExt = FileUtils.getFileNameExtensionRemoved(projectFile.getName());
		if (removeExt.endsWith(Res.get("supported.bundle_ext"))) {
			removeExt = FileUtils.getFileNameExtensionRemoved(removeExt);
		}
		return Utility.formatResAll("MainWindowName", "AppName", "BuilderVersion")
				+ " - " + removeExt;
	}
	
	protected void displayTrimPopup(ProjectCanvas.TrimArea area, String title, String guide) {
		String key = "TrimPopupMessageKey";
		AnimatedPopupPanel trimPopup = AnimatedPopupPanel.getInstance(key);
		if (area == ProjectCanvas.TrimArea.cropNone) {
			if (trimPopup.isVisible()) {
				trimPopup.setVisible(false);
			}
		} else {
			trimPopup.setTitle(title);
			trimPopup.setMessage(guide);
			// An open popup only has its title and text replaced. It is placed and sized only when
			// it opens, so it keeps its position.
			if (trimPopup.isVisible() == false) {
				ProjectCanvas canvas = app.getCanvas();
				Point appLoc = canvas.getLocationOnScreen();
				Point2D.Double scale = canvas.getScale();
				// Places the popup just past the right edge of the scaled canvas and 20 px below
				// its top. At a scale of 0.5 that is half of CanvasWidth from the canvas origin,
				// plus the canvas offset.
				int x = (int)(ProjectDefines.CanvasWidth * scale.x);
				// set the position of the popup
				Point location = new Point(appLoc.x + x + canvas.getOffsetX(),
						appLoc.y + 20 + canvas.getOffsetY());
				trimPopup.setLocation(location);
				trimPopup.setSize(new Dimension(378,276));
				trimPopup.setVisible(true);
			}
		}
	}
	
	
	private static final String ThemeInstructionsKey = "ThemeInfoPopupMessageKey";
	public void showThemeInstructions(boolean show) {
		AnimatedPopupPanel pageInfoPopup = AnimatedPopupPanel.getInstance(ThemeInstructionsKey);
		if (show) {
			pageInfoPopup.setTitle("Template Instructions");
			String title = project.getPropertyValue("themeInstructions");
			// The wrapped label is never shown; it only measures the text height at 352 px wide.
			// Then 100 px is added, and the width is fixed at 378 to match the trim popup.
			JXLabel lb = Utility.getWrappedLabel(title, 352);
			Dimension d = lb.getPreferredSize();
			pageInfoPopup.setMessage(title);
			d.height = d.height + 100;
			d.width = 378;
			ProjectCanvas canvas = app.getCanvas();
			Point appLoc = canvas.getLocationOnScreen();
			Point2D.Double scale = canvas.getScale();
			int x = (int)(ProjectDefines.CanvasWidth * scale.x);
			// set the position of the popup
			Point location = new Point(appLoc.x + x + canvas.getOffsetX(),
					appLoc.y + 20 + canvas.getOffsetY());
			AnimatedPopupPanel trimInfoPopup = AnimatedPopupPanel.getInstance("TrimPopupMessageKey");
			// While the trim popup is open or opening, this popup moves down by that popup's
			// height so the two do not overlap.
			if (trimInfoPopup.isOpening() || trimInfoPopup.isVisible()) {
				Dimension trimDim = trimInfoPopup.getPreferredSize();
				location.y = location.y + trimDim.height;
			}
			pageInfoPopup.setLocation(location);
			pageInfoPopup.setSize(d);
		}
		pageInfoPopup.setVisible(show);
	}

	private static final String InstructionsKey = "PageInfoPopupMessageKey";
	/**
	 * With no selected node or empty instructions, the popup is hidden instead. If a category has
	 * no slideshow page, the call returns and the popup is left as it is.
	 */
	public void showPageInstructions(boolean show) {
		AnimatedPopupPanel pageInfoPopup = AnimatedPopupPanel.getInstance(InstructionsKey);
		if (show) {
			ProjTreeNode selNode = app.getProjTree().getSelectedNode();
			if (selNode == null) {
				show = false;
			} else  {
				ProjectComponent renderComp = selNode.getNodeComponent();
				if (renderComp instanceof com.gallarel.model.Category) {
					renderComp = app.getCanvas().getSlideShowPage((com.gallarel.model.Category)renderComp);
				}
				if (renderComp == null) return;
				pageInfoPopup.useAltBackgroundColor();
				pageInfoPopup.setTitle("Page Instructions");
				String title = renderComp.getPropertyValue("pageInstructions");
				if (title == null || title.length() <= 0) {
					show = false;
				}
				JXLabel lb = Utility.getWrappedLabel(title, 352);
				Dimension d = lb.getPreferredSize();
				pageInfoPopup.setMessage(title);
				d.height = d.height + 100;
				d.width = 378;
				ProjectCanvas canvas = app.getCanvas();
				Point appLoc = canvas.getLocationOnScreen();
				Point2D.Double scale = canvas.getScale();
				int x = (int)(ProjectDefines.CanvasWidth * scale.x);
				// set the position of the popup
				Point location = new Point(appLoc.x + x + canvas.getOffsetX(),
						appLoc.y + 20 + canvas.getOffsetY());
				AnimatedPopupPanel trimInfoPopup = AnimatedPopupPanel.getInstance("TrimPopupMessageKey");
				if (trimInfoPopup.isOpening() || trimInfoPopup.isVisible()) {
					Dimension trimDim = trimInfoPopup.getPreferredSize();
					location.y = location.y + trimDim.height;
				}
				pageInfoPopup.setLocation(location);
				pageInfoPopup.setSize(d);
			}
		}
		// A popup being shown gets setVisible again so new text and size apply. When hiding, it is
		// only touched if it is currently visible.
		if (pageInfoPopup.isVisible() != show || show) {
			pageInfoPopup.setVisible(show);
		}
	}

	public void addPageInstructions() {
		ProjTreeNode selNode = app.getProjTree().getSelectedNode();
		if (selNode != null) {
			ProjectComponent renderComp = selNode.getNodeComponent();
			if (renderComp instanceof com.gallarel.model.Category) {
				renderComp = app.getCanvas().getSlideShowPage((com.gallarel.model.Category)renderComp);
			}

			String pageInstructions = renderComp.getPropertyValue("pageInstructions");
			JTextArea instructions = new JTextArea(pageInstructions);
			instructions.setLineWrap(true);
			instructions.setWrapStyleWord(true);
			
			instructions.setSize(350, 125);
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setPreferredSize(new Dimension(350,125));
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.getViewport().add(instructions);
			JPanel panel = new JPanel(new BorderLayout(0,5));
			panel.add(new JLabel("Enter instructions for this page (500 max)."),BorderLayout.NORTH);
			panel.add(scrollPane, BorderLayout.CENTER);

			int result = JOptionPane.showConfirmDialog(app.getCanvas(),panel,"Page Instructions",
									JOptionPane.OK_CANCEL_OPTION);
			String pageInstr = instructions.getText().trim();
			// Cancel or an empty entry leaves the stored instructions unchanged, so this dialog
			// cannot clear them.
			if (!(result == JOptionPane.OK_OPTION) || pageInstr == null || pageInstr.length()<=0) return;
			// make sure message is no more than 500 characters
			if (pageInstr.length() > 500) {
				pageInstr = pageInstr.substring(0,500);
			}
			renderComp.setPropertyValue("pageInstructions", pageInstr);
			showPageInstructions(true);
			// set project dirty
			Builder.mainDialog.setProjectDirty();
		}
	}

	/**
	 * Check if this page has any parent layers locked.
	 */
	public boolean checkParentPageLocks(ProjectComponent comp) {

		// Returns true only when comp and every ancestor up to the Project are locked. The chain
		// is checked from the top down, so the warning appears once, for the highest unlocked
		// level. An unlocked page below locked parents gets no message. The parent chain must end
		// at a Project.
		boolean canProceed = comp.isLocked();
		boolean parentLocked = false;
		if (!(comp instanceof Project)) {
			parentLocked = checkParentPageLocks(comp.getParent());
			if (!parentLocked) return parentLocked;
		}
		if (!canProceed) {
			if (comp instanceof Project) {
				JOptionPane.showMessageDialog(Builder.mainDialog.getCanvas(),
						Res.get("MPNotLocked"),Res.get("ProofProjectTitle"),JOptionPane.WARNING_MESSAGE);
			} else if (comp instanceof Category) {
				JOptionPane.showMessageDialog(Builder.mainDialog.getCanvas(),
						Res.get("SecNotLocked1")+comp.getName()+Res.get("SecNotLocked2"),
						Res.get("ProofProjectTitle"),JOptionPane.WARNING_MESSAGE);
			}
		}
		return canProceed;
	}

	/**
	 * Find out if this object or any of its children have locks
	 */
	public static boolean hasChildLocks(ProjectComponent comp) {
		// A Page answers for itself. Otherwise the search stops at the first locked subcomponent.
		// Unlocked pages end their branch and unlocked containers are searched further. An empty
		// container reports no locks.
		if (comp instanceof Page) {
			return comp.isLocked();
		}
		boolean found = false;
		List<ProjectComponent> subComps = comp.getSubComponents();
		Iterator it = subComps.iterator();
		while(it.hasNext() && !found) {
			ProjectComponent subComp = (ProjectComponent) it.next();
			if ((subComp instanceof Page) ||
					subComp.isLocked()) {
				found = subComp.isLocked();
			} else {
				found = hasChildLocks(subComp);
			}
		}
		return found;
	}

	/**
	 * Unlocks every descendant, enabled or not, but not comp itself. Each one is also passed to
	 * doUnflattenPage.
	 */
	public void unlockChildLocks(ProjectComponent comp) {
		List<ProjectComponent> subComps = comp.getSubComponents();
		Iterator<ProjectComponent> it = subComps.iterator();
		while(it.hasNext()) {
			ProjectComponent subComp = (ProjectComponent) it.next();
			subComp.setLocked(false);
			if (!(subComp instanceof Page)) {
				unlockChildLocks(subComp);
			}
			doUnflattenPage(subComp);
		}
	}

	/**
	 * Lock the selected component and all of its enabled sub components
	 */
	public void lockChildren() {
		ProjTreeNode selNode = app.getProjTree().getSelectedNode();
		if (selNode != null) {
			ProjectComponent comp = selNode.getNodeComponent();
			// The selected component is locked even when disabled; only its descendants are
			// filtered by isEnabled.
			comp.setLocked(true);
			lockChildren(comp);
			projectDirty = true;
			app.getProjTree().getJTree().repaint();
			app.setCommandStates();

		}
	}

	/**
	 * Disabled components keep their lock state, but their children are still visited and locked.
	 */
	public void lockChildren(ProjectComponent comp) {
		List<ProjectComponent> subComps = comp.getSubComponents();
		Iterator<ProjectComponent> it = subComps.iterator();
		while(it.hasNext()) {
			ProjectComponent subComp = (ProjectComponent) it.next();
			if (subComp.isEnabled()) {
				subComp.setLocked(true);
			}
			if (!(subComp instanceof Page)) {
				lockChildren(subComp);
			}
		}
	}

	public void groupSelectedObjects() {
		// get the page currently rendered
		ProjectComponent parent = app.getCanvas().getCurrentRendering();
		if (parent == null) return;
		// get a list of the selected objects
		List<PageObject> selObjects = app.getCanvas().getSelectedObjects();
		// Grouping needs at least two selected objects; otherwise nothing changes.
		if (selObjects != null && selObjects.size() > 1) {
			GroupObject group = new GroupObject(parent);
			ArrayList<PageObject> linkedObjects = new ArrayList<PageObject>();
			for (int i=0; i<selObjects.size(); i++) {
				PageObject obj = selObjects.get(i);
				// Shapes with an id pull in their linked text object even when it was not
				// selected, so a shape and its text end up in the same group. The text objects are
				// appended after the selected ones.
				String name = (String)obj.getPropertyValue("id");
				if (name != null && obj instanceof ShapeObject) {
					ShapeObject shape = (ShapeObject)obj;
					TextObject linked = shape.getLinkedTextObject();
					if (linked != null && !selObjects.contains(linked)) {
						linkedObjects.add(linked);
					}
				}
			}
			if (linkedObjects.size() > 0) {
				for (PageObject po : linkedObjects) {
					selObjects.add(po);
				}
			}


			List<PageObject> pageObjects = parent.getPageObjects();
			// position at which the group is inserted into the page
			int pos = pageObjects.indexOf(selObjects.get(selObjects.size()-1));
			// Example: if the last selected object sits at index 7 and three objects are grouped,
			// the group goes in at index 5. That is where the first of them would be if the
			// selection were consecutive and ended at that object.
			pos = pos-selObjects.size()+1;
			// create a new undo
			Undo_GroupEdit edit = new Undo_GroupEdit(parent, group,selObjects.toArray());
			app.getUndoSupport().postEdit(edit);
			// after the edit is saved for undo add each element
			for (int i=0; i<selObjects.size(); i++) {
				PageObject obj = selObjects.get(i);
				group.addToGroup(obj);
			}
			// clear the selected objects list
			selObjects.clear();
			// add new group region to the page directly
			parent.insertPageObject(group, pos);
			// A failing init is only reported; the group stays inserted and still becomes the
			// selection.
			try {
				group.init(app.getCanvas());
			} catch (Exception exp) {
				ErrorHandler.handleError(exp, "There was an error while grouping the selected objects.");
			}
			app.getCanvas().setSelectedObject(group);
			app.getAlbumEditPanel().selectPageObject(group);
			app.setProjectDirty();
			app.getCanvas().render(parent);
		}
	}


}
