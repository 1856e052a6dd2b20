package com.gallarel.util;

import static org.junit.Assert.*;

import com.gallarel.dlog.PreferencesDialogTest;

import java.awt.Color;
import java.awt.Point;


import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.MultipleGradientPaint;
import org.junit.Test;

/**
 * The gradient tab: a gradient given to the chooser (as Reset gives the starting one back) keeps
 * its cycle mode when a colour stop is then added, whatever mode was chosen before.
 */
public class GradientChooserTest {

	@Test
	public void aRepeatedGradientGivenAfterReflectStaysRepeated() {
		GradientChooser chooser = new GradientChooser();
		PreferencesDialogTest.click(chooser, Res.get("Gradient.Options.Reflect"));
		assertEquals(MultipleGradientPaint.REFLECT, chooser.getGradient().getCycleMethod());

		chooser.setGradient(new LinearGradientPaint(new Point(0, 0), new Point(50, 50), new float[] { 0f, 1f },
				new Color[] { Color.RED, Color.BLUE }, MultipleGradientPaint.REPEAT, MultipleGradientPaint.SRGB));
		PreferencesDialogTest.click(chooser, Res.get("Gradient.Color.Add"));
		assertEquals(3, chooser.getGradient().getColors().length);
		assertEquals(MultipleGradientPaint.REPEAT, chooser.getGradient().getCycleMethod());
	}
}
