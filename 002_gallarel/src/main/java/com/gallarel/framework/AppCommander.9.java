package com.gallarel.framework;
import com.gallarel.dlog.ChangeFontDlg;
import com.gallarel.framework.ui.ProjTree;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.GroupObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.LinkObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.TextObject;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.ui.undo.Undo_Lock;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.RunProcess;
import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.CompoundEdit;

import org.apache.log4j.Logger;
import org.jdom.output.XMLOutputter;

/**
 * Performs main program functions.
 *
 */
public abstract class AppCommander implements RunProcess {

  protected     MainDialog    app;                    // Reference to the GUI
  private       File          projectFile;
  public        Project       project;                // pointer to the currently loaded project
  protected ProjectUtils projUtils;

  public boolean projectDirty;    // has the project been modified since the last save?
  private boolean busy = false;
  
  public static Logger logger = Logger.getLogger(AppCommander.class );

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
        // type 2 is a link to a page
        if (linkType == 2 &&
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
        if (linkType == 2 &&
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
          if (po.getPropertyValueInt("type") == 2 &&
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
        if (linkType == 2 &&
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
        // remove node from tree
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
      XMLOutputter outputter = new XMLOutputter(" ", true);
      FileOutputStream out = new FileOutputStream(linkedFile);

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
      out.write(startBytes, 0, startBytes.length);
      outputter.output(fileName, out);
      out.write(endBytes, 0, endBytes.length);
      out.close();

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

}
