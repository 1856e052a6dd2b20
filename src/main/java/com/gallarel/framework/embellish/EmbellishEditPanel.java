/*
 * Provides the shared controls for editing a selected embellishment on the page: select, drop
 * shadow, flip, rotation, opacity, reset and clear, while subclasses lay them out in buildUi.
 * updateForSelection enables the controls according to the project lock and the selection, and
 * loadSelection then copies the object's rotation and opacity into the sliders and fields.
 * actionPerformed sends each button or field event to its edit, posts an undo record before
 * changing the object, and then repaints. Focus handling commits typed numbers so each field and
 * its slider stay in agreement.
 */
package com.gallarel.framework.embellish;

import com.gallarel.dlog.ShadowDialog;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.app.AppContext;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.actions.AddEmbellishmentAction;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.ui.undo.Undo_Rotation;
import com.gallarel.ui.undo.Undo_ModifyEdit;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.slideshow.ImageLoader;
import com.gallarel.util.DisplayUtil;
import com.gallarel.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public abstract class EmbellishEditPanel extends JPanel implements ProjectListener, ActionListener, FocusListener {
	
    /**
     * Subclasses place these controls in buildUi; the enabling logic and event dispatch below
     * compare event sources against these exact instances.
     */
    protected JButton selectButton = new JButton();
    protected JButton shadowButton = new JButton();
    protected JButton horizontalFlipButton = new JButton();
    protected JButton verticalFlipButton = new JButton();
    protected JButton rotateCounterClockwiseButton = new JButton();
    protected JButton rotateClockwiseButton = new JButton();
    protected JSlider rotationSlider = new JSlider();
    protected JSlider opacitySlider = new JSlider();
    protected JButton resetButton = new JButton();
    protected JButton resetImageButton = new JButton();
    protected JButton clearButton = new JButton();
    private JButton rotate180Button = new JButton();
    
    /**
     * Holds the last embellishment accepted by updateForSelection; it is not cleared when the
     * selection becomes null or some other kind of object, so it can still refer to an older
     * object while the controls are disabled.
     */
    public EmbellishObject embellish;
    public JFormattedTextField rotationField = new JFormattedTextField(NumberFormat.getIntegerInstance());
    public JFormattedTextField opacityField = new JFormattedTextField(NumberFormat.getIntegerInstance());
    
    /**
     * Set to true only while loadSelection writes model values into the sliders and fields.
     */
    public boolean updating = false;
    
    @InjectedResource(key = "CCEmbellishEdit.panelTextColor")
    protected Color textColor;
    @InjectedResource(key = "CCEmbellishEdit.labelFont")
    protected Font labelFont;

	/**
	 * Resources are injected before buildUi runs so textColor and labelFont already hold their
	 * values during layout. A failure while building is reported rather than thrown, so the panel
	 * is still created.
	 */
	public EmbellishEditPanel() {
		
		ResourceInjector.get().inject(true, this);
		try {
			buildUi();
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
	}
	
	protected abstract void buildUi();
	
    /**
     * Pushes the field's committed integer into the slider, and skips the call when they already
     * match so the slider does not fire a redundant change.
     */
    private void syncRotationFromField() {
        Number rotation = (Number)rotationField.getValue();
        if (rotationSlider.getValue() != rotation.intValue())
        	rotationSlider.setValue(rotation.intValue());
    }

    private void syncOpacityFromField() {
        Number opacity = (Number)opacityField.getValue();
        if (opacitySlider.getValue() != opacity.intValue())
        	opacitySlider.setValue(opacity.intValue());
    }
	
	/**
	 * Returns whether the object-specific controls are usable: the project must be unlocked and mi
	 * must be an EmbellishObject. The select button depends only on the lock, so an embellishment
	 * can be added while nothing is selected.
	 */
	public final boolean updateForSelection(PageObject mi) {
		// Without an open project everything is treated as read-only.
		boolean readOnly = (AppContext.getCanvas().getOpenProject() != null ? AppContext.getCanvas().getOpenProject().isLocked() : true);
		
		boolean enabled = !readOnly && ((mi != null) && (mi instanceof EmbellishObject));
		
		if ((mi != null) && (mi instanceof EmbellishObject))
			embellish = (EmbellishObject)mi;
		
		selectButton.setEnabled(!readOnly);
		shadowButton.setEnabled(enabled);
		rotateCounterClockwiseButton.setEnabled(enabled);
		rotateClockwiseButton.setEnabled(enabled);
		rotate180Button.setEnabled(enabled);
		
		horizontalFlipButton.setEnabled(enabled);
		verticalFlipButton.setEnabled(enabled);
		rotationField.setEnabled(enabled);
		rotationSlider.setEnabled(enabled);
		opacityField.setEnabled(enabled);
		opacitySlider.setEnabled(enabled);
		
		resetButton.setEnabled(enabled);
		resetImageButton.setEnabled(enabled);
		clearButton.setEnabled(enabled);
		
		return enabled;
	}
	
	/**
	 * Does nothing unless updateForSelection enables the controls, so embellish is known to be set
	 * below.
	 */
	public final void loadSelection(PageObject mi) {
		
		if (!updateForSelection(mi))
			return;
		
		updating = true;
		
		int initialRotation = embellish.getPropertyValueInt("rotation");
		rotationSlider.setValue(initialRotation);
		rotationField.setValue(new Integer(initialRotation));
		
		// Opacity is stored as a fraction and shown as a percentage: 0.45 becomes 45 on the
		// slider. A missing property is treated as fully opaque (100), and a negative value also
		// shows as 100.
		float opacity = (float)embellish.getPropertyValueDouble("imageopacity");
		if (embellish.getPropertyValue("imageopacity") == null)
			opacity = 1.0f;
		
		if (opacity >= 0)
			opacitySlider.setValue((int)(opacity *100));
		else
			opacitySlider.setValue(100);
		
		// The field is filled from the slider rather than from opacity, so it always shows the
		// same clamped integer.
		opacityField.setValue(new Integer(opacitySlider.getValue()));
		
		updating = false;		
	}

	@Override
	public void onProjectChanged(Page p) {
		// Passing null disables every control except select, which still follows the project lock.
		updateForSelection(null);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		Object source = ae.getSource();
		AppCommander pc = Builder.mainDialog.getCommander();
		
		// The two number fields and the select, shadow and reset buttons return early. The other
		// branches fall through to the repaint at the end of the method.
		if (source == rotationField) {
			syncRotationFromField();
			return;
		}
		
		if (source == opacityField) {
			syncOpacityFromField();
			return;
		}
		
		if (source == selectButton) {
			ActionFactory.get(AddEmbellishmentAction.class).execute();
			return;
		}
		
		if (source == shadowButton) {
			if (embellish.image == null)
				return;
			
			final EmbellishEditPanel task = this;
			// The snoozing flag is read before the dialog opens and is set again afterwards if it
			// was on.
			boolean snoozing = embellish.isSnoozing();
            
			task.getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            final ShadowDialog shadowDialog = new ShadowDialog(AppContext.getInstance(),embellish);
            shadowDialog.setMode(4);
            // Preloads the dialog with the current shadow only when one exists and is switched on;
            // otherwise the dialog opens with its own values.
            if (embellish.shadowObject != null && embellish.dropShadow) {
                shadowDialog.setShadowColor(embellish.shadowObject.getShadowColor());
                shadowDialog.setOffset(embellish.shadowObject.getPointOffset());
                shadowDialog.setBlur(embellish.shadowObject.getBlurRatio());
                shadowDialog.setOpacity(embellish.shadowObject.getOpacity());
            }
            shadowDialog.setPreviewVisible(true);
            task.getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            shadowDialog.setVisible(true);
            if (snoozing)
                    embellish.setSnoozing(true);
            if (shadowDialog.accepted) {
                    // See if the shadow on/off switch has changed.
                    Undo_PropertyEdit pce = null;
                    // When the on/off state changes, the undo record starts with the old
                    // dropShadow value, and the colour and geometry values are appended to that
                    // same record.
                    if (shadowDialog.isShadowEnabled() != embellish.dropShadow) {
                            pce = new Undo_PropertyEdit(embellish,"Shadow","dropShadow",embellish.dropShadow);
                    }
                    if (shadowDialog.isShadowEnabled()) {
                            // The old shadow values are added to the undo record before the new
                            // ones from the dialog are written, so undo can restore them. If the
                            // shadow stays off and was already off, no undo record is posted.
                            Color shadowColor = embellish.shadowObject.getShadowColor();
                            if (pce == null)
                                    pce = new Undo_PropertyEdit(embellish,"Shadow","shadowred",shadowColor.getRed());
                            else
                                    pce.addElement("shadowred",shadowColor.getRed());
                            pce.addElement("shadowgreen",shadowColor.getGreen());
                            pce.addElement("shadowblue",shadowColor.getBlue());
                            Point offset = embellish.shadowObject.getPointOffset();
                            pce.addElement("offsetx",offset.x);
                            pce.addElement("offsety",offset.y);
                            pce.addElement("blur",embellish.shadowObject.getBlurRatio());
                            pce.addElement("shadowopacity",embellish.shadowObject.getOpacity());
                            embellish.shadowObject.setShadowColor(shadowDialog.getShadowColor());
                            embellish.shadowObject.setPointOffset(shadowDialog.getOffset());
                            embellish.shadowObject.setOpacity(shadowDialog.getOpacity());
                            embellish.shadowObject.setBlurRatio(shadowDialog.getBlur());
                            embellish.setDropShadow(true);
                    }
                    else {
                            embellish.setDropShadow(false);
                    }
                    if (pce != null)
                            AppContext.getUndoSupport().postEdit(pce);
                    Rectangle sr = embellish.getBoundary();
                    // The shadow size is set from the object's current boundary after the shadow
                    // properties change.
                    embellish.setShadowWidthHeight(sr.width,sr.height);

                    embellish.getParentComponent().redraw = true;
                    AppContext.refresh();

                    if (shadowDialog.isApplyToPage() || shadowDialog.isApplyToProject()) {
                            ProjectComponent pg = embellish.getParentComponent();
                    		// Project scope applies the shadow starting from the project itself.
                    		if (shadowDialog.isApplyToProject())
                    			pg = ProjectUtils.getCurrentProject(pg);
                            // Page scope passes the object's parent component; project scope
                            // passes the enclosing project instead. Only project scope also
                            // refreshes every page and repaints all desktop frames.
                            pc.applyShadowToAll(EmbellishObject.class,pg,shadowDialog.getShadowColor(),shadowDialog.getOffset(),
                                    shadowDialog.isShadowEnabled(),shadowDialog.getBlur(),shadowDialog.getOpacity());
                            if (shadowDialog.isApplyToProject()) {
                            		AppContext.instance.refreshPages();
                            		Builder.mainDialog.getDesktopPane().repaintAllFrames();
                            }
                    }
                	AppContext.repaintAll();
            }

            shadowDialog.dispose();
			
			return;
		}
		
		if (source == resetButton) {
			pc.doEditEmbellishObject(embellish);
			return;
		}
		
		if (source == resetImageButton) {
			// The undo snapshot is posted before any property is removed, so undo restores the
			// state as it was before the reset.
			Undo_ModifyEdit undo = new Undo_ModifyEdit(embellish);
			AppContext.getUndoSupport().postEdit(undo);
			embellish.setRotation(0);
			embellish.adjustOpacity(100.0f);
			embellish.removeProperty("mirror");
			embellish.removeProperty("flip");
			embellish.removeProperty("rotation");
			embellish.removeProperty("imageopacity");
			embellish.setDropShadow(false);
			Project project = ProjectUtils.getCurrentProject(embellish.getParentComponent());
			String resolutionDir = project.projUtils.getProjectObjectFolder();
			String hiresFileName = embellish.getPropertyValue("hiresFileName");
			if (hiresFileName != null) {
				try {
				    Dimension bimg = ImageLoader.getImageSize(
					    (resolutionDir + File.separator + hiresFileName));
				    // Resizes to the hi-res image at display scale and centres it horizontally on
				    // the canvas and vertically within 600 units. For example, an 800x400 image at
				    // scale 0.5 becomes 400x200; on a 1000-wide canvas this gives x=300 and y=200.
				    // If the size cannot be read, the error is reported and the existing boundary
				    // goes to setBestFit.
				    int w = (int)(bimg.width * DisplayUtil.getScale(0));
				    int h = (int)(bimg.height * DisplayUtil.getScale(0));
				    int x = (DisplayUtil.canvasWidth - w)/2;
				    int y = (600 - h)/2;
				    embellish.setBoundary(new Rectangle(x,y,w,h));
				}
				catch (Exception e) {
					ErrorReporter.report(
						e,
						"An error was encountered while trying to reset the image."
						+ "\nCould not get the image size.");
				}
			}
			embellish.setBestFit();
			embellish.resetAnchors(embellish.getBoundary());
			// Reloads the controls so the sliders show the cleared rotation and full opacity.
			loadSelection(embellish);
		} else if (source == rotateCounterClockwiseButton) {
			// The old angle is read from the slider, not the object, and recorded for undo.
			// Rotation wraps to stay at or above -180: -120 minus 90 is -210, which wraps to 150.
			int oldAngle = rotationSlider.getValue();
			Undo_Rotation undo = new Undo_Rotation(embellish,oldAngle);
			AppContext.getUndoSupport().postEdit(undo);
			int angle = oldAngle - 90;
			if (angle < -180)
				angle = angle + 360;
			embellish.setRotation(angle);
			loadSelection(embellish);
		} else if (source == rotateClockwiseButton) {
			int oldAngle = rotationSlider.getValue();
			Undo_Rotation undo = new Undo_Rotation(embellish,oldAngle);
			AppContext.getUndoSupport().postEdit(undo);
			// Wraps to stay at or below 180: 150 plus 90 is 240, which wraps to -120.
			int angle = oldAngle + 90;
			if (angle > 180)
				 angle = angle - 360;
			embellish.setRotation(angle);
			loadSelection(embellish);
		} else if (source == rotate180Button) {
			int oldAngle = rotationSlider.getValue();
			Undo_Rotation undo = new Undo_Rotation(embellish,oldAngle);
			AppContext.getUndoSupport().postEdit(undo);
			// Uses the same upper wrap as clockwise: 90 plus 180 is 270, which wraps to -90.
			int angle = oldAngle + 180;
			if (angle > 180)
				 angle = angle - 360;
			embellish.setRotation(angle);
			loadSelection(embellish);
		} else if (source == clearButton) {
			pc.doClear();
		} else if (cmd.equals(horizontalFlipButton.getActionCommand())) {
            Undo_PropertyEdit pce = new Undo_PropertyEdit(embellish,"Horizontal Flip","mirror",
                    embellish.getPropertyValueBoolean("mirror"));
            AppContext.getUndoSupport().postEdit(pce);
            embellish.setPropertyValueBoolean("mirror",!embellish.getPropertyValueBoolean("mirror"));
		} else if (cmd.equals(verticalFlipButton.getActionCommand())) {
            Undo_PropertyEdit pce = new Undo_PropertyEdit(embellish,"Vertical Flip","flip",
                    embellish.getPropertyValueBoolean("flip"));
            AppContext.getUndoSupport().postEdit(pce);
            embellish.setPropertyValueBoolean("flip",!embellish.getPropertyValueBoolean("flip"));
		}
		
		// Shared repaint for the rotation, reset-image, clear and flip branches; the parent is
		// marked for redraw before the refresh.
		AppContext.repaintAll();
		embellish.getParentComponent().redraw = true;
		AppContext.refresh();
		
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		SwingUtilities.invokeLater(new FocusGainedTask(this,e));
	}

	@Override
	public void focusLost(FocusEvent e) {
		// The cast assumes this listener is registered only on the two number fields, and any
		// field other than rotationField is treated as the opacity field.
		JFormattedTextField f = (JFormattedTextField)e.getSource();
        try {
            // A ParseException leaves the field uncommitted, so the slider is not synced and the
            // invalid text is silently ignored.
            f.commitEdit();     //get value into variable
            if (f == rotationField) {
            	syncRotationFromField();
            }
            else {
                syncOpacityFromField();
            }
        } catch (ParseException exc) { }
        // Force focus to the application window.
        Component oc = e.getOppositeComponent();
        // Focus returns to the application window unless it is moving to another formatted field
        // or has no known target.
        if (oc != null && !(oc instanceof JFormattedTextField))
            AppContext.getInstance().requestFocus();
	}
	
}
