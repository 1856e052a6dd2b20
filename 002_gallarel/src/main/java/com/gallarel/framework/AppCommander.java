package com.gallarel.framework;
import com.gallarel.dlog.CategoryProperties;
import com.gallarel.dlog.CropImageDialog;
import com.gallarel.dlog.PageProperties;
import com.gallarel.dlog.StyleDialog;
import com.gallarel.dlog.TemplateImageDialog;
import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.framework.ui.AboutBox;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.framework.ui.RubberBand;
import com.gallarel.model.Category;
import com.gallarel.model.ImageObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.TextObject;
import com.gallarel.printing.PrintWorker;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddImageAction;
import com.gallarel.ui.actions.CloseAlbumAction;
import com.gallarel.ui.actions.SaveAlbumAction;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.MsgDlgWithCheckBox;
import com.gallarel.util.Prefs;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.RunProcess;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * Base for the editing commands; it holds the open project, its file, the clipboard list and the
 * dirty flag shared by those commands.
 */
public abstract class AppCommander implements RunProcess {
	
	protected MainDialog app;

	public File projectFile;
	private File pendingProjectFile;
	public Project project;         // this is our top level parent. 
    protected ProjectUtils projUtils;
                                                  
	public List<PageObject> clip = new ArrayList<PageObject>();
	
	public boolean projectDirty;
	private boolean busy = false;
	private RubberBand rubberBand;

	public AppCommander(MainDialog main) {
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

}
