/*
 * Shows a fixed-size modal dialog telling the user that a video's rate is too high, and records
 * the user's choice in two public flags that the caller reads once the dialog hides itself.
 * Because the dialog is modal, a caller's setVisible(true) blocks until one of the Compress, Don't
 * compress or Cancel buttons hides it. setRate should run before showing, since it fills both the
 * visible HTML text and the message behind the More info button. The Print and More info buttons
 * leave the dialog open.
 */
package com.gallarel.dlog;

import com.gallarel.renderer.RichTextLaunch;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This is the video more information dialog.
 * 
 */
public class VideoRateDialog extends JDialog implements ActionListener {

	/**
	 * Read-only pane rendered as HTML (content type set in jbInit); its text comes from setRate,
	 * not from the constructor.
	 */
	protected JEditorPane textpane = new JEditorPane();
	protected JButton moreInfoBtn = new JButton();

	// This is the message built for showing video rate to the user
	protected String moreInfoString;

	protected JButton noCompressBtn = new JButton();
	protected JButton okBtn = new JButton();
	protected JButton cancelBtn = new JButton();
	protected JButton printBtn = new JButton();
	protected JLabel compressLbl;
	protected JLabel noCompressLbl;

	/**
	 * Outcomes as read by the caller: Compress gives success=true and dontCompress=false, Don't
	 * compress sets both true, and Cancel sets only dontCompress. Closing from the title bar
	 * changes neither flag.
	 */
	public boolean dontCompress = false;
	public boolean success = false;

	public VideoRateDialog() {
		// Builds an ownerless dialog with the localized title.
		this(null, Res.get("VideoRateDialogTitle"));
	}

	public VideoRateDialog(Frame frame, String title) {
		// The third argument makes the dialog modal, which jbInit sets again.
		super(frame, title, true);
		try {
			// A failure here is only printed, so the dialog may be shown partly built.
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The rate is multiplied by 8 before formatting; for example, 1.5f becomes the text "12.0"
	 * inside the VideoRateMsg template. That result is shown only through More info, while the
	 * pane always gets the fixed NewVideoRateMsg text whatever the rate.
	 */
	public void setRate(float maxRate) {
		float tmpRate = maxRate * 8f;
		String formatStr = Res.get("VideoRateMsg");
		moreInfoString = Utility.buildString(formatStr,
				String.valueOf(tmpRate));
		textpane.setText(Res.get("NewVideoRateMsg"));
	}

	protected void jbInit() throws Exception {

		this.setModal(true);
		this.setResizable(false);

		this.setSize(new Dimension(480, 272));

		// With no layout manager, every component below depends on its absolute bounds inside the
		// 480x272 non-resizable window.
		this.getContentPane().setLayout(null);
		// Pressing Enter triggers Compress.
		this.getRootPane().setDefaultButton(okBtn);

		Color bgColor = this.getBackground();
		JLabel errorLbl = new JLabel(Res.get("VideoRateDialog.VideoHigh"));
		Font font = errorLbl.getFont();
		// Bold copy of the label's default font, keeping its face and size.
		Font newFont = new Font(font.getFontName(), Font.BOLD, font.getSize());
		errorLbl.setFont(newFont);
		errorLbl.setBounds(new Rectangle(20, 14, 440, 20));

		textpane.setBackground(bgColor);
		textpane.setBounds(new Rectangle(20, 34, 440, 100)); // int x, int y,
		// int width,
		// int height
		textpane.setEditable(false);
		textpane.setContentType("text/html");

		moreInfoBtn.setText(Res.get("MoreVideoInfo"));
		moreInfoBtn.setBounds(new Rectangle(10, 205, 100, 26));
		moreInfoBtn.addActionListener(this);

		okBtn.setBounds(new Rectangle(10, 140, 110, 26));
		okBtn.setText(Res.get("Compress"));
		okBtn.addActionListener(this);
		okBtn.setDefaultCapable(true);

		compressLbl = new JLabel(Res.get("CompressText"));
		compressLbl.setBounds(new Rectangle(130, 140, 310, 26));

		noCompressBtn.setBounds(new Rectangle(10, 170, 150, 26));
		noCompressBtn.setText(Res.get("DontCompress"));
		noCompressBtn.addActionListener(this);

		noCompressLbl = new JLabel(Res.get("NoCompressText"));
		noCompressLbl.setBounds(new Rectangle(170, 170, 270, 26));

		printBtn.setBounds(new Rectangle(120, 205, 80, 26));
		printBtn.setText(Res.get("Print"));
		printBtn.addActionListener(this);

		cancelBtn.setBounds(new Rectangle(210, 205, 90, 26));
		cancelBtn.setText(Res.get("Cancel"));
		cancelBtn.addActionListener(this);

		this.getContentPane().add(errorLbl, null);
		this.getContentPane().add(textpane, null);
		this.getContentPane().add(moreInfoBtn);
		this.getContentPane().add(okBtn, null);
		this.getContentPane().add(compressLbl, null);
		this.getContentPane().add(noCompressBtn, null);
		this.getContentPane().add(noCompressLbl, null);
		this.getContentPane().add(cancelBtn, null);
		this.getContentPane().add(printBtn, null);

	}

	/**
	 * Dispatches by source identity. More info shows moreInfoString, which stays null until
	 * setRate has run.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == okBtn) {
			okBtn_actionPerformed(ae);
		} else if (ae.getSource() == cancelBtn) {
			cancelBtn_actionPerformed(ae);
		} else if (ae.getSource() == printBtn) {
			printBtn_actionPerformed(ae);
		} else if (ae.getSource() == noCompressBtn) {
			noCompressBtn_actionPerformed(ae);
		} else if (ae.getSource() == moreInfoBtn) {
			JOptionPane.showMessageDialog(this, moreInfoString);
		}
	}

	protected void okBtn_actionPerformed(ActionEvent ae) {
		success = true;
		VideoRateDialog.this.setVisible(false);
	}

	/**
	 * Cancel marks dontCompress but leaves success false, so callers can tell it apart from Don't
	 * compress.
	 */
	protected void cancelBtn_actionPerformed(ActionEvent ae) {
		dontCompress = true;
		VideoRateDialog.this.setVisible(false);
	}	

	protected void printBtn_actionPerformed(ActionEvent ae) {
		// The path is built from two resource values; if no such file exists the click does
		// nothing.
		String filePath = Res.get("DocsDir") + File.separator
				+ Res.get("VideoSettingFile");
		File file = new File(filePath);
		if (file.exists()) {
			RichTextLaunch.launchRichTextPage(file.getAbsolutePath());
		} 
	}

	/**
	 * Don't compress is a successful choice that also skips compression, so both flags are set.
	 */
	protected void noCompressBtn_actionPerformed(ActionEvent ae) {
		success = true;
		dontCompress = true;
		VideoRateDialog.this.setVisible(false);
	}
}
