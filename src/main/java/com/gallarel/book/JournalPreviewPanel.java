package com.gallarel.book;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.Project;
import com.gallarel.util.Res;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The book preview of a journal. Like the book preview action, it asks for the cover first (or
 * takes it from the project when books show their covers); canceled is set when the user
 * cancels that question, and the preview is then not shown.
 */
@SuppressWarnings("serial")
public class JournalPreviewPanel extends BookPreviewPanel {

	public boolean canceled;

	public JournalPreviewPanel() {
		super();
		Boolean nonPhotoCover = chooseNonPhotoCover();
		canceled = nonPhotoCover == null;
		if (!canceled)
			setNonPhotoCover(nonPhotoCover.booleanValue());
	}

	/**
	 * Whether the preview shows a non-photo cover; null when the user cancels the question.
	 */
	static Boolean chooseNonPhotoCover() {
		if (FeatureMap.getInstance().get("BooksCanShowCovers")) {
			Project proj = Builder.mainDialog.getCommander().getProject();
			return Boolean.valueOf(proj.getPropertyValueBoolean("bookHasNonPhotoCover"));
		}
		JRadioButton photoCover = new JRadioButton(Res.get("preview.book.cover.photo"), true);
		JRadioButton nonPhotoCover = new JRadioButton(Res.get("preview.book.cover.nonphoto"));
		ButtonGroup g = new ButtonGroup();
		g.add(photoCover);
		g.add(nonPhotoCover);
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel(Res.get("preview.book.cover.message")));
		panel.add(Box.createVerticalStrut(10));
		panel.add(photoCover);
		panel.add(nonPhotoCover);
		ImageIcon ii = new ImageIcon(JournalPreviewPanel.class.getResource("/images/branding_icon.png"));
		int result = JOptionPane.showConfirmDialog(Builder.mainDialog.getFrame(), panel, null,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, ii);
		if (result != JOptionPane.OK_OPTION)
			return null;
		return Boolean.valueOf(nonPhotoCover.isSelected());
	}
}
