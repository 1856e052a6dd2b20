package com.gallarel.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** Texts looked up as the program does (Res.get / Res.format). */
public class ResTest {

	@Test
	public void uiBundleFirstThenFrameworkBundleThenMissingMark() {
		assertEquals("Gallarel", Res.get("AppName"));
		// only the framework bundle holds this key
		assertEquals("All pages", Res.get("AllPages"));
		assertEquals("[MISSING TEXT FOR KEY \"No.Such.Key\"]", Res.get("No.Such.Key"));
		assertEquals("Pb error title: Gallarel", Res.format("PBErrorTitle", Res.get("AppName")));
	}
}
