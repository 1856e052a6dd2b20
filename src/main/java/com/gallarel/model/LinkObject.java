/*
 * Draws, selects, checks and describes a rectangular clickable hotspot laid over a page. draw
 * outlines the boundary while editing and, when showLink is set, fills it with a translucent
 * colour chosen by the "type" property. setSelected creates or removes an RBSelection whose eight
 * anchors track the boundary, and setObjectRect and setRotation keep that selection in step. draw
 * caches the rotated outline in rotatedBounds, and validate reuses it, computing it only if no
 * draw has set it. validate checks the link target for its type, and toString builds a short HTML
 * summary of the target and location.
 */
package com.gallarel.model;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.RBSelection;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.ValidateProjectFile;
import com.gallarel.util.LogMessage;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.io.File;

import javax.swing.JPanel;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Represents the 'hotspot' links that can be placed on top of object to turn them into
 * clickable links.
 */
public class LinkObject extends PageObject {
    /**
     * When true, draw fills the boundary with the type colour. init sets it to false only on its
     * first run, or on the first run after clean.
     */
    public boolean showLink;
    
    public LinkObject(ProjectComponent parent) {
        super(parent);
    }
    
    /**
     * These values are stored in the "type" property. draw, validate and toString branch on them,
     * and toString treats any unmatched value as a web link.
     */
    public final static int webType = 1, pageType = 2, audioType = 3, rtfType = 4, movieType = 5;
    
