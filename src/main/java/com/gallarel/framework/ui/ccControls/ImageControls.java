/*
 * Holds the shared logic of an abstract image-editing control panel; subclasses build the widgets
 * in jbInit, which the constructor calls after resource injection. setImageEditObjects narrows a
 * selection to image objects through setSelectedObjects, which also enables or disables each
 * control, and then loads the first image's rotation and opacity into the sliders and fields.
 * actionPerformed handles the rotate buttons by posting an undo edit, changing the rotation and
 * calling setImageEditObject again so the controls match the new value. currObjs is shared state:
 * it is set during selection and read by the action handler.
 */
package com.gallarel.framework.ui.ccControls;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ImageEditor;
import com.gallarel.model.GroupObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.ui.undo.Undo_MoveEdit;
import com.gallarel.ui.undo.Undo_Rotation;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public abstract class ImageControls extends JPanel implements ImageEditInterface, ActionListener, FocusListener {
	protected JButton addImgBtn = new JButton();
	protected JButton matteBtn = new JButton();
	protected JButton shadowBtn = new JButton();
	protected JButton addBoxBtn = new JButton();
	protected JButton cropBtn = new JButton();
	protected JButton moveBtn = new JButton();
	protected JButton redeyeBtn = new JButton();
	protected JButton rotateRightBtn = new JButton();
	protected JButton rotateLeftBtn = new JButton();
	protected JButton rotate180Btn = new JButton();
	protected JButton zoomOutBtn = new JButton();
	protected JButton zoomInBtn = new JButton();
	protected JFormattedTextField rotationFld= new JFormattedTextField(NumberFormat.getIntegerInstance());
	protected JSlider rotationSlider = new JSlider();
	protected JFormattedTextField opacityFld= new JFormattedTextField(NumberFormat.getIntegerInstance());
	protected JSlider opacitySlider = new JSlider();
	protected JComboBox effectCombo = new JComboBox();
	protected JButton effectBtn = new JButton();
	protected JButton ripEdgeBtn = new JButton();
	protected JComboBox shapeCombo;
	protected JButton shapeBtn = new JButton();
	protected JButton colorizeBtn = new JButton();
	protected JButton editBtn = new JButton();
	protected JButton replaceImgBtn = new JButton();
	protected JButton removeImgBtn = new JButton();
	protected JButton mirrorBtn= new JButton();
	protected JButton flipBtn = new JButton();
	/**
	 * The image objects from the last selection, with groups expanded, or null when none were
	 * found; the first entry drives every control.
	 */
	protected List<PageObject> currObjs;
	/**
	 * Set only while setImageEditObjects writes values into the sliders and fields.
	 */
	protected boolean inProcess = false;
	@InjectedResource(key = "CCImageEdit.panelTextColor")
	protected Color panelTextColor;
	@InjectedResource(key = "CCImageEdit.labelFont")
	protected Font labelFont;
	@InjectedResource(key = "controlPanel.fieldColor")
	protected Color panelFieldColor;
	@InjectedResource(key = "controlPanel.fieldBorder")
	protected Color panelFieldBorder;

	static Logger log = Logger.getLogger(ImageControls.class);

	public ImageControls()  {
		// Injection runs before jbInit so the annotated colors and font are filled in when
		// subclasses build their widgets.
		ResourceInjector.get().inject(true, this);
		try {
			jbInit();
		} catch (Exception e) {
			ErrorHandler.handleError(e);
		}
	}
	protected abstract void jbInit() throws Exception;

	// synced the slider to the rotation field
	private void syncRotationSlider() {
		// Skips setValue when the slider already matches, so no extra change event is fired.
		Number degree = (Number) rotationFld.getValue();
		if (rotationSlider.getValue()!= degree.intValue())
			rotationSlider.setValue(degree.intValue());
	}

	/**
	 * synced the slider to the opacity field
	 */
	private void syncOpacitySlider() {
		Number degree = (Number) opacityFld.getValue();
		if (opacitySlider.getValue()!= degree.intValue())
			opacitySlider.setValue (degree.intValue());
	}


	protected void addTemplateBox() {
		ProjectComponent c = Builder.mainDialog.getCanvas().getCurrentRendering();
		if (c != null) {
			ImageObject o = new ImageObject(c);
			// The box side is 900 scaled by the landscape factor, but never under 200: a factor of
			// 0.1 gives 90, which is raised to 200.
			int size = (int) (900 * ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE));
			size = Math.max(size,  200);
			o.setBoundary (Builder.mainDialog.getCanvas().getCenteredViewBounds(new Dimension(size, size)));
			c.addPageObject(o);
			// The add is posted to undo before selection and rendering, so undoing removes the box
			// the user now sees selected.
			Builder.mainDialog.getUndo().postEdit(new Undo_AddEdit(c, o));
			o.parent = Builder.mainDialog.getCanvas();
			o.parent.setSelectedObject(o);
			c.redraw = true;
			Builder.mainDialog.setProjectDirty();
			Builder.mainDialog.getCanvas().render();
			// Loads the new box into these controls; it has no image yet, so image-only buttons
			// stay disabled.
			setImageEditObject(o);
		}

	}

	@Override
	public boolean setSelectedObject (PageObject obj) {
		List<PageObject> c = new ArrayList<>();
		c.add(obj);
		return setSelectedObjects (c);
	}
	@Override
	public boolean setSelectedObjects (List<PageObject> objs) {
		// With no current rendering the page counts as locked, so even the add buttons are
		// disabled.
		boolean isLocked = true;
		boolean compoundSelected = false;
		if (Builder.mainDialog.getCanvas().getCurrentRendering() != null) {
			isLocked = Builder.mainDialog.getCanvas().getCurrentRendering().isLocked();
		}
		List<PageObject> t = new ArrayList<>();
		// Only image objects are kept; a group contributes the image objects that getObjectsOfType
		// collects from it. Any other type, and a null entry, is dropped.
		for (PageObject o : objs) {
			if (o instanceof ImageObject)
				t.add(o);
			else if (o instanceof GroupObject) {
				ArrayList<PageObject> sp = new ArrayList<>();
				((GroupObject) o).getObjectsOfType(ImageObject.class, sp);
				if (!sp.isEmpty()) {
					t.addAll(sp);
					// Images taken from a group mark the selection as compound, just as two or
					// more plain images do below.
					compoundSelected = true;
					sp.clear();
				}
			}
		}
		objs = t;
		boolean objSelected = !objs.isEmpty() && !isLocked;
		// currObjs is set even on a locked page, while objSelected stays false there and keeps the
		// edit controls disabled.
		currObjs = objs.isEmpty() ? null : objs;

		if (compoundSelected==false && objs.size()>1)
			compoundSelected = true;

		boolean hasImage = false;
		boolean canMove = true;
		if (objSelected) {
			// hasImage and canMove come only from the first image, even when several are selected.
			ImageObject o = (ImageObject) objs.get(0);
			hasImage = o.getCurrentImage() != null;
			canMove = o.isSubImage;
		}
		// Each control is enabled from three flags: an unlocked page with a selection, an image
		// loaded in the first object, and a single non-group object. Only effectBtn, opacity,
		// matte and shadow stay available for compound selections.
		addImgBtn.setEnabled (!isLocked);
		addBoxBtn.setEnabled (!isLocked);
		removeImgBtn.setEnabled(objSelected && !compoundSelected);
		replaceImgBtn.setEnabled(objSelected && hasImage && !compoundSelected);
		rotateLeftBtn.setEnabled(objSelected && hasImage &&  !compoundSelected);
		rotateRightBtn.setEnabled(objSelected && hasImage &&  !compoundSelected);
		mirrorBtn.setEnabled(objSelected && hasImage &&  !compoundSelected);
		flipBtn.setEnabled(objSelected && hasImage &&  !compoundSelected);
		rotate180Btn.setEnabled(objSelected && !compoundSelected);
		zoomOutBtn.setEnabled(objSelected && hasImage && !compoundSelected);
		zoomInBtn.setEnabled(objSelected && hasImage && !compoundSelected);
		rotationSlider.setEnabled(objSelected && !compoundSelected);
		opacitySlider.setEnabled(
				objSelected && hasImage);
		moveBtn.setEnabled(objSelected && hasImage && !compoundSelected && canMove);
		cropBtn.setEnabled(objSelected && hasImage && !compoundSelected );
		effectCombo.setEnabled(objSelected && hasImage && !compoundSelected );
		effectBtn.setEnabled(objSelected && hasImage);
		ripEdgeBtn.setEnabled(objSelected && hasImage && !compoundSelected);
		matteBtn.setEnabled(objSelected);
		shadowBtn.setEnabled(objSelected);
		rotationFld.setEnabled(objSelected && !compoundSelected);
		opacityFld.setEnabled(
				objSelected && hasImage);
		redeyeBtn.setEnabled(objSelected && hasImage && !compoundSelected);
		shapeBtn.setEnabled(objSelected && !compoundSelected);
		colorizeBtn.setEnabled(objSelected && hasImage && !compoundSelected);
		editBtn.setEnabled(objSelected
				&&  !compoundSelected);

		return objSelected;
	}

	@Override
	public void setImageEditObject(PageObject obj) {
		List<PageObject> c = new ArrayList<>();
		c.add(obj);
		setImageEditObjects (c);
	}
	@Override
	public void setImageEditObjects(List<PageObject> objs) {
		// if this call returns false, we do not have objects to work with
		if (!setSelectedObjects(objs))
			return;
		ImageEditor imageEditor = ImageEditor.INSTANCE;
		// Safe to index because setSelectedObjects returned true, which requires a non-empty list.
		ImageObject o = (ImageObject) currObjs.get(0);
		imageEditor.setEdit(currObjs);

		inProcess = true;
		int rotation = o.getPropertyValueInt ("rotation");
		rotationSlider.setValue(rotation);
		rotationFld.setValue(new Integer(rotation));

		// Opacity is stored as a fraction and shown as a percent: 0.45 becomes 45. A missing
		// property is treated as 1, giving 100, and a negative value also shows 100.
		float val = (float) o.getPropertyValueDouble("imageopacity");
		if (o.getPropertyValue("imageopacity") == null)
			val = 1;
		if (val>=0)
			opacitySlider.setValue((int) (val*100));
		else
			opacitySlider.setValue(100);
		// The field copies the slider rather than the raw value, so it gets the same rounded
		// percent.
		opacityFld.setValue(new Integer(opacitySlider.getValue()));

		inProcess = false;


	}

	/**
	 * Called when the current page changes 
	 */
	@Override
	public void setCurrentPage (ProjectComponent page) {
		// A null entry is filtered out in setSelectedObjects, so this clears currObjs and disables
		// everything but the add buttons.
		setSelectedObject(null);
	}

	@Override
	public void focusLost(FocusEvent e) {
		JFormattedTextField src = (JFormattedTextField)e.getSource();
		try  {
			// commitEdit parses the typed text into the field value. On a ParseException the
			// slider is left unchanged.
			src.commitEdit ();
			if (src == rotationFld)  {
				log.debug ("Rotation field focus lost");
				syncRotationSlider();
			} else {
				log.debug ("Opacity field focus lost");
				syncOpacitySlider ();
			}
		} catch (ParseException exc) {
		}
		Component opposite = e.getOppositeComponent ();
		// Focus returns to the main frame unless it is moving to another formatted field, such as
		// from rotation to opacity.
		if (opposite != null && !(opposite instanceof JFormattedTextField)) {
			log.debug ("Main frame requesting focus.");
			Builder.mainDialog.getFrame().requestFocus();
		}
	}


	@Override
	public void focusGained(final FocusEvent e) {
		// selectAll is deferred so it runs after the field's own focus handling, which would
		// otherwise reset the selection.
		SwingUtilities.invokeLater (new Runnable () {
			@Override
			public void run  () {
				((JFormattedTextField) e.getSource()).selectAll();
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (currObjs == null)
			return;
		// Only the first selected image is rotated; the rotate buttons are disabled for compound
		// selections anyway.
		ImageObject o = (ImageObject) currObjs.get(0);
		Object source = e.getSource();
		if (source == rotateLeftBtn) {
			if (o.getCurrentImage() == null) {
				// An object without an image hands the event to the shared ImageEditor instead of
				// rotating here.
				ImageEditor.INSTANCE.actionPerformed(e);
				return;
			}
			boolean isOrphanImage = false;
			if (o.getPropertyValueBoolean("templateobj") && o.isSubImage)
				isOrphanImage = true;
			// A template sub-image rotates together with its box unless Control is held; holding
			// Control rotates only the content.
			if (isOrphanImage && !Builder.mainDialog.isControlPressed()) {
				rotateObjectWithUndo (o, 20);
			} else {
				// The undo edit stores the rotation before the change. Wrapping keeps the range
				// -180 to 180: -120 minus 90 gives -210, which becomes 150.
				int rotation = rotationSlider.getValue();
				Builder.mainDialog.getUndo().postEdit(				
						new Undo_Rotation(o, rotation));
				rotation -= 90;
				if (rotation<-180)
					rotation += 360;
				o.adjustRotation(rotation);
				setImageEditObject(o);
			}
			Builder.mainDialog.setProjectDirty();
			o.getParentComponent().redraw = true;
			Builder.mainDialog.getCanvas().render();
			return;
		} else if (source == rotateRightBtn) {
			if (o.getCurrentImage() == null) {
				ImageEditor.INSTANCE.actionPerformed(e);
				return;
			}
			boolean isOrphanImage = false;
			if (o.getPropertyValueBoolean("templateobj") && o.isSubImage)
				isOrphanImage = true;
			if (isOrphanImage && !Builder.mainDialog.isControlPressed()) {
				rotateObjectWithUndo (o, 21);
			} else {
				int rotation = rotationSlider.getValue();
				Builder.mainDialog.getUndo().postEdit(				
						new Undo_Rotation(o, rotation));
				// Wrapping the other way: 120 plus 90 gives 210, which becomes -150.
				rotation += 90;
				if (rotation>180)
					rotation -= 360;
				o.adjustRotation(rotation);
				setImageEditObject(o);
			}
			Builder.mainDialog.setProjectDirty();
			o.getParentComponent().redraw = true;
			Builder.mainDialog.getCanvas().render();
			return;
		} 
		else if (source == rotationFld) {
			syncRotationSlider();
			return;
		}  else if (source == rotate180Btn) {
			if (o.getCurrentImage() == null) {
				ImageEditor.INSTANCE.actionPerformed(e);
				return;
			}
			int rotation = rotationSlider.getValue();
			Builder.mainDialog.getUndo().postEdit(				
					new Undo_Rotation(o, rotation));
			// 180 only ever needs the downward wrap: 90 gives 270, which becomes -90, and -90
			// gives 90 unchanged.
			rotation += 180;
			if (rotation>180)
				rotation -= 360;
			o.adjustRotation(rotation);
			setImageEditObject(o);
			Builder.mainDialog.setProjectDirty();
			o.getParentComponent().redraw = true;
			Builder.mainDialog.getCanvas().render();
			return;
		} else {
			// Any source not matched above, such as the opacity field, only syncs the opacity
			// slider.
			syncOpacitySlider ();
		}
	}

	/**
	 * Used on the text fields so that Tab hands focus to the main frame.
	 */
	public class TabKeyHandler extends KeyAdapter {
		@Override
		public void keyPressed (KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_TAB) {
				log.debug ("Tab key pressed");
				Builder.mainDialog.getFrame().requestFocus();
			}
		}
	}
	/**
	 * Rotates the content by 90 degrees and also turns the box: width and height swap, and the
	 * position moves so the box keeps its center. Direction 20 takes the minus 90 path, any other
	 * value plus 90. All four edits go into one CompoundEdit, so a single undo reverses them
	 * together.
	 */
	private void rotateObjectWithUndo (ImageObject o, int direction) {
		CompoundEdit edit = new CompoundEdit ();
		Rectangle r = o.getBoundary();
		edit.addEdit(new Undo_MoveEdit (o, r));
		o.adjustRect (r.x, r.y, r.height, r.width);
		o.setBestFit ();
		int rotation = rotationSlider.getValue();
		edit.addEdit(				
				new Undo_Rotation(o, rotation));
		if (direction== 20) {
			rotation -= 90;
			if (rotation<-180)
				rotation += 360;
		}
		else {
			rotation += 90;
			if (rotation>180)
				rotation -= 360;
		}
		o.adjustRotation(rotation);
		setImageEditObject(o);
		// The old top-left corner is turned 90 degrees around the old center, then shifted left by
		// the old height. For a box at (0,0) that is 200 wide and 100 high, the center is
		// (100,50), the corner maps to (150,-50) and then to (50,-50); a 100 by 200 box there
		// keeps center (100,50).
		Point np = new Point (r.x, r.y);
		AffineTransform t = AffineTransform.getRotateInstance (
		Math.toRadians(90), r.getCenterX(), r.getCenterY());
		t.transform(np, np);
		np.x -= r.height;
		edit.addEdit(new Undo_MoveEdit (o,  o.getBoundary()));
		// A CompoundEdit takes its presentation name from its last edit, so this empty edit makes
		// the undo entry read "Rotate".
		edit.addEdit(new AbstractUndoableEdit() {
			@Override
			public String getPresentationName() { return Res.get("Rotate");}
		});
		edit.end();
		o.setPosition(np);
		o.resetAnchors(o.getBoundary());
		Builder.mainDialog.getUndo().postEdit (edit);
	}
}
