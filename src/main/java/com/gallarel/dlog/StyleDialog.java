package com.gallarel.dlog;

import com.gallarel.model.Project;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.RichTextToXML;
import com.gallarel.renderer.XMLToDocument;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Modal editor for the styled text of a text object: font, size, bold, italic, underline, colour
 * and paragraph alignment. The text lives in an XML file of the project (read with XMLToDocument,
 * written with RichTextToXML). After the dialog closes with success, the caller writes the text
 * with writeTextDocument.
 */
public class StyleDialog extends JDialog {

	private static final String[] SIZES = { "8", "10", "12", "14", "16", "18", "20", "24", "28", "32", "36", "48", "60", "72", "96" };

	public boolean success = false;

	private Project project;
	private String fileName;
	private JTextPane editor = new JTextPane();
	private JPanel alignmentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));

	/**
	 * For a new text: the editor starts empty.
	 */
	public StyleDialog(Frame owner, Project project) {
		this(owner, null, project);
	}

	/**
	 * @param fileName the text file (name in the project's temp or object folder); null for a new
	 *            text
	 */
	public StyleDialog(Frame owner, String fileName, Project project) {
		super(owner, Res.get("StyleDialog.title"), true);
		this.project = project;
		this.fileName = fileName;
		DefaultStyledDocument doc = fileName != null ? readDocument(fileName) : null;
		editor.setDocument(doc != null ? doc : new DefaultStyledDocument());
		jbInit();
		pack();
	}

	private DefaultStyledDocument readDocument(String name) {
		File file = new File(project.projUtils.getProjectTempFolder(), name);
		if (!file.exists())
			file = new File(project.projUtils.getProjectObjectFolder(), name);
		if (!file.exists())
			return null;
		try {
			Document xml = new SAXBuilder().build(file);
			XMLToDocument parser = new XMLToDocument();
			parser.walkXML(xml);
			return parser.getDoc();
		} catch (Exception e) {
			ErrorHandler.handleError(e);
			return null;
		}
	}

	private void jbInit() {
		JPanel tools = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));

		final JComboBox fontCombo = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		fontCombo.setSelectedItem(TextObject.DEFAULT_FONT.getFamily());
		fontCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String family = (String) fontCombo.getSelectedItem();
				new StyledEditorKit.FontFamilyAction(family, family).actionPerformed(
						new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, family));
				editor.requestFocusInWindow();
			}
		});
		tools.add(fontCombo);

		final JComboBox sizeCombo = new JComboBox(SIZES);
		sizeCombo.setEditable(true);
		sizeCombo.setSelectedItem(String.valueOf(TextObject.DEFAULT_FONT.getSize()));
		sizeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					int size = Integer.parseInt(String.valueOf(sizeCombo.getSelectedItem()).trim());
					new StyledEditorKit.FontSizeAction(String.valueOf(size), size).actionPerformed(
							new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, String.valueOf(size)));
				} catch (NumberFormatException nfe) {
					sizeCombo.setSelectedItem(String.valueOf(StyleConstants.getFontSize(editor.getInputAttributes())));
				}
				editor.requestFocusInWindow();
			}
		});
		tools.add(sizeCombo);

		tools.add(toolButton(new StyledEditorKit.BoldAction(), Res.get("StyleDialog.bold")));
		tools.add(toolButton(new StyledEditorKit.ItalicAction(), Res.get("StyleDialog.italic")));
		tools.add(toolButton(new StyledEditorKit.UnderlineAction(), Res.get("StyleDialog.underline")));

		JButton colorButton = new JButton(Res.get("StyleDialog.color"));
		colorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color current = StyleConstants.getForeground(editor.getInputAttributes());
				MMColorChooser chooser = new MMColorChooser(StyleDialog.this, Res.get("StyleDialog.color"), current, null);
				chooser.setVisible(true);
				Color color = chooser.getColor();
				if (color != null) {
					new StyledEditorKit.ForegroundAction("color", color).actionPerformed(
							new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "color"));
				}
				editor.requestFocusInWindow();
			}
		});
		tools.add(colorButton);

		alignmentPanel.add(toolButton(new StyledEditorKit.AlignmentAction("left", StyleConstants.ALIGN_LEFT), Res.get("StyleDialog.alignLeft")));
		alignmentPanel.add(toolButton(new StyledEditorKit.AlignmentAction("center", StyleConstants.ALIGN_CENTER), Res.get("StyleDialog.alignCenter")));
		alignmentPanel.add(toolButton(new StyledEditorKit.AlignmentAction("right", StyleConstants.ALIGN_RIGHT), Res.get("StyleDialog.alignRight")));
		tools.add(alignmentPanel);

		JScrollPane scroll = new JScrollPane(editor);
		scroll.setPreferredSize(new Dimension(520, 300));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton(Res.get("OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				success = true;
				setVisible(false);
			}
		});
		JButton cancelButton = new JButton(Res.get("Cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				success = false;
				setVisible(false);
			}
		});
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().add(tools, BorderLayout.NORTH);
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	private JButton toolButton(final StyledEditorKit.StyledTextAction action, String text) {
		JButton b = new JButton(text);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				action.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, e.getActionCommand()));
			}
		});
		b.setFocusable(false);
		return b;
	}

	/**
	 * Hides the paragraph alignment buttons, for texts that follow a line.
	 */
	public void hideAlignmentPanel(boolean hide) {
		alignmentPanel.setVisible(!hide);
	}

	/**
	 * Gives the editor a background the text object's text can be read on: dark when the text at
	 * its start is light, white otherwise.
	 */
	public void setEditorBackground(TextObject textObject) {
		DefaultStyledDocument doc = textObject.readDocument();
		Color text = doc != null && doc.getLength() > 0
				? StyleConstants.getForeground(doc.getCharacterElement(0).getAttributes())
				: TextObject.DEFAULT_FONTCOLOR;
		float[] hsb = Color.RGBtoHSB(text.getRed(), text.getGreen(), text.getBlue(), null);
		editor.setBackground(hsb[2] > 0.8f && hsb[1] < 0.3f ? Color.DARK_GRAY : Color.WHITE);
	}

	/**
	 * The file the text was read from or last written to: a full path after writeTextDocument,
	 * the name passed in before.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Writes the edited text to a new file in the project's temp folder.
	 *
	 * @return false when it could not be written
	 */
	public boolean writeTextDocument() {
		try {
			File file = new File(FileUtils.generateFilename(project.projUtils.getProjectTempFolder(), ".srw"));
			new RichTextToXML().writeDocumentToXML((DefaultStyledDocument) editor.getStyledDocument(), file.getAbsolutePath());
			fileName = file.getAbsolutePath();
			return true;
		} catch (Exception e) {
			ErrorHandler.handleError(e);
			return false;
		}
	}

	/**
	 * Writes the edited text for the text object, which then points at the new file.
	 */
	public void writeTextDocument(TextObject textObject) {
		textObject.writeDocument((DefaultStyledDocument) editor.getStyledDocument());
		fileName = new File(project.projUtils.getProjectTempFolder(), textObject.getPropertyValue("fileName")).getAbsolutePath();
	}
}