    @Override
    public void init(JPanel parent) {
        // The parent is reassigned on every call, even when already initialized, so only the
        // showLink reset is guarded.
        this.parent = (ProjectCanvas)parent;
        if (this.isInitialized) {
            return;
        }
        showLink = false;
        
        this.isInitialized = true;
    }
    @Override
    public Element exportToXML(boolean withoutAttributes) throws JDOMException {
        // withoutAttributes is not used; the element is exported under the tag name "link".
        return super.exportToXML("link");
    }
    @Override
    public void drawForPrint(Graphics g) {
        // this doesn't get drawn on the printed page.
    }
    @Override
    public void draw(Graphics g) {
        Graphics2D dg = (Graphics2D)g;
        Rectangle objectRect = getBoundary();    

        Stroke originalStroke=dg.getStroke();
        int rotation = getPropertyValueInt("rotation");
        // The transform and stroke saved here are restored at the end, so the rotation and 2px
        // stroke don't carry over to later painting with the same Graphics.
        AffineTransform cachedAT = dg.getTransform();
        if (rotation != 0) {
            // set rotation from transform matrix
            AffineTransform tr = AffineTransform.getRotateInstance(Math.toRadians(rotation), objectRect.getCenterX(), objectRect.getCenterY());
            dg.transform(tr);
            // This is the boundary turned about its centre. For example, a 100x20 rectangle at 90
            // degrees has bounds 20 wide and 100 tall.
            this.rotatedBounds = new java.awt.geom.GeneralPath(objectRect).createTransformedShape(tr);
        } else {
            this.rotatedBounds = null;
        }
        
        // Outlines are drawn only while editing: red with selection handles when selected, yellow
        // otherwise.
        if (drawAsFinal == false) {
            if (isSelected() == true) {
                dg.setColor(Color.red);

                dg.setStroke(new BasicStroke(2));
                dg.drawRect(objectRect.x,objectRect.y,objectRect.width,objectRect.height);
                // The selection is created by setSelected(true), and because it is painted after
                // the rotation transform is applied, it shares the rotated coordinate space.
                selection.paint(dg);

            } else {
                dg.setColor(Color.yellow);
                dg.setStroke(new BasicStroke(2));
                dg.drawRect(objectRect.x,objectRect.y,objectRect.width,objectRect.height);
            }
        } 

        // highlight the clickable area in a color that depends on the link type
        if ( showLink ) {
            int linkType = this.getPropertyValueInt("type");
            
            Color transColor = new Color( 255, 255, 255, 150 );   // translucent color for highlighting links
            dg.setColor( transColor );
            // Each branch picks a colour with alpha 150 of 255, so the image underneath stays
            // visible. pageType and unrecognised types both fall to the green branch.
            if ( linkType == LinkObject.webType  ) {
                transColor = new Color(255, 55, 55, 150);
            }
            else if ( linkType == LinkObject.audioType ) {
                transColor = new Color(55, 55, 255, 150);
            }
            else if ( linkType == LinkObject.rtfType ) {
                transColor = new Color(255, 55, 255, 150);
            }
            else if ( linkType == LinkObject.movieType ) {
                transColor = new Color(255, 255, 55, 150);
            } 
            else {
                transColor = new Color(55, 255, 55, 150);
            }
            dg.setColor( transColor );
            
            dg.setStroke(new BasicStroke(2));
            dg.fillRect(objectRect.x,objectRect.y,objectRect.width,objectRect.height);

        }
    
        dg.setStroke(originalStroke);
        dg.setTransform(cachedAT);
    }
    public void setObjectRect(Rectangle r) {
        // The old boundary is read before it is replaced, so the change event carries both
        // rectangles.
        Rectangle oldRect=getBoundary();
        setBoundary(r);
        if (selection!=null) {
            // The old anchors are removed before addAnchors reads the new boundary; otherwise the
            // handles would pile up at both the old and the new positions.
            selection.deleteAnchors();
            selection.setBounds(r);
            addAnchors();
        }
        firePropertyChange("setObjectRect", oldRect, r);
        // Marks the open project as having unsaved changes.
        Builder.mainDialog.setProjectDirty();
    }
    public void setRotation(int rotation) {
        int oldRotation = getPropertyValueInt("rotation");
        // rotatedBounds is not touched here; the next draw recomputes it from the new value.
        setPropertyValueInt("rotation", rotation);
        if (this.selection != null) {
            this.selection.setRotation(rotation);
        }
        this.firePropertyChange("rotation", oldRotation, rotation);
    }
    public void clean() {
        // Deselecting releases the RBSelection through setSelected, unless the object is locked.
        // Clearing isInitialized makes the next init reset showLink.
        setSelected(false);
        this.isInitialized=false;
    }
    public boolean validate(LogMessage validationLog) {
        // Only missing or unreadable targets set this to false. The off-screen check further down
        // only adds an optional note.
        boolean valid = true;
        int linkType = this.getPropertyValueInt("type");
        ProjectUtils projector = ProjectUtils.getCurrentProject(parentComponent).projUtils;
        new StringBuilder().append(projector.getProjectObjectFolder()).append(File.separator).append(getPropertyValue("fileName"));
        
        if (linkType == LinkObject.webType) {
            String url = getPropertyValue("link");
            // Web addresses are logged without being checked.
            validationLog.appendLink(Utility.buildString(Res.get("LinkToWebMsg"), url));
        } else if (linkType == LinkObject.pageType) {
            String targetId = getPropertyValue("link");
            
            Project project = ProjectUtils.getCurrentProject(parentComponent);
            
            // Page links store the target page id in "link", and an id that matches no page counts
            // as an error.
            ProjectComponent page = Utility.getPageFromID(project, targetId);
            if (page == null) {
                validationLog.appendToMessage(Utility.buildString(Res.get("LinkToUnknownPageMsg"), targetId));
                valid = false;
            }
        } else if (linkType == LinkObject.audioType) {
            String soundFile = getPropertyValue("fileName");
            String origSoundFile = getPropertyValue("originalFile");
            // If no fileName is stored, the audio check is skipped. Decoding is tested only once
            // the file is found, so a missing file yields just the missing-file message, naming
            // both the original and the stored file names.
            if (soundFile != null) {
                String soundPath = projector.getProjectObjectFolder() + File.separator + soundFile;
                if (ValidateProjectFile.checkFile(soundPath) == false) {
                    validationLog.appendToMessage(Utility.buildString(Res.get("LinkToMissingSoundMsg"), origSoundFile, soundFile));
                    valid = false;
                } else {
                    // verify that this audio has a working decoder.
                    if (ValidateProjectFile.validateAudioClip(soundPath) == false) {
                        validationLog.appendToMessage(Utility.buildString(Res.get("LinkToBadSoundMsg"), soundFile));
                        valid = false;
                    }
                }
            }
        } else if (linkType == LinkObject.rtfType) {
            String docFile = getPropertyValue("fileName");
            String origDocFile = getPropertyValue("originalFile");
            String docPath = projector.getProjectObjectFolder() + File.separator + docFile;
            // Document links are checked for existence only, with no decoder test.
            if (ValidateProjectFile.checkFile(docPath) == false) {
                validationLog.appendToMessage(Utility.buildString(Res.get("LinkToMissingFileMsg"), origDocFile, docFile));
                valid = false;
            }
        } else if (linkType == LinkObject.movieType) {
            String movieFile = getPropertyValue("fileName");
            String origMovieFile = getPropertyValue("originalFile");
            if (movieFile != null) {
                String moviePath = projector.getProjectObjectFolder() + File.separator + movieFile;
                // Movies follow the same order as audio: existence first, then a decoder check.
                if (ValidateProjectFile.checkFile(moviePath) == false) {
                    validationLog.appendToMessage(Utility.buildString(Res.get("LinkToMissingMovieMsg"), origMovieFile, movieFile));
                    valid = false;
                } else {
                    // verify that this movie has a working decoder.
                    if (ValidateProjectFile.validateVideoClip(moviePath) == false) {
                        validationLog.appendToMessage(Utility.buildString(Res.get("LinkToBadMovieMsg"), movieFile));
                        valid = false;
                    }
                }
            }

        }          
        
        // check on the boundary of the link.
        Rectangle objectRect = getBoundary();
        int rotation = getPropertyValueInt("rotation");
        // rotatedBounds is still null if the link has not been drawn since loading, so it is
        // computed here the same way draw does.
        if (this.rotatedBounds == null && rotation != 0) {
            // set rotation from transform matrix
            AffineTransform tr = AffineTransform.getRotateInstance(Math.toRadians(rotation), objectRect.getCenterX(), objectRect.getCenterY());
            this.rotatedBounds = new java.awt.geom.GeneralPath(objectRect).createTransformedShape(tr);
        }
        Rectangle actualBounds = objectRect;
        if (this.rotatedBounds != null) {
            actualBounds = rotatedBounds.getBounds();
            logger.debug("Checking rotated bounds: " + actualBounds.x + "," + actualBounds.y + "," + actualBounds.width + "," + actualBounds.height);
        }
        // A true result from checkBoundary is reported as the off-screen note.
        if (ValidateProjectFile.checkBoundary(actualBounds) == true) {
            validationLog.appendOptional(Res.get("LinkIsOffscreenMsg"));
        } 
        return valid;
    }
    
