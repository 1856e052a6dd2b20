package com.gallarel.textart.ui;

import com.gallarel.framework.app.AppContext;
import com.gallarel.ui.undo.Undo_Rotation;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ShapeRotationSliderListener implements ChangeListener
{
	private ShapeToolsPanel owner;

	ShapeRotationSliderListener(ShapeToolsPanel owner)
	{
		this.owner = owner;
	}

	public final void stateChanged(ChangeEvent e)
	{
		final JSlider source = (JSlider) e.getSource();
		int rotation = source.getValue();
		int oldRotation;

		// owner.updating guards only the text. The edit below still runs on release, posting a
		// Undo_Rotation with the old angle only when the value differs.
		if(!owner.updating)
			owner.rotationField.setText(String.valueOf(rotation));
		if(!source.getValueIsAdjusting())
		{
			if(rotation != (oldRotation = owner.shape.getPropertyValueInt("rotation")))
			{
				AppContext.getUndoSupport().postEdit(new Undo_Rotation(owner.shape, oldRotation));
				owner.shape.setRotation(rotation);
				owner.shape.getParentComponent().redraw = true;
				AppContext.refresh();

				AppContext.repaint();
			}
		}
	}

}
