package com.gallarel.ui.actions;

import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * The zoom canvas action that handles zoom operations from the zoom combo-box
 * and the zoom buttons. It keeps the selection of the zoom button group in
 * step with the canvas scale.
 */

@SuppressWarnings("serial")
public class ZoomCanvasAction extends ApplicationAction implements ProjectListener {
	/**
	 * Preference key holding the combo-box text, for example "125%".
	 */
	public static final String CANVASZOOMPERCENTKEY = "CanvasZoomPercent";

	public static final String ZOOM_IN_ICON_KEY = "zoomInIcon";
	public static final String ZOOM_IN_ICON_PRESSED_KEY = "zoomInIconPressed";
	public static final String ZOOM_IN_ICON_ROLLOVER_KEY = "zoomInIconRollover";
	public static final String ZOOM_OUT_ICON_KEY = "zoomOutIcon";
	public static final String ZOOM_OUT_ICON_PRESSED_KEY = "zoomOutIconPressed";
	public static final String ZOOM_OUT_ICON_ROLLOVER_KEY = "zoomOutIconRollover";

	public static final String ZOOM_IN_COMMAND = "in";
	public static final String ZOOM_OUT_COMMAND = "out";
	public static final String ZOOM_75_COMMAND = "0.75";
	public static final String ZOOM_100_COMMAND = "1.0";
	public static final String ZOOM_125_COMMAND = "1.25";
	public static final String ZOOM_150_COMMAND = "1.5";
	public static final String ZOOM_200_COMMAND = "2.0";
	public static final String ZOOM_300_COMMAND = "3.0";
	public static final String ZOOM_400_COMMAND = "4.0";

	// The zoom button group, the combo-box, the 100% zoom button and a
	// hidden button used to clear the group's selection.
	private ButtonGroup				zoomButtonGroup;
	private JComboBox				zoomComboBox;
	private AbstractButton			defaultZoomButton;
	private JButton					hiddenButton;
	/**
	 * Formats a scale the way the button commands are written: 1 → "1.0", 1.25 → "1.25", 0.333 →
	 * "0.33".
	 */
	private final DecimalFormat		zoomFormat	= new DecimalFormat("###0.0#", DecimalFormatSymbols.getInstance(Locale.ROOT));

	@InjectedResource(key = "CP_zoomIn")
	private ImageIcon	zoomInIcon;
	@InjectedResource(key = "CP_zoomInPressed")
	private ImageIcon	zoomInPressedIcon;
	@InjectedResource(key = "CP_zoomInRollover")
	private ImageIcon	zoomInRolloverIcon;
	@InjectedResource(key = "CP_zoomOut")
	private ImageIcon	zoomOutIcon;
	@InjectedResource(key = "CP_zoomOutPressed")
	private ImageIcon	zoomOutPressedIcon;
	@InjectedResource(key = "CP_zoomOutRollover")
	private ImageIcon	zoomOutRolloverIcon;

	public ZoomCanvasAction() {
		this(Res.get("Item_ZoomCanvas"));
	}

	public ZoomCanvasAction(String name) {
		super(name);
		ResourceInjector.get("images").inject(true, this);
		putValue(ZOOM_IN_ICON_KEY, zoomInIcon);
		putValue(ZOOM_IN_ICON_PRESSED_KEY, zoomInPressedIcon);
		putValue(ZOOM_IN_ICON_ROLLOVER_KEY, zoomInRolloverIcon);
		putValue(ZOOM_OUT_ICON_KEY, zoomOutIcon);
		putValue(ZOOM_OUT_ICON_PRESSED_KEY, zoomOutPressedIcon);
		putValue(ZOOM_OUT_ICON_ROLLOVER_KEY, zoomOutRolloverIcon);
		zoomButtonGroup = new ButtonGroup();
		hiddenButton = new JButton();
		// The hidden button is always in the group, so the group can be left with no visible
		// button selected.
		addButton(hiddenButton);
	}

