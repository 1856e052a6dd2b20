/*
 * Shows the photos of one image folder and offers a popup for choosing that folder. initComponents
 * builds the header labels, the main PhotoList filtered by image extensions, and the popup's
 * preview list with a wait animation. The first time the popup is shown, popupVisibleAction starts
 * a ChooserLoader thread that fills in chooser and chooserTree. ChooseDirectoryAction, installed
 * as openAction, saves the chooser's current folder and reloads the main list, while
 * ProjectEventHandler reloads or clears it as project events arrive. The current folder is held in
 * Prefs.getInstance().imageDir, which all of these paths read or write.
 */
package com.gallarel.framework.ui;

import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.MainDialog;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.fuse.ResourceLoader;

public class PhotoGallery extends GalleryPanel {

	protected PhotoList photoList;
	protected PhotoList imageList;
	protected JFileChooser chooser;
	protected JTree chooserTree;
	protected JLabel selectionLabel;
	protected int count = 0;
	protected JLabel countLabel;
	protected UsableFileFilter imageFileFilter;
	protected InfiniteProgressPanel waitMsg;
	protected JScrollPane imageListScrollPane;
	@InjectedResource(key="PhotoPanel.selectionColor")
	protected Color selectionColor;
	@InjectedResource(key="PhotoPanel.countColor")
	protected Color countColor;
	
