package com.gallarel.dlog;

import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows an HTML report (analysis results, supply lists, logs) with Print and Close buttons. With
 * the continue-anyway option shown, a caller reads canContinueAnyway() after the dialog closes.
 */
public class PrintHtmlDialog extends JDialog {

	private JEditorPane htmlPane = new JEditorPane();
	private JButton continueButton = new JButton();
	private boolean continueAnyway = false;

	public PrintHtmlDialog(Frame owner) {
		super(owner);
		htmlPane.setContentType("text/html");
		htmlPane.setEditable(false);
		JScrollPane scroll = new JScrollPane(htmlPane);
		scroll.setPreferredSize(new Dimension(500, 400));

		JButton printButton = new JButton(Res.get("Print"));
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					htmlPane.print();
				} catch (PrinterException ex) {
					ErrorHandler.handleError(ex);
				}
			}
		});
		continueButton.setText(Res.get("PrintHtmlDialog.ContinueAnyway"));
		continueButton.setVisible(false);
		continueButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				continueAnyway = true;
				setVisible(false);
			}
		});
		JButton closeButton = new JButton(Res.get("Close"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				continueAnyway = false;
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(printButton);
		buttons.add(continueButton);
		buttons.add(closeButton);

		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	public void setHtmlText(String html) {
		htmlPane.setText(html);
		htmlPane.setCaretPosition(0);
	}

	/**
	 * Adds a button that closes the dialog and lets the caller go on despite the report.
	 */
	public void showContinueAnywayOption() {
		continueButton.setVisible(true);
	}

	public boolean canContinueAnyway() {
		return continueAnyway;
	}

	/**
	 * Centres the dialog on its owner and shows it.
	 */
	public void centerScreen() {
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}
}
