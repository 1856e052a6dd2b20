/*
 * Copies the slider's value into the spinner of the same SpinnerSliderPair whenever the slider
 * reports a change.
 */
package com.gallarel.dlog.wizard;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class BackwardSyncListener implements ChangeListener
{
	private SpinnerSliderPair holder;

	BackwardSyncListener(SpinnerSliderPair holder)
	{
		this.holder = holder;
	}

	@Override
	public final void stateChanged(ChangeEvent e)
	{
		this.holder.spinner.setValue(this.holder.slider.getValue());
	}
}
