package com.gallarel.framework;

import com.gallarel.dlog.PageTemplateDialog;
import com.gallarel.framework.gallery.FeatureFlags;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.ModelLeaf;
import com.gallarel.model.ModelUtil;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.slideshow.BookPanel;
import com.gallarel.util.Messages;
import com.gallarel.util.Preferences;
import com.gallarel.util.BackgroundTask;
import com.gallarel.util.UiUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * Horizontal strip of page thumbnails for one section. Entries in the list model start as
 * ModelLeaf objects and are replaced by ImageIcons once a preview is rendered or loaded. Strip
 * indices are mapped to positions in section.items through ModelUtil.leafIndex.
 */
public class PageThumbnailList extends JList implements 
	ActionListener, 
	ListSelectionListener, 
	PageListView
{
	static Logger log = Logger.getLogger(PageThumbnailList.class);
	
	private PageMouseHandler mouseHandler;
	/**
	 * Static, so every instance shares the value last read from the feature flags by a
	 * constructor.
	 */
	static boolean coverEnabled = false;
	
	// Page
	com.gallarel.model.Project document;
	com.gallarel.model.Page section;
	int selectedPage = 0;
	
	// Thumbnails
	public static int cellWidth = 68;
	public static int previewWidth = 60;
	DefaultListModel model;

	/**
	 * Creates the horizontal strip of page thumbnails.
	 */
	public PageThumbnailList() {
		super(new DefaultListModel());
		
		FeatureFlags flags = FeatureFlags.getInstance();
		coverEnabled = flags.get("EnableCoverPageSupport");
		
		// Multi-column ListBox
		setLayoutOrientation(JList.HORIZONTAL_WRAP);
		// A single visible row with HORIZONTAL_WRAP lays the cells out in one horizontal line.
		setVisibleRowCount(1);
		setFixedCellWidth(cellWidth);
		setFixedCellHeight(48);
		setFocusable(false);
		// The two casts below require the renderer to be a DefaultListCellRenderer.
		setCellRenderer(new PageCellRenderer(this));
		((DefaultListCellRenderer)getCellRenderer()).setHorizontalAlignment(JLabel.CENTER);
		((DefaultListCellRenderer)getCellRenderer()).setVerticalAlignment(JLabel.CENTER);
		model = (DefaultListModel)getModel();

		// Listener for page selection
		addListSelectionListener(this);
		setRequestFocusEnabled(false);
		setBackground(new Color(220,220,220));
		setSelectionBackground(new Color(67, 137, 212));
		
		// Support for mouse movement and drag n drop
		DragSupport ds = new DragSupport(this, this);
		mouseHandler = new PageMouseHandler(this, ds);
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
	}
	
	/**
	 * Together with setFocusable(false) and setRequestFocusEnabled(false), this keeps the strip
	 * from taking keyboard focus.
	 */
	@Override
	public boolean isFocusable() {
		return false;
	}

	/**
	 * Displays a tooltip showing the page name under the mouse.
	 */
	@Override
	public String getToolTipText(MouseEvent e)
	{
		String tip = null;
		java.awt.Point p = e.getPoint();
		int index = locationToIndex(p);
		
		if(index>-1)
		{
			// With cover support, index 0 shows the cover title and later pages are numbered by
			// their index (index 3 is page 3). Without it, pages are numbered index+1 (index 0 is
			// page 1).
			int offset = 1;
			if(coverEnabled)
			{
				if(index==0)
				{
					String pattern = Messages.getMessage("PageTbl_CoverTitle");
					tip = pattern;
					return tip;
				}
				offset = 0;
			}
			
			String pattern = Messages.getMessage("PageTbl_PageName");
			tip = UiUtils.formatOne(pattern, ""+(index+offset));	
		}
		return tip;
    }

	/**
	 * Executes the thumbnail action named by the event's action command.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		// Commands are compared with the localized menu texts, so the action command must be the
		// translated label.
		String command = e.getActionCommand();
		
		if(command.equals(Messages.getMessage("PageTbl_DeletePage")))
		{
			int indices[] = getSelectedIndices();
			// Deleting from the highest index down keeps the lower selected indices valid while
			// earlier rows are removed.
			for(int i = indices.length-1; i>=0; i--)
			{
				deletePage(indices[i], true);
			}
		}
		else if(command.equals(Messages.getMessage("PageTbl_InsertPageAfter")))
		{
			insertPageFromTemplate(selectedPage+1);
			// Inserting after leaves the original page at selectedPage, so that thumbnail is
			// refreshed there.
			loadThumbnail(selectedPage);
		}
		else if(command.equals(Messages.getMessage("PageTbl_InsertPageBefore")))
		{
			insertPageFromTemplate(selectedPage);
			// Inserting before shifts the original page one column right, so its thumbnail is
			// refreshed at selectedPage+1.
			loadThumbnail(selectedPage+1);
		}
		else if(command.equals(Messages.getMessage("PageTbl_DuplicatePage")))
		{
			BackgroundTask task = new DuplicatePageTask(this, this);
			AppContext.application.runTask(true, Messages.getMessage("PageTbl_DupeMessage"), task.getWork());
			task.finish();
		}
		else if(command.equals(Messages.getMessage("PageTbl_MirrorPage")))
		{
			BookPanel slide = AppContext.application.getBookPanel();
			ModelLeaf leaf = slide.getLeafAt(selectedPage);
			AppContext.application.getProjectState().mirror(leaf);
		}
	}

	/**
	 * Handles a change of the selected thumbnail and updates the book to show that page.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		int i = e.getFirstIndex();
		
		// With multi-section support enabled, fall back to the first page
		if (i<0) {
			Preferences pref = Preferences.getInstance();
			String name = pref.get("SupportMultiSection");
			if (name != null && Boolean.valueOf(name)) {
				i = 0;
			}
		}

		// Adjusting events are ignored so a drag-selection triggers only one page change.
		if(i<0 || e.getValueIsAdjusting() || this.section==null)
			return;
		
		// Tell an active mouse gesture to skip its next event
		if(mouseHandler.active) {
			mouseHandler.skipNext = true;
		}

		// Update the book to match the new page selection
		Application app = AppContext.application;
		BackgroundTask task = new SelectionChangeTask(this, this, e);
		app.runTask(true, Messages.getMessage("PageTbl_ChangePage"), task.getWork());

		// Fast-save writes the whole project into the backup folder under the project file's name.
		// Failures are only logged, so the selection change still completes.
		if(app.getProjectState().fastSaveEnabled) {
			app.getBookPanel().setSelectedMedia(null);
			log.debug("Writing fastSave backup file");
			com.gallarel.model.Project project = app.getProjectState().project;
			String name = project.folder.getBackupPath();
			File save = new File(name, app.getProjectState().file.getName());
			try {
				ModelUtil.save(project, save, false);
				app.getBookPanel().save();
			}
			catch(Exception ex) {
				log.error("Error during fast-save", ex);
			}
		}
		
		// Pending section edits are committed after the new page is loaded, and task.finish runs
		// last.
		if(section.modified) {
			section.commit();
			section.modified = false;
		}
		task.finish();
	}


	/**
	 * from and to are strip indices and are converted to item positions. The copy is inserted
	 * before the original is removed, so one index is bumped. For example, moving 1 to 3 inserts
	 * at 4 and removes 1, leaving the page at 3. Moving 3 to 1 inserts at 1 and removes 4.
	 */
	public final void movePage(int from, int to) 
	{
		int deleteAt = from;
		int packCount = com.gallarel.model.ModelUtil.leafIndex(section,from);
		int delTrack = packCount;
		
		packCount = com.gallarel.model.ModelUtil.leafIndex(section,to);
		int addAt = to;
		int addTrack = packCount;
		// When both indices map to the same item nothing moves, but the book panel is still
		// reloaded below.
		if(addTrack!=delTrack)
		{
			Object temp = model.getElementAt(from);
			ModelLeaf comp = (ModelLeaf)section.items.get(delTrack);
			
			if(delTrack>addTrack) {
				delTrack++;
				deleteAt++;
			}
			else {
				addTrack++;
				addAt++;
			}
			
			model.insertElementAt(temp, addAt);
			model.removeElementAt(deleteAt);
			section.insertAt(comp, addTrack);
			section.removeAt(delTrack);
			
			renumberPages();
			// Swaps the MDI pages
			AppDesktop desktop = AppContext.application.getDesktop();
			desktop.reorderFrames(from, to);
			
			// Select the moved thumbnail without triggering a page change
			removeListSelectionListener(this);
			this.setSelectedIndex(to);
			addListSelectionListener(this);
			
			AppContext.application.refreshViews();
		}
		
		// Reload the section in the book panel
		BookPanel slide = AppContext.application.getBookPanel();
		slide.setPage(section);
		if(log.isDebugEnabled())
			log.debug("Move page "+ from + " to "+ to);
	}

	/* (non-Javadoc)
	 * @see com.gallarel.framework.PageListView#setSection(com.gallarel.model.Page)
	 */
	public final void setSection(Page section)
	{
		// A null section keeps the previous document.
		this.section = section;
		if(section!=null) {
			document = ModelUtil.getProject(section); 
		}
	}

	public final void refreshSelectedThumbnail() 
	{
		int index = getSelectedIndex();
		if(index>=0)
			loadThumbnail(index);
	}

	/* (non-Javadoc)
	 * @see com.gallarel.framework.PageListView#addPage(com.gallarel.model.ModelLeaf)
	 */
	public final int addPage(ModelLeaf page)
	{
		int index = model.getSize();
		model.addElement(page);
		renumberPages();

		// previewPending lets renderPreview draw the page when no preview file exists. Otherwise
		// the existing file is loaded.
		page.previewPending = true;
		if(page.hasPreview()) {
			setThumbnailFromFile(page, index);
		}
		else {
			loadThumbnail(index); 
		}
		return index;
	}

	/* (non-Javadoc)
	 * @see com.gallarel.framework.PageListView#insertPage(com.gallarel.model.ModelLeaf, int)
	 */
	public final void insertPage(ModelLeaf page, int index) 
	{
		model.insertElementAt(page, index);
		renumberPages();
		
		page.previewPending = true;
		if(page.hasPreview()) {
			setThumbnailFromFile(page, index);
		}
		else {
			loadThumbnail(index);
		}
	}

	/**
	 * Regenerate the thumbnail for a single page.
	 * Thumbnail is rendered, then scaled and displayed on the strip.
	 */
	private void loadThumbnail(int col) 
	{
		// A column past the section's items yields no page and leaves the model entry unchanged. A
		// rendered preview replaces the ModelLeaf entry with an ImageIcon.
		ModelLeaf page = null;
		if(col<section.items.size())
		{
			int row = com.gallarel.model.ModelUtil.leafIndex(section,col);
			page = (ModelLeaf)section.items.get(row);
		}

		BufferedImage bi = renderPreview(page);
		if(bi!=null) {
			if(log.isDebugEnabled())
				log.debug("Saved column: "+col+", named: "+page.getName());
			ImageIcon ii = new ImageIcon(bi.getScaledInstance(previewWidth, 44, Image.SCALE_FAST));
			model.set(col, ii);
		}
	}

	private BufferedImage renderPreview(ModelLeaf page) 
	{
		BufferedImage bi = null;
		
		// Renders at most once per pending request, because previewPending is cleared afterwards.
		if(page != null && page.previewPending && !page.hasPreview())
		{
			// Render the page preview to an image file in the project folder
			String name = document.folder.getPath();
			File save = new File(com.gallarel.util.FileNames.resolve(name, "b.png"));
			// Only the file name is stored. setThumbnailFromFile resolves it against the project
			// folder.
			page.setProperty("pageimage", save.getName());

			FeatureFlags flags = FeatureFlags.getInstance();
			boolean drawSpecial = !flags.get("DrawPreviewTemplateBoxes") && !document.getFileName().endsWith(".st1");
			
			BookPanel BookPanel = AppContext.application.getBookPanel();
			// The media items are captured before rendering and muted after it.
			List<com.gallarel.model.MediaItem> items = BookPanel.getMediaItems();
			bi = page.renderTo(save.getAbsolutePath(), drawSpecial);
			if(page==BookPanel.getCurrentLeaf())
			{
				BookPanel.setCurrentLeaf(page);
			}
			for(com.gallarel.model.MediaItem item: items)
			{
				item.setMuted(true);
			}
			page.previewPending = false;
		}
		return bi;
	}

	private void setThumbnailFromFile(ModelLeaf page, int index) 
	{
		// A page without a pageimage property or without its file keeps its current model entry.
		String key = page.getProperty("pageimage");
		if(key==null)
			return;
		
		String name = document.folder.getPath();
		File save = new File(name, key);
		
		Image img = null;
		if(save.exists())
			img = Toolkit.getDefaultToolkit().createImage(save.getAbsolutePath());
		
		if(img==null)
		{
			return;
		}
		Image scaled = img.getScaledInstance(previewWidth, 44, Image.SCALE_FAST);
		ImageIcon ii = new ImageIcon(scaled);
		model.set(index, ii);
	}

	/**
	 * Displays the Page Settings dialog.
	 */
	public final void showPageSettings()
	{
		PageSettingsDialog dlg = new PageSettingsDialog(this, AppContext.application.getFrame());
		dlg.showDialog();
		dlg.dispose();
	}

	/**
	 * Displays the Page Settings dialog in refresh mode.
	 */
	public final void refreshPages()
	{
		PageSettingsDialog dlg = new PageSettingsDialog(this, AppContext.application.getFrame(), true);
		dlg.showDialog();
		dlg.dispose();
	}

	/**
	 * Displays the section settings dialog for the given section.
	 */
	public final void showSectionDialog(Page section)
	{
		SectionDialog dlg = new SectionDialog(this, AppContext.application.getFrame(), section);
		dlg.showDialog();
		dlg.dispose();
	}

	public final Page getSection() {
		return section;
	}
	
	/**
	 * Encapsulates page deletion logic, which must be coordinated with the 
	 * book panel and MDI frames.
	 * Prompts user to confirm the change, in order to prevent data loss.
	 * @param index Page index in the project
	 * @param confirm Show the delete confirmation message, if true
	 * @return True if a page was deleted, false otherwise.
	 */
	public final boolean deletePage(int index, boolean confirm)
	{
		boolean ok = true;
		boolean deleted = false;
		// When cover support is on, the cover at index 0 can never be deleted.
		if(coverEnabled && index==0) {
			JOptionPane.showMessageDialog(AppContext.application.getFrame(), Messages.getMessage("MsgDeleteCover"));
			return false;
		}
		
		// The last remaining page cannot be deleted. A negative index also ends in the same
		// message.
		if(index>=0 && model.size()>1)
		{
			BookPanel slide = AppContext.application.getBookPanel();
			ModelLeaf leaf = slide.getLeafAt(index);
			
			if(leaf!=null)
			{
				if(confirm)
				{
					String name = leaf.getName();
					int response = JOptionPane.showConfirmDialog(AppContext.application.getFrame(),
							MessageFormat.format(Messages.getMessage("DeletePage"), name),
							MessageFormat.format(Messages.getMessage("DeletePageTitle"), name),
							JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					ok = response==JOptionPane.YES_OPTION;
				}
				if(ok)
				{
					// Computed before removal: whether the deleted page is the one currently
					// shown.
					boolean main = slide.getCurrentLeaf().equals(leaf);
					Application app = AppContext.application;
					AppDesktop desktop = app.getDesktop();
					// Frames are found by page name, so this lookup must precede renumberPages,
					// which renames them.
					JInternalFrame frame = desktop.findFrame(leaf.getName());
					if(frame!=null)
						desktop.remove(frame);
	
					// Remove the page from the section and the thumbnail strip
					int leafIndex = com.gallarel.model.ModelUtil.leafIndex(section,index);
					section.removeAt(leafIndex);
					model.remove(index);
					
					AppContext.application.getProjectState().flush();
					renumberPages();
	
					deleted = true;
					if(main)
					{
						// Selects the previous page. Deleting 3 selects 2, and deleting 0 selects
						// the new first page at 0.
						if(index<1)
							index = 1;
						removeListSelectionListener(this);
						setSelectedIndex(index-1);
						addListSelectionListener(this);
						
						if(!app.isSlideshowActive()) {
							app.showDefaultView();
						}
					}
					else if(!app.isSlideshowActive())
					{
						frame = desktop.getSelectedFrame();
						if(frame!=null)
							app.setCurrentPanel((BookPanel)((JScrollPane)frame.getContentPane().getComponent(0)).getViewport().getView());
					}
					
					// Undo history is cleared after every deletion.
					app.getUndoManager().discardAllEdits();
					app.refreshDisplay();
					AppContext.application.refreshViews();
					AppContext.application.getBookPanel().setPage(section);
				}
			}
		}
		else
		{
			JOptionPane.showMessageDialog(AppContext.application.getFrame(), Messages.getMessage("MsgDelLastSlide"));
		}
		return deleted;
	}

	/**
	 * Creates new pages from the selected template, and adds them to the
	 * section and the thumbnail strip.
	 * @param after Index at which the new pages are inserted
	 */
	private void insertPageFromTemplate(int after)
	{
		AppContext.application.refreshViews();
		
		ModelLeaf comp = null;
		boolean rfTracks = !document.hasFeature(2);
		String templates = Messages.getMessage("PageTemplateDir");
		PageTemplateDialog dlg = new PageTemplateDialog(AppContext.application.getFrame(), templates, rfTracks);
		// The suggested name uses the selected index plus one (selection 2 suggests page 3).
		// renumberPages later replaces each new page's name.
		int index = getSelectedIndex();
		String name = Messages.getMessage("PageTbl_PageName");
		String title = UiUtils.formatOne(name, ""+(index+1));
		dlg.nameField.setText(title);
		dlg.setLocationRelativeTo(AppContext.application.getFrame());
		dlg.setVisible(true);
		if(dlg.confirmed)
		{
			int count = dlg.getCount();
			for(int i=0; i<count; i++)
			{
				comp = dlg.createLeaf();
				comp.setName(dlg.nameField.getText());

				BackgroundObject bo = document.getBackground();
				if(bo!=null) {
					BackgroundObject attachment = new BackgroundObject(comp);
					bo.attach(attachment);
					comp.setBackground(attachment);
				}
				
				comp.previewPending = true;
				// Every new page is inserted at the same position, so with a count above one the
				// pages end up in reverse creation order, both in the section and in the strip.
				section.insertAt(comp, after);
				comp.setParent(section);
				comp.setAttached(true);
				
				String id = document.nextId();
				comp.setProperty("id", id);
				document.registerId(id);
	
				removeListSelectionListener(this);
				model.insertElementAt(comp, after);
				renumberPages();
				loadThumbnail(after);
			}
			// Selection is set while the listener is detached, so no page-change task runs.
			setSelectedIndex(after);
			addListSelectionListener(this);
			
			// Scroll the new page into view
			Rectangle aFrame = getCellBounds(after, after);
			scrollRectToVisible(aFrame);
			
			Application app = AppContext.application;
			if(!app.isSlideshowActive())
			{
				// Only the last created page gets a frame.
				JInternalFrame frame = app.createPageFrame(comp);
				app.setCurrentPanel(app.getDesktop().panelForFrame(frame));
			}
			app.getUndoManager().discardAllEdits();
			app.refreshDisplay();
			AppContext.application.getBookPanel().setPage(section);
		}
		dlg.dispose();
	}

	/**
	 * Redo the page names after a page move, insertion, or deletion occurs.
	 * Also renames MDI frames in the desktop.
	 */
	public final void renumberPages()
	{
		// Only ModelLeaf items are numbered. With a cover the names are Cover, 1, 2, and without
		// one they are 1, 2, 3. Each frame is looked up by its old name before the page is
		// renamed.
		int i = 0;
		for(Object bit: section.items)
		{
			if(bit instanceof ModelLeaf)
			{
				ModelLeaf page = (ModelLeaf)bit;
				JInternalFrame frame = AppContext.application.getDesktop().findFrame(page.getName());
				if(coverEnabled && i==0) 
				{
					String name = Messages.getMessage("PageTbl_CoverTitle");
					if(frame!=null)
						frame.setTitle(name);
					page.setName(name);
				}
				else 
				{
					if(i==0)
						i = 1;
					String pattern = Messages.getMessage("PageTbl_PageName");
					String name = UiUtils.formatOne(pattern, ""+i);
					if(frame!=null)
						frame.setTitle(name);
					page.setName(name);
				}
				i++;
			}
		}
		AppContext.application.getProjectState().flush();
	}
	
	/**
	 * Helper method to return the page thumbnail strip.
	 * @return Implementation of JList
	 */
	public final JList getPageList()
	{
		return this;
	}
	
	/**
	 * Helper method to return the thumbnail selection listener.
	 * @return Listener for selection changes.
	 */
	public final ListSelectionListener getSelectionListener()
	{
		return this;
	}

	/**
	 * Scrolls the active page view so that the spot matching the given point
	 * inside the selected thumbnail is centred.
	 */
	private void scrollToThumbnailPoint(Point point)
	{
		// With no selection, getCellBounds returns null and nothing scrolls. The page container's
		// first component must be a JScrollPane.
		int index = getSelectedIndex();
		Rectangle cell = getCellBounds(index, index);
		if(cell==null || !cell.contains(point))
			return;
		Container container = AppContext.application.getActivePageContainer();
		if(container==null)
			return;
		JScrollPane scroller = (JScrollPane)container.getComponent(0);
		JScrollBar hbar = scroller.getHorizontalScrollBar();
		if(hbar.isShowing())
		{
			// Centres the matching spot. A point 34 px into a 68 px cell gives a ratio of 0.5.
			// With a maximum of 2000 and a visible amount of 600, the value becomes 1000 - 300 =
			// 700.
			double ratio = (point.getX() - cell.getX()) / cell.getWidth();
			hbar.setValue((int)(hbar.getMaximum() * ratio) - hbar.getVisibleAmount() / 2);
		}
		JScrollBar vbar = scroller.getVerticalScrollBar();
		if(vbar.isShowing())
		{
			double ratio = (point.getY() - cell.getY()) / cell.getHeight();
			vbar.setValue((int)(vbar.getMaximum() * ratio) - vbar.getVisibleAmount() / 2);
		}
	}
}
