package com.gallarel.framework;

import com.gallarel.dlog.PrintHtmlDialog;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.GroupObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.StampObject;
import com.gallarel.model.TextArtObject;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.undo.Undo_GroupEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.LogMessage;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.RunProcess;
import com.gallarel.util.Utility;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.JTree;

abstract public class AppCommander implements RunProcess {
	
	protected MainDialog app;
	private boolean busy = false;
	protected ProjectUtils projUtils;
	public boolean projectDirty;

	public void doAdjustTreeSelection(int keyCode, int modifiers) {
    	// This acts only while the platform menu shortcut key (Ctrl or Command) is held.
    	if ((modifiers & Toolkit.getDefaultToolkit( ).getMenuShortcutKeyMask( )) != 0) {
    		JTree tree = app.getProjTree().getJTree();
    		int row = tree.getLeadSelectionRow();
    		
	        switch (keyCode) {
	        case KeyEvent.VK_LEFT:
	        	// collapse row
	        		tree.collapseRow(row);
	        	break;
	        case KeyEvent.VK_RIGHT:
	        	// expand row
	        	tree.expandRow(row);
	        	break;
	        case KeyEvent.VK_UP:
	    		// select prev row
	    		row = (row == 0) ? tree.getRowCount() : row;
	    		tree.setSelectionRow(row - 1);
	    		tree.scrollRowToVisible(row - 1);
	        	break;
	        case KeyEvent.VK_DOWN:
	    		// select next row
	    		if (row == (tree.getRowCount()-1))
	    			row = -1;
	    		tree.setSelectionRow(row + 1);
	    		tree.scrollRowToVisible(row + 1);
	        	break;
	       }    		
    	}
	}
	
	public void doRemoveMattes(Class<? extends PageObject> targetClass) {
		List list = app.getCanvas().getSelectedObjects();
		if (list == null)
			list = new ArrayList();

		// ImageObject picks the ".photos" message keys. Every other class picks ".shapes".
		String key = (targetClass.equals(ImageObject.class)) ? ".photos" : ".shapes";
		String msg;
		if (list.size() > 0) {
			msg = Res.get("RemoveSelectedMats" + key);
		}
		else
			msg = Res.get("RemoveAllMats" + key);

		Object [] options = { Res.get("Selected"), Res.get("ThisPage"), Res.get("AllPages") };
		msg = Utility.format(msg, options);

		Object [] finaloptions;
		if (list.size() > 0) {
			finaloptions = new String [4];
		}
		else
			finaloptions = new String [3];

		// Options are reversed: index 0 is All pages, 1 is This page and 2 is Selected, matching
		// the result checks below. With nothing selected the array has 3 slots and slot 2 is
		// overwritten by Cancel, so Selected is never offered.
		finaloptions[0] = options[2];
		finaloptions[1] = options[1];
		finaloptions[2] = options[0];

		// put the cancel button in the end of this array
		finaloptions[finaloptions.length-1] = Res.get("Cancel");

		int result = JOptionPane.showOptionDialog(app.getFrame(),
				msg, "",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				finaloptions,
				finaloptions[finaloptions.length-1]);

		// Cancel is always the last index (3 with a selection, 2 without), and -1 means the dialog
		// was closed. Both leave everything unchanged. Without a selection, result 2 is Cancel, so
		// the "do selected" branch cannot run.
		if (result != finaloptions.length-1 && result >= 0) {
			Page page = (Page) app.getCanvas().getCurrentRendering();
			if (result == 0) {
				// do all pages
				removeAllMattes(targetClass, page.getParent());
				app.getPageTable().repaintAllSlides();
			}
			else if (result == 1) {
				// do this slide only
				removeAllMattes(targetClass, page);
			}
			else if (result == 2) {
				// do selected
				for (int i=0; i < list.size(); i++) {
					PageObject po = (PageObject) list.get(i);
				
					if (targetClass.isInstance(po)) {
						if (po instanceof ImageObject) {
							// Only images that carry a matte property change, and their shadow
							// size is reset to the current bounds. Shapes lose their outline and
							// have the shadow rebuilt.
							if (po.getPropertyValue("matte") != null) {
								((ImageObject) po).setMatte(false);
								Rectangle rect = po.getBoundary();
								((ImageObject) po).setShadowWidthHeight(rect.width, rect.height);
								page.redraw = true;
							}
						}
						else if (po instanceof ShapeObject) {
							po.removeProperty("outlineThickness");
							po.removeProperty("outlineColor");
							((ShapeObject) po).resetShadow();// re-applies dropshadow
							page.redraw = true;
						}
					}
				}
				app.getCanvas().render();
			}
			app.setProjectDirty();
		}
	}
	
	

