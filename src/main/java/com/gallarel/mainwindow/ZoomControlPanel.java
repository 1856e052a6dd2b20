/*
 * Zoom toolbar row: a bold "Zoom:" label, a zoom combo and zoom-in and zoom-out buttons. All of
 * them are driven by one ZoomAction from ActionFactory, and the buttons are told apart by their
 * action commands "in" and "out".
 */
package com.gallarel.mainwindow;

import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.actions.ZoomAction;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.gallery.ZoomToolbar;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.fuse.ResourceInjector;

@SuppressWarnings("serial")
public final class ZoomControlPanel
	extends ZoomToolbar
{
	public ZoomControlPanel(final AppFrame frame) {
		super(frame);
	}
	
	@Override
	protected final void buildControls() {
		// Resources are injected into this panel first, before labelColor is read for the label.
		ResourceInjector.get().inject(true, this);
		
        JPanel controlPanel = new JPanel(new GridBagLayout());
        controlPanel.setOpaque(false);
        JLabel label = new JLabel("Zoom: ", SwingConstants.LEFT);
        label.setFont(label.getFont().deriveFont(Font.BOLD, 11.0f));
        label.setForeground(labelColor);
        GridBagConstraints c = new GridBagConstraints();
        // The label gets a 2-pixel left inset.
        Insets insets = new Insets(0, 2, 0, 0);
        c.insets = insets;
        controlPanel.add(label, c);
        JComboBox combo = createZoomCombo();
        ZoomAction action = (ZoomAction) ActionFactory.create(ZoomAction.class);
        // The combo is bound to the action and also uses it as its own action, so choosing a zoom
        // in the combo goes through the same ZoomAction.
        action.bindTo(combo);
        combo.setAction(action);
        // The action is registered with the host toolbar.
        host.registerAction(action);
        controlPanel.add(combo, new GridBagConstraints());
        // Both buttons come from the host with the same action class and insets; only the icon,
        // tooltip, command and segment position differ.
        JButton button = host.createToolbarButton(action.getClass(), host.getButtonInsets());
        button.setIcon(action.getZoomInIcon());
        button.setToolTipText("Increase canvas zoom");
        button.setActionCommand("in");
        // "first" and "last" mark the two buttons as one segmented pair for look and feels that
        // read this client property.
        button.putClientProperty("JButton.segmentHorizontalPosition", "first");
        c = new GridBagConstraints();
        // A 5-pixel gap separates the zoom-in button from the combo.
        c.insets = new Insets(0, 5, 0, 0);
        controlPanel.add(button, c);
        button = host.createToolbarButton(action.getClass(), host.getButtonInsets());
        button.setIcon(action.getZoomOutIcon());
        button.setToolTipText("Decrease canvas zoom");
        button.setActionCommand("out");
        button.putClientProperty("JButton.segmentHorizontalPosition", "last");
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        // weightx 1.0 with a WEST anchor gives this cell all the spare width, keeping the controls
        // packed to the left.
        c.weightx = 1.0;
        controlPanel.add(button, c);
        add(controlPanel);
	}
	
	protected final JComboBox createZoomCombo() {
		JComboBox zoomCombo = super.createZoomCombo();
		// The combo list is drawn with SeparatorCellRenderer.
		zoomCombo.setRenderer(new SeparatorCellRenderer(this));
		return zoomCombo;
	}

}
