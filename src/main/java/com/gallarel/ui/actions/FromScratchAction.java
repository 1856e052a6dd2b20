/*
 * Creates a new project from the settings gathered by the new-album dialog. doAction reads or
 * builds the settings map and runs the dialog, or accepts it directly when a project name is
 * already present. It then has the commander create the project and applies size, type, canvas,
 * rulers and pages from the map. When the AddLogoToLastPage feature is on and the type and size
 * match, addBrandingLogos writes two PNG files into the project object folder and places them on a
 * page. The map lives in the map field for one doAction call and is cleared at its end, along with
 * the PROJECT_SETTINGS value.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.NewAlbumDialog;
import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.PageTable;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JList;

// Action of creating a new project with all the settings specified in dialog
// (we use it when the project is created from scratch)
public class FromScratchAction extends ApplicationAction
{
    /**
     * Settings for the current run, shared by the dialog and the project setup. Keys read here
     * include the project name, projectLocation, theme, projectSize, projectType, NumberOfPages
     * and RulerUnits. It is set at the start of doAction and cleared and nulled at its end.
     */
    protected Map map;

    public FromScratchAction()
    {
        super(Res.get("AppName"));
    }

    /**
     * Opens the new-album dialog with the caller's settings, or an empty map; settings that name
     * the album already are taken as its OK. On success it builds, pages, brands and saves the
     * project. It returns 0 whether the dialog succeeds, is cancelled or fails.
     */
    @Override
    public int doAction()
    {
        Object settings;
        // Callers may pass a prepared settings Map through the PROJECT_SETTINGS value; anything
        // else, including null, starts from an empty map that the dialog fills in.
        if((settings = getValue(PROJECT_SETTINGS)) instanceof Map)
        {
            map = (Map) settings;
        }
        else
        {
            map = new HashMap();
        }

        Prefs instance = Prefs.getInstance();
        int defaultValue = 0;
        // RulerUnits is only filled when the caller gave none, from preferences or else 0. Later
        // the value is cast to Integer when it is saved back to preferences, so this key must hold
        // an Integer.
        if(!map.containsKey("RulerUnits"))
        {
            String rulerUnits;
            if ((rulerUnits = instance.getProperty("RulerUnits")) != null )
                defaultValue = Integer.parseInt(rulerUnits);
            map.put("RulerUnits", defaultValue);
        }

        logger.debug(map);
        
        MainDialog dialog = Builder.mainDialog;
        // The dialog manager gets the same map, and the name and location are read back from map
        // after the dialog closes.
        NewAlbumDialog newAlbumDialog = dialog.getDialogManager().getNewAlbumDialog(dialog.getFrame(), map);
        // A name chosen already (in the theme wizard) is taken as if OK were pressed, without
        // showing the dialog.
        if(map.get(Res.get("dialog.instaMix.field.name.projectName")) != null)
        {
            newAlbumDialog.okBtn_actionPerformed(null);
        }
        else
        {
            newAlbumDialog.setLocationRelativeTo(dialog.getFrame());
            newAlbumDialog.setVisible(true);
        }
        // success comes from the dialog; when it is false nothing is created and only the cleanup
        // at the end runs.
        if(newAlbumDialog.success)
        {
            try
            {
                String projectName = (String) map.get(Res.get("dialog.instaMix.field.name.projectName"));
                String projectLocation = (String) map.get("projectLocation");
                // doNewProject creates the project, which is then read back from the commander's
                // project field; every later step works on that object.
                dialog.getCommander().doNewProject(projectName, projectLocation);
                Project project = dialog.getCommander().project;

                // A theme chosen in the theme wizard gives the album its size and type, and new
                // pages are then chosen from the theme's pages.
                if(map.get("theme") instanceof File)
                {
                    File theme = (File)map.get("theme");
                    // Reads the theme's own project file, inside the theme folder and named after
                    // it plus the project extension, asking only for size and type data.
                    Map themeData = ProjectUtils.getProjectData(new File(theme, theme.getName() + Res.get("project_ext")),
                            Arrays.asList("projectSize", "projectType"));
                    // The theme's maxOutputWidth and maxOutputHeight come back as strings and
                    // replace any size from the dialog. A missing or non-numeric value throws, and
                    // the catch below handles it.
                    map.put("projectSize", new Dimension(Integer.parseInt((String)themeData.get("maxOutputWidth")),
                            Integer.parseInt((String)themeData.get("maxOutputHeight"))));
                    // The type is only replaced when the theme has one; valueOf throws for a name
                    // that is not a ProjectType constant.
                    if(themeData.get("projectType") != null)
                        map.put("projectType", ProjectDefines.ProjectType.valueOf((String)themeData.get("projectType")));
                    project.setPropertyValue("projectTheme", theme.getPath());
                    project.setPropertyValue("originalTheme", theme.getName());
                }

                Dimension projectSize;
                // Falls back to 3300 by 2550 when neither the dialog nor a theme gave a size.
                if ((projectSize = (Dimension)map.get("projectSize")) == null)
                    projectSize = new Dimension(3300, 2550);

                ProjectDefines.setMaxOutputSize(projectSize.width, projectSize.height);
                project.setPropertyValueInt("maxOutputWidth", projectSize.width);
                project.setPropertyValueInt("maxOutputHeight", projectSize.height);

                Object obj;
                // Anything that is not a ProjectType, null included, falls back to BOOK.
                if((obj = map.get("projectType")) == null || !(obj instanceof ProjectDefines.ProjectType))
                    obj = ProjectDefines.ProjectType.BOOK;
                ProjectDefines.ProjectType projectType = (ProjectDefines.ProjectType)obj;
                project.setPropertyValue("projectType", projectType.toString());
                
                // Page list width, canvas, zoom and page state are reset and the canvas is rooted
                // at the new project before any page is added.
                dialog.getPageTable().getJList().setFixedCellWidth(PageTable.PageCellWidth);
                project.setPropertyValueInt("canvasWidth", ProjectDefines.CanvasWidth);
                dialog.getCanvas().resetCanvas();
                dialog.getCanvas().setRoot(project);
                ZoomCanvasAction zoomCanvasAction = (ZoomCanvasAction)ActionFactory.getAction(ZoomCanvasAction.class);
                zoomCanvasAction.resetZoom();
                Page.resetPage();
                // The chosen location and ruler units are stored in preferences as the starting
                // values for the next run.
                instance.currDir = projectLocation;
                instance.setProperty("RulerUnits", String.valueOf(((Integer)map.get("RulerUnits")).intValue()));

                Ruler horizontalRuler;
                // Ruler 0 spans the canvas width and ruler 1 gets a fixed length of 600, the same
                // height the branding layout works in. Either ruler may be null and is then
                // skipped.
                if((horizontalRuler = dialog.getRuler(0)) != null)
                {
                    horizontalRuler.setRulerLength(ProjectDefines.CanvasWidth);
                    horizontalRuler.clearGuides();
                }
                Ruler verticalRuler;
                if((verticalRuler = dialog.getRuler(1)) != null)
                {
                    verticalRuler.setRulerLength(600);
                    verticalRuler.clearGuides();
                }

                int pageCount = 0;
                // A missing or non-Integer NumberOfPages gives 0. Because the loops below start at
                // 1, both 0 and 1 give one page in total.
                if((obj = map.get("NumberOfPages")) != null && (obj instanceof Integer))
                    pageCount = ((Integer)obj).intValue();

                NewPageAction newPageAction = (NewPageAction)ActionFactory.getAction(NewPageAction.class);
                // With new-page-from-scratch enabled, NewPageAction.doAction(false) adds the first
                // page. If it returns -1, a plain page is added instead, and the extra pages and
                // the selection below are skipped.
                if(!FeatureMap.getInstance().get("DisableNewPageFromScratch"))
                {
                    if ( newPageAction.doAction(false) == -1 )
                    {  
                        newPageAction.addNewPage();
                    }  
                    else
                    {
                        // One page already exists, so the loop adds pageCount-1 more; for
                        // NumberOfPages 4 it runs for i = 1, 2 and 3.
                        for(int i = 1; i < pageCount; i++)
                            newPageAction.addNewPage();

                        JList list  =  dialog.getPageTable().getJList();
                        // The page table is pointed at the project's first sub-component, whose
                        // sub-components addBrandingLogos treats as the pages. The first row is
                        // then selected and scrolled into view.
                        ProjectComponent projectcomponent  =  project.getSubComponents().get(0);
                        dialog.getPageTable().setParentComponent(projectcomponent);
                        list.setSelectedIndex(0);
                        list.scrollRectToVisible(list.getCellBounds(0,0));
                    }
                }
                else
                {
                    // Gives the same result without NewPageAction.doAction: one page, then
                    // pageCount-1 more.
                    newPageAction.addNewPage();
                    for(int i = 1; i < pageCount; i++)
                        newPageAction.addNewPage();

                    JList list  =  dialog.getPageTable().getJList();
                    ProjectComponent projectcomponent  =  project.getSubComponents().get(0);
                    dialog.getPageTable().setParentComponent(projectcomponent);
                    list.setSelectedIndex(0);
                    list.scrollRectToVisible(list.getCellBounds(0,0));
                }
                
                if(FeatureMap.getInstance().get("AddLogoToLastPage"))
                {
                    // add a logo and copyright to the last page
                    boolean isBranded24 = false;
                    boolean isBranded15_4 = false;
                    boolean isBranded3 = false;
                    // Books are branded only in these three exact sizes, which match the fixed
                    // layouts in addBrandingLogos; other book sizes get no branding.
                    if(projectSize.width == 1875 && projectSize.height == 2475)
                        isBranded24 = true;
                    if(projectSize.width == 4725 && projectSize.height == 2400)
                        isBranded15_4 = true;
                    if(projectSize.width == 1650 && projectSize.height == 975)
                        isBranded3 = true;
                    
                    // Cards and calendars are branded at any size.
                    if(projectType == ProjectDefines.ProjectType.CARD || 
                        projectType == ProjectDefines.ProjectType.CALENDAR ||
                        (projectType == ProjectDefines.ProjectType.BOOK && (isBranded24 || isBranded15_4 || isBranded3)))
                    {
                        addBrandingLogos(projectType, false);
                    }
                    else if(projectType == ProjectDefines.ProjectType.POSTCARD)
                    {
                        // for postcards check to see if the size matches any of the sizes we have for back sides;
                        // if that size is matched then add the branding to the back side
                        boolean isProperSize = 
                            (projectSize.width == 3600 && projectSize.height == 2775) ||
                            (projectSize.width == 4500 && projectSize.height == 2100) ||
                            (projectSize.width == 3150 && projectSize.height == 1462) ||
                            (projectSize.width == 4387 && projectSize.height == 1050);
                        // Postcards are branded only in the listed sizes, and then with
                        // pageSizeOverride set, so the layout uses a third of the canvas width.
                        if(isProperSize)
                        {
                            addBrandingLogos(projectType, true);
                        }
                    }
                }
                
                // The new album is saved at once, then the edit panel and command states are
                // refreshed and listeners get a NEW project event. An exception anywhere in the
                // setup skips these steps and goes to ErrorHandler.
                ActionFactory.getAction(SaveAlbumAction.class).doAction();
                dialog.getAlbumEditPanel().setStateForPage(dialog.getCanvas().getCurrentRendering());
                dialog.setCommandStates();
                ((AppFrame)dialog).fireProjectEvent(ProjectEvent.EVENT.NEW);
            }
            catch(Exception e)
            {
                ErrorHandler.handleError(e);
            }
        }

        // Runs after success, cancel and handled failure alike. Clearing the map also empties a
        // map the caller passed through PROJECT_SETTINGS, and resetting that value means the next
        // run starts empty unless settings are put again.
        if(map != null)
        {
            putValue(PROJECT_SETTINGS, null);
            map.clear();
            map = null;
        }
        return 0;
    }

    private void addBrandingLogos(ProjectDefines.ProjectType projectType, boolean pageSizeOverride)
    {
        JList pageTable = Builder.mainDialog.getPageTable().getJList();
        List pages = Builder.mainDialog.getPageTable().getParentComponent().getSubComponents();
        // This takes the last page; for an 1875 by 2475 book it is replaced by the first page
        // further down.
        ProjectComponent firstPage = (ProjectComponent)pages.get(pages.size()-1);
        
        // we need to add two objects, one is the logo, the other is the copyright
        try
        {
            URL brandingStream = getClass().getResource("/images/branding_hires_logo.png");
            BufferedImage brandingImage = ImageToolKit.loadImage(brandingStream, 2, false);
            String outputName = "/images/branding_hires_logo.png";
            // Only the name part of the written file is stored on the object, so the image is
            // found relative to the project object folder.
            File outputFile = new File(FileUtils.generateFilename(Builder.mainDialog.getCommander().project.projUtils.getProjectObjectFolder(), FileUtils.getExtension(outputName)));
            String relativeName = outputFile.getName();
            ImageToolKit.savePngImage(brandingImage, outputFile.getAbsolutePath());
            
            EmbellishObject brandingObject = new EmbellishObject(firstPage);
            brandingObject.setPropertyValue("fileName", relativeName);
            brandingObject.setPropertyValue("hiresFileName", relativeName);
            // The source pixel size is used only for its aspect ratio when scaling below.
            Dimension originalSize = new Dimension(brandingImage.getWidth(), brandingImage.getHeight());
            
            BufferedImage copyrightImage = ImageToolKit.loadImage(getClass().getResource("/images/branding_hires_copy.png"), 2, false);
            outputName = "/images/branding_hires_logo.png";
			outputFile = new File(outputName);
			outputFile = new File(FileUtils.generateFilename(Builder.mainDialog.getCommander().project.projUtils.getProjectObjectFolder(), FileUtils.getExtension(outputName)));
            relativeName = outputFile.getName();
            ImageToolKit.savePngImage(copyrightImage, outputFile.getAbsolutePath());
            
            EmbellishObject copyrightObject = new EmbellishObject(firstPage);
            copyrightObject.setPropertyValue("fileName", relativeName);
            copyrightObject.setPropertyValue("hiresFileName", relativeName);
            Dimension copyrightOriginalSize = new Dimension(copyrightImage.getWidth(), copyrightImage.getHeight());
            
            // calculate the desired size of the objects; booklets use fixed layouts,
            // otherwise the objects are placed within the margin
            float pageDPI = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE)*300;
            // pageDPI is 300 times the landscape scale factor and the margin is a quarter of it; a
            // factor of 0.2 gives pageDPI 60 and a margin of 15.
            float margin = pageDPI * .25f;
            int effectiveWidth = ProjectDefines.CanvasWidth;
            if(pageSizeOverride)
            {
            	effectiveWidth = ProjectDefines.CanvasWidth/3;
            }
            
            // the logo height is twice the margin, the width keeps the aspect ratio
            float scaleFactor = (margin*2) / (float)originalSize.getHeight();
            // Continuing the example, margin 15 gives a logo 30 high, so a 600 by 150 source
            // scales by 0.2 to 120 by 30.
            int objectWidth = (int)(originalSize.width * scaleFactor);
            int objectTop_unused_guard = 0;
            int objectHeight = (int)(originalSize.height * scaleFactor);
            
            // center the logo horizontally, but keep it at least a margin from the left edge
            int objectLeft = Math.max((int)margin, (effectiveWidth - objectWidth)/2);
            // The logo's bottom sits one margin above the 600 bottom edge: height 30 and margin 15
            // give a top of 555.
            int objectTop = (600 - objectHeight - 
                                Math.round(margin));
            
            // place the copyright message at the bottom right
            scaleFactor = (pageDPI*.15f) / (float)copyrightOriginalSize.getHeight();
            int copyrightWidth = (int)(copyrightOriginalSize.width * scaleFactor);
            int copyrightHeight = (int)(copyrightOriginalSize.height * scaleFactor);
            
            // The right edge is one margin in from effectiveWidth, and the bottom is 0.3 pageDPI
            // above 600, which is 18 units up for pageDPI 60.
            int copyrightLeft = effectiveWidth - Math.round(margin) - copyrightWidth;
            int copyrightTop = (600 - Math.round(pageDPI*.3f) - 
                                    copyrightHeight);
            
            // For books, the calculated values are replaced by fixed rectangles for the three
            // known print sizes; any other book size keeps the calculated layout.
            if(projectType == ProjectDefines.ProjectType.BOOK)
            {
                // depending on what the booklet size is we use a fixed layout
                Dimension maxPrintSize = ProjectDefines.getMaxPrintSize();
                if(maxPrintSize.width == 1875 && maxPrintSize.height == 2475)
                {
                    // For this size the branding goes on the first page instead of the last.
                    firstPage = (ProjectComponent)pages.get(0);
                    
                    objectLeft = 141;
                    objectTop = 501;
                    objectWidth = 172;
                    objectHeight = 38;
                    
                    copyrightLeft = 339;
                    copyrightTop = 525;
                    copyrightWidth = 49;
                    copyrightHeight = 9;
                }
                else if(maxPrintSize.width == 4725 && maxPrintSize.height == 2400)
                {
                    objectLeft = 822;
                    objectTop = 554;
                    objectWidth = 122;
                    objectHeight = 24;
                    
                    copyrightLeft = 1113;
                    copyrightTop = 568;
                    copyrightWidth = 40;
                    copyrightHeight = 7;
                }
                else if(maxPrintSize.width == 1650 && maxPrintSize.height == 975)
                {
                    objectLeft = 292;
                    objectTop = 461;
                    objectWidth = 431;
                    objectHeight = 93;
                    
                    copyrightLeft = 828;
                    copyrightTop = 517;
                    copyrightWidth = 136;
                    copyrightHeight = 27;
                }
            
            }
            else
            {
                // for non-books, check whether the logo and the copyright fit side by side
                if(pageSizeOverride || ((objectLeft + objectWidth + copyrightWidth + (int)margin) > effectiveWidth))
                {
                    objectLeft = Math.round(margin);
                    if((objectLeft + objectWidth + copyrightWidth + (int)margin) > effectiveWidth)
                    {
                        // if it won't fit then we need to do two things
                        // first, make the object smaller
                        // second, resize the copyright message to be smaller
                        // we are kinda working magic numbers here to make this work in all use cases
                        objectLeft = Math.round(margin);
                        scaleFactor = (pageDPI * .43f) / (float)originalSize.getHeight();
                        objectWidth = (int)(originalSize.width * scaleFactor);
                        objectHeight = (int)(originalSize.height * scaleFactor);
                        objectTop = (600 - objectHeight - Math.round(margin));
                        
                        scaleFactor = (pageDPI * .08f) / (float)copyrightOriginalSize.getHeight();
                        copyrightWidth = (int)(copyrightOriginalSize.width * scaleFactor);
                        copyrightHeight = (int)(copyrightOriginalSize.height * scaleFactor);
                        
                        copyrightLeft = effectiveWidth - Math.round(margin) - copyrightWidth;
                        copyrightTop = (600 - Math.round(pageDPI*.3f) - 
                                                copyrightHeight);
                    }
                }
                else if(projectType == ProjectDefines.ProjectType.CALENDAR)
                {
                    // for large calendars move the objects further in from the bottom edge
                    if(ProjectDefines.getMaxPrintSize().getHeight() >= 2550)
                    {
                        objectTop = (600 - objectHeight - 
                                    Math.round(pageDPI * .75f));
                                
                        copyrightLeft = effectiveWidth - copyrightWidth - Math.round(pageDPI * .5f);
                        copyrightTop = (600 - copyrightHeight - 
                                    Math.round(pageDPI * .75f));
                    }
                }
            }
                        
            // we now have the layout of the logo and the copyright message, and with that we can create our objs
            brandingObject.setBoundary(new Rectangle(objectLeft, objectTop, objectWidth, objectHeight));
            copyrightObject.setBoundary(new Rectangle(copyrightLeft, copyrightTop, copyrightWidth, copyrightHeight));
            
            // Both objects join the chosen page, and redraw is set so the page is drawn again with
            // them.
            firstPage.addPageObject(brandingObject);
            firstPage.addPageObject(copyrightObject);
            firstPage.redraw = true;
        }
        catch(Exception e)
        {
            ErrorHandler.handleError(e);
        }
    }
    /**
     * Key under which callers hand a settings Map to doAction; it is set back to null at the end
     * of doAction.
     */
    public static final String PROJECT_SETTINGS = "projectSettings";
}