	public void doRemoveShadows() {
		doRemoveShadows(null);
	}

	public void doRemoveShadows(Class<? extends PageObject> targetClass) {
		List list = app.getCanvas().getSelectedObjects();
		if (list == null)
			list = new ArrayList();

		String objects = Res.get("Objects_low");
		// A null or unlisted class keeps the generic "Objects_low" label.
		if (targetClass != null) {
			if (targetClass == ShapeObject.class) {
				objects = Res.get("ShapeObs");
			}
			else if (targetClass == EmbellishObject.class) {
				objects = Res.get("EmbellishObs");
			}
			else if (targetClass == StampObject.class) {
				objects = Res.get("StampObs");
			}
			else if (targetClass == TextObject.class) {
				objects = Res.get("TextObs");
			}
			else if (targetClass == ImageObject.class) {
				objects = Res.get("ImageObs");
			}
		}

		Object [] options = { Res.get("Selected"), Res.get("ThisPage"), Res.get("AllPages") };

		String key;
		if (list.size() > 0) {
			key = "RemoveSelectedShadows";
		}
		else
			key = "RemoveAllShadows";

		String msg = Utility.formatRes(key, objects, options[0], options[1], options[2]);

		Object [] finaloptions;
		if (list.size() > 0) {
			finaloptions = new String [4];
		}
		else
			finaloptions = new String [3];

		// This uses the same reversed layout as doRemoveMattes: 0 is All pages, 1 is This page, 2
		// is Selected. Cancel replaces Selected when nothing is selected.
		finaloptions[0] = options[2];
		finaloptions[1] = options[1];
		finaloptions[2] = options[0];

		// put the cancel button in the end of this array
		finaloptions[finaloptions.length-1] = Res.get("Cancel");

		int result = JOptionPane.showOptionDialog(app.getFrame(),
				msg, "",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				finaloptions,
				finaloptions[finaloptions.length-1]);

		// Result 2 reaches the selected branch only when the array has 4 slots. A result of -1 or
		// the last index changes nothing.
		if (result != finaloptions.length-1 && result >= 0) {
			Page page = (Page) app.getCanvas().getCurrentRendering();
			if (result == 0) {
				// do all pages
				removeAllShadows(page.getParent(), targetClass);
				app.getPageTable().repaintAllSlides();
			}
			else if (result == 1) {
				// do this slide only
				removeAllShadows(page, targetClass);
			}
			else if (result == 2) {
				// do selected
				for (int i=0; i < list.size(); i++) {
					PageObject po = (PageObject) list.get(i);
					// A null targetClass means every selected object has its shadow removed.
					if (targetClass != null && !targetClass.isInstance(po)) {
						continue;
					}
					removeShadow(po);
					page.redraw = true;
				}
				app.getCanvas().render();
			}

			app.setProjectDirty();
		}
	}
	
