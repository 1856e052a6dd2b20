package com.gallarel.framework;

import com.gallarel.model.GroupObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.TextObject;
import com.gallarel.util.FileUtils;

import java.awt.Cursor;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;

import org.apache.log4j.Logger;

/**
 * The open project of the application: the project, its file and whether it changed since the
 * last save, with the checks run over the whole project. AppCommander builds on it.
 */
public class ProjectContext {

	private static Logger logger = Logger.getLogger(ProjectContext.class);

	/** The application the project is open in. */
	protected Application context;

	public File projectFile;
	public Project project;         // this is our top level parent. 
	/** When set, a change of page also writes the whole project into the temp folder. */
	public boolean fastSaveEnabled;

	public boolean projectDirty;

	public ProjectContext(Application app) {
		context = app;
	}

	/**
	 * Forgets the open project; the dirty flag is cleared with it.
	 */
	public void resetState() {
		project = null;
		projectFile = null;
		projectDirty = false;
	}

	/**
	 * The fonts that text in the component uses and this machine lacks, added to the given list
	 * (null starts a new one); null when none is missing.
	 */
	public List<String> findMissingFonts(Project p, List<String> missingFonts) {
		return getListOfMissingFonts(p, missingFonts);
	}

	/**
	 * True if any page of the project plays MIDI background sound.
	 */
	public boolean hasMidi(Project p) {
		return projectUsesMidiAudio(p);
	}

   /**
    * Gives every shape on every page of the project the shape type chosen in the list, whose
    * entries follow the ShapeTypes order.
    */
   public void changeAllShapes(JFrame frame, JList list)
   {
      int type = ShapeObject.getShapeType(list.getSelectedIndex());
      frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      changeShapes(project, type);
      frame.setCursor(Cursor.getDefaultCursor());
      projectDirty = true;
      context.getCanvas().repaint();
   }

   private void changeShapes(ProjectComponent component, int type)
   {
      ArrayList<PageObject> shapes = new ArrayList<PageObject>();
      component.getObjectsOfType(ShapeObject.class, shapes);
      for (PageObject shape : shapes)
      {
         shape.setPropertyValueInt("type", type);
      }
      component.redraw = true;
      for (ProjectComponent sub : component.getSubComponents())
      {
         changeShapes(sub, type);
      }
   }

   /**
    * The missing-fonts list is passed through every call and returned. Pages check their text
    * objects and groups; any other component recurses into its subcomponents. The caller treats
    * null as nothing found.
    */
   public List<String> getListOfMissingFonts(ProjectComponent p_compObject, List<String> p_missingFonts)
   {
      List<String> missingFonts = p_missingFonts;
      if(p_compObject instanceof Page)
      {
         logger.debug("Checking: " + p_compObject.getName() + " for missing fonts.");
         List objects = p_compObject.getPageObjects();
         if(objects != null)
         {
            Iterator objIt = objects.iterator();
            context.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            while(objIt.hasNext())
            {
               PageObject object = (PageObject)objIt.next();
               if(object instanceof TextObject)
               {
                  missingFonts = ((TextObject)object).checkForMissingFonts(missingFonts);
               }
               else if(object instanceof GroupObject)
               {
                  missingFonts = collectMissingFonts((GroupObject)object, missingFonts);
               }
            }
            context.getFrame().setCursor(Cursor.getDefaultCursor());
         }
      }
      else
      {
         List subobjects = p_compObject.getSubComponents();
         if(subobjects != null)
         {
            for(int i=0; i<subobjects.size(); i++)
            {
               ProjectComponent comp = (ProjectComponent)subobjects.get(i);
               missingFonts = getListOfMissingFonts(comp, missingFonts);
            }
         }
      }
      return missingFonts;
   }

   /**
    * Groups can hold groups, so this recurses. It walks an array copy of the group's objects.
    */
   private List<String> collectMissingFonts(GroupObject obj, List<String> p_missingFonts)
   {  //check the group too
      List<String> list = p_missingFonts;
      List go = obj.getGroupObjects();
      Object[] objects = go.toArray();
      for(Object o: objects)
      {
         PageObject object = (PageObject)o;
         if(object instanceof TextObject)
         {
            list = ((TextObject)object).checkForMissingFonts(list);
         }
         else if(object instanceof GroupObject)
         {
            list = collectMissingFonts((GroupObject)object, list);
         }
      }
      return list;
   }

   /**
    * True if any page below this component has a background sound ending in ".mid" or ".midi", in
    * any letter case. The search stops at the first hit.
    */
   public boolean projectUsesMidiAudio(ProjectComponent p_compObject)
   {
      boolean midiFound = false;
      if(p_compObject instanceof Page)
      {
         logger.debug("Checking: " + p_compObject.getName() + " for midi audio.");
         String audioFileName = p_compObject.getPropertyValue("backgroundSoundName");
         if(audioFileName != null)
         {
            String ext = FileUtils.getExtension(audioFileName);
            if(ext.length() > 0)
            {
               // The compared extensions include the dot.
               if(ext.equalsIgnoreCase(".midi") ||
                  ext.equalsIgnoreCase(".mid"))
               {
                  midiFound = true;
               }
            }
         }
      }
      else
      {
         List subobjects = p_compObject.getSubComponents();
         if(subobjects != null)
         {
            Iterator sit = subobjects.iterator();
            while(! midiFound && sit.hasNext())
            {
               ProjectComponent comp = (ProjectComponent)sit.next();
               midiFound = projectUsesMidiAudio(comp);
            }
         }
      }
      return midiFound;
   }
}
