package com.gallarel.framework;
import com.gallarel.dlog.CornerRoundingDlog;
import com.gallarel.dlog.CustomizeToolbarDlg;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Category;
import com.gallarel.model.GroupObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.TextObject;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.ShopAction;
import com.gallarel.ui.actions.TextScaleAction;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.ui.undo.Undo_ModifyEdit;
import com.gallarel.ui.undo.Undo_ObjectsEdit;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Res;
import com.gallarel.util.RunProcess;
import com.gallarel.util.UsableFileFilter;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.undo.CompoundEdit;

import org.apache.log4j.Logger;

/**
 * Carries out editing commands for the main dialog. clip holds copies of page objects, not the
 * originals, so a paste can be repeated.
 */
public abstract class AppCommander implements RunProcess {
	protected MainDialog app;
	public Project project;
	protected ProjectUtils projUtils;
	
	public List<PageObject> clip = new ArrayList<PageObject>();

	public boolean projectDirty;
	
	public static Logger logger = Logger.getLogger(AppCommander.class);
	
	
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
		int selectedIndex = app.getPageTable().getJList().getSelectedIndex();
		// The copy is inserted right after the page selected in the page table, not necessarily
		// after the page passed in. For example, selected row 2 puts the new page at list row 3.
		int addPageIndex = ProjectUtils.pageIndexToSubComponentIndex(parentComp, selectedIndex) + 1;
		int pageNumber = selectedIndex + 1;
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

		app.getCanvas().render(newPage);
		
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
}
