/*
 * Lays out a horizontal gallery panel: an expand button area and, to its right, a collapsible pane
 * holding a title bar, a footer, a gradient-backed body and a bar of toggle buttons. buildUi wires
 * these into fields inherited from GalleryPanel. Each addThumbnail call then adds one toggle
 * button and one content panel, both keyed by the same name, with a ButtonGroup keeping at most
 * one button selected.
 */
package com.gallarel.mainwindow;

import com.bric.plaf.ShimmerUIEffect;
import com.bric.plaf.ZoomIconUIEffect;
import com.gallarel.framework.gallery.CollapseAnimationListener;
import com.gallarel.framework.gallery.CompoundIcon;
import com.gallarel.framework.gallery.ExpandIcon;
import com.gallarel.framework.gallery.GalleryPanel;
import com.gallarel.framework.gallery.LabelIcon;
import com.gallarel.mainwindow.plaf.SegmentedButtonUI;
import com.gallarel.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.jdesktop.swingx.JXCollapsiblePane;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.icon.EmptyIcon;
import org.jdesktop.swingx.painter.MattePainter;

public final class EditTabPanel extends GalleryPanel {

	public EditTabPanel(JLabel label, int loc) {
		super(label, StyleFactory.getInstance(), 2);
	}
	    
	@Override
	protected final void buildUi() {
	    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	    expandButton = createExpandButton();
	    expandButton.addMouseListener(mouseHandler);
	    toggleArea = createExpandButtonBox();
	    add(toggleArea);
	    outerPanel = createContentPanel();
	    outerPanel.add(createTitleBar(), BorderLayout.NORTH);
	    outerPanel.add(createFooterBar(), BorderLayout.SOUTH);
	    thumbnailHolder = new JPanel(new GridBagLayout());
	    thumbnailHolder.setOpaque(false);
	    contentPanel = createBodyPanel();
	    // createBodyPanel must return a PropertyChangeListener or this cast fails; the body then
	    // hears each GALLERY_CHANGED_EVENT fired by this panel.
	    addPropertyChangeListener(GALLERY_CHANGED_EVENT, (PropertyChangeListener) contentPanel);
	    JXPanel jxpanel = new JXPanel(new BorderLayout());
	    jxpanel.setOpaque(false);
		// The gradient runs from y 0 to 1 in unit space; with setPaintStretched(true) the painter
		// scales it to the panel, so it spans the full height at any size.
		LinearGradientPaint gradient = new LinearGradientPaint(0F,0F,0F,1F,
				new float[] {0f, 1f}, new Color[] {
			            new Color(0xd4, 0xcd, 0xd6),
			            new Color(0xce, 0xc7, 0xd0)});
    	MattePainter gradientPainter = new MattePainter(gradient);
    	gradientPainter.setPaintStretched(true);
    	jxpanel.setBackgroundPainter(gradientPainter);
	    jxpanel.add(contentPanel, BorderLayout.CENTER);
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridy = 1;
	    // The -3 top inset overlaps this cell 3 pixels with the space above it, and weighty 1.0
	    // gives the cell all spare height.
	    c.insets = new Insets(-3, 0, 0, 0);
	    c.fill = GridBagConstraints.BOTH;
	    c.weighty = 1.0D;
	    thumbnailHolder.add(jxpanel, c);
	    thumbnailBar = createThumbnailBar();
	    GridBagConstraints gridbagconstraints1 = new GridBagConstraints();
	    // The thumbnail bar keeps its preferred size and is pinned to the top of its cell.
	    gridbagconstraints1.anchor = GridBagConstraints.NORTH;
	    thumbnailHolder.add(thumbnailBar, gridbagconstraints1);
	    buttonGroup = new ButtonGroup();
	    outerPanel.add(thumbnailHolder, BorderLayout.CENTER);
	    // Direction.RIGHT makes the pane open and close along the horizontal axis, beside the
	    // expand button area.
	    collapsePane = new JXCollapsiblePane(JXCollapsiblePane.Direction.RIGHT);
	    JPanel panel1 = new JPanel(new BorderLayout());
	    panel1.add(outerPanel, BorderLayout.CENTER);
	    panel1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
	    collapsePane.setContentPane(panel1);
	    applyHideSetting();
	    JComponent contentPane = (JComponent)collapsePane.getContentPane();
		// The content pane and its two parents are made transparent so what lies behind the
		// collapsible pane shows through its gaps.
		contentPane.setOpaque(false);
		((JComponent) contentPane.getParent()).setOpaque(false);
		((JComponent) ((JComponent) contentPane.getParent()).getParent()).setOpaque(false);
	    collapsePane.addPropertyChangeListener("animationState",  new CollapseAnimationListener(this));
	    add(collapsePane);
	}

