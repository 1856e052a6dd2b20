package com.gallarel.framework;
import com.gallarel.dlog.BackupProjectDialog;
import com.gallarel.dlog.CalendarDialog;
import com.gallarel.dlog.CategoryProperties;
import com.gallarel.dlog.ChangeFontDlg;
import com.gallarel.dlog.CornerRoundingDlog;
import com.gallarel.dlog.CropImageDialog;
import com.gallarel.dlog.CustomizeToolbarDlg;
import com.gallarel.dlog.LinkEditorDialog;
import com.gallarel.dlog.PageChooserDlog;
import com.gallarel.dlog.PageProperties;
import com.gallarel.dlog.PrintHtmlDialog;
import com.gallarel.dlog.RegisterDlg;
import com.gallarel.dlog.RestoreXmlDialog;
import com.gallarel.dlog.RunProcessWithWaitDialog;
import com.gallarel.dlog.SaveAsThemeDlg;
import com.gallarel.dlog.SectionSelector;
import com.gallarel.dlog.ShapeEditDialog;
import com.gallarel.dlog.ShapeEditPalette;
import com.gallarel.dlog.ShapeImageDialog;
import com.gallarel.dlog.StampMarkerDlg;
import com.gallarel.dlog.StyleDialog;
import com.gallarel.dlog.TemplateImageDialog;
import com.gallarel.dlog.VideoRateDialog;
import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.framework.ui.AboutBox;
import com.gallarel.framework.ui.AnimatedPopupPanel;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.ProjTree;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.framework.ui.RubberBand;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.licensing.ProductKey;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.CalendarObject;
import com.gallarel.model.Category;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.GroupObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.LineObject;
import com.gallarel.model.LinkObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.PaintObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.SpannerObject;
import com.gallarel.model.StampObject;
import com.gallarel.model.TextArtObject;
import com.gallarel.model.TextObject;
import com.gallarel.model.VideoObject;
import com.gallarel.printing.PrintWorker;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.RichTextLaunch;
import com.gallarel.renderer.WebApp;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddGuidesAction;
import com.gallarel.ui.actions.AddImageAction;
import com.gallarel.ui.actions.BookWizardAction;
import com.gallarel.ui.actions.CalendarWizardAction;
import com.gallarel.ui.actions.CardWizardAction;
import com.gallarel.ui.actions.CleanupNewProjectAction;
import com.gallarel.ui.actions.CloseAlbumAction;
import com.gallarel.ui.actions.EditTextArtAction;
import com.gallarel.ui.actions.JpegWizardAction;
import com.gallarel.ui.actions.PreferencesAction;
import com.gallarel.ui.actions.PrintServicesAction;
import com.gallarel.ui.actions.RenameAlbumAction;
import com.gallarel.ui.actions.SaveAlbumAction;
import com.gallarel.ui.actions.ShopAction;
import com.gallarel.ui.actions.TextScaleAction;
import com.gallarel.ui.actions.ZoomCanvasAction;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.ui.undo.Undo_GroupEdit;
import com.gallarel.ui.undo.Undo_Lock;
import com.gallarel.ui.undo.Undo_ModifyEdit;
import com.gallarel.ui.undo.Undo_ObjectsEdit;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.ui.undo.Undo_RemoveEdit;
import com.gallarel.util.AutoAnalyzer;
import com.gallarel.util.ChangeObjectData;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.InitQuicktime;
import com.gallarel.util.LogMessage;
import com.gallarel.util.MemoryUtil;
import com.gallarel.util.MsgDlgWithCheckBox;
import com.gallarel.util.Prefs;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.QuickTimeUtils;
import com.gallarel.util.Res;
import com.gallarel.util.RunProcess;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;
import com.gallarel.util.VersionStringComparator;
import com.rocketdivision.jstarburn.JStarBurnBurnerGrabber;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.CompoundEdit;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXLabel;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;

/**
 * Base for the editing commands; it holds the open project, its file, the clipboard list and the
 * dirty flag shared by those commands.
 */
public abstract class AppCommander extends ProjectContext implements RunProcess {
	
	protected MainDialog app;

	private File pendingProjectFile;
    protected ProjectUtils projUtils;
                                                  
	public List<PageObject> clip = new ArrayList<PageObject>();
	
	private boolean busy = false;
	private RubberBand rubberBand;

	public AppCommander(MainDialog main) {
		super((Application)main);
		app = main;
		
		rubberBand = new RubberBand(app.getCanvas());
		projectDirty = false;
		    	    
		((AppFrame)app).addProjectListener(new ProjectListener() {
			// Reads the project field when the event arrives, so NEW acts on whichever project is
			// current then; both OPENED and NEW reset the print state.
			public final void projectAction(ProjectEvent evt) {
			
				switch (evt.getEvent()) {
				case OPENED:
					PrintWorker.setNewProject(true);    					
					break;
				case NEW:
					PrintWorker.setNewProject(true);    					
					if (FeatureMap.getInstance().get("ProjectIsTemporaryUntilSave")) {
						project.setPropertyValueBoolean("newProject",true);
					}
					app.setProjectDirty();
					break;
				default:
					break;
				}
			}
		});
	}
	
	public static Logger logger = Logger.getLogger(AppCommander.class);
	
	/**
	 * don't open another about box if one is already open
	 */
	public void doAboutBuilder() {
		AboutBox aboutBox = null;		
		
		/*
		 * Are we open?
		 */
		AboutBox iwdAbout;
		// Reuses a visible about box so a second one is not opened; if several are visible, the
		// last one in the owned-window order wins.
		for (Window window : app.getFrame().getOwnedWindows()) {		
			if (window instanceof AboutBox) {
				iwdAbout = (AboutBox)window ;
				if (iwdAbout.isVisible()) {
					aboutBox = iwdAbout;
				}
			}			
		} 
		
		if (aboutBox==null) {
			aboutBox = app.getDialogManager().getAboutBox();
		}
		
		if (aboutBox!=null) {			
			aboutBox.setVisible(true);
		}		
	}
	/**
	 * Creates a new, empty project in the given directory.
	 */
	public boolean doNewProject(String name,String directory) throws Exception {
		// The current album must close first, since the fields below are replaced by the new
		// project.
		if (((CloseAlbumAction)ActionFactory.getAction(CloseAlbumAction.class)).doAction() == 2) {
			/*
			 * user pressed cancel
			 */
			return false;
		}		
		// As openProject does, the starting points close once an album takes the window.
		app.closeStartingPoints();
		
		app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		boolean macOS16 = Utility.isMacOS();
		
		boolean bundle = false;
		// Bundle folders are used only on macOS and only when the feature is enabled.
		if (macOS16 && FeatureMap.getInstance().get("ProjectBundleExtensions")) {
			bundle = true;
		}		

		/*
		 * make our project folder
		 */
		File parent = new File(directory);
		parent.mkdirs();
		
		project = ProjectUtils.createEmptyProject();	
		
		/*
		 * remove our extension
		 */
		project.setName(FileUtils.getFileNameExtensionRemoved(name));
		
		app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		projUtils = project.projUtils;
		
		String runningName = FileUtils.getFileNameExtensionRemoved(name);
		String bundleExt = "";
		// Skips the bundle extension when the name already ends with it, so it is never doubled.
		if (bundle && !runningName.endsWith(Res.get("supported.bundle_ext"))) {	
			bundleExt = Res.get("supported.bundle_ext");
		}
		
		// the project file lives inside a folder of the same name
		File projectFolder = new File(directory,runningName + bundleExt);
		// The file name repeats the folder name, bundle extension included, then adds the project
		// extension.
		projectFile = new File(projectFolder,runningName + bundleExt + Res.get("project_ext"));
		
		project.setProjectFileName(projectFile.getAbsolutePath());						
	
		project.setPropertyValue("title", project.getName());
		
		app.getFrame().setTitle(getWindowTitle()); //$NON-NLS-1$

		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(new ProjTreeNode(project));
		// New-node selection stays off while the subtree is built and is restored right after.
		app.getProjTree().setSelectNewNodes(false);
		app.getProjTree().setRoot(treeNode);
				
		buildSubTree(project, null);
						
		app.getProjTree().setSelectNewNodes(true);
		
		app.getProjTree().getJTree().expandRow(0);   // expand the root
		// Row 1 is the first child of the root, the same first section handed to the page table
		// below.
		app.getProjTree().getJTree().setSelectionRow(1);

		// Relies on the empty project having at least one subcomponent, and on the first one being
		// a Category.
		app.getPageTable().setParentComponent((ProjectComponent)(project.getSubComponents().get(0)));				
		app.getFillGauge().setGaugeProject(project, projectFile);

		((SaveAlbumAction) ActionFactory.getAction(SaveAlbumAction.class)).doAction();
		
		// This property is set after the save call above, so that save does not include it.
		Category slide = (Category) (project.getSubComponents().get(0));
		slide.setPropertyValueInt("pageTransition", 1);
		
		Prefs.getInstance().addProperty_Reorder("Recent", projectFile.getPath());
		
		// The file menu is rebuilt after the recent list changes.
		app.getFileMenu().removeAll();
		app.addFileMenuItems();				
		
		String name1 = FileUtils.getFileNameExtensionRemoved(projectFile.getName());
		app.getStatusArea().setText(name1);
		
		Utility.getFonts();
				
		app.getFrame().setCursor(Cursor.getDefaultCursor());

		return true;
	}
	/**
	 * category properties 
	 */
	public void doCategoryProperties(DefaultMutableTreeNode node) {
		
		if (node == null) {
			return;
		}
		// A node that cannot have children is replaced by its parent, so the cast to Category
		// below gets a section node.
		if (!node.getAllowsChildren()) {
			node = (DefaultMutableTreeNode) node.getParent();
		}
		
		app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		ProjTreeNode treeNode = (ProjTreeNode) node.getUserObject();
		Category category = (Category) treeNode.getNodeComponent();
		
		CategoryProperties dlgCatProp = new CategoryProperties(app.getFrame(), category);
		dlgCatProp.setLocationRelativeTo(app.getFrame());

		app.getFrame().setCursor(Cursor.getDefaultCursor());
		dlgCatProp.setVisible(true);

		// Name and data change only when the dialog reports success; a cancel leaves the category
		// untouched.
		if (dlgCatProp.success) {
			projectDirty = true;
			category.setName(dlgCatProp.getCompName());
			dlgCatProp.saveCategoryData(category);
			
			// Inform the tree that the data has changed
			TreePath path = new TreePath(node.getPath());
			((JTree) app.getProjTree()).getModel().valueForPathChanged(path, treeNode);
            app.setProjectDirty();
		}
	}

	public void doPageProperties(){
		Page page = (Page) app.getCanvas().getCurrentRendering();
		if (page == null) {
			return;
		}
		PageProperties dlgPageProp = new PageProperties(app.getFrame(),project, page);
		dlgPageProp.setLocationRelativeTo(app.getFrame());

		app.getFrame().setCursor(Cursor.getDefaultCursor());
		dlgPageProp.setVisible(true);

		if (dlgPageProp.success) {
			app.setProjectDirty();
			page.setName(dlgPageProp.getCompName());
			dlgPageProp.savePageProperties(page);
			app.getAlbumEditPanel().setStateForPage( page);			
		}
		
		// Dispose and re-render run whether or not the dialog was accepted.
		dlgPageProp.dispose();
		
		// Redraw the canvas
		app.getCanvas().render(page);
	}
	
	/**
	 * Delete 
	 */	
	public void doDeleteOrig() {
		ProjTreeNode treeNode;

		// Get the selected PC
		treeNode = (ProjTreeNode) app.getProjTree().getSelectedNode();
		if (treeNode == null) {
			return;
		}

		ProjectComponent projComp = treeNode.getNodeComponent();
		if (deleteFromTree(projComp )) {
			ProjectComponent parent = projComp.getParent();			
			DefaultMutableTreeNode objNode = app.getProjTree().getTreeNode(parent);			
			app.getProjTree().getJTree().setSelectionPath(new TreePath(objNode.getPath()));
		}
	}
	public void doDelete() {
		DefaultMutableTreeNode objNode;
		
		ProjTreeNode[] treeNodes = null;
		ProjTreeNode treeNode = null;

		// Get the selected PC
		treeNodes = app.getProjTree().getSelectedNodes();

		// Takes the first selection, so at least one node must be selected.
		treeNode = treeNodes[0];
		ProjectComponent projComp = treeNode.getNodeComponent();

		// Check to make sure this is ok.
		if ((projComp.getParent() == project)
				&& (project.getSubComponents().size() == (treeNodes.length))) {

			if (treeNodes.length == 1) {
				JOptionPane.showMessageDialog(app.getFrame(), Utility
						.buildString(Res.get("CantDeleteLastSection"),projComp.getName())); 
			} else {
				JOptionPane.showMessageDialog(app.getFrame(),Res.get("CantDeleteAllSections")); 
			}
			return;
		}		
		
		
		String question = Res.get("DeleteAllPages"); //$NON-NLS-1$
		Object[] options = { Res.get("OK"), Res.get("Cancel") }; //$NON-NLS-1$
		int response = JOptionPane.showOptionDialog(app.getFrame(),question, Res.get("Warning"), JOptionPane.DEFAULT_OPTION, //$NON-NLS-1$
				JOptionPane.WARNING_MESSAGE, null, options, options[1]);

		// showOptionDialog returns the chosen index; index 0 is OK and equals OK_OPTION, while
		// Cancel (1) or closing (-1) aborts.
		if (response != JOptionPane.OK_OPTION) {
			return;
		}
		
		for (ProjTreeNode tn : treeNodes) {
			if (tn == null) {
				continue;
			}
			projComp = tn.getNodeComponent();

			// Checked again per node because the section count drops as earlier nodes are deleted.
			if ((projComp.getParent() == project)
					&& (project.getSubComponents().size() == 1)) {

				JOptionPane.showMessageDialog(
							app.getFrame(),
							"The section \""	+ projComp.getName()
								+ "\" cannot be deleted because it's the only section remaining.");
			} else {
				deleteFromTree(projComp);
			}
		}
			
		/*
		 * select the parent of the last handled node
		 */
		projComp = projComp.getParent();			
		// Uses the parent of the last non-null node handled in the loop.
		objNode = app.getProjTree().getTreeNode(projComp);			
		app.getProjTree().getJTree().setSelectionPath(new TreePath(objNode.getPath()));
	}	
	
	
	/**
	 * Adds a text object for the pasted file to the selected page.
	 */
	public void addPastedText(File file) {
		ProjTreeNode treeNode;		
		TextObject textObj;
		Undo_AddEdit undo;
		// Get the selected PC
		treeNode = (ProjTreeNode) app.getProjTree().getSelectedNode();
		if (treeNode == null) {
			return;
		}

		ProjectComponent projComp = treeNode.getNodeComponent();

		// A selected section maps to its slide-show page; a null result stops the paste.
		if (projComp instanceof Category) {
			projComp = app.getCanvas().getSlideShowPage((Category) projComp);
		}
		if (projComp == null) {
			return;
		}

		textObj = new TextObject(projComp);
		
		// Centers the 400-wide box; with a canvas width of 1000, x is (1000-400)/2 = 300.
		int x = (ProjectDefines.CanvasWidth-400)/2;
		
		textObj.setBoundary(new Rectangle(x,200,400,200));
		textObj.setPropertyValue("fileName", file.getName());
		projComp.addPageObject(textObj);

		// An init failure is reported only; the object stays on the page and the undo edit is
		// still posted.
		try {
			textObj.init(app.getCanvas());			
		} catch (Exception e) {
			ErrorHandler.handleError(e, "Error loading image to display in pasted text object.");
		}
		
		app.getCanvas().setSelectedObject(textObj);
		app.setToolbarsForSelection();

		// Post this edit on the undo support
		undo = new Undo_AddEdit(projComp, textObj);
		app.getUndoSupport().postEdit(undo);
				
		// Mark project as dirty
		projectDirty = true;
		projComp.redraw = true; 
		
		app.getCanvas().render(projComp);
	}
	
	public void doEditTextObject(TextObject textObj) {
		ProjTreeNode treeNode;		
		// With on-canvas editing on, no style dialog is shown and nothing else in this method
		// runs.
		if (FeatureMap.getInstance().get("EditTextOnCanvas")) {
			if (!textObj.isEditing()) {
			textObj.editOnCanvas(true);
			}
			return;
		}		
		
		app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		textObj.prepareObjectFileForEdit();
		String name = textObj.getPropertyValue("fileName");

		// Selection is captured before the modal dialog and reapplied after it.
		boolean selected = textObj.isSelected();
		
		StyleDialog styleDialog = null;
		
		styleDialog = (name != null) ? app.getDialogManager().getStyleDialog(app.getFrame(),name, project) :
			app.getDialogManager().getStyleDialog(app.getFrame(),project); 
												
		app.getFrame().setCursor(Cursor.getDefaultCursor());
		
		styleDialog.setLocationRelativeTo(app.getFrame());
		styleDialog.setEditorBackground(textObj);
		styleDialog.setVisible(true);
		
		if (selected) {
			textObj.setSelected(true);
		}
		
		app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		if (styleDialog.success) {	

			styleDialog.writeTextDocument(textObj);

			// No file name means the object had no text file yet; the dialog's file becomes its
			// file, and the init flag is cleared so init runs again.
			if (name == null) {
				/*
				 * new
				 */
				textObj.setPropertyValue("fileName", new File(styleDialog
						.getFileName()).getName());
				textObj.setPropertyValueBoolean("templateobj", true);
	
				textObj.setInitFlag(false);
				try {
					textObj.init(app.getCanvas());
				} catch (Exception e) {
					ErrorHandler.handleError(e,"Error initializing text object. Could not load image to display.");
				}
			} else {
				textObj.modified = true;
			}
			
			ProjectComponent par = null;
			treeNode = app.getProjTree().getSelectedNode();
			par = treeNode.getNodeComponent();
			if (par!=null) {
				if (par instanceof Category) {
					par = app.getCanvas().getSlideShowPage((Category)par);
				}
				app.setProjectDirty();
				par.redraw = true;

				app.getCanvas().render(par);				
			}
			
			app.setToolbarsForSelection();
		}					
		
		app.getFrame().setCursor(Cursor.getDefaultCursor());
		
		styleDialog.dispose();
	}
	
	/*
	 * add sound or replace existing
	 */
	public void addPastedAudio(File file) {
		int rc;	
		File audiosFile = null;
		ProjectComponent page = Builder.mainDialog.getCanvas().getCurrentRendering();
		// An existing background sound must be confirmed before it is replaced.
		String bg = page.getPropertyValue("backgroundSound"); 
		if (bg!=null) {
			rc = JOptionPane.showConfirmDialog(app.getFrame(),Utility.buildString(Res.get("ReplaceSoundMsg"), file.getName()), "" , JOptionPane.YES_NO_OPTION);

			// YES_OPTION and OK_OPTION share the value 0, so this test accepts Yes.
			if (rc != JOptionPane.OK_OPTION) {
				return;
			}
		}								

		// The copy gets a generated name in the object folder with the source extension; the
		// original name is kept separately for display.
		audiosFile = new File(FileUtils.generateFilename(projUtils.getProjectObjectFolder(), FileUtils.getExtension(file.getName())));		
		
		/*
		 * copy to project
		 */
		FileUtils.copyFile(file,audiosFile);
		
		page.setPropertyValue("backgroundSound", audiosFile.getName());
		page.setPropertyValue("backgroundSoundName", file.getName());
		page.setPropertyValueBoolean("loop",true);
		app.setProjectDirty();
		
		updateMusicPanel();
	}
	
	/**
	 * add image
	 */
	public void addPastedImage(File file) {
		ProjTreeNode treeNode;		
		ProjectComponent projComp;

		// Get the selected PC
		treeNode = (ProjTreeNode) app.getProjTree().getSelectedNode();
		if (treeNode == null) {
			return;
		}
		projComp = treeNode.getNodeComponent();

		if (projComp instanceof Category) {
			projComp = app.getCanvas().getSlideShowPage((Category) projComp);
		}

		Undo_AddEdit undo = null;
		if (projComp != null) {
			ImageObject imageObj = new ImageObject(projComp);
			imageObj
					.setBoundary(new Rectangle(0, 0,
							ProjectDefines.CanvasWidth, 600));
			imageObj.setPropertyValue("fileName", file.getName());

			// A failure to read the size is ignored, and the hires size properties are then left
			// unset.
			try {
				Dimension d = ImageToolKit.getImageSize(file.getAbsolutePath());
				if (d != null) {
					imageObj.setPropertyValueInt("hires_Width", d.width);
					imageObj.setPropertyValueInt("hires_Height", d.height);
				}
			} catch (Exception e) {
			}

			imageObj.setBestFit();

			String shadows = Prefs.getInstance().getProperty("defaultShadows");
			if (shadows != null && Boolean.valueOf(shadows)) {
				addDropShadow(imageObj);
			}

			projComp.addPageObject(imageObj);
			try {
				imageObj.init(app.getCanvas());
			} catch (Exception e) {
				ErrorHandler.handleError(e,
						"An error was encountered pasting the image object on the page.");
			}

			app.getCanvas().setSelectedObject(imageObj);
			app.setToolbarsForSelection();

			// Post this edit on the undo support
			undo = new Undo_AddEdit(projComp, imageObj);
			app.getUndoSupport().postEdit(undo);

			// Mark project as dirty
			projectDirty = true;
			
			projComp.redraw = true; 
			app.getCanvas().render(projComp);
		}
	}	
	
