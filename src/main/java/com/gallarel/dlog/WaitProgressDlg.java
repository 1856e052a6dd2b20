/*
 * Shows a modal dialog with one progress bar while a Callable runs on a SwingWorker background
 * thread, and blocks the caller until the task ends. centerScreen positions the dialog, starts the
 * worker and then shows the dialog; the worker's done() hides it again. Progress setters called
 * from the task post their bar updates to the event thread. Each value update restarts a one-shot
 * timer that switches the bar to indeterminate after ten seconds without a new value. Of the
 * progress interface, only the current value and maximum take effect; most other members are empty
 * or return constants.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class WaitProgressDlg extends JDialog implements ProgressDialogInterface {


	private JProgressBar progressBar = new JProgressBar();
	/**
	 * Set in centerScreen and cleared in the worker's done().
	 */
	SwingWorker worker;
	
	
	private Callable<Boolean> task;
	/**
	 * One-shot timer created in initComponents, restarted by each setCurrentValue and stopped at
	 * the end of runTask.
	 */
	private Timer indeterminateTimer;
	
	public WaitProgressDlg(JDialog parent, String title, Callable<Boolean> task) {
		super(parent);
		this.task = task;
		// Setup failures are reported, not thrown, so construction still completes.
		try {
			setTitle(title);
			initComponents();
			pack();
		} catch (Exception e) {
			ErrorHandler.handleError(e.toString());
			
		}

	}     
	
	public WaitProgressDlg(JFrame parent, String title, Callable<Boolean> task) {
		super(parent);
		this.task = task;
		try {
			setTitle(title);
			initComponents();
			pack();
		} catch (Exception e) {
			ErrorHandler.handleError(e.toString());
		}

	}  
	
	public void centerScreen(){
		
		// When the parent window is hidden, the dialog is centred on Builder.mainDialog's frame
		// instead.
		if(getParent().isVisible()){
			setLocationRelativeTo(getParent());
		}else {
			setLocationRelativeTo(Builder.mainDialog.getFrame());
		}
		
		WaitProgressDlg dlg = this;
		worker = new SwingWorker() {
			@Override
			protected final Object doInBackground() throws Exception {
				dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				return dlg.runTask();
			}

			@Override
			protected final void done() {
				dlg.setCursor(Cursor.getDefaultCursor());
				// setVisible(false) here releases the blocking setVisible(true) call in
				// centerScreen.
				dlg.worker = null;
				dlg.setVisible(false);
			}
		};
		// The worker must start before setVisible(true), because a modal dialog's setVisible
		// blocks until the dialog is hidden; starting it afterwards would never run the task.
		dlg.worker.execute();
		setVisible(true);
	}
	

	

	private void initComponents() throws Exception {

		// Being modal makes centerScreen block, and because close requests are ignored, the dialog
		// disappears only when the worker finishes or an error hides it.
		this.setModal(true);
		this.setResizable(false);
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		// The same 300x20 size is used as the preferred, minimum and maximum size, so the bar
		// keeps one fixed size.
		Dimension stdDim = new Dimension(300, 20);
		progressBar.setPreferredSize(stdDim);
		progressBar.setMinimumSize(stdDim);
		progressBar.setMaximumSize(stdDim);
		
		
		progressBar.setStringPainted(true);
		
	

		   
		JPanel panel= new JPanel();
	    panel.setBorder(new EmptyBorder(5, 5, 5, 5));
	    panel.add(progressBar);
		getContentPane().add(panel);
		
		// switch to indeterminate mode when no progress is reported for 10 seconds
		indeterminateTimer = new Timer(10000, new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				setIndeterminate(true);
			}
		});
		// Fires once per restart instead of toggling every ten seconds.
		indeterminateTimer.setRepeats(false);
		


	}
	
	/**
	 * Runs on the worker thread. Setting the value to 0 also starts the inactivity timer. The
	 * task's Boolean result is ignored and null is always returned.
	 */
	final Object runTask() {
		try {
			setCurrentValue(0);
			if (task != null) {
				// (Caution:) Synchronous execution
				task.call();
			}
		} catch (OutOfMemoryError e) {
			// Hides the dialog on the event thread before reporting the error; done() hides it
			// again afterwards.
			hideLater();
			ErrorHandler.handleError(
					e,
					Res.get("ViewHResImageDlg.OutOfMemory"));
		} catch (Throwable e) {
			hideLater();
			ErrorHandler.handleError(e);
		}
		// Runs after both success and failure, so a stale timer cannot flip the bar to
		// indeterminate later.
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				indeterminateTimer.stop();
				progressBar.setIndeterminate(false);
			}
		});
        return null;
	}

	private void hideLater() {
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				setVisible(false);
			}
		});
	}
	
	

	@Override
	public synchronized void echoOutput(String word) {
	
		
	}

	/**
	 * Reads the bar directly, so updates still queued by setCurrentValue are not yet visible here.
	 */
	@Override
	public synchronized int getCurrentValue() {
		return progressBar.getValue();
	}

	@Override
	public synchronized int getOverallValue() {
		return -1;
	}



	@Override
	public synchronized int getCurrentMaximum() {
	
		return progressBar.getMaximum();
	}

	@Override
	public synchronized void setCurrentMaximum(final int maximum) {
		// Posted to the event thread because callers run on the worker thread.
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				progressBar.setMaximum(maximum);
			}
		});
		
	}

	@Override
	public int getOverallMaximum() {	
		return -1;
	}

	@Override
	public void setOverallMaximum(int maximum) {
	
		
	}

	@Override
	public synchronized void setCurrentLabel(String label) {
	
		
	}

	@Override
	public synchronized void setOverallValue(int j) {
	
		
	}

	@Override
	public synchronized void setCurrentValue(final int value) {
		// Example: if the task reports 40 and then nothing for 10000 ms, the bar shows 40 until
		// the timer fires and switches it to indeterminate; a later value switches it back.
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				progressBar.setIndeterminate(false);
				progressBar.setValue(value);
				indeterminateTimer.restart();
			}
		});
		
	}

	@Override
	public JDialog getJDialog() {
		
		return this;
	}

	@Override
	public void setIndeterminate(final boolean indeterminate) {
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				progressBar.setIndeterminate(indeterminate);
			}
		});
	}

	@Override
	public void addCancelListener(CancelListener listener) {
		
		
	}

	@Override
	public void removeCancelListener(CancelListener listener) {
	
		
	}

	@Override
	public void setProcess(Process process) {
		
		
	}

	@Override
	public Process getProcess() {
		
		return null;
	}

	@Override
	public void setCurrentLabel(String labelText, String finalDetails) {
	
		
	}

	@Override
	public void setOverallLabel(String labelText, String finalDetails) {
	
		
	}

	/**
	 * Cancel support is absent: listeners are ignored and this always reports not cancelled.
	 */
	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void cancel() {
	
		
	}

	@Override
	public void enableCancel(boolean enable) {
	
		
	}

	

}
