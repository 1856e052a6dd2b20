package com.gallarel.textart.ui;

import com.gallarel.framework.app.AppContext;
import com.gallarel.ui.undo.Undo_Rotation;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Rotation slider of the photo controls: the field follows the slider, and on release a changed
 * angle is applied to the image with a Undo_Rotation holding the old one.
 */
final class PhotoRotationSliderListener implements ChangeListener
{
	private ImageOptionsPanel owner;

	PhotoRotationSliderListener(ImageOptionsPanel owner)
	{
		this.owner = owner;
	}

	public final void stateChanged(ChangeEvent e)
	{
		if(!owner.updating)
		{
			final JSlider source = (JSlider) e.getSource();
			int rotation = source.getValue();
			int oldRotation;

			owner.rotateField.setText(String.valueOf(rotation));

			if(!source.getValueIsAdjusting())
			{
				if(rotation != (oldRotation = owner.image.getPropertyValueInt("rotation")))
				{
					AppContext.getUndoSupport().postEdit(new Undo_Rotation(owner.image, oldRotation));
					owner.image.setRotation(rotation);
					owner.image.getParentComponent().redraw = true;
					AppContext.refresh();
					AppContext.repaint();
				}
			}
		}
	}
}