	/**
	 * Add the button to the zoom button group.
	 */
	public void addButton(AbstractButton button) {
		if (button.getActionCommand() != null && button.getActionCommand().contentEquals(ZOOM_100_COMMAND)) {
			// resetZoom needs a button with command "1.0" to have been added before it is called.
			defaultZoomButton = button;
		}
		zoomButtonGroup.add(button);
	}

	public void setComboBox(JComboBox comboBox) {
		zoomComboBox = comboBox;
	}

	public JComboBox getComboBox() {
		return zoomComboBox;
	}

	public void actionPerformed(ActionEvent e) {
		// Disregard the combo-box edit event.
		String command = e.getActionCommand();
		// An editable JComboBox fires "comboBoxEdited" on Enter besides its change event. Skipping
		// it keeps one entry from zooming twice.
		if (command == null || !command.contentEquals("comboBoxEdited")) {
			super.actionPerformed(e);
		}
	}

	public int doAction() {
		if (event != null) {
			// The zoom command or scale as a string.
			String scale;

			if (event.getSource().equals(zoomComboBox)) {
				if ((scale = (String) zoomComboBox.getSelectedItem()) != null && scale.length() != 0) {
					if (scale.endsWith("%")) {
						scale = scale.substring(0, scale.length() - 1);
					}
					try {
						Double d = Double.valueOf(scale);
						// Text entry uses whole numbers
						d /= 100.0;
						if (!isValidZoom(d)) {
							showInvalidZoomMessage();
							return 0;
						}
						scale = zoomFormat.format(d);
					} catch (NumberFormatException badNumber) {
						// Not a number; only the zoom fit entry is used as a command.
						if (!scale.contentEquals(Res.get("Item_ZoomFit"))) {
							showInvalidZoomMessage();
							return 0;
						}
					}
					// Match the user selected value to
					// one of the existing buttons.
					selectButtonByCommand(scale);
				} else {
					showInvalidZoomMessage();
					return 0;
				}
			} else if (event.getActionCommand().equals(ZOOM_IN_COMMAND)) {
				Point2D scalePoint = Builder.mainDialog.getCanvas().getScale();
				// Zooming steps by 0.25. From 1.0 this gives 1.25 and selects the 125% button;
				// from 1.1 it gives "1.35", which selects only the hidden button.
				Double d = scalePoint.getX() + 0.25;
				if (!isValidZoom(d)) {
					showInvalidZoomMessage();
					return 0;
				}
				scale = zoomFormat.format(d);
				selectButtonByCommand(scale);
			} else if (event.getActionCommand().equals(ZOOM_OUT_COMMAND)) {
				Point2D scalePoint = Builder.mainDialog.getCanvas().getScale();
				// From 0.25 this gives 0.0, which is rejected, so the scale stays unchanged.
				Double d = scalePoint.getX() - 0.25;
				if (!isValidZoom(d)) {
					showInvalidZoomMessage();
					return 0;
				}
				scale = zoomFormat.format(d);
				selectButtonByCommand(scale);
			} else {
				// On one of the zoom buttons (zoom 125%
				// etc..)
				scale = event.getActionCommand();
			}
			if (scale.contentEquals(Res.get("Item_ZoomFit"))) {
				Builder.mainDialog.getCanvas().setScaleMode(ProjectCanvas.ScaleMode.VARIABLE);
			} else {
				ProjectCanvas canvas = Builder.mainDialog.getCanvas();
				Double displayScale = Double.parseDouble(scale);
				canvas.setScale(displayScale, displayScale);
				// Fixed mode keeps the chosen scale. The rulers are then resized to the canvas
				// size: ruler 0 takes the width and ruler 1 the height.
				Builder.mainDialog.getCanvas().setScaleMode(ProjectCanvas.ScaleMode.FIXED);
				Dimension d = canvas.getSize();
				Ruler r = Builder.mainDialog.getRuler(0);
				if (r != null) {
					r.setRulerLength(d.width);
				}
				r = Builder.mainDialog.getRuler(1);
				if (r != null) {
					r.setRulerLength(d.height);
				}
			}
			// The combo box is reset from the canvas's actual scale, and that text is what gets
			// saved to the preferences.
			adjustZoomCombo();
			String zoom = (String) zoomComboBox.getSelectedItem();
			Prefs.getInstance().setProperty(CANVASZOOMPERCENTKEY, zoom);
			((AppFrame) Builder.mainDialog).fireProjectEvent(ProjectEvent.EVENT.CANVAS_ZOOM);
		}
		return 0;
	}

