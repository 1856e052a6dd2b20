package com.gallarel.framework;
import com.gallarel.dlog.PageChooserDlog;
import com.gallarel.dlog.PrintHtmlDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.framework.ui.RubberBand;
import com.gallarel.licensing.ProductKey;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Category;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.LinkObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.StampObject;
import com.gallarel.model.TextObject;
import com.gallarel.model.VideoObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.RichTextLaunch;
import com.gallarel.renderer.WebApp;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.BookWizardAction;
import com.gallarel.ui.actions.CalendarWizardAction;
import com.gallarel.ui.actions.CardWizardAction;
import com.gallarel.ui.actions.JpegWizardAction;
import com.gallarel.ui.actions.PreferencesAction;
import com.gallarel.ui.actions.PrintServicesAction;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.QuickTimeUtils;
import com.gallarel.util.Res;
import com.gallarel.util.RunProcess;
import com.gallarel.util.Utility;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * handles commands from the book builder UI both menu items and toolbar items
 * selecting an action on the builder ui will delegate the call to this class for processing
 * an action may be picking a menu item or picking a toolbar item
 */

abstract public class AppCommander implements RunProcess {
    protected MainDialog app;
    private File projectFile;
    public Project project;
    protected ProjectUtils projUtils;
    private RubberBand rubberBand;

    public static Logger logger = Logger.getLogger(AppCommander.class);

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
