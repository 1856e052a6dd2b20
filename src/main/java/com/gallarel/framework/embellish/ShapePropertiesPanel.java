/*
 * Drives a tool panel of buttons, sliders and integer fields that edit the shape selected on the
 * canvas. The constructor injects resources and then calls the subclass's buildUi to lay out the
 * controls. setShape enables or disables each control from the item type and the canvas lock
 * state. showShape then copies the shape's rotation and fill alpha into the paired slider and
 * field. Clicks go to actionPerformed, which posts an undo edit before changing shape properties
 * and then refreshes the canvas, while field edits reach the sliders through focusLost or
 * actionPerformed.
 */
package com.gallarel.framework.embellish;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ShapeMenuListener;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.ui.undo.Undo_Rotation;
import com.gallarel.ui.undo.Undo_ModifyEdit;
import com.gallarel.model.LineObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.Page;
import com.gallarel.model.ShapeObject;
import com.gallarel.util.DisplayUtil;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileNames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Shape properties tool panel
 */
public abstract class ShapePropertiesPanel extends JPanel implements ProjectListener, ActionListener,
		FocusListener {
	/**
	 * Its enabled state depends only on the lock state, so it stays usable with no shape selected.
	 */
	protected JButton addButton = new JButton();

	protected JButton shadowButton = new JButton();
	protected JButton matButton = new JButton();
	protected JButton horizontalFlipButton = new JButton();
	protected JButton verticalFlipButton = new JButton();
	protected JButton rotateLeftButton = new JButton();
	protected JButton rotateRightButton = new JButton();
	private JButton rotate180Button = new JButton();
	protected JSlider rotationSlider = new JSlider();
	protected JSlider  opacitySlider = new JSlider();
	private JButton solidFillButton = new JButton();
	private JButton whiteFillButton = new JButton();
	protected JButton paperButton = new JButton();
	protected JButton changeColorButton = new JButton();
	protected JButton matchColorButton = new JButton();
	protected JButton removeButton = new JButton();
	protected JButton resetButton = new JButton();
	protected JButton editPointsButton = new JButton();
	/**
	 * Holds the last ShapeObject given to setShape; a null or non-shape item leaves it unchanged,
	 * and actionPerformed edits this object.
	 */
	public ShapeObject shape;
	/**
	 * Each field is paired with a slider, and its committed integer value is copied into that
	 * slider by updateRotation or updateOpacity.
	 */
	public JFormattedTextField rotationField =  new JFormattedTextField(NumberFormat.getIntegerInstance());
	public JFormattedTextField opacityField =  new JFormattedTextField(NumberFormat.getIntegerInstance());
	/**
	 * Set by showShape while it writes values into the controls and cleared once they are all
	 * written.
	 */
	public boolean updating = false;
	@InjectedResource(key = "CCShapeEdit.panelTextColor")
	protected Color labelColor;
	@InjectedResource(key = "CCShapeEdit.labelFont")
	protected Font labelFont;

	/**
	 * Constructor for ShapePropertiesPanel.
	 */
	public ShapePropertiesPanel() {
		// Injection runs before buildUi so that labelColor and labelFont are already set when the
		// subclass builds its controls.
		ResourceInjector.get().inject(true, this);
		try {
			buildUi();
		} catch (Exception e) {
			// A failure in buildUi is reported, and the panel is still constructed with whatever
			// controls were built before the failure.
			ErrorReporter.report(e);
		}
	}

	protected abstract void buildUi();

	/**
	 * Skips the set when the values already match, so field 45 with slider 45 leaves the slider
	 * untouched; the field value must be a non-null Number.
	 */
	private void updateRotation() {
		Number newValue = (Number) rotationField.getValue();
		if (rotationSlider.getValue() != newValue.intValue()) {
			rotationSlider.setValue(newValue.intValue());
		}
	}

	/**
	 * Works like updateRotation; showShape keeps this pair in the 0 to 100 range.
	 */
	private void updateOpacity() {
		Number newValue = (Number) opacityField.getValue();
		if (opacitySlider.getValue() != newValue.intValue()) {
			opacitySlider.setValue(newValue.intValue());
		}
	}

	/**
	 * Enables the controls for the given item.
	 * 
	 * @param item
	 * @return whether an editable shape is selected
	 */
	public final boolean setShape(PageObject item) {
		// Starts as locked, so when the canvas has no current rendering every control, addButton
		// included, is disabled.
		boolean locked = true;
		if (AppContext.instance.getCanvas().getCurrentRendering() != null) {
			locked = AppContext.instance.getCanvas().getCurrentRendering().isLocked();
		}
		// The instanceof test already fails on null, so objectSelected is true only for an
		// unlocked ShapeObject.
		boolean objectSelected = item != null
				&& item instanceof com.gallarel.model.ShapeObject && !locked;
		if (item != null && item instanceof ShapeObject)
			this.shape = (ShapeObject) item;
		// A line keeps most controls but loses shadow and both flips.
		boolean isLine = item instanceof LineObject;

		addButton.setEnabled(!locked);
		shadowButton.setEnabled(objectSelected && !isLine);
		matButton.setEnabled(objectSelected);
		horizontalFlipButton.setEnabled(objectSelected && !isLine);
		verticalFlipButton.setEnabled(objectSelected && !isLine);
		rotateLeftButton.setEnabled(objectSelected);
		rotateRightButton.setEnabled(objectSelected);
		rotate180Button.setEnabled(objectSelected);
		rotationField.setEnabled(objectSelected);
		rotationSlider.setEnabled(objectSelected);
		opacityField.setEnabled(objectSelected);
		opacitySlider.setEnabled(objectSelected);
		solidFillButton.setEnabled(objectSelected);
		whiteFillButton.setEnabled(objectSelected);
		paperButton.setEnabled(objectSelected);
		changeColorButton.setEnabled(objectSelected);
		matchColorButton.setEnabled(objectSelected);
		removeButton.setEnabled(objectSelected);
		resetButton.setEnabled(objectSelected);
		editPointsButton.setEnabled(objectSelected);
		return objectSelected;
	}

	/**
	 * @param item
	 */
	public final void showShape(PageObject item) {
		// When there is no editable shape, setShape has already disabled the controls, and their
		// values are left as they were.
		if (setShape(item) == false)
			return;
		ShapeMenuListener.instance.setShape((ShapeObject) item);
		updating = true;
		int rotation = shape.getPropertyValueInt("rotation");
		rotationSlider.setValue(rotation);
		rotationField.setValue(new Integer(rotation));
		// Opacity comes from the alpha channel of fillColor: alpha 128 gives 128/255, about 0.502,
		// which becomes 50 on the slider and in the field.
		int rgb = shape.getPropertyValueInt("fillColor");
		Color c = new Color(rgb, true);
		float f = ((float) c.getAlpha()) / 255F;
		opacitySlider.setValue((int) (f * 100F));
		opacityField.setValue(new Integer(opacitySlider.getValue()));
		updating = false;
	}

	public void focusLost(FocusEvent evt) {
		// The cast means this listener must be attached only to formatted fields, and any field
		// other than rotationField is handled as the opacity field.
		JFormattedTextField source = (JFormattedTextField) evt.getSource();
		try {
			// commitEdit throws ParseException for text that cannot be parsed, and in that case
			// the slider update is skipped.
			source.commitEdit();
			if (source == rotationField) {
				updateRotation();
			} else {
				updateOpacity();
			}
		} catch (ParseException exc) {
		}
		// unless focus moves to another formatted field, return it to the canvas
		Component opposite = evt.getOppositeComponent();
		// A null opposite component, as when focus leaves the window, leaves focus where it is.
		if ((opposite != null)
				&& (opposite instanceof JFormattedTextField == false)) {
			AppContext.instance.getCanvas().requestFocus();
		}
	}

	/**
	 * FocusListener interface
	 */
	public void focusGained(FocusEvent e) {
		// handled later on the event dispatch thread
		FocusGainedTask task = new FocusGainedTask(this, e);
		SwingUtilities.invokeLater(task);
	}

	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		// The commander is fetched up front because the remove and edit-points branches need it.
		AppCommander sc = Builder.mainDialog.getCommander();

		// handle changes to slider and textfield
		if (source == rotationField) {
			// Pressing Enter in a field fires an action; the slider is synced and the method
			// returns before the refresh at the end.
			updateRotation();
			return;
		} else if (source == opacityField) {
			updateOpacity();
			return;
		} else if (source == removeButton) {
			// Removal returns early, so the closing refresh never touches the shape after it is
			// deleted.
			sc.deleteSelectedObject();
			return;
		} else if (source == resetButton) {
			// store a full shape snapshot so the reset can be undone
			Undo_ModifyEdit edit = new Undo_ModifyEdit(shape);
			AppContext.instance.getUndoSupport().postEdit(edit);

			// reset shape back to default shape params
			shape.setRotation(0);
			shape.removeProperty("shadow");
			shape.removeProperty("rotation");
			shape.removeProperty("mirror");
			shape.removeProperty("flip");
			shape.setPropertyValueInt("fillColor", -1973792);
			// Lines get a black fill in place of the value set above.
			if (shape instanceof LineObject)
				shape.setPropertyValueInt("fillColor", Color.black
						.getRGB());
			shape.setPropertyValueInt("outlineColor", Color.black
					.getRGB());
			shape.setPropertyValueInt("outlineThickness", 0);
			shape.removeProperty("fileName");
			shape.removeProperty("fillType");
			shape.removeProperty("GradientDefinition");
			// Fallback rectangle of 200 by 200, centred horizontally at y 200; with displayWidth
			// 1000 it starts at x 400.
			Rectangle norm = new Rectangle(
					(DisplayUtil.displayWidth - 200)
							/ 2, 200, 200, 200);

			// if this is a custom shape object, look up the base shape name
			String baseShapeName;
			// The assignment inside the test reads customShapeName, and setDefaultShape runs
			// before getBoundary, so the boundary read next belongs to the base shape.
			if ((baseShapeName = shape.getPropertyValue("customShapeName")) != null) {
				String baseName = FileNames.getBaseName(baseShapeName);
				shape.setDefaultShape(baseName);
			}

			// center defined rect data in page, otherwise fall back to 200x200
			Rectangle r = shape.getBoundary();
			// With a positive size the boundary is centred instead: for width 300, height 100 and
			// displayWidth 1000, x = 350 and y = (600 - 100) / 2 = 250.
			if ((r.width > 0) && (r.height > 0)) {
				r.x = (DisplayUtil.displayWidth - r.width) / 2;
				r.y = (600 - r.height) / 2;
				norm.setRect(r);
			}
			shape.setBoundary(norm);
			// The anchors are rebuilt after setBoundary, so they match the reset rectangle.
			shape.resetAnchors(shape.getBoundary());
			// Refreshes the controls so the slider and field show the cleared rotation.
			showShape(shape); 
		} else {
			if (source == horizontalFlipButton) {
				boolean mirror = shape.getPropertyValueBoolean("mirror");
				Undo_PropertyEdit edit = new Undo_PropertyEdit(shape,
						"Horizontal Flip", "mirror", mirror);
				AppContext.instance.getUndoSupport().postEdit(edit);
				shape.setPropertyValueBoolean("mirror", !mirror);
			} else if (source == verticalFlipButton) {
				boolean mirror = shape.getPropertyValueBoolean("flip");
				Undo_PropertyEdit edit = new Undo_PropertyEdit(shape,
						"Vertical Flip", "flip", mirror);
				AppContext.instance.getUndoSupport().postEdit(edit);
				shape.setPropertyValueBoolean("flip", !mirror);
			} else if (source == rotateLeftButton) {
				// The old angle is read from the slider, so this relies on showShape having kept
				// the slider in step with the shape.
				int oldAngle = rotationSlider.getValue();
				Undo_Rotation edit = new Undo_Rotation(shape, oldAngle);
				AppContext.instance.getUndoSupport().postEdit(edit);
				int newAngle = oldAngle;
				newAngle -= 90;
				// Wraps the result into -180 to 180: from -120, subtracting 90 gives -210, which
				// becomes 150.
				if (newAngle < -180)
					newAngle += 360;
				shape.setRotation(newAngle);
				showShape(shape);
			} else if (source == rotateRightButton) {
				int oldAngle = rotationSlider.getValue();
				Undo_Rotation edit = new Undo_Rotation(shape, oldAngle);
				AppContext.instance.getUndoSupport().postEdit(edit);
				int newAngle = oldAngle;
				newAngle += 90;
				// Wraps past 180: from 150, adding 90 gives 240, which becomes -120.
				if (newAngle > 180)
					newAngle -= 360;
				shape.setRotation(newAngle);
				showShape(shape);
			} else if (source == rotate180Button) {
				int oldAngle = rotationSlider.getValue();
				Undo_Rotation edit = new Undo_Rotation(shape, oldAngle);
				AppContext.instance.getUndoSupport().postEdit(edit);
				int newAngle = oldAngle;
				newAngle += 180;
				// From 90, adding 180 gives 270, which becomes -90; from -90 it becomes 90 with no
				// wrap.
				if (newAngle > 180)
					newAngle -= 360;
				shape.setRotation(newAngle);
				showShape(shape);
			} else if (source == solidFillButton) {
				String fileName = shape.getPropertyValue("fileName");
				// The undo edit stores the flat colour when fillType is fillTypeColor and otherwise
				// the gradient with fillTypeGradient, plus any file name, so undo can bring back either
				// kind of fill.
				if (shape.getPropertyValueInt("fillType") == ShapeObject.fillTypeColor) {
					int rgb = shape.getPropertyValueInt("fillColor");
					Undo_PropertyEdit edit = new Undo_PropertyEdit(shape,
							"Fill Color", "fillColor",
							rgb);
					edit.addElement("fillType",
							ShapeObject.fillTypeColor);
					if (fileName != null) {
						edit.addElement("fileName", fileName);
					}
					AppContext.instance.getUndoSupport().postEdit(edit);
				} else { //assume gradient
					String gradient = shape.getPropertyValue("GradientDefinition");
					Undo_PropertyEdit edit = new Undo_PropertyEdit(shape,
							"Fill Color", "GradientDefinition",
							gradient);
					edit.addElement("fillType",
									ShapeObject.fillTypeGradient);
					if (fileName != null) {
						edit.addElement("fileName", fileName);
					}
					
					AppContext.instance.getUndoSupport().postEdit(edit);
				}
				// With the undo edit posted, the fill becomes flat black, and any file name and
				// gradient are removed so they no longer apply.
				shape.setPropertyValueInt("fillColor", Color.black.getRGB());
				shape.setPropertyValueInt("fillType", ShapeObject.fillTypeColor);
				shape.removeProperty("fileName");
				shape.removeProperty("GradientDefinition");
				AppContext.instance.refresh();
			} else if (source == whiteFillButton) {
				String fileName = shape.getPropertyValue("fileName");
				// Records the undo state the same way as the solid-fill branch, so undo can
				// restore either a flat colour or a gradient.
				if (shape.getPropertyValueInt("fillType") == ShapeObject.fillTypeColor) {
					int rgb = shape.getPropertyValueInt("fillColor");
					Undo_PropertyEdit edit = new Undo_PropertyEdit(shape,
							"Fill Color", "fillColor",
							rgb);
					edit.addElement("fillType", ShapeObject.fillTypeColor);
					if (fileName != null) {
						edit.addElement("fileName", fileName);
					}
					AppContext.instance.getUndoSupport().postEdit(edit);
				} else { //assume gradient
					String gradient = shape.getPropertyValue("GradientDefinition");
					Undo_PropertyEdit edit = new Undo_PropertyEdit(shape,
							"Fill Color", "GradientDefinition",
							gradient);
					edit.addElement("fillType", ShapeObject.fillTypeGradient);
					if (fileName != null) {
						edit.addElement("fileName", fileName);
					}
					AppContext.instance.getUndoSupport().postEdit(edit);
				}
				// Same as the solid-fill branch, but the flat colour is white.
				shape.setPropertyValueInt("fillColor", Color.white.getRGB());
				shape.setPropertyValueInt("fillType", ShapeObject.fillTypeColor);
				shape.removeProperty("fileName");
				shape.removeProperty("GradientDefinition");
				AppContext.instance.refresh();
			} else if (source == editPointsButton) {
				// No undo edit is posted here; the commander gets the shape to edit.
				sc.doEditObjectRectAndStuff(shape);
			}
		}
		// Common ending for reset, flips, rotations, fills and point editing: a refresh, then the
		// parent component is flagged for redraw, then a second refresh.
		AppContext.instance.refresh();
		shape.getParentComponent().redraw = true;
		AppContext.instance.refresh();
	}

	/**
	 * @see ProjectListener#onProjectChanged(Page)
	 */
	public void onProjectChanged(Page page) {
		// Called with null, so every shape control is disabled and addButton follows the lock
		// state, while the shape field keeps the last shape.
		ShapePropertiesPanel.this.setShape(null);
	}
}
