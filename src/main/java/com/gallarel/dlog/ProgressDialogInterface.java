package com.gallarel.dlog;

import javax.swing.JDialog;

/**
 * Progress display driven by a background job: a current step with its own bar and label, an
 * overall bar, and a text area that echoes the job's output. Listeners are told when it is
 * cancelled.
 */
public interface ProgressDialogInterface {

	void setCurrentValue(int value);

	int getCurrentValue();

	void setCurrentMaximum(int maximum);

	int getCurrentMaximum();

	void setCurrentLabel(String text);

	/**
	 * Shows labelText followed by text.
	 */
	void setCurrentLabel(String text, String labelText);

	/**
	 * Shows labelText followed by text on the overall line.
	 */
	void setOverallLabel(String text, String labelText);

	void setOverallValue(int value);

	int getOverallValue();

	void setOverallMaximum(int maximum);

	int getOverallMaximum();

	void echoOutput(String text);

	/**
	 * Defines if the task ahead is 'indeterminate' - i.e. the number of steps it will contain is
	 * unknown
	 */
	void setIndeterminate(boolean indeterminate);

	/**
	 * @return the underlying dialog
	 */
	JDialog getJDialog();

	void addCancelListener(CancelListener listener);

	void removeCancelListener(CancelListener listener);

	/**
	 * A task process can be attached to the progress dialog.
	 */
	void setProcess(Process process);

	Process getProcess();

	boolean isCanceled();

	void cancel();

	void enableCancel(boolean enabled);

	void setVisible(boolean visible);

	void dispose();
}
