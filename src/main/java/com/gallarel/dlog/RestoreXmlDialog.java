/*
 * Lists the files of a given folder in a read-only, single-selection table, newest first by
 * last-modified time, and keeps the chosen row as a File. buildTable fills the backups array and
 * the table model in the same order, so a row index maps straight to a file. The selection
 * listener keeps selection in step with the table. The OK and Cancel listeners set success and
 * selection and hide the modal dialog, after which the caller reads them.
 */
package com.gallarel.dlog;

import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Modal list of the backups kept in a project's Restore folder, newest first, to pick one to
 * restore. After it closes, success tells whether OK was pressed with a backup selected, and
 * getSelectedFile gives that backup.
 */
public class RestoreXmlDialog extends JDialog {

	public boolean success = false;

	/**
	 * The backup selected in the table, or null.
	 */
	File selection;

	/**
	 * Parallel to the table rows: row i shows backups[i], which the selection listener relies on.
	 */
	private File[] backups = new File[0];
	/**
	 * No cell is editable, so a double click selects a row instead of opening an editor on its
	 * text.
	 */
	private DefaultTableModel model = new DefaultTableModel(new Object[] { Res.get("RestoreXmlDialog.file"), Res.get("RestoreXmlDialog.date") }, 0) {
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	};
	private JTable table = new JTable(model);

	public RestoreXmlDialog() {
		setModal(true);
		setTitle(Res.get("RestoreXmlDialog.title"));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// getSelectedRow gives -1 when the selection is cleared, for example by
				// setRowCount(0), and that maps to null.
				int row = table.getSelectedRow();
				selection = row >= 0 ? backups[row] : null;
			}
		});
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(420, 240));

		JButton okButton = new JButton(Res.get("OK"));
		okButton.addActionListener(new RestoreOkListener(this));
		JButton cancelButton = new JButton(Res.get("Cancel"));
		cancelButton.addActionListener(new RestoreCancelListener(this));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton);

		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Lists the files of the folder, newest first.
	 */
	public void buildTable(String folder) {
		// listFiles returns null when the path is not a readable folder; the empty array then
		// gives an empty table.
		File[] files = new File(folder).listFiles();
		backups = files != null ? files : new File[0];
		Arrays.sort(backups, new Comparator<File>() {
			public int compare(File a, File b) {
				// b is compared before a to sort in descending order: a file modified at 2000 ms
				// comes before one at 1000 ms.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		model.setRowCount(0);
		DateFormat format = DateFormat.getDateTimeInstance();
		for (File f : backups) {
			model.addRow(new Object[] { f.getName(), format.format(new Date(f.lastModified())) });
		}
		// Rebuilding clears the rows, so a file chosen from an earlier listing must not stay
		// selected.
		selection = null;
	}

	public File getSelectedFile() {
		return selection;
	}
}
