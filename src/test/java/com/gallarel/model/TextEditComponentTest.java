package com.gallarel.model;

import static org.junit.Assert.*;

import com.gallarel.framework.AlbumEditPanelInterface;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.ccControls.TextControlsInterface;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_PropertyEditTest;

import java.awt.font.TextAttribute;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Text selected in a text box's editor on the canvas, sized from the text panel the way the
 * style editor hands the panel's size on, and the text stored when the editor closes.
 */
public class TextEditComponentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The size the text panel shows; setFontSize records what the editor shows there. */
	private String panelSize;

	/** The main window as the editor sees it: its canvas and its edit panel. */
	private static class Main extends Undo_PropertyEditTest.Main {
		ProjectCanvas canvas;
		AlbumEditPanelInterface editPanel;
		public ProjectCanvas getCanvas() { return canvas; }
		public AlbumEditPanelInterface getAlbumEditPanel() { return editPanel; }
	}

	@After
	public void dropMainDialog() {
		Builder.mainDialog = null;
	}

	/** The main window's canvas, left unbuilt: its constructor needs a display (DropTarget). */
	private static ProjectCanvas unbuiltCanvas() throws Exception {
		ProjectCanvas canvas = Undo_PropertyEditTest.unbuilt(ProjectCanvas.class);
		Field scale = ProjectCanvas.class.getDeclaredField("scale");
		scale.setAccessible(true);
		scale.set(canvas, new java.awt.geom.Point2D.Double(1, 1));
		return canvas;
	}

	/** A text box on the canvas in a section of a new album, holding the words typed with the attributes. */
	private TextObject typed(ProjectCanvas canvas, String words, AttributeSet attributes) throws Exception {
		Project project = new Project(new File(tmp.getRoot(), "Album" + File.separator + "Album.st1"));
		Category section = new Category("Section", project, true);
		project.addSubComponent(section);
		TextObject text = new TextObject(section);
		text.setBoundary(new java.awt.Rectangle(200, 200, 200, 200));
		text.parent = canvas;
		DefaultStyledDocument typed = new DefaultStyledDocument();
		typed.insertString(0, words, attributes);
		text.writeDocument(typed);
		return text;
	}

	@Test
	public void sizeGoesToTheSelectedTextOnly() throws Exception {
		final ProjectCanvas canvas = unbuiltCanvas();
		final TextControlsInterface panel = (TextControlsInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { TextControlsInterface.class }, (p, m, a) -> {
					if (m.getName().equals("getFontSize"))
						return panelSize;
					if (m.getName().equals("setFontSize"))
						panelSize = (String) a[0];
					return null;
				});
		final AlbumEditPanelInterface editPanel = (AlbumEditPanelInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { AlbumEditPanelInterface.class }, (p, m, a) -> m.getName().equals("getTextControlsInterface") ? panel : null);
		Main main = new Main();
		main.canvas = canvas;
		main.editPanel = editPanel;
		Builder.mainDialog = main;

		SimpleAttributeSet small = new SimpleAttributeSet();
		StyleConstants.setFontSize(small, 8);
		TextObject text = typed(canvas, "Hello wrold summer holiday", small);

		TextEditComponent editor = new TextEditComponent(text);
		editor.setSelectionStart(12);
		editor.setSelectionEnd(18);
		panelSize = "28";
		editor.setTextSize();
		DefaultStyledDocument edited = (DefaultStyledDocument) editor.getStyledDocument();
		assertEquals(28, StyleConstants.getFontSize(edited.getCharacterElement(12).getAttributes()));
		assertEquals(8, StyleConstants.getFontSize(edited.getCharacterElement(11).getAttributes()));
		assertEquals(8, StyleConstants.getFontSize(edited.getCharacterElement(18).getAttributes()));

		// A size out of range changes no text; the panel shows the selection's size again.
		panelSize = "2";
		editor.setTextSize();
		assertEquals("28", panelSize);
		assertEquals(28, StyleConstants.getFontSize(edited.getCharacterElement(12).getAttributes()));

		// What the editor holds is stored as the text's document.
		text.writeDocument(edited);
		DefaultStyledDocument stored = text.readDocument();
		AttributeSet summer = stored.getCharacterElement(14).getAttributes();
		assertEquals(28, StyleConstants.getFontSize(summer));
		assertEquals(8, StyleConstants.getFontSize(stored.getCharacterElement(0).getAttributes()));
		assertEquals("Hello wrold summer holiday", stored.getText(0, stored.getLength()));
	}

	@Test
	public void trackingGoesToTheSelectedText() throws Exception {
		final TextControlsInterface panel = (TextControlsInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { TextControlsInterface.class }, (p, m, a) -> m.getName().equals("getTracking") ? 0.1f : null);
		Main main = new Main();
		main.canvas = unbuiltCanvas();
		main.editPanel = (AlbumEditPanelInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { AlbumEditPanelInterface.class }, (p, m, a) -> m.getName().equals("getTextControlsInterface") ? panel : null);
		Builder.mainDialog = main;

		TextObject text = typed(main.canvas, "Hello summer", new SimpleAttributeSet());

		// the text panel's tracking box, as StyleEditor.setTracking hands it on while editing
		TextEditComponent editor = new TextEditComponent(text);
		editor.setSelectionStart(6);
		editor.setSelectionEnd(12);
		editor.setTracking();
		DefaultStyledDocument edited = (DefaultStyledDocument) editor.getStyledDocument();
		assertEquals(0.1f, edited.getCharacterElement(8).getAttributes().getAttribute(TextAttribute.TRACKING));
		assertNull(edited.getCharacterElement(2).getAttributes().getAttribute(TextAttribute.TRACKING));
	}
}
