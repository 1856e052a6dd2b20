/*
 * Mirrors an ImageOptionsPanel's opacity slider into its text field and, when a drag ends, applies
 * the value to the image as an undoable edit and redraws; nothing happens while the panel's
 * updating flag is set.
 */
package com.gallarel.textart.ui;

import com.gallarel.framework.app.AppContext;
import com.gallarel.textart.edits.OpacityEdit;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class FloatSliderListener implements ChangeListener
{
	private ImageOptionsPanel owner;

	FloatSliderListener(ImageOptionsPanel owner)
	{
		this.owner = owner;
	}

	public final void stateChanged(ChangeEvent e)
	{
		if(!owner.updating)
		{
			int opacity;
			final JSlider source = (JSlider) e.getSource();
			float opacityF;

			opacity = source.getValue();
			owner.opacityField.setText(String.valueOf(opacity));

			if(!source.getValueIsAdjusting())
			{
				// The slider value over 100 gives the opacity, so 75 becomes 0.75f; an unchanged
				// value posts no edit.
				if((opacityF = opacity / 100f) != owner.image.opacity)
				{
					AppContext.getUndoSupport().postEdit(new OpacityEdit(owner.image, owner.image.opacity));
					owner.image.setOpacity(opacityF);
					owner.image.getParentComponent().redraw = true;
					AppContext.refresh();
					AppContext.repaint();
				}
			}
		}
	}

}
