/*
 * Models a group of page objects that are moved, resized, rotated, mirrored, drawn and exported as
 * one unit while each member keeps its own properties. Members live in groupObjects in drawing
 * order, are taken out of their component's top-level list when added, and are put back into it
 * when removed. Geometry changes on the group are pushed down to every member, recursing into
 * nested groups. The fill methods put one image across all empty image members at once, as
 * sub-image regions, and post a single compound undo edit.
 */
package com.gallarel.model;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.RBSelection;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.ui.undo.Undo_RemoveEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.LogMessage;
import com.gallarel.util.Res;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.undo.CompoundEdit;

import org.jdom.Element;
import org.jdom.JDOMException;

public class GroupObject
        extends
            PageObject
{
    /**
     * Members in drawing order: the first is drawn first and the last on top. getGroupObjects
     * returns this same list, so callers that change it change the group.
     */
    public List<PageObject> groupObjects;

    public GroupObject(ProjectComponent parentComponent)
    {
        super(parentComponent);
        groupObjects = new ArrayList<PageObject>();
    }

    /**
     * Stores the panel as the canvas, so it must be a ProjectCanvas or the cast fails, then
     * initializes each member with the same panel before marking the group initialized.
     */
    public void init(JPanel parent)
            throws Exception
    {
        this.parent = (ProjectCanvas) parent;
        PageObject object;
        for (Iterator i = groupObjects.iterator(); i.hasNext(); object.init(parent))
            object = (PageObject) i.next();

        isInitialized = true;
    }

    /**
     * Draws the members inside the group's mirror or flip transform. In edit mode it also draws a
     * frame and selection handles turned by the group's rotation. The old transform is restored at
     * the end so none of this reaches later drawing.
     */
    public void draw(Graphics g)
            throws Exception
    {
        Graphics2D g2d = (Graphics2D) g;
        AffineTransform oldTransform = g2d.getTransform();
        boolean mirror = getPropertyValueBoolean("mirror");
        boolean flip = getPropertyValueBoolean("flip");
        Rectangle boundary = getBoundary();
        if (mirror || flip)
        {
            // Mirrors about the boundary's centre: scaling x by -1 and then shifting by -(2x+w)
            // maps a point px to 2x+w-px. With x=10 and w=30, the left edge 10 goes to 40 and the
            // right edge 40 goes to 10, so the group stays in place.
            AffineTransform at = new AffineTransform();
            at.scale(mirror ? -1D : 1.0D, flip ? -1D : 1.0D);
            at.translate(mirror ? -((2 * boundary.x) + boundary.width) : 0.0D,
                    flip ? -((2 * boundary.y) + boundary.height) : 0.0D);
            g2d.transform(at);
        }
        PageObject po;
        // The loop header draws each member only after the body has copied the group's drawAsFinal
        // flag to it, so members draw in the same mode as the group.
        for (Iterator i = groupObjects.iterator(); i.hasNext(); po.draw(g))
        {
            po = (PageObject) i.next();
            po.drawAsFinal = drawAsFinal;
        }

        if (!drawAsFinal && isSelected())
        {
            // Only the frame and handles are rotated here; members carry their own rotation
            // property, which setRotation keeps in step. rotatedBounds holds the rotated frame,
            // which addToGroup uses for sizing, and is cleared when there is no rotation.
            int rotation = getPropertyValueInt("rotation");
            if (rotation != 0)
            {
                AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(rotation), boundary.x
                        + (boundary.width / 2), boundary.y + (boundary.height / 2));
                g2d.transform(transform);
                rotatedBounds = new GeneralPath(boundary).createTransformedShape(transform);
            } else
                rotatedBounds = null;
            g.setColor(Color.darkGray);
            g.drawRect(boundary.x, boundary.y, boundary.width, boundary.height);
            selection.paint(g);
        }
        g2d.setTransform(oldTransform);
    }

    /**
     * Walks nested groups recursively and passes every LinkObject member to the canvas; all other
     * member types are ignored.
     */
    public void drawGroupObjectsLocked(ProjectCanvas canvas)
    {
        PageObject po;
        for (Iterator i = groupObjects.iterator(); i.hasNext();)
        {
            po = (PageObject) i.next();
            if (po instanceof GroupObject)
                ((GroupObject) po).drawGroupObjectsLocked(canvas);
            else if (po instanceof LinkObject)
                canvas.renderLink((LinkObject) po);
        }

    }

    /**
     * Moves an object into the group: it is taken out of its component's top-level list if it is
     * there, deselected, appended last, and the group boundary grows to include it.
     */
    public void addToGroup(PageObject po)
    {
        ProjectComponent projComp = po.getParentComponent();
        int objectIdx = projComp.getPageObjects().indexOf(po);
        if (objectIdx >= 0)
            projComp.removePageObject(objectIdx);
        po.setSelected(false);
        groupObjects.add(po);
        // A group without a startX property has no boundary yet, so the first member's box becomes
        // it. Otherwise the boxes are joined: a group at (0,0,10,10) plus a member at (20,5,10,10)
        // becomes (0,0,30,15). A rotated member counts with the box around its rotated outline.
        Rectangle rc = null;
        if (getPropertyValue("startX") != null)
            rc = getBoundary();
        if (rc == null)
            if (po.rotatedBounds != null)
                rc = po.rotatedBounds.getBounds();
            else
                rc = po.getBoundary();
        else if (po.rotatedBounds != null)
            rc.add(po.rotatedBounds.getBounds());
        else
            rc.add(po.getBoundary());
        setBoundary(rc);
    }

    /**
     * Puts the member back into the component at the index the group holds there; the group
     * boundary is left unchanged.
     */
    public void removeFromGroup(PageObject po)
    {
        groupObjects.remove(po);
        int idx = parentComponent.getPageObjects().indexOf(this);
        parentComponent.insertPageObject(po, idx);
    }

    public List<PageObject> getGroupObjects()
    {
        return groupObjects;
    }

    /**
     * Resizes or moves the group. A size change scales every member's position and size by the
     * same factors; a pure move shifts the group through setPosition. Both rebuild the selection
     * handles, and a setObjectRect change is fired either way.
     */
    public void setObjectRect(Rectangle newRect)
    {
        Rectangle oldRect = getBoundary();
        int deltaX = newRect.x - oldRect.x;
        int deltaY = newRect.y - oldRect.y;
        if ((newRect.width != oldRect.width) || (newRect.height != oldRect.height))
        {
            // Rotation is set to zero first so member boxes are scaled in the unrotated frame, and
            // restored afterwards, which turns the members back as well.
            int rotation = getPropertyValueInt("rotation");
            if (rotation != 0)
                setRotation(0);
            setBoundary(newRect);
            Builder.mainDialog.setProjectDirty();
            if (selection != null)
            {
                selection.deleteAnchors();
                selection.setBounds(newRect);
                addSelectionAnchors();
            }
            // Each member keeps its relative place. Old (0,0,100,50) and new (0,0,200,50) give
            // scaleX 2 and scaleY 1, so a member at x=10 with width 20 goes to x=20 with width 40.
            float scaleX = (float) newRect.width / (float) oldRect.width;
            float scaleY = (float) newRect.height / (float) oldRect.height;
            for (Iterator i = groupObjects.iterator(); i.hasNext();)
            {
                PageObject po = (PageObject) i.next();
                Rectangle rc = po.getBoundary();
                rc.x = newRect.x + Math.round((float) (rc.x - oldRect.x) * scaleX);
                rc.y = newRect.y + Math.round((float) (rc.y - oldRect.y) * scaleY);
                rc.width = Math.round((float) rc.width * scaleX);
                rc.height = Math.round((float) rc.height * scaleY);
                po.setObjectRect(rc);
            }

            if (rotation != 0)
                setRotation(rotation);
        } else if ((deltaX != 0) || (deltaY != 0))
        {
            Point p = getPosition();
            p.translate(deltaX, deltaY);
            setPosition(p);
            if (selection != null)
            {
                selection.deleteAnchors();
                selection.setBounds(newRect);
                addSelectionAnchors();
            }
        }
        firePropertyChange("setObjectRect", oldRect, newRect);
    }

    /**
     * Moves the group to the new point and every member by the same delta, so a group moved from
     * (10,10) to (15,30) moves each member by (5,20). Shape and image members reset their shadow
     * after moving, and the project is marked dirty.
     */
    public void setPosition(Point position)
    {
        Point startPositionPoint = getPosition();
        int deltaX = position.x - startPositionPoint.x;
        int deltaY = position.y - startPositionPoint.y;
        startPositionPoint.translate(deltaX, deltaY);
        super.setPosition(startPositionPoint);
        PageObject po;
        for (Iterator i = groupObjects.iterator(); i.hasNext();)
        {
            po = (PageObject) i.next();
            Point p = po.getPosition();
            p.translate(deltaX, deltaY);
            po.setPosition(p);
            if (po instanceof ShapeObject)
                ((ShapeObject) po).resetShadow();
            else if (po instanceof ImageObject)
                ((ImageObject) po).getShape().resetShadow();
        }

        Builder.mainDialog.setProjectDirty();
    }

    /**
     * Rotates the group by the difference between the new and the stored rotation, around the
     * group's centre. Each member's centre is moved along that rotation and the member's own
     * rotation is raised by the same difference.
     */
    public void setRotation(int newRotation)
    {
        int oldRotation = getPropertyValueInt("rotation");
        setPropertyValueInt("rotation", newRotation);
        if (selection != null)
            selection.setRotation(newRotation);
        Rectangle boundary = getBoundary();
        AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(newRotation - oldRotation),
                boundary.getCenterX(), boundary.getCenterY());
        PageObject po;
        for (Iterator i = groupObjects.iterator(); i.hasNext();)
        {
            po = (PageObject) i.next();
            boundary = po.getBoundary();
            int groupRotation = po.getPropertyValueInt("rotation");
            // Only the centre moves; the box keeps its size. With the group centre at (50,50) and
            // a difference of 90 degrees, a member centred at (70,50) goes to (50,70), so its box
            // is translated by (-20,20).
            Point2D.Double ptCenter = new Point2D.Double(boundary.getCenterX(), boundary.getCenterY());
            transform.transform(ptCenter, ptCenter);
            double deltaX = ptCenter.getX() - boundary.getCenterX();
            double deltaY = ptCenter.getY() - boundary.getCenterY();
            boundary.translate((int) Math.round(deltaX), (int) Math.round(deltaY));
            po.setBoundary(boundary);
            // Nested groups turn their members with this same transform, so all of them rotate
            // around the outer group's centre and not their own.
            if (po instanceof GroupObject)
                ((GroupObject) po).rotateGroupMembers(groupRotation + (newRotation - oldRotation), transform);
            else
                po.setRotation(groupRotation + (newRotation - oldRotation));
        }

        firePropertyChange("rotation", oldRotation, newRotation);
    }

    /**
     * Works like setRotation for a nested group but uses the outer group's transform; the caller
     * has already moved this group's box, so only members are moved here. No property change is
     * fired.
     */
    private void rotateGroupMembers(int newRotation, AffineTransform transform)
    {
        int oldRotation = getPropertyValueInt("rotation");
        setPropertyValueInt("rotation", newRotation);
        if (selection != null)
            selection.setRotation(newRotation);
        PageObject po;
        for (Iterator i = groupObjects.iterator(); i.hasNext();)
        {
            po = (PageObject) i.next();
            Rectangle boundary = po.getBoundary();
            int groupRotation = po.getPropertyValueInt("rotation");
            Point2D.Double ptCenter = new Point2D.Double(boundary.getCenterX(), boundary.getCenterY());
            transform.transform(ptCenter, ptCenter);
            double deltaX = ptCenter.getX() - boundary.getCenterX();
            double deltaY = ptCenter.getY() - boundary.getCenterY();
            boundary.translate((int) Math.round(deltaX), (int) Math.round(deltaY));
            po.setBoundary(boundary);
            if (po instanceof GroupObject)
                ((GroupObject) po).rotateGroupMembers(groupRotation + (newRotation - oldRotation), transform);
            else
                po.setRotation(groupRotation + (newRotation - oldRotation));
        }

    }

    /**
     * Cleans every member, deselects the group and marks it uninitialized, so init must run again
     * before the group is drawn.
     */
    public void clean()
    {
        PageObject po;
        for (Iterator i = groupObjects.iterator(); i.hasNext(); po.clean())
            po = (PageObject) i.next();

        setSelected(false);
        isInitialized = false;
    }

    /**
     * Fills the given empty group with copies of this group's members. Each copy comes from the
     * member class's public constructor taking a ProjectComponent, given the duplicate's
     * component; a class without one makes getConstructor throw to the caller. Nested groups
     * recurse, so a copied nested group gets copies of its members too.
     */
    public void duplicateGroup(final GroupObject duplicate)
            throws Exception
    {
        final List groupObjects = getGroupObjects();
        final Object[] array = groupObjects.toArray();
        final Class[] parameterTypes =
        {
            ProjectComponent.class
        };
        final Object[] params =
        {
            duplicate.parentComponent
        };
        for (int i = 0; i < array.length; i++)
        {
            final PageObject originalObject = (PageObject) array[i];
            final Constructor constructor = originalObject.getClass().getConstructor(parameterTypes);
            final PageObject po = (PageObject) constructor.newInstance(params);
            originalObject.copyPropertiesTo(po);
            po.modified = originalObject.modified;
            duplicate.getGroupObjects().add(po);
            if (originalObject instanceof GroupObject)
                ((GroupObject) originalObject).duplicateGroup((GroupObject) po);
        }

    }

    /**
     * Locked groups never change selection state, and setting the current state again does
     * nothing, so handles are only created or removed on a real change.
     */
    public void setSelected(boolean selected)
    {
        if (isLocked() || (isSelected() == selected))
            return;
        super.setSelected(selected);
        if (selected)
            createRBSelection();
        else
            removeRBSelection();
    }

    /**
     * Creates the selection over the group boundary with the group's rotation, registers the
     * canvas as its observer and adds the handles; does nothing if a selection already exists.
     */
    public void createRBSelection()
    {
        if (selection == null)
        {
            selection = new RBSelection(parent, getBoundary());
            int rotation = getPropertyValueInt("rotation");
            if (rotation != 0)
                selection.setRotation(rotation);
            selection.addObserver(parent);
            addSelectionAnchors();
        }
    }

    /**
     * Observers are detached before the selection is deleted, and the field is cleared so
     * createRBSelection can build a new one.
     */
    public void removeRBSelection()
    {
        if (selection != null)
        {
            selection.deleteObservers();
            selection.delete();
            selection = null;
        }
    }

    /**
     * Adds eight handles at the corners and edge midpoints, with ids 1 at the top middle going
     * clockwise to 8 at the top left. Midpoints use integer halves, so a width of 15 puts the top
     * handle at x+7.
     */
    private void addSelectionAnchors()
    {
        Rectangle boundary = getBoundary();
        selection.addAnchor(new Point(boundary.x, boundary.y), 8);
        selection.addAnchor(new Point(boundary.x + (boundary.width / 2), boundary.y), 1);
        selection.addAnchor(new Point(boundary.x + boundary.width, boundary.y), 2);
        selection.addAnchor(new Point(boundary.x + boundary.width, boundary.y + (boundary.height / 2)), 3);
        selection.addAnchor(new Point(boundary.x + boundary.width, boundary.y + boundary.height), 4);
        selection.addAnchor(new Point(boundary.x + (boundary.width / 2), boundary.y + boundary.height), 5);
        selection.addAnchor(new Point(boundary.x, boundary.y + boundary.height), 6);
        selection.addAnchor(new Point(boundary.x, boundary.y + (boundary.height / 2)), 7);
    }

    /**
     * Exports a group element with each member's export as a child, in member order; members that
     * export null are left out.
     */
    public Element exportToXML(boolean copyForRenderer)
            throws JDOMException
    {
        Element pageObject = super.exportToXML("group");
        for (Iterator i = groupObjects.iterator(); i.hasNext();)
        {
            Element po = ((PageObject) i.next()).exportToXML(copyForRenderer);
            if (po != null)
                pageObject.addContent(po);
        }

        return pageObject;
    }

    /**
     * Validates every member without stopping early, so each can log, and returns true when at
     * least one is valid; an empty group returns false.
     */
    public boolean validate(LogMessage logMsg)
    {
        boolean validFound = false;
        PageObject po;
        for (Iterator i = groupObjects.iterator(); i.hasNext();)
        {
            po = (PageObject) i.next();
            if (po.validate(logMsg))
                validFound = true;
        }

        return validFound;
    }

    /**
     * Builds an HTML summary: the group's location and size, then each member's non-empty text on
     * its own line, nested groups included through their own toString.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<b>");
        sb.append("Group:");
        sb.append("</b>");
        sb.append("<br>");
        Rectangle bounds = getBoundary();
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;Location: ");
        sb.append(bounds.x);
        sb.append(",");
        sb.append(bounds.y);
        sb.append(" ");
        sb.append(bounds.width);
        sb.append("x");
        sb.append(bounds.height);
        PageObject po;
        for (Iterator i = groupObjects.iterator(); i.hasNext();)
        {
            po = (PageObject) i.next();
            String property = po.toString();
            if (property.length() > 0)
            {
                sb.append("<br>");
                sb.append(property);
            }
        }

        sb.append("<br><b>End of Group</b>");
        return sb.toString();
    }

    /**
     * Depth-first search for the first member whose class is exactly lookFor, subclasses not
     * counted. The loop update resets objFound after each miss and a break skips that reset, so
     * null is returned only when nothing matches.
     */
    public PageObject containsObjectOfType(Class lookFor)
    {
        PageObject objFound = null;
        PageObject po;
        for (Iterator i = groupObjects.iterator(); i.hasNext(); objFound = null)
        {
            po = (PageObject) i.next();
            if (lookFor.equals(po.getClass()))
            {
                objFound = po;
                break;
            }
            if ((po instanceof GroupObject) && ((objFound = ((GroupObject) po).containsObjectOfType(lookFor)) != null))
                break;
        }

        return objFound;
    }

    /**
     * Flattens nested groups into list. Groups themselves are never added, so asking for
     * GroupObject finds nothing; a null lookFor collects every non-group member.
     */
    public void getObjectsOfType(Class lookFor, ArrayList<PageObject> list)
    {
        PageObject po;
        for (Iterator i = groupObjects.iterator(); i.hasNext();)
        {
            po = (PageObject) i.next();
            if (po instanceof GroupObject)
                ((GroupObject) po).getObjectsOfType(lookFor, list);
            else if ((lookFor == null) || (lookFor.equals(po.getClass())))
                list.add(po);
        }

    }

    /**
     * Depth-first search for the TextObject whose id property equals linkID, nested groups
     * searched at their place in the order; null if there is none.
     */
    public TextObject getLinkedTextObject(int linkID)
    {
        PageObject po;
        for (Iterator i = groupObjects.iterator(); i.hasNext();)
        {
            po = (PageObject) i.next();
            if (po instanceof GroupObject)
            {
                TextObject linked = ((GroupObject) po).getLinkedTextObject(linkID);
                if (linked != null)
                    return linked;
            }
            if ((po instanceof TextObject) && (po.getPropertyValueInt("id") == linkID))
                return (TextObject) po;
        }

        return null;
    }

    /**
     * Finds the empty image template under the point: an unlocked ImageObject with no fileName
     * whose area contains it. Members are scanned from last to first, so the topmost drawn wins,
     * and a nested group with no template under the point lets the search go on.
     */
    public PageObject getPhotoTemplateAtLocation(Point navLocation)
    {
        PageObject po = null;
        boolean poFound = false;
        for (int i = groupObjects.size(); (i > 0) && !poFound;)
        {
            po = groupObjects.get(--i);
            if (!po.isLocked() && po.containsPoint(navLocation))
                if ((po instanceof ImageObject) && (po.getPropertyValue("fileName") == null))
                    poFound = true;
                else if ((po instanceof GroupObject)
                        && ((po = ((GroupObject) po).getPhotoTemplateAtLocation(navLocation)) != null))
                    poFound = true;
        }

        // po still holds the last member checked when the search fails, so it is cleared.
        if (!poFound)
            po = null;
        return po;
    }

    /**
     * Finds the group that directly holds gPO. A group is returned as itself and an object in the
     * top-level list gives null. Only top-level groups are searched, one level deep, so an object
     * inside a nested group also gives null.
     */
    public static GroupObject getObjectsGroup(ProjectComponent projComp, PageObject gPO)
    {
        GroupObject gObject = null;
        if (gPO instanceof GroupObject)
            return (GroupObject) gPO;
        List objects = projComp.getPageObjects();
        if ((objects != null) && !objects.contains(gPO))
        {
            boolean objectFound = false;
            for (Iterator i = objects.iterator(); !objectFound && i.hasNext();)
            {
                PageObject po = (PageObject) i.next();
                if (po instanceof GroupObject)
                {
                    GroupObject fgo = (GroupObject) po;
                    List gObjs = fgo.getGroupObjects();
                    if (gObjs.contains(gPO))
                    {
                        objectFound = true;
                        gObject = fgo;
                    }
                }
            }

        }
        return gObject;
    }

    /**
     * Fills the group's empty image templates with the selected object's image from the project
     * object folder, passing on its original file, hires file and hires size.
     */
    public void setFillGroupArrangement(PageObject selectedObject)
    {
        String imageFile = selectedObject.getPropertyValue("fileName");
        String propertyValue = selectedObject.getPropertyValue("originalFile");
        String imageFileHires = selectedObject.getPropertyValue("hiresFileName");
        int hiresWidth = selectedObject.getPropertyValueInt("hires_Width");
        int hiresHeight = selectedObject.getPropertyValueInt("hires_Height");
        Dimension orgResolution = null;
        if ((hiresWidth > 0) && (hiresHeight > 0))
            orgResolution = new Dimension(hiresWidth, hiresHeight);
        Project project = ProjectUtils.getCurrentProject(getParentComponent());
        String objectFolder = project.projUtils.getProjectObjectFolder();
        File fillFileImage = new File(objectFolder, imageFile);
        // The hires size comes from the selected object's properties. A null edit means the file was
        // missing or unreadable, so nothing changes and the selected object stays.
        CompoundEdit edit = fillTemplatesWithImage(fillFileImage, imageFileHires, propertyValue, orgResolution);
        if (edit != null)
        {
            // The selected object is removed only after the fill worked, and its removal joins the
            // same compound edit, so one undo restores the templates and the object together.
            ProjectComponent projComp = selectedObject.getParentComponent();
            int idxDelete = projComp.getPageObjects().indexOf(selectedObject);
            if (idxDelete >= 0)
            {
                projComp.removePageObject(idxDelete);
                edit.addEdit(new Undo_RemoveEdit(projComp, selectedObject, idxDelete));
                selectedObject.clean();
            }
            edit.end();
            Builder.mainDialog.getUndo().postEdit(edit);
            getParentComponent().redraw = true;
            Builder.mainDialog.getCanvas().render();
            Builder.mainDialog.setProjectDirty();
        }
    }

    /**
     * Copies an image file into the project object folder under a generated name and fills the
     * group's templates with the copy.
     */
    public void setFillGroupArrangement(String filename)
    {
        File fileToCopy = new File(filename);
        Project project = ProjectUtils.getCurrentProject(getParentComponent());
        File copiedFile = new File(FileUtils.generateFilename(project.projUtils.getProjectObjectFolder(),
                FileUtils.getExtension(fileToCopy.getName())));
        String fileName = null;
        Dimension orgResolution = null;
        try
        {
            // copyImage returns the name actually written, which rebuilds the copied path. If the
            // hires copy thread is still alive it is joined, so the fill runs after it ends. Any
            // failure is reported and leaves fileName null, so nothing is filled.
            fileName = ImageToolKit.copyImage(fileToCopy.getAbsolutePath(), copiedFile.getAbsolutePath());
            copiedFile = new File(copiedFile.getParentFile(), fileName);
            orgResolution = ImageToolKit.getImageSize(fileToCopy.getAbsolutePath());
            copyHiresFile(fileToCopy);
            if (copyHiresImageThread.isAlive())
                copyHiresImageThread.join();
        }
        catch (Throwable e)
        {
            ErrorHandler.handleError(
                    e,
                    (new StringBuilder()).append("An error was encountered while copying the image to the ")
                            .append(Res.get("Common.project")).append(" object folder.").toString());
        }
        if (fileName != null)
        {
            // The hires file name is read from the group's own property and removed from the
            // group, so it moves to the templates.
            filename = getPropertyValue("hiresFileName");
            removeProperty("hiresFileName");
            CompoundEdit edit = fillTemplatesWithImage(copiedFile, filename, fileToCopy.getAbsolutePath(),
                    orgResolution);
            if (edit != null)
            {
                edit.end();
                Builder.mainDialog.getUndo().postEdit(edit);
                getParentComponent().redraw = true;
                Builder.mainDialog.getCanvas().render();
                Builder.mainDialog.setProjectDirty();
            }
        }
    }

    /**
     * Puts one image across all empty image members in the group, nested groups included. The
     * union of their boxes is mapped onto the centred crop of the image, so together they show one
     * picture. Returns the open compound edit, or null when there are no templates or the image
     * cannot be sized.
     */
    private CompoundEdit fillTemplatesWithImage(File fillFileImage, String imageFileHires, String originalFileName,
            Dimension orgResolution)
    {
        ArrayList<PageObject> foundImages = new ArrayList<PageObject>();
        getObjectsOfType(com.gallarel.model.ImageObject.class, foundImages);
        ArrayList<PageObject> possibleTemplates = new ArrayList<PageObject>();
        PageObject po;
        for (Iterator i = foundImages.iterator(); i.hasNext();)
        {
            po = (PageObject) i.next();
            if (po.getPropertyValue("fileName") == null)
                possibleTemplates.add(po);
        }

        // Boxes are measured with the group unrotated; the rotation is restored before returning.
        int rotation = getPropertyValueInt("rotation");
        if (rotation != 0)
            setRotation(0);
        Rectangle rect = null;
        PageObject templateObject;
        for (Iterator i = possibleTemplates.iterator(); i.hasNext();)
        {
            templateObject = (PageObject) i.next();
            Rectangle boundary = templateObject.getBoundary();
            if (rect == null)
                rect = boundary;
            else
                rect.add(boundary);
        }

        Rectangle rectFill = (rect != null) ? computeImageFitRect(rect, fillFileImage) : null;
        CompoundEdit edit = null;
        if (rectFill != null)
        {
            edit = new CompoundEdit();
            // Each template shows its own share of the crop. With templates spanning (0,0,200,100)
            // and a crop of (100,0,800,400) the scale is 4, so a template at (100,0,100,100) gets
            // sX=500, sY=0, sW=400, sH=400.
            float scaleX = (float) rectFill.width / (float) rect.width;
            float scaleY = (float) rectFill.height / (float) rect.height;
            for (Iterator i = possibleTemplates.iterator(); i.hasNext();)
            {
                PageObject imageTemplate = (PageObject) i.next();
                Undo_PropertyEdit undo = new Undo_PropertyEdit(imageTemplate, "Insert Photo", "fileName", null);
                undo.addElement("originalFile", null);
                undo.addElement("hiresFileName", null);
                edit.addEdit(undo);
                imageTemplate.setPropertyValue("fileName", fillFileImage.getName());
                imageTemplate.setPropertyValue("originalFile", originalFileName);
                imageTemplate.setPropertyValue("hiresFileName", imageFileHires);
                if (orgResolution != null)
                {
                    imageTemplate.setPropertyValueInt("hires_Width", orgResolution.width);
                    imageTemplate.setPropertyValueInt("hires_Height", orgResolution.height);
                }
                imageTemplate.setInitFlag(false);
                imageTemplate.setPropertyValueBoolean("templateobj", true);
                Rectangle boundary = imageTemplate.getBoundary();
                int curPoX = rectFill.x + Math.round((float) (boundary.x - rect.x) * scaleX);
                int curPoY = rectFill.y + Math.round((float) (boundary.y - rect.y) * scaleY);
                int curPoWidth = Math.round((float) boundary.width * scaleX);
                int curPoHeight = Math.round((float) boundary.height * scaleY);
                imageTemplate.setPropertyValueBoolean("SubImage", true);
                imageTemplate.setPropertyValueInt("sX", curPoX);
                imageTemplate.setPropertyValueInt("sY", curPoY);
                imageTemplate.setPropertyValueInt("sW", curPoWidth);
                imageTemplate.setPropertyValueInt("sH", curPoHeight);
            }

        }
        if (rotation != 0)
            setRotation(rotation);
        return edit;
    }

    // Centred part of the image that has the aspect ratio of rect.
    private static Rectangle computeImageFitRect(Rectangle rect, File imageFile)
    {
        // Returns null when the file is missing or its size cannot be read; a read error is
        // reported.
        if (!imageFile.exists())
            return null;
        Dimension orgSize;
        try
        {
            orgSize = ImageToolKit.getImageSize(imageFile.getAbsolutePath());
        }
        catch (Exception exc)
        {
            ErrorHandler.handleError(exc);
            return null;
        }
        int hiresWidth = orgSize.width;
        int hiresHeight = orgSize.height;
        // aspectRatio is height over width. If rect.width times the image ratio is below
        // rect.height, the image is relatively wider and its sides are cut; otherwise top and
        // bottom are. A 100x100 rect and an 800x400 image give 50, so newWidth is 400 and the
        // result (200,0,400,400). A 200x100 rect and a 400x400 image give 200, so newHeight is 200
        // and the result (0,100,400,200).
        float aspectRatio = (float) rect.height / (float) rect.width;
        float aspectRatioImage = (float) hiresHeight / (float) hiresWidth;
        int newWidth = 0;
        int newHeight = 0;
        int width = Math.round((float) rect.width * aspectRatioImage);
        if (width < rect.height)
        {
            int height = Math.round((float) rect.height / aspectRatioImage);
            newHeight = 0;
            newWidth = hiresWidth - Math.round((float) hiresHeight / aspectRatio);
        } else
        {
            newWidth = 0;
            newHeight = Math.max(0, hiresHeight - Math.round((float) hiresWidth * aspectRatio));
        }
        return new Rectangle(newWidth / 2, newHeight / 2, hiresWidth - newWidth, hiresHeight - newHeight);
    }

    /**
     * Print drawing skips the group when multimediaObject is set, applies the same mirror and flip
     * as draw, and draws no selection frame or handles.
     */
    @Override
    public void drawForPrint(Graphics g)
            throws Exception
    {
        if (getPropertyValueBoolean("multimediaObject"))
            return;
        Graphics2D g2d = (Graphics2D) g;
        AffineTransform oldTransform = g2d.getTransform();
        boolean mirror = getPropertyValueBoolean("mirror");
        boolean flip = getPropertyValueBoolean("flip");
        Rectangle boundary = getBoundary();
        if (mirror || flip)
        {
            AffineTransform at = new AffineTransform();
            at.scale(mirror ? -1D : 1.0D, flip ? -1D : 1.0D);
            at.translate(mirror ? -((2 * boundary.x) + boundary.width) : 0.0D,
                    flip ? -((2 * boundary.y) + boundary.height) : 0.0D);
            g2d.transform(at);
        }
        for (Iterator i = groupObjects.iterator(); i.hasNext();)
        {
            PageObject po = (PageObject) i.next();
            po.drawForPrint(g);
        }

        g2d.setTransform(oldTransform);
    }
}
