/*
 * Copies the spinner's value into the paired slider on each spinner change; the cast assumes the
 * spinner holds an Integer.
 */
package com.gallarel.dlog.wizard;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ForwardSyncListener implements ChangeListener
{
	private SpinnerSliderPair holder;

	ForwardSyncListener(SpinnerSliderPair holder)
	{
		this.holder = holder;
	}

	@Override
	public final void stateChanged(ChangeEvent e)
	{
		this.holder.slider.setValue((Integer) this.holder.spinner.getValue());
	}
}