	public void doEditImageObject(ImageObject imageObj) {
		// Extensions for the file filter sent with the IMAGE_ADDED event below.
		final String JPEG = "jpeg,jpg,gif,tif,tiff,pct,pict,pic,bmp,png,jp2,qtif,qti,dib,jpe,pntg,pnt,mac,tga,targa";		
		boolean templAdded;
		CropImageDialog cropDialog;
		TemplateImageDialog dlgTempl;
		File objFile;		
		Undo_PropertyEdit undo;
		AddImageAction ai;		
		
		imageObj.imageFileExists();
		// An image object without a file acts as a placeholder to fill with a chosen photo; one
		// with a file opens the crop dialog instead.
		if (imageObj.getPropertyValue("fileName") == null) {
			ai = (AddImageAction) ActionFactory.getAction(AddImageAction.class);
			File file = ai.choosePhoto();
				
			// null when the user canceled
			if (file != null) {
				// Too small an image is still allowed when the user confirms the warning.
				boolean acceptable = ai.checkImageSize(file.getPath(),imageObj.getBoundary());
				if (!acceptable) {
					String msg = MessageFormat.format(Res.get("AddImageAction.smallSize.msg"), file.getName());
					MsgDlgWithCheckBox dlg = new MsgDlgWithCheckBox(app.getFrame(), 
							msg, Res.get("AddImageAction.smallSize.msg.title"),"SmallPhotoAddKey", true, 450);

					if (!dlg.ok) {
						return;
					}
				}	
				
	            app.getCanvas().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));				

				// Posted before the copy, with null as the prior value of each property, so undo
				// clears them; it is posted even if the copy then fails.
				undo = new Undo_PropertyEdit(imageObj, "Add Photo", "fileName",null);
				undo.addElement("originalFile", null);
				undo.addElement("hiresFileName", null); //$NON-NLS-1$
				undo.addElement("hires_Width", null); //$NON-NLS-1$
				undo.addElement("hires_Height", null); //$NON-NLS-1$			
				Builder.mainDialog.getUndo().postEdit(undo);

				String originalFile = file.getAbsolutePath();

				// The remembered image folder is not updated for paths containing this library
				// folder name.
				if (!originalFile.contains("iPhoto Library")) {
					Prefs.getInstance().imageDir = originalFile;
				}
				
				/*
				 *  copy our image to the project folder
				 */
				String imageFile = null;
				objFile = new File(FileUtils.generateFilename(projUtils.getProjectObjectFolder(), FileUtils
						.getExtension(originalFile)));

				Dimension d = null;
				try {
					imageFile = ImageToolKit.copyImage(
								file.getAbsolutePath(), objFile.getAbsolutePath());
					// Size is read from the source file, not from the copy.
					d = ImageToolKit.getImageSize(file.getAbsolutePath());
					
					imageObj.copyHiresFile(file);
					
				} catch (Exception e) {
					ErrorHandler.handleError(e,
							"An error was encountered while copying the image to the " +Res.get("Common.project")+" object folder.");
				}
				// Properties are set only when the copy produced a file name.
				if (imageFile!=null) {
					imageObj.setPropertyValue("fileName", imageFile);
					imageObj.setPropertyValue("originalFile", originalFile);

					if (d != null) {
						imageObj.setPropertyValueInt("hires_Width", d.width);
						imageObj.setPropertyValueInt("hires_Height", d.height);
					}

					// The boundary before init is passed to the template dialog as the default
					// size.
					Rectangle defaultSize = imageObj.getBoundary();
					try {
						imageObj.init(app.getCanvas());
					} catch (Exception e) {
						ErrorHandler.handleError(e, "Unable to initialize the image object.");
					}
					
					app.getFrame().setCursor(Cursor.getDefaultCursor());
					
					dlgTempl = new TemplateImageDialog(app.getFrame(), imageObj,defaultSize);
					dlgTempl.setLocationRelativeTo(app.getFrame());			
					dlgTempl.setVisible(true);
					
					templAdded = dlgTempl.success;
					if (templAdded) {
						
						imageObj.setPropertyValueBoolean("templateobj", true);
						
						String fa = Prefs.getInstance().getProperty("defaultShadows");
						if (fa != null && Boolean.valueOf(fa)) {
							addDropShadow(imageObj);
						}

						projectDirty = true;				
						imageObj.getParentComponent().redraw = true;			
						imageObj.setInitFlag(false);
					}
					
					dlgTempl.cleanUp();				
					dlgTempl.dispose();	
				}
				// Fired whenever a file was chosen, even when the copy failed or the template
				// dialog was canceled.
				UsableFileFilter filter2 = new UsableFileFilter(Utility.toArray(JPEG));		    	
				((AppFrame)app).fireProjectEvent(ProjectEvent.EVENT.IMAGE_ADDED, file.getParentFile().getAbsolutePath(),filter2);
			}
			
		} else {
			cropDialog = new CropImageDialog(app.getFrame());
			try {
				cropDialog.setImageObject(imageObj);
				cropDialog.setVisible(true);
			} catch (Exception e) {
				ErrorHandler.handleError(e,
						"An error was encountered while trying to open the crop window. The operation cannot continue.");
				// Stop trying to clean up here because it was never opened
				return;
			}
			if (cropDialog.accept) {
				// Redraw the component and flag the project as dirty
				imageObj.getParentComponent().redraw = true;
				projectDirty = true; 
			}
		}
		// Reached in both branches, except after a crop-dialog error or a declined small-size
		// warning.
		imageObj.setSelected(true);
		app.getAlbumEditPanel().selectPageObject(imageObj);
		app.getCanvas().render();
		app.getFrame().setCursor(Cursor.getDefaultCursor());
	}
  private File newProjectFile;


  /**
   * Only a selected Page, or a Category's slide show page, can receive the video. Otherwise
   * nothing is added.
   */
  public void addVideoObject(Rectangle boundary, String sourcePath)
  {
    ProjTreeNode selected = app.getProjTree().getSelectedNode();
    if (selected == null)
      return;
    ProjectComponent parent = selected.getNodeComponent();
    if (parent instanceof Category)
      parent = app.getCanvas().getSlideShowPage((Category) parent);
    if (parent == null || !(parent instanceof Page))
      return;

    VideoObject vid = new VideoObject(parent);

    File srcFile = new File(sourcePath);
    File newFile = new File(FileUtils.generateFilename(projUtils.getProjectObjectFolder(), FileUtils.getExtension(sourcePath)));
    
    // An .mp4 source is stored under a .mov name in the project object folder, because it is
    // flattened or exported as a QuickTime movie.
    if (srcFile.getName().endsWith(".mp4") )
    {
      String movFileName = FileUtils.getFileNameExtensionRemoved(newFile.getName());
      newFile = new File(newFile.getParentFile(), movFileName + ".mov");
    }
    
    boolean isVRMovie = QuickTimeUtils.checkForQTVR( srcFile.getPath() );
    
    if ( isVRMovie )
    {
      JOptionPane.showMessageDialog(
        app.getFrame(), 
        MessageFormat.format(Res.get("MsgNoVRMovies"), new Object[] {Res.get("AppName") } ), 
        Res.get("FunctionNotPermitted"),
        JOptionPane.WARNING_MESSAGE);
      return;
    }  
    float dataRate = QuickTimeUtils.getDataRate( srcFile.getPath() );    
   
    // On Mac with Java 1.4.1 the rate dialog and compression are skipped, so every movie there is
    // only flattened.
    boolean QT_VIDEO_COMPRESSION_OK = true;
    if ( System.getProperty("os.name").startsWith("Mac") )
      if ( System.getProperty("java.version").startsWith("1.4.1") )
        QT_VIDEO_COMPRESSION_OK = false;
    
    // Above a data rate of 250 the user chooses between compressing and plain copying. The
    // compressed path takes its size from the written movie, and an empty boundary aborts the add.
    if ( dataRate > 250f && QT_VIDEO_COMPRESSION_OK )
    {
      VideoRateDialog rateDlg = Builder.mainDialog.getDialogManager().getVideoRateDialog( app.getFrame(), Res.get("VideoDataRateTitle")); 
      rateDlg.setRate(dataRate);
      rateDlg.setLocationRelativeTo(app.getFrame());
      rateDlg.setVisible(true);
      if (!rateDlg.success)
      {
        return;
      }
      
      if ( rateDlg.dontCompress  )
      {
        QuickTimeUtils.flattenAndCopyMovie(srcFile, newFile );
      }
      else  // go ahead and compress
      {
        if ( !QuickTimeUtils.exportMovieFile(srcFile, newFile ) )
          return;
      }
      Rectangle theBoundary = QuickTimeUtils.getMovieBoundary( newFile.getPath() );
      if (theBoundary.isEmpty() )
      {
        return;
      }
      
      boundary.width = (int)theBoundary.getWidth();
      boundary.height = (int)theBoundary.getHeight();
    }
    else  // just flatten. Keep as much info as possible.
    {
      QuickTimeUtils.flattenAndCopyMovie(srcFile, newFile);
    }
    

    // Pulls the movie back inside the page when it overhangs the right or bottom edge. For
    // example, y = 450 with height 200 gives y = 540 - 200 = 340. Only the position moves, never
    // the size.
    if (boundary.x + boundary.width > ProjectDefines.CanvasWidth)
      boundary.x = ProjectDefines.CanvasWidth - boundary.width;
    if (boundary.y + boundary.height > 540)
      boundary.y = 540 - boundary.height;

    vid.setBoundary(boundary);
    vid.setPropertyValue("fileName", newFile.getName());
    vid.setPropertyValue("originalFile", sourcePath);
    // The object is added to the page before init and selection, and the undo edit is posted only
    // once it is on the page.
    parent.addPageObject(vid);
    vid.init(app.getCanvas());
    app.getCanvas().setSelectedObject(vid);
    Undo_AddEdit edit = new Undo_AddEdit(parent, vid);
    app.getUndoSupport().postEdit(edit);
    projectDirty = true;
    parent.redraw = true;
    app.getCanvas().render(parent);
    fixMovieSizeProblem();

  }

  public void doEditLinkObject(LinkObject linkObject)
  {
    // The wait cursor covers only the building of the dialog and is reset before it is shown.
    // success is read right after setVisible, which relies on the dialog blocking until it is
    // closed.
    app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    LinkEditorDialog dlg = app.getDialogManager().getLinkEditorDialog(app.getFrame(), project, 5);
    dlg.setLinkObject(linkObject);
    app.getFrame().setCursor(Cursor.getDefaultCursor());
    dlg.setLocationRelativeTo(app.getFrame());
    dlg.setVisible(true);
    if (dlg.success)
    {
      app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // The edit is created before saveAndCopyLinkData writes the dialog's data into the object.
      Undo_ModifyEdit postMe = new Undo_ModifyEdit(linkObject);
      Builder.mainDialog.getUndo().postEdit(postMe);
      dlg.saveAndCopyLinkData(linkObject);
      app.getAlbumEditPanel().selectPageObject(linkObject);
      app.setProjectDirty();
      app.getFrame().setCursor(Cursor.getDefaultCursor());
    }
  }

  /**
   * Shows the calendar dialog beside the passed calendar object and redraws the object afterwards.
   * 
   * @param calendarObject
   */
  public void doEditCalendar(CalendarObject calendarObject)
  {
    JFrame theFrame = Builder.mainDialog.getFrame();
    
    CalendarDialog dlg = app.getDialogManager().getCalendarDialog(theFrame, calendarObject);
    
    ProjectCanvas canvas = Builder.mainDialog.getCanvas();
    GraphicsConfiguration gc = theFrame.getGraphicsConfiguration();
    // the bounds of the screen the frame is on.
    Rectangle bounds = gc.getBounds();
    Toolkit tk = Toolkit.getDefaultToolkit();
    Insets ins = tk.getScreenInsets(gc);
    int w = dlg.getPreferredSize().width; // calendar dialog width.
    int h = dlg.getPreferredSize().height; // calendar dialog height.

    /*
     * Place the dialog to the right of the object, at the same Y-level, if possible.
     */
    
    Rectangle boundary = calendarObject.getBoundary();
    // On the right-hand page the object's x is shifted by the canvas offset and one canvas width
    // before scaling, so screen placement matches the page drawn on the right.
    if ( canvas.isRightHandPage() )
    {
      boundary.x += canvas.getOffsetX();
      boundary.x += ProjectDefines.CanvasWidth;
    }
    
    Rectangle boundary2 = canvas.scaleScreenRect(boundary);
    
    int x = canvas.getLocationOnScreen().x;
    int y = canvas.getLocationOnScreen().y;

    // The dialog is placed 15 pixels right of the object, level with its top.
    x += boundary2.x + boundary2.width + 15;
    y += boundary2.y;
    
    // keep the dialog on the screen.
    if ( x+w > bounds.width )
      x = bounds.width - w - ins.right;

    if ( y+h > bounds.height )
      y = bounds.height - h - ins.bottom;

    dlg.setLocation(x, y);
    
    dlg.setVisible(true);
    
    calendarObject.setInitFlag(false);
    calendarObject.getParentComponent().redraw = true;
    Builder.mainDialog.getCanvas().render();
  }

  public void doEditPaintObject(PaintObject obj)
  {
    obj.editOnCanvas(!obj.isEditing());
  }

  /**
   * For ShapeObjects, this causes the rect, fill and line to open.
   */
  public void doEditShapeObject(ShapeObject shapeObject)
  {
    // A shape with an "id" is the style editor of a linked text object. This branch always
    // returns, and the dialog is disposed whether or not the edit succeeded.
    if ( shapeObject.getPropertyValue("id") != null )  // it's a text object style editor.
    {
      TextObject textObject = shapeObject.getLinkedTextObject();
      if ( textObject == null )
        return;
      String sourceFile = textObject.getPropertyValue("fileName");
      textObject.prepareObjectFileForEdit();
      StyleDialog styleDlg = app.getDialogManager().getStyleDialog(app.getFrame(), sourceFile, project);
      if ( shapeObject instanceof LineObject )
        styleDlg.hideAlignmentPanel(true);   // currently only line hides alignment panel.
      styleDlg.setLocationRelativeTo(app.getCanvas());
      styleDlg.setEditorBackground( textObject );
      styleDlg.setVisible(true);
      if ( styleDlg.success )
      {            
        styleDlg.writeTextDocument(textObject);
        textObject.modified = true;
        textObject.setInitFlag(false);
        shapeObject.setInitFlag(false);
        try
        {
          textObject.init(app.getCanvas());
        }
        catch(Exception e)
        {
        }
      }      
      ProjectComponent parent = textObject.getParentComponent();
      app.setProjectDirty();
      parent.redraw = true;
      app.getCanvas().render(parent);
      app.setToolbarsForSelection();
      styleDlg.dispose();
      return;
    } 
        
    String fileName = shapeObject.getPropertyValue("fileName");
    // Image-filled shapes open the image dialog, but tiled fills do not. If the image file is
    // missing from the object folder, nothing opens.
    if ( fileName != null && !shapeObject.getPropertyValueBoolean("tileFill") )
    {
      File fImage = new File(projUtils.getProjectObjectFolder(), fileName);
      if (!fImage.exists())
        return;
  
      ShapeImageDialog dlg = new ShapeImageDialog(app.getFrame(), shapeObject);
      dlg.setLocationRelativeTo(app.getFrame());
      dlg.setVisible(true);
      if (dlg.success)
      {
        dlg.saveImageSettings();
        projectDirty = true;
        shapeObject.getParentComponent().redraw = true;
        app.getCanvas().render();
      }
      dlg.dispose();
      return;
    }
    
    // Only lines with SVG path data get the path editor. Everything else falls through to the
    // rect, fill and line editor.
    if ( shapeObject instanceof LineObject && shapeObject.getPropertyValue("svgPathData") != null )
    {
      ShapeEditDialog dlg = new ShapeEditDialog(shapeObject);
      dlg.setLocationRelativeTo(app.getCanvas());
      dlg.setVisible(true);
      dlg.dispose();
      return;
    }
    
    doEditObjectRectAndStuff(shapeObject);
  }

  /**
   * For StampObjects this opens the stamp marker dialog. When built for imprints, the rect, fill and line editor opens instead.
   */
  public void doEditStampObject(StampObject stampObject)
  {
    // When built for imprints, stamps are edited like other shapes.
    if ( Res.get("StampObs").equals("Imprints") )
    {
      doEditObjectRectAndStuff(stampObject);
      return;
    }
    StampMarkerDlg dlg = new StampMarkerDlg(app.getFrame(), stampObject);
    dlg.setLocationRelativeTo(app.getFrame());
    dlg.setVisible(true);
    if (dlg.success)
    {
      dlg.saveStampImage();
      projectDirty = true;
      stampObject.getParentComponent().redraw = true;
      app.getCanvas().render();
    }
    dlg.dispose();
  }

  /**
   * For EmbellishObjects, this causes the rect, fill and line to open.
   */
  public void doEditEmbellishObject(EmbellishObject embellObject)
  {
    doEditObjectRectAndStuff(embellObject);
  }

  /**
   * To edit any object - just the rectangle, fill, and line portions. All objects descended from ShapeObject, such as PhotoObject, StampObject,
   * "Clip Art"/EmbellishObject, and of course ShapeObject can have their rect, fill, and line portions edited.
   * 
   * Before the ShapeEditPalette opens, the viewport is scrolled so the object is visible on screen.
   */
  public void doEditObjectRectAndStuff(PageObject byRefSelectedObject)
  {
    PageObject selectedObject = byRefSelectedObject;

    if (selectedObject == null)
      selectedObject = app.getCanvas().getSelectedObject(); // fall back to the canvas selection.
    if (selectedObject == null)
      return;
    // a SpannerObject edits the object it is linked to.
    if (selectedObject instanceof SpannerObject)
      selectedObject = ((SpannerObject) selectedObject).getLinkedObject();

    ProjectCanvas pCanvas = app.getCanvas();
    
    JViewport viewport = pCanvas.getViewport();
    if (viewport != null)
    {
      Rectangle canvasSize = pCanvas.getBounds();

      Rectangle rect = pCanvas.scaleScreenRect(selectedObject.getBoundary());
      Point newPortLocation = rect.getLocation();

      Rectangle viewRect = viewport.getViewRect();
      // The largest view position that still keeps the view within the canvas. It is 0 when the
      // canvas is smaller than the view.
      int maxYOffset = canvasSize.height - viewRect.height;
      if (maxYOffset < 0)
        maxYOffset = 0;
      int maxXOffset = canvasSize.width - viewRect.width;
      if (maxXOffset < 0)
        maxXOffset = 0;

      // Scrolling happens only when no part of the object is visible. A partly visible object
      // leaves the view where it is.
      if (!viewRect.intersects(rect))
      {
        // The code below gets the new upper left delta for scrolling to show the object.

        // defaults to the object being at upper left of the viewport.
        int newX = newPortLocation.x;
        int newY = newPortLocation.y;

        // however, center it. Extra room on the left and right looks better.
        if (rect.width < viewRect.width)
        {
          // Centres the object in the view. For example, rect.x = 1000, width 200 and view width
          // 800 give newX = 1000 - 300 = 700. The result is then limited to maxXOffset and to 0
          // below.
          newX = rect.x - (viewRect.width - rect.width) / 2;

          // keep centering from moving the viewport past the canvas edge.
          if (newX + rect.width > maxXOffset)
            newX = maxXOffset;
        }

        if (rect.height < viewRect.height)
        {
          newY = rect.y - (viewRect.height - rect.height) / 2;
          if (newY + rect.height > maxYOffset)
            newY = maxYOffset;
        }

        logger.debug("object y: " + newY);
        if (newX < 0)
          newX = 0;
        if (newY < 0)
          newY = 0;
        viewport.setViewPosition(new Point(newX, newY));
      }
    }
    
    // The palette is shown only for objects it reports as supported. Otherwise this method only
    // scrolls.
    ShapeEditPalette dlg = new ShapeEditPalette(app.getFrame(), selectedObject);

    if (dlg.isSupported())
      dlg.setVisible(true);
  }
  
  /**
   * Updates the edit panel and the music panel for the current page.
   */
  public void updateMusicPanel()
  {
    app.getAlbumEditPanel().setStateForPage(app.getCanvas().getCurrentRendering());
    // The main window is built without a music panel; its music tools live in the edit panel.
    if (app.getMusicPanel() != null)
    app.getMusicPanel().update();
  }
    
  public class ExitThread extends Thread
  {
    private boolean exitOnFinish = true;
    private AppCommander owner = AppCommander.this;

    public ExitThread()
    {}

    public ExitThread(boolean exitAfter)
    {
      exitOnFinish = exitAfter;
    }

    /**
     * Cleanup order: defaults are saved, temp files and any new-project leftovers are removed, and
     * the frame is hidden. Then StarBurn is unregistered on Windows when enabled, and QuickTime is
     * closed when it was loaded. The process ends only when exitOnFinish is true.
     */
    @Override
    public void run()
    {
      // do cleanup here.
      owner.app.saveDefaults();
      
      if ( owner.project != null )
        owner.project.projUtils.deleteTempFiles();
      
      ActionFactory.getAction(CleanupNewProjectAction.class).doAction();
      owner.app.getFrame().setVisible(false);
      // Both conditions guard the try block, so unregistering happens only when the feature is
      // enabled and the OS is Windows.
      if ( FeatureMap.getInstance().get("EnableStarBurn") )
      if ( Utility.isWindowsOS() )
        try
        {
          JStarBurnBurnerGrabber.unregister();
        }
        catch(Exception e)
        {
          ErrorHandler.handleError(e);
        }
      if ( FeatureMap.getInstance().get("LoadQT") )
        InitQuicktime.closeQuicktime();
      owner.app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      if (exitOnFinish)
        System.exit(0);
    }
  }

  /**
   * Returns an unstarted thread, and the caller decides when to start it.
   */
  public Thread getExitThread(boolean exitOnFinish)
  {
    return new ExitThread(exitOnFinish);
  }

  /**
   * Requires a non-null project. All project state is dropped and the dirty flag is cleared.
   */
  private void closeProject()
  {
    app.getFillGauge().setGaugeLevel(0);
    project.clean();
    project = null;
    projectFile = null;
    projUtils = null;
    projectDirty = false;
    MemoryUtil.gc();
    app.getFrame().setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Saves a copy of the project in a new location and retargets the project to it.
   */
  public boolean doSaveAs()
  {   
    /*
     * Make sure there is enough free disk space to save to.
     */
    long kbFree = FileUtils.getDiskFreeSpace(projectFile);
    // The free-space value is divided by 1024 and must come to at least 500. Otherwise Save As
    // stops before asking anything.
    kbFree /= 1024;
    if ( kbFree < 500 )
    {
      JOptionPane.showMessageDialog(
          null,
          MessageFormat.format(Res.get("NoFreeSpace"), new Object[]
          {
            Res.get("AppName")
          }));
      return false;
    }
    
    String albumName = FileUtils.getFileNameExtensionRemoved(projectFile.getName());
    
    // a bundled project name carries two extensions; strip the second one too.
    if (albumName.endsWith(Res.get("supported.bundle_ext")) )
      albumName = FileUtils.getFileNameExtensionRemoved(albumName);
    
    int stat = JOptionPane.showConfirmDialog(app.getFrame(), Res.get("SaveAsMsg"), albumName, JOptionPane.YES_NO_CANCEL_OPTION);
    // No, Cancel and closing the dialog all abandon Save As.
    if ( stat != JOptionPane.YES_OPTION )
      return false;
    
    String bundleExt = "";
    if ( Utility.isMacOS() && FeatureMap.getInstance().get("ProjectBundleExtensions"))
      bundleExt = Res.get("supported.bundle_ext");

    String lastSaveDir = Prefs.getInstance().saveAsDir;

    // ask the user where to place the project. 
    String stringBuff;

    String newProjName = albumName + "_2";

    FileDialog fd = new FileDialog((Frame) null, "", FileDialog.SAVE);
    fd.setDirectory(lastSaveDir);
    fd.setFile(newProjName);
    fd.setFilenameFilter(new UsableFileFilter(Res.get("proj_nodot_ext"), Res.get("ProjFileDesc")));

    boolean tryAgain = true;
    newProjectFile = null;
    // The loop repeats the file dialog until a usable target is found. Closing the dialog without
    // a file returns false at once.
    while (tryAgain)
    {
      tryAgain = false;
      newProjectFile = null;
      fd.setVisible(true);
      var file = fd.getFile();
      var directory = fd.getDirectory();
      if (directory != null && file != null)
      {
        newProjectFile = new File(directory,file);
      }
      if (newProjectFile == null)
      {
        return false;
      }
      // don't save the new project inside an existing project folder.
      File objectsDir = new File(newProjectFile.getParentFile(), "objects");
      if (objectsDir.exists())
      {
        JOptionPane.showMessageDialog(app.getFrame(), Res.get("CantSaveToProjDir"), Res.get("Warning"), JOptionPane.ERROR_MESSAGE);
        tryAgain = true;
        continue;
      }
      // force the project file to have that suffix
     
      stringBuff = FileUtils.getFileNameExtensionRemoved(newProjectFile.getAbsolutePath());
      if (stringBuff.endsWith(Res.get("supported.bundle_ext")))
        stringBuff = FileUtils.getFileNameExtensionRemoved(stringBuff);
      // Normalises the chosen name into a project folder. The extension and any bundle extension
      // are stripped, and bundleExt is added back. The folder is created, and the project file
      // inside it takes the folder's name plus project_ext. For example, choosing "Trip_2" with an
      // empty bundleExt gives the folder Trip_2 and the file Trip_2/Trip_2 plus project_ext.
      newProjectFile = new File(stringBuff + bundleExt);
      newProjectFile.mkdirs();
      newProjectFile = new File(newProjectFile, newProjectFile.getName() + Res.get("project_ext"));      
      String ext1 = FileUtils.getExtension(newProjectFile.getName());
      if (!ext1.equalsIgnoreCase(Res.get("project_ext")))
        newProjectFile = new File(newProjectFile.getAbsolutePath() + Res.get("project_ext"));
      if ( !newProjectFile.getParentFile().canWrite() )
      {
        ErrorHandler.handleError(Res.get("LockedLocation"), app.getFrame());
        tryAgain = true;
        continue;
      }
      else if (newProjectFile.exists())
      {
        if ( projectFile.getName().equalsIgnoreCase(newProjectFile.getName()) )
        {
          JOptionPane.showMessageDialog(app.getFrame(), Res.get("CantSaveSameFile"), Res.get("Warning"), JOptionPane.ERROR_MESSAGE);
          tryAgain = true;
          continue;
        }
        String msg = Utility.formatRes("ProjectExists", newProjectFile.getName());
        stat = JOptionPane.showConfirmDialog(this.app.getFrame(), msg, Res.get("Warning"), JOptionPane.YES_NO_CANCEL_OPTION);
        if (stat == JOptionPane.CANCEL_OPTION)
          return false;
        tryAgain = (stat == JOptionPane.NO_OPTION);
      }
    } // end while try again.

    fd.dispose();
    Prefs.getInstance().saveAsDir = fd.getDirectory();

    this.app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // RunProcessWithWaitDialog calls back into runThisProcess on this object, which does the
    // actual copy and save.
    RunProcessWithWaitDialog processRunner =
      new RunProcessWithWaitDialog((RunProcess)this, Res.get("SavingMsg"), Res.get("Save"));
    processRunner.doProcessWithDialog();
    this.app.getFrame().setCursor(Cursor.getDefaultCursor());
    this.app.getCanvas().render();
    return true;
  }

  @Override
  public void runThisProcess()
  {
    /*
     * The target was chosen in doSaveAs(). This is the execution phase.
     */
    
    AppCommander me = this;
    try
    {
      String oldProjectFolder = me.projUtils.getProjectMainFolder();
      // The target chosen in doSaveAs arrives through newProjectFile. The old main folder is read
      // before the project is retargeted, because projUtils points at the new folder afterwards.
      me.project.setProjectFileName(me.newProjectFile.getAbsolutePath());
      // The copy's album takes the new name, as doNewProject names an album after its file.
      me.project.setName(FileUtils.getFileNameExtensionRemoved(me.newProjectFile.getName()));
      me.project.setPropertyValue("title", me.project.getName());
      ProjectUtils oldUtils = me.projUtils;
      me.project.resetProjUtils();
      me.projUtils = new ProjectUtils(me.project);
      String newProjectFolder = me.projUtils.getProjectMainFolder();

      // copy the project's files over to the new folder.
      FileUtils.copyDirectoryStructure(oldProjectFolder, newProjectFolder);
      // and delete our save file that was copied over. need a fresh copy.
      File oldProjFile = new File(newProjectFolder, me.projectFile.getName());
      if (oldProjFile.exists())
        oldProjFile.delete();
      me.projectFile = me.newProjectFile;
      me.app.getFillGauge().setGaugeProject(me.project, me.projectFile);

      // re-run the save command to copy the objects and create a fresh project file.
      ActionFactory.getAction(SaveAlbumAction.class).doAction();
      
      // get stuff out of the old folder.
      oldUtils.deleteTempFiles();
      File oldLock = new File(oldProjectFolder, com.gallarel.util.Res.get("ProjLockFile"));
      oldLock.delete();
      
      me.app.getStatusArea().setText(me.newProjectFile.getName());
      Prefs.getInstance().addProperty_Reorder("Recent", me.projectFile.getPath());
      me.app.getFileMenu().removeAll();
      me.app.addFileMenuItems();
      me.app.getFrame().setTitle(me.getWindowTitle());
    }
    catch (Exception e)
    {
      ErrorHandler.handleError(e);
      JOptionPane.showMessageDialog(me.app.getFrame(), Res.get("SaveAsError"), Res.get("Save"), JOptionPane.INFORMATION_MESSAGE);
      me.projectDirty = false; // give it up.
      ActionFactory.getAction(CloseAlbumAction.class).doAction();
      return;
    }
  }
  
  /**
   * Always returns false, because quitting continues on another thread. A dirty project goes
   * through ConfirmQuitThread, and a clean one starts the exit thread directly.
   */
  public boolean doThreadedSafeQuit()
  {
    if ( projectDirty )
    {
      var projName = FileUtils.getFileNameExtensionRemoved(projectFile.getName());
      
      if ( projName.endsWith(Res.get("supported.bundle_ext")) )
        projName = FileUtils.getFileNameExtensionRemoved(projName);
      
      ConfirmQuitThread t = new ConfirmQuitThread(app, projName, Res.get("SaveString"));
      t.start();
    }
    else
    {
      ExitThread t = new ExitThread();
      t.start();
    }

    return false;
  }
   private File canvasImageFile    = null;
   
   /**
    * dialog for saving the current project as a book theme
    * will grab the pages of the first Category in the Project
    * and save them in the theme format as .jpgs and as components.
    * 
    */
   public void doSaveAsTheme()
   {
      String templatesWorkingDir;
      int result = -1;
      // Only a dirty project prompts. Closing the dialog without Yes or No cancels the whole
      // save-as-theme.
      if(projectDirty)
      {
         result = JOptionPane.showConfirmDialog(
                                          app.getFrame(),
                                          Res.get("SaveAsThemeSaveMsg"),
                                          projectFile.getName(),
                                          JOptionPane.YES_NO_OPTION);
         
         if(result == JOptionPane.YES_OPTION) //save current project
         {
            ActionFactory.getAction(SaveAlbumAction.class).doAction();
         }
         else if(result == JOptionPane.NO_OPTION)
         {  /* do nothing */ }
         else
            return;     //dialog closed
            
      }
      Prefs prefs = Prefs.getInstance();
      templatesWorkingDir = prefs.exportTemplates;
      String filename  = FileUtils.getFileNameExtensionRemoved(projectFile.getName());
      Map params = new HashMap();
      
      SaveAsThemeDlg saveDlg = new SaveAsThemeDlg(app.getFrame(),
                                                  filename,
                                                  templatesWorkingDir,
                                                  true);
                                                              
      saveDlg.setVisible(true);
      // OPTION 0 means the dialog was confirmed; any other value leaves the project untouched.
      if(saveDlg.OPTION == 0)
      {
         params.put("themeFile",saveDlg.getThemeFile());
         params.put("exportFolder",saveDlg.getExportFolder());
         params.put("projectType",saveDlg.getThemeType());
         params.put("placeholderImage", saveDlg.getPlaceholderImage());
         params.put("themeInstructions", saveDlg.getInstructions());
         
         // Captured before the theme process renames the project, so the recent list gets the
         // original project file name.
         final String projectFileName = project.getProjectFileName();
         
         //save the export folder path to the prefs for next time
         Prefs.getInstance().exportTemplates = saveDlg.getExportFolder().getPath();
         
         app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         //converting to themes takes a long time for large files, animate dialog box
         RunProcessWithWaitDialog waitDialog = 
                                 new RunProcessWithWaitDialog(
                                       new SaveAsThemeProcess(params),
                                                   Res.get("SavingThemeMsg"),
                                                   Res.get("Save"));
         waitDialog.doProcessWithDialog();
         app.getFrame().setCursor(Cursor.getDefaultCursor());
         app.getCanvas().render();
         doRecent(projectFileName);
      }
   }
   
   /**
    * Runs under the wait dialog. Error or not, it ends by closing the project, because the open
    * project has been turned into the theme.
    */
   final class SaveAsThemeProcess implements RunProcess
   {
      private final Map params;
      
      public SaveAsThemeProcess(Map params)
      {
         this.params = params;
      }
      
      public final void runThisProcess()
      {
         int pageCount = 0;
         try{
         
            String existPath = projUtils.getProjectMainFolder();
            File themeFile = (File)params.get("themeFile");
            // The theme path must be set, and ProjectUtils rebuilt, before reading newPath.
            // Otherwise newPath would still be the old project folder and the copy below would
            // copy the folder onto itself.
            project.setProjectFileName(themeFile.getAbsolutePath());
            project.resetProjUtils();
            projUtils = new ProjectUtils(project);
            String newPath = projUtils.getProjectMainFolder();
            // The grid is hidden so it does not appear in the saved page images. The previous
            // setting is put back after cleanup.
            boolean prefillShowGrid = ProjectCanvas.showGrid;
            ProjectCanvas.showGrid = false;
            FileUtils.copyDirectoryStructure(existPath,newPath);
            // From here on projectFile is the theme file, so the later save writes the theme
            // rather than the original project.
            projectFile = themeFile;
            
            //make sure the page size is standard...
            //...and that printer information is set to blank
            
            project.removeProperty("paperWidth");
            project.removeProperty("paperHeight");
            project.removeProperty("printableX");
            project.removeProperty("printableY");
            project.removeProperty("printableWidth");
            project.removeProperty("printableHeight");
            project.removeProperty("printerName");
            project.removeProperty("printOrientation");
            
            // An aspect ratio of 1 sets shape 1 and one below 1 sets shape 2. Above 1, the shape
            // property is left as it is.
            double aspect = ProjectDefines.getAspectRatio();
            if(aspect == 1)
               project.setPropertyValueInt ("shape", 1);
            else if(aspect < 1)
               project.setPropertyValueInt ("shape", 2);
            
            //set the project type
            ProjectDefines.ProjectType type = (ProjectDefines.ProjectType)
                                              params.get("projectType");
            project.setPropertyValue("projectType", type.toString());
            
            String filler = (String)params.get("placeholderImage");
            project.setPropertyValue("placeholderImage", filler);
            ProjectUtils.setFillerImage( filler );
            String instructions = (String)params.get("themeInstructions");
            if(instructions != null)
               project.setPropertyValue("themeInstructions", instructions);
            
            // Only the pages of the first category become theme pages.
            Category placeholders = (Category)project.getSubComponents().get(0);
            
            File templatesFolder = themeFile.getParentFile();
            // If the theme sits in a folder named like its parent (for example
            // Themes/Beach/Beach), the content folders are created one level up (Themes/Beach)
            // instead of inside the theme's own folder.
            if(templatesFolder.getName().equals(templatesFolder.getParentFile().getName()))
               templatesFolder = templatesFolder.getParentFile();
            
            File sampleDir = new File(themeFile.getParentFile(), Res.get("SamplesDir"));
            sampleDir.mkdir();
            File sample = new File(sampleDir, Res.get("SaveAsTheme.File"));
            // createNewFile returns false when the file already exists, so an existing sample text
            // is not overwritten.
            if(sample.createNewFile())
               Utility.saveStringAsFile(Res.get("SaveAsTheme.Text"), sample.getAbsolutePath());
            
            String objPath = projUtils.getProjectObjectFolder();
            //create the folders under the new path
            boolean exportObjects = ((Boolean)FeatureMap.getInstance().get("ExportToContentFolders")).booleanValue();
            File bgdFolder = new File(templatesFolder, Res.get("BackgroundDir"));
            if(exportObjects)
            {
                bgdFolder.mkdir();
            }
            File emblishFolder = new File(templatesFolder, Res.get("EmbellishmentsDir"));
            if(exportObjects)
            {
                emblishFolder.mkdir();
            }
            File stampFolder = new File(templatesFolder, Res.get("StampsDir"));
            if(exportObjects)
            {
                stampFolder.mkdir();
            }
            File shapeFolder = new File(templatesFolder, Res.get("ShapesDir"));
            if(exportObjects)
            {
                shapeFolder.mkdir();
            }
    
            //go through all pages and put all the object files down into the export objects folder
            List pages = placeholders.subComponents;
            for(Iterator it = pages.iterator(); it.hasNext();)
            {
               ProjectComponent comp = (ProjectComponent)it.next();
               logger.debug("Cleaning up page: " + comp.getName());
               //make sure all the pages are unlocked
               comp.setLocked(false);
               //all page sounds should go!  No audio in templates.
               comp.removeProperty("backgroundSound");
               comp.removeProperty("backgroundSoundName");
               comp.removeProperty("loop");
               comp.removeProperty("muteMusic");
               // Theme default pages carry no original file.
               comp.removeProperty("originalFile");  //theme defaults have no original file on page
               comp.removeProperty("pageNarration");
               comp.removeProperty("narrationOff");
               
               ungroupPageObjects(comp);
               //go through each page and get files
               List pageObjects = comp.getPageObjects();
               for(Iterator iterator = pageObjects.iterator(); iterator.hasNext();)
               {
                  PageObject obj = (PageObject)iterator.next();
                  //all objects (other than texts) that have a fileName, must be exported...
                  if(obj instanceof ImageObject)
                  {
                     logger.debug("Cleaning up image: " + obj.getPropertyValue("fileName"));
                     //remove the originalFile name for images
                     obj.removeProperty("originalFile");
                  }
                  else if(obj instanceof EmbellishObject ||
                          obj instanceof StampObject ||
                          obj instanceof BackgroundObject ||
                          obj instanceof ShapeObject)
                  {
                     logger.debug("Cleaning up other: " + obj.getPropertyValue("fileName"));
                     // When exporting is off, fileName stays null, so no file is copied for these
                     // objects.
                     String fileName = null;
                     if(exportObjects)
                     {
                          fileName = obj.getPropertyValue("hiresFileName");
                          if(fileName == null)
                             fileName = obj.getPropertyValue("fileName");
                     }
                     // For shapes this replaces any file name chosen above. The shape outline is
                     // copied from the components shapes folder, and the shape's image file goes
                     // to the background folder.
                     if(exportObjects && obj instanceof ShapeObject)
                     {
                        fileName = obj.getPropertyValue("customShapeName");
                        if(fileName != null)
                        {
                            String shortName = FileUtils.getFileNameFromPath(fileName);
                            if(shortName == null)
                               shortName = fileName;
                            String origShapesFolder = Res.get("ComponentsDir")+File.separatorChar+Res.get("ShapesDir");
                            FileUtils.copyFile(new File(origShapesFolder, fileName),
                                               new File(shapeFolder, shortName));
                            fileName = obj.getPropertyValue("hiresFileName");
                            if(fileName == null)
                               fileName = obj.getPropertyValue("fileName");
                            if(fileName != null)
                            {
                                shortName = obj.getPropertyValue("originalFile");
                                if(shortName != null)
                                   shortName = FileUtils.getFileNameFromPath(shortName);
                                if(shortName == null)
                                   shortName = fileName;
                                FileUtils.copyFile(new File(objPath, fileName),
                                                   new File(bgdFolder, shortName));
                            }
                        }
                     }
                     else if(fileName != null)
                     {
                        File origFile = new File(objPath, fileName);
                        // The exported copy takes the file name part of "originalFile" when there
                        // is one. Otherwise it keeps the stored object file name.
                        String shortName = obj.getPropertyValue("originalFile");
                        if(shortName != null)
                            shortName = FileUtils.getFileNameFromPath(shortName);
                        if(shortName == null)
                            shortName = fileName;
                        File newFile = null;
                        if(obj instanceof EmbellishObject)
                           newFile = new File(emblishFolder, shortName);
                        else if(obj instanceof StampObject)
                           newFile = new File(stampFolder, shortName);
                        else if(obj instanceof BackgroundObject)
                           newFile = new File(bgdFolder, shortName);
                        FileUtils.copyFile(origFile, newFile);
                     }
                  }
                  else if (obj instanceof LinkObject)
                  {
                     logger.debug("Cleaning up link: " + obj.getPropertyValue("fileName"));
                     obj.removeProperty("originalFile");
                     int linkType = obj.getPropertyValueInt("type");
                     // Only movie and audio links lose their target, file and tooltip. Other link
                     // types keep them.
                     if(linkType == LinkObject.movieType ||
                        linkType == LinkObject.audioType)
                     {
                        //remove any link information
                        obj.removeProperty("fileName");
                        obj.removeProperty("link");
                        obj.removeProperty("tooltip");
                     }
                  }
                  else if(obj instanceof TextObject)
                  {                                      
                     //round the text sizes to whole numbers
                     ((TextObject)obj).convertSizesToInts();
                  }
                  //clean out individual objects and make sure they are unlocked.
                  obj.setLocked(false);
                  obj.clean();
               }
               
               if (comp instanceof Page)
               {
                  //now grab images for page views for this project theme
                  pageCount++;

                  // The snapshot's file name is stored as "pageimage", so the preview step after
                  // the loop can find the first page's image again.
                  File pagePrevThumb = new File(FileUtils.generateFilename(objPath, "b.png"));
                  comp.setPropertyValue("pageimage", pagePrevThumb.getName());
                  
                  // redraw is raised only while the page image is saved and is lowered again
                  // straight after.
                  comp.redraw = true;
                  ((Page)comp).savePageImage(pagePrevThumb.getAbsolutePath(), false);
                  comp.redraw = false;
                  
                  String prjName = themeFile.getParentFile().getName();
                  String extension = "jpg";
                  String num = String.valueOf(pageCount);
                  // Page numbers 1 to 9 and 10 to 99 get a filler prefix from the resources; 100
                  // and up are used as they are.
                  if(pageCount > 0 && pageCount <= 9)
                     num = Res.get("Between1and9Filler")+ num;
                  else if(pageCount >= 10 && pageCount <= 99)
                     num = Res.get("Between10and99Filler")+num;
                  String sampleName = MessageFormat.format(Res.get("SamplesNamePattern"),
                                                            new Object[]{prjName, num, extension});
                  File sample2saveAs = new File(sampleDir, sampleName);
                  BufferedImage bigimg = ImageToolKit.loadImage(pagePrevThumb);
                  ImageToolKit.saveJPEGImage(bigimg, sample2saveAs.getAbsolutePath(), 0.8f);
               }
            }
            
            //use the first page's image as the theme preview
            ProjectComponent page = (ProjectComponent)placeholders.getSubComponents().get(0);
            String imgFilename = page.getPropertyValue("pageimage");
            String scratchdir = projUtils.getProjectObjectFolder();
            File imgfile = new File(scratchdir, imgFilename);
            imgFilename = themeFile.getAbsolutePath();
            String theJpegName = FileUtils.getFileNameExtensionRemoved(imgFilename);
            // The preview jpeg shares the theme file's base name, so "Beach.ext" gets "Beach.jpg"
            // beside it.
            String jpegPath = theJpegName+".jpg";
            File jpegName = new File(jpegPath);
            BufferedImage img = ImageToolKit.loadImage( imgfile );
            ImageToolKit.saveJPEGImage( img, jpegPath, 0.8f );
            
            // The project must be saved before the cleanup so the theme file exists in the new
            // folder and is kept by the filter below.
            ActionFactory.getAction(com.gallarel.ui.actions.SaveAlbumAction.class).doAction();
            
            //delete everything in the project folder except the objects folder,
            //the theme file, its preview jpeg and the samples folder
            File newProjFolder = new File(newPath);
            // Everything in the new project folder is deleted except "objects", the theme file,
            // its preview jpeg and the samples folder.
            File[] thingsToDelete = newProjFolder.listFiles();
            for(int i = 0, len = thingsToDelete.length; i < len; i++)
            {
               File thing = thingsToDelete[i];
               if( !thing.getName().equals("objects") && 
                   !themeFile.equals( thing ) &&
                   !jpegName.equals( thing ) &&
                   !thing.getName().contentEquals(Res.get("SamplesDir")) )
               {
                  if(thing.isDirectory())
                     FileUtils.deleteDirectoryStructure(thing);
                  thing.delete();
               }
            }
            
            ProjectCanvas.showGrid = prefillShowGrid;
         
         } catch (Exception e)
         {
            ErrorHandler.handleError(e);
            JOptionPane.showMessageDialog(
                            app.getFrame(),
                            Res.get("SaveAsThemeError"),
                            Res.get("Save"),
                            JOptionPane.INFORMATION_MESSAGE);
         }
         //error or not, close the project after saving as theme!
         closeProject();
      }
   }
   
   public void doProjectBackup()
   {
      if(project == null)
         return;
      // Only a saved, dirty project asks to save first. No continues with the backup as last
      // saved; Cancel stops.
      if(projectFile != null && projectDirty)
      {
         int result = (JOptionPane.showConfirmDialog(
                             app.getFrame(),
                             Res.get("SaveCompile"),
                             projectFile.getName(),
                             JOptionPane.YES_NO_CANCEL_OPTION));
         if(result == JOptionPane.YES_OPTION)
         {
            ActionFactory.getAction(com.gallarel.ui.actions.SaveAlbumAction.class).doAction();
         }
         else if(result == JOptionPane.CANCEL_OPTION)
            return;
      }
      
      BackupProjectDialog dlg = new BackupProjectDialog(app.getFrame(),
                                                        Res.get("BackupProject"),
                                                        projUtils,
                                                        projectFile);
      dlg.setLocationRelativeTo(app.getFrame());
      //this is a modal dialog
      dlg.setVisible(true);
      if(dlg.success)
      {
         JOptionPane.showMessageDialog(
                  app.getFrame(),
                  Res.get("BackupMessage"));
      }
      
      dlg.dispose();
      
   }
   
   /**
    * Restores a project from a ".bkp" backup archive into a chosen folder
    * and opens it.
    *
    */
   public void doProjectRestore()
   {
      
      // The current project has to close first; cancelling that close cancels the restore.
      if(ActionFactory.getAction(CloseAlbumAction.class).doAction() == JOptionPane.CANCEL_OPTION)
         return;
      
      JFileChooser chooser = new JFileChooser(Prefs.getInstance().currDir);
      chooser.setDialogTitle("Choose the backup \".bkp\" file:");
      chooser.setAcceptAllFileFilterUsed(false);
      chooser.setFileHidingEnabled(true);
      chooser.setMultiSelectionEnabled(false);
      UsableFileFilter bkpfilter = 
            new UsableFileFilter("bkp", Res.get("Common.Project")+" Backup Archives");
      chooser.setFileFilter(bkpfilter);
      if(chooser.showOpenDialog(app.getCanvas()) == JFileChooser.APPROVE_OPTION)
      {
         File chosenProject = chooser.getSelectedFile();
         // The same chooser is reused, switched to folders only, to pick where the backup is
         // restored.
         chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
         chooser.setApproveButtonText("Select Directory");
         chooser.setDialogTitle("Choose the \"restore to\" location:");
         if(chooser.showOpenDialog(app.getCanvas()) == JFileChooser.APPROVE_OPTION)
         {
            File chosenFolder = chooser.getSelectedFile();
            //get the project file
            File scratchFolder = new File(chosenFolder, "_tmp");
            File projFile = null;
            try{
                  projFile = FileUtils.extractBkupZipFile(chosenProject, scratchFolder);
            } catch (IOException ioe)
            {
               ErrorHandler.handleError(ioe);
            }
            
            File finalFolder = null;
            // projFile stays null when extraction fails, and then nothing is renamed or opened.
            if(projFile != null)
            {
               //rename the project to match the folder to make it easier to restore
               String restoredProjectName = chosenProject.getName();
               int i = restoredProjectName.lastIndexOf("_");
               // Takes the six characters before the last underscore plus the underscore itself.
               // For example, "Album_abcdef_1.bkp" has its last "_" at index 12, so this gives
               // "abcdef_" and the restored project becomes "<folder>abcdef_Restored" plus the
               // project extension.
               String suffix = restoredProjectName.substring(i-6, i+1);
               File oldProjFile = projFile;
               projFile = new File(projFile.getParentFile(), 
                                   projFile.getParentFile().getName()
                                   +suffix+"Restored"+Res.get("project_ext"));
               //this only changes the name, not the location
               oldProjFile.renameTo(projFile);
               //now must move the project folder to the final destination.
               finalFolder = new File(chosenFolder, projFile.getParentFile().getName()+suffix+"Restored");
               // Moving the extracted folder out of "_tmp" to its final name; the project opens
               // only when this succeeds.
               if(projFile.getParentFile().renameTo(finalFolder))
               {
                  finalFolder = new File(finalFolder, projFile.getName());
                  //open the restored project
                  openProject( finalFolder );
                  //select the first actual object in the tree
                  app.getProjTree().getJTree().setSelectionRow(1);
               }
               else //the folder could not be renamed
               {
                  ErrorHandler.logMessage("Problem renaming restore folder");
               }
                  
               FileUtils.deleteDirectoryStructure(scratchFolder);
               scratchFolder.delete();
            }
         }
      }
   }
   
   /**
    * Renders the selected page and saves it as a jpeg named after the page.
    *
    */
   public void doCompileCurrentPage()
   {
      ProjectComponent comp = null;
      ProjTreeNode node = app.getProjTree().getSelectedNode();
      if(node != null)
      {
         try{
            comp = node.getNodeComponent();
            // A selected category is replaced by its slide show page before rendering.
            if(comp != null && comp instanceof Category)
               comp = app.getCanvas().getSlideShowPage((Category)comp);
         }catch(ClassCastException cce){ return; }
      }
      if(comp != null)
      {
         try{
         // drawForCompile is set only for this render. The page is rendered again afterwards so
         // the canvas returns to its normal drawing.
         app.getCanvas().drawForCompile = true;
         app.getCanvas().render(comp);
         BufferedImage image = app.getCanvas().getOffScreenImage();
         // The jpeg is written to a path relative to the working directory, named after the
         // component.
         ImageToolKit.saveJPEGImage(image, comp.getName()+".jpg");
         app.getCanvas().drawForCompile = false;
         app.getCanvas().render(comp);
         }catch(Exception e)
         {
            ErrorHandler.handleError(e, app.getFrame());
         }
      }
   }
   
   /**
    * This just saves a copy of the Page image and puts it on
    * the page as a single image representative of the page.
    * 
    * @param p_compObject the page to flatten
    */
   public void doFlattenPage(ProjectComponent p_compObject)
   {
      if(p_compObject instanceof Page)
      {
         app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         Page page = (Page)p_compObject;
         String objPath = projUtils.getProjectObjectFolder();
         String temp = FileUtils.generateFilename(objPath, "b.png");
         // The whole page is rendered to a png in the object folder, which is added back as one
         // image object.
         page.savePageImage(temp, true);
         File newPageFile = new File(temp);
         if(newPageFile.exists())
         {
            ImageObject newnew = new ImageObject(page);
            // The "pageimage" property marks this object as the flattened art that doUnflattenPage
            // looks for.
            newnew.setPropertyValue("pageimage", newPageFile.getName());
            // The flat image spans the canvas width and is 600 high.
            newnew.setBoundary(new Rectangle(ProjectDefines.CanvasWidth, 600));
            page.addPageObject(newnew);
         }
         app.getFrame().setCursor(Cursor.getDefaultCursor());
      }
   }
   
   /**
    * This undoes the flattening of the page
    *
    */
   public boolean doUnflattenPage(ProjectComponent p_compObject)
   {
      boolean proceed = true;
      if(p_compObject instanceof Page)
      {
         // Any missing font found anywhere on the page makes the user confirm. Answering No leaves
         // the page flattened and returns false.
         List missingFonts = getListOfMissingFonts(p_compObject, null);
         if(missingFonts != null)
         {
            StringBuilder fonts = new StringBuilder();
            for(int i=0; i<missingFonts.size(); i++)
            {
               if(fonts.length() > 0)
                  fonts.append(", ");
               String font = (String)missingFonts.get(i);
               fonts.append(font);
            }
            int response = JOptionPane.showConfirmDialog(app.getFrame(),
                                                Utility.buildString(Res.get("Unlock_MissingFontsMsg"), 
                                                                    fonts.toString()),
                                                "",
                                                JOptionPane.YES_NO_OPTION);
            if(response != JOptionPane.YES_OPTION)
               proceed = false;
         }
         
         List objects = p_compObject.getPageObjects();
         if(objects != null)
         {
            app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Only the first object with "pageimage" is removed; the loop stops there.
            for(Iterator it = objects.iterator(); proceed && it.hasNext();)
            {
               PageObject obj = (PageObject)it.next();
               String flatArt = obj.getPropertyValue("pageimage");
               if(flatArt != null)
               {
                  p_compObject.removePageObject(objects.indexOf(obj));
                  break;
               }
            }
            if(proceed)
            {
              //re-initialize the page objects
              p_compObject.setPageObjectsInitializedFlag(false);
            }
         }
      }
      // Always resets the cursor, including when no wait cursor was set.
      app.getFrame().setCursor(Cursor.getDefaultCursor());
      return proceed;
   }

   
   
   
   /**
    * Sets up the page table starting at the given root.
    * 
    * @param p_root the root component
    */
   public void setupPageTable(ProjectComponent p_root)
   {
      // The public entry always starts the table with 0 as the second argument.
      setupPageTable(p_root, 0);
   }
	
	
	public void setupPageTable(ProjectComponent page, int restorePage) {
		// The table is rebuilt and restorePage selected only when the parent component changes;
		// otherwise restorePage is ignored.
		if (app.getPageTable().getParentComponent() != page) {
			app.getPageTable().setParentComponent(page);
			app.getPageTable().buildSlideshow();
			app.getPageTable().getJList().setSelectedIndex(restorePage);
		}		
	}
	
	
	public void clearPageTable() {
		((DefaultListModel)app.getPageTable().getJList().getModel()).clear();

		app.getPageTable().setParentComponent(null);
	}
	
	
	
	public void doRecent(String element) {
		boolean result = openProject(new File(element));
		if (result) {
			app.getProjTree().getJTree().setSelectionRow(1);
		}
		
		// The store popup is queued whether or not the project opened.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				ShopAction shopAction = (ShopAction)ActionFactory.getAction(ShopAction.class);
				shopAction.displayStorePopup(false);
			}
		});		

	}
	
	public synchronized void copyObjectsToClipboard(List<PageObject> selectedObjects) {
		if (logger.isDebugEnabled()) {
			logger.debug("Copying objects to clipboard...");
		}
		// Entries in clip are copies held only for pasting; each is cleaned before the list is
		// dropped.
		for (int i=0; i<clip.size(); i++) {
			PageObject clipObj = (PageObject)clip.get(i);
			clipObj.clean();
		}
		clip.clear();
		if (selectedObjects != null) {
			// While a text object is being edited, the copy goes through its text editor and no
			// objects are copied. clip has already been cleared by this point, so objects copied
			// earlier are lost.
			for (int i=0; i<selectedObjects.size(); i++) {
				PageObject obj = (PageObject)selectedObjects.get(i);
				if (obj instanceof TextObject) {
					if (((TextObject)obj).isEditing()) {
						((TextObject)obj).getTextEditor().copy();
						app.setCommandStates();
						return;
					}	
				}
			}
			for (int i=0; i<selectedObjects.size(); i++) {
				PageObject obj = (PageObject)selectedObjects.get(i);
				if (obj instanceof ImageObject) {
					ImageObject imageObj = (ImageObject) obj;
					// The image is saved before copyPageObject runs, so the copy is taken after
					// the pending modifications are written.
					if (imageObj.imageModified) {
						imageObj.saveModifiedImage();
					}
				}
				PageObject objCopy = copyPageObject(obj, null);
				clip.add(objCopy);
				
				// Copy linked text object if ShapeObject
				if (obj instanceof ShapeObject) {
					ShapeObject shapeObject = (ShapeObject)obj;
					TextObject linkedTextObject = shapeObject.getLinkedTextObject();
					if (linkedTextObject != null) {
						PageObject objCopy2 = copyPageObject(linkedTextObject, null);
						clip.add(objCopy2);
	
						// Give both copies the same numeric "id" property
						String id = project.generateUniquePageId();
						// Only one retry is made, so a second "0" would be used as is. Both copies
						// carry the same number, so the shape copy and its text copy can still be
						// matched after pasting.
						if (id.equals("0")) {
							id = project.generateUniquePageId(); // "0" is not used - try again
						}
						// The generated id must be a decimal integer; otherwise parseInt throws,
						// leaving clip only partly filled.
						int nid = Integer.parseInt(id);
						objCopy.setPropertyValueInt("id", nid);
						objCopy2.setPropertyValueInt("id", nid);
					}
				}
				
			}
		}

		// Put a string on the system clipboard ...
		if (!clip.isEmpty()) {
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable clipData = clipboard.getContents(null);
			DataFlavor[] flavors = clipData.getTransferDataFlavors();
			if (flavors.length > 0) {
				StringSelection stringSelection = new StringSelection(Res.get("AppName") + " Page Object");
				clipboard.setContents(stringSelection, stringSelection);
			}
			app.setCommandStates();
		}
	}
	
	public synchronized void copyObjectsToClipboard() {
		List<PageObject> selectedObjects = app.getCanvas().getSelectedObjects();
		if (selectedObjects == null) {
			selectedObjects = new ArrayList<PageObject>();
		}
		// If no object is selected, copy the page's background object ...
		if (selectedObjects.isEmpty()) { 
			ProjectComponent parentComponent = app.getCanvas().getCurrentRendering();
			if (parentComponent != null) {
				BackgroundObject bgObj = parentComponent.getBackgroundObject();
				if (bgObj != null) {
					selectedObjects.add(bgObj);
				}
			}
		}
		copyObjectsToClipboard(selectedObjects);
		selectedObjects.clear();
	}
	
	public void doPasteMBObject(boolean offsetPosition) {
		doPasteMBObject(offsetPosition, null);
	}
	
	/**
	 * When cEdit is given, the add edit joins that compound edit instead of being posted on its
	 * own.
	 */
	public void doPasteMBObject(boolean offsetPosition, CompoundEdit cEdit) {
		ProjTreeNode selectedNode = app.getProjTree().getSelectedNode();
		if (selectedNode == null) {
			return;
		}
		ProjectComponent projComp = selectedNode.getNodeComponent();
		if (projComp == null) {
			return;
		}		
		// A category has no page of its own, so the paste goes onto its slideshow page.
		if (projComp instanceof Category) {
			// Paste onto the category's slideshow page
			projComp = app.getCanvas().getSlideShowPage((Category)projComp);
		}
		Undo_AddEdit aEdit = null;
		for (int i=0; i<clip.size(); i++) {
			PageObject obj = (PageObject)clip.get(i);
			// A background object is never added as a second object. It is merged into the
			// target's existing background, or added when the target has none. Its undo edit goes
			// straight to app.getUndo() and is never placed in cEdit.
			if (obj instanceof BackgroundObject) {
				BackgroundObject bgObj = projComp.getBackgroundObject();
				if (bgObj == null) {
					bgObj = new BackgroundObject(projComp);
					obj.copyPropertiesTo(bgObj);
					projComp.addPageObject(bgObj);
					Undo_AddEdit bgAddEdit = new Undo_AddEdit(projComp, bgObj);
					app.getUndo().postEdit(bgAddEdit);
				}
				else {
					// The modify edit is built and posted before clearProperties, so it sees the
					// old values.
					Undo_ModifyEdit bgModEdit = new Undo_ModifyEdit(bgObj);
					app.getUndo().postEdit(bgModEdit);
					bgObj.clearProperties();
					obj.copyPropertiesTo(bgObj);
					bgObj.setInitFlag(false);
				}
				projComp.redraw = true;
				app.setProjectDirty();
			}
			else {
				PageObject objCopy = copyPageObject(obj, projComp);
				if (objCopy != null) {
					if (offsetPosition) {
						Point objLoc = objCopy.getPosition();
						// Offsets each pasted copy by 10 pixels right and down, so a paste onto
						// the same page does not exactly cover the source.
						objLoc.translate(10, 10);
						objCopy.setPosition(objLoc);
					}
					// The copy is added before init. If init throws, it stays on the page, and the
					// loop stops with the rest of clip unpasted. Copies pasted before it are still
					// posted below.
					projComp.addPageObject(objCopy);
					try {
						objCopy.init(app.getCanvas());
					} catch (Exception e) {
						ErrorHandler.handleError(e, "An error was encountered while pasting object(s) on to page.");
						if (aEdit != null) {
							projectDirty = true;
						}
						break;
					} 
					// The first clip entry replaces the selection and later ones are added to it.
					// i counts background entries too, so a background at index 0 makes every
					// other pasted copy extend the existing selection.
					app.getCanvas().setSelectedObject(objCopy, i != 0);
					
					projComp.redraw = true;
					
					if (aEdit == null) {
						aEdit = new Undo_AddEdit(projComp, objCopy);
					}
					else {
						aEdit.addElement(objCopy);
					}				
				}
				// Set even when copyPageObject returned null.
				projectDirty = true;
			}
		}
		if (aEdit != null) {
			if (cEdit == null) {
				app.getUndoSupport().postEdit(aEdit);
			}
			else {
				cEdit.addEdit(aEdit);
			}
		}
		app.getCanvas().render(projComp);
	}
	
	public void doDuplicateAndMirrorPage(Page page) {
		if (page == null) {
			page = (Page) app.getCanvas().getCurrentRendering();
		}
		if (page != null) {
			Page newPage = doDuplicatePage(page);
			if (newPage != null) {
				doPageMirror(newPage);
				// The thumbnail is saved again after mirroring so it shows the mirrored page.
				app.getPageTable().savePageButtonImage();
			}
		}
	}

	
	
	public Page doDuplicatePage(Page page) {
		if (page == null) {
			page = (Page) app.getCanvas().getCurrentRendering();
		}
		app.getPageTable().savePageButtonImage();
		
		// Create new page ...
		Page newPage = page.duplicatePage();
		// the copy renders a page picture of its own instead of the original's
		newPage.removeProperty("pageimage");
		
		// Copy files and setup the new page component
		List<PageObject> pageObjects = newPage.getPageObjects();
		if (pageObjects != null) {
			for (PageObject pageObj : pageObjects) {
				try {
					// File import errors are reported per object, and the remaining objects are
					// still processed.
					if (pageObj instanceof ImageObject || pageObj instanceof TextObject) {
						projUtils.importFiles(pageObj, project);
					}
					else if (pageObj instanceof GroupObject) {
						projUtils.importGroupFiles((GroupObject) pageObj, project);
					}
				} catch (Exception e) {
					ErrorHandler.handleError(e);
				}
			}
		}
		app.setProjectDirty();
		newPage.redraw = true;
		ProjectComponent parentComp = page.getParent();	
		// The copy is inserted right after the page passed in; pageNumber is its row in the page list.
		int addPageIndex = parentComp.getSubComponents().indexOf(page) + 1;
		int pageNumber = 0;
		for (ProjectComponent comp : parentComp.getSubComponents().subList(0, addPageIndex))
			if (comp instanceof Page)
				pageNumber++;
		parentComp.insertSubComponent(newPage, addPageIndex);
		newPage.setParent(parentComp);
		
    	// Create unique page id
    	String newId = project.generateUniquePageId();
		newPage.setPropertyValue("id", newId);
		project.addToPageIdTable(newId);
        
        // Add new page to the jlist ...
		app.getPageTable().getJList().removeListSelectionListener(app.getPageTable().getListSelectionListener());
		app.getPageTable().insertPageInTable(newPage, pageNumber);
		app.getPageTable().getJList().setSelectedIndex(pageNumber);
		Rectangle cellRect = app.getPageTable().getJList().getCellBounds(pageNumber, pageNumber);
		app.getPageTable().getJList().scrollRectToVisible(cellRect);		
		
		// Inserting a page clears all undo history, so edits made before the duplicate can no
		// longer be undone.
		app.getUndoManager().discardAllEdits();
		app.refreshUndoRedo();

		// With page frames the canvas is the front frame, still showing its page; the copy gets its own.
		if (app.isCanvasMaximized()) {
			app.getCanvas().render(newPage);
		} else {
			app.selectFrameForSelectedPage();
		}
		
		app.getPageTable().getJList().addListSelectionListener(app.getPageTable().getListSelectionListener());
		
		return newPage;
	}
	
	public void doRoundedCorners() {
		PageObject pageObj = app.getCanvas().getSelectedObject();
		if (pageObj instanceof ImageObject) {
			CornerRoundingDlog crd = new CornerRoundingDlog(app.getFrame(), (ImageObject)pageObj);
			crd.setLocationRelativeTo(app.getFrame());
			crd.setVisible(true);
			if (crd.success) {
				Rectangle rect = pageObj.getBoundary();
				ImageObject imageObj = (ImageObject)pageObj;
				// The shadow size is reset to the image's current boundary after the corners
				// change.
				imageObj.setShadowWidthHeight(rect.width,rect.height);
				pageObj.getParentComponent().redraw = true;
				app.setProjectDirty();
				app.getCanvas().render();
			}
		}
	}
	
	/**
	 * Resets template photos in the selected group. Boundary, nonzero rotation, shadow and matte
	 * settings are kept; every other property is cleared. All reset photos share one undo edit,
	 * which is registered before clearProperties.
	 */
	public void doRemoveGroupPhotos() {
		PageObject pageObj = app.getCanvas().getSelectedObject();
		if (pageObj instanceof GroupObject) {
			GroupObject grObj = (GroupObject)pageObj;
			Undo_ObjectsEdit uEdit = null;
			ArrayList<PageObject> imagesList = new ArrayList<PageObject>();
			grObj.getObjectsOfType(ImageObject.class, imagesList);
			for (int i=0; i<imagesList.size(); i++) {
				PageObject pObj = (PageObject) imagesList.get(i);
				// clean runs on every image in the group, template or not.
				pObj.clean();
				if (pObj.getPropertyValueBoolean("templateobj")) {
					if (uEdit == null) {
						uEdit = new Undo_ObjectsEdit(pObj, "Remove Photo");
					}
					else {
						uEdit.addElement(pObj);
					}	

					Rectangle boundary = pObj.getBoundary();
					double rotation = pObj.getPropertyValueDouble("rotation");
					
					boolean shadow = false;
					boolean dropShadow = false;
					int red = 0;
					int green = 0;
					int blue = 0;
					int offsetx = 0;
					int offsety = 0;
					double opacity = 0.0;
					double blur = 0.0;
					shadow = pObj.getPropertyValueBoolean("shadow");
					if (shadow) {
						dropShadow = pObj.getPropertyValueBoolean("dropShadow");
						red = pObj.getPropertyValueInt("shadowred");
						green = pObj.getPropertyValueInt("shadowgreen");
						blue = pObj.getPropertyValueInt("shadowblue");
						offsetx = pObj.getPropertyValueInt("offsetx");
						offsety = pObj.getPropertyValueInt("offsety");
						opacity = pObj.getPropertyValueDouble("shadowopacity");
						blur = pObj.getPropertyValueDouble("blur");
					}

					boolean matte = false;
					int red1 = 0;
					int green1 = 0;
					int blue1 = 0;
					int width1 = 0;
					matte = pObj.getPropertyValueBoolean("matte");
					if (matte) {
						red1 = pObj.getPropertyValueInt("mattered");
						green1 = pObj.getPropertyValueInt("mattegreen");
						blue1 = pObj.getPropertyValueInt("matteblue");
						width1 = pObj.getPropertyValueInt("mattewidth");
					}
					
					pObj.clearProperties();
					pObj.setBoundary(boundary);

					// Rotation is restored as a double on image objects and as an int on others.
					if (rotation != 0) {
						if (pObj instanceof ImageObject) {
							pObj.setPropertyValueDouble("rotation", rotation);
						}
						else {
							pObj.setPropertyValueInt("rotation", (int)rotation);
						}
					}
					if (shadow) {
						pObj.setPropertyValueBoolean("shadow", shadow);
						pObj.setPropertyValueBoolean("dropShadow", dropShadow);
						pObj.setPropertyValueInt("shadowred", red);
						pObj.setPropertyValueInt("shadowgreen", green);
						pObj.setPropertyValueInt("shadowblue", blue);
						pObj.setPropertyValueInt("offsetx", offsetx);
						pObj.setPropertyValueInt("offsety", offsety);
						pObj.setPropertyValueDouble("shadowopacity", opacity);
						pObj.setPropertyValueDouble("blur", blur);
					}
					if (matte) {
						pObj.setPropertyValueBoolean("matte", matte);
						pObj.setPropertyValueInt("mattered", red1);
						pObj.setPropertyValueInt("mattegreen", green1);
						pObj.setPropertyValueInt("matteblue", blue1);
						pObj.setPropertyValueInt("mattewidth", width1);
					}
				}
			}
			if (uEdit != null) {
				Builder.mainDialog.getUndo().postEdit(uEdit);
			}			
			// The page is marked dirty and redrawn even when no template photo was found.
			grObj.getParentComponent().redraw = true;
			app.setProjectDirty();
			app.getCanvas().render();
		}
	}
	
	
	public void doSaveSelectedGroup() {
		PageObject pageObj = app.getCanvas().getSelectedObject();
		if (pageObj instanceof GroupObject){
			GroupObject grObj = (GroupObject) pageObj;
			
			// The typed name becomes the file name directly, with ".srzgf" appended.
			String userInput = JOptionPane.showInputDialog(app.getCanvas(), "Enter a unique name to save this group as:", 
					"Save Group", JOptionPane.PLAIN_MESSAGE);
			if (userInput != null && userInput.trim().length() > 0) {
				
				String compDir = Res.get("ComponentsDir") + File.separator + "SavedGroups" + File.separator;
				File groupFile = new File(compDir, userInput + ".srzgf");
				if (!groupFile.getParentFile().exists()) {
					groupFile.getParentFile().mkdirs();
				}
				// Returns silently when the SavedGroups directory cannot be created or written.
				if (!groupFile.getParentFile().exists()|| !groupFile.getParentFile().canWrite()) {
					return;
				}
				
				// An existing saved group is never overwritten; the user is asked for another
				// name.
				if (!groupFile.exists()) {
					try {
						// Save a copy of the group whose text objects have been de-scaled

						TextScaleAction textScaleAction = (TextScaleAction)ActionFactory.getAction(TextScaleAction.class); 
						
						// Create a copy ...
						GroupObject grObjCopy = new GroupObject(grObj.getParentComponent());
						grObj.copyPropertiesTo(grObjCopy);
						grObjCopy.modified  = grObj.modified;
						// Copy the child page objects into the copy
						grObj.duplicateGroup(grObjCopy);
						

						
						// De-scale the copy's text objects ...
						textScaleAction.deScaleGroupedTextObjectFontSizes(grObjCopy);
						
						projUtils.createZippedObjectFile(groupFile, grObjCopy);
						
					} catch (Exception e) {
						// A failed save is only logged, and the selection is still cleared
						// afterwards.
						ErrorHandler.logError(e);
					}
					app.getCanvas().setSelectedObject(null);
					app.setToolbarsForSelection();
					app.getCanvas().render();
				}
				else {
					JOptionPane.showMessageDialog(app.getCanvas(), "The name \"" + userInput + "\" has already been used. Please try a different name.");
				}
			}
		}
	}
	
	public void doAddSavedObjectsToPage() {
		ProjectComponent parentComponent = app.getCanvas().getCurrentRendering();
		if (parentComponent != null) {
			try {
				String compDir = Res.get("ComponentsDir") + File.separator + "SavedGroups" + File.separator;
				File dirFile = new File(compDir);
				UsableFileFilter filter = new UsableFileFilter("srzgf");
				String[] files = dirFile.list(filter);
				List<String> filesList = new ArrayList<String>();
				if (files != null && files.length > 0) {
					for (String fileName : files) {
						// Names are listed without the extension, and the file name is rebuilt
						// from the chosen entry.
						filesList.add(FileUtils.getFileNameExtensionRemoved(fileName));
					}
					
					Object userName = JOptionPane.showInputDialog(app.getCanvas(), "Choose a saved group to import:", 
							"Import Group", JOptionPane.INFORMATION_MESSAGE, null, filesList.toArray(), filesList.get(0));
					
					if (userName != null) {
						File groupFile = new File(compDir, userName + ".srzgf");
						if (groupFile.exists() && groupFile.isFile()) {
							PageObject pageObj = ProjectUtils.createObjectFromZipFile(parentComponent, groupFile);
							projUtils.importZippedFilesToObject(pageObj, groupFile);
							// Scale fonts if this is a group
							if (!FeatureMap.getInstance().get("DisableFontScaling")) {
								if (pageObj instanceof GroupObject) {
									TextScaleAction textScaleAction = (TextScaleAction)ActionFactory.getAction(TextScaleAction.class); 

									textScaleAction.scaleGroupedTextObjectFontSizes((GroupObject)pageObj);
								}
							}
							app.getUndoSupport().postEdit(new Undo_AddEdit(parentComponent, pageObj));
							parentComponent.redraw = true;
							app.setProjectDirty();
							app.getCanvas().render();
						}
					}
				}
			} catch (Exception e) {
				ErrorHandler.handleError(e, "Error adding group file.");
			}
		}
	}
	
	public void doDeleteSavedGroup() {
		try {
			String compDir = Res.get("ComponentsDir") + File.separator + "SavedGroups" + File.separator;
			File dirFile = new File(compDir);
			UsableFileFilter filter = new UsableFileFilter("srzgf");
			String[] files = dirFile.list(filter);
			List<String> filesList = new ArrayList<String>();
			if (files != null && files.length > 0) {
				for (String fileName : files) {
					filesList.add(FileUtils.getFileNameExtensionRemoved(fileName));
				}
				
				Object userName = JOptionPane.showInputDialog(app.getCanvas(), "Choose a saved group to delete:", 
						"Delete Saved Group", JOptionPane.INFORMATION_MESSAGE, null, filesList.toArray(), filesList.get(0));
				
				if (userName != null) {
					File groupFile = new File(compDir, userName + ".srzgf");
					if (groupFile.exists() && groupFile.isFile()) {
						int userChoice = JOptionPane.showConfirmDialog(Builder.mainDialog.getFrame(), "Are you sure you want to delete the saved group: \"" + userName + "\"?", "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
						if (userChoice == JOptionPane.OK_OPTION) {
							// The result of delete is ignored, so a failed delete passes
							// unnoticed.
							groupFile.delete();
						}
					}
				}
			}
		} catch (HeadlessException e) {
			ErrorHandler.handleError(e, "Error deleting group file.");
		}
	}
	
	public void doRenameSavedGroup() {
		try {
			String compDir = Res.get("ComponentsDir") + File.separator + "SavedGroups" + File.separator;
			File dirFile = new File(compDir);
			UsableFileFilter filter = new UsableFileFilter("srzgf");
			String[] files = dirFile.list(filter);
			List<String> filesList = new ArrayList<String>();
			if (files != null && files.length > 0) {
				for (String fileName : files) {
					filesList.add(FileUtils.getFileNameExtensionRemoved(fileName));
				}
			}
			else {
				return;
			}
			Box box1 = Box.createHorizontalBox();
			JComboBox savedGroupsCombo = new JComboBox(filesList.toArray());
			box1.add(savedGroupsCombo);
			box1.add(Box.createHorizontalGlue());
			
			JTextField nameField = new JTextField();
			JPanel infoPanel = new JPanel(new BorderLayout(0, 10));
			infoPanel.add(new JLabel("Choose a saved group and enter a new name here."), BorderLayout.NORTH);
			infoPanel.add(box1, BorderLayout.CENTER);
			infoPanel.add(nameField, BorderLayout.SOUTH);
			
			int userChoice = JOptionPane.showConfirmDialog(app.getCanvas(), infoPanel, "Rename Saved Group", JOptionPane.OK_CANCEL_OPTION);

			// Read even on Cancel, but used only when OK was chosen with a non-blank name.
			Object userName = savedGroupsCombo.getSelectedItem();
			String newUserName = nameField.getText().trim();
			if (userChoice == JOptionPane.OK_OPTION && newUserName != null && newUserName.length() > 0) {
				File groupFile = new File(compDir, userName + ".srzgf");
				File newGroupFile = new File(compDir, newUserName + ".srzgf");
				if (!newGroupFile.exists()) {
					
					if (groupFile.exists() && groupFile.isFile()) {
						// The result of renameTo is ignored.
						groupFile.renameTo(newGroupFile);
					}
				}
				else {
					JOptionPane.showMessageDialog(app.getCanvas(), "A group named \"" + newUserName + "\" already exists. Please try a different name.");
				}
			}
		} catch (HeadlessException e) {
			ErrorHandler.handleError(e, "Error deleting group file.");
		}
	}
	
	public void flipGroup() {
		PageObject pageObj = app.getCanvas().getSelectedObject();
		if (pageObj instanceof GroupObject) {
			boolean flipSetting = pageObj.getPropertyValueBoolean("flip");
			// The edit records the old value before it is toggled.
			Undo_PropertyEdit flipEdit = new Undo_PropertyEdit(pageObj, "Flip", "flip", flipSetting);
			app.getUndo().postEdit(flipEdit);
			pageObj.setPropertyValueBoolean("flip", !flipSetting);
			pageObj.getParentComponent().redraw = true;
			app.setProjectDirty();
			app.getCanvas().render();
		}
	}
	
	public void mirrorGroup() {
		PageObject pageObj = app.getCanvas().getSelectedObject();
		if (pageObj instanceof GroupObject) {
			boolean flipSetting = pageObj.getPropertyValueBoolean("mirror");
			// The edit records the old value before it is toggled.
			Undo_PropertyEdit flipEdit = new Undo_PropertyEdit(pageObj, "Mirror", "mirror", flipSetting);
			app.getUndo().postEdit(flipEdit);
			pageObj.setPropertyValueBoolean("mirror", !flipSetting);
			pageObj.getParentComponent().redraw = true;
			app.setProjectDirty();
			app.getCanvas().render();
		}
	}

	
	public void customizeToolbar() {
		CustomizeToolbarDlg tbDlg = new CustomizeToolbarDlg(app.getFrame());
		tbDlg.setLocationRelativeTo(app.getFrame());
		tbDlg.setVisible(true);
	}


    //////////////////////////////////////////////////////////////////////////////////////////
    // doRandomizePageIDs
    //////////////////////////////////////////////////////////////////////////////////////////
    public void doRandomizePageIDs( ProjectComponent component )
    {
        // A null component does nothing; Category children are walked recursively, and every other
        // subcomponent gets a new page id.
        if ( component != null )
        {
            for ( ProjectComponent comp : component.getSubComponents() )
            {
                if ( comp instanceof Category )
                {
                    doRandomizePageIDs( comp );
                }
                else
                {
                    String pageID = project.generateUniquePageId();

                    String oldID = comp.getPropertyValue( "id" );

                    logger.info( "Changing page id for: " + comp.getName() + " from: " + oldID + " to: " + pageID );

                    // Links are rewritten across the whole project before the id changes, while
                    // the old id still identifies the target page.
                    changeLinksToPage( project, oldID, pageID );
                    comp.setPropertyValue( "id", pageID );
                    // The table swap keeps the page id table matching the ids actually set, so the
                    // old id no longer counts as in use.
                    project.getPageIdTable().remove( oldID );
                    project.addToPageIdTable( pageID );
                    app.setProjectDirty();
                }
            }
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    // doPageMirror
    //
    // Mirrors all objects on the page horizontally
    //////////////////////////////////////////////////////////////////////////////////////////
    public void doPageMirror( Page page )
    {
        // The first object creates the edit and later ones join it, so a single undo step covers
        // the whole page.
        Undo_ObjectsEdit undo = null;
        List objects = page.getPageObjects();

        //
        // Mirror all the objects on this page
        //
        if ( objects != null )
        {
            for ( PageObject po : (List<PageObject>) objects )
            {
                if ( undo == null )
                {
                    undo = new Undo_ObjectsEdit( po, "Mirror" );
                }
                else
                {
                    undo.addElement( po );
                }
                mirrorObject( po, undo );
            }
        }

        // An empty or null object list posts no edit but still marks the project dirty and
        // re-renders.
        if ( undo != null )
        {
            app.getUndo().postEdit( undo );
        }

        app.setProjectDirty();
        page.redraw = true;
        app.getCanvas().render( page );
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    // mirrorObject
    //
    // Mirrors a single object (and the members of a group) horizontally
    //////////////////////////////////////////////////////////////////////////////////////////
    private void mirrorObject( PageObject po, Undo_ObjectsEdit undo )
    {
        //
        // Mirror object position
        //
        Rectangle r = po.getBoundary();
        // Reflects the box about the canvas width; if the canvas were 1000 wide, x=100 and
        // width=50 would become x=850, so the right edge lands where the left one was.
        r.x = ProjectDefines.CanvasWidth - ( r.x + r.width );
        po.setBoundary( r );

        //
        // Flip the rotation
        //
        po.setRotation( -po.getPropertyValueInt( "rotation" ) );

        //
        // Flip the object
        //
        if ( po instanceof TextObject || ( po instanceof ImageObject && po.getPropertyValue( "fileName" ) == null ) ) {}
        else
        {
            po.setPropertyValueBoolean( "mirror", !po.getPropertyValueBoolean( "mirror" ) );
        }

        //
        // If it's a group - recurse through the members
        //
        if ( po instanceof GroupObject )
        {
            for ( PageObject p : ( (GroupObject) po ).getGroupObjects() )
            {
                // Members join the undo before they are changed, so their prior state can be
                // restored.
                undo.addElement( p );

                // Each member's own mirror flag is saved and restored around the recursion, so
                // members move and rotate with the group without their flag toggling.
                boolean mirror = p.getPropertyValueBoolean( "mirror" );
                mirrorObject( p, undo );
                p.setPropertyValueBoolean( "mirror", mirror );
            }
        }
    }


    /**
     * Converts the selected image to an embellishment or back, copying its properties and dropping
     * those the new type does not use. Posts no undo and always returns true.
     */
    public boolean doChange()
    {
        ProjectComponent page = app.getCanvas().getCurrentRendering();
        PageObject po = app.getCanvas().getSelectedObject();

        if ( po != null )
        {
            // Deselected and cleaned before its properties are copied, so the copy does not start
            // out selected.
            po.setSelected( false );
            po.clean();

            PageObject copyPage = null;

            //
            // Convert to embellish
            //
            if ( po instanceof ImageObject )
            {
                copyPage = new EmbellishObject( page );
                po.copyPropertiesTo( copyPage );

                copyPage.removeProperty( "dropShadow" );
                copyPage.removeProperty( "shadow" );
                copyPage.removeProperty( "shadowred" );
                copyPage.removeProperty( "shadowgreen" );
                copyPage.removeProperty( "shadowblue" );
                copyPage.removeProperty( "offsetx" );
                copyPage.removeProperty( "offsety" );
                copyPage.removeProperty( "shadowopacity" );
                copyPage.removeProperty( "blur" );
                copyPage.removeProperty( "matte" );
                copyPage.removeProperty( "mattered" );
                copyPage.removeProperty( "mattegreen" );
                copyPage.removeProperty( "matteblue" );
                copyPage.removeProperty( "mattewidth" );
                copyPage.removeProperty( "SubImage" );
                copyPage.removeProperty( "sX" );
                copyPage.removeProperty( "sY" );
                copyPage.removeProperty( "sW" );
                copyPage.removeProperty( "sH" );
            }
            //
            // Convert from embellish
            //
            else if ( po instanceof EmbellishObject )
            {
                copyPage = new ImageObject( page );
                po.copyPropertiesTo( copyPage );

                copyPage.removeProperty( "flip" );
                copyPage.removeProperty( "mirror" );
            }

            //
            // Swap new for old
            //
            if ( copyPage != null )
            {
                List objects = page.getPageObjects();
                // Putting the copy at the same index keeps the object's stacking order on the
                // page.
                int index = objects.indexOf( po );
                objects.remove( index );
                objects.add( index, copyPage );
            }
        }

        app.getCanvas().render();
        app.setToolbarsForSelection();

        return true;
    }


    /**
     * Turns the selected image into the page background as one compound undo step. Non-image
     * selections only re-render.
     */
    public void setImageAsBackground()
    {
        ProjectComponent page = app.getCanvas().getCurrentRendering();
        PageObject po = app.getCanvas().getSelectedObject();
        BackgroundObject bgRef = null;

        if ( po != null )
        {
            //
            // Make sure we are selecting an image
            //
            po.setSelected( false );
            po.clean();

            if ( po instanceof ImageObject )
            {
                CompoundEdit bg = new CompoundEdit();
                boolean newBG = false;

                //
                // Get current background or create it
                //
                bgRef = page.getBackgroundObject();
                // A page without a background gets one, and its addition is recorded so undo
                // removes it again.
                if ( bgRef == null )
                {
                    bgRef = new BackgroundObject( page );
                    newBG = true;
                    page.addPageObject( bgRef );
                    bg.addEdit( new Undo_AddEdit( page, bgRef ) );
                }

                //
                // Remove the object for the array of page objects
                //
                int index = page.getPageObjects().indexOf( po );
                page.removePageObject( index );

                // The index is kept so undo puts the image back at its old stacking position.
                bg.addEdit( new Undo_RemoveEdit( page, po, index ) );

                //
                // If this was not a new bg setting
                // then add this to the stack for an undo
                //
                if ( !newBG )
                {
                    // Old background values are captured here, before the changes below overwrite
                    // them: type 1 (a color) records type and fillColor, any other type records
                    // fileName and hiresFileName.
                    int type = bgRef.getPropertyValueInt( "type" );

                    //
                    // The background was a color
                    //
                    if ( type == 1 )
                    {
                        Undo_PropertyEdit undo = new Undo_PropertyEdit( bgRef, "Background Setting", "type", type );
                        undo.addElement( "fillColor", bgRef.getPropertyValueInt( "fillColor" ) );
                        bg.addEdit( undo );
                    }
                    //
                    // The background was a texture
                    //
                    else
                    {
                        String texturePath = bgRef.getPropertyValue( "fileName" );

                        Undo_PropertyEdit undo = new Undo_PropertyEdit( bgRef, "Background Setting", "fileName", texturePath );
                        undo.addElement( "hiresFileName", bgRef.getPropertyValue( "hiresFileName" ) );
                        bg.addEdit( undo );
                    }
                }

                // Closed before the properties change; the edits above already hold the prior
                // values.
                bg.end();

                //
                // Initialize this new BG
                //
                bgRef.removeProperty( "fillColor" );
                bgRef.removeProperty( "GradientDefinition" );
                bgRef.removeProperty( "imageopacity" );
                bgRef.removeProperty( "tileBackground" );
                // Type 2 marks an image background; color, gradient, opacity and tiling settings
                // are cleared first.
                bgRef.setPropertyValueInt( "type", 2 );

                // Each path is copied only when the image has one; a missing value leaves the
                // background's existing entry in place.
                String path = po.getPropertyValue( "fileName" );
                if ( path != null )
                {
                    bgRef.setPropertyValue( "fileName", path );
                }

                path = po.getPropertyValue( "originalFile" );
                if ( path != null )
                {
                    bgRef.setPropertyValue( "originalFile", path );
                }

                path = po.getPropertyValue( "hiresFileName" );
                if ( path != null )
                {
                    bgRef.setPropertyValue( "hiresFileName", path );
                }

                app.getUndo().postEdit( bg );

                //
                // Must be last
                //
                bgRef.setInitFlag( false );

                app.setProjectDirty();
                ( (Page) page ).redraw = true;
            }
        }

        app.getCanvas().render();
        app.setToolbarsForSelection();
    }


    ////////////////////////////////////////////////////////////////////////////////////
    // doClear
    ////////////////////////////////////////////////////////////////////////////////////
    public void doClear()
    {
        deleteSelectedObject();
    }


    ////////////////////////////////////////////////////////////////////////////////////
    // doSelectAll
    ////////////////////////////////////////////////////////////////////////////////////
    public void doSelectAll()
    {
        final PageObject po = app.getCanvas().getSelectedObject();
        // While a text object is being edited, select-all applies to its text instead of the page
        // objects.
        if ( po != null && po instanceof TextObject && ( (TextObject) po ).isEditing() )
        {
            ( (TextObject) po ).getTextEditor().selectAll();

            // Focus is requested after the current event finishes, and the selection is looked up
            // again at that point.
            SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    ( (TextObject) app.getCanvas().getSelectedObject() ).getTextEditor().requestFocus();
                }
            } );

            return;
        }

        app.getCanvas().selectAllObjects();
        app.setToolbarsForSelection();
        app.getCanvas().render();
    }


    ////////////////////////////////////////////////////////////////////////////////////
    // doFinalizeHelp
    ////////////////////////////////////////////////////////////////////////////////////
    public void doFinalizeHelp()
    {
        String path = Res.get( "ComponentsDir" ) + File.separator + Res.get( "HelpSystem" ) + File.separator + Res.get( "FinalizeProject" );
        File file = new File( path );

        // No fallback here: a missing help file does nothing.
        if ( file.exists() )
        {
            RichTextLaunch.launchRichTextPage( file.getAbsolutePath() );
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////
    // doCheckForUpdates
    ////////////////////////////////////////////////////////////////////////////////////
    public void doCheckForUpdates()
    {
        try
        {
            // The first three bytes of the version resource are read as a decimal number and
            // compared with CurrentVersion; for example, "105" against "104" reports an update.
            URL url = new URL( Res.get( "VersionURL" ) );

            InputStream is = url.openStream();
            byte[] ba = new byte[3];
            // Bytes become a String in the platform default charset.
            is.read( ba );

            String lastVersion = new String( ba );

            String thisVersion = Res.get( "CurrentVersion" );

            if ( Integer.parseInt( lastVersion ) > Integer.parseInt( thisVersion ) )
            {
                Object[] options = { Res.get( "Continue" ) };

                JOptionPane.showOptionDialog( app.getFrame(), MessageFormat.format( Res.get( "UpdateAvailable" ), Res.get( "AppName" ) ), Res.get( "AppName" ), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[ 0 ] );

                // The downloads page opens once the dialog closes, since Continue is the only
                // option.
                WebApp.launchWebPage( Res.get( "MemoryMixerDownloads" ) );
            }
            else
            {
                JOptionPane.showMessageDialog( app.getFrame(), MessageFormat.format( Res.get( "UpToDate" ), Res.get( "AppName" ) ), Res.get( "AppName" ), JOptionPane.INFORMATION_MESSAGE );
            }
        }
        catch ( Exception ex )
        {
            ErrorHandler.logError( ex );
            JOptionPane.showMessageDialog( app.getFrame(), Res.get( "NoUpdateFound" ), Res.get( "AppName" ), JOptionPane.WARNING_MESSAGE );
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // doUsersGuide
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void doUsersGuide()
    {
        String path = Res.get( "DocsDir" ) + File.separator + Res.get( "UserGuideFile" );
        File file = new File( path );

        // The local document is used when present; otherwise the online copy opens.
        if ( file.exists() )
        {
            RichTextLaunch.launchRichTextPage( file.getAbsolutePath() );

            return;
        }

        WebApp.launchWebPage( Res.get( "UsersGuide.online.url" ) );
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // doTutorial
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void doTutorial()
    {
        String path = Res.get( "DocsDir" ) + File.separator + Res.get( "TutorialFile" );
        File file = new File( path );

        if ( file.exists() )
        {
            RichTextLaunch.launchRichTextPage( file.getAbsolutePath() );

            return;
        }

        WebApp.launchWebPage( Res.get( "Tutorials.online.url" ) );
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // doSupport
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void doSupport()
    {
        String path = Res.get( "DocsDir" ) + File.separator + Res.get( "SupportFile" );
        File file = new File( path );

        if ( file.exists() )
        {
            RichTextLaunch.launchRichTextPage( file.getAbsolutePath() );

            return;
        }

        WebApp.launchWebPage( Res.get( "Support.online.url" ) );
    }


    public void doRegister()
    {
        RegisterDlg dlg = new RegisterDlg( app.getFrame(), true );
        dlg.setVisible( true );
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // doLaunchRegistrationPage
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void doLaunchRegistrationPage()
    {
        try
        {
            //
            // Get the root preferences node
            //
            Preferences root = Preferences.systemRoot();

            if ( root.nodeExists( "com/gallarel/" + Res.get( "PreferencesNode" ) ) )
            {
                Preferences node = root.node( "com/gallarel/" + Res.get( "PreferencesNode" ) );

                String user = node.get( "User", "first last" );
                // User must contain a space: token 0 is the first name and token 1 the last name.
                // A single word throws, is logged below, and no page opens.
                String[] token = user.split( " " );

                // Each default applies only when its key is absent.
                String zipCode = node.get( "Zip", "00000" );
                String key = node.get( "Key", "000000000000000000000000" );

                // Every value is URL-encoded as UTF-8 before being added to the query string.
                String args = "?last_name=" + URLEncoder.encode( token[ 1 ], "UTF-8" );
                args += "&first_name=" + URLEncoder.encode( token[ 0 ], "UTF-8" );
                args += "&zip=" + URLEncoder.encode( zipCode, "UTF-8" );
                args += "&key=" + URLEncoder.encode( key, "UTF-8" );

                WebApp.launchWebPage( Res.get( "MemoryMixerDotcom" ) + Res.get( "MMixerRegister" ) + args );
            }
        }
        catch ( Exception ex )
        {
            ErrorHandler.logError( ex );
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    // doGoToMemoryMixerDotcom
    //////////////////////////////////////////////////////////////////////////////////////////
    public void doGoToMemoryMixerDotcom()
    {
        WebApp.launchWebPage( Res.get( "MemoryMixerDotcom" ) );
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    // doMoveTo()
    //
    // Moves the selected component(s) to another category
    //////////////////////////////////////////////////////////////////////////////////////////
    public void doMoveTo()
    {
        TreePath[] path = app.getProjTree().getJTree().getSelectionPaths();

        //
        // Make sure there are selected items
        //
        if ( path != null && path.length > 0 )
        {
            SectionSelector selector = new SectionSelector( app.getFrame(), project );
            selector.setLocationRelativeTo( app.getFrame() );
            selector.setVisible( true );

            //
            // User selected an Item
            //
            if ( selector.success )
            {
                ProjectComponent newParent = selector.getSelectedComponent();
                DefaultMutableTreeNode newMommy = app.getProjTree().getTreeNode( newParent );

                //
                // Skip any node that has an ancestor
                // which is also in the selection list
                //
                for ( int loop = path.length - 1; loop >= 0; loop-- )
                {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path[ loop ].getLastPathComponent();
                    ProjectComponent parentComponent = ( (ProjTreeNode) node.getUserObject() ).getNodeComponent();

                    // Locked components are never moved.
                    if ( !parentComponent.isLocked() )
                    {
                        if ( isAncestorInList( path, node ) ) {}
                        else
                        {
                            //
                            // Move it to this parent
                            //
                            app.getProjTree().insertProjectTreeNode( newMommy, node, true, 1 );
                        }
                    }
                }

                // Marked dirty whenever the user confirms a target, even if every selected node
                // was skipped.
                projectDirty = true;
            }

            // Disposed whether or not a target was chosen.
            selector.dispose();
        }
    }


    /**
     * True when some other selected node is an ancestor of child; moving that ancestor already
     * carries child with it.
     */
    public boolean isAncestorInList( TreePath[] path, DefaultMutableTreeNode child )
    {
        TreePath[] newPath = path;

        for ( TreePath treePath : newPath )
        {
            TreeNode parent = (TreeNode) treePath.getLastPathComponent();

            // isNodeAncestor counts a node as its own ancestor, so the child's own path is
            // excluded first.
            if ( child != parent )
            {
                if ( child.isNodeAncestor( parent ) )
                {
                    return true;
                }
            }
        }

        return false;
    }
    private File currentProjectFile;

    public boolean openProject(File projFile)
    {
        boolean opened = false;
        app.closeStartingPoints();

        // refuse to open while any owned dialog is still showing
        Window[] ownedWindows = app.getFrame().getOwnedWindows();
        if (ownedWindows != null) {
            for (Window window : ownedWindows) {
                if (window.isShowing()) {
                    JOptionPane.showMessageDialog(window, Res.get("CloseDlgsMsg"), "", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }
            }
        }

        // A bundle folder is resolved to the project file inside it. A name without the bundle
        // extension must sit in a folder with an Objects subfolder, and that folder must not be
        // the projects directory itself. Any other file must have a parent folder named like its
        // base name.
        if (projFile.isDirectory() && projFile.getName().endsWith(Res.get("supported.bundle_ext"))) {
            projFile = ProjectUtils.getProjectPath(projFile);
            if (projFile == null || !projFile.exists()) {
                JOptionPane.showMessageDialog(app.getFrame(), Res.get("NoProjectFolderWarn"), Res.get("AppName"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else if (!projFile.getName().contains(Res.get("supported.bundle_ext"))) {
            File parentFolder = projFile.getParentFile();
            File objectsFolder = new File(parentFolder, Res.get("Objects_low"));
            if (!objectsFolder.exists() || parentFolder.getName().equals(Res.get("ProjectsDir"))) {
                String baseName = FileUtils.getFileNameExtensionRemoved(projFile.getName());
                String msg = Res.format("OpenProjectNoObjects", Res.get("AppName"), Res.get("Common.project"),
                        projFile.getName(), baseName, Res.get("ContactTechSupport"));
                JOptionPane.showMessageDialog(app.getFrame(), msg, "", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
            // Opening is refused only when the folder is neither readable nor writable. A
            // read-only file is warned about further down, but it still opens.
            if (!parentFolder.canRead() && !parentFolder.canWrite()) {
                String msg = Res.format("OpenProjectNoAccess", Res.get("AppName"), Res.get("Common.project"),
                        Res.get("ProjectsDir"), Res.get("ContactTechSupport"));
                JOptionPane.showMessageDialog(app.getFrame(), msg, "", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
            if (Utility.isMacOS() && FeatureMap.getInstance().get("ProjectBundleExtensions")) {
                RenameAlbumAction renameAction = (RenameAlbumAction) ActionFactory.getAction(RenameAlbumAction.class);
                // The files are renamed to the parent folder name plus the bundle extension. A
                // null result keeps the original path.
                File renamedFile = renameAction.renameAlbumFiles(projFile,
                        projFile.getParentFile().getName() + Res.get("supported.bundle_ext"));
                if (renamedFile != null) {
                    projFile = renamedFile;
                }
            }
        } else if (projFile.isFile() && !projFile.getParentFile().getName()
                .equals(FileUtils.getFileNameExtensionRemoved(projFile.getName()))) {
            JOptionPane.showMessageDialog(app.getFrame(), Res.get("NoProjectFolderWarn"), Res.get("AppName"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Reopening the same file drops "newProject" from the current project before the close
        // action runs.
        if (projFile.equals(projectFile)) {
            project.removeProperty("newProject");
        }

        int closeResult = 0;
        if (projectFile != null) {
            closeResult = ActionFactory.getAction(CloseAlbumAction.class).doAction();
        }
        // When no project is open closeResult stays 0, so opening goes on. Any close result other
        // than 2 continues.
        if (closeResult != 2) {
            app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (projFile.exists() && !projFile.canWrite()) {
                JOptionPane.showMessageDialog(app.getFrame(), Res.get("ProjFileLocked"),
                        MessageFormat.format(Res.get("PBErrorTitle"), Res.get("AppName")), JOptionPane.PLAIN_MESSAGE);
            }

            // a copy left in "_tmp" means the last session ended without saving
            File tmpFolder = new File(projFile.getParentFile(), "_tmp");
            File crashFile = new File(tmpFolder, projFile.getName());
            if (tmpFolder.exists() && crashFile.exists()) {
                logger.debug("Project crash file exists!");
                JLabel label = new JLabel(Utility.format(Res.get("OpeningUnsavedProject"),
                        projFile.getParentFile().getName(), Res.get("AppName")));
                label.setPreferredSize(new Dimension(480, 100));
                String[] options = {Res.get("Keep"), Res.get("Discard")};
                int choice = JOptionPane.showOptionDialog(app.getFrame(), label,
                        projFile.getParentFile().getName(), JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                if (choice == 0) {
                    File restoredFile = new File(projFile.getAbsolutePath());
                    File backupFile = new File(restoredFile.getParentFile(), "_" + restoredFile.getName());
                    // An earlier "_" backup is removed first, since renameTo may fail when the
                    // target already exists.
                    if (backupFile.exists()) {
                        backupFile.delete();
                    }
                    // restoredFile is the same path as projFile. The current file moves aside to
                    // "_" plus its name, and the crash copy takes its place. projFile is only
                    // reassigned when both renames succeed.
                    if (projFile.renameTo(backupFile) && crashFile.renameTo(restoredFile)) {
                        projFile = restoredFile;
                    }
                } else {
                    crashFile.delete();
                }
            }

            boolean loaded = true;
            try {
                projectFile = projFile;
                project = ProjectUtils.createProjectFromZipFile(projectFile);
                // A project with an "MBLite" property is not opened, and the method returns false.
                if (project.getPropertyValue("MBLite") != null) {
                    return false;
                }
                projectDirty = false;
                projUtils = project.projUtils;
                if (!projUtils.checkMainProjectFolderExists()) {
                    JOptionPane.showMessageDialog(app.getFrame(), Res.get("NoProjectFolderWarn"),
                            Res.get("MainWindowName"), JOptionPane.ERROR_MESSAGE);
                    closeProject();
                    return false;
                }
                boolean sizeChanged = setupProjectSize();
                app.getPageTable().getJList().setFixedCellWidth(PageTable.PageCellWidth);
                project.setName(project.getPropertyValue("title"));

                DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(new ProjTreeNode(project));
                app.getProjTree().setSelectNewNodes(false);
                app.getProjTree().clear();
                app.getProjTree().setRoot(rootNode);
                buildSubTree(project, null);
                app.getProjTree().setSelectNewNodes(true);
                app.getProjTree().getJTree().expandRow(0);
                opened = true;

                app.getCanvas().cleanUp();
                app.getCanvas().resetCanvas();

                // restore the saved zoom without firing the combo box action
                ZoomCanvasAction zoomAction = (ZoomCanvasAction) ActionFactory.getAction(ZoomCanvasAction.class);
                String zoomPercent = Prefs.getInstance().getProperty("CanvasZoomPercent");
                if (zoomPercent != null) {
                    Action comboAction = zoomAction.getComboBox().getAction();
                    // The combo box action is detached while the item is set and then put back, so
                    // later user choices still zoom.
                    zoomAction.getComboBox().setAction(null);
                    zoomAction.getComboBox().setSelectedItem(zoomPercent);
                    zoomAction.getComboBox().setAction(comboAction);
                } else {
                    zoomAction.resetZoom();
                }

                Page.resetPage();
                // get(0) needs at least one subcomponent. An empty project throws here, and the
                // generic catch reports it.
                ProjectComponent firstComponent = (ProjectComponent) project.getSubComponents().get(0);
                setupPageTable(firstComponent);

                Ruler horizontalRuler = app.getRuler(0);
                if (horizontalRuler != null) {
                    horizontalRuler.setRulerLength(ProjectDefines.CanvasWidth);
                    horizontalRuler.clearGuides();
                    String guides = project.getPropertyValue("projectGuidesH");
                    if (guides != null) {
                        for (String guide : Utility.toArray(guides)) {
                            // A non-numeric guide entry throws NumberFormatException, which the
                            // generic catch reports.
                            horizontalRuler.addPageGuide(Integer.valueOf(guide));
                        }
                    }
                }
                Ruler verticalRuler = app.getRuler(1);
                if (verticalRuler != null) {
                    verticalRuler.setRulerLength(600);
                    verticalRuler.clearGuides();
                    String guides = project.getPropertyValue("projectGuidesV");
                    if (guides != null) {
                        for (String guide : Utility.toArray(guides)) {
                            verticalRuler.addPageGuide(Integer.valueOf(guide));
                        }
                    }
                }

                // Undo history is cleared before the first render, so undo cannot reach edits made
                // to the previously open project.
                app.getUndoManager().discardAllEdits();
                app.getCanvas().render(firstComponent);
                app.refreshUndoRedo();
                // Row 1 is the first node under the root that was expanded above.
                app.getProjTree().getJTree().setSelectionRow(1);
                app.setCommandStates();
                app.getFrame().requestFocus();
                app.getAlbumEditPanel().setStateForPage(app.getCanvas().getCurrentRendering());
                if (!app.isCanvasMaximized()) {
                    app.selectFrameForSelectedPage();
                }
                Prefs.getInstance().addProperty_Reorder("Recent", projFile.getPath());
                app.getFileMenu().removeAll();
                app.addFileMenuItems();
                app.getFrame().setTitle(getWindowTitle());
                app.getFillGauge().setGaugeProject(project, projectFile);
                app.getFillGauge().setPopMenu(project);
                // projectDirty was reset to false when loading began, so this save only runs when
                // a later step set it during loading. A size conversion suppresses the immediate
                // save and is flagged through the message below instead.
                if (projectDirty && !sizeChanged) {
                    ActionFactory.getAction(SaveAlbumAction.class).doAction();
                }

                // tell the user when an album from an older version was converted
                VersionStringComparator comparator = new VersionStringComparator();
                if (sizeChanged
                        && comparator.compare(project.getPropertyValue("version"), Res.get("BuilderVersion")) < 0) {
                    // The message is queued so it appears after the open has finished. The project
                    // is marked dirty only after the user dismisses it, so the converted album is
                    // offered for saving.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public final void run() {
                            String msg = MessageFormat.format(Res.get("ConvertAlbumMsg"), Res.get("AppName"));
                            JXLabel wrappedLabel = Utility.getWrappedLabel(msg, Utility.isMacOS() ? 400 : 350);
                            JOptionPane.showMessageDialog(app.getCanvas(), wrappedLabel,
                                    Res.get("AppName"), JOptionPane.INFORMATION_MESSAGE);
                            projectDirty = true;
                            app.setCommandStates();
                        }
                    });
                }
            } catch (JDOMException e) {
                loaded = false;
                Throwable cause = e.getCause();
                // An EOFException cause gets the plain open-error message. Any other cause is
                // reported as is, and without a cause the JDOMException itself is shown.
                if (cause instanceof EOFException) {
                    ErrorHandler.handleError(Res.get("ProjectOpenError"), app.getFrame());
                } else if (cause != null) {
                    ErrorHandler.handleError(e.getCause(), app.getFrame());
                } else {
                    ErrorHandler.handleError(e, app.getFrame());
                }
            } catch (Exception e) {
                loaded = false;
                ErrorHandler.handleError(e, app.getFrame());
            }
            if (loaded) {
                // Each successful open copies the project file into the "Restore" folder.
                // doRestoreXML lists that same folder.
                String restoreFolder = projUtils.getProjectMainFolder() + File.separator + "Restore";
                if (restoreFolder != null) {
                    FileUtils.createOpenBackupOfProjectFile(projectFile, restoreFolder);
                }
                ((AppFrame) app).fireProjectEvent(ProjectEvent.EVENT.OPENED);
            }
            app.getFrame().setCursor(Cursor.getDefaultCursor());
        }
        Utility.getFonts();
        return opened;
    }

    /**
     * Returns true when the project needs converting: output sizes were missing and defaults were
     * written, convertProjectPages reported a change, or projectType was missing. With no stored
     * sizes the default is 3300 x 2550, "square" gives 3600 x 3600 and "portrait" gives 2550 x
     * 3300.
     */
    protected boolean setupProjectSize() {
        boolean success = false;
        int MaxWidthSize = 3300;
        int MaxHeightSize = 2550;
        
        // the max output sizes are recorded in the project file
        if (project.getPropertyValue("maxOutputWidth") == null) {
            if (project.getPropertyValueBoolean("square")) {
                MaxWidthSize = 3600;
                MaxHeightSize = 3600;
            } else if (project.getPropertyValueBoolean("portrait")) {
                MaxWidthSize = 2550;
                MaxHeightSize = 3300;
            }
            project.setPropertyValueInt("maxOutputWidth", MaxWidthSize);
            project.setPropertyValueInt("maxOutputHeight", MaxHeightSize);
            success = true;
        } else {
            MaxWidthSize = project.getPropertyValueInt("maxOutputWidth");
            MaxHeightSize = project.getPropertyValueInt("maxOutputHeight");

            // if we need to fixup project size, then just convert all pages in the project
            if (MaxWidthSize == 2550 && MaxHeightSize == 3300) {
                success = convertProjectPages();
                MaxWidthSize = project.getPropertyValueInt("maxOutputWidth");
                MaxHeightSize = project.getPropertyValueInt("maxOutputHeight");
            }
        }
        ProjectDefines.setMaxOutputSize(MaxWidthSize, MaxHeightSize);

        // scale all text objects in the project when the output size was changed
        if (success) {
            if (!FeatureMap.getInstance().get("DisableFontScaling")) {
                TextScaleAction tsa = (TextScaleAction) ActionFactory.getAction(TextScaleAction.class);
                tsa.scaleAllTextObjectFontSizes(project);
            }
        }
        
        String projectType = project.getPropertyValue("projectType");
        if (projectType == null) {
            project.setPropertyValue("projectType", ProjectDefines.ProjectType.CUSTOM.toString());
            success = true;
        }
        
        return success;
    }
    

    /**
     * The base version changes nothing and returns false, so stored 2550 x 3300 sizes stay as they
     * are and no text is rescaled.
     */
    protected boolean convertProjectPages() {
        // default does nothing; subclasses may override
        boolean success = false;
        return success;
    }

    /**
     * Only Category components become tree nodes, and their children are added recursively. The
     * top-level call passes a null parent, so the nodes go under the root.
     */
    public void buildSubTree(ProjectComponent root, DefaultMutableTreeNode parentNode) {
        List subProjComps = root.getSubComponents();
        DefaultMutableTreeNode newNode;
        ProjTreeNode userObject;
        ProjectComponent projComp;

        Iterator jit = subProjComps.iterator();
        while (jit.hasNext()) {
            projComp = (ProjectComponent) jit.next();
            userObject = new ProjTreeNode(projComp);
            if (projComp instanceof Category) {
                newNode = app.getProjTree().buildNode(parentNode, userObject, true);
                buildSubTree(projComp, newNode);
            }
        }
    }

    public void deleteSelectedObject() {
        app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (app.getCanvas().deleteSelectedObjects()) {
            projectDirty = true;
        }

        app.setToolbarsForSelection();

        app.getFrame().setCursor(Cursor.getDefaultCursor());
        app.getCanvas().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Lock the selected object(s).  Note that this will render the
     * canvas.
     */
    public void doLockSelectedObjects()
    {
        List selectedPageObjects = app.getCanvas().getSelectedObjects();
        if (!selectedPageObjects.isEmpty())
        {
            CompoundEdit page = new CompoundEdit();
            // Lock the objects in reverse order, so when they're
            // unlocked they are in the correct order
            for (int i = selectedPageObjects.size() - 1; i >= 0; i--)
            {
                PageObject object = (PageObject)selectedPageObjects.get(i);
                page.addEdit(new Undo_Lock(object));
                // Objects are deselected before locking so that none stay in the selection once
                // locked.
                object.setSelected(false);
                object.setLocked(true);
            }
            page.end();
            app.getUndo().postEdit(page);
        }
        // The project is marked dirty and the canvas redrawn even when nothing was selected.
        projectDirty = true;
        app.setToolbarsForSelection();
        app.getCanvas().render();
    }

    public void doUnlockAllObjects()
    {
        final ProjectComponent page = app.getCanvas().getCurrentRendering();
        if (page != null)
        {
            // this only goes through objects on the current page (which
            // is only one or two pages in a spread)

            List objects;
            if ((objects = page.getPageObjects()) != null)
            {
                // Save unlocking operations with an undo edit
                CompoundEdit edit = new CompoundEdit();
                // Only objects that were locked get an Undo_Lock entry. Every object on the page
                // is still set unlocked.
                for (Object object2 : objects) {
                    PageObject po = (PageObject) object2;
                    if (po.isLocked())
                        edit.addEdit(new Undo_Lock(po));
                    po.setLocked(false);
                }
                edit.end();
                app.getUndo().postEdit(edit);
            }
        }
        projectDirty = true;
    }

    public void doUngroupAllObjects()
    {
        ungroupSubComponents(getProject());
        app.setCommandStates();
        JOptionPane.showMessageDialog(app.getFrame(), "Everything's ungrouped!");
    }
    /**
     * Every subcomponent, categories included, has its page objects ungrouped, and categories are
     * then walked recursively.
     */
    private void ungroupSubComponents(ProjectComponent root)
    {
        for (ProjectComponent subComp : root.getSubComponents())
        {
            ungroupPageObjects(subComp);
            if (subComp instanceof Category)
            {
                ungroupSubComponents(subComp);
            }
        }
    }
    private void ungroupPageObjects(ProjectComponent subComp)
    {
        // Each pass removes at most one group and then rescans from the start, because
        // removePageObject changes the list being iterated. With three groups on a page this takes
        // four passes, and the last one finds none and returns.
        while (subComp != null)
        {
            List pageObjects = subComp.getPageObjects();
            // A component without a page object list has nothing to ungroup.
            if (pageObjects == null)
                break;

            // separate loop-- a group could already exist in the
            // current spread (subComp)
            boolean groupFound = false;
            Iterator iter = pageObjects.iterator();
            while (!groupFound && iter.hasNext())
            {
                PageObject po = (PageObject)iter.next();
                if (po instanceof GroupObject)
                {
                    groupFound = true;
                    GroupObject group = (GroupObject)po;
                    List groupedObjects = group.getGroupObjects();
                    // The members are copied with toArray first, because removeFromGroup may
                    // change groupedObjects while they are walked.
                    for (Object object : groupedObjects.toArray())
                    {
                        group.removeFromGroup((PageObject)object);
                    }
                    groupedObjects.clear();
                    group.clean();
                    int index = subComp.getPageObjects().indexOf(group);
                    subComp.removePageObject(index);
                    projectDirty = true;
                }
            }
            // if no groups exist in the current iteration of the outer
            // loop, we're done
            pageObjects = subComp.getPageObjects();
            groupFound = false;
            iter = pageObjects.iterator();
            while (!groupFound && iter.hasNext())
            {
                PageObject po = (PageObject)iter.next();
                if (po instanceof GroupObject)
                {
                    groupFound = true;
                }
            }
            if (!groupFound)
                return;
        }
    }

    public void doEditSelectedObj()
    {
        List selectedObjects = app.getCanvas().getSelectedObjects();
        // Editing happens only when exactly one object is selected. A multiple selection is
        // ignored.
        if (selectedObjects != null && !selectedObjects.isEmpty())
        {
            if (selectedObjects.size() == 1)
            {
                PageObject pageObject = (PageObject)selectedObjects.get(0);
                doEditObj(pageObject);
            }
        }
    }

    public void doEditObj(final PageObject pageObject)
    {
        if (pageObject == null)
            return;
        // The edit is deferred to a later event so that the current event finishes first.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public final void run() {
                PageObject obj = pageObject;
                // A spanner is edited through its linked object, unless that object is a text or
                // paint object. In that case, or when nothing is linked, no editor below is picked
                // for it.
                if ((obj instanceof SpannerObject)) {
                    PageObject linkedObject = ((SpannerObject)pageObject).getLinkedObject();
                    if ((linkedObject != null) && !(linkedObject instanceof TextObject) && !(linkedObject instanceof PaintObject)) {
                        obj = linkedObject;
                    }
                }
            // TextArtObject is tested before TextObject, so text art goes to its own action even
            // if it is also a TextObject.
            if (obj instanceof TextArtObject) {
                ((EditTextArtAction)ActionFactory.getAction(EditTextArtAction.class)).doAction((TextArtObject)obj);
            } else if (obj instanceof TextObject) {
                doEditTextObject((TextObject)obj);
            } else if (obj instanceof ImageObject) {
                doEditImageObject((ImageObject)obj);
            } else if (obj instanceof LinkObject) {
                doEditLinkObject((LinkObject)obj);
            } else if (obj instanceof ShapeObject) {
                doEditShapeObject((ShapeObject)obj);
            } else if (obj instanceof EmbellishObject) {
                doEditEmbellishObject((EmbellishObject)obj);
            } else if (obj instanceof StampObject) {
                doEditStampObject((StampObject)obj);
            } else if (obj instanceof CalendarObject) {
                doEditCalendar((CalendarObject)obj);
            } else if ((obj instanceof PaintObject)) {
                doEditPaintObject((PaintObject)obj);
            }
        }
        });
    }


    public boolean doNudgeSelection(int keyCode)
    {
        // Each arrow key moves the selection one unit. Any other key gives a zero offset, but the
        // update still runs.
        int nudgeAmt = 1;
        
        int deltaX = 0;
        int deltaY = 0;

        switch (keyCode)
        {
            case KeyEvent.VK_LEFT:
                deltaX = nudgeAmt * -1;
                break;
            case KeyEvent.VK_UP:
                deltaY = nudgeAmt * -1;
                break;
            case KeyEvent.VK_RIGHT:
                deltaX = nudgeAmt;
                break;
            case KeyEvent.VK_DOWN:
                deltaY = nudgeAmt;
                break;
            default:
                break;
        }
        Rectangle offsets = new Rectangle(deltaX, deltaY, 0, 0);
        
        // Effectively "disable" snap-to-grid for nudging.
        boolean origSnapToGridVal = ProjectCanvas.snapToGrid;
        // The flag is static, so it is put back right after the update and other moves keep
        // snapping.
        ProjectCanvas.snapToGrid = false;
        ChangeObjectData data = new ChangeObjectData(offsets, ChangeObjectData.Action.MOVE);
        app.getCanvas().update(null, data);
        ProjectCanvas.snapToGrid = origSnapToGridVal;
        
        // The result is always false, whichever key was pressed.
        return false;
    }

    /**
     * The open project is torn down without a save prompt. The user then picks a project folder,
     * and a chosen backup from its "Restore" folder is copied over the project file and opened.
     */
    public void doRestoreXML()
    {
        // Close out the open project
        if (project != null)
        {
            app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            app.getUndoManager().discardAllEdits();
            app.refreshUndoRedo();

            // clean up the canvas
            app.getCanvas().cleanUp();

            // render an empty page
            app.getCanvas().render(null);
            app.getCanvas().setRoot(null);

            app.getProjTree().setRoot(null);
            app.getProjTree().clear();
            app.getStatusArea().setText("");

            projUtils.deleteTempFiles();
            app.getFillGauge().setGaugeLevel(0);
            project.clean();

            app.getFrame().setCursor(Cursor.getDefaultCursor());
            // These references are cleared only after clean-up, because project.clean and
            // deleteTempFiles still use them.
            project = null;
            projUtils = null;
            projectDirty = false;
            MemoryUtil.gc();

        }
        
        
        // The chooser starts in the last directory used, and a valid choice moves that to the
        // selected folder's parent.
        final JFileChooser fc = new JFileChooser(Prefs.getInstance().currDir);
        fc.setFileHidingEnabled(true);
        fc.setMultiSelectionEnabled(false);
        UsableFileFilter fileFilter = new UsableFileFilter(
                Res.get("proj_nodot_ext"),
                Res.get("ProjFileDesc"));
        fc.setFileFilter(fileFilter);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setApproveButtonText("Select " + Res.get("Common.Project"));
        int returnVal = fc.showOpenDialog(app.getCanvas());
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File file = fc.getSelectedFile();
            File restoreProjFile;
            // The folder must contain a file named after the folder plus the project extension.
            // Otherwise nothing happens.
            restoreProjFile = new File(file, file.getName() + Res.get("project_ext"));
            if (restoreProjFile.exists() && restoreProjFile.isFile())
            {
                Prefs.getInstance().currDir = file.getParentFile().getPath();
                final String restoreFolder = file.getAbsolutePath()+File.separator+"Restore";
                
                RestoreXmlDialog rsdlog = new RestoreXmlDialog();
                rsdlog.setLocationRelativeTo(app.getFrame());
                
                rsdlog.buildTable(restoreFolder);
                rsdlog.setVisible(true);
                if (rsdlog.success) {
                    File restoreProjectFile = rsdlog.getSelectedFile();
                    if (restoreProjFile.exists()) {
                        // The chosen backup overwrites the project file in place, and openProject
                        // then reopens it.
                        FileUtils.copyFile(restoreProjectFile, restoreProjFile);
                        openProject(restoreProjFile);
                    }
                }
            }
        }
    }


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
					if (result != JOptionPane.YES_OPTION) return;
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
				pageInfoPopup.useInfoBackgroundColor();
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
				String name = obj.getPropertyValue("id");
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

	public void doAdjustTreeSelection(int keyCode, int modifiers) {
    	// This acts only while the platform menu shortcut key (Ctrl or Command) is held.
    	if ((modifiers & Toolkit.getDefaultToolkit( ).getMenuShortcutKeyMask( )) != 0) {
    		JTree tree = app.getProjTree().getJTree();
    		int row = tree.getLeadSelectionRow();
    		
	        switch (keyCode) {
	        case KeyEvent.VK_LEFT:
	        	// collapse row
	        		tree.collapseRow(row);
	        	break;
	        case KeyEvent.VK_RIGHT:
	        	// expand row
	        	tree.expandRow(row);
	        	break;
	        case KeyEvent.VK_UP:
	    		// select prev row
	    		row = (row == 0) ? tree.getRowCount() : row;
	    		tree.setSelectionRow(row - 1);
	    		tree.scrollRowToVisible(row - 1);
	        	break;
	        case KeyEvent.VK_DOWN:
	    		// select next row
	    		if (row == (tree.getRowCount()-1))
	    			row = -1;
	    		tree.setSelectionRow(row + 1);
	    		tree.scrollRowToVisible(row + 1);
	        	break;
	       }    		
    	}
	}
	
	public void doRemoveMattes(Class<? extends PageObject> targetClass) {
		List list = app.getCanvas().getSelectedObjects();
		if (list == null)
			list = new ArrayList();

		// ImageObject picks the ".photos" message keys. Every other class picks ".shapes".
		String key = (targetClass.equals(ImageObject.class)) ? ".photos" : ".shapes";
		String msg;
		if (list.size() > 0) {
			msg = Res.get("RemoveSelectedMats" + key);
		}
		else
			msg = Res.get("RemoveAllMats" + key);

		Object [] options = { Res.get("Selected"), Res.get("ThisPage"), Res.get("AllPages") };
		msg = Utility.format(msg, options);

		Object [] finaloptions;
		if (list.size() > 0) {
			finaloptions = new String [4];
		}
		else
			finaloptions = new String [3];

		// Options are reversed: index 0 is All pages, 1 is This page and 2 is Selected, matching
		// the result checks below. With nothing selected the array has 3 slots and slot 2 is
		// overwritten by Cancel, so Selected is never offered.
		finaloptions[0] = options[2];
		finaloptions[1] = options[1];
		finaloptions[2] = options[0];

		// put the cancel button in the end of this array
		finaloptions[finaloptions.length-1] = Res.get("Cancel");

		int result = JOptionPane.showOptionDialog(app.getFrame(),
				msg, "",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				finaloptions,
				finaloptions[finaloptions.length-1]);

		// Cancel is always the last index (3 with a selection, 2 without), and -1 means the dialog
		// was closed. Both leave everything unchanged. Without a selection, result 2 is Cancel, so
		// the "do selected" branch cannot run.
		if (result != finaloptions.length-1 && result >= 0) {
			Page page = (Page) app.getCanvas().getCurrentRendering();
			if (result == 0) {
				// do all pages
				removeAllMattes(targetClass, page.getParent());
				app.getPageTable().repaintAllSlides();
			}
			else if (result == 1) {
				// do this slide only
				removeAllMattes(targetClass, page);
			}
			else if (result == 2) {
				// do selected
				for (int i=0; i < list.size(); i++) {
					PageObject po = (PageObject) list.get(i);
				
					if (targetClass.isInstance(po)) {
						if (po instanceof ImageObject) {
							// Only images that carry a matte property change, and their shadow
							// size is reset to the current bounds. Shapes lose their outline and
							// have the shadow rebuilt.
							if (po.getPropertyValue("matte") != null) {
								((ImageObject) po).setMatte(false);
								Rectangle rect = po.getBoundary();
								((ImageObject) po).setShadowWidthHeight(rect.width, rect.height);
								page.redraw = true;
							}
						}
						else if (po instanceof ShapeObject) {
							po.removeProperty("outlineThickness");
							po.removeProperty("outlineColor");
							((ShapeObject) po).resetShadow();// re-applies dropshadow
							page.redraw = true;
						}
					}
				}
				app.getCanvas().render();
			}
			app.setProjectDirty();
		}
	}
	
	

	public void doRemoveShadows() {
		doRemoveShadows(null);
	}

	public void doRemoveShadows(Class<? extends PageObject> targetClass) {
		List list = app.getCanvas().getSelectedObjects();
		if (list == null)
			list = new ArrayList();

		String objects = Res.get("Objects_low");
		// A null or unlisted class keeps the generic "Objects_low" label.
		if (targetClass != null) {
			if (targetClass == ShapeObject.class) {
				objects = Res.get("ShapeObs");
			}
			else if (targetClass == EmbellishObject.class) {
				objects = Res.get("EmbellishObs");
			}
			else if (targetClass == StampObject.class) {
				objects = Res.get("StampObs");
			}
			else if (targetClass == TextObject.class) {
				objects = Res.get("TextObs");
			}
			else if (targetClass == ImageObject.class) {
				objects = Res.get("ImageObs");
			}
		}

		Object [] options = { Res.get("Selected"), Res.get("ThisPage"), Res.get("AllPages") };

		String key;
		if (list.size() > 0) {
			key = "RemoveSelectedShadows";
		}
		else
			key = "RemoveAllShadows";

		String msg = Utility.formatRes(key, objects, options[0], options[1], options[2]);

		Object [] finaloptions;
		if (list.size() > 0) {
			finaloptions = new String [4];
		}
		else
			finaloptions = new String [3];

		// This uses the same reversed layout as doRemoveMattes: 0 is All pages, 1 is This page, 2
		// is Selected. Cancel replaces Selected when nothing is selected.
		finaloptions[0] = options[2];
		finaloptions[1] = options[1];
		finaloptions[2] = options[0];

		// put the cancel button in the end of this array
		finaloptions[finaloptions.length-1] = Res.get("Cancel");

		int result = JOptionPane.showOptionDialog(app.getFrame(),
				msg, "",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				finaloptions,
				finaloptions[finaloptions.length-1]);

		// Result 2 reaches the selected branch only when the array has 4 slots. A result of -1 or
		// the last index changes nothing.
		if (result != finaloptions.length-1 && result >= 0) {
			Page page = (Page) app.getCanvas().getCurrentRendering();
			if (result == 0) {
				// do all pages
				removeAllShadows(page.getParent(), targetClass);
				app.getPageTable().repaintAllSlides();
			}
			else if (result == 1) {
				// do this slide only
				removeAllShadows(page, targetClass);
			}
			else if (result == 2) {
				// do selected
				for (int i=0; i < list.size(); i++) {
					PageObject po = (PageObject) list.get(i);
					// A null targetClass means every selected object has its shadow removed.
					if (targetClass != null && !targetClass.isInstance(po)) {
						continue;
					}
					removeShadow(po);
					page.redraw = true;
				}
				app.getCanvas().render();
			}

			app.setProjectDirty();
		}
	}
	
	public void removeAllShadows(ProjectComponent pc, Class<?> targetClass) {
		Iterator iter = pc.getPageObjects().iterator();
		while (iter.hasNext()) {
			PageObject po = (PageObject) iter.next();
			// Groups pass the type filter so their matching members can be reached below. A locked
			// group is skipped along with all its members.
			if (targetClass != null && !targetClass.isInstance(po) && !(po instanceof GroupObject))
				continue;//skip this one
			if (po.isLocked())
				continue;
			if (po instanceof GroupObject) {
				// get the group's members of the target type
				ArrayList<PageObject> objs = new ArrayList<>();
				((GroupObject) po).getObjectsOfType(targetClass, objs);
				Iterator obiter = objs.iterator();
				while (obiter.hasNext()) {
					po = (PageObject) obiter.next();
					removeShadow(po);
				}
			}
			else {
				removeShadow(po);
			}
			pc.redraw = true;
		}

		// This recurses into every sub-component, so a call on the project root clears shadows on
		// all pages. The canvas is re-rendered once per component visited.
		List children = pc.subComponents;
		iter = children.iterator();
		while (iter.hasNext()) {
			ProjectComponent c = (ProjectComponent) iter.next();
			removeAllShadows(c, targetClass);
		}

		projectDirty = true;
		app.getCanvas().render();
	}
	
	public void removeShadow(PageObject po) {
		// Every type loses the "shadow" flag. Only images, embellishments and stamps also have
		// dropShadow cleared, and setDropShadow runs only when their shadow object exists.
		po.setPropertyValueBoolean("shadow", false);
		if (po instanceof ImageObject) {
			po.setPropertyValueBoolean("dropShadow", false);
			if (((ImageObject) po).shadowObject != null) {
				((ImageObject) po).setDropShadow(false);
			}
		}
		else if (po instanceof EmbellishObject)  {
			po.setPropertyValueBoolean("dropShadow", false);
			if (((EmbellishObject) po).shadowObject != null) {
				((EmbellishObject) po).setDropShadow(false);
			}
		}
		else if (po instanceof StampObject)  {
			po.setPropertyValueBoolean("dropShadow", false);
			if (((StampObject) po).shadowObject != null) {
				((StampObject)po).setDropShadow(false);
			}
		}
	}
	
	public void applyMatteToAllObjectsOfType(Class<? extends PageObject> type, ProjectComponent pc, Color color,
			int matteWidth, boolean selected) {
		// This method does not recurse into sub-components, so only pc's own objects change.
		List list = pc.getPageObjects();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			PageObject po = (PageObject) iter.next();
			// Only unlocked groups are opened, and their members' lock state is not checked. A
			// locked group is skipped with all its members.
			if (po instanceof GroupObject && !po.isLocked()) {
				// get the group's members of the given type
				ArrayList<PageObject> objs = new ArrayList<PageObject>();
				((GroupObject) po).getObjectsOfType(type, objs);
				Iterator obiter = objs.iterator();
				while (obiter.hasNext()) {
					po = (PageObject) obiter.next();
					if (type.equals(ImageObject.class)) {
						po.setPropertyValueBoolean("matte", selected);
						// Images store the matte colour as separate 0-255 channels and honour the
						// selected flag. Shapes get a packed ARGB int and an outline regardless of
						// selected. For example, pure red gives mattered 255 but outlineColor
						// 0xFFFF0000 (-65536).
						po.setPropertyValueInt("mattered", color.getRed());
		    			po.setPropertyValueInt("mattegreen", color.getGreen());
		    			po.setPropertyValueInt("matteblue", color.getBlue());
		    			po.setPropertyValueInt("mattewidth", matteWidth);
		    			po.clean();
					}
					else if (type.equals(ShapeObject.class)) {
						po.setPropertyValueInt("outlineThickness", matteWidth);
						po.setPropertyValueInt("outlineColor", color.getRGB());
					}
				}
			}
			else if (type.isInstance(po) && !po.isLocked()) {
				if (po instanceof ImageObject) {
					po.setPropertyValueBoolean("matte", selected);
					po.setPropertyValueInt("mattered", color.getRed());
	    			po.setPropertyValueInt("mattegreen", color.getGreen());
	    			po.setPropertyValueInt("matteblue", color.getBlue());
	    			po.setPropertyValueInt("mattewidth", matteWidth);
	    			po.clean();
				}
				else if (po instanceof ShapeObject) {
					po.setPropertyValueInt("outlineThickness", matteWidth);
					po.setPropertyValueInt("outlineColor", color.getRGB());
				}
			}
		}
		
		pc.redraw = true;
		projectDirty = true;
	}
	
	public void addDropShadow(PageObject po) {
		String offxstr = "offsetx";
		String offystr = "offsety";
		String shadowcolorstr = "shadow";
		String shadowopacitystr = "shadowopacity";
		String shadowblurstr = "blur";
		// These defaults apply when a preference is absent: offset (3,4), or (1,2) for text,
		// black, 65% opacity and blur radius 7.
		Point dropOffset = new Point(3, 4);
		Color shadowColor = Color.black;
		float shadowOpacity = .65f;
		float shadowBlurRadius = 7.0f;

		// Branch order matters because only the first match runs. A text object always takes the
		// text keys, and a stamp keeps the defaults even if it also matches a later type.
		if (po instanceof TextObject) {
			shadowcolorstr = "textshadowcolor";
			shadowopacitystr = "textshadowopacity";
			offxstr = "textoffsetx";
			offystr = "textoffsety";
			dropOffset.setLocation(1, 2);
		}
		else if (po instanceof EmbellishObject) {
			shadowcolorstr = "embellshadowcolor";
			shadowopacitystr = "embellshadowopacity";
			offxstr = "embellshadowoffsetx";
			offystr = "embellshadowoffsety";
			shadowblurstr = "embellshadowblur";
		}
		else if (po instanceof StampObject) {
			// stamps keep the default preference keys
		}
		else if (po instanceof ShapeObject) {
			shadowcolorstr = "shapeshadowcolor";
			shadowopacitystr = "shapeshadowopacity";
			offxstr = "shapeshadowoffsetx";
			offystr = "shapeshadowoffsety";
			shadowblurstr = "shapeshadowblur";
		}

		int shadowX = dropOffset.x;
		int shadowY = dropOffset.y;

		String sx = null;
		if ((sx = Prefs.getInstance().getProperty(offxstr)) != null) {
			shadowX = Integer.valueOf(sx);
		}

		String sy = null;
		if ((sy = Prefs.getInstance().getProperty(offystr)) != null) {
			shadowY = Integer.valueOf(sy);
		}

		String color = null;
		if ((color = Prefs.getInstance().getProperty(shadowcolorstr)) != null) {
			// The colour preference is a packed RGB int. new Color(int) ignores alpha bits, so any
			// transparency comes only from shadowopacity.
			shadowColor = new Color(Integer.valueOf(color).intValue());
		}

		String opacity = null;
		if ((opacity = Prefs.getInstance().getProperty(shadowopacitystr)) != null) {
			// The opacity preference is a whole percent, so "65" becomes 0.65f. A non-numeric
			// preference value makes Integer.valueOf throw NumberFormatException out of this
			// method.
			shadowOpacity = (float) Integer.valueOf(opacity) / 100f;
		}

		String blurrad = null;
		if ((blurrad = Prefs.getInstance().getProperty(shadowblurstr)) != null) {
			shadowBlurRadius = Float.valueOf(blurrad);
		}

		// Whatever preference keys were read, the values always go into the generic offset, shadow
		// colour and opacity properties.
		po.setPropertyValueInt("offsetx", shadowX);
		po.setPropertyValueInt("offsety", shadowY);
		po.setPropertyValueInt("shadowred", shadowColor.getRed());
		po.setPropertyValueInt("shadowgreen", shadowColor.getGreen());
		po.setPropertyValueInt("shadowblue", shadowColor.getBlue());
		po.setPropertyValueDouble("shadowopacity", shadowOpacity);
		po.setPropertyValueBoolean("shadow", true);
		if (!(po instanceof TextObject))
			po.setPropertyValueDouble("blur", shadowBlurRadius/100f);

		if (po instanceof ImageObject) {
			po.setPropertyValueBoolean("dropShadow", true);
		}
	}
	
	
	// Validates a page and shows a report if problems are found.
	// Returns false only if required fixes remain.
	public boolean checkPageForProblems(ProjectComponent pc) {
		boolean pass = false;
		LogMessage log = pc.validate();
		// A null log means no problems, so the method passes without showing a report. Problems
		// that are not required still open the report but return true.
		if (log == null) {
			pass = true;
		}
		else {
			StringBuilder buf = new StringBuilder("");
			buf.append("<html><title>Error Report</title>");
			buf.append("<body>");

			if (log.hasRequired()) {
				buf.append("<h3>There are problems on this page/section that invalidate the lock state.  It cannot be locked until required fixes are made.</h3>");
			}
			else {
				pass = true;
			}

			buf.append(log.toHtml());
			buf.append("</body></html>");

			PrintHtmlDialog dlg = new PrintHtmlDialog(app.getFrame());
			dlg.setHtmlText(buf.toString());
			dlg.setLocationRelativeTo(app.getFrame());
			dlg.setVisible(true);
		}

		return pass;
	}
	
	
	public void unGroupObjects() {
		ProjectComponent pc = app.getCanvas().getCurrentRendering();
		if (pc == null)
			return;

		List<PageObject> objectsToGroup = app.getCanvas().getSelectedObjects();
		if (objectsToGroup == null) {
			return;
		}
		
		// get all group objects in this selection.
		for (int i=0; i < objectsToGroup.size(); i++) {
			PageObject po = (PageObject) objectsToGroup.get(i);
			if (po instanceof GroupObject) {
				GroupObject group = (GroupObject) po;
				List<PageObject> children = group.getGroupObjects();
				// Members are iterated from an array snapshot, so removing them from the group
				// cannot disturb the loop.
				Object [] ch = children.toArray();
				// One undo edit is posted per group, before that group is dismantled.
				Undo_GroupEdit undo = new Undo_GroupEdit(pc, group);
				app.getUndoSupport().postEdit(undo);
				for (Object obj:ch) {
					group.removeFromGroup((PageObject) obj);
					((PageObject) obj).setSelected(true); 
				}
				children.clear();
				group.clean();
				// The group is removed by its index among pc's top-level objects.
				pc.removePageObject(pc.getPageObjects().indexOf(group)); // remove this group
			}			
		}
		
		objectsToGroup.clear();
		app.setProjectDirty();
		app.getCanvas().render(pc);
	}
	
	/**
	* 
	* creates a copy of the object for the passed in pc by reflection,
	* including copies of its files and group members.
	* 
	*/
	public PageObject copyPageObject(PageObject obj, ProjectComponent pc) {
		PageObject dup = null;
		
		
		// create copy by reflection.
		if (obj != null) {
		    Constructor<?> ctor; // "java.lang.reflect" package
			try {
				// Only a public constructor taking a ProjectComponent is found. For any other
				// class getConstructor throws, the error is reported, and null is returned.
				ctor = obj.getClass().getConstructor(ProjectComponent.class);
			    dup = (PageObject)ctor.newInstance(new Object[] {pc});
			}
			catch (Exception e) {
				ErrorHandler.handleError(e);
			}
			
			// copy properties to new object.
			if (dup != null) {
				obj.copyPropertiesTo(dup);
	    		dup.setLocked(obj.isLocked());
	    		
	    		String fileName = obj.getPropertyValue("fileName");
	    		if (fileName != null) {
	    			
	        		// copy file
	        		File origFile;
	        		// A modified text object's current file is read from the temp folder. Every
	        		// copy is written to the object folder under a freshly generated name.
	        		if ((obj instanceof TextObject) && obj.modified) {
	        			origFile = new File(projUtils.getProjectTempFolder(), fileName);
	        		}
	        		else {
	        			origFile = new File(projUtils.getProjectObjectFolder(), fileName);
	        		}
	        		
	        		File newFile = new File(FileUtils.generateFilename(projUtils.getProjectObjectFolder(), FileUtils.getExtension(fileName)));
	        		
	        		// if the source file does not exist, only the properties are copied.
	        		if (origFile.exists()) {
	    				if (obj instanceof ImageObject) {
	    					// wait for the hires thread to finish before copying the file.
	    					if ((((ImageObject) obj).modifyHiresImage != null) && ((ImageObject) obj).modifyHiresImage.isAlive()) {
	    						try {
	    							((ImageObject) obj).modifyHiresImage.join();
	    						}
	    						catch (InterruptedException ie) {}
	    					}

	    					
	    					String src = obj.getPropertyValue("fileName");
	        				File srcFile = new File(projUtils.getProjectObjectFolder(), src);
	    					newFile = new File(FileUtils.generateFilename(projUtils.getProjectObjectFolder(),
	    							FileUtils.getExtension(src)));

	    					String srcHiresSourceFile = null;
	    					try {
	        					srcHiresSourceFile = ImageToolKit.copyImage(srcFile.getAbsolutePath(), newFile.getAbsolutePath());
	        					dup.setPropertyValue("fileName", srcHiresSourceFile);
	    					} catch (Exception ex) {
		        				ErrorHandler.handleError(ex, "There was an error copying the selected page object(s) to the clipboard.");
	    					}

	    					// now copy any thumb-origin specific properties
	    					dup.setPropertyValueInt("sX", ((ImageObject) obj).sX);
	    					dup.setPropertyValueInt("sY", ((ImageObject) obj).sY);
	    					dup.setPropertyValueInt("sW", ((ImageObject) obj).sW);
	    					dup.setPropertyValueInt("sH", ((ImageObject) obj).sH);
	    					((ImageObject) dup).sX = ((ImageObject) obj).sX;
	    					((ImageObject) dup).sY = ((ImageObject) obj).sY;
	    					((ImageObject) dup).sW = ((ImageObject) obj).sW;
	    					((ImageObject) dup).sH = ((ImageObject) obj).sH;

	        				String oldHiresFileName = obj.getPropertyValue("hiresFileName");
	        				// The hires file is copied only when the main image copy succeeded. A
	        				// failed copyImage leaves srcHiresSourceFile null.
	        				if (oldHiresFileName != null && srcHiresSourceFile != null) {
	        					// if old includes a reference to hires file, copy that to new name...
	            				dup.copyHiresFile(new File(projUtils.getProjectObjectFolder(), oldHiresFileName));
	        				}
	    					
	    				}
	    				else if (obj instanceof EmbellishObject){
	    					
	    					// wait for the hires thread to finish before copying the file.
	    					PageObject.CopyHiresImageThread hiresCopyThread = obj.getHiResImageThread();
	    					if (hiresCopyThread != null && hiresCopyThread.isAlive()) {
	    						try {
	    							hiresCopyThread.join();
	    						}
	    						catch (InterruptedException ie) {}
	    					}
	    					

	        				String src = null;
	    					try {
	        					src = ImageToolKit.copyImage(origFile.getAbsolutePath(), newFile.getAbsolutePath());
	        					dup.setPropertyValue("fileName", src);
	    					}catch (Exception ex) {
		        				ErrorHandler.handleError(ex, "There was an error copying the selected page object(s) to the clipboard.");
	    					}

	        				String oldHiresFileName = obj.getPropertyValue("hiresFileName");
	        				// As with images, the hires file follows only a successful main copy.
	        				if (oldHiresFileName != null && src != null) {
	        					// if old includes a reference to hires file, copy that to new name...
	            				dup.copyHiresFile(new File(projUtils.getProjectObjectFolder(), oldHiresFileName));
	        				}
	        				
	    				}
	    				else {
	    					// just copy to new file
							FileUtils.copyFile(origFile, newFile);
		        			dup.setPropertyValue("fileName", newFile.getName());
	    				}
	    			}
	    		}
	    		else if (obj instanceof GroupObject) {
	    			// if we get here then we've got a group object without a source asset file.

	    			// first create a copy of each group member and assign to dup
					List<PageObject> children = ((GroupObject) obj).getGroupObjects();
					// Members are copied recursively into the same pc, so nested groups are copied
					// to any depth. This branch runs only for a group with no fileName.
					Object [] ch = children.toArray();
					for (Object child:ch) {
						PageObject childobjcpy = copyPageObject((PageObject)child, pc);
						((GroupObject) dup).getGroupObjects().add(childobjcpy);
					}
	    		}
			}
		}
		
		return dup;
	}
	
	
	public void applyShadowToAll(Class<?> targetClass, ProjectComponent pc,
			Color shadowColor,
			Point dropOffset,
			boolean applyDropShadow,
			float shadowBlurRadius,
			float shadowOpacity
			) {
		// A locked component skips only its own objects. Its sub-components are still visited
		// below, and projectDirty is set regardless.
		if (!pc.isLocked()) {
			List<PageObject> list = pc.getPageObjects();
			for (PageObject po : list) {
				
				// Groups pass the type filter so their members can be reached. Backgrounds, text
				// art, theme elements and locked objects are never changed.
				if (targetClass != null && !(po instanceof GroupObject) && !targetClass.isInstance(po))
					continue;//skip
				if (po instanceof BackgroundObject)
					continue;//skip this one
				if (po instanceof TextArtObject)
					continue;
				
				if (po.getPropertyValueBoolean("themeElement"))
					continue;
				if (po.isLocked())
					continue;
				
				if (po instanceof GroupObject) {
					// get the group's members of the target type
					ArrayList<PageObject> objs = new ArrayList<PageObject>();
					((GroupObject) po).getObjectsOfType(targetClass, objs);
					Iterator<PageObject> obiter = objs.iterator();
					while (obiter.hasNext()) {
						PageObject p2 = (PageObject) obiter.next();
						if (p2 instanceof TextArtObject)
							continue;//don't allow text-art drop-shadows
						// Passing applyDropShadow as false turns both flags off but still
						// overwrites colour, opacity, blur and offsets.
						p2.setPropertyValueBoolean("dropShadow", applyDropShadow);
						p2.setPropertyValueBoolean("shadow", applyDropShadow);
						p2.setPropertyValueInt("shadowred", shadowColor.getRed());
						p2.setPropertyValueInt("shadowgreen", shadowColor.getGreen());
						p2.setPropertyValueInt("shadowblue", shadowColor.getBlue());
						p2.setPropertyValueDouble("shadowopacity", shadowOpacity);
						// Blur is written exactly as passed, unlike addDropShadow, which divides
						// the radius by 100.
						p2.setPropertyValueDouble("blur", shadowBlurRadius);
						p2.setPropertyValueInt("offsetx", dropOffset.x);
						p2.setPropertyValueInt("offsety", dropOffset.y);
						// clear the init flag so the object is set up again
						p2.setInitFlag(false);
					}
				}
				else {
					po.setPropertyValueBoolean("dropShadow", applyDropShadow);
					po.setPropertyValueBoolean("shadow", applyDropShadow);
					po.setPropertyValueInt("shadowred", shadowColor.getRed());
					po.setPropertyValueInt("shadowgreen", shadowColor.getGreen());
					po.setPropertyValueInt("shadowblue", shadowColor.getBlue());
					po.setPropertyValueDouble("shadowopacity", shadowOpacity);
					po.setPropertyValueDouble("blur", shadowBlurRadius);
					po.setPropertyValueInt("offsetx", dropOffset.x);
					po.setPropertyValueInt("offsety", dropOffset.y);
					// clear the init flag so the object is set up again
					po.setInitFlag(false);
				}
				
				pc.redraw = true;
			}
		}
		
		List children = pc.subComponents;
		
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			ProjectComponent c = (ProjectComponent) iter.next();
			applyShadowToAll(targetClass, c, shadowColor, dropOffset, applyDropShadow, shadowBlurRadius, shadowOpacity);
		}
		
		projectDirty = true;
		app.getCanvas().render();
	}

  /**
   * Remove all image mattes and shape outlines and redraw
   * @param o type of page objects to clear
   * @param pc Start with this component
   */
  public void removeAllMattes(Class <? extends PageObject> o, ProjectComponent pc) {
    for (PageObject po : pc.getPageObjects()) {
      if (po instanceof GroupObject && !po.isLocked()) {
        ArrayList<PageObject> groupObjects = new ArrayList<PageObject>();
        ((GroupObject) po).getObjectsOfType(o, groupObjects);
        for (PageObject po2 : groupObjects) {
          if (po instanceof ImageObject) {
            if (!po2.isLocked() && po2.getPropertyValue("matte") != null) {
              ((ImageObject) po2).setMatte(false);
              Rectangle r = po2.getBoundary();
              ((ImageObject) po2).setShadowWidthHeight(r.width, r.height);
              pc.redraw = true;
            } else if (po instanceof ShapeObject) {
              po2.removeProperty("outlineThickness");
              po2.removeProperty("outlineColor");
              ((ShapeObject)po2).resetShadow();
              pc.redraw = true;
            }
          }
        }
      } else {
        if (o.isInstance(po) && !po.isLocked()) {
          if (po instanceof ImageObject && po.getPropertyValue("matte") != null) {
            ((ImageObject) po).setMatte(false);
            Rectangle r = po.getBoundary();
            ((ImageObject) po).setShadowWidthHeight(r.width, r.height);
            pc.redraw = true;
          } else if (po instanceof ShapeObject) {
            po.removeProperty("outlineThickness");
            po.removeProperty("outlineColor");
            ((ShapeObject)po).resetShadow();
            pc.redraw = true;
          }
        }
      }
    }
    // loop through sub-components
    for (ProjectComponent subComponent : pc.subComponents) {
      removeAllMattes(o, subComponent);
    }
    projectDirty = true;
    app.getCanvas().render();
  }

  public void chooseProjectFont() {
    PageObject selectedObj = app.getCanvas().getSelectedObject();
    if (selectedObj != null) {
      if (!(selectedObj instanceof TextObject)) {
        selectedObj = null;
        List selectedObjs = app.getCanvas().getSelectedObjects();
        if (selectedObjs.size () > 1) {
          for (int i = 0; i < selectedObjs.size() && selectedObj == null; i++) {
            PageObject po = (PageObject) selectedObjs.get(i);
            if (po instanceof TextObject) {
              selectedObj = po;
            }
          }
        }
      }
    }
    ChangeFontDlg dlg = new ChangeFontDlg(app.getFrame(), selectedObj);
    dlg.setLocationRelativeTo(app.getCanvas());
    dlg.setVisible(true);
    if (dlg.success && project != null) {
      boolean somethingChecked = false;
      String projFont = dlg.getChosenFont();
      if (projFont != null && projFont.length() > 1) {
        somethingChecked = true;
      }
      float projSize = dlg.getChosenSize();
      if (projSize > 0) {
        somethingChecked = true;
      }
      int projStyle = dlg.getChosenStyle();
      if (projStyle >= 0) {
        somethingChecked = true;
      }
      Color projFontColor = dlg.getChosenColor();
      if (projFontColor != null) {
        somethingChecked = true;
      }
      if (somethingChecked) {
        setAllTextObjectFonts(project, projFont, projSize, projStyle, projFontColor);
        app.setProjectDirty();      // turn on project changed flag
        app.getUndoManager().discardAllEdits();
        app.refreshUndoRedo();  // refresh undo and redo buttons and menu options
        ProjectComponent currentRendering = app.getCanvas().getCurrentRendering();
        app.getPageTable().redrawAllChangedPageImages(currentRendering.getParent());
        app.getCanvas().render();
      }
    }
    dlg.dispose();
  }

  public void setAllTextObjectFonts(ProjectComponent comp, String projFont,
                                    float projSize, int projStyle, Color projFontColor) {
    if (!comp.isLocked()) {
      for (PageObject pageObj : comp.getPageObjects()) {
        if (!pageObj.isLocked()) {
          if (pageObj instanceof ShapeObject) {
            TextObject linkedTextObject = ((ShapeObject) pageObj).
              getLinkedTextObject();
            if (linkedTextObject != null) {
              linkedTextObject.setObjectFont(projFont, projSize, projStyle,
                                             projFontColor);
              comp.redraw = true;
            }
          }
          else if (pageObj instanceof TextObject) {
            TextObject textObject = (TextObject) pageObj;
            textObject.setObjectFont(projFont, projSize, projStyle,
                                    projFontColor);
            comp.redraw = true;
          }
          else if (pageObj instanceof GroupObject) {
            ArrayList< PageObject > txtGroupObjs = new ArrayList< PageObject > ();
            ( (GroupObject) pageObj).getObjectsOfType(TextObject.class, txtGroupObjs);
            for (PageObject txtPageObj : txtGroupObjs) {
              TextObject textObject = (TextObject) txtPageObj;
              textObject.setObjectFont(projFont, projSize, projStyle,
                                               projFontColor);
               comp.redraw = true;
            }
          }
        }
      }
    }
    for (ProjectComponent subComp : comp.subComponents) {
      setAllTextObjectFonts(subComp, projFont, projSize, projStyle, projFontColor);
    }

  }

  /**
   * Apply specified transition to all Categories (sections)
   * @param pc Start with this component
   * @param trans transition type
   */
  public void ApplyTransitionToAllSections(ProjectComponent pc, int trans) {
    // loop through categories
    for (ProjectComponent subComponent : pc.getSubComponents()) {
      if (subComponent instanceof Category) {
        subComponent.setPropertyValueInt("pageTransition", trans);
      }
    }
    // loop through sub-components
    for (ProjectComponent subComponent : pc.subComponents) {
      ApplyTransitionToAllSections(subComponent, trans);
    }
    projectDirty = true;
  }

  /**
   * Attaches two selected objects
   */
  public void attachSelectedObjs() {
    List selObjs = app.getCanvas().getSelectedObjects();
    if (!selObjs.isEmpty() && selObjs.size() == 2) {
      // generate attachId
      String newId = project.generateUniquePageId();
      if (newId.equals("0"))
        newId = project.generateUniquePageId();
      // check ids -- both must be 0 (not yet attached)
      int newIdInt = Integer.parseInt(newId);
      PageObject po1 = (PageObject) selObjs.get(0);
      PageObject po2 = (PageObject) selObjs.get(1);
      if (po1.getPropertyValueInt("id") == 0 && po2.getPropertyValueInt("id") == 0) {
        if ( (po1 instanceof ShapeObject && po2 instanceof TextObject) ||
             (po1 instanceof TextObject && po2 instanceof ShapeObject)) {
          // make undo object
          CompoundEdit undoEdit = new CompoundEdit();
          // lock text object and record for undo
          if (po1 instanceof TextObject) {
            undoEdit.addEdit(new Undo_Lock(po1));
          }
          undoEdit.addEdit(new Undo_PropertyEdit(po1, "Attach", "id", null));
          // lock text object and record for undo
          if (po2 instanceof TextObject) {
            undoEdit.addEdit(new Undo_Lock(po2));
          }
          undoEdit.addEdit(new Undo_PropertyEdit(po2, "Attach", "id", null));
          // end the edit
          undoEdit.end();
          // add edit to undo support
          app.getUndo().postEdit(undoEdit);
          // attach them
          po1.setSelected(false);
          po1.setPropertyValueInt("id", newIdInt);
          po2.setSelected(false);
          po2.setPropertyValueInt("id", newIdInt);
          // lock text object
          if (po1 instanceof TextObject)
            po1.setLocked(true);
          else
            po2.setLocked(true);
          projectDirty = true;  // flag project as needing to be saved
          app.setToolbarsForSelection();
          app.getCanvas().render();
        }
      }
    }
  }

  /**
   * Detaches selected shape and its attached text object; has no effect unless a single shape is selected
   */
  public void detachSelectedObj() {
    List selObjs = app.getCanvas().getSelectedObjects();
    if (!selObjs.isEmpty() && selObjs.size() == 1) {
      PageObject po1 = (PageObject) selObjs.get(0);
      // detach if ShapeObject with an attached text object
      if (po1 instanceof ShapeObject) {
        ShapeObject so = (ShapeObject) po1;
        TextObject to = so.getLinkedTextObject();
        if (to != null) {
          // record attachId for undo
          int oldId = to.getPropertyValueInt("id");
          // make undo object and add lock text object and change attach Id
          CompoundEdit undoEdit = new CompoundEdit();
          undoEdit.addEdit(new Undo_Lock(to));
          undoEdit.addEdit(new Undo_PropertyEdit(to, "Detach", "id", oldId));
          undoEdit.addEdit(new Undo_PropertyEdit(po1, "Detach", "id", oldId));
          undoEdit.end();
          app.getUndo().postEdit(undoEdit);
          // detach text object
          to.removeProperty("id");
          // unlock text object
          to.setLocked(false);
          to.setSelected(true);
        }
        // detach shape object
        po1.removeProperty("id");
        projectDirty = true;  // flag project as needing to be saved
        app.setToolbarsForSelection();
        app.getCanvas().render();
      }
    }
  }

  /**
   *
   * @param comp Parent component
   * @param pageId
   * @return  If component or any sub-component contains a
   *   link to the specified page -- but only follows sub-component links
   *   if they're enabled
   */
  public boolean checkForLinksToPage(ProjectComponent comp, String pageId) {
    for (PageObject object : comp.getPageObjects()) {
      if (object instanceof LinkObject) {
        int linkType = object.getPropertyValueInt("type");
        if (linkType == LinkObject.pageType &&
            pageId.equals(object.getPropertyValue("link"))) {
          return true;
        }
      }
    }
    // loop through sub-components
    for (ProjectComponent subComponent : comp.subComponents) {
      if (subComponent.isEnabled()) {
        if (checkForLinksToPage(subComponent, pageId))
          return true;
      }
    }
    return false;
  }

  /**
   * Redirects all page links from one page id to another, in the component and all sub-components
   */
  private void changeLinksToPage(ProjectComponent comp, String oldPageId, String newPageId) {
    for (PageObject object : comp.getPageObjects()) {
      if (object instanceof LinkObject) {
        int linkType = object.getPropertyValueInt("type");
        if (linkType == LinkObject.pageType &&
            oldPageId.equals(object.getPropertyValue("link"))) {
          object.setPropertyValue("link",  newPageId);
          logger.info("Changing link on: " + comp.getName() + " from: " + oldPageId + " to: " + newPageId);
        }
      } else if (object instanceof GroupObject) {
        changeGroupedLinksToPage(object, oldPageId, newPageId);
      }

    }
    // loop through sub-components
    for (ProjectComponent subComponent : comp.subComponents) {
      changeLinksToPage(subComponent, oldPageId, newPageId );
    }
  }

  /**
   * Redirects page links inside a group (and nested groups) from one page id to another
   */
  private void changeGroupedLinksToPage(PageObject group, String oldPageId, String newPageId) {
    if (group instanceof GroupObject) {
      for (PageObject po : ((GroupObject)group).getGroupObjects()) {
        if (po instanceof LinkObject) {
          if (po.getPropertyValueInt("type") == LinkObject.pageType &&
              oldPageId.equals(po.getPropertyValue("link"))) {
            po.setPropertyValue("link",  newPageId);
            logger.info("Changing grouped link on: " + group.getParentComponent().getName() + " from: " + oldPageId + " to: " + newPageId);
          }
        } else if (po instanceof GroupObject) {
          changeGroupedLinksToPage(po, oldPageId, newPageId);
        }
      }
    }
  }


  /**
   * Remove all links to enabled pages in component
   * @param comp Parent component
   */
  public void removeLinksToPC(ProjectComponent comp) {
    // loop through sub-components
    for (ProjectComponent subComponent : comp.subComponents) {
      if (subComponent.isEnabled() && subComponent instanceof Page) {
        removeLinksToPage( project, subComponent.getPropertyValue("id"));
      }
    }
  }

  /**
   * Remove any links to specified page id
   *
   * @param comp Parent component
   * @param pageId
   * -- but only follows sub-component links if they're enabled
   */
  public void removeLinksToPage(ProjectComponent comp, String pageId) {
    List objects = comp.getPageObjects();
    for (int i = objects.size()-1; i >= 0; i--) {
      PageObject object = (PageObject) objects.get(i);
      if (object instanceof LinkObject) {
        int linkType = object.getPropertyValueInt("type");
        if (linkType == LinkObject.pageType &&
            pageId.equals(object.getPropertyValue("link"))) {
          comp.removePageObject(i);
        }
      }
    }
    // loop through sub-components
    for (ProjectComponent subComponent : comp.subComponents) {
      if (subComponent.isEnabled()) {
        removeLinksToPage(subComponent, pageId);
      }
    }
  }

  public static void enableHierarchy(ProjectComponent pc) {
    ProjectComponent currComp = pc;
    while (currComp != null && currComp.getParent() != null) {
      currComp.setEnabled(true);
      currComp = currComp.getParent();
    }
  }

  /**
   *
   * @param projComp
   * @return true if there are unlocked subcomponents that are enabled
   */
  public boolean hasUnlockedProjComp(ProjectComponent projComp) {
    boolean unlockedFound = false;
    Iterator it = projComp.subComponents.iterator();
    while (it.hasNext() && !unlockedFound) {
      ProjectComponent subComp = (ProjectComponent) it.next();
      if (subComp.isEnabled() &&
          !(unlockedFound = !subComp.isLocked()) &&
          !(subComp instanceof Page)) {
        unlockedFound = hasUnlockedProjComp(subComp);
      }
    }
    return unlockedFound;
  }

  /**
     * Deletes specified component tree entry (along with all sub-components)
     * Links to the deleted pages are removed
     * @param projComp Component to be deleted
     * @return true if deleted
     */
  public boolean deleteFromTree(ProjectComponent projComp) {
    boolean deleted = false;
    if (!projComp.isLocked()) {
      DefaultMutableTreeNode projNode = app.getProjTree().getTreeNode(projComp);
      // Make sure it's not the root (only one without a parent)
      if (projNode.getParent() != null) {
        if (projComp instanceof Page) {
          removeLinksToPage( project, projComp.getPropertyValue("id"));
        }
        else {  // remove links to contained pages for category or any other PC
          removeLinksToPC(projComp );
        }
        // remove node from tree; a page has no node of its own, getTreeNode answers with its section's
        if (((ProjTreeNode) projNode.getUserObject()).getNodeComponent() == projComp)
          ((DefaultTreeModel) app.getProjTree().getJTree().getModel()).removeNodeFromParent(projNode);
        projectDirty = true;
        deleted = true;
        ProjectComponent parent = projComp.getParent();
        int indexOfComp = parent.getSubComponents().indexOf(projComp);
        if (indexOfComp >= 0) {
          parent.removeSubComponent(indexOfComp);
        }
      }
    }
    return deleted;
  }

  public  String getDefaultPageName(ProjectComponent parentComp) {
    String newPageDefaultName = "";
    int rightMostDigit=0;
    for(ProjectComponent pc: parentComp.getSubComponents()) {
      if (pc instanceof Page) {
        String name = pc.getName();
        int lastSpaceIndex = name.lastIndexOf(' ');
        if (lastSpaceIndex > 0 && lastSpaceIndex + 1 < name.length() && (name.charAt(lastSpaceIndex+1) >= '0' && name.charAt(lastSpaceIndex+1) <= '9') ) {
          try {
            int iVal = Integer.valueOf(name.substring(lastSpaceIndex+1));
            rightMostDigit = Math.max(iVal, rightMostDigit);
          }
          catch (NumberFormatException nfe) {
            ErrorHandler.logError(nfe);
          }
        }
      }
    }
      newPageDefaultName = Res.get("Page") + " " + (rightMostDigit+1);
    return newPageDefaultName;
  }

  public String getDefaultPageName () {
    String newPageDefaultName = "";
    ProjTreeNode selectedNode = app.getProjTree().getSelectedNode();
    if (selectedNode != null) {
      ProjectComponent parentComp = selectedNode.getNodeComponent();
      if (parentComp instanceof Page) {
        parentComp = parentComp.getParent();
      }
      newPageDefaultName = getDefaultPageName(parentComp);
    }
    return newPageDefaultName;
  }

  /**
   * Select the next unlocked (descendent in tree) component from the currently selected tree node
   */
  public void selectNextUnlocked() {
    TreePath selPath = app.getProjTree().getJTree().getSelectionPath();
    TreeNode parent;
    TreeNode currNode;
    if (selPath != null) {
      parent = (TreeNode) selPath.getLastPathComponent();
      currNode = getNextNodeWrapped(parent);
    } else {
      parent = currNode = (TreeNode) app.getProjTree().getJTree().getPathForRow(0).getLastPathComponent();
    }
    DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)  currNode;
    if (dmtn != null) {
      ProjectComponent pc = ((ProjTreeNode) dmtn.getUserObject()).getNodeComponent();
      // if component locked or not enabled or any ancestors not enabled and not back to current node then keep selecting next or quit if all are locked
      while (dmtn != null && ((pc.isLocked() || !pc.isEnabled()) || !ProjTree.parentsEnabled(dmtn))) {
        dmtn = (DefaultMutableTreeNode) getNextNodeWrapped(dmtn);
        if (dmtn != null)
          pc = ((ProjTreeNode) dmtn.getUserObject()).getNodeComponent();
        if (dmtn == currNode) {
          dmtn = null;
          JOptionPane.showMessageDialog(app.getFrame(), Res.get("EverythingsLocked"), "", JOptionPane.INFORMATION_MESSAGE);
        }
      }
    }
    if (dmtn != null) {
      app.getProjTree().getJTree().setSelectionPath(new TreePath(dmtn.getPath()));
    }
  }

  /**
   * Next node in tree order, wrapping around to the first row's node at the end
   */
  private TreeNode getNextNodeWrapped(TreeNode parent) {
    DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) parent;
    TreeNode nextNode = dmtn.getNextNode();
    if (nextNode == null)
      nextNode = (TreeNode) app.getProjTree().getJTree().getPathForRow(0).getLastPathComponent();
    return nextNode;
  }

  public TextObject addCaption() {
    TextObject newTextObj = null;
    List selObjs = app.getCanvas().getSelectedObjects();
    for (Iterator it = selObjs.iterator(); it.hasNext(); ) {
      PageObject po = (PageObject) it.next();
      if (po instanceof ImageObject) {
        ImageObject imageObject = (ImageObject) po;
        String originalImageFilename = imageObject.getPropertyValue("originalFile");
        if (originalImageFilename == null)
          originalImageFilename = "Photo Box";
        Page page = (Page) imageObject.getParentComponent();
        newTextObj = addCaption(page, imageObject, FileUtils.getFileNameExtensionRemoved( FileUtils.getFileNameFromPath(originalImageFilename)));
        // make and post undo object
        Undo_AddEdit undoObj = new Undo_AddEdit(page, newTextObj);
        app.getUndoSupport().postEdit(undoObj);

        // reselect image object
        app.getCanvas().setSelectedObject(imageObject);
        app.setToolbarsForSelection();
        app.setCommandStates();
        // refresh display
        // flag page for re-render
        app.setProjectDirty();      // turn on project dirty flag
        page.redraw = true;
        app.getCanvas().render(page);
      }
    }
    return newTextObj;
  }

  public TextObject addCaption( Page parentPage, PageObject attachObject, String fileName) {
    Rectangle iBounds = attachObject.getBoundary();
    TextObject newTextObject = new TextObject(attachObject.getParentComponent());
    // if we're close the the bottom move up the box
    if (iBounds.y + iBounds.height + 21 > 600)
      iBounds.y -= 21;
    newTextObject.setBoundary(new Rectangle(iBounds.x, iBounds.y + iBounds.height, iBounds.width, 30) );
    try {
      File linkedFile = new File (FileUtils.generateFilename(projUtils.getProjectObjectFolder(), ".srw"));
      XMLOutputter outputter = new XMLOutputter(org.jdom.output.Format.getRawFormat().setIndent(" "));

      String fontName = Prefs.getInstance().getProperty("fontName");
      if (fontName == null)
        fontName = TextObject.DEFAULT_FONT.getName();
      String fontSize = Prefs.getInstance().getProperty("fontSize");
      if (fontSize == null)
        fontSize = String.valueOf(TextObject.DEFAULT_FONT.getSize());
      String positionStr = Prefs.getInstance().getProperty("fontStyle");
      String fontStyle = "0";
      String underline = "";

      if (positionStr != null) {
        int styleValue = Integer.valueOf(positionStr);
        // check if underline is set and pull it out of style
        if ((styleValue & 4) > 0) {
          underline = "\" underline=\"true";
          styleValue = styleValue & ~4;
        }
        fontStyle = String.valueOf(styleValue);
      }
      String alignmentStr = Prefs.getInstance().getProperty("fontAlignment");
      String alignment = "CENTER";
      if (alignmentStr != null) {
        int aStyle = Integer.valueOf(alignmentStr);
        if (aStyle == 0)
          alignment = "CENTER";
        else if (aStyle == 4)
          alignment = "RIGHT";
        else
          alignment = "LEFT";
      }
      String colorStr = Prefs.getInstance().getProperty("fontColor");
      Color fontColor = Color.black;
      if (colorStr != null) {
        fontColor = new Color(Integer.valueOf(colorStr));
      }
      String startLinedFileContents =
          "<document>" +
              "<paragraph align=\"" + alignment + "\">" +
              "<content fontsize=\"" + fontSize +
              "\" fontstyle=\"" + fontStyle + underline +
              "\" colorRed=\"" + fontColor.getRed() +
              "\" colorGreen=\"" + fontColor.getGreen() +
              "\" colorBlue=\"" + fontColor.getBlue() +
              "\" fontname=\"" + fontName + "\">";
      String endLinedFileContents = "</content>" +
          "</paragraph>" +
          "</document>";
      byte[] startBytes = startLinedFileContents.getBytes();
      byte[] endBytes = endLinedFileContents.getBytes();

      // Output the Linked XML text to the file
      FileOutputStream out = new FileOutputStream(linkedFile);
      try {
        out.write(startBytes, 0, startBytes.length);
        outputter.output(new org.jdom.Text(fileName), out);
        out.write(endBytes, 0, endBytes.length);
      } finally {
        out.close();
      }

      // set the XML file name for the linked object
      newTextObject.setPropertyValue("fileName", linkedFile.getName());
      parentPage.addPageObject( newTextObject);
    }
    catch (Exception ex) {
      ErrorHandler.handleError(ex);
    }
    return newTextObject;
  }

  /**
   * Ensures that named file is copied to the project backgrounds folder, if not already there.
   * Files starting with "_M" come from the project's own folder, others from the Components directory
   * @param fileName
   */
  public void copyBackgroundFile(String fileName) {
    File localFile = new File(project.projUtils.getProjectBackgroundsFolder() + File.separatorChar + fileName);
    String projectFileName = project.getProjectFileName();
    String baseFileName = FileUtils.getFileNameFromPath(projectFileName);
    String projectName = FileUtils.getFileNameExtensionRemoved(baseFileName);

    if (!localFile.exists()) {
      File templateFile;
      if (fileName != null && fileName.charAt(0) == '_' && fileName.charAt(1) == 'M')
        templateFile = new File (Res.get("ProjectsDir") + File.separator + projectName + File.separator + Res.get("BackgroundDir") + File.separatorChar + fileName);
      else
        templateFile = new File(Res.get("ComponentsDir") + File.separatorChar + Res.get("BackgroundDir") + File.separatorChar + fileName);

      // Copy background file to project
      FileUtils.copyFile(templateFile, localFile);
    }
  }

    /*************************************************************
     Nudge the size of objects on the selected page that have
     the same size as a video object, so no two keep the same size.
     *************************************************************/
    public void fixMovieSizeProblem() {
        ProjTreeNode node = app.getProjTree().getSelectedNode();
        if (node != null) {
            ProjectComponent component = node.getNodeComponent();
            for (Iterator i = component.getPageObjects().iterator(); i.hasNext();) {
                PageObject object = (PageObject) i.next();

                if (object instanceof VideoObject) {
                    // The counter starts at 1 for the video itself, so the first matching object
                    // makes it 2.
                    int counter = 1;
                    Rectangle bb1 = object.getBoundary();
                    for (Iterator j = component.getPageObjects().iterator(); j.hasNext();) {
                        PageObject object2 = (PageObject) j.next();
                        Rectangle bb2 = object2.getBoundary();
                        if (object instanceof VideoObject) {
                            // The video itself is skipped by identity. Any other object with
                            // exactly the same width and height, of any type, is resized.
                            if (object != object2 && bb1.width == bb2.width
                                    && bb1.height == bb2.height) {
                                counter++;
                                // Even counts grow by counter/2 and odd counts shrink by
                                // (counter-1)/2, alternating around the video's size. The 1st
                                // match gets +1, the 2nd -1, the 3rd +2 and the 4th -2, so a
                                // 640x480 video with four matching objects gives 641x481, 639x479,
                                // 642x482 and 638x478.
                                if (counter % 2 == 0) {
                                    bb2.width += counter / 2;
                                    bb2.height += counter / 2;
                                } else {
                                    bb2.width -= (counter - 1) / 2;
                                    bb2.height -= (counter - 1) / 2;
                                }
                                object2.setBoundary(bb2);
                                object2.setInitFlag(false);
                            }
                        }
                    }

                }

            }
            // The project is marked dirty and redrawn once, after all objects are processed, even
            // when nothing matched.
            app.setProjectDirty();
            app.getCanvas().render();
        }

    }

    /*************************************************************
     fix the text sizes for screen rendering
     *************************************************************/
    public void fixTextSizes() {
        ProjTreeNode node = app.getProjTree().getSelectedNode();
        if (node != null) {
            ProjectComponent component = node.getNodeComponent();
            // A selected category is handled through its slide show page.
            if (component instanceof Category)
                component = app.getCanvas().getSlideShowPage((Category) component);
            for (Iterator iterator = component.getPageObjects().iterator(); iterator.hasNext();) {
                PageObject pageObject = (PageObject) iterator.next();
                if (pageObject instanceof TextObject)
                    ((TextObject) pageObject).fixTextSize();
            }
        }
    }

    /*************************************************************
     *  open the object's file externally, or its text image file
     *  if a text object
     *************************************************************/
    public void openObjectFileExternal() {
        PageObject selObject = app.getCanvas().getSelectedObject();
        if (selObject != null) {
            String objectFile = selObject.getPropertyValue("fileName");
            // Text objects open their text image file in place of fileName.
            if (selObject instanceof TextObject)
                objectFile = selObject.getPropertyValue("textImageFile");
            // A missing or empty name opens nothing.
            if (objectFile != null && objectFile.length() > 0) {
                String imagePath = projUtils.getProjectObjectFolder();
                String objectPath = imagePath + File.separator +
                        objectFile;
                RichTextLaunch.launchRichTextPage(objectPath);
            }
        }
    }

    /*************************************************************
     Recover the original image of the selected object and copy it
     back into the project's object folder
     *************************************************************/
    public void recoverOriginalImage() {
        PageObject selObject = app.getCanvas().getSelectedObject();
        if (selObject != null) {
            String orgPath = selObject.getPropertyValue("originalFile");
            // No dialog appears when the object has no originalFile property.
            if (orgPath != null) {
                File orgFile = new File(orgPath);
                boolean success = false;
                if (orgFile.exists() && orgFile.canRead()) {

                    app.getFrame().setCursor(
                            Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    selObject.setSelected(false);
                    // Deselecting and cleaning happen before the copy and are not undone if the
                    // copy fails.
                    selObject.clean();
                    // The new local name takes its extension from the image directory preference,
                    // not from the original file.
                    File localFile = new File(FileUtils.generateFilename(
                            projUtils.getProjectObjectFolder(),
                            FileUtils.getExtension(Prefs.getInstance().imageDir)));

                    Dimension hiresSize = null;
                    String filename = null;
                    try {
                        filename = ImageToolKit.copyImage(orgFile
                                .getAbsolutePath(), localFile.getAbsolutePath());

                        // The high-resolution size is measured from the original file, not from
                        // the local copy.
                        hiresSize = ImageToolKit.getImageSize(orgFile
                                .getAbsolutePath());
                        selObject.copyHiresFile(orgFile);
                    } catch (Exception e) {
                        ErrorHandler
                                .handleError(e,
                                        "An error was encountered while copying the image");
                    }

                    // Property updates, redraw and the confirmation happen only when the copy
                    // returned a file name.
                    if (filename != null) {
                        success = true;

                        selObject.setPropertyValue("fileName", filename);
                        logger.debug("New local filename: " + filename);

                        // If no size was measured, the previous hires_Width and hires_Height
                        // values stay in place.
                        if (hiresSize != null) {
                            selObject.setPropertyValueInt("hires_Width",
                                    hiresSize.width);
                            selObject.setPropertyValueInt("hires_Height",
                                    hiresSize.height);
                        }

                        // A failed init is ignored: the new file name and sizes stay set, and the
                        // project is still marked dirty.
                        try {
                            selObject.init(Builder.mainDialog.getCanvas());
                        } catch (Exception e) {
                            //failed to complete the init process
                        }

                        app.setProjectDirty();
                        app.getCanvas().render();
                        app.setToolbarsForSelection();
                        app.getFrame().setCursor(
                                Cursor.getDefaultCursor());

                        JOptionPane
                                .showMessageDialog(app.getFrame(), "Original image at:\n"
                                        + orgPath
                                        + "\n" + "was readded to the current project.");


                    }
                }
                // success is set only when the copy returned a file name, so a failed copy also
                // shows the not-found message.
                if (!success) {
                    JOptionPane
                            .showMessageDialog(app.getFrame(), "Original image at:\n"
                                    + orgPath
                                    + "\n" + "was not found.");

                }
            }
        }
    }

    /*************************************************************
     list all videos
     *************************************************************/
    public void listAllVideos() {
        ArrayList fileList = new ArrayList();
        // The report starts at the project root and follows the project tree order.
        collectVideoReport(project, fileList);

        /*************************************************************
         build the html for the video report
         *************************************************************/
        StringBuilder videoHtml = new StringBuilder();
        videoHtml.append("<html>")
                .append("<title>")
                .append("Project Video Report")
                .append("</title>");
        videoHtml.append("<body>");
        // An empty list still produces a page, with an empty body.
        for (int i = 0; i < fileList.size(); i++) {
            String filename = (String) fileList.get(i);
            videoHtml.append(filename)
                    .append("<br>");
        }

        videoHtml.append("</body>")
                .append("</html>");

        PrintHtmlDialog dlog = new PrintHtmlDialog(app.getFrame());

        dlog.setHtmlText(videoHtml.toString());
        dlog.setLocationRelativeTo(app.getFrame());
        dlog.setTitle(Res.get("Common.Project") + " Video Report");
        dlog.setVisible(true);
    }

    /*************************************************************
     collect the video report for the entire project tree
     *************************************************************/
    private void collectVideoReport(ProjectComponent component,
            List<String> fileList) {
        // The starting component's own objects are always listed, whether or not it is enabled.
        collectComponentReport(component, fileList);
        for (ProjectComponent subComp : component.subComponents) {
            // Disabled subcomponents are skipped together with everything beneath them.
            if (subComp.isEnabled()) {
                // Pages are leaves here: their objects are collected, but their subcomponents are
                // not walked.
                if (subComp instanceof Page) {
                    collectComponentReport(subComp, fileList);
                } else
                    collectVideoReport(subComp, fileList);
            }
        }
    }

    private static void collectComponentReport(ProjectComponent component,
            List<String> fileList) {
        // Entries keep tree order, with each component's own objects listed before those of its
        // children.
        for (PageObject obj : component.getPageObjects()) {
            if (obj instanceof LinkObject) {
                int type = obj.getPropertyValueInt("type");
                // Only links whose type property equals 5 go into the report. Other links are left
                // out.
                if (type == 5) {
                    String filename = obj.getPropertyValue("fileName");
                    fileList.add("Link on: " + component.getName()
                            + " to " + filename);
                }
            } else if (obj instanceof VideoObject) {
                String filename = obj.getPropertyValue("fileName");
                fileList.add("Movie on: " + component.getName()
                        + " - " + filename);
            }
        }
    }

    /*************************************************************
     *  show file and size information for the selected object,
     *  or for the page background if nothing is selected
     *************************************************************/
    public void showSelectedObjectInfo() {
        PageObject selObject = app.getCanvas().getSelectedObject();
        // With no object selected, the background of the page currently rendered is shown instead.
        if (selObject == null) {
            ProjectComponent pc = app.getCanvas().getCurrentRendering();
            if (pc != null)
                selObject = pc.getBackgroundObject();
        }

        if (selObject != null) {
            if (selObject instanceof ImageObject
                    || selObject instanceof EmbellishObject
                    || selObject instanceof StampObject
                    || selObject instanceof BackgroundObject) {
                // Embellishment is the fallback title, which is the one used for EmbellishObject.
                String title = Res.get("Common.Embellishment");
                if (selObject instanceof ImageObject)
                    title = "Image";
                else if (selObject instanceof StampObject)
                    title = "Stamp";
                else if (selObject instanceof BackgroundObject) {
                    title = "Background";
                }

                String imagePath = projUtils.getProjectObjectFolder();
                String origFile = selObject.getPropertyValue("originalFile");
                String objectFile = selObject.getPropertyValue("fileName");
                String hiresFilename = selObject
                        .getPropertyValue("hiresFileName");

                // Each field keeps ?? when its file name is missing or the size read throws.
                String hiresResoInfo = "??";
                String newResoInfo = "??";
                String hiResSizeInfo = "??";
                String newSizeInfo = "??";
                // dim and reso are shared by the hires read and the local read. Each text is built
                // straight after its own read.
                Rectangle dim = new Rectangle();
                Point reso = new Point();

                if (hiresFilename != null) {
                    if (Utility.isQuickTimeInstalled()) {
                        try {
                            String hiresFile = imagePath + File.separator
                                    + hiresFilename;
                            QuickTimeUtils.getImageSizeAndResolution(
                                    hiresFile, dim, reso);
                            hiResSizeInfo = "Original size = " + dim.width
                                    + "x" + dim.height;
                            hiresResoInfo = "Resolution: " + reso.x + "x"
                                    + reso.y;
                        } catch (Exception e) {
                            ErrorHandler.logError(e);
                        }
                    } else {
                        hiResSizeInfo = "Original size = N/A (QuickTime not found)";
                        hiresResoInfo = "Resolution: N/A (QuickTime not found)";
                    }
                }
                if (objectFile != null) {
                    String objectPath = imagePath + File.separator
                            + objectFile;
                    if (Utility.isQuickTimeInstalled()) {
                        try {
                            QuickTimeUtils.getImageSizeAndResolution(
                                    objectPath, dim, reso);
                            newSizeInfo = "New size = " + dim.width + "x"
                                    + dim.height;
                            newResoInfo = "New: " + reso.x + "x" + reso.y;
                        } catch (Exception e) {
                            ErrorHandler.logError(e);
                        }
                    } else {
                        newSizeInfo = "New size = N/A (QuickTime not found)";
                        newResoInfo = "New: N/A (QuickTime not found)";
                    }
                }

                // There are three cases. No files at all shows nothing. Only a local file shows
                // the local and hires details. Only an original file shows the original file and
                // the hires lines.
                if (origFile == null || objectFile == null) {
                    if (origFile == null) {
                        if (objectFile == null)
                            return;
                        JOptionPane
                                .showMessageDialog(
                                        app.getFrame(), "Object filename = "
                                                + objectFile
                                                + "\n"
                                                + "HiRes filename = "
                                                + hiresFilename
                                                + "\n"
                                                + hiResSizeInfo
                                                + ",  "
                                                + newSizeInfo
                                                + "\n"
                                                + hiresResoInfo
                                                + ",  "
                                                + newResoInfo, title,
                                        JOptionPane.INFORMATION_MESSAGE);

                    } else {
                        JOptionPane.showMessageDialog(app.getFrame(),
                                "Original file = " + origFile + "\n"
                                        + hiResSizeInfo + "\n" + hiresResoInfo,
                                title, JOptionPane.INFORMATION_MESSAGE);
                    }
                } else {
                    JOptionPane.showMessageDialog(app.getFrame(),
                            "Original file = " + origFile + "\n"
                                    + "Local filename = " + objectFile + "\n"
                                    + "HiRes filename = " + hiresFilename
                                    + "\n" + hiResSizeInfo + ",  "
                                    + newSizeInfo + "\n" + hiresResoInfo
                                    + ",  " + newResoInfo, title,
                            JOptionPane.INFORMATION_MESSAGE);
                }
            } else if (selObject instanceof TextObject) {
                String objectFile = selObject.getPropertyValue("fileName");
                String txtObjectFile = selObject
                        .getPropertyValue("textImageFile");

                // A text object with no fill image shows just its text file. A text object with no
                // text file shows nothing.
                if (objectFile == null || txtObjectFile == null) {
                    if (objectFile != null) {
                        JOptionPane.showMessageDialog(
                                app.getFrame(),
                                "Text file = " + objectFile, "Text",
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                } else {
                    String infoSize = "??";
                    String infoRes = "??";

                    Rectangle dim = new Rectangle();
                    Point reso = new Point();

                    String txtObjectPath = projUtils.getProjectObjectFolder()
                            + File.separator + txtObjectFile;
                    if (Utility.isQuickTimeInstalled()) {
                        try {
                            QuickTimeUtils.getImageSizeAndResolution(
                                    txtObjectPath, dim, reso);
                            infoSize = "Original size = " + dim.width + "x"
                                    + dim.height;
                            infoRes = "Resolution: " + reso.x + "x" + reso.y;
                        } catch (Exception e) {
                            ErrorHandler.logError(e);
                        }
                    } else {
                        infoSize = "Original size = N/A (QuickTime not found)";
                        infoRes = "Resolution: N/A (QuickTime not found)";
                    }
                    JOptionPane.showMessageDialog(app.getFrame(),
                            "Text file = " + objectFile + "\n"
                                    + "Text fill image = " + txtObjectFile
                                    + "\n" + infoSize + "\n" + infoRes,
                            "Text", JOptionPane.INFORMATION_MESSAGE);
                }
            } else if (selObject instanceof ShapeObject) {
                String objectFile = selObject.getPropertyValue("fileName");
                // A shape without a file name shows no dialog.
                if (objectFile != null) {
                    String infoSize = "??";
                    String infoRes = "??";

                    Rectangle dim = new Rectangle();
                    Point reso = new Point();

                    String txtObjectPath = projUtils.getProjectObjectFolder()
                            + File.separator + objectFile;
                    if (Utility.isQuickTimeInstalled()) {
                        try {
                            QuickTimeUtils.getImageSizeAndResolution(
                                    txtObjectPath, dim, reso);
                            infoSize = "Original size = " + dim.width + "x"
                                    + dim.height;
                            infoRes = "Resolution: " + reso.x + "x" + reso.y;
                        } catch (Exception e) {
                            ErrorHandler.logError(e);
                        }
                    } else {
                        infoSize = "Original size = N/A (QuickTime not found)";
                        infoRes = "Resolution: N/A (QuickTime not found)";
                    }
                    JOptionPane.showMessageDialog(app.getFrame(),
                            "Object filename = " + objectFile + "\n"
                                    + infoSize + "\n" + infoRes,
                            Res.get("AppCommander.Shape"),
                            JOptionPane.INFORMATION_MESSAGE);
                }

            }
        }
    }

    /*************************************************************
     select all embellishments
     *************************************************************/
    public void doSelectAllEmbellishments() {
        app.getCanvas().selectAllObjectsOfType(EmbellishObject.class);
        app.setToolbarsForSelection();
        app.getCanvas().render();

    }

    /*************************************************************
     select all photos
     *************************************************************/
    public void doSelectAllPhotos() {
        app.getCanvas().selectAllObjectsOfType(ImageObject.class);
        app.setToolbarsForSelection();
        app.getCanvas().render();

    }

    /*************************************************************
     *  get the list of pages in the album for this selected object
     * It may be a page object or a category
     * look in its parents subcomponents
     *************************************************************/
    public List<ProjectComponent> getAlbumPages() {
        ProjTreeNode node = app.getProjTree().getSelectedNode();
        // Returns null when no tree node is selected or no slide show page is found for a selected
        // category.
        List<ProjectComponent> components = null;
        if (node != null) {
            ProjectComponent component = node.getNodeComponent();
            if (component instanceof Category)
                component = app.getCanvas().getSlideShowPage((Category) component);

            if (component != null) {
                // The parent of the selected page must be a Category. The result is its full list
                // of subcomponents, whether they are pages or not.
                Category cat = (Category) component.getParent();
                components = cat.getSubComponents();
            }
        }
        return components;
    }

    /*************************************************************
     *  get the current project
     *
     *************************************************************/
    public Project getProject() {
        return project;
    }

    public void setProjectUtils(ProjectUtils projectUtils) {
        this.projUtils = projectUtils;
    }

    /*************************************************************
     clear the selected row in the page list
     *************************************************************/
    public void editSectionLayer() {
        // With no selection the index is -1, and removeSelectionInterval then does nothing.
        int selectedRow = app.getPageTable().getJList().getSelectedIndex();
        app.getPageTable().getJList().removeSelectionInterval(selectedRow, selectedRow);
    }

    /*************************************************************
     * handle an about, preferences, quit or open file request
     * coming from OS X
     *************************************************************/
    public void handleOSXRequest(OSXAdapter.OSX_REQUEST_TYPE requestType, File f) {
        // Request types without a case here are ignored.
        switch (requestType) {
            case ABOUT:
                doAboutBuilder();
                break;
            case PREFS:
                ActionFactory.getAction(PreferencesAction.class).doAction();
                break;
            case QUIT:
                doThreadedSafeQuit();
                break;
            case OPEN:
                Builder.handleOpenFileRequest(f);
                break;
        } // end switch
    }


    public void doJpegExport() {
        ActionFactory.getAction(JpegWizardAction.class).doAction();
    }

    public void doPrintServices() {
        ActionFactory.getAction(PrintServicesAction.class).doAction();
    }

    public void doPhotoAlblum() {
        ActionFactory.getAction(BookWizardAction.class).doAction();
    }

    public void doGreetingCard() {
        ActionFactory.getAction(CardWizardAction.class).doAction();
    }

    public void doShareCalendar() {
        ActionFactory.getAction(CalendarWizardAction.class).doAction();
    }

    public void doEmailPages() {
        // a limited trial version has to register before pages can be emailed
        if (Builder.getRunMode() == ProductKey.APP_TYPES.TRIAL &&
                FeatureMap.getInstance().get("LimitedTrial")) {
            Builder.mainDialog.getCommander().doRegister();
            return;
        }
        // otherwise, the check passed and we can proceed
        ImageIcon icon = new ImageIcon(getClass().getResource("/images/dlg/album.png"));
        // select pages to export
        PageChooserDlog dlg = new PageChooserDlog(app.getFrame(), Res.get("dialog.export.title.pages"), Res.get("dialog.export.header.pages"), icon, null);
        dlg.setLocationRelativeTo(app.getCanvas());
        // The chooser allows between 1 and 100 pages per message.
        dlg.setMinPages(1);
        dlg.setMaxPages(100);
        dlg.setVisible(true);
        // create a file list of the files to send
        if (dlg.okSelected) {
            int[] pageNumbers = dlg.getSelectedPageNumbers();
            ProjectComponent pageContainer = app.getPageTable().getParentComponent();
            List pages = pageContainer.getSubComponents();
            String imageDir = projUtils.getProjectObjectFolder();
            File[] userFiles = new File[pageNumbers.length];
            // linkIndex fills userFiles in page order, one slot for each matched page.
            int linkIndex = 0;
            // Page numbers are 1-based and count only Page entries, so other subcomponents in the
            // container don't shift the numbering.
            int pageCount = 1;
            for (Iterator iter = pages.iterator(); iter.hasNext();) {
                ProjectComponent page = (ProjectComponent) iter.next();
                if (page instanceof Page) {
                    // Arrays.binarySearch needs pageNumbers sorted ascending. With unsorted input,
                    // selected pages can be missed.
                    if (Arrays.binarySearch(pageNumbers, pageCount) >= 0) {
                        String jpgFile = page.getPropertyValue("pageimage");
                        // Each page is sent as the image named by its pageimage property, taken
                        // from the project object folder.
                        File tempFile = new File(imageDir, jpgFile);
                        userFiles[linkIndex++] = tempFile;
                    }
                    pageCount++;
                }
            }
            // email the page images
            if (userFiles.length > 0) {
                WebApp.sendEmail(null, null, null, userFiles);
            }
        }
    }

    public RubberBand getRubberBand() {
        return rubberBand;
    }

}
