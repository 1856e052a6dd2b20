/*
 * Turns the selected image on the current page into that page's background. The image object is
 * removed from the page, and its file references are copied onto the page's background object;
 * that object is created first if the page has none. The added background, the removal and the old
 * background settings are gathered in one CompoundEdit and posted to the main dialog's undo
 * manager as a single edit.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.ui.undo.Undo_RemoveEdit;
import com.gallarel.util.Res;

import javax.swing.undo.CompoundEdit;

public class PhotoToBkgndAction extends ApplicationAction {
	public PhotoToBkgndAction(){
		this(Res.get("Item_BackgroundFromImage"));
	}
	public PhotoToBkgndAction(String name) {
		super(name);
	}
	@Override
	public int doAction() {
		MainDialog dlg 						= Builder.mainDialog;
		ProjectComponent page 				= dlg.getCanvas().getCurrentRendering();
		ImageObject photo 					= null;
		PageObject obj;
		if( (obj = dlg.getCanvas().getSelectedObject()) != null){
			// Any selected object is deselected and cleaned, even when it is not an image and
			// nothing else is done with it.
			obj.setSelected(false);
			obj.clean();
			if( obj instanceof ImageObject){
				photo = (ImageObject)obj;//only deal with images
				CompoundEdit compoundEdit = new CompoundEdit();
				BackgroundObject bgObj			= page.getBackgroundObject();

				boolean created =false;
				if(bgObj == null){
					bgObj = new BackgroundObject(page);
					page.addPageObject(bgObj);
					created = true;
					compoundEdit.addEdit(new Undo_AddEdit(page, bgObj));
				}			
				// The index is read before removal and stored in the remove edit, so the edit
				// keeps the image's old position in the page's object list.
				int i = page.getPageObjects().indexOf(obj);
				page.removePageObject(i);
				compoundEdit.addEdit(new Undo_RemoveEdit(page, obj, i ));
				
				// For an existing background, the old settings are captured before they are
				// overwritten. Type 1 keeps its fill color; other types keep their type, file names
				// and gradient. Both keep opacity and tiling.
				if(!created){
					int type = bgObj.getPropertyValueInt("type" );
					Undo_PropertyEdit properties;
					if(  type == BackgroundObject.BKGND_COLOR ){
						properties = 					new Undo_PropertyEdit(bgObj, "Background Setting", "type" , type );
						properties.addElement("fillColor", bgObj.getPropertyValueInt("fillColor"));
					}else{
						String fileName = bgObj.getPropertyValue("fileName");
						properties = 					new Undo_PropertyEdit(bgObj, "Background Setting", "fileName" , fileName);
						properties.addElement("hiresFileName", bgObj.getPropertyValue("hiresFileName"));
						properties.addElement("type", type);
						properties.addElement("GradientDefinition", bgObj.getPropertyValue("GradientDefinition"));
					}	
					properties.addElement("imageopacity", bgObj.getPropertyValue("imageopacity"));
					properties.addElement("tileBackground", bgObj.getPropertyValue("tileBackground"));
					compoundEdit.addEdit(properties);
				}
				// The compound edit is closed before the new settings are written, so the values
				// recorded above are the old ones.
				compoundEdit.end();
				
				// Fill color, gradient, opacity and tiling are cleared so none of the old
				// background's look carries into the image background.
				bgObj.removeProperty("fillColor");
				bgObj.removeProperty("GradientDefinition");
				bgObj.removeProperty("imageopacity");
				bgObj.removeProperty("tileBackground");
				bgObj.setPropertyValueInt("type", BackgroundObject.BKGND_IMAGE);
				
				String value;
				// Each file property is copied only when the photo has it. A missing one leaves
				// the background's earlier value; for example, an old hiresFileName stays if the
				// photo has none.
				if((value=photo.getPropertyValue("fileName"))	!= null)
					bgObj.setPropertyValue("fileName", value );
				if((value=photo.getPropertyValue("originalFile"))	!= null)
					bgObj.setPropertyValue("originalFile", value );
				if((value=photo.getPropertyValue("hiresFileName"))!= null)
					bgObj.setPropertyValue("hiresFileName", value );
				dlg.getUndo().postEdit(compoundEdit);
				
				bgObj.setInitFlag(false);
				dlg.setProjectDirty();
				((Page)page).redraw=true;
			}
		}
		
		// Rendering and the toolbar refresh run every time, even when nothing was selected or the
		// selection was not an image.
		dlg.getCanvas().render();
		dlg.setToolbarsForSelection();

		return 0;
	}

}
