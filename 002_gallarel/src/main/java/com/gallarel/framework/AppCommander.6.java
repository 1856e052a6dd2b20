package com.gallarel.framework;
import com.gallarel.dlog.RestoreXmlDialog;
import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.framework.ui.RubberBand;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.model.CalendarObject;
import com.gallarel.model.Category;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.GroupObject;
import com.gallarel.model.ImageObject;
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
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.CloseAlbumAction;
import com.gallarel.ui.actions.EditTextArtAction;
import com.gallarel.ui.actions.RenameAlbumAction;
import com.gallarel.ui.actions.SaveAlbumAction;
import com.gallarel.ui.actions.TextScaleAction;
import com.gallarel.ui.actions.ZoomCanvasAction;
import com.gallarel.ui.undo.Undo_Lock;
import com.gallarel.util.ChangeObjectData;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.MemoryUtil;
import com.gallarel.util.Prefs;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.RunProcess;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;
import com.gallarel.util.VersionStringComparator;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.EOFException;
import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.undo.CompoundEdit;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXLabel;
import org.jdom.JDOMException;

abstract public class AppCommander implements RunProcess {
    
    public static Logger logger = Logger.getLogger(AppCommander.class);

    public Project project;
    protected MainDialog app;

    protected ProjectUtils projUtils;

    private RubberBand rubberBand;

    public boolean projectDirty;
    public File projectFile;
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
                    resetProjectState();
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
                app.getFrame().setTitle(buildFrameTitle());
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
}
