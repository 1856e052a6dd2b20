/*
 * Shows a fixed-position progress screen with a message, a status label, a progress bar and a Stop
 * button; pressing Stop disables the button and restores the default cursor.
 */
package com.gallarel.dlog.themes;

import com.gallarel.util.Res;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class FinishPanel extends JPanel {
	private JLabel statusLabel = new JLabel();
	private JProgressBar progressBar = new JProgressBar();
	/**
	 * Package-private, so other classes in the themes package can reach the button directly.
	 */
	JButton stopButton = new JButton();

	public FinishPanel() {
		try {
			// A null layout means every child needs the explicit bounds set below.
			this.setLayout(null);
			final JLabel tipLabel = new JLabel(Res.get("Mix_MixingMsg"));
			tipLabel.setBounds(new Rectangle(30, 50, 420, 22));
			statusLabel.setBounds(new Rectangle(30, 120, 420, 22));
			progressBar.setStringPainted(true);
			progressBar.setBounds(new Rectangle(30, 150, 420, 26));
			stopButton.setBounds(new Rectangle(360, 270, 90, 28));
			stopButton.setText(Res.get("Stop"));
			stopButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					stopButton.setEnabled(false);
					FinishPanel.this.setCursor(Cursor.getDefaultCursor());
				}
			});
			this.add(tipLabel);
			this.add(statusLabel);
			this.add(progressBar);
			this.add(stopButton);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
