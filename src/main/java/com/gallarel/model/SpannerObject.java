/*
 * Stands for the part of an object that overflows onto this page from a neighbouring page, by
 * drawing that page's object again shifted one canvas width sideways. init must run before
 * drawing: it tries the prior sibling component first and the next sibling second, copies the
 * found object's boundary shifted by ProjectDefines.CanvasWidth and its rotation, and registers a
 * LinkedObjectListener on each side. Those listeners carry boundary, object-rectangle, selection
 * and rotation changes across in both directions, converting coordinates between pages with the
 * same shift. clean undoes the link, and draw and drawForPrint paint the linked object under a
 * horizontal translation.
 */
package com.gallarel.model;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.RBSelection;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.RenderException;
import com.gallarel.util.LogMessage;
import com.gallarel.util.ProjectDefines;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

import org.jdom.Element;
import org.jdom.JDOMException;

public class SpannerObject
    extends PageObject {

  /**
   * Object on the adjacent page that this spanner mirrors; null until one is passed in or found by
   * init.
   */
  private PageObject linkedObject = null;
  /**
   * True when the linked object sits on the prior sibling page; it sets the sign of every
   * horizontal shift.
   */
  private boolean linkedIsLeft = false;

  public static final String SKIPSPANNING = "skipSpanning";

  /**
   * Constructor for spanner object.
   * @param component ProjectComponent
   */
  public SpannerObject(ProjectComponent component) {
    this(component, null);
  }

  /**
   * Constructor with linked object specification.
   * @param component ProjectComponent
   * @param linkedObject PageObject
   */
  public SpannerObject(ProjectComponent component, PageObject linkedObject) {
    super(component);
    this.linkedObject = linkedObject;
  }

  /**
   * Init virtual method implementation.
   * @param panel JPanel
   * @throws Exception
   */
  @Override
  public void init(JPanel panel) throws Exception {
    // parent is set even when already initialized, so a repeated call still updates the canvas
    // that draw uses later.
    parent = (ProjectCanvas) panel;
    if (isInitialized) {
      return;
    }

    // Find the linked object
    ProjectComponent linkedComponent = parentComponent.getPriorSibling();
    // The next sibling is searched only when there is no prior sibling or nothing linked is found
    // on it.
    PageObject found;
    if (linkedComponent != null) {
      found = findLinkedObject(linkedComponent);
      if (found != null) {
        linkedObject = found;
        linkedIsLeft = true;
      }
      else {
        linkedComponent = parentComponent.getNextSibling();
        if (linkedComponent != null) {
          found = findLinkedObject(linkedComponent);
          if (found != null) {
            linkedObject = found;
            linkedIsLeft = false;
          }
        }
      }
    }
    else { // No page on the left
      linkedComponent = parentComponent.getNextSibling();
      if (linkedComponent != null) {
        found = findLinkedObject(linkedComponent);
        if (found != null) {
          linkedObject = found;
          linkedIsLeft = false;
        }
      }
    }
    // With nothing found isInitialized stays false, so a later init call searches again.
    if (linkedObject != null) {
      // Linked object has to be initialized
      if (!linkedObject.isInitialized) {
        // The linked object's boundary is read below, so it is initialized first.
        linkedObject.init(panel);
      }

      // Set the spanner object bounds
      Rectangle boundNew = linkedObject.getBoundary();
      // The spanner sits one canvas width from its linked object in this page's coordinates. With
      // a canvas width of 800 and a linked object at x = 750 on the left page, the spanner starts
      // at x = -50 and covers the part that overflows here.
      int shift = ProjectDefines.CanvasWidth;
      if (linkedIsLeft) {
        shift = -shift;
      }
      boundNew.translate(shift, 0);
      setBoundary(boundNew);

      // Sync the rotation with that of the linked object
      setRotation(linkedObject.getPropertyValueInt("rotation"));

      // Add link for change propagation
      this.addPropertyChangeListener(new LinkedObjectListener(linkedObject));
      // Paired with the listener added just above, this makes the link two-way: changes to the
      // spanner reach the linked object and changes to the linked object come back here.
      linkedObject.addPropertyChangeListener(new LinkedObjectListener(this));
      isInitialized = true;
    }
  }

  /**
   * Clean virtual method implementation.
   */
  @Override
  public void clean() {
    if (linkedObject != null) {
      if (linkedObject.isInitialized) {
        // The linked object is cleaned together with its spanner.
        linkedObject.clean();
      }
      // Remove any listeners
      PropertyChangeListener[] listeners = linkedObject.getPropertyChangeListeners();
      // Every LinkedObjectListener is removed from the linked object, whichever spanner registered
      // it.
      for (PropertyChangeListener pl : listeners) {
        if (pl instanceof LinkedObjectListener) {
          linkedObject.removePropertyChangeListener(pl);
        }
      }
    }
    // Remove any listeners
    PropertyChangeListener[] listeners = this.getPropertyChangeListeners();
    for (PropertyChangeListener pl : listeners) {
      if (pl instanceof LinkedObjectListener) {
        this.removePropertyChangeListener(pl);
      }
    }

    // The selection tool is dropped too, so a later init and selection start from scratch.
    removeRBSelection();

    isInitialized = false;
  }

  /**
   * Draw virtual method implementation
   * @param g Graphics
   * @throws Exception
   */
  @Override
  public void draw(Graphics g) throws Exception {
    Graphics2D g2 = (Graphics2D) g;
    AffineTransform inAF = g2.getTransform();
    Shape oldClip = g2.getClip();
    int degrees = getPropertyValueInt("rotation");
    if (degrees != 0) {
      Rectangle boundary = getBoundary();
      AffineTransform transform =
          AffineTransform.getRotateInstance(Math.toRadians(degrees),
                                            boundary.getCenterX(),
                                            boundary.getCenterY());
      // The spanner's boundary rotated about its centre; reset to null when the rotation is zero.
      rotatedBounds = new GeneralPath(boundary).createTransformedShape(transform);
    }
    else {
      rotatedBounds = null;
    }

    int shift = ProjectDefines.CanvasWidth;
    if (linkedIsLeft) {
      shift = -shift;
    }

    // Translating by the shift makes the linked object, drawn at its own page coordinates, land
    // inside this spanner's boundary.
    AffineTransform newAT = AffineTransform.getTranslateInstance(shift, 0);
    g2.transform(newAT);
    if (linkedObject != null) {
      if (!linkedObject.isInitialized) {
        linkedObject.init(parent);
      }
      // Passes on the final-rendering mode so both halves draw alike.
      linkedObject.drawAsFinal = this.drawAsFinal;
      linkedObject.draw(g2);
    }
    else {
      logger.debug("Spanned object is missing from: " + parentComponent.getName());
    }
    // Restores the caller's transform and clip, which the linked object's draw may have changed.
    g2.setTransform(inAF);
    g2.setClip(oldClip);
  }

  /**
   * Define the boundary of the spanner. Special care is taken.
   * @param rect
   */
  @Override
  public void setObjectRect(Rectangle rect) {
    Rectangle oldRect = getBoundary();
    setBoundary(rect);
    // An existing selection is rebuilt around the new rectangle so its anchors match it.
    if (selection != null) {
      selection.deleteAnchors();
      selection.setBounds(rect);
      addAnchors();
    }
    // Fired as "setObjectRect" so the listener on this spanner resizes the linked object as well.
    this.firePropertyChange("setObjectRect", oldRect, rect);
    Builder.mainDialog.setProjectDirty();
  }

  /**
   * Add the anchors to the rubber band selection tool.
   */
  private void addAnchors() {
    // Anchor ids run clockwise from the top middle: 1 top middle, 2 top right, 3 right middle, and
    // so on to 8 top left; the four corners are always added.
    Rectangle bounds = this.getBoundary();
    // Corner anchors
    selection.addAnchor(
        new Point(bounds.x, bounds.y), 8);
    selection.addAnchor(
        new Point(bounds.x + bounds.width, bounds.y), 2);
    selection.addAnchor(
        new Point(bounds.x + bounds.width, bounds.y + bounds.height), 4);
    selection.addAnchor(
        new Point(bounds.x, bounds.y + bounds.height), 6);

    // Edge midpoint anchors
    if ( (linkedObject != null)
        &&
        (!(linkedObject instanceof StampObject))
        ) {
      // Edge midpoints are added only when a linked object exists and is not a StampObject.
      selection.addAnchor(
          new Point(bounds.x + bounds.width / 2, bounds.y), 1);
      selection.addAnchor(
          new Point(bounds.x + bounds.width, bounds.y + bounds.height / 2),
          3);
      selection.addAnchor(
          new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height),
          5);
      selection.addAnchor(
          new Point(bounds.x, bounds.y + bounds.height / 2), 7);
    }
  }

  /**
   * Set rotation and fire a property change for the linked object.
   * @param value int
   */
  @Override
  public void setRotation(int value) {
    int oldValue = getPropertyValueInt("rotation");
    setPropertyValueInt("rotation", value);
    if (selection != null) {
      selection.setRotation(value);
    }

    firePropertyChange("rotation", oldValue, value);
  }

  // Override of the PageObject functionality.
  /**
   * Create the rubber band selection tool. Different version from parent.
   */
  public void createRBSelection() {
    // Built only once; later calls leave an existing selection untouched.
    if (selection == null) {
      int rotation = getPropertyValueInt("rotation");
      selection = new RBSelection(parent, getBoundary());
      if (rotation != 0) {
        selection.setRotation(rotation);
      }
      selection.addObserver(parent);
      // Text and line objects may be resized unevenly; every other linked type, including none,
      // keeps its aspect ratio.
      if ( (linkedObject instanceof TextObject)
          || (linkedObject instanceof LineObject)
          ) { // Allow un-even resizing
        selection.keepAspectRatio = false;
      }
      else { // Keep aspect ratio
        selection.keepAspectRatio = true;
      }
      addAnchors();
    }
  }

  /**
   * Cancel rubber band selection.
   */
  public void removeRBSelection() {
    if (selection != null) {
      // Observers are detached before the selection is deleted so the canvas stops hearing from
      // it.
      selection.deleteObservers();
      selection.delete();
      selection = null;
    }
  }

  /**
   * Set selected property method extending the parent
   * @param selected boolean
   */
  @Override
  public void setSelected(boolean selected) {
    // Locked spanners ignore selection changes entirely.
    if (isLocked()) {
      return;
    }
    // Acts only on a real change, so repeated calls do not rebuild the selection.
    if (isSelected() != selected) {
      super.setSelected(selected);
      if (selected) {
        createRBSelection();
      }
      else {
        removeRBSelection();
      }
    }
  }

  /**
   * Export spanner object to xml.
   * @param validateOnly boolean
   * @return Element
   * @throws JDOMException
   */
  @Override
  public Element exportToXML(boolean validateOnly) throws JDOMException {
    // In validation mode nothing is exported; the spanner is checked through validate instead.
    if (validateOnly) {
      return null;
    }

    return super.exportToXML("spanner");
  }

  /**
   * Validate spanner units. Check whether linked project unit exists
   * @param log LogMessage
   * @return true if no issues with the item. false otherwise.
   */
  @Override
  public boolean validate(LogMessage log) {
    boolean clean = true;

    // Uses the no-argument findLinkedObject rather than the stored linkedObject field.
    PageObject obj = findLinkedObject();
    if (obj == null) {
      log.appendToMessage(
          "<font color=\"red\">Spanned object is missing from the adjacent page.</font>");
      clean = false;
    }
    return clean;
  }

  @Override
  public String toString() {
    if (this.linkedObject != null) {
      return linkedObject.toString();
    }
    return "Linked object is missing.";
  }

  @Override
  public void drawForPrint(Graphics g2D) throws Exception {
    Graphics2D g2 = (Graphics2D) g2D;
    AffineTransform inAF = g2.getTransform();
    int shift = ProjectDefines.CanvasWidth;
    if (linkedIsLeft) {
      shift = -shift;
    }
    AffineTransform newAT = AffineTransform.getTranslateInstance(shift, 0);
    g2.transform(newAT);
    if (linkedObject != null) {
      if (!linkedObject.isInitialized) {
        linkedObject.init(parent);
      }
      // Checked again because init can leave the linked object uninitialized; then nothing is
      // printed and no error is raised.
      if (linkedObject.isInitialized) {
        linkedObject.drawForPrint(g2);
      }
      g2.setTransform(inAF);
    }
    else {
      logger.debug("Spanned object is missing from: " + parentComponent.getName());
      g2.setTransform(inAF);
      // Unlike draw, which only logs, printing stops with a RenderException when the linked object
      // is missing; the transform is restored first.
      throw new RenderException("A problem was encountered while trying to render" +
                                " page spanning object. The linked object is missing.\n" +
                                "The rendering process cannot continue.");
    }
  }

  public PageObject getLinkedObject() {
    return linkedObject;
  }

  // Propagates geometry, selection and rotation changes between the spanner
  // and its linked object
  final class LinkedObjectListener
      implements PropertyChangeListener {
    private final PageObject target;
    /**
     * Always the enclosing spanner, whichever side target is.
     */
    private SpannerObject owner = SpannerObject.this;

    public LinkedObjectListener(PageObject target) {
      this.target = target;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
      ( (PageObject) event.getSource()).getParentComponent();
      String propName = event.getPropertyName();
      // Names are matched exactly; any other property name is ignored.
      if (propName.contentEquals("setBoundary")) {
        int shift = computeOffset();
        Rectangle newRect = (Rectangle) event.getNewValue();
        // The event's own rectangle is shifted in place before it is handed to the target.
        newRect.translate(shift, 0);
        this.target.setBoundary(newRect);
      }
      else if (propName.contentEquals("setSelected")) {
        this.target.setSelected( (Boolean) event.getNewValue());
      }
      else if (propName.contentEquals("setObjectRect")) {
        // Object-rectangle changes are not forwarded when the linked object is a GroupObject;
        // boundary changes still are.
        if ( (owner.linkedObject != null)
            &&
            (!(owner.linkedObject instanceof GroupObject))) {
          int shift = computeOffset();
          Rectangle newRect = (Rectangle) event.getNewValue();
          newRect.translate(shift, 0);
          this.target.setObjectRect(newRect);
        }
      }
      else if (propName.contentEquals("rotation")) {
        int newRotation = (Integer) event.getNewValue();
        this.target.setRotation(newRotation);
      }
    }

    // Horizontal page shift applied when moving geometry to the target
    private int computeOffset() {
      // Shift from the source's page into the target's page. When the target is the spanner and
      // the linked object is on the left, the shift is -CanvasWidth, as in init; when the target
      // is the linked object the sign flips, so a spanner at x = -50 maps back to x = 750 with a
      // canvas width of 800.
      int shift = ProjectDefines.CanvasWidth;
      if (this.target.equals(owner)) {
        if (owner.linkedIsLeft) {
          shift = -shift;
        }
      }
      else {
        if (!owner.linkedIsLeft) {
          shift = -shift;
        }
      }
      return shift;
    }
  }
}
