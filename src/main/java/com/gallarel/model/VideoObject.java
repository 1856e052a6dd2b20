/*
 * Represents a video element on a project page, tied to a VideoComponent child that is placed on
 * the ProjectCanvas. init resolves the video file from the temp folder if the object was modified,
 * else from the object folder. Only when that file exists does init create the component at the
 * object's boundary, and clean later tears it down and resets the state. setObjectRect keeps the
 * boundary, the rubber-band selection and the component in step, then re-renders and marks the
 * project dirty. validate collects every problem with the file and the placement into a log
 * message instead of stopping at the first.
 */
package com.gallarel.model;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.RBSelection;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.ValidateProjectFile;
import com.gallarel.util.LogMessage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JPanel;

import org.jdom.Element;
import org.jdom.JDOMException;

public class VideoObject extends PageObject{
	/**
	 * Null until init creates it and again after clean, so each use checks for null.
	 */
	private VideoComponent videoComponent;
	public final int controllerHt = 0;

	public VideoObject(ProjectComponent parentComp) {
		super(parentComp);
	}

	public void init(JPanel parent){
		// Every early return leaves isInitialized false, so a later call tries again.
		if (isInitialized) return;		
		if (drawAsFinal) return;
		this.parent = (ProjectCanvas) parent;
		
		ProjectUtils projectUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;
		String projectTempFolder;
		// Modified objects read their file from the temp folder, unmodified ones from the object
		// folder.
		if(this.modified){
			projectTempFolder = projectUtils.getProjectTempFolder();
		}else{
			projectTempFolder = projectUtils.getProjectObjectFolder();
		}
		String filename = this.getPropertyValue("fileName");
		if (filename == null || filename.length() == 0) return;
		File file = new File(projectTempFolder, filename);

		
		if (!file.exists()) return;
		
		videoComponent = new VideoComponent();		
	    videoComponent.setFile(file.getAbsolutePath());
		
		Rectangle objectRect = this.getBoundary();
		// The component takes the object's current boundary as its bounds on the canvas.
		videoComponent.addToComponent((ProjectCanvas)parent, objectRect);
		isInitialized = true;
	}
	
	public void setXY(int x, int y){
		// Moves only the stored boundary; unlike setObjectRect, it does not move the selection or
		// the video component.
		Rectangle r = this.getBoundary();
		r.x = x;
		r.y = y;
		this.setBoundary(r);
		// Relies on parent having been set by init or setParent.
		parent.render();
	}

	public void clean(){		
		if (isInitialized){
			// super.setSelected is called directly, bypassing this class's lock check; the
			// selection is then removed explicitly.
			super.setSelected(false);
			removeRBSelection();
			removeVideo();			
			videoComponent = null;	
			isInitialized = false;
		}
	}
	
	public void removeVideo(){		
		if (videoComponent != null){
			videoComponent.removeFromComponent();
		}
	}
	
	public boolean validate(LogMessage logMsg) {
		boolean valid = true;
		// File checks run only when fileName is set and always use the object folder, not the temp
		// folder.
		String filename = this.getPropertyValue("fileName");
		String originalFile = this.getPropertyValue("originalFile");
		// The original file's name is used only in messages and stays empty when originalFile is
		// missing.
		String originalFileName = "";
		if (originalFile != null){
	    	File f = new File(originalFile);
	    	originalFileName = f.getName();
	    }
		if (filename != null){
			ProjectUtils projectUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;
			String filePath = projectUtils.getProjectObjectFolder() + File.separator + filename;

			if( !ValidateProjectFile.checkFile(filePath) ){
				logMsg.appendToMessage("Movie: " + originalFileName + " <font color=\"red\">Video File does not exist in project folder</font> ("+filename+")");
				valid = false;
			}else{
				// The format is checked only once the file is known to exist.
				if( !ValidateProjectFile.validateVideoClip(filePath) ){
					logMsg.appendToMessage("Movie: " + originalFileName + " <font color=\"red\"> Video format is unreadable or corrupted</font> ("+filename+")");
				    valid = false;
				}
			}	
		}
		Rectangle r = this.getBoundary();
		// A true result from checkBoundary is treated as off the page.
		boolean tempValid = !ValidateProjectFile.checkBoundary( r );
		if (!tempValid)
		{
			logMsg.appendToMessage("Movie: " + originalFileName + " <font color=\"red\"> Video rectangle is partly or completely off the page</font> ("+filename+")");
			valid = false;
		}
		else
		{
			// Example: y 400 with height 150 ends at 550, past 540, and is reported; a bottom edge
			// of exactly 540 passes.
			if (r.y + r.height > 540) 
			{
				logMsg.appendToMessage("Movie: " + originalFileName + " <font color=\"red\"> Video rectangle is inside the navigation space.</font> ("+filename+")");
				valid = false;
			}
		}
		
		return valid;
	}

