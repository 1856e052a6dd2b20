package com.gallarel.actions;

import com.gallarel.ui.actions.ZoomCanvasAction;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/**
 * The shared canvas zoom action of the main window: the zoom canvas action under the names its
 * combo box, menu items and zoom buttons use.
 *
**/

public class ZoomAction extends ZoomCanvasAction
{
	public void bindTo(JComboBox comboBox)
	{
		setComboBox(comboBox);
	}

	public void addItem(AbstractButton item)
	{
		addButton(item);
	}

	/**
	 * Sets the combo box from the canvas scale after a zoom made elsewhere.
	 */
	public void refresh()
	{
		adjustZoomCombo();
	}

	public ImageIcon getZoomInIcon()
	{
		return (ImageIcon) getValue(ZOOM_IN_ICON_KEY);
	}

	public ImageIcon getZoomOutIcon()
	{
		return (ImageIcon) getValue(ZOOM_OUT_ICON_KEY);
	}
}
