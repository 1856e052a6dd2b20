package com.gallarel.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Utility.saveStringAsFile, which writes the sample text of a theme saved by File > Save as theme. */
public class UtilityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 10000)
	public void aPlaceThatCannotBeWrittenGivesFalseAMissingFolderIsMade() throws Exception {
		// a name taken by a folder, and an empty name, which has no parent folder
		assertFalse(Utility.saveStringAsFile("text", tmp.newFolder("Samples").getPath()));
		assertFalse(Utility.saveStringAsFile("text", ""));
		// a missing folder is still made
		assertTrue(Utility.saveStringAsFile("text", new File(tmp.getRoot(), "Theme/Samples/Sample.txt").getPath()));
	}
}