	@Override
	protected final JButton createExpandButton() {
	    JButton button = uiFactory.createButton("");
	    button.setActionCommand("expand");
	    button.addActionListener(this);
	    button.setFont(button.getFont().deriveFont(Font.BOLD));
	    button.setToolTipText(Messages.getString("ResourcesExpandToolTip"));
	    LabelIcon expandHandler = new LabelIcon(button, Messages.getString("ResourcesExpand"), galleryStyle == 2 ? 2 : 4);
	    // The ExpandIcon is made once and reused if this method runs again.
	    if (expandIcon == null)
	    {
	        expandIcon = new ExpandIcon(galleryStyle == 2 ? 4 : 2, button);
	    }
	    Icon icon = new CompoundIcon(expandIcon, expandHandler, 1, 0, 0);
	    
	    button.setIcon(icon);
	    // Fixing the maximum at the preferred size stops a layout from stretching the button.
	    button.setMaximumSize(button.getPreferredSize());
	    return button;
	
	}
	
	@Override
	public final void addThumbnail(JXPanel jxpanel, Icon icon, String name, String tooltip)
	{
	    // Gives a button with no image a 16 by 16 pixel icon area.
	    if(icon == null) {
	        icon = new EmptyIcon(16, 16);
	    }
	    JToggleButton togglebutton = new JToggleButton(icon);
	    togglebutton.setOpaque(false);
	    SegmentedButtonUI buttonUi = new SegmentedButtonUI();
	    togglebutton.setUI(buttonUi);
	    togglebutton.addMouseListener(ShimmerUIEffect.mouseListener);
	    togglebutton.putClientProperty("JButton.segmentHorizontalPosition", "middle");
	    togglebutton.setFocusPainted(false);
	    togglebutton.addActionListener(this);
	    togglebutton.setActionCommand(name);
	    togglebutton.setToolTipText(tooltip);
	    togglebutton.addActionListener(ZoomIconUIEffect.actionListener);
	    thumbnailBar.add(togglebutton);
	    // A bar with one button is hidden along with that button; adding a second shows the bar
	    // and makes every button visible again, the first included. Example: first call, count 1,
	    // both hidden; second call, count 2, bar and both buttons shown.
	    if(thumbnailBar.getComponentCount() <= 1) {
	        togglebutton.setVisible(false);  // hide the bar while it holds a single button
	        thumbnailBar.setVisible(false);
	    }else {
	        thumbnailBar.setVisible(true);
	        for(Component component1 : thumbnailBar.getComponents()) {
	            component1.setVisible(true);
	        }
	    }
	    buttonGroup.add(togglebutton);
	    // The panel starts hidden and is added to the body under the same name used as the
	    // button's action command.
	    jxpanel.setVisible(false);
	    contentPanel.add(jxpanel, name);
	}
	
	/**
	 * Left empty, so selection changes add no extra button styling.
	 */
	@Override
	protected final void setButtonState(AbstractButton abstractbutton, boolean flag) {}
	/**
	 * Left empty, so no separator is painted.
	 */
	@Override
	public final void paintSeparator(Graphics g){}

}
