/*
 * Shows the image files of a folder as a grid of thumbnails next to a JFileChooser, and lets the
 * user pick one picture or several. A background UpdateThumbnailThread lists the folder and keeps
 * only names whose extension is in the chooser's current filter. It places a FileImageTracker in
 * each cell, two per row, and then loads a thumbnail for each cell in turn. Which files are
 * selected is stored in the trackers themselves, so the buttons, the chooser's selection events
 * and the count label all read and write that same state. loadFolder cancels and joins the running
 * loader before it starts a new one, so at most one loader fills the table at a time.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileImageTracker;
import com.gallarel.util.FileUtils;
import com.gallarel.util.MsgDlgWithCheckBox;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * Subclasses supply the layout in jbInit and the header in setHeader; jFileChooser must be set
 * before the deferred load queued by init runs, because that load reads its current directory.
 */
public abstract class ThumbnailChooser
	extends FadeDialog
	implements ActionListener, PropertyChangeListener
{
	protected JFileChooser jFileChooser;
	protected JScrollPane jScrollPane1 = new JScrollPane();
	protected JTable jTable1 = new JTable();
	protected JButton cancelBtn = new JButton();
	protected JButton OKBtn = new JButton();
	protected JButton selectAllBtn = new JButton();
	protected JButton selectNoneBtn = new JButton();
	protected JLabel selectInfo = new JLabel();

	/**
	 * Placeholder the renderer draws for a cell whose thumbnail has not loaded yet.
	 */
	protected ImageIcon icon;
	/**
	 * The current loader; loadFolder replaces it, and Cancel and OK only raise its cancel flag.
	 */
	protected UpdateThumbnailThread thread;
	/**
	 * Last folder given to loadFolder, reused to reload the grid when the file filter changes.
	 */
	protected File selectedFolder;

	protected boolean onlySelectSingle = false;
	/**
	 * Becomes true only when OK is pressed; Cancel and closing the window leave it false.
	 */
	public boolean success = false;

	protected String title;
	protected String headerText;
	/**
	 * Set while replaceFilter edits the chooser's filters, so the fileFilterChanged events it
	 * triggers do not start a reload.
	 */
	private boolean replacingFilter = false;
	public static final String AutoImageTypes = "jpeg,jpg,gif,tif,tiff,pct,pict,pic,bmp,png,jp2,qtif,qti,dib,jpe,pntg,pnt,mac,tga,targa";

	protected static Logger logger = Logger.getLogger(ThumbnailChooser.class);

	/**
	 * Creates a non-modal multi-select dialog owned by a new, hidden Frame.
	 */
	public ThumbnailChooser()
	{
		this(new Frame(), false);
	}

	public ThumbnailChooser(Frame frame, String title, boolean modal, boolean onlySelectSingle)
	{
		super(frame, title, modal);
		init(title, onlySelectSingle);
	}

	public ThumbnailChooser(Frame frame, boolean onlySelectSingle)
	{
		this(frame, null, false, onlySelectSingle);
	}

	/**
	 * Dialogs owned by another dialog are always modal.
	 */
	public ThumbnailChooser(JDialog dlg, String title, boolean onlySelectSingle)
	{
		super(dlg, title, true);
		init(title, onlySelectSingle);
	}

	public ThumbnailChooser(JDialog dlg, boolean onlySelectSingle)
	{
		this(dlg, null, onlySelectSingle);
	}

	public void init(String title, final boolean onlySelectSingle)
	{
		// A null title falls back to the resource text for single or multi selection.
		if(title == null)
			this.title = onlySelectSingle ? Res.get("dialog.thumbnail.title.single") : Res.get("dialog.thumbnail.title.multi");
		else
			this.title = title;
		headerText = onlySelectSingle ? Res.get("dialog.thumbnail.text.single") : Res.get("dialog.thumbnail.text.multi");
		this.onlySelectSingle = onlySelectSingle;
		try
		{
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			jbInit();
		}
		catch(Throwable e)
		{
			ErrorHandler.handleError(e);
		}

		// Single-select mode has nothing to count, so the bulk buttons and the count label are
		// hidden.
		if(onlySelectSingle)
		{
			selectAllBtn.setVisible(false);
			selectNoneBtn.setVisible(false);
			selectInfo.setVisible(false);
		}

		// Makes the buttons the same size by copying whatever size selectNoneBtn, or cancelBtn in
		// single mode, has once jbInit has run.
		if(selectNoneBtn.isVisible())
		{
			Dimension d = selectNoneBtn.getSize();
			selectAllBtn.setMinimumSize(d);
			selectAllBtn.setMaximumSize(d);
			selectAllBtn.setPreferredSize(d);
			cancelBtn.setMinimumSize(d);
			cancelBtn.setMaximumSize(d);
			cancelBtn.setPreferredSize(d);
			OKBtn.setMinimumSize(d);
			OKBtn.setMaximumSize(d);
			OKBtn.setPreferredSize(d);
		}
		else
		{
			Dimension d = cancelBtn.getSize();
			OKBtn.setMinimumSize(d);
			OKBtn.setMaximumSize(d);
			OKBtn.setPreferredSize(d);
		}
		// The first load is deferred until queued UI work is done and then runs on a helper
		// thread; the helper waits for the loader it started, so the event thread is never blocked
		// by the join.
		SwingUtilities.invokeLater(new Runnable()
		{
			public final void run()
			{
				Thread t = new Thread(new Runnable()
				{
					public final void run()
					{
						loadFolder(jFileChooser.getCurrentDirectory());
						if(thread != null)
						{
							try
							{
								thread.join();
							}
							catch(InterruptedException e)
							{
							}
						}
					}
				});
				t.start();
			}
		});
	}

	protected abstract void jbInit() throws Exception;

	public abstract void setHeader(String title, String text, Icon icon);

	/**
	 * Counts trackers in every cell, and the selected ones among them, then writes both into the
	 * label; for example 2 selected of 5 files gives the SelectedCountMsg text filled with 2 and
	 * 5. In single mode it returns 0 and leaves the label alone.
	 */
	public int countSelected()
	{
		int selected = 0;
		if(!onlySelectSingle)
		{
			int all = 0;
			int colCount = jTable1.getColumnCount();
			int rowCount = jTable1.getRowCount();

			for(int i = 0; i < rowCount; i++)
			{
				for(int j = 0; j < colCount; j++)
				{
					Object o = jTable1.getValueAt(i, j);
					if(o != null && o instanceof FileImageTracker)
					{
						all++;
						FileImageTracker tracker = (FileImageTracker)o;
						if(tracker.isSelected())
							selected++;
					}
				}
			}
			selectInfo.setText(Utility.buildString(Res.get("SelectedCountMsg"), String.valueOf(selected), String.valueOf(all)));
		}
		return selected;
	}

	/**
	 * Collects selected trackers in row-major order and returns null, not an empty array, when
	 * none is selected.
	 */
	public FileImageTracker[] getFiles()
	{
		FileImageTracker fit[] = null;
		List<FileImageTracker> v = new Vector();

		int colCount = jTable1.getColumnCount();
		int rowCount = jTable1.getRowCount();

		for(int i = 0; i < rowCount; i++)
		{
			for(int j = 0; j < colCount; j++)
			{
				Object o = jTable1.getValueAt(i, j);
				if(o != null && o instanceof FileImageTracker)
				{
					FileImageTracker tracker = (FileImageTracker)o;
					if(tracker.isSelected())
					{
						v.add(tracker);
					}
				}
			}
		}
		if(v.size() > 0)
		{
			fit = v.toArray(new FileImageTracker[v.size()]);
		}

		return fit;
	}

	protected void selectNone()
	{
		int colCount = jTable1.getColumnCount();
		int rowCount = jTable1.getRowCount();

		for(int i = 0; i < rowCount; i++)
		{
			for(int j = 0; j < colCount; j++)
			{
				Object o = jTable1.getValueAt(i, j);
				if(o != null && o instanceof FileImageTracker)
				{
					FileImageTracker tracker = (FileImageTracker)o;
					tracker.setSelected(false);
				}
			}
		}
		((AbstractTableModel)jTable1.getModel()).fireTableRowsUpdated(0, rowCount - 1);
		countSelected();
	}

	/**
	 * Table model whose cells are read-only and whose columns all report ImageIcon as their class.
	 */
	public class MyTableModel
		extends DefaultTableModel
	{
		protected MyTableModel()
		{
		}

		public boolean isCellEditable(int row, int col)
		{
			return false;
		}

		public Class<ImageIcon> getColumnClass(int columnIndex)
		{
			return ImageIcon.class;
		}
	}

	public class myTableCellRenderer
		extends DefaultTableCellRenderer
	{
		private ImageIcon badIcon;
		private ThumbnailChooser chooser = ThumbnailChooser.this;

		public myTableCellRenderer()
		{
			super();
			setVerticalTextPosition(SwingConstants.BOTTOM);
			setHorizontalTextPosition(SwingConstants.CENTER);
			URL url = ThumbnailChooser.class.getResource("/images/dlg/images2.png");
			badIcon = new ImageIcon(url);
		}

		/**
		 * Draws a tracker as its file name under an icon with the full path as tooltip, and frames
		 * selected cells with a 2-pixel border in the table selection colour; empty cells are
		 * blanked.
		 */
		public void setValue(Object value)
		{
			if(value != null && value instanceof FileImageTracker)
			{
				FileImageTracker tracker = (FileImageTracker)value;
				String s = FileUtils.getFileNameFromPath(tracker.getPath());
				setText(s);
				setToolTipText(tracker.getPath());
				setHorizontalAlignment(SwingConstants.CENTER);
				if(tracker.isSelected())
				{
					setBorder(BorderFactory.createLineBorder(UIManager.getColor("Table.selectionBackground"), 2));
				}
				else
				{
					setBorder(BorderFactory.createEmptyBorder());
				}
				// Icon order: the broken-image picture for bad files, then the shared placeholder
				// while loading, then the thumbnail.
				if(tracker.isBad())
				{
					setIcon(badIcon);
				}
				else if(tracker.getImage() == null)
				{
					setIcon(chooser.icon);
				}
				else
				{
					ImageIcon icon = tracker.getImage();
					// Thumbnails are loaded at 160x120, so one 120 pixels high is scaled down to
					// fit 80x60 each time it is painted; this assumes the icon's image is a
					// BufferedImage.
					if(icon != null && icon.getIconHeight() != 60)
					{
						BufferedImage img = (BufferedImage)icon.getImage();
						BufferedImage small = ImageToolKit.scaleImage(img, 80, 60, true);
						icon = new ImageIcon(small);
					}
					setIcon(icon);
				}
			}
			else
			{
				setIcon(null);
				setText(null);
				setBorder(BorderFactory.createEmptyBorder());
			}
		}
	}

	////////////// thread class to manage loading thumbnails  /////////////////

	public class UpdateThumbnailThread
		extends Thread
	{
		/**
		 * Volatile because cancel is called from other threads while run polls it.
		 */
		private volatile boolean cancelled;
		private String[] fileNames;
		private File folder;
		private ThumbnailChooser chooser = ThumbnailChooser.this;

		public UpdateThumbnailThread(File folder)
		{
			super();
			this.folder = folder;
			// The folder is listed when the loader is built, on the caller's thread; File.list
			// gives null for a folder that is not a directory or cannot be read, and run then just
			// empties the table.
			fileNames = this.folder.list();
			cancelled = false;
		}

		public void run()
		{
			if(fileNames != null)
			{
				int col = 0;
				int row = 0;

				DefaultTableModel dtm = ((DefaultTableModel)chooser.jTable1.getModel());
				// Clears the table before the new folder's cells are added.
				onEdt(new Runnable() { public void run() { dtm.setRowCount(0); } });

				logger.debug("number of files in folder " + fileNames.length);

				if(fileNames != null)
				{
					for(int i = 0; i < fileNames.length; i++)
					{
						if(!cancelled)
						{
							String ext = FileUtils.getExtensionOnly(fileNames[i].toLowerCase());
							// The chooser's current filter must be a UsableFileFilter, as its
							// extension set decides which files are shown.
							FileFilter ff = chooser.jFileChooser.getFileFilter();
							UsableFileFilter uff = (UsableFileFilter)ff;
							Set exts = uff.getExtensions();
							// A file is shown only if it has an extension, that extension is in
							// the filter's set and the name does not start with a dot.
							if(ext.length() > 0 && exts.contains(ext) && !fileNames[i].startsWith("."))
							{
								// The grid grows one row at a time as it is filled.
								if(row >= chooser.jTable1.getRowCount())
								{
									final int rows = row + 1;
									onEdt(new Runnable() { public void run() { ((DefaultTableModel)chooser.jTable1.getModel()).setRowCount(rows); } });
								}
								File f = new File(folder, fileNames[i]);
								FileImageTracker tracker = new FileImageTracker(f.getAbsolutePath());
								if(folder.isFile() && folder.equals(f))
								{
									tracker.setSelected(true);
								}
								// Cells fill left to right, two per row; the fifth matching file
								// goes to row 2, column 0, counting from 0.
								final int r = row, c = col++;
								onEdt(new Runnable() { public void run() { chooser.jTable1.setValueAt(tracker, r, c); } });
								if(col >= 2)
								{
									col = 0;
									row++;
								}
							}
						}
					}
				}
				// The view returns to the top after the grid is rebuilt.
				onEdt(new Runnable() { public void run() { chooser.jScrollPane1.getViewport().setViewPosition(new Point(0, 0)); } });
				if(!cancelled)
				{
					// Second pass: each cell's thumbnail is loaded in row-major order, stopping as
					// soon as the loader is cancelled.
					int colCount = chooser.jTable1.getColumnCount();
					int rowCount = chooser.jTable1.getRowCount();
					long start = System.currentTimeMillis();
					for(int i = 0; i < rowCount && !cancelled; i++)
					{
						for(int j = 0; j < colCount && !cancelled; j++)
						{
							Object o = null;

							try
							{
								o = chooser.jTable1.getValueAt(i, j);
							}
							catch(Throwable e)
							{
								ErrorHandler.logError(e);
							}

							if(o != null)
							{
								if(o instanceof FileImageTracker)
								{
									FileImageTracker tracker = (FileImageTracker)o;
									if(tracker != null)
									{
										try
										{
											// Loads at 160x120, using the cache only when the main
											// dialog has it enabled.
											ImageIcon icon = ImageToolKit.getThumbnail(tracker.getPath(), 160, 120, Builder.mainDialog.isCacheEnabled());
											tracker.setImage(icon);
											// A null image marks the file bad and deselects it,
											// and the count is refreshed at once.
											if(tracker.getImage() == null)
											{
												tracker.setAsBad(true);
												tracker.setSelected(false);
												onEdt(new Runnable() { public void run() { countSelected(); } });
											}
											final int r = i;
											onEdt(new Runnable() { public void run() { ((AbstractTableModel)chooser.jTable1.getModel()).fireTableRowsUpdated(r, r); } });
										}
										catch(OutOfMemoryError oem)
										{
											markAsBad(tracker, i);
											new MsgDlgWithCheckBox(chooser, Res.get("ThumbnailChooser.OutOfMemoryMsg") + oem.toString(), "thumbnailShowOutOfMemory");
										}
										catch(IOException ioe)
										{
											markAsBad(tracker, i);
											new MsgDlgWithCheckBox(chooser,
												Res.get("ThumbnailChooser.ErrorLoadingPicture") +
												FileUtils.getFileNameFromPath(tracker.getPath()) +
												"<br><br>" + ioe.toString(),
												"thumbnailShowIOError");
										}
										catch(Throwable t)
										{
											markAsBad(tracker, i);
										}
									}
								}
							}
							// The row count is read again after each cell, as the table may have
							// changed meanwhile.
							rowCount = chooser.jTable1.getRowCount();
						}
					}
					long end = System.currentTimeMillis();

					if(logger.isDebugEnabled())
					{
						if(colCount * rowCount > 0)
						{
							// The average divides by the full grid size, so 900 ms over 3 rows of
							// 2 columns logs 150 ms.
							logger.debug("Thumbnail process took [" + (end - start) + "] ms total, " + ((int)((end - start) / (colCount * rowCount))) + " average ms");
						}
						else
						{
							logger.debug("Thumbnail process took [" + (end - start) + "] ms total");
						}
					}
				}
			}
			else
			{
				DefaultTableModel dtm = ((DefaultTableModel)chooser.jTable1.getModel());
				onEdt(new Runnable() { public void run() { dtm.setRowCount(0); } });
			}
			// The count is refreshed even when the folder could not be listed.
			onEdt(new Runnable() { public void run() { chooser.countSelected(); } });
		}

		/**
		 * Only raises the flag: run stops between files and cells, and onEdt stops applying
		 * changes, but a thumbnail already loading is not aborted.
		 */
		public void cancel()
		{
			cancelled = true;
		}

		/**
		 * Marks the file bad, deselects it and repaints its row; the count label is refreshed at
		 * the end of run.
		 */
		private void markAsBad(final FileImageTracker tracker, final int i)
		{
			tracker.setAsBad(true);
			tracker.setSelected(false);
			onEdt(new Runnable() { public void run() { ((AbstractTableModel)chooser.jTable1.getModel()).fireTableRowsUpdated(i, i); } });
		}

		/**
		 * Changes the table, its view and the count on the event thread and waits for it. A cancelled
		 * loader changes nothing more, and loadFolder interrupts its wait, as it joins the loader there.
		 */
		private void onEdt(Runnable change)
		{
			if(!cancelled)
			{
				try
				{
					SwingUtilities.invokeAndWait(change);
				}
				catch(InterruptedException e)
				{
				}
				catch(InvocationTargetException e)
				{
					// Logs the exception the change itself threw, not the wrapper.
					ErrorHandler.logError(e.getCause());
				}
			}
		}
	} ////////// end thread class //////////////////////////


	/**
	 * Cancels before interrupting, so once the old loader's wait is broken it makes no further
	 * table changes; the join then ensures only the new loader writes to the table.
	 */
	final void loadFolder(File selectedFolder)
	{
		this.selectedFolder = selectedFolder;
		if(thread != null && thread.isAlive())
		{
			thread.cancel();
			thread.interrupt();
			try
			{
				thread.join();
			}
			catch(InterruptedException e)
			{
			}
		}
		thread = new UpdateThumbnailThread(selectedFolder);
		thread.start();
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if(source == selectAllBtn)
		{
			int colCount = jTable1.getColumnCount();
			int rowCount = jTable1.getRowCount();

			for(int i = 0; i < rowCount; i++)
			{
				for(int j = 0; j < colCount; j++)
				{
					Object o = jTable1.getValueAt(i, j);
					if(o != null)
					{
						if(o instanceof FileImageTracker)
						{
							FileImageTracker tracker = (FileImageTracker)o;
							// Select All selects only files that loaded, and deselects bad ones.
							tracker.setSelected(!tracker.isBad());
						}
					}
				}
			}
			((AbstractTableModel)jTable1.getModel()).fireTableRowsUpdated(0, rowCount - 1);
			countSelected();
		}
		else if(source == selectNoneBtn)
		{
			selectNone();
		}
		else if(source == cancelBtn)
		{
			// Cancel stops the loader and hides the dialog, leaving success false.
			if(thread != null)
			{
				thread.cancel();
			}
			setVisible(false);
		}
		else if(source == OKBtn)
		{
			// Single mode stores the first selected file's path as the image folder preference;
			// multi mode stores the chooser's selected file, or else its current directory, as the
			// import folder.
			if(onlySelectSingle)
			{
				FileImageTracker[] trackers = getFiles();
				if(trackers != null)
				{
					Prefs.getInstance().imageDir = trackers[0].getPath();
				}
			}
			else
			{
				if(jFileChooser.getSelectedFile() != null)
				{
					Prefs.getInstance().imgImportDir = jFileChooser.getSelectedFile().getAbsolutePath();
				}
				else
				{
					Prefs.getInstance().imgImportDir = jFileChooser.getCurrentDirectory().getAbsolutePath();
				}
			}
			success = true;
			if(thread != null)
			{
				thread.cancel();
			}
			setVisible(false);
		}
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		logger.debug(evt.getPropertyName());
		if(evt.getPropertyName().equals("directoryChanged"))
		{
			File newCurrent = (File)evt.getNewValue();
			loadFolder(newCurrent);
		}

		if(evt.getPropertyName().equals("fileFilterChanged"))
		{
			// A filter change reloads the same folder so the grid matches the new extensions.
			if(!replacingFilter)
				loadFolder(selectedFolder);
		}

		if(evt.getPropertyName().equals("SelectedFileChangedProperty")
			|| evt.getPropertyName().equals("SelectedFilesChangedProperty"))
		{

			// In single mode the chooser may have no selected file; that null entry is skipped
			// below.
			File[] f = onlySelectSingle ? new File[]{jFileChooser.getSelectedFile()} : jFileChooser.getSelectedFiles();
			int colCount = jTable1.getColumnCount();
			int rowCount = jTable1.getRowCount();

			// clear selected files
			for(int i = 0; i < rowCount; i++)
			{
				for(int j = 0; j < colCount; j++)
				{
					// Cells hold only trackers or nothing, so every selection is cleared before
					// the chooser's selection is applied again.
					FileImageTracker tracker = ((FileImageTracker)jTable1.getValueAt(i, j));
					if(tracker != null)
						tracker.setSelected(false);
				}
			}
			// go through selected files
			for(File fil: f)
			{
				if(fil != null)
				{
					if(!fil.isDirectory())
					{
						for(int i = 0; i < jTable1.getRowCount(); i++)
						{
							for(int j = 0; j < jTable1.getColumnCount(); j++)
							{
								FileImageTracker tracker = ((FileImageTracker)jTable1.getValueAt(i, j));
								if(tracker != null && !tracker.isBad())
								{
									// Files are matched by absolute path, and bad files are never
									// selected.
									if(tracker.getPath().equals(fil.getAbsolutePath()))
									{
										tracker.setSelected(true);
										// here we're going to scroll selected file into view
										Rectangle r = jTable1.getCellRect(i, j, true);
										JViewport viewport = jScrollPane1.getViewport();
										Point p = viewport.getViewPosition();
										// The cell rectangle is moved to x 0 and offset by the
										// current view position before the viewport scrolls it
										// into view.
										r.setLocation(0, r.y - p.y);
										viewport.scrollRectToVisible(r);
									}
								}
							}
						}
					}
				}
			}
			// Force redraw to show changed selection.
			((AbstractTableModel)jTable1.getModel()).fireTableDataChanged();
		}

		// Runs for every property event, so the label stays current after any change.
		countSelected();
	}

	public FileFilter getFilter()
	{
		return jFileChooser.getFileFilter();
	}

	/**
	 * Removes the first filter whose description equals oldFilterDescription, adds the new one and
	 * can make it current; replacingFilter is held throughout, so this call itself does not reload
	 * the grid.
	 */
	public void replaceFilter(UsableFileFilter newFilter, String oldFilterDescription, boolean setAsCurrent)
	{
		replacingFilter = true;
		FileFilter[] filters = jFileChooser.getChoosableFileFilters();
		for(FileFilter ff: filters)
		{
			if(ff.getDescription().contentEquals(oldFilterDescription))
			{
				jFileChooser.removeChoosableFileFilter(ff);
				break;
			}
		}
		jFileChooser.addChoosableFileFilter(newFilter);
		if(setAsCurrent)
			jFileChooser.setFileFilter(newFilter);
		replacingFilter = false;
	}

	public File getCurrentFolder()
	{
		return jFileChooser.getCurrentDirectory();
	}
}
