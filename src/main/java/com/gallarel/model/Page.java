package com.gallarel.model;

import com.gallarel.framework.Builder;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.ValidateProjectFile;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.ui.undo.Undo_ObjectsEdit;
import com.gallarel.ui.undo.Undo_RemoveEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.LogMessage;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.jdom.Element;
import org.jdom.JDOMException;

public class Page extends ProjectComponent implements ModelDefines
{
    /**
     * One renderer serves every Page. savePageImage and resetPage change its state for all of
     * them.
     */
    private static ProjectCanvas canvasRenderer = new ProjectCanvas();

    // A page always shows and edits its own objects; only sections and the project choose an overlay.
    {
        overlay = true;
    }

    /**
     * Default constructor
     */
    public Page()
    {
    }

    /**
     * ProjectComponent constructor
     * @param parentComponent parent object
     */
    public Page(ProjectComponent parentComponent)
    {
        super(parentComponent);
    }

    /**
     * ProjectComponent constructor
     * @param name component name
     */
    public Page(String name)
    {
        super(name);
    }

    /**
     * ProjectComponent constructor
     * @param name page name
     * @param parent parent component
     * @param enabled enabled flag
     */
    public Page(String name, ProjectComponent parent, boolean enabled)
    {
        super(name, parent, enabled);
    }

    /**
     * Reset the shared canvas renderer and clear its trim area option
     */
    public static void resetPage()
    {
        canvasRenderer.resetCanvas();
        canvasRenderer.setTrimAreaOption(ProjectCanvas.TrimArea.cropNone);
    }

    /**
     * Parse a page into the page model
     * @param pageElement page element
     * @param parent parent component of page component
     * @return Page object if successful
     * @throws JDOMException
     */
    public static Page parsePage(Element pageElement, ProjectComponent parent)
            throws JDOMException
    {
        Page page = new Page(parent);
        ProjectComponent.parseComponent(pageElement, page);
        return page;
    }

    @Override
    public Element exportToXML(boolean unitTest)
            throws JDOMException
    {
        return super.exportToXML("page", unitTest);
    }

