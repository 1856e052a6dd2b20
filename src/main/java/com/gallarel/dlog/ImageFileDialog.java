package com.gallarel.dlog;

import com.gallarel.util.FileImageTracker;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * The image chooser: a file chooser to move between folders beside a table of thumbnails of the
 * folder's images, in which the user picks one image or several. Modal; after it closes, success
 * (and approved) tell whether OK was pressed and getFiles gives the picked images.
 */
public class ImageFileDialog extends ThumbnailChooser {

	static Logger log = Logger.getLogger(ImageFileDialog.class);

	/**
	 * Same as success, for callers that read this name.
	 */
	public boolean approved;

	/*
	 * The thumbnail table, its scroll pane and the folder chooser under the names the thumbnail
	 * loader reads. They are set in jbInit, which the super constructor runs before this class's
	 * field initializers, so they have none.
	 */
	JTable thumbnailTable;
	JScrollPane thumbnailScrollPane;
	JFileChooser fileChooser;
	private DialogHeaderPanel header;

	public ImageFileDialog(Frame frame, boolean onlySelectSingle) {
		super(frame, onlySelectSingle);
	}

	public ImageFileDialog(JDialog dlg, boolean onlySelectSingle) {
		super(dlg, onlySelectSingle);
	}

	@Override
	protected void jbInit() throws Exception {
		setModal(true);
		setTitle(title);
		icon = new ImageIcon(ImageFileDialog.class.getResource("/images/dlg/images2.png"));

		String start = onlySelectSingle ? Prefs.getInstance().imageDir : Prefs.getInstance().imgImportDir;
		jFileChooser = new JFileChooser(start);
		UsableFileFilter imageFilter = new UsableFileFilter(Utility.toArray(AutoImageTypes), Res.get("AllImageFormats"));
		jFileChooser.setAcceptAllFileFilterUsed(false);
		jFileChooser.addChoosableFileFilter(imageFilter);
		jFileChooser.setFileFilter(imageFilter);
		jFileChooser.setMultiSelectionEnabled(!onlySelectSingle);
		jFileChooser.setControlButtonsAreShown(false);
		jFileChooser.addPropertyChangeListener(this);

		MyTableModel model = new MyTableModel();
		model.setColumnCount(2);
		jTable1.setModel(model);
		jTable1.setDefaultRenderer(ImageIcon.class, new myTableCellRenderer());
		jTable1.setTableHeader(null);
		jTable1.setRowHeight(90);
		jTable1.setShowGrid(false);
		jTable1.setCellSelectionEnabled(false);
		jTable1.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				cellClicked(jTable1.rowAtPoint(e.getPoint()), jTable1.columnAtPoint(e.getPoint()), e.getClickCount());
			}
		});
		jScrollPane1.getViewport().add(jTable1);
		jScrollPane1.setPreferredSize(new Dimension(220, 400));

		selectAllBtn.setText(Res.get("ImageFileDialog.selectAll"));
		selectNoneBtn.setText(Res.get("ImageFileDialog.selectNone"));
		OKBtn.setText(Res.get("OK"));
		cancelBtn.setText(Res.get("Cancel"));
		selectAllBtn.addActionListener(this);
		selectNoneBtn.addActionListener(this);
		OKBtn.addActionListener(this);
		cancelBtn.addActionListener(this);
		getRootPane().setDefaultButton(OKBtn);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(selectInfo);
		buttons.add(selectAllBtn);
		buttons.add(selectNoneBtn);
		buttons.add(cancelBtn);
		buttons.add(OKBtn);

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jFileChooser, jScrollPane1);
		split.setResizeWeight(0.6);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setHeader(title, headerText, null);
		pack();

		thumbnailTable = jTable1;
		thumbnailScrollPane = jScrollPane1;
		fileChooser = jFileChooser;
	}

	/**
	 * A click picks or drops the image in the cell; with a single pick, the others are dropped and
	 * a double click accepts it.
	 */
	final void cellClicked(int row, int col, int clicks) {
		if (row < 0 || col < 0)
			return;
		Object o = jTable1.getValueAt(row, col);
		if (!(o instanceof FileImageTracker) || ((FileImageTracker) o).isBad())
			return;
		FileImageTracker tracker = (FileImageTracker) o;
		if (onlySelectSingle) {
			selectNone();
			tracker.setSelected(true);
			if (clicks > 1)
				OKBtn.doClick();
		} else {
			tracker.setSelected(!tracker.isSelected());
		}
		((AbstractTableModel) jTable1.getModel()).fireTableDataChanged();
		countSelected();
	}

	@Override
	public void setHeader(String title, String text, Icon icon) {
		if (header == null) {
			header = new DialogHeaderPanel(title, text, icon);
			getContentPane().add(header, BorderLayout.NORTH);
		} else {
			header.setTitle(title);
			header.setMessage(text);
			header.setIcon(icon);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		approved = success;
	}

	/**
	 * Same as getFiles: the picked images, or null.
	 */
	public FileImageTracker[] getSelectedFiles() {
		return getFiles();
	}

	/**
	 * The folder the images were picked from.
	 */
	public java.io.File getSourceFile() {
		return getCurrentFolder();
	}

	/**
	 * The kind of files offered (the file filter's description).
	 */
	public String getSourceName() {
		return getFilter().getDescription();
	}

	/**
	 * Refreshes the count of picked images.
	 */
	final void updateView() {
		countSelected();
	}
}
