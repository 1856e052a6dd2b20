package com.gallarel.book;

import com.gallarel.util.Messages;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog that asks which pages (up to three) the preview of the owner panel shows. The
 * pages are numbered from 1; confirmed is set when the dialog is left with OK.
 */
final class PageSelectionDialog
extends JDialog
implements ActionListener
{
/**
 * The page check boxes; pageSelector is the same list.
 */
final PageList pageList;
final PageList pageSelector;
boolean confirmed = false;
private JButton okButton = new JButton(Messages.get("OK"));
private JButton cancelButton = new JButton(Messages.get("Cancel"));

PageSelectionDialog(PagePreviewPanel owner, JFrame frame)
{
	super(frame, true);
	setTitle(Messages.get("CardPreviewTitle"));
	pageList = new PageList(owner.pageCount);
	pageSelector = pageList;
	JPanel content = new JPanel(new BorderLayout(0, 10));
	content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	content.add(new JLabel("Choose up to three pages to preview:"), BorderLayout.NORTH);
	content.add(new JScrollPane(pageList), BorderLayout.CENTER);
	JPanel buttons = new JPanel();
	buttons.add(cancelButton);
	buttons.add(okButton);
	content.add(buttons, BorderLayout.SOUTH);
	okButton.addActionListener(this);
	cancelButton.addActionListener(this);
	setContentPane(content);
	pack();
	setLocationRelativeTo(frame);
}

public final void actionPerformed(ActionEvent e)
{
	confirmed = e.getSource() == okButton;
	setVisible(false);
}

/**
 * One check box a page.
 */
static final class PageList
extends JPanel
{
	private JCheckBox[] boxes;

	PageList(int pageCount)
	{
		super(new GridLayout(0, 1));
		boxes = new JCheckBox[pageCount];
		for (int i = 0; i < pageCount; i++)
		{
			boxes[i] = new JCheckBox("Page " + (i + 1), i < 3);
			add(boxes[i]);
		}
	}

	/**
	 * The ticked page numbers, from 1, in order.
	 */
	int[] getSelectedPages()
	{
		int count = 0;
		for (JCheckBox box : boxes)
			if (box.isSelected()) count++;
		int[] pages = new int[count];
		int n = 0;
		for (int i = 0; i < boxes.length; i++)
			if (boxes[i].isSelected()) pages[n++] = i + 1;
		return pages;
	}
}
}
