/*
 * Sends StyleEditor a Font Size action from an editable combo box holding xyz, with the editor
 * bound to a text box and a document whose text is 12 points, and checks that the box shows 12
 * afterwards. The main window is a stub whose only change is its canvas. The editor's message is
 * modal, so actionPerformed returns only after it closes. A Swing timer started before the call
 * presses OK on it from the event loop that the modal dialog keeps running.
 */
package com.gallarel.framework;

import static org.junit.Assert.*;

import com.gallarel.model.Category;
import com.gallarel.model.Project;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_PropertyEditTest;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.After;
import org.junit.Test;

/**
 * A text box's Size field as the style editor takes it: a size that is no number is refused with
 * the editor's message, and the field shows the text's size again (the text editor reads it).
 */
public class StyleEditorTest {

	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
	}

	@Test
	public void aSizeThatIsNoNumberPutsTheTextsSizeBack() throws Exception {
		ProjectCanvas canvas = new ProjectCanvas();
		Builder.mainDialog = new Undo_PropertyEditTest.Main() {
			public ProjectCanvas getCanvas() { return canvas; }
		};
		Project project = new Project();
		TextObject text = new TextObject(new Category("Section", project, true));
		DefaultStyledDocument doc = new DefaultStyledDocument();
		SimpleAttributeSet size = new SimpleAttributeSet();
		StyleConstants.setFontSize(size, 12);
		// Hello at 12 points: 12 is the size the field must fall back to.
		doc.insertString(0, "Hello", size);
		StyleEditor.INSTANCE.setEdit(text, doc);
		JComboBox<String> field = new JComboBox<String>(new String[] { "8", "12" });
		field.setEditable(true);
		// Typed text that no number can be read from, so the editor must refuse it.
		field.setSelectedItem("xyz");

		// Every 100 ms, each showing JDialog is taken to hold a JOptionPane as its first part, and
		// is answered OK.
		Timer ok = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog)
					((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.OK_OPTION);
		});
		ok.start();
		StyleEditor.INSTANCE.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "Font Size"));
		// Stopped once the message has closed, so the timer does not reach dialogs of later tests.
		ok.stop();
		// Compared as a string, the form the field's own items take.
		assertEquals("12", field.getSelectedItem());
	}
}
