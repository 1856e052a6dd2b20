package com.gallarel.framework;

import com.gallarel.dlog.CategoryProperties;
import com.gallarel.dlog.PageTemplateDialog;
import com.gallarel.framework.gallery.FeatureFlags;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Category;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.util.Messages;
import com.gallarel.util.Preferences;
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
 * Page objects and are replaced by ImageIcons once a preview is rendered or loaded. Strip
 * indices are mapped to positions in section.subComponents through
 * ProjectUtils.pageIndexToSubComponentIndex.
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
	com.gallarel.model.ProjectComponent section;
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
			Builder.mainDialog.showWaitMessage(true, Messages.getMessage("PageTbl_DupeMessage"), null);
			Builder.mainDialog.getCommander().doDuplicatePage(pageAt(selectedPage));
			Builder.mainDialog.showWaitMessage(false, null, null);
		}
		else if(command.equals(Messages.getMessage("PageTbl_MirrorPage")))
		{
			Page leaf = pageAt(selectedPage);
			Builder.mainDialog.getCommander().doPageMirror(leaf);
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
		Application app = AppContext.instance;
		((AppFrame)Builder.mainDialog).changeCanvasPage();

		// Fast-save writes the whole project into the backup folder under the project file's name.
		// Failures are only logged, so the selection change still completes.
		if(app.getProjectContext().fastSaveEnabled) {
			app.getCanvas().setSelectedObject(null);
			log.debug("Writing fastSave backup file");
			com.gallarel.model.Project project = app.getProjectContext().project;
			String name = project.projUtils.getProjectTempFolder();
			File save = new File(name, app.getProjectContext().projectFile.getName());
			try {
				ProjectUtils.saveProjectToZipFile(project, save, false);
			}
			catch(Exception ex) {
				log.error("Error during fast-save", ex);
			}
		}
		
		// The section's redraw mark is cleared after the new page is loaded.
		if(section.redraw) {
			section.redraw = false;
		}
	}


	/**
	 * from and to are strip indices and are converted to item positions. The copy is inserted
	 * before the original is removed, so one index is bumped. For example, moving 1 to 3 inserts
	 * at 4 and removes 1, leaving the page at 3. Moving 3 to 1 inserts at 1 and removes 4.
	 */
	public final void movePage(int from, int to) 
	{
		int deleteAt = from;
		int packCount = ProjectUtils.pageIndexToSubComponentIndex(section,from);
		int delTrack = packCount;
		
		packCount = ProjectUtils.pageIndexToSubComponentIndex(section,to);
		int addAt = to;
		int addTrack = packCount;
		// When both indices map to the same item nothing moves, but the canvas is still
		// reloaded below.
		if(addTrack!=delTrack)
		{
			Object temp = model.getElementAt(from);
			Page comp = (Page)section.subComponents.get(delTrack);
			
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
			section.insertSubComponent(comp, addTrack);
			section.removeSubComponent(delTrack);
			
			// Frames are found by the page their canvas shows, and renumberPages renames them with their pages.
			renumberPages();
			
			// Select the moved thumbnail without triggering a page change
			removeListSelectionListener(this);
			this.setSelectedIndex(to);
			addListSelectionListener(this);
			
			AppContext.instance.refresh();
		}
		
		// Reload the section on the canvas; with page frames the moved page is shown in its own frame.
		if(Builder.mainDialog.isCanvasMaximized()) {
			AppContext.instance.getCanvas().render(section);
		} else {
			Builder.mainDialog.selectFrameForSelectedPage();
		}
		if(log.isDebugEnabled())
			log.debug("Move page "+ from + " to "+ to);
	}

	/* (non-Javadoc)
	 * @see com.gallarel.framework.PageListView#setSection(com.gallarel.model.ProjectComponent)
	 */
	public final void setSection(ProjectComponent section)
	{
		// A null section keeps the previous document.
		this.section = section;
		if(section!=null) {
			document = ProjectUtils.getCurrentProject(section); 
		}
	}

	public final void refreshSelectedThumbnail() 
	{
		int index = getSelectedIndex();
		if(index>=0)
			loadThumbnail(index);
	}

	/* (non-Javadoc)
	 * @see com.gallarel.framework.PageListView#addPage(com.gallarel.model.Page)
	 */
	public final int addPage(Page page)
	{
		int index = model.getSize();
		model.addElement(page);
		renumberPages();

		// redraw lets renderPreview draw the page when no preview file exists. Otherwise
		// the existing file is loaded.
		page.redraw = true;
		if(hasPreview(page)) {
			setThumbnailFromFile(page, index);
		}
		else {
			loadThumbnail(index); 
		}
		return index;
	}

	/* (non-Javadoc)
	 * @see com.gallarel.framework.PageListView#insertPage(com.gallarel.model.Page, int)
	 */
	public final void insertPage(Page page, int index) 
	{
		model.insertElementAt(page, index);
		renumberPages();
		
		page.redraw = true;
		if(hasPreview(page)) {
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
		// rendered preview replaces the Page entry with an ImageIcon.
		Page page = null;
		if(col<section.subComponents.size())
		{
			int row = ProjectUtils.pageIndexToSubComponentIndex(section,col);
			page = (Page)section.subComponents.get(row);
		}

		BufferedImage bi = renderPreview(page);
		if(bi!=null) {
			if(log.isDebugEnabled())
				log.debug("Saved column: "+col+", named: "+page.getName());
			ImageIcon ii = new ImageIcon(bi.getScaledInstance(previewWidth, 44, Image.SCALE_FAST));
			model.set(col, ii);
		}
	}

	private BufferedImage renderPreview(Page page) 
	{
		BufferedImage bi = null;
		
		// Renders at most once per pending request, because redraw is cleared afterwards.
		if(page != null && page.redraw)
		{
			// Render the page preview to an image file in the project folder
			String name = document.projUtils.getProjectObjectFolder();
			File save = new File(com.gallarel.util.FileNames.resolve(name, "b.png"));
			// Only the file name is stored. setThumbnailFromFile resolves it against the project
			// folder.
			page.setPropertyValue("pageimage", save.getName());

			FeatureFlags flags = FeatureFlags.getInstance();
			boolean drawSpecial = !flags.get("DrawPreviewTemplateBoxes") && !document.getProjectFileName().endsWith(".st1");
			
			// The page image is drawn by the page's own renderer, not by the canvas on screen.
			bi = page.savePageImage(save.getAbsolutePath(), drawSpecial);
			page.redraw = false;
		}
		return bi;
	}

	private void setThumbnailFromFile(Page page, int index) 
	{
		// A page without a pageimage property or without its file keeps its current model entry.
		String key = page.getPropertyValue("pageimage");
		if(key==null)
			return;
		
		String name = document.projUtils.getProjectObjectFolder();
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
		Builder.mainDialog.getCommander().doPageProperties();
	}

	/**
	 * Displays the Page Settings dialog, then renders every thumbnail again.
	 */
	public final void refreshPages()
	{
		Builder.mainDialog.getCommander().doPageProperties();
		AppContext.instance.refreshPages();
	}

	/**
	 * Displays the section settings dialog for the given section.
	 */
	public final void showSectionDialog(ProjectComponent section)
	{
		CategoryProperties dlg = new CategoryProperties(AppContext.instance.getFrame(), (Category)section);
		dlg.setVisible(true);
		if(dlg.success) {
			section.setName(dlg.getCompName());
			dlg.saveCategoryData((Category)section);
			AppContext.instance.setProjectDirty();
		}
		dlg.dispose();
	}

	public final ProjectComponent getSection() {
		return section;
	}
	
	/**
	 * Encapsulates page deletion logic, which must be coordinated with the 
	 * canvas and MDI frames.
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
			JOptionPane.showMessageDialog(AppContext.instance.getFrame(), Messages.getMessage("MsgDeleteCover"));
			return false;
		}
		
		// The last remaining page cannot be deleted. A negative index also ends in the same
		// message.
		if(index>=0 && model.size()>1)
		{
			ProjectCanvas slide = AppContext.instance.getCanvas();
			Page leaf = pageAt(index);
			
			if(leaf!=null)
			{
				if(confirm)
				{
					String name = leaf.getName();
					int response = JOptionPane.showConfirmDialog(AppContext.instance.getFrame(),
							MessageFormat.format(Messages.getMessage("DeletePage"), name),
							MessageFormat.format(Messages.getMessage("DeletePageTitle"), name),
							JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					ok = response==JOptionPane.YES_OPTION;
				}
				if(ok)
				{
					// Computed before removal: whether the deleted page is the one currently
					// shown.
					boolean main = leaf.equals(slide.getCurrentRendering());
					Application app = AppContext.instance;
					DesktopPaneInterface desktop = Builder.mainDialog.getDesktopPane();
					JInternalFrame frame = desktop.getFrameByPage(leaf);
					if(frame!=null)
						frame.dispose();
	
					// Remove the page from the section and the thumbnail strip
					int leafIndex = ProjectUtils.pageIndexToSubComponentIndex(section,index);
					section.removeSubComponent(leafIndex);
					model.remove(index);
					
					AppContext.instance.setProjectDirty();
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
						
						if(!app.isPreviewOpen()) {
							((AppFrame)Builder.mainDialog).changeCanvasPage();
						}
					}
					else if(!app.isPreviewOpen())
					{
						frame = desktop.getSelectedFrame();
						if(frame!=null)
							Builder.mainDialog.activateCanvas((ProjectCanvas)((JScrollPane)frame.getContentPane().getComponent(0)).getViewport().getView());
					}
					
					// Undo history is cleared after every deletion.
					app.getUndoManager().discardAllEdits();
					app.refresh();
					AppContext.instance.refresh();
					AppContext.instance.getCanvas().render(section);
				}
			}
		}
		else
		{
			JOptionPane.showMessageDialog(AppContext.instance.getFrame(), Messages.getMessage("MsgDelLastSlide"));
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
		AppContext.instance.refresh();
		
		Page comp = null;
		boolean rfTracks = document.getPropertyValue("originalTheme") == null;
		String templates = Messages.getMessage("PageTemplateDir");
		PageTemplateDialog dlg = new PageTemplateDialog(AppContext.instance.getFrame(), templates, rfTracks);
		// The suggested name uses the selected index plus one (selection 2 suggests page 3).
		// renumberPages later replaces each new page's name.
		int index = getSelectedIndex();
		String name = Messages.getMessage("PageTbl_PageName");
		String title = UiUtils.formatOne(name, ""+(index+1));
		dlg.nameField.setText(title);
		dlg.setLocationRelativeTo(AppContext.instance.getFrame());
		dlg.setVisible(true);
		if(dlg.confirmed)
		{
			int count = dlg.getCount();
			for(int i=0; i<count; i++)
			{
				comp = dlg.createLeaf();
				comp.setName(dlg.nameField.getText());

				BackgroundObject bo = document.getBackgroundObject();
				if(bo!=null) {
					BackgroundObject attachment = new BackgroundObject(comp);
					bo.copyPropertiesTo(attachment);
					comp.addPageObject(attachment);
				}
				
				comp.redraw = true;
				// Every new page is inserted at the same position, so with a count above one the
				// pages end up in reverse creation order, both in the section and in the strip.
				section.insertSubComponent(comp, after);
				comp.setParent(section);
				comp.setEnabled(true);
				
				String id = document.generateUniquePageId();
				comp.setPropertyValue("id", id);
				document.addToPageIdTable(id);
	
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
			
			Application app = AppContext.instance;
			// As with Insert > New page, a maximized canvas shows the new page itself; a frame made
			// for it there would take over as the canvas without being shown.
			if(!app.isPreviewOpen() && !Builder.mainDialog.isCanvasMaximized())
			{
				// Only the last created page gets a frame.
				JInternalFrame frame = Builder.mainDialog.addFramePage(comp);
				Builder.mainDialog.activateCanvas(Builder.mainDialog.getDesktopPane().getFrameCanvas(frame));
			}
			app.getUndoManager().discardAllEdits();
			app.refresh();
			AppContext.instance.getCanvas().render(section);
		}
		dlg.dispose();
	}

	/**
	 * Redo the page names after a page move, insertion, or deletion occurs.
	 * Also renames MDI frames in the desktop.
	 */
	public final void renumberPages()
	{
		// Only Page items are numbered. With a cover the names are Cover, 1, 2, and without
		// one they are 1, 2, 3. Each page's frame takes its new name.
		int i = 0;
		for(Object bit: section.subComponents)
		{
			if(bit instanceof Page)
			{
				Page page = (Page)bit;
				JInternalFrame frame = Builder.mainDialog.getDesktopPane().getFrameByPage(page);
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
		AppContext.instance.setProjectDirty();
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
		Container container = Builder.mainDialog.getCanvasContainer();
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

	/**
	 * The page at the given strip index, or null when the section has no page there.
	 */
	private Page pageAt(int index)
	{
		int i = ProjectUtils.pageIndexToSubComponentIndex(section, index);
		return i < 0 ? null : (Page)section.subComponents.get(i);
	}

	/**
	 * True when the page's preview image file (its pageimage property) exists in the project folder.
	 */
	private boolean hasPreview(Page page)
	{
		String key = page.getPropertyValue("pageimage");
		return key != null && new File(document.projUtils.getProjectObjectFolder(), key).exists();
	}
}
