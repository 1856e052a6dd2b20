/*
 * Writes two small SVG files and checks that validateImageFile returns true for one with a path it
 * can draw and false for one whose rectangle has a negative width.
 */
package com.gallarel.renderer;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Check page and Analyze report an embellishment whose SVG file cannot be drawn as "unreadable
 * or corrupted" (ValidateProjectFile.validateImageFile), and no other.
 */
public class ValidateProjectFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Wraps the body in an 80x100 svg root element with the SVG namespace and writes it as UTF-8.
	 */
	private File svg(String name, String body) throws Exception {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"80\" height=\"100\">"
				+ body + "</svg>").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void anSvgThatCannotBeDrawnIsUnreadableAndADrawableOneIsNot() throws Exception {
		File drop = svg("drop.svg", "<path d=\"M40 0 L75 55 A37 37 0 1 1 5 55 Z\"/>");
		assertTrue(ValidateProjectFile.validateImageFile(drop.getPath()));
		// The SVG specification treats a negative rect width as an error.
		File broken = svg("broken.svg", "<rect width=\"-80\" height=\"100\"/>");
		assertFalse(ValidateProjectFile.validateImageFile(broken.getPath()));
	}
}
