package com.gallarel.textart.ui;

import com.gallarel.framework.app.AppContext;
import com.gallarel.ui.undo.Undo_PropertyEdit;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ShapeOpacitySliderListener implements ChangeListener
{
	private ShapeToolsPanel owner;

	ShapeOpacitySliderListener(ShapeToolsPanel owner)
	{
		this.owner = owner;
	}

	public final void stateChanged(ChangeEvent e)
	{
		final JSlider source = (JSlider) e.getSource();
		int opacity = source.getValue();
		float opacityF;

		// Nothing happens while owner.updating is set. During a drag only the text follows the
		// slider. On release, one edit holding the old fill colour (its alpha is the opacity) is
		// posted before the change, e.g. 75 becomes 0.75f.
		if(!owner.updating)
		{
			owner.opacityField.setText(String.valueOf(opacity));

			if(!source.getValueIsAdjusting())
			{
				if((opacityF = opacity / 100f) != owner.shape.getOpacity())
				{
					AppContext.getUndoSupport().postEdit(new Undo_PropertyEdit(owner.shape, "Opacity", "fillColor", owner.shape.getPropertyValueInt("fillColor")));
					owner.shape.adjustOpacity(opacityF);
					owner.shape.getParentComponent().redraw = true;
					AppContext.refresh();
					AppContext.repaint();
				}
			}
		}
	}
}
