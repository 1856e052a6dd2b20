package com.gallarel.framework;

import static org.junit.Assert.*;

import com.gallarel.licensing.ProductKey;

import org.junit.Test;

/** The start-up licence step: with no valid key stored the program runs as TRIAL. */
public class BuilderTest {

	@Test
	public void withoutAValidKeyTheRunModeIsTrial() {
		Builder.setRunTypeFromProductKey(false);
		assertEquals(ProductKey.APP_TYPES.TRIAL, Builder.getRunMode());
	}
}
