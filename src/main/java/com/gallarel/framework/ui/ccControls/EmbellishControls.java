/*
 * Abstract Swing panel that edits embellishment objects on the page canvas. setSelectedObjects
 * collects the EmbellishObjects that are selected directly or nested in groups, stores them in
 * currObjs, and enables each control by template lock and by whether a group or more than one
 * object is involved. setEditObjects then loads rotation and opacity from the first collected
 * object into the slider and field pairs. actionPerformed handles buttons and fields: it posts an
 * undo edit before changing objects, then marks the project dirty and re-renders. Subclasses build
 * the layout in jbInit, which the constructor runs after resource injection.
 */
package com.gallarel.framework.ui.ccControls;

import com.gallarel.dlog.CropObjectDialog;
import com.gallarel.dlog.ImageRecolorDlg;
import com.gallarel.dlog.ShadowPropertiesDialog;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.GroupObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddEmbellishmentAction;
import com.gallarel.ui.undo.Undo_ModifyEdit;
import com.gallarel.ui.undo.Undo_ObjectsEdit;
import com.gallarel.ui.undo.Undo_ObjectsProperty;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.ui.undo.Undo_Rotation;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public abstract class EmbellishControls extends JPanel implements EmbellishEditInterface, ActionListener,FocusListener {
	protected JButton addImgBtn = new JButton();
	protected JButton shadowBtn = new JButton();
	protected JButton cropBtn = new JButton();
	protected JButton colorizeBtn = new JButton();
	protected JButton flipHorizBtn = new JButton();
	protected JButton flipVertBtn = new JButton();
	protected JButton rotateLeftBtn = new JButton();
	protected JButton rotateRightBtn = new JButton();
	protected JSlider rotationSlider = new JSlider();
	protected JSlider opacitySlider = new JSlider();


	protected JButton editBtn = new JButton();
	protected JButton resetImgBtn = new JButton();
	protected JButton removeImgBtn = new JButton();
	protected JButton rotate180Btn = new JButton();
	/**
	 * Reset from currObjs.get(0) at the start of every actionPerformed; the colorize and shadow
	 * loops reassign it to each selected object, so afterwards it holds the last one.
	 */
	private EmbellishObject currEmbellishObject;
	/**
	 * Null when the selection holds no embellishments; otherwise the embellishments found directly
	 * or inside groups.
	 */
	protected List<PageObject> currObjs;
	/**
	 * Built up across the dropShadow loop, posted as one undo step, then set back to null.
	 */
	private Undo_ObjectsEdit shadowUndoEdit;
	protected JFormattedTextField rotationFld = new JFormattedTextField(NumberFormat.getIntegerInstance());
	protected JFormattedTextField opacityFld = new JFormattedTextField(NumberFormat.getIntegerInstance());
	/**
	 * True only while setEditObjects writes values into the sliders and fields.
	 */
	protected boolean inProcess = false;
	@InjectedResource(key="CCEmbellishEdit.panelTextColor")
	protected Color panelTextColor;
	@InjectedResource(key="CCEmbellishEdit.labelFont")
	protected Font labelFont;
	@InjectedResource(key="controlPanel.fieldColor")
	protected Color panelFieldColor;
	@InjectedResource(key="controlPanel.fieldBorder")
	protected Color panelFieldBorder;
	protected static Logger logger=Logger.getLogger(EmbellishControls.class); 

	public EmbellishControls() {

		// Injection runs before jbInit so the annotated colors and font are already set while the
		// controls are laid out; a failing jbInit is reported and the panel is still constructed.
		ResourceInjector.get().inject(true, this);
		try {
			jbInit();
		}
		catch (Exception e) {
			ErrorHandler.handleError(e);
		}
	}

	protected abstract void  jbInit() throws Exception;
	private void syncRotationSlider() {
		Number num;
		num = (Number)rotationFld.getValue();
		// Sets the slider only when it differs from the committed field value.
		if (rotationSlider.getValue() != num.intValue()) rotationSlider.setValue(num.intValue());
	}
	private void syncOpacitySlider() {
		Number num;
		num = (Number)opacityFld.getValue();
		if (opacitySlider.getValue() != num.intValue()) opacitySlider.setValue(num.intValue());
	}
	/**
	 * A null obj becomes a one-element list holding null, which the instanceof checks skip, so all
	 * controls except the add button are disabled.
	 */
	public boolean setSelectedObject(PageObject obj) {
		ArrayList<PageObject>objs = new ArrayList<PageObject>();
		objs.add(obj);
		return setSelectedObjects(objs);

	}
	public boolean setSelectedObjects(List<PageObject> objs) {
		boolean enabled=false;
		boolean multipleObjects=false;
		// With no current rendering the template counts as locked, so every control, including the
		// add button, ends up disabled.
		boolean templateLocked = true;
		if (Builder.mainDialog.getCanvas().getCurrentRendering()!=null)
			templateLocked = Builder.mainDialog.getCanvas().getCurrentRendering().isLocked();
		List<PageObject> selectedEmbellishes = new ArrayList<PageObject>();
		if (objs!=null) {
			for (PageObject po:objs) {
				PageObject pobj = po;
				if (pobj instanceof EmbellishObject) {
					selectedEmbellishes.add(pobj);
				}else if (pobj instanceof GroupObject) {
					multipleObjects = true; //group objects may receive multiple rotation/flips
					ArrayList<PageObject> groupObjs = new ArrayList<PageObject>();
					((GroupObject)pobj).getObjectsOfType(EmbellishObject.class, groupObjs);
					selectedEmbellishes.addAll(groupObjs);
					groupObjs.clear();
				}
			}
		}
		// Editing needs at least one embellishment and an unlocked template.
		enabled = !selectedEmbellishes.isEmpty() && !templateLocked;
		if (!selectedEmbellishes.isEmpty()) 
			currObjs = selectedEmbellishes;
		else 
			currObjs = null;
		// A group anywhere in the selection also sets this, so a group holding a single
		// embellishment still counts as multiple.
		if (selectedEmbellishes.size() > 1) multipleObjects = true;

		// Adding depends only on the lock, not on what is selected.
		addImgBtn.setEnabled(!templateLocked);
		shadowBtn.setEnabled(enabled);
		// Crop, rotation, flips, edit, reset and remove act on one object; shadow, colorize and
		// opacity below stay on for multiple objects.
		cropBtn.setEnabled(enabled && !multipleObjects); 
		colorizeBtn.setEnabled(enabled);
		rotateLeftBtn.setEnabled(enabled && !multipleObjects);
		rotateRightBtn.setEnabled(enabled && !multipleObjects);
		rotate180Btn.setEnabled(enabled && !multipleObjects);
		flipHorizBtn.setEnabled(enabled && !multipleObjects);
		flipVertBtn.setEnabled(enabled && !multipleObjects);
		rotationFld.setEnabled(enabled && !multipleObjects);
		rotationSlider.setEnabled(enabled && !multipleObjects);
		opacityFld.setEnabled(enabled);
		opacitySlider.setEnabled(enabled);
		editBtn.setEnabled(enabled && !multipleObjects);
		resetImgBtn.setEnabled(enabled && !multipleObjects);
		removeImgBtn.setEnabled(enabled && !multipleObjects);


		return enabled;

	}
	public void setEditObject(PageObject obj) {
		ArrayList<PageObject> objs = new ArrayList<PageObject>();
		objs.add(obj);
		setEditObjects(objs);
	}
	public void setEditObjects(List<PageObject> objs) {
		// Returns with the controls still showing their previous values when nothing is editable.
		if (!setSelectedObjects(objs)) return;
		inProcess = true;

		//Now change the properties to reflect this object
		PageObject firstObj = currObjs.get(0);
		// Only the first collected object's values are shown, even when several are selected.
		int rotation = firstObj.getPropertyValueInt("rotation");
		rotationSlider.setValue(rotation);
		rotationFld.setValue(new Integer(rotation));

		float imageOpac = (float)firstObj.getPropertyValueDouble("imageopacity");
		// A missing imageopacity counts as fully opaque; the stored fraction is shown as a
		// percent, e.g. 0.35 gives 35, and a negative stored value shows as 100.
		if (firstObj.getPropertyValue("imageopacity")==null)
			imageOpac = 1.0f;
		if (imageOpac >= 0.0)
			opacitySlider.setValue((int)(100*imageOpac));
		else
			opacitySlider.setValue(100);
		// The field copies the slider, so it shows the value after the slider has clamped it to
		// its range.
		opacityFld.setValue(new Integer(opacitySlider.getValue()));

		inProcess = false;

	}

	public void focusLost(FocusEvent fe) {
		JFormattedTextField formatTextField = (JFormattedTextField)fe.getSource();
		try {
			// Typed text is committed first; unparseable text raises ParseException, which is
			// ignored and leaves the slider unchanged. Any field other than rotationFld is treated
			// as the opacity field.
			formatTextField.commitEdit();
			if (formatTextField == rotationFld)
				syncRotationSlider();
			else
				syncOpacitySlider();
		} catch (ParseException e) {}
		Component cmp = fe.getOppositeComponent();
		// Focus goes back to the main frame unless it is moving to another formatted field or to
		// no component.
		if (cmp!=null && !(cmp instanceof JFormattedTextField)) {
			Builder.mainDialog.getFrame().requestFocus();
		}
	}
	public void focusGained(final FocusEvent fe) {
		//select all text once the field has focus
		SwingUtilities.invokeLater(new Runnable() {
			public final void  run() {
				final JFormattedTextField textField = (JFormattedTextField)fe.getSource();
				textField.selectAll();
			}
		});
	}
	/**
	 * Makes Tab return focus to the main frame instead of moving to the next control; this class
	 * does not register it.
	 */
	public class TabKeyHandler extends KeyAdapter {
		public void keyPressed(KeyEvent ke) {
			if (ke.getKeyCode() == KeyEvent.VK_TAB)
				Builder.mainDialog.getFrame().requestFocus();
		}
	}

	public void actionPerformed(ActionEvent actionEvent) {
		String command = actionEvent.getActionCommand();
		Object source = actionEvent.getSource();
		AppCommander appCommander = Builder.mainDialog.getCommander();


		if (currObjs!=null) {
			// The cast holds because setSelectedObjects puts only EmbellishObjects into currObjs.
			currEmbellishObject = (EmbellishObject)currObjs.get(0);
		}
		// The field, add, shadow and edit paths return early and skip the dirty-and-render tail at
		// the end.
		if (source==rotationFld) {
			syncRotationSlider();
			return;
		}else if (source==opacityFld) {
			syncOpacitySlider();
			return;
		}else if (source==addImgBtn) {
			ActionFactory.getAction(AddEmbellishmentAction.class).doAction();
			return;
		}else if (source==shadowBtn) {
			dropShadow();
			return;
		}else if (source==editBtn) {
			appCommander.doEditEmbellishObject(currEmbellishObject);
			return;
		}else if (source == resetImgBtn) {
			// The snapshot is posted before any property changes so undo restores the prior state.
			Undo_ModifyEdit undoEdit = new Undo_ModifyEdit(currEmbellishObject);
			Builder.mainDialog.getUndo().postEdit(undoEdit);
			currEmbellishObject.adjustRotation(0);
			currEmbellishObject.adjustOpacity(100);
			currEmbellishObject.removeProperty("mirror");
			currEmbellishObject.removeProperty("flip");
			currEmbellishObject.removeProperty("rotation");
			currEmbellishObject.removeProperty("imageopacity");
			currEmbellishObject.setDropShadow(false);
			currEmbellishObject.removeProperty("Colorization");
			Project currentTemplate = ProjectUtils.getCurrentProject(currEmbellishObject.getParentComponent());
			// The image is looked up by its hiresFileName in the project's object folder.
			String imagePath = currentTemplate.projUtils.getProjectObjectFolder();
			String imageFileName = currEmbellishObject.getPropertyValue("hiresFileName");
			if (imageFileName != null) {
				try {
					Dimension imgSize = ImageToolKit.getImageSize(imagePath + File.separator + imageFileName);
					// E.g. an 800x400 image with a scale factor of 0.5 becomes 400x200, placed at
					// x = (CanvasWidth-400)/2 and y = (600-200)/2 = 200.
					int scaledWidth = (int) (imgSize.width * ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE));  
					int scaledHeight = (int) (imgSize.height * ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE)); 
					currEmbellishObject.setBoundary(new Rectangle((ProjectDefines.CanvasWidth-scaledWidth)/2, ((600-scaledHeight)/2),scaledWidth,scaledHeight));
				}catch (Exception ex) {
					ErrorHandler.handleError(ex,"An error was encountered while trying to reset the image.\nCould not get the image size.");
				}
			}
			// Best fit and anchors are recomputed even if the size lookup failed.
			currEmbellishObject.setBestFit();

			currEmbellishObject.resetAnchors(currEmbellishObject.getBoundary());

			// Reloads the controls; this also narrows currObjs to this single object.
			setEditObject(currEmbellishObject);

		}else if (source==rotateLeftBtn) {
			Undo_Rotation undo_Rotation;
			// The old angle comes from the slider, not the object, and is recorded for undo.
			// Results stay within -180..180: e.g. -120 - 90 = -210 wraps to 150.
			int rotateVal = rotationSlider.getValue();

			undo_Rotation = new Undo_Rotation(currEmbellishObject,
					rotateVal);
			Builder.mainDialog.getUndo().postEdit(undo_Rotation);
			rotateVal -= 90;
			if (rotateVal < -180)
				rotateVal += 360;
			currEmbellishObject.adjustRotation(rotateVal);
			setEditObject(currEmbellishObject);
		}else if (source==rotateRightBtn) {
			Undo_Rotation undo_Rotation;
			int rotateVal = rotationSlider.getValue();

			undo_Rotation = new Undo_Rotation(currEmbellishObject,
					rotateVal);
			Builder.mainDialog.getUndo().postEdit(undo_Rotation);
			// E.g. 150 + 90 = 240 wraps to -120.
			rotateVal += 90;
			if (rotateVal > 180)
				rotateVal -= 360;
			currEmbellishObject.adjustRotation(rotateVal);
			setEditObject(currEmbellishObject);
		}else if (source==rotate180Btn) {
			Undo_Rotation undo_Rotation;
			int rotateVal = rotationSlider.getValue();

			undo_Rotation = new Undo_Rotation(currEmbellishObject,
					rotateVal);
			Builder.mainDialog.getUndo().postEdit(undo_Rotation);
			// E.g. 90 + 180 = 270 wraps to -90, and -180 becomes 0.
			rotateVal += 180;
			if (rotateVal > 180)
				rotateVal -= 360;
			currEmbellishObject.adjustRotation(rotateVal);
			setEditObject(currEmbellishObject);

		}else if (source == removeImgBtn) {
			// Deletion goes through the commander; control then falls through to the common tail.
			appCommander.deleteSelectedObject();
		}else if (command.equals(flipHorizBtn.getActionCommand())) {
			Undo_PropertyEdit undoPropertyEdit = new Undo_PropertyEdit(currEmbellishObject,"Horizontal Flip", "mirror", currEmbellishObject.getPropertyValueBoolean("mirror"));
			Builder.mainDialog.getUndo().postEdit(undoPropertyEdit);
			currEmbellishObject.setPropertyValueBoolean("mirror", !currEmbellishObject.getPropertyValueBoolean("mirror"));
			currEmbellishObject.shadowObject.setUpdateFlag();
		}else if (command.equals(flipVertBtn.getActionCommand())) {
			Undo_PropertyEdit undoPropertyEdit = new Undo_PropertyEdit(currEmbellishObject,"Vertical Flip", "flip", currEmbellishObject.getPropertyValueBoolean("flip"));
			Builder.mainDialog.getUndo().postEdit(undoPropertyEdit);
			currEmbellishObject.setPropertyValueBoolean("flip", !currEmbellishObject.getPropertyValueBoolean("flip"));
			currEmbellishObject.shadowObject.setUpdateFlag();
		}else if (command.equals("Colorize")) {
			// The dialog is preset from the first object only when it has a Colorization value. On
			// success every selected object gets the color, and one undo edit collects each
			// object's previous value and is posted once.
			int oldColorizeVal = currEmbellishObject.getPropertyValueInt("Colorization");
			ImageRecolorDlg rcDlg = new ImageRecolorDlg(Builder.mainDialog.getFrame(), currEmbellishObject);
			if (currEmbellishObject.getPropertyValue("Colorization")!=null)
				rcDlg.setChosenColor(oldColorizeVal);
			rcDlg.setLocationRelativeTo(rcDlg.getOwner());
			rcDlg.setVisible(true);
			if (rcDlg.success) {
				Color clr = rcDlg.getChosenColor();
				Undo_ObjectsProperty undoObjPrp = null;
				for (Object obj1:currObjs) {
					currEmbellishObject = (EmbellishObject) obj1;
					if (undoObjPrp == null) {
						undoObjPrp = new Undo_ObjectsProperty(currEmbellishObject,
								"Recolor", "Colorization", currEmbellishObject.getPropertyValue("Colorization"));
					}else {
						undoObjPrp.addElement(currEmbellishObject, currEmbellishObject.getPropertyValue("Colorization"));
					}
					currEmbellishObject.setPropertyValueInt("Colorization", clr.getRGB());
				}
				if (undoObjPrp!=null)
					Builder.mainDialog.getUndo().postEdit(undoObjPrp);

			}
		}else if (source==cropBtn) {
			// Only an accepted crop reaches the dirty-and-render tail.
			if (!cropObject()) return;
		}

		Builder.mainDialog.setProjectDirty();
		currEmbellishObject.getParentComponent().redraw=true;
		Builder.mainDialog.getCanvas().render();
	}
	public void setCurrentPage(ProjectComponent pc) {
		// Changing page clears the selection through the null path of setSelectedObject.
		setSelectedObject(null);
	}
	public void dropShadow() {
		// Works from the first selected object; returns without a dialog if there is none or it
		// has no image.
		if (currEmbellishObject == null || currEmbellishObject.image==null) return;
		boolean wasSelected = currEmbellishObject.isSelected();
		getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		ShadowPropertiesDialog spd = new ShadowPropertiesDialog(Builder.mainDialog.getFrame(), currEmbellishObject);
		spd.setType(4);

		// The dialog is preloaded from the first object's shadow only when that shadow is enabled.
		if (currEmbellishObject.shadowObject!=null && currEmbellishObject.dropShadow) {
			spd.setShadowColor(currEmbellishObject.shadowObject.getShadowColor());
			spd.setShadowOffset(currEmbellishObject.shadowObject.getPointOffset());
			spd.setBlurRatio(currEmbellishObject.shadowObject.getBlurRatio());
			spd.setShadowOpacity(currEmbellishObject.shadowObject.getOpacity());
		}
		spd.setShadowEnabled(true);
		getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			spd.setVisible(true);
		// Reselects the object if it was selected before the dialog opened.
		if (wasSelected)
			currEmbellishObject.setSelected(true);

		if (spd.success) {
			// Each selected object is added to the undo edit before its shadow changes.
			for (Object obj:currObjs) {
				currEmbellishObject = (EmbellishObject)obj;
				if (shadowUndoEdit == null)
					shadowUndoEdit = new Undo_ObjectsEdit(currEmbellishObject, "Embellishment Change");
				else
					shadowUndoEdit.addElement(currEmbellishObject);

				spd.getShadowEnabled();
				boolean wasShadowEnabled = currEmbellishObject.dropShadow;
				if (spd.getShadowEnabled()) {
					currEmbellishObject.shadowObject.setShadowColor(spd.getShadowColor());
					currEmbellishObject.shadowObject.setPointOffset(spd.getShadowOffset());
					currEmbellishObject.shadowObject.setBlurRatio(spd.getBlurRatio());
					currEmbellishObject.shadowObject.setOpacity(spd.getShadowOpacity());
					currEmbellishObject.setDropShadow(true);
				}else {
					currEmbellishObject.setDropShadow(false);
				}
				
				Rectangle embRect = currEmbellishObject.getBoundary();
				// Shadow size is matched to the current boundary whether the shadow was switched
				// on or off.
				currEmbellishObject.setShadowWidthHeight(embRect.width, embRect.height);
			}
			if (shadowUndoEdit!=null) {
				Builder.mainDialog.getUndo().postEdit(shadowUndoEdit);
				shadowUndoEdit = null;
			}
			// After the loop currEmbellishObject is the last selected object, so its parent page
			// is redrawn.
			currEmbellishObject.getParentComponent().redraw = true;
			Builder.mainDialog.getCanvas().render();

			if (spd.getApplyToPage() || spd.getApplyToAll()) {
				ProjectComponent page = currEmbellishObject.getParentComponent();
				// Applying to all moves up from the page to its parent, so the commander's
				// applyShadowToAll covers every page under it.
				if (spd.getApplyToAll())
					page = page.getParent();
				Builder.mainDialog.getCommander().applyShadowToAll(
						EmbellishObject.class,
						page, spd.getShadowColor(), 
						spd.getShadowOffset(),
						spd.getShadowEnabled(), 
						spd.getBlurRatio(),
						spd.getShadowOpacity());
				// A project-wide change also repaints page thumbnails and frames, then reselects
				// the object.
				if (spd.getApplyToAll()) {
					Builder.mainDialog.getPageTable().repaintAllSlides();
					Builder.mainDialog.getDesktopPane().repaintAllFrames();
					Builder.mainDialog.getAlbumEditPanel().selectPageObject(currEmbellishObject);
					Builder.mainDialog.getCanvas().render();
				}
			}
			Builder.mainDialog.setProjectDirty();
		}
		spd.dispose();
	}
	private boolean cropObject() {

		// Returns true only when the crop dialog is accepted; any error is reported and counts as
		// not cropped.
		if (currEmbellishObject == null || currEmbellishObject.image==null) return false;
		boolean cropped = false;
		CropObjectDialog cropDlg = new CropObjectDialog(Builder.mainDialog.getFrame());

		try {
			if (currEmbellishObject != null) {
				cropDlg.setImageObject(currEmbellishObject);
				cropDlg.setVisible(true);
				if (cropDlg.accept)
					cropped = true;
			}
		}catch (Throwable e) {
			ErrorHandler.handleError(e);
		}
		return cropped;
	}
}
