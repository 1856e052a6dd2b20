/*
 * The user picks a destination folder, then startBackup counts the project's files to size the
 * progress bar and hands the zipping to a SwingWorkerVariant. While zipping,
 * FileUtils.zipDirectory calls setFile for each file; setFile raises the counter, queues a label
 * and bar update with SwingUtilities.invokeLater, and reports whether Cancel was pressed. When the
 * worker finishes, doUIUpdateLogic clears running and either closes the dialog or deletes the
 * partial archive and re-enables the Backup button for another try.
 */
package com.gallarel.dlog;

import com.gallarel.model.ProjectUtils;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.OutputStreamCallback;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Modal dialog that backs a project up: its whole folder goes into one zip archive,
 * "name_yyMMdd_HHmmss.bkp", in a folder the user picks. The archive holds the project folder
 * itself, so a restore recreates it. success is true once an archive was written completely.
 */
public class BackupProjectDialog extends JDialog implements OutputStreamCallback {

	public boolean success = false;

	private File projectFolder;
	private String projectName;
	private JTextField folderField = new JTextField(30);
	private JLabel fileLabel = new JLabel(" ");
	private JProgressBar progress = new JProgressBar();
	private JButton backupButton = new JButton(Res.get("BackupProject"));
	private JButton cancelButton = new JButton(Res.get("Cancel"));
	/**
	 * Written by the Cancel button and read in setFile during zipping, so it is volatile to make
	 * the change visible there.
	 */
	private volatile boolean cancelled;
	/**
	 * Decides whether Cancel stops a running backup or just closes the dialog.
	 */
	private boolean running;
	/**
	 * Files written so far in the current run; startBackup resets it to 0 and it drives the
	 * progress bar value.
	 */
	private int fileCount;

	public BackupProjectDialog(Frame owner, String title, ProjectUtils projUtils, File projectFile) {
		super(owner, title, true);
		projectFolder = new File(projUtils.getProjectMainFolder());
		projectName = FileUtils.getFileNameExtensionRemoved(projectFile.getName());
		// With no current directory in the preferences the field starts empty, and startBackup
		// then does nothing until a folder is chosen.
		folderField.setText(Prefs.getInstance().currDir != null ? Prefs.getInstance().currDir : "");

		JButton browse = new JButton("...");
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser fc = new JFileChooser(folderField.getText());
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (fc.showOpenDialog(BackupProjectDialog.this) == JFileChooser.APPROVE_OPTION)
					folderField.setText(fc.getSelectedFile().getAbsolutePath());
			}
		});
		JPanel folder = new JPanel(new BorderLayout(5, 5));
		folder.add(new JLabel(Res.get("BackupProjectDialog.folder")), BorderLayout.WEST);
		folder.add(folderField, BorderLayout.CENTER);
		folder.add(browse, BorderLayout.EAST);

		JPanel center = new JPanel(new BorderLayout(5, 5));
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		center.add(folder, BorderLayout.NORTH);
		center.add(fileLabel, BorderLayout.CENTER);
		center.add(progress, BorderLayout.SOUTH);

		backupButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startBackup();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// During a backup Cancel only raises the flag; the worker's end step does the
				// cleanup.
				if (running)
					cancelled = true;
				else
					setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(backupButton);
		buttons.add(cancelButton);

		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Counts regular files at any depth, not folders; a folder that cannot be listed adds 0.
	 * Example: 2 files plus a subfolder holding 3 gives 5.
	 */
	private static int countFiles(File dir) {
		int n = 0;
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				n += f.isDirectory() ? countFiles(f) : 1;
		return n;
	}

	final void startBackup() {
		final File dest = new File(folderField.getText());
		// A path that is not an existing folder makes Backup do nothing, with no message.
		if (!dest.isDirectory())
			return;
		final File archive = new File(dest, projectName + "_" + new SimpleDateFormat("yyMMdd_HHmmss").format(new Date()) + ".bkp");
		running = true;
		cancelled = false;
		fileCount = 0;
		backupButton.setEnabled(false);
		// The maximum is set before the worker starts, so it matches the count setFile reaches
		// after the last file.
		progress.setMaximum(countFiles(projectFolder));
		SwingWorkerVariant worker = new SwingWorkerVariant(this) {
			private Throwable error;

			protected void doNonUILogic() {
				try {
					ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
					try {
						// The parent folder passed as the base is what makes each entry path begin
						// with the project folder's name.
						FileUtils.zipDirectory(projectFolder.getAbsolutePath(), zip, BackupProjectDialog.this,
								projectFolder.getParentFile().getAbsolutePath());
					} finally {
						// Closed in finally so the archive file is released even when zipping
						// throws, before a failed run deletes it.
						zip.close();
					}
				} catch (Throwable t) {
					// Any failure is kept and reported later in the UI step rather than on the
					// worker.
					error = t;
				}
			}

			protected void doUIUpdateLogic() {
				running = false;
				if (error != null)
					ErrorHandler.handleError(error);
				// A cancelled or failed run leaves no archive behind and success stays false.
				if (cancelled || error != null) {
					archive.delete();
					backupButton.setEnabled(true);
					fileLabel.setText(" ");
					progress.setValue(0);
					return;
				}
				success = true;
				setVisible(false);
			}
		};
		worker.start();
	}

	/**
	 * Shows each file as it is written; false stops the backup when Cancel was pressed.
	 */
	public boolean setFile(final File file) {
		// Kept in a final local so each queued update shows its own count, not a later value of
		// fileCount.
		final int done = ++fileCount;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fileLabel.setText(file.getName());
				progress.setValue(done);
			}
		});
		return !cancelled;
	}
}
