package com.gallarel.framework;

import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Res;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * The main window's strip of page thumbnails: the first commit's PageThumbnailList under the name
 * its callers use, with the members of PageListInterface that the strip lacks and the thumbnail
 * sizes the wizards read.
 */
@SuppressWarnings("serial")
public class PageTable extends PageThumbnailList implements PageListInterface {

	private static Logger log = Logger.getLogger(PageTable.class);

	/** Thumbnail size; the width follows the project's aspect ratio (see ProjectDefines). */
	public static int PageThumbHeight = 45;
	public static int PageThumbWidth = 60;
	/** Cell size: the thumbnail and a 4 pixel margin on each side. */
	public static int PageCellWidth = PageThumbWidth + 8;
	public static int PageCellHeight = PageThumbHeight + 8;
	/** The cell width of the default 4:3 page. */
	public static final int CELL_SIZE = 68;

	private boolean changePageInBackground = true;

	@Override
	public void valueChanged(final ListSelectionEvent e) {
		if (changePageInBackground) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					PageTable.super.valueChanged(e);
				}
			});
		} else {
			super.valueChanged(e);
		}
	}

	public JList getJList() {
		return getPageList();
	}

	public ListSelectionListener getListSelectionListener() {
		return getSelectionListener();
	}

	public ProjectComponent getParentComponent() {
		return getSection();
	}

	public void setParentComponent(ProjectComponent parent) {
		setSection(parent);
	}

	/**
	 * With true (the default) a new selection changes the canvas page after the selection has been
	 * painted; with false it changes it before the selection call returns.
	 */
	public void changePageInBackground(boolean background) {
		changePageInBackground = background;
	}

	/**
	 * Fills the strip with a thumbnail of every page of the section.
	 */
	public void buildSlideshow() {
		model.clear();
		if (getSection() == null) {
			return;
		}
		for (ProjectComponent comp : getSection().getSubComponents()) {
			if (comp instanceof Page) {
				model.addElement(createThumbnail((Page)comp));
			}
		}
		setFixedCellWidth(PageCellWidth);
		renumberPages();
	}

	public void insertPageInTable(Page page, int index) {
		insertPage(page, index);
	}

	/**
	 * Deletes the pages of the given rows from the project, the tree and the strip, each after the
	 * user confirms it, and closes their frames. The last page of a section is never deleted, nor
	 * a locked page. The undo history is cleared afterwards, and the page before a deleted shown
	 * one is selected and shown.
	 */
	public void deletePagesFromTable(int[] rows) {
		MainDialog main = Builder.mainDialog;
		List<Page> pages = getPages();
		if (pages.size() - rows.length < 1) {
			JOptionPane.showMessageDialog(main.getFrame(), Res.get("MsgDelLastSlide"));
			return;
		}
		// From the last row down, so the rows still to remove keep their index.
		for (int i = rows.length - 1; i >= 0; i--) {
			Page page = pages.get(rows[i]);
			String name = page.getName();
			int response = JOptionPane.showConfirmDialog(main.getFrame(),
					MessageFormat.format(Res.get("DeletePage"), name),
					MessageFormat.format(Res.get("DeletePageTitle"), name),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (response != JOptionPane.YES_OPTION) {
				continue;
			}
			boolean shown = page == main.getCanvas().getCurrentRendering();
			JInternalFrame frame = main.getDesktopPane().getFrameByPage(page);
			if (main.getCommander().deleteFromTree(page)) {
				if (frame != null) {
					frame.dispose();
				}
				model.remove(rows[i]);
				if (shown) {
					// As deletePage: the previous page is selected, the new first page after deleting the first.
					removeListSelectionListener(this);
					setSelectedIndex(Math.max(rows[i], 1) - 1);
					addListSelectionListener(this);
					// With page frames the canvas is now the frame the desktop brought forward; the page gets its own.
					if (main.isCanvasMaximized()) {
						main.getCanvas().render(getSection());
					} else {
						main.selectFrameForSelectedPage();
					}
				}
			}
		}
		main.getUndoManager().discardAllEdits();
		main.refreshUndoRedo();
		main.setProjectDirty();
		renumberPages();
	}

	/**
	 * Renders again the thumbnails of the parent's pages that are marked for redrawing; the parent
	 * is the section or, as a save gives it, the project that holds it.
	 */
	public void redrawAllChangedPageImages(ProjectComponent parent) {
		if (parent == null || getSection() == null || (parent != getSection() && parent != getSection().getParent())) {
			return;
		}
		List<Page> pages = getPages();
		for (int i = 0; i < pages.size() && i < model.getSize(); i++) {
			if (pages.get(i).redraw) {
				model.set(i, createThumbnail(pages.get(i)));
			}
		}
		renumberPages();
	}

	/**
	 * Renders every thumbnail again, keeping the selection.
	 */
	public void repaintAllSlides() {
		int selected = getSelectedIndex();
		removeListSelectionListener(this);
		buildSlideshow();
		if (selected >= 0 && selected < model.getSize()) {
			setSelectedIndex(selected);
		}
		addListSelectionListener(this);
	}

	/**
	 * Puts the page now on the canvas into the thumbnail of the selected cell.
	 */
	public void savePageButtonImage() {
		int selected = getSelectedIndex();
		ProjectCanvas canvas = Builder.mainDialog.getCanvas();
		if (selected < 0 || canvas == null || canvas.getOffScreenImage() == null) {
			return;
		}
		ImageIcon icon = createThumbnail(getPages().get(selected));
		Object old = model.getElementAt(selected);
		if (old instanceof ImageIcon) {
			icon.setDescription(((ImageIcon)old).getDescription());
		}
		model.set(selected, icon);
	}

	/**
	 * Selects the next cell (or with false the previous one); at either end the selection stays.
	 */
	public void selectNextPage(boolean next) {
		int index = getSelectedIndex() + (next ? 1 : -1);
		if (index >= 0 && index < model.getSize()) {
			setSelectedIndex(index);
			ensureIndexIsVisible(index);
		}
	}

	private List<Page> getPages() {
		List<Page> pages = new java.util.ArrayList<Page>();
		for (ProjectComponent comp : getSection().getSubComponents()) {
			if (comp instanceof Page) {
				pages.add((Page)comp);
			}
		}
		return pages;
	}

	/**
	 * Renders the page and scales it down to a thumbnail named after the page.
	 */
	private static ImageIcon createThumbnail(Page page) {
		// The page is rendered into its "pageimage" file, which the wizards, print dialog and viewer read.
		// savePageImage writes PNG only, so a page that names another file (a theme page's JPEG
		// preview, shared by every page made from it) gets a PNG file of its own.
		String folder = ProjectUtils.getCurrentProject(page).projUtils.getProjectObjectFolder();
		if (page.getPropertyValue("pageimage") == null || !page.getPropertyValue("pageimage").endsWith(".png")) {
			page.setPropertyValue("pageimage", new java.io.File(FileUtils.generateFilename(folder, "b.png")).getName());
		}
		BufferedImage image = page.savePageImage(new java.io.File(folder, page.getPropertyValue("pageimage")).getPath(), false);
		ImageIcon icon = image == null ? new ImageIcon(new BufferedImage(PageThumbWidth, PageThumbHeight, BufferedImage.TYPE_INT_RGB))
				: new ImageIcon(ImageToolKit.scaleImage(image, PageThumbWidth, PageThumbHeight, true));
		icon.setDescription(page.getName());
		log.debug("Thumbnail made for page " + page.getName());
		return icon;
	}

	/**
	 * Reorders the cells of a list by dragging, and has the list's owner move what the cells
	 * stand for: subclasses override move or moveColumn.
	 */
	public static class DropSmoother extends RefreshScheduler {

		public DropSmoother(JList list) {
			super(list);
		}

		public void setInsertionLocation(Point p) {
			dragTo(p);
		}

		public void setInsertionIndex(int index) {
			setDropIndex(index);
		}

		@Override
		protected void move(int src, int dest) {
			moveColumn(src, dest);
		}

		/**
		 * Moves the cell at fromIndex to toIndex in the list.
		 */
		public void moveColumn(int fromIndex, int toIndex) {
			super.move(fromIndex, toIndex);
		}
	}
}
