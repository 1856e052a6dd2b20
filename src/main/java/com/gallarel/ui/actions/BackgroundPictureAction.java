/*
 * Lets the user pick a photo as the page background. doAction finds or creates the current page's
 * background object and asks for a file through the image-adding action's chooser. It then copies
 * the image into the project object folder and switches the object to image mode. Undo records are
 * posted in order: first the addition of a new object, then a property snapshot of an existing
 * one, before the old properties are removed and the new file name is set. The canvas and
 * background controls are refreshed at the end.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.ccControls.BackgroundEditInterface;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;

import java.io.File;

public class BackgroundPictureAction extends ApplicationAction
{
	
	public BackgroundPictureAction()
	{
		this(Res.get("Item_BackgroundPicture"));
	}
	
	public BackgroundPictureAction(String str)
	{
		super(str);
	}
	
	public int doAction()
	{
		// The current rendering must be non-null, and for the redraw at the end it must be a Page.
		ProjectComponent comp = Builder.mainDialog.getCanvas().getCurrentRendering();
		
		BackgroundObject bgObject = comp.getBackgroundObject();
		Undo_PropertyEdit edit = null;
		boolean newObject = false;
		// A new background object is built here but only attached to the page once a file is
		// chosen, so cancelling the chooser leaves the page unchanged.
		if (bgObject == null)
		{
			newObject = true;
			bgObject = new BackgroundObject(comp);
		}
		
		//Select the background file
		
		AddImageAction action = (AddImageAction)ActionFactory.getAction(AddImageAction.class);
		File f = action.choosePhoto();
		if (f != null)
		{
			if (newObject)//Add the object to the page and record the addition for undo
			{
				comp.addPageObject(bgObject);
				Builder.mainDialog.getUndo().postEdit(new Undo_AddEdit(comp, bgObject));
			}
			String filename = f.getAbsolutePath();
			logger.debug("Filename: " + filename);
			//Copy the image file to the object folder and return the relative url
			Project thisProject = ProjectUtils.getCurrentProject(bgObject.getParentComponent());
			// The destination gets a generated name in the project object folder with the source
			// file's extension, so a chosen .jpg becomes a new .jpg name there.
			File dest = new File(FileUtils.generateFilename(thisProject.projUtils.getProjectObjectFolder(), 
					FileUtils.getExtension(filename)
					));
			// ret stays null if the copy throws; the error is then reported and none of the
			// background properties below are touched.
			String ret = null;
			try
			{
				ret = ImageToolKit.copyImage(f.getAbsolutePath(), dest.getAbsolutePath());
				
				//Create the hires copy				
				bgObject.copyHiresFile(f);
			}
			catch (Exception e)
			{
				ErrorHandler.handleError(e, "Error copying image for background to album objects folder.");
			}
			
			if (ret != null)
			{
				if (!filename.contains("iPhoto Library"))//we don't save the iPhoto default locations
				{
					Prefs.getInstance().imageDir = filename;
				}
				
				// The undo snapshot must be taken before the removeProperty calls below wipe the
				// old values. Type 1 records the fill colour; any other type records its type, the
				// file names and sX/sY/sW/sH. Both also record gradient, opacity and tiling.
				if (!newObject)
				{
					int type = bgObject.getPropertyValueInt("type");
					if (type == BackgroundObject.BKGND_COLOR)
					{
						edit = new Undo_PropertyEdit(bgObject, "Background Setting", "type", type);
						edit.addElement("fillColor", bgObject.getPropertyValueInt("fillColor"));
					}
					else
					{
						String oldfilename = bgObject.getPropertyValue("fileName");
						edit = new Undo_PropertyEdit(bgObject, "Background Setting", "fileName", oldfilename);
						edit.addElement("hiresFileName", bgObject.getPropertyValue("hiresFileName"));
						edit.addElement("type", type);
						edit.addElement("sX", bgObject.getPropertyValueInt("sX"));
						edit.addElement("sY", bgObject.getPropertyValueInt("sY"));
						edit.addElement("sW", bgObject.getPropertyValueInt("sW"));
						edit.addElement("sH", bgObject.getPropertyValueInt("sH"));
					}
					edit.addElement("GradientDefinition", bgObject.getPropertyValue("GradientDefinition"));
					edit.addElement("imageopacity", bgObject.getPropertyValue("imageopacity"));
					edit.addElement("tileBackground", bgObject.getPropertyValue("tileBackground"));
				}
				
				// edit is null only for a new object, whose addition was already posted as its own
				// undo step.
				if (null != edit)
					Builder.mainDialog.getUndo().postEdit(edit);
				
				BackgroundEditInterface be = Builder.mainDialog.getAlbumEditPanel().getCCBackground();
				// The opacity control goes back to 100 to match the imageopacity property removed
				// below.
				be.setOpacity(100);
				
				bgObject.removeProperty("fillColor");

				bgObject.removeProperty("GradientDefinition");
				
				bgObject.removeProperty("imageopacity");
				
				bgObject.removeProperty("tileBackground");
				
				bgObject.removeProperty("sX");
				bgObject.removeProperty("sY");
				bgObject.removeProperty("sW");
				bgObject.removeProperty("sH");
				
				// fileName holds the relative path returned by the copy, and originalFile holds
				// the absolute path of the chosen source.
				bgObject.setPropertyValueInt("type", BackgroundObject.BKGND_IMAGE);
				bgObject.setPropertyValue("fileName", ret);
				bgObject.setPropertyValue("originalFile", filename);
				bgObject.setInitFlag(false);
				((Page)comp).redraw = true;
				Builder.mainDialog.getAlbumEditPanel().getCCBackground().setCurrentPage(comp);
				Builder.mainDialog.setProjectDirty();
				Builder.mainDialog.getCanvas().render();
			}
		}
		return 0;
	}
}
