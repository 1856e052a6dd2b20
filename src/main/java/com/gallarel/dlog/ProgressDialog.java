/*
 * Shows a progress window with two bars, a "current" bar for the step and an "overall" bar for the
 * tasks, under an optional header, plus a log area that the details button shows or hides. Worker
 * threads call the setters, and each setter posts its change to the Swing event thread with
 * invokeLater, so calls take effect later and in the order they were made. The getters read the
 * bars directly on the calling thread. Cancelling, from the confirmed Cancel button or from
 * cancel(), sets a volatile flag, tells each registered CancelListener and then hides the dialog.
 * The alias methods at the end map ProgressDialogHost names onto these same two bars.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

public class ProgressDialog extends FadeDialog implements ProgressDialogInterface, ProgressDialogHost, ActionListener
{
	private JTextArea logArea;
	private JProgressBar currentBar, overallBar;
	private JLabel currentLabel, overallLabel;
    private JPanel headerPanel;
	/**
	 * Holds the CancelListener entries that cancelOperation notifies, in the order they were
	 * added.
	 */
	protected EventListenerList listenerList = new EventListenerList();
	private Process process;
	/**
	 * Volatile so that a worker thread polling isCanceled sees the write made inside
	 * cancelOperation's worker.
	 */
	private volatile boolean canceled = false;
	private JPanel detailPanel;
	/**
	 * The content pane's preferred size after building, with a width of at least 500; the details
	 * toggle later grows or shrinks its height and packs to it.
	 */
	private Dimension contentSize;
	protected JButton cancelButton;
	
	public ProgressDialog(Frame parent, String title, JPanel hp, boolean asWorker)
	{
		super(parent, title, asWorker);
		this.headerPanel = hp;
		// The window's close box does nothing, so the dialog only ends through Cancel or cancel(),
		// both of which notify listeners before hiding.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);		// avoid user somehow closing the dialog
		
		// Any failure while building is passed to ErrorHandler and the constructor still returns,
		// leaving whatever components were added up to that point.
		try
		{
			if (headerPanel != null)
			{
				Dimension pref = headerPanel.getPreferredSize();
				// Caps only the header's preferred width at 500 and keeps its height, so a wide
				// header cannot widen the dialog past the content width set below.
				if (pref.width > 500)
				{
					pref.width = 500;
				}
				headerPanel.setPreferredSize(pref);
				getContentPane().add(headerPanel, BorderLayout.NORTH);
			}

			JPanel panel = new JPanel(new GridBagLayout());

			currentLabel = new JLabel(Res.get("dialog.progress.label.current"));
			
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.SOUTHWEST;
			c.insets = new Insets(10,11,2,0);
			panel.add(currentLabel, c);

			currentBar = new JProgressBar(0, 100);
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.weightx = 0.5D;
			c.insets = new Insets(0,10,10,10);
			panel.add(currentBar, c);

			
			overallLabel = new JLabel(Res.get("dialog.progress.label.overall"));
			
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 2;
			c.anchor = GridBagConstraints.SOUTHWEST;
			c.insets = new Insets(0,11,2,0);
			panel.add(overallLabel, c);

			// The overall bar starts with a maximum of 200 and the current bar with 100; callers
			// can change both through setCurrentMaximum and setOverallMaximum.
			overallBar = new JProgressBar(0, 200);
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 3;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.weightx = 0.5D;
			c.insets = new Insets(0,10,10,10);
			panel.add(overallBar, c);

			logArea = new JTextArea();
			logArea.setBackground(UIManager.getColor("control"));
			logArea.setMargin(new Insets(3,3,3,3));
			logArea.setEditable(false);		// we want the scroll pane active, but not editable
			JScrollPane sp = new JScrollPane(logArea);
			sp.getViewport().setPreferredSize(new Dimension(450,100));

			JLabel lbl;
			Box box;
			lbl = new JLabel(Res.get("dialog.progress.label.status"));
			box = Box.createHorizontalBox();
			box.setBorder(BorderFactory.createEmptyBorder(0,0,2,0));
			box.add(lbl);
			box.add(Box.createHorizontalGlue());

			// The log area and its heading start hidden and take no space until the details button
			// toggles them.
			detailPanel = new JPanel(new BorderLayout());
			detailPanel.add(sp, BorderLayout.CENTER);
			detailPanel.add(box, BorderLayout.NORTH);
			detailPanel.setVisible(false);
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 5;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.NORTHWEST;
			// Only the details row has vertical weight, so extra height from packing goes to the
			// log area rather than to the bars.
			c.weighty = .5D;
			c.insets = new Insets(0, 10, 10, 10);
			panel.add(detailPanel, c);
			getContentPane().add(panel, BorderLayout.CENTER);

			box = Box.createHorizontalBox();
			box.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
			JButton detailsButton = new JButton(Res.get("dialog.progress.show"));
			detailsButton.addActionListener(this);
			box.add(Box.createHorizontalStrut(10));
			box.add(detailsButton);
			box.add(Box.createHorizontalGlue());
			
			cancelButton = new JButton(Res.get("Cancel"));
			cancelButton.addActionListener(this);
			box.add(cancelButton);

			box.add(Box.createHorizontalStrut(10));
			getContentPane().add(box, BorderLayout.SOUTH);

			contentSize = getContentPane().getPreferredSize();
			// Keeps the content at least 500 wide even when its parts ask for less.
			contentSize.width = Math.max(500, contentSize.width);
			getContentPane().setPreferredSize(contentSize);
			pack();
			
			setLocationRelativeTo(getOwner());
		}
		catch (Throwable t)
		{
			ErrorHandler.handleError(t);
		}
	} 
	
	/** Set the current task's progress to the value passed in .*/
    public synchronized void setCurrentValue(final int value)
    {
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				currentBar.setValue(value);
			}
		});
    }

    public synchronized void setCurrentLabel(String text)
    {
    	// Puts the localized default label in front of text, separated by a space; for example a
    	// label "Step" with text "3" shows "Step 3".
    	setCurrentLabel(text, Res.get("dialog.progress.label.current"));
    }

    public synchronized void setOverallLabel(String text)
    {
    	setOverallLabel(text, Res.get("dialog.progress.label.overall"));
    }

    public synchronized void setCurrentLabel(final String text, final String labelText)
    {
    	SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
		    	currentLabel.setText(labelText + " " + text);
			}
    	});
    }

	public synchronized void setOverallLabel(final String text, final String labelText)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
		    	overallLabel.setText(labelText + " " + text);
			}
		});
	}

	/** Set the overall progress to the value passed in .*/
    public synchronized void setOverallValue(final int value)
    {
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				overallBar.setValue(value);
			}
		});
    }

	public synchronized int getCurrentValue()
	{
    	// Reads the bar on the calling thread, so a value set just before through setCurrentValue
    	// may not show yet because that update waits in the event queue.
    	return currentBar.getValue();
    }
	
	public synchronized int getOverallValue()
	{
    	return overallBar.getValue();
    }
    
	public synchronized int getCurrentMaximum()
	{
		return currentBar.getMaximum();
	}
	
	public synchronized void setCurrentMaximum(final int maximum)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				currentBar.setMaximum(maximum);
			}
		});
	}
	
	public int getOverallMaximum()
	{
		return overallBar.getMaximum();
	}
	
	public void setOverallMaximum(final int maximum)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				overallBar.setMaximum(maximum);
			}
		});
	}

	/**
	 * Appends text exactly as given, with no newline added, so callers must supply their own line
	 * breaks.
	 */
	public synchronized void echoOutput(final String text)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				logArea.append(text);
			}
		});
	}
	
	public JDialog getJDialog()
	{
		return this;
	}

	public void setIndeterminate(final boolean indeterminate)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				currentBar.setIndeterminate(indeterminate);
			}
		});
	}
	
	public void addCancelListener(CancelListener listener)
	{
		listenerList.add(CancelListener.class, listener);
	}

	public void removeCancelListener(CancelListener listener)
	{
		listenerList.remove(CancelListener.class, listener);
	}

	public void setProcess(Process p)
	{
		process = p;
	}

	public Process getProcess()
	{
		return process;
	}

	public void actionPerformed(ActionEvent e)
	{
		// JButton uses its text as the action command unless one is set, so only the Cancel button
		// matches here; every other action, in practice the details button, goes to the toggle
		// branch.
		if (e.getActionCommand().contentEquals(Res.get("Cancel")))
		{
			int option = JOptionPane.showConfirmDialog(
				this,
				Res.get("ProgressDialog.AreYouSure"),
				Res.get("ProgressDialog.ConfirmCancel"),
				JOptionPane.YES_NO_OPTION);
			if (option == JOptionPane.YES_OPTION)
			{
				cancelOperation();
			}
		}
		else
		{
			detailPanel.setVisible(!detailPanel.isVisible());
			JButton btn = (JButton)e.getSource();
			btn.setText(detailPanel.isVisible() ? Res.get("dialog.progress.hide") : Res.get("dialog.progress.show"));
			// Uses the panel's preferred height after the visibility change; for example a content
			// height of 200 with a detail height of 120 becomes 320 on show and 200 again on hide.
			int h = detailPanel.getPreferredSize().height;
			contentSize.height = detailPanel.isVisible() ? contentSize.height + h : contentSize.height - h;
			getContentPane().setPreferredSize(contentSize);
			pack();
		}
	}

	public boolean isCanceled()
	{
		return canceled;
	}

	public void cancel()
	{
		cancelOperation();
	}

	public void enableCancel(boolean enabled)
	{
		cancelButton.setEnabled(enabled);
	}
	
	private void cancelOperation()
	{
		// The first part sets the flag, posts a cancelling message to the overall label and the
		// log, and notifies listeners in registration order with a new CancelEvent for each; the
		// second part then hides the dialog.
		SwingWorkerVariant sw = new SwingWorkerVariant(this) {
			protected final void doNonUILogic() throws RuntimeException {
				canceled = true;
				ProgressDialog.this.setOverallLabel(Res.get("ProgressDialog.CancelingMayTakeMoment"));
				ProgressDialog.this.echoOutput(Res.get("ProgressDialog.CancelingMayTakeMoment"));
				CancelListener[] listeners = listenerList.getListeners(CancelListener.class);
				for (int i = 0; i < listeners.length; i++)
				{
					listeners[i].cancelRequest(new CancelEvent(ProgressDialog.this));
				}
			}
			protected final void doUIUpdateLogic() throws RuntimeException {
				ProgressDialog.this.setVisible(false);
			}
		};
		sw.start();
	}
	
	public static ProgressDialogInterface createExportProgressDialog(String pageName, Icon icon)
	{
		DialogHeaderPanel dhp = new DialogHeaderPanel(
			"Exporting " + Res.get("Common.Project") + " - " + pageName,
			"This can be a lengthy process depending on the number of elements on each page and the number of pages to render. Please be patient.",
			icon);
		// Uses the main frame from Builder as owner and passes true as the third argument, the
		// same one callers pass as asWorker.
		return new ProgressDialog(Builder.mainDialog.getFrame(),
									Res.get("AppName"),
									dhp,
									true);
	}

	/*
	 * The progress display under the names of ProgressDialogHost and of some callers: the step
	 * is the current bar, the tasks are the overall bar.
	 */

	public void setMessage(String text)
	{
		setCurrentLabel(text);
	}

	public void setMaximum(int max)
	{
		setCurrentMaximum(max);
	}

	public void setProgress(int pos)
	{
		setCurrentValue(pos);
	}

	public int getProgress()
	{
		return getCurrentValue();
	}

	/**
	 * Sets the overall line, unlike the two-argument setStatus and setStatusDetail, which both set
	 * the current line.
	 */
	public void setStatus(String display)
	{
		setOverallLabel(display);
	}

	/**
	 * Shows label followed by text on the current line.
	 */
	public void setStatus(String text, String label)
	{
		setCurrentLabel(text, label);
	}

	public void setStatusDetail(String displayn, String displayp)
	{
		setCurrentLabel(displayn, displayp);
	}

	public int getStepCount()
	{
		return getCurrentMaximum();
	}

	public void setStepCount(int total)
	{
		setCurrentMaximum(total);
	}

	public int getTotal()
	{
		return getOverallMaximum();
	}

	public void setTotal(int total)
	{
		setOverallMaximum(total);
	}

	/**
	 * Returns the overall maximum, the same value as getTotal.
	 */
	public int getCount()
	{
		return getOverallMaximum();
	}

	public void setValue(int value)
	{
		setOverallValue(value);
	}

	public void appendLog(String text)
	{
		echoOutput(text);
	}

	public JDialog getDialog()
	{
		return getJDialog();
	}

	public boolean isCancelled()
	{
		return isCanceled();
	}

	public void setCancelable(boolean cancelable)
	{
		enableCancel(cancelable);
	}
}
