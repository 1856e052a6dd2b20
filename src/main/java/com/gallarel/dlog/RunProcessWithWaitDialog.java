package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.util.RunProcess;
import com.gallarel.util.SwingWorkerVariant;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * Modal "please wait" dialog: shows a message and a busy bar while a RunProcess runs on its own
 * thread, and closes itself when the process has ended.
 */
public class RunProcessWithWaitDialog extends JDialog {

	private RunProcess process;
	private JLabel messageLabel = new JLabel();
	private volatile boolean done;

	public RunProcessWithWaitDialog(RunProcess process, String message, String title) {
		super(ownerFrame(), title, true);
		this.process = process;
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		messageLabel.setText(message);
		messageLabel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		bar.setBorder(BorderFactory.createEmptyBorder(0, 15, 15, 15));
		getContentPane().add(messageLabel, BorderLayout.CENTER);
		getContentPane().add(bar, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getOwner());
	}

	private static Frame ownerFrame() {
		return Builder.mainDialog != null ? Builder.mainDialog.getFrame() : null;
	}

	/**
	 * Changes the message and the title shown by the next doProcessWithDialog.
	 */
	public void setMessage(String message, String title) {
		messageLabel.setText(message);
		setTitle(title);
		pack();
	}

	/**
	 * Runs the process and shows the dialog until it has ended; returns after that.
	 */
	public void doProcessWithDialog() {
		done = false;
		SwingWorkerVariant worker = new SwingWorkerVariant(getOwner()) {
			protected void doNonUILogic() throws RuntimeException {
				process.runThisProcess();
			}

			protected void doUIUpdateLogic() throws RuntimeException {
				done = true;
				setVisible(false);
			}
		};
		worker.start();
		if (!done) {
			setVisible(true);
		}
	}
}
