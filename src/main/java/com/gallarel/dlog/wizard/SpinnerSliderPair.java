package com.gallarel.dlog.wizard;

import javax.swing.JSlider;
import javax.swing.JSpinner;

/**
 * The JPEG quality step of the calendar wizard (see JpegQuality): a slider and a spinner kept in
 * step.
 */
@SuppressWarnings("serial")
public class SpinnerSliderPair extends JpegQuality
{
	JSpinner spinner;
	JSlider slider;

	@Override
	protected void initComponents()
	{
		super.initComponents();
		spinner = qualitySpinner;
		slider = qualitySlider;
	}
}
