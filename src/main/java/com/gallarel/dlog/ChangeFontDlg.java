package com.gallarel.dlog;

import com.gallarel.model.PageObject;
import com.gallarel.model.TextObject;
import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;

/**
 * Modal dialog that sets the font of every text of the project at once. Each of font, size, style
 * and colour is changed only when its box is ticked; the getters give null, 0 or -1 for the others.
 * It opens on the font of the selected text, when one is given.
 */
public class ChangeFontDlg extends JDialog {

	public boolean success = false;

	private JCheckBox fontBox = new JCheckBox(Res.get("ChangeFontDlg.font"));
	private JCheckBox sizeBox = new JCheckBox(Res.get("ChangeFontDlg.size"));
	private JCheckBox styleBox = new JCheckBox(Res.get("ChangeFontDlg.style"));
	private JCheckBox colorBox = new JCheckBox(Res.get("ChangeFontDlg.color"));
	private JComboBox fontCombo = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
	private JSpinner sizeSpinner = new JSpinner(new SpinnerNumberModel(24, 4, 400, 1));
	private JComboBox styleCombo = new JComboBox(new String[] { Res.get("ChangeFontDlg.plain"), Res.get("ChangeFontDlg.bold"),
			Res.get("ChangeFontDlg.italic"), Res.get("ChangeFontDlg.boldItalic") });
	private JButton colorButton = new JButton(" ");
	private Color color = TextObject.DEFAULT_FONTCOLOR;

	/**
	 * @param selected the selected text, or null
	 */
	public ChangeFontDlg(Frame owner, PageObject selected) {
		super(owner, Res.get("ChangeFontDlg.title"), true);
		Font font = TextObject.DEFAULT_FONT;
		if (selected instanceof TextObject) {
			DefaultStyledDocument doc = ((TextObject) selected).readDocument();
			if (doc != null && doc.getLength() > 0) {
				AttributeSet attrs = doc.getCharacterElement(0).getAttributes();
				font = new Font(StyleConstants.getFontFamily(attrs),
						(StyleConstants.isBold(attrs) ? Font.BOLD : 0) | (StyleConstants.isItalic(attrs) ? Font.ITALIC : 0),
						StyleConstants.getFontSize(attrs));
				color = StyleConstants.getForeground(attrs);
			}
		}
		fontCombo.setSelectedItem(font.getFamily());
		sizeSpinner.setValue(Integer.valueOf(font.getSize()));
		styleCombo.setSelectedIndex(font.getStyle());
		colorButton.setBackground(color);
		colorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MMColorChooser chooser = new MMColorChooser(ChangeFontDlg.this, Res.get("ChangeFontDlg.color"), color, null);
				chooser.setVisible(true);
				if (chooser.getColor() != null) {
					color = chooser.getColor();
					colorButton.setBackground(color);
					colorBox.setSelected(true);
				}
			}
		});

		JPanel form = new JPanel(new GridLayout(4, 2, 5, 5));
		form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		form.add(fontBox);
		form.add(fontCombo);
		form.add(sizeBox);
		form.add(sizeSpinner);
		form.add(styleBox);
		form.add(styleCombo);
		form.add(colorBox);
		form.add(colorButton);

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
		getRootPane().setDefaultButton(okButton);

		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/** The font family, or null when it is not to change. */
	public String getChosenFont() {
		return fontBox.isSelected() ? (String) fontCombo.getSelectedItem() : null;
	}

	/** The size in points, or 0 when it is not to change. */
	public float getChosenSize() {
		return sizeBox.isSelected() ? ((Number) sizeSpinner.getValue()).floatValue() : 0f;
	}

	/** The style (Font.PLAIN, BOLD, ITALIC or both), or -1 when it is not to change. */
	public int getChosenStyle() {
		return styleBox.isSelected() ? styleCombo.getSelectedIndex() : -1;
	}

	/** The colour, or null when it is not to change. */
	public Color getChosenColor() {
		return colorBox.isSelected() ? color : null;
	}
}