	public void setParent(JPanel parent){
		this.parent = (ProjectCanvas) parent;
	}

	/**
	 * Save object as XML Element.
	 */
	public Element exportToXML(boolean full) throws JDOMException{		 
		return super.exportToXML("video");
	} 
	
	/**
	 * Draw Video Object
	 */
	public void draw(Graphics g){ 
		
		// Only the selection frame is drawn here; the toolbar is a separate child painted by the
		// canvas.
		if (drawAsFinal) return;
		
		if (isSelected()) {
			Rectangle objectRect = getBoundary();
		
		 	g.setColor(Color.darkGray);			    	
			// drawRect covers width + 1 pixels, so for an object spanning x 10 to 109 the dark
			// frame runs 9 to 110 and the light one 8 to 111, one and two pixels outside.
			g.drawRect(objectRect.x - 1, objectRect.y - 1, objectRect.width + 1, objectRect.height + 1);
			g.setColor(Color.lightGray);
			g.drawRect(objectRect.x - 2, objectRect.y - 2, objectRect.width + 3, objectRect.height + 3);
			
			selection.paint(g);
		}
	}  

	public void setSelected(boolean selected){
		// Locked objects and unchanged states return early, so a second RBSelection is never
		// created.
		if (isLocked() || isSelected() == selected) return;
		
		super.setSelected(selected);
		if (selected)
		{	
			createRBSelection();
		}
		else
			removeRBSelection();
	}

	public boolean containsPoint (Point p){
		Rectangle b = getBoundary();
		
		Rectangle rect = new Rectangle(b.x, b.y, b.width , b.height);
		return rect.contains(p);
	}
	public void setObjectRect(Rectangle newRect){
		Rectangle oldRect = this.getBoundary();                 
		this.setBoundary(newRect);
		// The selection exists only while the object is selected.
		if (selection != null)
			selection.setBounds(newRect);
		
		this.firePropertyChange("setObjectRect", oldRect, newRect);    
    	// The component exists only after a successful init.
    	if (videoComponent != null)
    		videoComponent.setBounds(newRect.x, newRect.y, newRect.width, newRect.height);
		// parent is rendered before Builder.mainDialog marks the project dirty.
		parent.render();
		Builder.mainDialog.setProjectDirty();
	}  

	/**
	 * Rotation does not work on video object.
	 */
	public void setRotation(int rotation){
	}

	public void drawForPrint(Graphics g) {
		// Don't draw video 
	}
	
	public boolean isPlaying(){
		// The component exists only after a successful init.
		if(videoComponent != null && videoComponent.isPlaying()){
			return true;
		}else{
			return false;
		}
	}
	
	public void stopVideo(){
		if(videoComponent != null){
			videoComponent.stop();
		}
	}
	
	/**
	 * Get Image at specific frame. Currently returns null for every frame.
	 */
    public BufferedImage getImageAt(int frame){
    	  	
    	ProjectUtils projectUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;
		// The path uses the object folder even for modified objects.
		String projectTempFolder = projectUtils.getProjectObjectFolder();
		String filename = this.getPropertyValue("fileName");
    	if (filename == null || filename.length() == 0) return null;
		File file = new File(projectTempFolder, filename);
		
    	if (!file.exists()) return null;
    			  	
	   return null;
    }

	public void createRBSelection(){
		if (selection == null){
			// The canvas is registered as observer so it receives the selection's notifications.
			selection = new RBSelection(parent, this.getBoundary());
			selection.addObserver(parent);
		}
	} 
	
	public void removeRBSelection(){
		if (selection != null){
			// Observers are dropped before delete so the canvas gets no further notices from the
			// discarded selection.
			selection.deleteObservers();
			selection.delete();
			selection = null;
		}
	} 
}