	// constructor
	public PhotoGallery(MainDialog app) {
		this(app, "");
	}
	// constructor
	public PhotoGallery(MainDialog app, String title) {
		super(app, title, true,
				Res.get("PhotoGallery.popup.title"), new Dimension(668,500), 
				Res.get("PhotoGallery.popup.tooltip"));
		// selectionLabel already exists here, since it is created only by createContentsHeader,
		// called from initComponents.
		selectionLabel.setText(Utility.formatRes("PhotoGallery.folder", ""));
	}
	@Override
	public Dimension getPreferredSize() {
		// The panel asks for the size of a single prototype cell of the main list.
		return ((Component)photoList.getPrototypeCellValue()).getPreferredSize();
	}
	// accessor methods
	public String getTitle()  {
		// This returns the formatted label text, not the raw title that setTitle stores.
		return selectionLabel.getText();
	}
	public void setTitle(String title)  {
		this.title = title;
		selectionLabel.setText(Utility.formatRes("PhotoGallery.folder", this.title));
	}
	public void setCount(int count) {
		this.count = count;
		// The leading space separates the number from the count caption.
		countLabel.setText(" " + String.valueOf(this.count));
	}
	@Override
	protected void initComponents() {
		super.initComponents();
		JComponent header = createContentsHeader();
		contents.add(header, BorderLayout.NORTH);
		// Comma-separated extensions are split into an array for the filter; ChooseDirectoryAction
		// repeats the same list.
		String extList = "jpeg,jpg,gif,tif,tiff,pct,pict,pic,bmp,png,jp2,qtif," +
				"qti,dib,jpe,pntg,pnt,mac,tga,targa";
		imageFileFilter = new UsableFileFilter(Utility.toArray(extList));
        photoList = new PhotoList(this);
        photoList.setOpaque(false);
        photoList.setFilter(imageFileFilter);

		JComponent center = createPhotoListPane(photoList);
		contents.add(center, BorderLayout.CENTER);
		// This must follow the filter's creation, because the preview list built here takes
		// imageFileFilter.
		createPopupContents();
		((AppFrame)app).addProjectListener(new ProjectEventHandler());
		this.openAction = new ChooseDirectoryAction();
	}
	protected JComponent createPhotoListPane(PhotoList photoList) {
		ArrowScrollPane listPane = new ArrowScrollPane(photoList, SwingConstants.VERTICAL);
		listPane.setOpaque(false);
		return listPane;
	}
	protected JComponent createContentsHeader() {
		selectionLabel = new JLabel();
		selectionLabel.setIconTextGap(0);
		selectionLabel.setFont(selectionLabel.getFont().deriveFont(Font.BOLD));
		selectionLabel.setForeground(selectionColor);
		countLabel = new JLabel(" " + String.valueOf(count));
		countLabel.setForeground(countColor);
		Box labelArea = Box.createHorizontalBox();
		JLabel cLabel = new JLabel(Res.get("PhotoGallery.count"));
		cLabel.setForeground(countColor);
		labelArea.add(cLabel);
		labelArea.add(countLabel);
		JPanel textArea = new JPanel(new BorderLayout());
		textArea.setBorder(BorderFactory.createEmptyBorder(2,2,0,0));
		textArea.setOpaque(false);
		textArea.add(selectionLabel, BorderLayout.NORTH);
		textArea.add(labelArea, BorderLayout.SOUTH);
		return textArea;
	}
	public void createPopupContents() {
		// preview area
		this.imageList = new PhotoList(null, false, false, false);
		imageList.setLayoutOrientation(JList.VERTICAL);
		// A renderer component drawn for a null value serves as the prototype, so the list sizes
		// every row from that one cell.
		imageList.setPrototypeCellValue(imageList.getCellRenderer().
				getListCellRendererComponent(imageList, null, 0, false, false));
		imageList.setFilter(imageFileFilter);
		imageList.setNoPhotosMessage(Res.get("PhotoGallery.popup.msg.nophotos"));
		// The current look-and-feel defaults are saved so they can be put back once the preview
		// pane is built.
		Border sBorder = UIManager.getBorder("ScrollPane.border");
		Border vBorder = UIManager.getBorder("ScrollPane.viewportBorder");
		ResourceLoader loader = ResourceInjector.get().getLoader();
		String lafClass = loader.get("common.lafClassName");
		// swap in empty scroll pane borders while the preview pane is built
		if (lafClass != null) {
			UIManager.put("ScrollPane.border", BorderFactory.createEmptyBorder(2,2,2,2));
			UIManager.put("ScrollPane.viewportBorder", BorderFactory.createEmptyBorder());
		}
		imageListScrollPane = new JScrollPane(imageList);
		imageListScrollPane.setOpaque(false);
		imageListScrollPane.getViewport().setOpaque(false);
		TitledBorder tBorder = BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(),
				Res.get("PhotoGallery.popup.preview.label"),
				4, 2, UIManager.getFont("TitledBorder.font"), popupTitleTextColor);
		imageListScrollPane.setBorder(
				BorderFactory.createCompoundBorder(tBorder, imageListScrollPane.getBorder()));
		imageListScrollPane.setBorder(
				BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0,0,0,0), 
						imageListScrollPane.getBorder()));
		Dimension cellDim = ((DefaultListCellRenderer)imageList.getCellRenderer()).getPreferredSize();
		// The width fits one cell plus a scrollbar plus 20 pixels: a 120-pixel cell with a
		// 15-pixel scrollbar gives 155; the height is one cell.
		imageListScrollPane.setPreferredSize(new Dimension(
				cellDim.width + UIManager.getInt("ScrollBar.width") + 20, cellDim.height));
		// Restoring the saved borders means later scroll panes get the normal look-and-feel
		// borders again.
		if (lafClass != null) {
			UIManager.put("ScrollPane.border", sBorder);
			UIManager.put("ScrollPane.viewportBorder", vBorder);
		}
		waitMsg = new InfiniteProgressPanel("Building directory list. Please wait...",
				14, 0.0F);
		// The animation fills the popup until ChooserLoader replaces it with the chooser panel.
		popupPanel.add(waitMsg, BorderLayout.CENTER);
	}
	
	protected void initChooser() {
		// Each call starts a new loader thread; popupVisibleAction only calls this while chooser
		// is still null.
		ChooserLoader loader = new ChooserLoader(this);
		loader.start();
	}
	public PhotoList getPhotoList() {
		return photoList;
	}
	@Override
	protected void popupVisibleAction() {
		// Once the chooser exists, showing the popup just reselects the saved folder; otherwise
		// the wait animation starts and the loader is launched.
		File imageDir = new File(Prefs.getInstance().imageDir);
		File validImageDir = FileUtils.validateImageDir(imageDir);
		if (chooser != null) {
			chooser.setSelectedFile(validImageDir);
			chooserTree.requestFocusInWindow();
			return;
		}
		waitMsg.start();
		initChooser();
	}
	// reset the photo contents
	final class ChooseDirectoryAction extends AbstractAction {
		private PhotoGallery gallery;
		private ChooseDirectoryAction() {
			super();
			this.gallery = PhotoGallery.this;
		}
		public final void actionPerformed(ActionEvent e) {
			// A fresh filter replaces any filter set earlier by an IMAGE_ADDED event.
			String extList = "jpeg,jpg,gif,tif,tiff,pct,pict,pic,bmp,png,jp2,qtif," +
					"qti,dib,jpe,pntg,pnt,mac,tga,targa";
			gallery.photoList.setFilter(new UsableFileFilter(Utility.toArray(extList)));
		    // The current directory is the one set by the tree selection listener in
		    // ChooserLoader.
		    Prefs.getInstance().imageDir = gallery.chooser.getCurrentDirectory().getAbsolutePath();
			// The folder is kept both in the imageDir field and as the ImageDir property.
			Prefs.getInstance().setProperty("ImageDir", Prefs.getInstance().imageDir);
			gallery.photoList.handleImageDirChange(Prefs.getInstance().imageDir);
		}
	}
	// reset the photo contents
	final class ProjectEventHandler implements ProjectListener {
		private PhotoGallery gallery;
		private ProjectEventHandler() {
			super();
			this.gallery = PhotoGallery.this;
		}
		public final void projectAction(ProjectEvent e) {
			// Event kinds not listed here are ignored.
			switch (e.getEvent()) {
				case OPENED:
					gallery.photoList.handleImageDirChange(Prefs.getInstance().imageDir);
					break;
				case CLOSED:
					gallery.photoList.clearList();
					gallery.setTitle("");
					gallery.setCount(0);
					break;
				case NEW:
					gallery.photoList.handleImageDirChange(Prefs.getInstance().imageDir);
					break;
				case IMAGE_ADDED:
					if (e.getFilter() != null) {
						gallery.photoList.setFilter(e.getFilter());
					}
					String path = e.getPath();
					// Nothing happens when the path equals the saved folder, e.g. an event for the
					// folder already shown.
					if (path != null && !path.contentEquals(Prefs.getInstance().imageDir)) {
						// don't save an iPhoto Library dir
						if (!path.contains("iPhoto Library")) {
							Prefs.getInstance().imageDir = path;
						}
						// For an iPhoto Library path, imageDir keeps its previous value, so the
						// property and the reload below both use that previous folder.
						Prefs.getInstance().setProperty("ImageDir", Prefs.getInstance().imageDir);
						gallery.photoList.handleImageDirChange(Prefs.getInstance().imageDir);
					}
					break;
			}
		}
	}
}
