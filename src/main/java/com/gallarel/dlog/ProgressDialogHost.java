package com.gallarel.dlog;

import javax.swing.JDialog;

/**
 * Progress display driven by a background task. The task polls isCancelled between steps, and
 * listeners are told when the dialog is cancelled.
 */
public interface ProgressDialogHost {

	void setMessage(String text);

	/**
	 * Sets the maximum value for the progress bar.
	 */
	void setMaximum(int max);

	void setProgress(int pos);

	void setStatus(String display);

	/**
	 * Sets two lines of status text at once.
	 */
	void setStatusDetail(String displayn, String displayp);

	/**
	 * @return current step within a task
	 */
	int getProgress();

	/**
	 * Gets the number of actions required in the current task
	 */
	int getStepCount();

	/**
	 * Gets the total number of tasks to be performed
	 */
	int getTotal();

	/**
	 * Sets the number of actions required to complete the current task
	 */
	void setStepCount(int total);

	/**
	 * The print task uses this as the base when it raises the total by one for each extra spanned
	 * tile.
	 */
	int getCount();

	/**
	 * Sets the total number of tasks to be performed
	 */
	void setTotal(int total);

	/**
	 * @return the underlying dialog
	 */
	JDialog getDialog();

	/**
	 * Defines if the task ahead is 'indeterminate' - i.e. the number of steps
	 * it will contain is unknown
	 */
	void setIndeterminate(boolean b);

	/**
	 * A CancelListener allows other objects to know when the dialog has been cancelled.
	 */
	void addCancelListener(CancelListener listener);

	void removeCancelListener(CancelListener listener);

	/**
	 * A task process can be attached to the progress dialog.
	 */
	void setProcess(Process process);

	/**
	 * @return the attached process
	 */
	Process getProcess();

	/**
	 * @return true if the dialog has been canceled
	 */
	boolean isCancelled();

	/**
	 * Sets the dialog cancelable flag.
	 */
	void setCancelable(boolean cancelable);
}