	/**
	 * Select the 100% zoom button.
	 */
	public void resetZoom() {
		zoomButtonGroup.setSelected(defaultZoomButton.getModel(), true);
	}

	/**
	 * Tour through the buttons to see which one's command matches that given
	 * and select it. The hidden button stays selected if none matches.
	 * 
	 */
	private void selectButtonByCommand(String cmdString) {
		// Select the hidden button first so that no visible button stays
		// selected when none matches.
		zoomButtonGroup.setSelected(hiddenButton.getModel(), true);
		ArrayList<AbstractButton> buttons = Collections.list(zoomButtonGroup.getElements());
		for (AbstractButton button : buttons) {
			AbstractButton currentButton;
			if ((currentButton = button).getActionCommand().equals(cmdString)) {
				zoomButtonGroup.setSelected(currentButton.getModel(), true);
				break;
			}
		}
	}

	/**
	 * Use the current scale to adjust the zoom combo-box value. The action is
	 * detached while the value is set so that no zoom is triggered.
	 */
	public void adjustZoomCombo() {
		if (zoomComboBox != null) {
			Point2D scalePoint = Builder.mainDialog.getCanvas().getScale();

			// convert to no floating point value
			int zoomValue = (int) Math.round(scalePoint.getX() * 100.0);
			// Detaching the action stops setSelectedItem from firing it and zooming again.
			zoomComboBox.setAction(null);
			zoomComboBox.setSelectedItem(zoomValue + "%");
			zoomComboBox.setAction(this);
		}
	}

	public void projectAction(ProjectEvent e) {
		String overRideZoom = Prefs.getInstance().getProperty("overridezoom");
		switch (e.getEvent()) {
		case OPENED: {
			// The fit-to-window default applies only while no "overridezoom" preference exists.
			if (FeatureMap.getInstance().get("DefaultFitToWindow") && overRideZoom == null) {
				Builder.mainDialog.getCanvas().setScaleMode(ProjectCanvas.ScaleMode.VARIABLE, false);
				selectButtonByCommand(Res.get("Item_ZoomFit"));
			}
			adjustZoomCombo();
			break;
		}
		case CLOSED: {
			// The text is cleared with the action detached, so no zoom is triggered. Unlike
			// adjustZoomCombo, this expects the combo box to be set.
			zoomComboBox.setAction(null);
			zoomComboBox.setSelectedItem("");
			zoomComboBox.setAction(this);
			break;
		}
		case NEW: {
			if (FeatureMap.getInstance().get("DefaultFitToWindow") && overRideZoom == null) {
				Builder.mainDialog.getCanvas().setScaleMode(ProjectCanvas.ScaleMode.VARIABLE);
				selectButtonByCommand(Res.get("Item_ZoomFit"));
			}
			adjustZoomCombo();
			break;
		}
		}
	}

	/**
	 * Show a warning about an invalid zoom entry (between 0.01-10.0) and reset
	 * the zoom combo-box to the current zoom.
	 */
	private void showInvalidZoomMessage() {
		// Show the message after the current action has finished.
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				JOptionPane.showMessageDialog(Builder.mainDialog.getFrame(), "The canvas zoom must be a percentage between 1% and 1000%.",
						"Invalid Canvas Zoom", JOptionPane.WARNING_MESSAGE);
				// Replaces the rejected entry with the current scale.
				adjustZoomCombo();
			}
		});
	}

	/**
	 * Check that the zoom is between the ranges of 0.01 and 10.0.
	 * 
	 * @return boolean
	 */
	private static boolean isValidZoom(Double zoom) {
		boolean isValid = true;

		// The test is inclusive at both ends. The negated form also rejects NaN, because every
		// comparison with NaN is false.
		if (!(zoom >= 0.01 && zoom <= 10.0)) {
			isValid = false;
		}
		return isValid;
	}
}
