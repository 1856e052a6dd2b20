/*
 * Shows a modal page picker that wraps PageSelectionPanel with OK and Cancel. OK stays disabled
 * until the panel's selection count falls between minPages and maxPages (1 to 3 unless changed),
 * and this is checked on every property change the panel fires. okSelected records whether OK
 * closed the dialog. The caller then reads the choice through getSelectedPageNumbers or
 * getPageRange.
 */
package com.gallarel.dlog;

import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.print.attribute.standard.PageRanges;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class PageChooserDlog extends JDialog implements ActionListener {

	private JButton cancelButton;
	private JButton okButton;
	protected PageSelectionPanel pagesSelectionPanel;
	private WizardDialogInterface wizard;
	public boolean okSelected = false;

	private int minPages = 1;
	private int maxPages = 3;

	public PageChooserDlog(Frame parent, String title, String message, ImageIcon image, String lastExportedPages) {
		super(parent);

		// dialog settings
		this.setModal(true);
		this.setResizable(false);
		this.getContentPane().setLayout(new BorderLayout());
		this.setTitle(title);

		// ----------------------------------------
		// Heading
		DialogHeaderPanel dialogHeaderPanel1 = new DialogHeaderPanel(title, message, image);
		this.getContentPane().add(dialogHeaderPanel1, BorderLayout.NORTH);
		// ----------------------------------------
		// ----------------------------------------
		// Buttons
		//Cancel
		cancelButton = new JButton(Res.get("Cancel"));
		cancelButton.addActionListener(this);
		//OK
		okButton = new JButton(Res.get("OK"));
		okButton.addActionListener(this);
		//Button panel
		Box box = Box.createHorizontalBox();
		box.setBorder(BorderFactory.createEmptyBorder(4, 0, 6, 10));
		box.add(Box.createHorizontalGlue());
		box.add(cancelButton);
		box.add(Box.createHorizontalStrut(5));
		box.add(okButton);

		this.getContentPane().add(box, BorderLayout.SOUTH);

		// set the default ok, cancel
		wizard = new WizardDialogInterfaceImpl(okButton, null);
		// The wizard's next action controls okButton, so OK starts disabled until the panel
		// reports a qualifying selection.
		wizard.setNextEnabled(false);
		// ----------------------------------------
		JPanel pagesPanel = new JPanel(new BorderLayout());
		pagesSelectionPanel = new PageSelectionPanel(wizard, lastExportedPages);
		pagesSelectionPanel.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				int selection = pagesSelectionPanel.getSelectionCount();
				// The limits are read on each event. With the defaults, 0 or 4 selected pages
				// disable OK and 1 to 3 enable it.
				wizard.setNextEnabled(selection >= minPages && selection <= maxPages);
			}
		});
		pagesPanel.add(pagesSelectionPanel, BorderLayout.CENTER);

		this.getContentPane().add(pagesPanel, BorderLayout.CENTER);

		//----------------------------------------
		new SetDialogDefault(this, okButton);
		// Packing runs after all content is added, so the fixed, non-resizable size fits the
		// header, panel and buttons.
		this.pack();
		this.setLocationRelativeTo(getParent());

	}

	/**
	 * Cancel and closing the window both leave okSelected false.
	 */
	public void actionPerformed(ActionEvent actionevent) {
		if (actionevent.getSource().equals(okButton)) {
			okSelected = true;
			this.setVisible(false);
		} else if (actionevent.getSource().equals(cancelButton)) {
			this.setVisible(false);
		}
	}

	/**
	 * The new limit applies from the next property change; the current OK state is not re-checked
	 * here.
	 */
	public void setMinPages(int min) {
		this.minPages = min;
	}

	public void setMaxPages(int max) {
		this.maxPages = max;
	}

	public int[] getSelectedPageNumbers() {
		return pagesSelectionPanel.getSelectedPageNumbers();
	}
	
	public String getPageRange() {
		
		PageRanges pageRanges = pagesSelectionPanel.getPrintRange();
		String range = "";
		// Returns an empty string when the panel has no print range.
		if(pageRanges != null )
			range = pageRanges.toString();
		return range;
	}
}
