/*
 * Saves the selected page's layout as a reusable page template. It asks for a name, picks a
 * template folder under the writable components directory by the project's aspect ratio, and
 * rebuilds each page object in a fresh Page. Only placement and style properties are carried over,
 * not the objects' content. The copy is written as an XML file, with a PNG preview of the same
 * base name beside it.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.ImageObject;
import com.gallarel.model.LineObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.TextObject;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Cursor;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import javax.swing.JOptionPane;

public class SavePageLayoutAction extends ApplicationAction
{
    public SavePageLayoutAction()
    {
        this(Res.get("Item_SaveAutoPage"));
    }
    
    public SavePageLayoutAction(String str)
    {
    	  super(str);
    }
    
	@Override
	public int doAction()
	{
		MainDialog mainDialog = Builder.mainDialog;
		// Start from the page on the canvas; when the page table has a selection, the page at that
		// index among the parent's pages takes its place.
		Page page = (Page)mainDialog.getCanvas().getCurrentRendering();
		int selIndex = mainDialog.getPageTable().getJList().getSelectedIndex();
		if (selIndex >= 0)
		{
	        page = (Page)page.getParent().getSubComponents().get(selIndex);
		}
		if (page != null)
		{	
			String result = JOptionPane.showInputDialog(mainDialog.getFrame(),
					Res.get("SavePageTemplate.Message"), Res.get("SavePageTemplate"),
					JOptionPane.PLAIN_MESSAGE);
			// Cancelling the dialog gives null and an empty name is ignored; both fall through to
			// the cursor reset at the end without writing anything.
			if (result != null && result.length() > 0)
			{
		    	String writableDir = Utility.getWritableComponentsDir();
		    	String dirname = writableDir + File.separator + Res.get("TemplateDir") +
	    		   File.separator + Res.get("PageTemplateDir");
		    	// Based on aspect ratio, build a path to the desired default directory
		    	if (ProjectDefines.getAspectRatio() == 1.0)
		    	{
		    		dirname = dirname + Res.get("Dir_Square");
		    	}
		    	else if (ProjectDefines.getAspectRatio() < 1.0) // portrait
		    	{
		    		dirname = dirname + Res.get("Dir_Portrait");
		    	}
				// A ratio above 1.0 (landscape, e.g. 1.5) adds no subfolder, so landscape
				// templates sit directly in the base page template folder.
				dirname = dirname + File.separator;
				File compDir = new File(dirname);
				if (compDir.exists() == false) compDir.mkdirs();
				File file = new File(compDir,result + ".xml");
				// Anything but OK on the overwrite prompt aborts; the wait cursor has not been set
				// yet, so these early returns leave the cursor as it was.
				if (file.exists() == true)
				{
					int retval = JOptionPane.showConfirmDialog(mainDialog.getFrame(),
							Res.get("TemplateExists"), file.getName(),JOptionPane.OK_CANCEL_OPTION);
		             if (retval != JOptionPane.OK_OPTION) return 0;
				}
				// The length limit is checked only after the overwrite prompt, so a 37-character
				// name that already exists is first offered for overwrite and then rejected.
				if (result.length() > 36)
				{
					JOptionPane.showMessageDialog(mainDialog.getFrame(),Res.get("TemplateNameTooLong"));
					return 0;
				}
				

				mainDialog.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				Page pageCopy = new Page("Page Title");
				List<PageObject> pageObjects = page.getPageObjects();
				for (PageObject pageObj : pageObjects)
				{
					PageObject newObject = null;					
					// Image objects keep rotation, matte colour and width, and the shadow
					// settings, but only when both the drop and underneath shadow flags are on.
					// They also keep the frame type with its corner or custom-shape details; no
					// image file name is copied.
					if (pageObj instanceof ImageObject)
					{
						newObject = new ImageObject(pageCopy);
						double degrees = pageObj.getPropertyValueDouble("rotation");
						if (degrees != 0) newObject.setPropertyValueDouble("rotation",degrees);			
						boolean matted = pageObj.getPropertyValueBoolean("matte");
						if (matted == true)
						{
							newObject.setPropertyValueBoolean("matte", true);
			    			int matteRed = pageObj.getPropertyValueInt("mattered"); 
			    			newObject.setPropertyValueInt("mattered", matteRed); 			
			    			int matteGreen = pageObj.getPropertyValueInt("mattegreen"); 
			    			newObject.setPropertyValueInt("mattegreen", matteGreen); 
			    			int matteBlue = pageObj.getPropertyValueInt("matteblue"); 
			    			newObject.setPropertyValueInt("matteblue", matteBlue);
			    			int matteThickness = pageObj.getPropertyValueInt("mattewidth");
			    			newObject.setPropertyValueInt("mattewidth", matteThickness);
						}
						boolean drop = pageObj.getPropertyValueBoolean("dropShadow");
						boolean underneath = pageObj.getPropertyValueBoolean("shadow");
						if (drop == true && underneath == true)
						{
			    			newObject.setPropertyValueBoolean("dropShadow", true);
			    			newObject.setPropertyValueBoolean("shadow", true);
			    			int red = pageObj.getPropertyValueInt("shadowred");
			    			newObject.setPropertyValueInt("shadowred",red);
			    			int green = pageObj.getPropertyValueInt("shadowgreen");
			    			newObject.setPropertyValueInt("shadowgreen",green);
			    			int blue = pageObj.getPropertyValueInt("shadowblue");
			    			newObject.setPropertyValueInt("shadowblue",blue);
			    			int offsetx = pageObj.getPropertyValueInt("offsetx");
			    			newObject.setPropertyValueInt("offsetx",offsetx);
			    			int offsety = pageObj.getPropertyValueInt("offsety");
			    			newObject.setPropertyValueInt("offsety",offsety);
			    			double opacity = pageObj.getPropertyValueDouble("shadowopacity");
			    			newObject.setPropertyValueDouble("shadowopacity",opacity);
			    			double blur = pageObj.getPropertyValueDouble("blur");
			    			newObject.setPropertyValueDouble("blur",blur);
						}
						// The type is read as a string first so it is copied only when the source
						// object has one.
						String type = pageObj.getPropertyValue("type");			
						if (type != null)
						{
							int typeInt = pageObj.getPropertyValueInt("type");
							newObject.setPropertyValueInt("type", typeInt);
							if (typeInt == ShapeObject.roundRectType)
							{
								int rounding = pageObj.getPropertyValueInt("cornerRounding");
								newObject.setPropertyValueInt("cornerRounding", rounding);
								String corners = pageObj.getPropertyValue("cornersRounded");
								if (corners != null)
									newObject.setPropertyValueInt("cornersRounded", 
											pageObj.getPropertyValueInt("cornersRounded"));
							}
	        				else if (typeInt == ShapeObject.userDefinedType)
	        				{
	        					String customShapeName = pageObj.getPropertyValue("customShapeName");
	        					if (customShapeName != null && customShapeName.endsWith(".svg"))
	        					{
	        						// A custom SVG shape path is passed through
	        						// FileUtils.normalizePath before being stored in the template.
	        						String newName = FileUtils.normalizePath(customShapeName);
	        						newObject.setPropertyValue("customShapeName", newName);
	        					}
	        				}
						}
					}
					else if (pageObj instanceof TextObject)
					{
						// Text objects keep only their type, so the template holds an empty text
						// box at the original position.
						newObject = new TextObject(pageCopy);
						String type = pageObj.getPropertyValue("type");
						if (type != null)
						{
							newObject.setPropertyValue("type", pageObj.getPropertyValue("type"));
						}
					}
					else if (pageObj instanceof LineObject)
					{
						// LineObject has to set both points correctly, so just copy the props.
						newObject = new LineObject(pageCopy);
						pageObj.copyPropertiesTo(newObject);
					}
					else if (pageObj instanceof ShapeObject)
					{
						newObject = new ShapeObject(pageCopy);
						pageObj.copyPropertiesTo(newObject);
					}
					
					// Page objects of any other class leave newObject null and are left out of the
					// template.
					if (newObject != null)
					{
		    			int rotation = pageObj.getPropertyValueInt("rotation");
		    			// Images are skipped here because their rotation was already copied as a
		    			// double; other objects get it as an int.
		    			if (rotation != 0 && !(pageObj instanceof ImageObject))
		    			{
		    				newObject.setPropertyValueInt("rotation",rotation);
		    			}
		    			newObject.setBoundary(pageObj.getBoundary());
		    			pageCopy.addPageObject(newObject);
					}

				}

				try
				{
					// Save page out to a page file and generate an image
					pageCopy.setParent(page.getParent());
					// The parent is set just before this so the copy is saved and rendered in the
					// context of the source page's parent.
					ProjectUtils.savePageToFile(pageCopy, file);
					pageCopy.setPageObjectsInitializedFlag(true);
					String newImage = new File(file.getParentFile(),result + ".png").getAbsolutePath();
					pageCopy.savePageImage(newImage);
					// The copied objects are dropped once the XML and PNG are written, since the
					// template page is not kept.
					pageCopy.subComponents.clear();
					pageCopy.subComponents = null;
				}
				catch(FileNotFoundException ex)
				{
					// A FileNotFoundException from writing is shown as a locked-directory message
					// rather than through the general error handler.
					JOptionPane.showMessageDialog(mainDialog.getFrame(), Res.get("DirectoryLocked"));
					logger.debug(ex);
				}
				catch (Exception ex)
				{
					ErrorHandler.handleError(ex,mainDialog.getFrame());
				}				
			}
		}
		mainDialog.getFrame().setCursor(Cursor.getDefaultCursor());
		return 0;
	}

}
