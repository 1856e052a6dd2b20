/*
 * Builds a small album in memory, writes it with EncryptProjectFile and opens it with
 * DecryptProjectFile. One test checks that a page name is not stored as plain text and that the
 * section, pages, shape type and portrait property come back. The other corrupts a good file and
 * also tries garbage text, an oversized declared length and an empty file, and each open must
 * throw.
 */
package com.gallarel.security;

import static org.junit.Assert.*;

import com.gallarel.model.Category;
import com.gallarel.model.PageTemplate;
import com.gallarel.model.Project;
import com.gallarel.model.ShapeObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The book file the editor writes for the viewer (EncryptProjectFile, as InteractiveWizardAction
 * calls it) and reads back (DecryptProjectFile, as YBIRuntime.openProject calls it).
 */
public class DecryptProjectFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One section, Trip, holds two pages, Cover and Day 1, and each page holds a heart shape.
	 */
	private Project book(File file) {
		Project project = new Project(file);
		project.setPropertyValue("portrait", "true");
		Category section = new Category("Trip", project, true);
		project.addSubComponent(section);
		for (String name : new String[] { "Cover", "Day 1" }) {
			PageTemplate page = new PageTemplate(section);
			page.setName(name);
			section.addSubComponent(page);
			ShapeObject shape = new ShapeObject(page);
			shape.setDefaultShape("Heart");
			page.addPageObject(shape);
		}
		return project;
	}

	@Test
	public void encryptedBookReadsBackTheSamePages() throws Exception {
		File file = new File(tmp.getRoot(), "Book.st1");
		EncryptProjectFile.encryptProjectFile(book(file), file);
		// ISO-8859-1 maps each byte to one character, so any content decodes and the search sees
		// every byte.
		assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("Day 1"));

		Project read = DecryptProjectFile.decryptProjectFile(file);
		assertEquals("true", read.getPropertyValue("portrait"));
		Category section = (Category) read.getSubComponents().get(0);
		assertEquals("Trip", section.getName());
		assertEquals(2, section.getSubComponents().size());
		assertEquals("Cover", section.getSubComponents().get(0).getName());
		assertEquals("Day 1", section.getSubComponents().get(1).getName());
		// The shape's type property comes back as heartType, so setDefaultShape("Heart") survives
		// the round trip.
		assertEquals(ShapeObject.heartType,
				section.getSubComponents().get(1).getPageObjects().get(0).getPropertyValueInt("type"));
	}

	@Test
	public void tamperedOrGarbageFileFailsWithAnException() throws Exception {
		File file = new File(tmp.getRoot(), "Book.st1");
		EncryptProjectFile.encryptProjectFile(book(file), file);
		// Both changes are made before a single open, so the test checks only that the corrupted
		// file is refused, not which change is detected.
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.seek(raf.length() - 1);
		int last = raf.read();
		raf.seek(raf.length() - 1);
		// XOR with 0x5A always changes the byte.
		raf.write(last ^ 0x5A);
		raf.seek(4 + 10);	// inside the wrapped session key
		raf.write(0);
		raf.close();
		assertOpenFails(file);

		File garbage = tmp.newFile("Garbage.st1");
		Files.write(garbage.toPath(), "not a book file at all".getBytes("UTF-8"));
		assertOpenFails(garbage);
		// a key length far beyond the file's size
		Files.write(garbage.toPath(), new byte[] { 0x7F, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 1, 2, 3 });
		assertOpenFails(garbage);
		File empty = tmp.newFile("Empty.st1");
		assertOpenFails(empty);
	}

	/**
	 * Any Exception counts as the expected failure; a returned project fails the test with its
	 * name.
	 */
	private static void assertOpenFails(File file) {
		try {
			Project project = DecryptProjectFile.decryptProjectFile(file);
			fail("opened " + file.getName() + " as " + project);
		} catch (Exception expected) {
		}
	}
}