    /**
     * Method change page template
     * @param file page template file
     * @return true if changed
     */
    public boolean setPageTemplate(File file)
    {
        PageTemplate template = PageTemplate.importPageTemplateFromFile(file);

        /* Count how many of each image objects are in the page */
        int imageObjectCount = countUnlockedObjectsOfType(ImageObject.class);
        int templateImageObjectCount = template.countObjectsOfType(ImageObject.class);
        
        // Ask for confirmation if the template has fewer images than the page
        if (imageObjectCount > templateImageObjectCount && !Builder.mainDialog.isControlPressed())
        {
            String message = "";
            
            // Display a warning message if previous page template had more images
            if ((imageObjectCount - templateImageObjectCount) == 1)
            {
                message = Res.get("OneImageTemplateRemoved");
            }
            else
            {
                message = Utility.buildString(Res.get("MoreImageTemplatesRemoved"), String.valueOf((imageObjectCount - templateImageObjectCount)));
            }
            
            //Display warning message
            int choice = JOptionPane.showConfirmDialog(Builder.mainDialog.getFrame(), message, Res.get("TemplateChangeTitle"), JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            // Anything but OK, including closing the dialog, leaves the page unchanged.
            if (choice != 0)
            {
                return false;
            }
        }

        /* Get the page objects collections */
        List<PageObject> pageObjects = getPageObjects();
        Iterator<PageObject> pageIterator = pageObjects.iterator();
        List<PageObject> templateObjects = template.getPageObjects();
        Iterator<PageObject> templateIterator = templateObjects.iterator();

        /* Keep track of which image objects got changed */
        Undo_ObjectsEdit undoObjectsEdit = new Undo_ObjectsEdit(Res.get("Undo_Template"));
        PageObject firstImageObject = null;
        boolean imageChangedFlag = false;
        // Pairs page images with template images in order. The first unlocked page image gets the
        // first template image, the second gets the second, and so on. The loop ends as soon as
        // either list runs out.
        while (pageIterator.hasNext() && templateIterator.hasNext())
        {
            PageObject pageObject = pageIterator.next();
            while (!(pageObject instanceof ImageObject) && pageIterator.hasNext())
            {
                pageObject = pageIterator.next();
            }
            // A locked image takes no template image, and neither does a non-image left when the
            // page list runs out. That template image then goes to the next unlocked page image.
            boolean isPageObjectImage = pageObject instanceof ImageObject && !pageObject.isLocked();
            if (isPageObjectImage)
            {
                PageObject templateObject = templateIterator.next();
                while (!(templateObject instanceof ImageObject) && templateIterator.hasNext())
                {
                    templateObject = templateIterator.next();
                }
                if (templateObject instanceof ImageObject)
                {
                    undoObjectsEdit.addElement(pageObject);
                    imageChangedFlag = true;
                    
                    /* Copy the values from the template to the page object */
                    templateObject.copyPropertiesTo(pageObject);
                    pageObject.setInitFlag(false);
                    pageObject.setPropertyValueBoolean("templateobj", true);
                    ((ImageObject) pageObject).setBestFit();
                    
                    /* Check if there are any attributes that do not need to be copied */
                    ((ImageObject) pageObject).adjustRect(pageObject.getBoundary());
                    // When the template image has no rotation, the page image's rotation is
                    // removed too, so it ends up unrotated.
                    if (templateObject.getPropertyValue("rotation") == null)
                    {
                        pageObject.removeProperty("rotation");
                    }
                }
                else
                {
                    // The template had no image left for this one. The page iterator has already
                    // passed it, so it is kept here to head the removal list.
                    firstImageObject = pageObject;
                }
            }
        }
        // Posted only when at least one image was changed, so an empty edit never reaches the undo
        // history.
        if (imageChangedFlag)
        {
            Builder.mainDialog.getUndo().postEdit(undoObjectsEdit);
        }

        // Remove image objects the template has no place for
        if (imageObjectCount > templateImageObjectCount)
        {
            // Objects are gathered first and removed afterwards, so the page list is never changed
            // while its iterator is still in use.
            List<PageObject> redundantObjects = new ArrayList<PageObject>();
            if (firstImageObject != null)
            {
                redundantObjects.add(firstImageObject);
            }
            // Continues from where pairing stopped, so every unlocked image after the last paired
            // one is collected.
            while (pageIterator.hasNext())
            {
                PageObject pageObject = pageIterator.next();
                if (pageObject instanceof ImageObject && !pageObject.isLocked())
                {
                    redundantObjects.add(pageObject);
                }
            }
            
            Undo_RemoveEdit pageUndoDeleteObj = null;
            for (int i = 0; i < redundantObjects.size(); i++)
            {
    			PageObject object = redundantObjects.get(i);
                // Each index is looked up right before its removal, because earlier removals shift
                // later objects. Objects at 3 and 5 are removed and recorded as 3 and then 4.
                int idx = pageObjects.indexOf(object);
                removePageObject(idx);
                if (pageUndoDeleteObj == null)
                {
                    pageUndoDeleteObj = new Undo_RemoveEdit(this, object, idx);
                }
                else
                {
                    pageUndoDeleteObj.addElement(object, idx);
                }
            }
            if (pageUndoDeleteObj != null)
            {
                Builder.mainDialog.getUndo().postEdit(pageUndoDeleteObj);
            }
        }
        else
        {
            // Add missing image objects
            Undo_AddEdit pageUndoAddObj = null;
            // The template iterator continues after the last paired template image. The remaining
            // template images themselves, not copies, are added to this page and attached to the
            // canvas. With equal counts nothing is normally left to add.
            while(templateIterator.hasNext())
            {
            	PageObject newObject = templateIterator.next();
            	if(newObject instanceof ImageObject)
            	{
            		addPageObject(newObject);
            		newObject.setParentComponent(this);
            		newObject.parent = Builder.mainDialog.getCanvas();
            		
                    if(pageUndoAddObj == null) {
                    	pageUndoAddObj = new Undo_AddEdit(this, newObject);
                    }
                    else {
                    	pageUndoAddObj.addElement(newObject);
                    }            	}
            }
            if(pageUndoAddObj != null) {
                Builder.mainDialog.getUndo().postEdit(pageUndoAddObj);
            }  
        }

        // Reached on every path that was not cancelled: flags the page for redraw, marks the
        // project modified and refreshes the canvas.
        redraw = true;
        Builder.mainDialog.setProjectDirty();
        Builder.mainDialog.getCanvas().render();
        return true;
    }

    /**
     * Method change page template texts
     * @param file page template file
     * @return true if changed
     */
    public boolean setPageTemplateTexts(File file)
    {
        PageTemplate template = PageTemplate.importPageTemplateFromFile(file);

        /* Count how many of each text objects are in the page */
        int textObjectCount = countObjectsOfType(TextObject.class);
        int templateTextObjectCount = template.countObjectsOfType(TextObject.class);
        // A template without text objects leaves the page untouched. Unlike setPageTemplate, there
        // is no confirmation, and locked text objects are paired and counted like any other.
        if (templateTextObjectCount == 0)
        {
            return false;
        }

        /* Get the page objects collections */
        List<PageObject> pageObjects = getPageObjects();
        Iterator<PageObject> pageIterator = pageObjects.iterator();
        List<PageObject> templateObjects = template.getPageObjects();
        Iterator<PageObject> templateIterator = templateObjects.iterator();

        /* Keep track of which text objects got changed */
        Undo_ObjectsEdit undoObjectsEdit = new Undo_ObjectsEdit(Res.get("Undo_Template"));
        PageObject firstTextObject = null;
        boolean textChangedFlag = false;
        while (pageIterator.hasNext() && templateIterator.hasNext())
        {
            PageObject pageObject = pageIterator.next();
            while (!(pageObject instanceof TextObject) && pageIterator.hasNext())
            {
                pageObject = pageIterator.next();
            }
            boolean isPageObjectText = pageObject instanceof TextObject;
            if (isPageObjectText)
            {
                PageObject templateObject = templateIterator.next();
                while (!(templateObject instanceof TextObject) && templateIterator.hasNext())
                {
                    templateObject = templateIterator.next();
                }
                if (templateObject instanceof TextObject)
                {
                    undoObjectsEdit.addElement(pageObject);
                    textChangedFlag = true;
                    
                    /* Copy the values from the template to the page object */
                    templateObject.copyPropertiesTo(pageObject);
                    
                    /* Check if there are any attributes that do not need to be copied */
                    ((TextObject) pageObject).setObjectRect(pageObject.getBoundary());
                    if (templateObject.getPropertyValue("rotation") == null)
                    {
                        pageObject.removeProperty("rotation");
                    }
                }
                else
                {
                    firstTextObject = pageObject;
                }
            }
        }
        if (textChangedFlag)
        {
            Builder.mainDialog.getUndo().postEdit(undoObjectsEdit);
        }

        // Remove text objects the template has no place for
        if (textObjectCount > templateTextObjectCount)
        {
            List<PageObject> redundantObjects = new ArrayList<PageObject>();
            if (firstTextObject != null)
            {
                redundantObjects.add(firstTextObject);
            }
            while (pageIterator.hasNext())
            {
                PageObject pageObject = pageIterator.next();
                if (pageObject instanceof TextObject)
                {
                    redundantObjects.add(pageObject);
                }
            }
            
            Undo_RemoveEdit pageUndoDeleteObj = null;
            for (int i = 0; i < redundantObjects.size(); i++)
            {
    			PageObject object = redundantObjects.get(i);
                int idx = pageObjects.indexOf(object);
                removePageObject(idx);
                if (pageUndoDeleteObj == null)
                {
                    pageUndoDeleteObj = new Undo_RemoveEdit(this, object, idx);
                }
                else
                {
                    pageUndoDeleteObj.addElement(object, idx);
                }
            }
            if (pageUndoDeleteObj != null)
            {
                Builder.mainDialog.getUndo().postEdit(pageUndoDeleteObj);
            }
        }
        else
        {
            // Add missing text objects
            Undo_AddEdit pageUndoAddObj = null;
            while(templateIterator.hasNext())
            {
            	PageObject newObject = templateIterator.next();
            	if(newObject instanceof TextObject)
            	{
            		addPageObject(newObject);
            		newObject.setParentComponent(this);
            		newObject.parent = Builder.mainDialog.getCanvas();
            		
                    if(pageUndoAddObj == null) {
                    	pageUndoAddObj = new Undo_AddEdit(this, newObject);
                    }
                    else {
                    	pageUndoAddObj.addElement(newObject);
                    }            	}
            }
            if(pageUndoAddObj != null) {
                Builder.mainDialog.getUndo().postEdit(pageUndoAddObj);
            }  
        }

        redraw = true;
        Builder.mainDialog.setProjectDirty();
        Builder.mainDialog.getCanvas().render();
        return true;
    }

    /**
     * Renders page to image and saves it as a PNG file
     * @param filename name of PNG file
     */
    public BufferedImage savePageImage(String filename)
    {
        return savePageImage(filename, false);
    }
    
    /**
     * Renders page to image and saves it as a PNG file
     * @param filename name of PNG file
     * @param drawForCompile render the page for the compile
     */
    public BufferedImage savePageImage(String filename, boolean drawForCompile)
    {
        // Render the page
        canvasRenderer.drawForCompile = drawForCompile;
        // drawForCompile is set on the renderer shared by all pages and stays set until the next
        // call sets it again.
        canvasRenderer.render(this);
        
        // Get rendered image
        BufferedImage image = canvasRenderer.getOffScreenImage();
        
        // Make sure file is PNG
        String extension = FileUtils.getExtension(filename);
        // Any other extension is replaced, so "cover.jpg" and "cover.PNG" are both saved as
        // "cover.png".
        if(!extension.equals(".png")) 
        {
        	filename = FileUtils.getFileNameExtensionRemoved(filename) + ".png";
        }
        
        // Save image
        ImageToolKit.savePngRGBImage(image, filename);
        
        // Clean up resources
        canvasRenderer.cleanUp();
        return image;
    }
    
	/**
     * Duplicate page information to a new component. Duplicated properties include
     * name, page properties and page objects.
     *
     * @return duplicated page
     */
    public Page duplicatePage()
    {
        Page page;
        // The copy is created without a parent component.
        page = new Page();
        page.setName(getName());
        page.setEnabled(this.isEnabled());

        // copy all the properties
        Enumeration<?> enums = properties.keys();
        while (enums.hasMoreElements())
        {
            String key = (String)enums.nextElement();
            page.setPropertyValue(key, this.properties.get(key));
        }

        // copy pageobjects
        List<PageObject> objects = this.getPageObjects();
        if (objects != null)
        {
            Class[] constructType = {ProjectComponent.class};
            Object[] args = {page};
            for (PageObject obj : objects)
            {
                Constructor<?> constructor;
                try
                {
                    // Each page object class needs a public constructor taking a ProjectComponent.
                    // An object whose copy fails is reported and left out, and the others are
                    // still copied.
                    constructor = obj.getClass().getConstructor(constructType);
                    PageObject po = (PageObject)constructor.newInstance(args);
                    obj.copyPropertiesTo(po);
                    po.modified = obj.modified;     // copy modify flag
                    po.locked = obj.locked;         // copy lock flag
                    
                    page.addPageObject(po);
                    
                    // continue to copy children for group objects
                   if (obj instanceof GroupObject) 
                   {
                       ((GroupObject)obj).duplicateGroup((GroupObject) po);
                   }
                }
                catch (Exception ex)
                {
                    ErrorHandler.handleError(ex);
                }
            }
        }
        return page;
    }

    @Override
    public LogMessage validate()
    {
    	LogMessage logMessage = super.validate();

    	// super.validate() may return null, so a fresh message named after the page is made.
    	if(logMessage == null)
    	{
    		logMessage = new LogMessage();
        	logMessage.setName(name);
    	}

        String pageNarration = getPropertyValue("pageNarration");
        String narrationName = getPropertyValue("originalFile");
        boolean pageNarrationOff = getPropertyValueBoolean("narrationOff");
        
        // If there is a page narration, make sure the file exists
        if ((!(pageNarration == null)) && (!pageNarrationOff))
        {
        	String projectFolder = ProjectUtils.getCurrentProject(this).projUtils.getProjectObjectFolder();
        	String clipFile = projectFolder + File.separator + pageNarration;
        	if(!ValidateProjectFile.checkFile(clipFile))
        	{
            	logMessage.appendToMessage("Page Narration: " + narrationName 
            			+ " <font color=\"red\">File does not exist in project folder</font> (" + pageNarration + ")");
        	}
        	else
        	{
            	if(!ValidateProjectFile.validateAudioClip(clipFile))
            	{
                	logMessage.appendToMessage("Page Narration: " + narrationName 
                			+ " <font color=\"red\">Audio format is not valid or corrupted</font> (" + pageNarration + ")");
            	}        		
        	}
        }

        String backgroundSound = getPropertyValue("backgroundSound");
        String localBgMusicName = getPropertyValue("backgroundSoundName");
        if (!(backgroundSound == null))
        {
            String projectFolder = ProjectUtils.getCurrentProject(this).projUtils.getProjectObjectFolder();
        	String clipFile = projectFolder + File.separator + backgroundSound;
        	if(!ValidateProjectFile.checkFile(clipFile))
        	{
            	logMessage.appendToMessage("Page Music: " + localBgMusicName
            			+ " <font color=\"red\">File does not exist in project folder</font> (" + backgroundSound + ")");
        	}
        	else
        	{
            	if(!ValidateProjectFile.validateAudioClip(clipFile))
            	{
                	logMessage.appendToMessage("Page Music: " + localBgMusicName
                			+ " <font color=\"red\">Audio format is not valid or corrupted</font> (" + backgroundSound + ")");
            	}        		
        	}
        }
		// Check for a blank page.        
		String emptyPageMsg = Res.get("CheckForEmptyPageMsg");
		// If msg still has variable name, do the work..
		if (emptyPageMsg.contains("{0}"))
		{
			// The blank-page check runs only while the resource text still holds its {0}
			// placeholder, which receives the page name.
			boolean isBlankPage = true;
			// Except for the cover page, a page is non-empty if it has a shape object,
			// or an image or text object with a file name set.
			PageObject object = null;
			// Any page whose name contains the cover title text counts as non-empty.
			if (name.contains(Res.get("PageTbl_CoverTitle")))
			{
				// a page with this name is — by definition — non-empty. 
				isBlankPage = false;
			}
			else
			{
				// Spot a shape object
				Iterator<PageObject> iter = pageObjects.iterator();
				while (isBlankPage && iter.hasNext())
				{
					object = iter.next();
	    			if (object instanceof ShapeObject)
	    			{
	    				isBlankPage = false;
	    				break;
	    			}
					
					if ((object instanceof ImageObject) || (object instanceof TextObject))
					{
						// An image or text object counts only once its fileName is set. Other
						// object types, apart from shapes, never make a page non-empty.
						if (object.getPropertyValue("fileName") != null)
						{
							isBlankPage = false;
						}	
					}
				}
			}
			if (isBlankPage)
			{
				String blankPageMsg = Utility.buildString (emptyPageMsg, getName());
				// A blank page is added as an optional message.
				logMessage.appendOptional(blankPageMsg);
			}
		}

    	// Returns null when there is nothing to report, the same case handled after
    	// super.validate().
    	if(logMessage.hasMessages()) {
    		return logMessage;
    	}
    	return null;
    }
}
