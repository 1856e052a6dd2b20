package com.gallarel.util;

import com.gallarel.dlog.PrintHtmlDialog;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.TextObject;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 *      This dialog executes the Component.validate method on
 *      every enabled component in the project. It displays the progress
 *      of the validation as it goes, and then displays the final
 *      outcome of the validation processing.
 */
public class AutoAnalyzer extends JDialog {
	private Project project = null;
	private int totalComponents = 0;
	private int processedComponents;
	private JProgressBar progressBar = new JProgressBar();
	private List<LogMessage> messages = new ArrayList<LogMessage>();
	private Frame owner;
	public boolean hasRequiredFixes = false;
	private boolean onlyShowResultsIfFixes = false;
	private boolean continueAnywayOption = false;
	private boolean suppressResultsDialog = false;
	public boolean isWorking;
	public PrintHtmlDialog resultsDialog;
	private SwingWorker worker;

	/**
	 * Builds the progress dialog with absolute bounds. The component count is left at 0, so use
	 * the project constructor to get a progress range.
	 */
	public AutoAnalyzer(Frame frame) {
		super(frame);
		this.owner = frame;
		isWorking = true;
		try {
			getContentPane().setLayout(null);
			this.setSize(new Dimension(328, 101));
			this.setModal(true);
			this.setResizable(false);
			this.setTitle(Res.get("AutoAnalyzer.progressTitle"));
			// Closing the window is ignored, so the user cannot dismiss it mid-run; only
			// finished() hides it.
			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			JLabel progressLabel = new JLabel();
			progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
			progressLabel.setText(Res.get("AutoAnalyzer.progressText"));
			progressLabel.setBounds(new Rectangle(21, 0, 284, 38));
			progressBar.setBounds(new Rectangle(37, 31, 258, 20));
			JLabel jLabel3 = new JLabel();
			jLabel3.setBounds(new Rectangle(97, 54, 119, 22));
			this.getContentPane().add(progressLabel, null);
			this.getContentPane().add(progressBar);
			this.getContentPane().add(jLabel3, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public AutoAnalyzer(Frame frame, Project projComps) {
		this(frame);
		this.project = projComps;
		// Sets the progress bar maximum that startAction applies.
		totalComponents = Utility.countEnabledComponents(projComps);
	}

	public void centerScreen() {
		setLocationRelativeTo(owner);
		// The worker must start before setVisible, because a modal dialog's setVisible(true)
		// blocks until finished() hides it.
		startAction();
		super.setVisible(true);
	}

	/**
	 *      Used to specify how to process the results of the analysis
	 * @param onlyShowResultsIfFixes  display the results dialog ONLY if there are fixes to be made
	 * @param continueAnywayOption from the results dialog show the option to cancel or continue
	 * @param suppressResultsDialog do the processing but don't show the results dialog
	 */
	public void setFinishOptions(boolean onlyShowResultsIfFixes, boolean continueAnywayOption, boolean suppressResultsDialog) {
		this.onlyShowResultsIfFixes = onlyShowResultsIfFixes;
		this.continueAnywayOption   = continueAnywayOption;
		this.suppressResultsDialog  = suppressResultsDialog;
	}

	public synchronized void startAction() {

		worker = new SwingWorker() {
			public final Object construct() {
				owner.setCursor(Cursor
								.getPredefinedCursor(Cursor.WAIT_CURSOR));
				StringBuilder sb = new StringBuilder("");
				progressBar.setMaximum(totalComponents);
				processedComponents = 1;
				// This list is static, so it is cleared to report only the fonts found in this
				// run.
				TextObject.fintsUsed.clear();

				validateComponentTree(project);

				sb.append(Res.get("AutoAnalyzer.reportTitle"));
				sb.append("<body>");

				if (!hasRequiredFixes) {
					sb.append(Res.get("AutoAnalyzer.noFixes"));
				}

				if (messages.size() > 0) {
					sb.append(Res.get("AutoAnalyzer.review"));
					for (int i = 0; i < messages.size(); i++) {
						sb.append(messages.get(i).toHtml());
					}
				}

				if (hasRequiredFixes) {
					sb.append(Res.get("AutoAnalyzer.final.instructions"));
					sb.append("<br>");
				}

				if (TextObject.fintsUsed.size() > 0) {
					int fintSize = TextObject.fintsUsed.size();

					sb.append(Res.get("AutoAnalyzer.fonts"));
					sb.append(TextObject.fintsUsed.get(0).toString());
					// Lists the first font, then each later one after ", ", for example "A, B, C".
					for (int i = 1; i < fintSize; i++) {
						sb.append(", ");
						sb.append(TextObject.fintsUsed.get(i).toString());
					}
				}
				sb.append("</body></html>");

				// If we only want to show the dialog when there are fixes, then
				// only open the dialog if there are fixes.
				if (!onlyShowResultsIfFixes || hasRequiredFixes) {
					final String html = sb.toString();
					UiUtils.invokeAndWait(new Runnable() {
						public void run() {
							resultsDialog = new PrintHtmlDialog(owner);
							if (continueAnywayOption) {
								resultsDialog.showContinueAnywayOption();
							}

							resultsDialog.setHtmlText(html);
							resultsDialog.setTitle(Res.get("AutoAnalyzer.dialogTitle"));
							// The dialog is still built and left in resultsDialog for the caller, just not
							// shown.
							if (suppressResultsDialog) {
								/* Do Nothing */
							} else {
								((AppFrame) Builder.mainDialog).showLayersPanel();
								resultsDialog.centerScreen();
							}
						}
					});
				}

				// Public flag that callers can read to tell the report is built.
				isWorking = false;
				return null;
			}

			// Runs on the event-dispatching thread.
			public final void finished() {
				owner.setCursor(Cursor.getDefaultCursor());
				worker = null;
				AutoAnalyzer.this.setVisible(false);
			}
		};
		worker.start();
	}

	/**
	 * Validates each component before its children. A disabled component skips its whole subtree.
	 */
	private void validateComponentTree(ProjectComponent projectComponent) {

		// Ignore all disabled components
		if (!projectComponent.isEnabled())
			return;

		List subComps = projectComponent.getSubComponents();

		Iterator iter = subComps.iterator();
		try {
			LogMessage logMessage;

			// Validate this component
			logMessage = projectComponent.validate();

			// Add message to our list
			if (logMessage != null) {
				messages.add(logMessage);
				if (logMessage.hasRequired()) {
					// Only ever set to true here, so one required fix marks the whole run.
					hasRequiredFixes = true;
				}
			}

			++processedComponents;
			// Update progress bar
			updateStatus(processedComponents);

			// An interrupt only cuts this pause short; the children are still validated.
			Thread.sleep(10);
		} catch (InterruptedException ie) {
		}

		while (iter.hasNext()) {
			validateComponentTree((ProjectComponent) iter.next());
		}
	}

	/**
	 * Blocks until the bar is updated. invokeAndWait fails if called from the event-dispatch
	 * thread.
	 */
	public void updateStatus(final int progress) {

		Runnable updateProgress = new Runnable() {
			public void run() {
				progressBar.setValue(progress);
			}
		};

		try {
			SwingUtilities.invokeAndWait(updateProgress);
		} catch (Exception e) {
		}
	}
}
