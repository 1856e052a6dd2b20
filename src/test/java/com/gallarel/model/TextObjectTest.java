package com.gallarel.model;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.io.File;
import java.util.Arrays;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A text object's styled text stored the way the editor stores it (writeDocument) and read back, and
 * the missing fonts it reports to a check that starts with no list (unlocking a page, printing).
 */
public class TextObjectTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void styledTextSurvivesItsStoredForm() throws Exception {
		Project project = new Project(new File(tmp.getRoot(), "Album" + File.separator + "Album.st1"));
		Category section = new Category("Section", project, true);
		project.addSubComponent(section);
		TextObject text = new TextObject(section);

		DefaultStyledDocument doc = new DefaultStyledDocument();
		SimpleAttributeSet plain = new SimpleAttributeSet();
		StyleConstants.setFontFamily(plain, "Serif");
		StyleConstants.setFontSize(plain, 30);
		SimpleAttributeSet bold = new SimpleAttributeSet(plain);
		StyleConstants.setBold(bold, true);
		StyleConstants.setItalic(bold, true);
		StyleConstants.setForeground(bold, new Color(200, 10, 20));
		bold.addAttribute(TextAttribute.SIZE, Float.valueOf(10.5f));
		SimpleAttributeSet under = new SimpleAttributeSet(plain);
		StyleConstants.setUnderline(under, true);
		under.addAttribute(TextObject.getTrackingAttr(), Float.valueOf(0.1f));
		doc.insertString(0, "Hello ", plain);
		doc.insertString(6, "world", bold);
		doc.insertString(11, "\nSecond & <line>", under);
		SimpleAttributeSet centered = new SimpleAttributeSet();
		StyleConstants.setAlignment(centered, StyleConstants.ALIGN_CENTER);
		doc.setParagraphAttributes(12, 1, centered, false);

		text.writeDocument(doc);
		String fileName = text.getPropertyValue("fileName");
		assertTrue(new File(project.projUtils.getProjectTempFolder(), fileName).isFile());

		DefaultStyledDocument read = text.readDocument();
		assertNotSame(doc, read);
		assertEquals("Hello world\nSecond & <line>", read.getText(0, read.getLength()));
		AttributeSet first = read.getCharacterElement(0).getAttributes();
		assertEquals("Serif", StyleConstants.getFontFamily(first));
		assertEquals(30, StyleConstants.getFontSize(first));
		assertFalse(StyleConstants.isBold(first));
		AttributeSet world = read.getCharacterElement(7).getAttributes();
		assertTrue(StyleConstants.isBold(world));
		assertTrue(StyleConstants.isItalic(world));
		assertEquals(new Color(200, 10, 20), StyleConstants.getForeground(world));
		assertEquals(Float.valueOf(10.5f), world.getAttribute(TextAttribute.SIZE));
		AttributeSet second = read.getCharacterElement(14).getAttributes();
		assertTrue(StyleConstants.isUnderline(second));
		assertEquals(Float.valueOf(0.1f), second.getAttribute(TextObject.getTrackingAttr()));
		assertEquals(StyleConstants.ALIGN_CENTER, StyleConstants.getAlignment(read.getParagraphElement(14).getAttributes()));
		assertEquals(StyleConstants.ALIGN_LEFT, StyleConstants.getAlignment(read.getParagraphElement(0).getAttributes()));
	}

	@Test
	public void runOfOneCharacterThatXmlCannotHoldIsLeftOut() throws Exception {
		Project project = new Project(new File(tmp.getRoot(), "Album" + File.separator + "Album.st1"));
		TextObject text = new TextObject(project);
		DefaultStyledDocument doc = new DefaultStyledDocument();
		SimpleAttributeSet plain = new SimpleAttributeSet();
		SimpleAttributeSet bold = new SimpleAttributeSet();
		StyleConstants.setBold(bold, true);
		// a line break pasted from a word processor comes as a vertical tab
		doc.insertString(0, "Hello", plain);
		doc.insertString(5, "\u000B", bold);
		doc.insertString(6, "world", plain);

		text.writeDocument(doc);
		DefaultStyledDocument read = text.readDocument();
		assertEquals("Helloworld", read.getText(0, read.getLength()));
	}

	@Test
	public void onlyFontsThisMachineLacksAreReportedMissing() throws Exception {
		Project project = new Project(new File(tmp.getRoot(), "Album" + File.separator + "Album.st1"));
		TextObject text = new TextObject(project);
		DefaultStyledDocument doc = new DefaultStyledDocument();
		SimpleAttributeSet installed = new SimpleAttributeSet();
		StyleConstants.setFontFamily(installed, "Serif");
		doc.insertString(0, "Hello", installed);
		text.writeDocument(doc);
		assertNull(text.checkForMissingFonts(null));

		SimpleAttributeSet lacking = new SimpleAttributeSet();
		StyleConstants.setFontFamily(lacking, "No Such Family");
		doc.insertString(5, " world", lacking);
		text.writeDocument(doc);
		assertEquals(Arrays.asList("No Such Family"), text.checkForMissingFonts(null));
	}
}
