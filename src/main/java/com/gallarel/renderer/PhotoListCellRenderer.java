package com.gallarel.renderer;

import com.gallarel.util.FileImageTracker;
import com.gallarel.util.FileUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.graphics.ReflectionRenderer;

/**
 * ListCellRenderer for drawing the photos created in a list.
 */
@SuppressWarnings("serial")
public class PhotoListCellRenderer extends DefaultListCellRenderer {

	/**
	 * Both borders have the same insets (top 3, sides 3, bottom 5), so a cell does not change size
	 * when it becomes selected.
	 */
	private final Border noFocusBorder = BorderFactory.createEmptyBorder(3, 3, 5, 3);
	private final Border focusBorder = new CompoundBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0),
											BorderFactory.createLineBorder(Color.WHITE, 3));

	/**
	 * These four fields are filled by ResourceInjector in the constructor and stay null until
	 * inject runs.
	 */
	@InjectedResource(key="PhotoListCellRenderer.badImageIcon") private ImageIcon badImageIcon;
	@InjectedResource(key="PhotoListCellRenderer.icon")	private ImageIcon defaultIcon;
	@InjectedResource(key="PhotoListCellRenderer.textColor") private Color textColor;
	@InjectedResource(key="PhotoListCellRenderer.font") private Font labelFont;
	
	private boolean selectable = true;
	
	/**
	 * Constructor for the file and image cell renderer.  Sets the
	 * default image (used when we don't yet know what the image is)
	 * and the font and color.
	 */
	public PhotoListCellRenderer() {
		// Injection has to run before setForeground and setFont, because both read the injected
		// fields.
		ResourceInjector.get().inject(this);
		
		ReflectionRenderer reflectionRenderer = new ReflectionRenderer();
		setForeground(textColor);
		setFont(labelFont);
	}
	
	/**
	 * Allow for other views that don't select the object to use this
	 * class as a renderer.
	 * @param selectable Whether to let this represent a selected image
	 *   or not.
	 */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
	
	/**
	 * Shows the tracked file's name, path and image.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Component getListCellRendererComponent(JList list, Object value, int index, 
			boolean isSelected, boolean cellHasFocus) {

		// Other values leave the label as the previous cell set it. The same label instance is
		// returned for every cell.
		if (value != null && value instanceof FileImageTracker) {
			FileImageTracker fit = (FileImageTracker)value;

			// show the file name
			setText(FileUtils.getFileNameFromPath(fit.getPath()));
			setHorizontalTextPosition(JLabel.CENTER);
			setVerticalTextPosition(JLabel.BOTTOM);
			setHorizontalAlignment(SwingConstants.CENTER);

			// set the tool tip to be the path
			setToolTipText(fit.getPath());

			// use the default image or the actual image (if we have
			// it yet)
			if (fit.isBad()) {
				// A bad image wins over a loaded one. The default icon shows until the image is
				// available.
				setIcon(badImageIcon);
			} else if (fit.getImage() != null) {
				setIcon(fit.getImage());
			} else {
				setIcon(defaultIcon);	
			}
			
			// set the border for focus and non-selected
			if (selectable) {
				// Only isSelected picks the focus border, and cellHasFocus is ignored.
				setBorder(isSelected ? focusBorder : noFocusBorder);
			} else {
				setBorder(noFocusBorder);
			}
		}
		
		return this;
	}
	
	/**
	 * @see javax.swing.JLabel#isOpaque()
	 */
	@Override
	public boolean isOpaque() {
	   // Not opaque, so the list background shows around the icon.
	   return false;
	}

	/**
	 * @see javax.swing.JLabel#getMaximumSize()
	 */
	@Override
	public Dimension getMaximumSize() {
	   // Minimum and maximum both equal the preferred size, so layouts keep each cell at its
	   // computed size.
	   return getPreferredSize();
	}

	/**
	 * @see javax.swing.JLabel#getMinimumSize()
	 */
	@Override
	public Dimension getMinimumSize() {
	   return getPreferredSize();
	}
		   
	/**
	 * @see javax.swing.JLabel#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension size = null;
		
		Insets insets = this.getInsets();
	   if (this.getIcon() == null) {
		   // With no icon, reserve 128 wide by round(124 * 1.19) = round(147.56) = 148 tall, plus
		   // insets.
		   int height = Math.round(124*1.19f);
		   size = new Dimension(128 + insets.left + insets.right, 
				   height + insets.top + insets.bottom);
	   } else {
		   // With an icon, use the icon size plus insets, plus 20 pixels of height for the file
		   // name under the icon.
		   size = new Dimension(
	               this.getIcon().getIconWidth() + insets.left + insets.right,
	               this.getIcon().getIconHeight() + insets.top + insets.bottom + 20
	            );
	   }
	   
	   return size;
	}
}