    @Override
    public void setSelected(boolean b) {
        // Locked objects ignore selection changes. Asking for the current state again does
        // nothing, so a selection is never created twice.
        if ((isLocked() == true)||(isSelected()==b)) {
            return;
        }
        
        super.setSelected(b);
        
        if(b) 
            createRBSelection();
        else 
            removeRBSelection();
    }

    public void createRBSelection() {
        // Only one selection is built. It copies the rotation so the handles match the drawn
        // rotation, it is observed by the canvas, and it allows resizing without keeping the
        // aspect ratio.
        if (selection==null) {
            int rotation = getPropertyValueInt("rotation");
            selection=new RBSelection(parent,getBoundary());
            if (rotation != 0) {
                selection.setRotation(rotation);
            }
            
            selection.addObserver(parent);
            selection.keepAspectRatio=false;
            addAnchors();
        }
    }
    public void removeRBSelection() {
        if (selection!=null) {
            // Observers are detached before the selection is deleted, so the canvas stops getting
            // its notifications.
            selection.deleteObservers();
            selection.delete();
            selection=null;
        }
    }
    /**
     * Adds handles at the corners and edge midpoints, numbered clockwise from 1 at the top middle
     * to 8 at the top left. Midpoints use integer division, so a width of 5 puts the top-middle
     * handle at x+2.
     */
    private void addAnchors() {
        Rectangle r=getBoundary();
        selection.addAnchor(new Point(r.x, r.y), 8);
        selection.addAnchor(new Point(r.x+r.width/2, r.y), 1);
        selection.addAnchor(new Point(r.x+r.width, r.y), 2);
        selection.addAnchor(new Point(r.x+r.width, r.y+r.height/2), 3);
        selection.addAnchor(new Point(r.x+r.width, r.y+r.height), 4);
        selection.addAnchor(new Point(r.x+r.width/2, r.y+r.height), 5);
        selection.addAnchor(new Point(r.x, r.y+r.height), 6);
        selection.addAnchor(new Point(r.x, r.y+r.height/2), 7);
    }
    public String toString() {
        // Builds output such as "<b>Link: </b>" followed by the type label, the target, "<br>" and
        // an indented line like "Location: 10,20 100x30".
        StringBuilder result = new StringBuilder();
        result.append("<b>"); 
        result.append("Link: "); 
        result.append("</b>"); 
        ProjectUtils projector = ProjectUtils.getCurrentProject(parentComponent).projUtils;
        new StringBuilder().append(projector.getProjectObjectFolder()).append(File.separator).append(getPropertyValue("fileName"));
        String targetValue = getPropertyValue("link");

        int linkType = this.getPropertyValueInt("type");
        if (linkType == LinkObject.pageType) {
            // links to pages store page id as the link.
            result.append(Res.get("mixpanel.links.label.page"));
            Project project = ProjectUtils.getCurrentProject(parentComponent);
            // For page links the page name is shown instead of the stored id. If no page matches,
            // only the label appears.
            ProjectComponent page = Utility.getPageFromID(project, targetValue);
            if (page != null) {
                result.append(" ");
                result.append(page.getName());
            }
        } else if (linkType == LinkObject.audioType) {
            result.append(Res.get("mixpanel.links.label.audio"));
            result.append(" ");
            result.append(targetValue);
        } else if (linkType == LinkObject.rtfType) {
            result.append(Res.get("mixpanel.links.label.file"));
            result.append(" ");
            result.append(targetValue);
        } else if (linkType == LinkObject.movieType) {
            result.append(Res.get("mixpanel.links.label.video"));
            result.append(" ");
            result.append(targetValue);
        } else {
            // assume it's a web link.
            result.append(Res.get("mixpanel.links.label.web"));
            result.append(" ");
            result.append(targetValue);
        }
        result.append("<br>");
        Rectangle r = getBoundary();
        result.append("&nbsp;&nbsp;&nbsp;&nbsp;Location: ");
        result.append(r.x);
        result.append(",");
        result.append(r.y);
        result.append(" ");
        result.append(r.width);
        result.append("x");
        result.append(r.height);
        
        return result.toString();
    }
    
}