	public void removeAllShadows(ProjectComponent pc, Class<?> targetClass) {
		Iterator iter = pc.getPageObjects().iterator();
		while (iter.hasNext()) {
			PageObject po = (PageObject) iter.next();
			// Groups pass the type filter so their matching members can be reached below. A locked
			// group is skipped along with all its members.
			if (targetClass != null && !targetClass.isInstance(po) && !(po instanceof GroupObject))
				continue;//skip this one
			if (po.isLocked())
				continue;
			if (po instanceof GroupObject) {
				// get the group's members of the target type
				ArrayList<PageObject> objs = new ArrayList<>();
				((GroupObject) po).getObjectsOfType(targetClass, objs);
				Iterator obiter = objs.iterator();
				while (obiter.hasNext()) {
					po = (PageObject) obiter.next();
					removeShadow(po);
				}
			}
			else {
				removeShadow(po);
			}
			pc.redraw = true;
		}

		// This recurses into every sub-component, so a call on the project root clears shadows on
		// all pages. The canvas is re-rendered once per component visited.
		List children = pc.subComponents;
		iter = children.iterator();
		while (iter.hasNext()) {
			ProjectComponent c = (ProjectComponent) iter.next();
			removeAllShadows(c, targetClass);
		}

		projectDirty = true;
		app.getCanvas().render();
	}
	
	public void removeShadow(PageObject po) {
		// Every type loses the "shadow" flag. Only images, embellishments and stamps also have
		// dropShadow cleared, and setDropShadow runs only when their shadow object exists.
		po.setPropertyValueBoolean("shadow", false);
		if (po instanceof ImageObject) {
			po.setPropertyValueBoolean("dropShadow", false);
			if (((ImageObject) po).shadowObject != null) {
				((ImageObject) po).setDropShadow(false);
			}
		}
		else if (po instanceof EmbellishObject)  {
			po.setPropertyValueBoolean("dropShadow", false);
			if (((EmbellishObject) po).shadowObject != null) {
				((EmbellishObject) po).setDropShadow(false);
			}
		}
		else if (po instanceof StampObject)  {
			po.setPropertyValueBoolean("dropShadow", false);
			if (((StampObject) po).shadowObject != null) {
				((StampObject)po).setDropShadow(false);
			}
		}
	}
	
	public void applyMatteToAllObjectsOfType(Class<? extends PageObject> type, ProjectComponent pc, Color color,
			int matteWidth, boolean selected) {
		// This method does not recurse into sub-components, so only pc's own objects change.
		List list = pc.getPageObjects();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			PageObject po = (PageObject) iter.next();
			// Only unlocked groups are opened, and their members' lock state is not checked. A
			// locked group is skipped with all its members.
			if (po instanceof GroupObject && !po.isLocked()) {
				// get the group's members of the given type
				ArrayList<PageObject> objs = new ArrayList<PageObject>();
				((GroupObject) po).getObjectsOfType(type, objs);
				Iterator obiter = objs.iterator();
				while (obiter.hasNext()) {
					po = (PageObject) obiter.next();
					if (type.equals(ImageObject.class)) {
						po.setPropertyValueBoolean("matte", selected);
						// Images store the matte colour as separate 0-255 channels and honour the
						// selected flag. Shapes get a packed ARGB int and an outline regardless of
						// selected. For example, pure red gives mattered 255 but outlineColor
						// 0xFFFF0000 (-65536).
						po.setPropertyValueInt("mattered", color.getRed());
		    			po.setPropertyValueInt("mattegreen", color.getGreen());
		    			po.setPropertyValueInt("matteblue", color.getBlue());
		    			po.setPropertyValueInt("mattewidth", matteWidth);
		    			po.clean();
					}
					else if (type.equals(ShapeObject.class)) {
						po.setPropertyValueInt("outlineThickness", matteWidth);
						po.setPropertyValueInt("outlineColor", color.getRGB());
					}
				}
			}
			else if (type.isInstance(po) && !po.isLocked()) {
				if (po instanceof ImageObject) {
					po.setPropertyValueBoolean("matte", selected);
					po.setPropertyValueInt("mattered", color.getRed());
	    			po.setPropertyValueInt("mattegreen", color.getGreen());
	    			po.setPropertyValueInt("matteblue", color.getBlue());
	    			po.setPropertyValueInt("mattewidth", matteWidth);
	    			po.clean();
				}
				else if (po instanceof ShapeObject) {
					po.setPropertyValueInt("outlineThickness", matteWidth);
					po.setPropertyValueInt("outlineColor", color.getRGB());
				}
			}
		}
		
		pc.redraw = true;
		projectDirty = true;
	}
	
	public void addDropShadow(PageObject po) {
		String offxstr = "offsetx";
		String offystr = "offsety";
		String shadowcolorstr = "shadow";
		String shadowopacitystr = "shadowopacity";
		String shadowblurstr = "blur";
		// These defaults apply when a preference is absent: offset (3,4), or (1,2) for text,
		// black, 65% opacity and blur radius 7.
		Point dropOffset = new Point(3, 4);
		Color shadowColor = Color.black;
		float shadowOpacity = .65f;
		float shadowBlurRadius = 7.0f;

		// Branch order matters because only the first match runs. A text object always takes the
		// text keys, and a stamp keeps the defaults even if it also matches a later type.
		if (po instanceof TextObject) {
			shadowcolorstr = "textshadowcolor";
			shadowopacitystr = "textshadowopacity";
			offxstr = "textoffsetx";
			offystr = "textoffsety";
			dropOffset.setLocation(1, 2);
		}
		else if (po instanceof EmbellishObject) {
			shadowcolorstr = "embellshadowcolor";
			shadowopacitystr = "embellshadowopacity";
			offxstr = "embellshadowoffsetx";
			offystr = "embellshadowoffsety";
			shadowblurstr = "embellshadowblur";
		}
		else if (po instanceof StampObject) {
			// stamps keep the default preference keys
		}
		else if (po instanceof ShapeObject) {
			shadowcolorstr = "shapeshadowcolor";
			shadowopacitystr = "shapeshadowopacity";
			offxstr = "shapeshadowoffsetx";
			offystr = "shapeshadowoffsety";
			shadowblurstr = "shapeshadowblur";
		}

		int shadowX = dropOffset.x;
		int shadowY = dropOffset.y;

		String sx = null;
		if ((sx = Prefs.getInstance().getProperty(offxstr)) != null) {
			shadowX = Integer.valueOf(sx);
		}

		String sy = null;
		if ((sy = Prefs.getInstance().getProperty(offystr)) != null) {
			shadowY = Integer.valueOf(sy);
		}

		String color = null;
		if ((color = Prefs.getInstance().getProperty(shadowcolorstr)) != null) {
			// The colour preference is a packed RGB int. new Color(int) ignores alpha bits, so any
			// transparency comes only from shadowopacity.
			shadowColor = new Color(Integer.valueOf(color).intValue());
		}

		String opacity = null;
		if ((opacity = Prefs.getInstance().getProperty(shadowopacitystr)) != null) {
			// The opacity preference is a whole percent, so "65" becomes 0.65f. A non-numeric
			// preference value makes Integer.valueOf throw NumberFormatException out of this
			// method.
			shadowOpacity = (float) Integer.valueOf(opacity) / 100f;
		}

		String blurrad = null;
		if ((blurrad = Prefs.getInstance().getProperty(shadowblurstr)) != null) {
			shadowBlurRadius = Float.valueOf(blurrad);
		}

		// Whatever preference keys were read, the values always go into the generic offset, shadow
		// colour and opacity properties.
		po.setPropertyValueInt("offsetx", shadowX);
		po.setPropertyValueInt("offsety", shadowY);
		po.setPropertyValueInt("shadowred", shadowColor.getRed());
		po.setPropertyValueInt("shadowgreen", shadowColor.getGreen());
		po.setPropertyValueInt("shadowblue", shadowColor.getBlue());
		po.setPropertyValueDouble("shadowopacity", shadowOpacity);
		po.setPropertyValueBoolean("shadow", true);
		if (!(po instanceof TextObject))
			po.setPropertyValueDouble("blur", shadowBlurRadius/100f);

		if (po instanceof ImageObject) {
			po.setPropertyValueBoolean("dropShadow", true);
		}
	}
	
	
	// Validates a page and shows a report if problems are found.
	// Returns false only if required fixes remain.
	public boolean checkPageForProblems(ProjectComponent pc) {
		boolean pass = false;
		LogMessage log = pc.validate();
		// A null log means no problems, so the method passes without showing a report. Problems
		// that are not required still open the report but return true.
		if (log == null) {
			pass = true;
		}
		else {
			StringBuilder buf = new StringBuilder("");
			buf.append("<html><title>Error Report</title>");
			buf.append("<body>");

			if (log.hasRequired()) {
				buf.append("<h3>There are problems on this page/section that invalidate the lock state.  It cannot be locked until required fixes are made.</h3>");
			}
			else {
				pass = true;
			}

			buf.append(log.toHtml());
			buf.append("</body></html>");

			PrintHtmlDialog dlg = new PrintHtmlDialog(app.getFrame());
			dlg.setHtmlText(buf.toString());
			dlg.setLocationRelativeTo(app.getFrame());
			dlg.setVisible(true);
		}

		return pass;
	}
	
	
	public void unGroupObjects() {
		ProjectComponent pc = app.getCanvas().getCurrentRendering();
		if (pc == null)
			return;

		List<PageObject> objectsToGroup = app.getCanvas().getSelectedObjects();
		if (objectsToGroup == null) {
			return;
		}
		
		// get all group objects in this selection.
		for (int i=0; i < objectsToGroup.size(); i++) {
			PageObject po = (PageObject) objectsToGroup.get(i);
			if (po instanceof GroupObject) {
				GroupObject group = (GroupObject) po;
				List<PageObject> children = group.getGroupObjects();
				// Members are iterated from an array snapshot, so removing them from the group
				// cannot disturb the loop.
				Object [] ch = children.toArray();
				// One undo edit is posted per group, before that group is dismantled.
				Undo_GroupEdit undo = new Undo_GroupEdit(pc, group);
				app.getUndoSupport().postEdit(undo);
				for (Object obj:ch) {
					group.removeFromGroup((PageObject) obj);
					((PageObject) obj).setSelected(true); 
				}
				children.clear();
				group.clean();
				// The group is removed by its index among pc's top-level objects.
				pc.removePageObject(pc.getPageObjects().indexOf(group)); // remove this group
			}			
		}
		
		objectsToGroup.clear();
		app.setProjectDirty();
		app.getCanvas().render(pc);
	}
	
	/**
	* 
	* creates a copy of the object for the passed in pc by reflection,
	* including copies of its files and group members.
	* 
	*/
	public PageObject copyPageObject(PageObject obj, ProjectComponent pc) {
		PageObject dup = null;
		
		
		// create copy by reflection.
		if (obj != null) {
		    Constructor<?> ctor; // "java.lang.reflect" package
			try {
				// Only a public constructor taking a ProjectComponent is found. For any other
				// class getConstructor throws, the error is reported, and null is returned.
				ctor = obj.getClass().getConstructor(ProjectComponent.class);
			    dup = (PageObject)ctor.newInstance(new Object[] {pc});
			}
			catch (Exception e) {
				ErrorHandler.handleError(e);
			}
			
			// copy properties to new object.
			if (dup != null) {
				obj.copyPropertiesTo(dup);
	    		dup.setLocked(obj.isLocked());
	    		
	    		String fileName = obj.getPropertyValue("fileName");
	    		if (fileName != null) {
	    			
	        		// copy file
	        		File origFile;
	        		// A modified text object's current file is read from the temp folder. Every
	        		// copy is written to the object folder under a freshly generated name.
	        		if ((obj instanceof TextObject) && obj.modified) {
	        			origFile = new File(projUtils.getProjectTempFolder(), fileName);
	        		}
	        		else {
	        			origFile = new File(projUtils.getProjectObjectFolder(), fileName);
	        		}
	        		
	        		File newFile = new File(FileUtils.generateFilename(projUtils.getProjectObjectFolder(), FileUtils.getExtension(fileName)));
	        		
	        		// if the source file does not exist, only the properties are copied.
	        		if (origFile.exists()) {
	    				if (obj instanceof ImageObject) {
	    					// wait for the hires thread to finish before copying the file.
	    					if ((((ImageObject) obj).modifyHiresImage != null) && ((ImageObject) obj).modifyHiresImage.isAlive()) {
	    						try {
	    							((ImageObject) obj).modifyHiresImage.join();
	    						}
	    						catch (InterruptedException ie) {}
	    					}

	    					
	    					String src = obj.getPropertyValue("fileName");
	        				File srcFile = new File(projUtils.getProjectObjectFolder(), src);
	    					newFile = new File(FileUtils.generateFilename(projUtils.getProjectObjectFolder(),
	    							FileUtils.getExtension(src)));

	    					String srcHiresSourceFile = null;
	    					try {
	        					srcHiresSourceFile = ImageToolKit.copyImage(srcFile.getAbsolutePath(), newFile.getAbsolutePath());
	        					dup.setPropertyValue("fileName", srcHiresSourceFile);
	    					} catch (Exception ex) {
		        				ErrorHandler.handleError(ex, "There was an error copying the selected page object(s) to the clipboard.");
	    					}

	    					// now copy any thumb-origin specific properties
	    					dup.setPropertyValueInt("sX", ((ImageObject) obj).sX);
	    					dup.setPropertyValueInt("sY", ((ImageObject) obj).sY);
	    					dup.setPropertyValueInt("sW", ((ImageObject) obj).sW);
	    					dup.setPropertyValueInt("sH", ((ImageObject) obj).sH);
	    					((ImageObject) dup).sX = ((ImageObject) obj).sX;
	    					((ImageObject) dup).sY = ((ImageObject) obj).sY;
	    					((ImageObject) dup).sW = ((ImageObject) obj).sW;
	    					((ImageObject) dup).sH = ((ImageObject) obj).sH;

	        				String oldHiresFileName = obj.getPropertyValue("hiresFileName");
	        				// The hires file is copied only when the main image copy succeeded. A
	        				// failed copyImage leaves srcHiresSourceFile null.
	        				if (oldHiresFileName != null && srcHiresSourceFile != null) {
	        					// if old includes a reference to hires file, copy that to new name...
	            				dup.copyHiresFile(new File(projUtils.getProjectObjectFolder(), oldHiresFileName));
	        				}
	    					
	    				}
	    				else if (obj instanceof EmbellishObject){
	    					
	    					// wait for the hires thread to finish before copying the file.
	    					PageObject.CopyHiresImageThread hiresCopyThread = obj.getHiResImageThread();
	    					if (hiresCopyThread != null && hiresCopyThread.isAlive()) {
	    						try {
	    							hiresCopyThread.join();
	    						}
	    						catch (InterruptedException ie) {}
	    					}
	    					

	        				String src = null;
	    					try {
	        					src = ImageToolKit.copyImage(origFile.getAbsolutePath(), newFile.getAbsolutePath());
	        					dup.setPropertyValue("fileName", src);
	    					}catch (Exception ex) {
		        				ErrorHandler.handleError(ex, "There was an error copying the selected page object(s) to the clipboard.");
	    					}

	        				String oldHiresFileName = obj.getPropertyValue("hiresFileName");
	        				// As with images, the hires file follows only a successful main copy.
	        				if (oldHiresFileName != null && src != null) {
	        					// if old includes a reference to hires file, copy that to new name...
	            				dup.copyHiresFile(new File(projUtils.getProjectObjectFolder(), oldHiresFileName));
	        				}
	        				
	    				}
	    				else {
	    					// just copy to new file
							FileUtils.copyFile(origFile, newFile);
		        			dup.setPropertyValue("fileName", newFile.getName());
	    				}
	    			}
	    		}
	    		else if (obj instanceof GroupObject) {
	    			// if we get here then we've got a group object without a source asset file.

	    			// first create a copy of each group member and assign to dup
					List<PageObject> children = ((GroupObject) obj).getGroupObjects();
					// Members are copied recursively into the same pc, so nested groups are copied
					// to any depth. This branch runs only for a group with no fileName.
					Object [] ch = children.toArray();
					for (Object child:ch) {
						PageObject childobjcpy = copyPageObject((PageObject)child, pc);
						((GroupObject) dup).getGroupObjects().add(childobjcpy);
					}
	    		}
			}
		}
		
		return dup;
	}
	
	
	public void applyShadowToAll(Class<?> targetClass, ProjectComponent pc,
			Color shadowColor,
			Point dropOffset,
			boolean applyDropShadow,
			float shadowBlurRadius,
			float shadowOpacity
			) {
		// A locked component skips only its own objects. Its sub-components are still visited
		// below, and projectDirty is set regardless.
		if (!pc.isLocked()) {
			List<PageObject> list = pc.getPageObjects();
			for (PageObject po : list) {
				
				// Groups pass the type filter so their members can be reached. Backgrounds, text
				// art, theme elements and locked objects are never changed.
				if (targetClass != null && !(po instanceof GroupObject) && !targetClass.isInstance(po))
					continue;//skip
				if (po instanceof BackgroundObject)
					continue;//skip this one
				if (po instanceof TextArtObject)
					continue;
				
				if (po.getPropertyValueBoolean("themeElement"))
					continue;
				if (po.isLocked())
					continue;
				
				if (po instanceof GroupObject) {
					// get the group's members of the target type
					ArrayList<PageObject> objs = new ArrayList<PageObject>();
					((GroupObject) po).getObjectsOfType(targetClass, objs);
					Iterator<PageObject> obiter = objs.iterator();
					while (obiter.hasNext()) {
						PageObject p2 = (PageObject) obiter.next();
						if (p2 instanceof TextArtObject)
							continue;//don't allow text-art drop-shadows
						// Passing applyDropShadow as false turns both flags off but still
						// overwrites colour, opacity, blur and offsets.
						p2.setPropertyValueBoolean("dropShadow", applyDropShadow);
						p2.setPropertyValueBoolean("shadow", applyDropShadow);
						p2.setPropertyValueInt("shadowred", shadowColor.getRed());
						p2.setPropertyValueInt("shadowgreen", shadowColor.getGreen());
						p2.setPropertyValueInt("shadowblue", shadowColor.getBlue());
						p2.setPropertyValueDouble("shadowopacity", shadowOpacity);
						// Blur is written exactly as passed, unlike addDropShadow, which divides
						// the radius by 100.
						p2.setPropertyValueDouble("blur", shadowBlurRadius);
						p2.setPropertyValueInt("offsetx", dropOffset.x);
						p2.setPropertyValueInt("offsety", dropOffset.y);
						// clear the init flag so the object is set up again
						p2.setInitFlag(false);
					}
				}
				else {
					po.setPropertyValueBoolean("dropShadow", applyDropShadow);
					po.setPropertyValueBoolean("shadow", applyDropShadow);
					po.setPropertyValueInt("shadowred", shadowColor.getRed());
					po.setPropertyValueInt("shadowgreen", shadowColor.getGreen());
					po.setPropertyValueInt("shadowblue", shadowColor.getBlue());
					po.setPropertyValueDouble("shadowopacity", shadowOpacity);
					po.setPropertyValueDouble("blur", shadowBlurRadius);
					po.setPropertyValueInt("offsetx", dropOffset.x);
					po.setPropertyValueInt("offsety", dropOffset.y);
					// clear the init flag so the object is set up again
					po.setInitFlag(false);
				}
				
				pc.redraw = true;
			}
		}
		
		List children = pc.subComponents;
		
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			ProjectComponent c = (ProjectComponent) iter.next();
			applyShadowToAll(targetClass, c, shadowColor, dropOffset, applyDropShadow, shadowBlurRadius, shadowOpacity);
		}
		
		projectDirty = true;
		app.getCanvas().render();
	}
	
}
