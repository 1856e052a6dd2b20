package com.gallarel.framework.ui;

import com.gallarel.dlog.MMColorChooser;
import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.LookAndFeelInterface;
import com.gallarel.framework.MainDialog;
import com.gallarel.renderer.EmbellishmentListCellRenderer;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.fuse.InjectedResource;

/**
 * Gallery for stamps - image-based embellishments that can be applied to pages.
 * 
 * @see StampList
 */
public class StampGallery extends GalleryPanel {
	
	public class DirectoriesOnlyFilter implements FileFilter {
		/**
		 * 
		 * Handles only directories (folders) - no files
		 */
		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory())
				return true;
			return false;
		}
	}
	
	/**
	 * FilenameFilter for StampGallery supported file types
	 */
	final class SupportedImagesFilter implements FilenameFilter{
		/**
		 * All directories and supported file types. Does
		 * the rest of the filtering of the selected item
		 * than applies the file filter for supported files to include in the thumbnail list
		 */
		@Override
		public final boolean accept(File dir, String name) {
			if(new File(dir, name).isDirectory()) return true;
			String ext = FileUtils.getExtensionOnly(name.toLowerCase());
			if(ext.length() > 0) { 
				if("jpeg,jpg,gif,tif,tiff,pct,pict,pic,bmp,png,jp2,qtif,qti,dib,jpe,pntg,pnt,mac,tga,targa".indexOf(ext) >= 0 ) 
					return true;
			}
			return false;
		}
	}
	/**
	 * This type represents a node in the tree of root directories - categories
	 * Tree has structure for categories and subcategories
	 * Supports leave\branches, second level categories - and still supports display category
	 * throughout the entire tree
	 * ex: Origami
	 * 		-Flowers
	 * 			-Jpegs
	 */
	final class CategoryNode extends DefaultMutableTreeNode{
		private String displayName;		//category name displayed in the tree
		
		/**
		 * 
		 * @param name display name
		 * @param dirs each node maybe linked (have the same display name) to multiple directories
		 */
		@SuppressWarnings("rawtypes")
		public CategoryNode(String name, Object dirs) {
			super(dirs);
			this.displayName = name;
			
			// Display-only substitution; the node still holds the real directory. The name match
			// is exact and case-sensitive.
			if(FeatureMap.getInstance().get("ShowPurchasedNameSubstitution") 
			   && name.contentEquals(PurchasedDirName))
					this.displayName = "Purchased";		
		}

		public final String toString() {
			return this.displayName;
		}
		
		public final CategoryNode findChild(String name) {
			CategoryNode sub = null;
			if(getChildCount() > 0) {
				// Returns the first child whose display name matches ignoring case, or null when
				// none does.
				for(Object child : children) {
					CategoryNode cn = (CategoryNode)child;
					String s = cn.toString();
					if(s.compareToIgnoreCase(name) == 0) {
						sub = cn;
						break;
					}
				}
			}
			return sub;
		}
		
		/**
		 * Checks whether a child node is displayed under the directory's name
		 */
		public final boolean hasChild(File d) {
			// Compares against display names, so a directory matches a node created from another
			// directory with the same name.
			boolean found = false;
			if(getChildCount() > 0) {
				for(Object child : children) {
					String childName = ((CategoryNode)child).toString();
					if(childName.compareToIgnoreCase(d.getName()) == 0){
						found = true;
						break;
					}
				}
			}
			return found;
		}
	}

	final class ProjectEventHandler implements ProjectListener {
		private StampGallery gallery;
		
		private ProjectEventHandler() {
			this.gallery = StampGallery.this;
		}
		
		@Override
		public final void projectAction(ProjectEvent e) {
			String path;
			switch(e.getEvent()){
			case OPENED:
				this.gallery.stampList.handleImageDirChange(Prefs.getInstance().stampsDir);
				break;
			case CLOSED:
				this.gallery.stampList.clearList();
				// On close the category label is reset along with the emptied list.
				this.gallery.setTitle("");
				break;
			case NEW:
				this.gallery.stampList.handleImageDirChange(Prefs.getInstance().stampsDir);
				break;
			case STAMP_ADDED:
				if((path = e.getPath()) != null) {
					// Persists and reloads only when the added stamp's directory differs from the
					// current one; the same directory is left as is.
					if(path.contentEquals(Prefs.getInstance().stampsDir) != true) {
						Prefs.getInstance().stampsDir = path;
						Prefs.getInstance().setProperty("stampsDir", Prefs.getInstance().stampsDir);
						this.gallery.stampList.handleImageDirChange(Prefs.getInstance().stampsDir);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	final class SelectCategoryAction extends AbstractAction {
		private StampGallery gallery;
		
		private SelectCategoryAction() {
			gallery = StampGallery.this;
		}
		
		@Override
		public final void actionPerformed(ActionEvent e) {
			// The filter is reset before reloading so the panel list uses the image filter again.
			gallery.stampList.setFilter(gallery.imageFileFilter);
			File dir = gallery.getSelectedCategory();
			if(dir != null){
				// The chosen category becomes the saved stamps directory, which later project
				// events reload from.
				Prefs.getInstance().stampsDir = dir.getAbsolutePath();
				Prefs.getInstance().setProperty("stampsDir", Prefs.getInstance().stampsDir);
				gallery.stampList.handleImageDirChange(Prefs.getInstance().stampsDir);
			}
		}
	}
	//list used in panel display
	protected StampList 					stampList;
	//actual list used in popup gallery
	protected StampList						imageList;
	protected JLabel 						selectionLabel;
	protected JButton						selectColorButton;
	protected JTree 						eTree;
	protected File 							stampsRoot;
	protected DirectoriesOnlyFilter			directoriesOnlyFilter;
	protected SupportedImagesFilter			supportedImagesFilenameFilter;
	protected UsableFileFilter        		imageFileFilter;
	/**
	 * Directory name compared against category names for the purchased-name substitution.
	 */
	protected final static String 			PurchasedDirName = "1-Designer Imprints";
	@InjectedResource(key="PhotoPanel.selectionColor")
    protected Color 						selectionColor;
	
	/**
	 * Creates a gallery dialog
	 * @param parent - main dialog this gallery belongs to
	 */
	public StampGallery(MainDialog parent){
		super(parent, Res.get("StampGallery.title"), true, Res.get("StampGallery.popup.title"), new Dimension(668, 500), 
				Res.get("StampGallery.popup.tooltip"));
		// setTitle dereferences selectionLabel, so the header must already be built when this
		// runs.
		setTitle("");
	}
	
	/*
     * Create the components
     * @see com.gallarel.framework.ui.GalleryPanel#initComponents()
     */
	protected void initComponents(){
		// Order matters: createContentsHeader sets stampsRoot and both filters, which
		// getStampsRoot reads while createPopupContents builds the tree.
		super.initComponents();
		contents.add(createContentsHeader(), BorderLayout.NORTH);
		imageFileFilter = new UsableFileFilter(Utility.toArray("jpeg,jpg,gif,tif,tiff,pct,pict,pic,bmp,png,jp2,qtif,qti,dib,jpe,pntg,pnt,mac,tga,targa,svg"));
		stampList = new StampList(this);
		stampList.setFilter(imageFileFilter);
		stampList.setOpaque(false);
		contents.add(createListPane(stampList), BorderLayout.CENTER);
		createPopupContents(imageFileFilter);
		((AppFrame)app).addProjectListener(new ProjectEventHandler());
		openAction = new SelectCategoryAction();
	}
	
	/**
     * Make the scrolable list part of the gallery contents
     * @return JComponent (View for scrollingl list component required) - finished list
     */
    protected JComponent createListPane(JList list) {
    	list.setCellRenderer(new EmbellishmentListCellRenderer());
        ArrowScrollPane listPane = new ArrowScrollPane(list, SwingConstants.VERTICAL); 
        listPane.setOpaque(false);
        return listPane;
    }
    
    /**
     * There have to be two components in content header:
     * 1- Display selected category
     * 2- Provide method to choose fill color for this stamp\embellishment - the button
     * pops up a color chooser for this task
     * @return container with 2 components: 1- Label 2- Button with color chooser
     */
    protected JComponent createContentsHeader() {
    	stampsRoot = new File(Res.get("ComponentsDir") + File.separator + Res.get("StampsDir"));
    	directoriesOnlyFilter = new DirectoriesOnlyFilter();
    	supportedImagesFilenameFilter = new SupportedImagesFilter();
    	selectionLabel = new JLabel(Res.get("StampGallery.category"));
        selectionLabel.setIconTextGap(0);
        selectionLabel.setFont(selectionLabel.getFont().deriveFont(Font.BOLD));
        selectionLabel.setForeground(selectionColor);
        //color chooser box for stamp widget 
        selectColorButton = createPopupButton();
        selectColorButton.addActionListener(this);
        Box b = Box.createHorizontalBox();
        b.setBorder(BorderFactory.createEmptyBorder(4, 0, 2, 0));
        b.add(Box.createHorizontalGlue());
        b.add(selectColorButton);
        b.add(Box.createHorizontalGlue());
        JPanel pane = new JPanel(new BorderLayout());
        pane.setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 0));
        pane.setOpaque(false);
        pane.add(selectionLabel, BorderLayout.NORTH);
        pane.add(b, BorderLayout.SOUTH);
        return pane;
    }
    
    protected JButton createPopupButton() {
    	LookAndFeelInterface lookAndFeel = app.getLookAndFeel();
        JButton selectedStampColorButton = lookAndFeel.createButton(Res.get("FillColorTitle"));
        selectedStampColorButton.setToolTipText(Res.get("StampGallery.ColorBtn.TT"));
        selectedStampColorButton.setFocusable(false);
        selectedStampColorButton.setMaximumSize(selectedStampColorButton.getPreferredSize());
     	return selectedStampColorButton; 
    }
    
    /**
     * The contents of a popup gallery is the part where the actual seleciton
     * of target directory is done. The rest of the logic is done in the action 
     * taken on the main panel by parent class
     */
	protected void createPopupContents(UsableFileFilter filter) {	 
	 	//left - tree showing directories you can choose as root
		eTree = new JTree(new DefaultTreeModel(getStampsRoot())); 
	    eTree.setShowsRootHandles(true);
	    // The root is the stamps directory itself; only its categories are shown.
	    eTree.setRootVisible(false);		//only show children
	    // Single selection keeps getSelectedCategory well defined.
	    eTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	    //Listen for when the selection changes.
	    eTree.addTreeSelectionListener(new TreeSelectionListener() {
	    	public final void valueChanged(TreeSelectionEvent e) {
	    		// Selecting a category only updates the popup preview; the panel list changes when
	    		// the open action runs. Clearing the selection empties the preview.
	    		File rootDir = getSelectedCategory();
	    		if( rootDir != null) {
	    			imageList.handleImageDirChange(rootDir.getAbsolutePath());
	    		} 
	    		else {
	    			imageList.clearList();
	    		}
	    			
	    	}
	    });
	    //Simply put, no pictures for selected folders\directories
	    ((DefaultTreeCellRenderer)eTree.getCellRenderer()).setClosedIcon(null);
	    ((DefaultTreeCellRenderer)eTree.getCellRenderer()).setOpenIcon(null);
	    ((DefaultTreeCellRenderer)eTree.getCellRenderer()).setLeafIcon(null);
	    JScrollPane treePane = new JScrollPane(eTree);
	    treePane.setOpaque(false);
	    treePane.getViewport().setOpaque(false);
	    
	    treePane.setBorder(BorderFactory.createCompoundBorder(
	 			BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(),
	 				Res.get("StampGallery.popup.chooser.label"), 
	 				TitledBorder.LEADING,
	 				TitledBorder.TOP,
	 				UIManager.getFont("TitledBorder.font"), popupTitleTextColor), treePane.getBorder()));
	 	
	    JPanel chooserPane = new JPanel(new BorderLayout());
	    chooserPane.setOpaque(false);
	    chooserPane.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
	    chooserPane.add(treePane, BorderLayout.CENTER);
	 	
	 	//right - scrollable list of images
	 	imageList = new StampList(null, false, false, false);
	 	imageList.setOpaque(false);
	 	imageList.setLayoutOrientation(JList.VERTICAL);
	 	// A prototype cell lets the list size every row from one rendered cell instead of
	 	// measuring each image.
	 	imageList.setPrototypeCellValue(imageList.getCellRenderer().
	 				getListCellRendererComponent(imageList, null, 0, false, false));
	 	imageList.setFilter(filter);
	 	imageList.setNoStampsMessage(Res.get("StampGallery.popup.msg.nostamps"));
	 	
	 	JScrollPane listPane = new JScrollPane(imageList);
	 	listPane.setOpaque(false);
	 	listPane.getViewport().setOpaque(false);
	 	listPane.setBorder(BorderFactory.createCompoundBorder(
	 			BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(),
	 				Res.get("StampGallery.popup.preview.label"), 
	 				TitledBorder.LEADING,
	 				TitledBorder.TOP,
	 				UIManager.getFont("TitledBorder.font"), popupTitleTextColor), listPane.getBorder()));
	 	listPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), 
	 			listPane.getBorder()));
	 	Dimension d;
	 	// Preview width is one cell plus the scrollbar width plus 20 pixels of padding, e.g. 120 +
	 	// 15 + 20 = 155.
	 	d = ((DefaultListCellRenderer)imageList.getCellRenderer()).getPreferredSize();
        listPane.setPreferredSize(new Dimension(d.width + UIManager.getInt("ScrollBar.width") + 20, 
        		d.height));
	 	chooserPane.add(listPane, BorderLayout.EAST);
	     
	 	popupPanel.add(chooserPane, BorderLayout.CENTER);
	 }
	    
	/**
	* This listener handles the fill color button.
	* Any other source opens the popup gallery, or tells the user
	* that no project is open.
	*/
	public void actionPerformed(ActionEvent e) {
	    //Handle color chooser button.
	    if (e.getSource() == selectColorButton) {
	        MMColorChooser mmcc = new MMColorChooser(Builder.mainDialog.getFrame(),
	        	Res.get("FillColorTitle"),
	        	new Color(stampList.stampChosenColor),  
	        	null);
	        mmcc.setVisible(true);
	        if(mmcc.getColor()!= null) {
	         	// Keeps only the low 24 RGB bits and drops alpha, e.g. 0x80FF3366 becomes
	         	// 0x00FF3366, so the stored fill color never carries transparency.
	         	int rgb = 0xffffff;
	        	rgb = rgb & mmcc.getColor().getRGB();
	        	stampList.stampChosenColor = rgb;
	        	// Reloads the panel list from the current stamps directory once the new color is
	        	// stored.
	        	stampList.handleImageDirChange(Prefs.getInstance().stampsDir);	
	        }
	        return;
	    }
	    
	    //catch project not yet selected error from here
	    SwingUtilities.invokeLater(new Runnable() {
	    	public final void run() {
	    		AppCommander cmd = app.getCommander();
	    		// The popup opens only when a project is loaded; otherwise the user gets an
	    		// information message.
	    		if(cmd.project != null) {
	    			showPopupAnimation.start();
	    		}
	    		else {
	    			JOptionPane.showMessageDialog(app.getFrame(), Res.get("GalleryPopupNoAlbum"), 
    					Res.get("GalleryPopupNoAlbumTitle"),JOptionPane.INFORMATION_MESSAGE);
	    		}
	    	}
	    });
	 }
	
	protected File getSelectedCategory() {
		File f = null;
		TreePath path = eTree.getSelectionPath();
		if (path != null) { 
			// The user object is a list of every directory merged under this display name; only
			// the first one is returned.
			CategoryNode selectedNode = (CategoryNode)path.getLastPathComponent();
			@SuppressWarnings("rawtypes")
			ArrayList fa = (ArrayList)selectedNode.getUserObject();
			f = (File)fa.get(0);
		}
		return f;
	}
	
	/**
	 * Selects the tree node matching the directory path below the stamps directory
	 * @param d directory to select
	 */
	protected void setSelectedCategory(File d) {
		String dirPath = d.getAbsolutePath();
		// Splits on both '\' and '/', so Windows and Unix paths yield the same name components.
		String[] dirNames = dirPath.split("\\\\|/");
		List<String> list = new ArrayList<String>();
		// Walks from the leaf upward and stops after the StampsDir component, e.g.
		// ".../Stamps/Origami/Flowers" collects Flowers, Origami, Stamps. If no component matches,
		// every component is kept, including an empty leading one from an absolute Unix path.
		for(int i = dirNames.length - 1; i >=0 ;i--) {
			list.add(dirNames[i]); 
			if(dirNames[i].contentEquals(Res.get("StampsDir"))) 
				break;		
			
		}
		// Reversed into root-to-leaf order, which matches the tree because the root node is named
		// after stampsRoot.
		Collections.reverse(list);
		TreePath path = Utility.findTreePathByName(eTree, list.toArray(new String[0]));
		// If no tree path matches, the current selection stays unchanged.
		if(path != null)
			eTree.setSelectionPath(path);
	}
	
	/**
	*  Builds the category tree rooted at the stamps directory
	*/
	protected TreeNode getStampsRoot() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		ArrayList d = new ArrayList();
		d.add(stampsRoot);
		CategoryNode rootNode = new CategoryNode(stampsRoot.getName(), d);
		populateCategories(rootNode, stampsRoot);
		return rootNode;
	}
	
    /**
     * Builds the sub tree, including only the items that
     * are actually useful - directories(folders) with pictures in them
     */
    private void populateCategories(CategoryNode parentNode, File dir){
    	
    	// A missing stamps directory leaves the node without children.
    	if(dir == null || dir.exists() == false)
    		return;
    	
    	@SuppressWarnings({ "rawtypes", "unchecked" })
		ArrayList children = new ArrayList(Arrays.asList(dir.listFiles(directoriesOnlyFilter)));	//only folders
    	for(Object o : children) {
    		File d = (File)o;
    		//Only directories with supported files will be included
    		File[] supportedImages = d.listFiles(supportedImagesFilenameFilter);
			// A folder with no supported images directly inside it is dropped, together with all
			// of its subfolders.
			if(supportedImages.length > 0) {
	    		// Sibling names are compared case-insensitively, so "Flowers" and "flowers" from
	    		// different parents at this level share one node.
	    		if(!parentNode.hasChild(d) ){
	    			//initialize directory list with single directory inside
	        		@SuppressWarnings({ "rawtypes", "unchecked" })
					ArrayList a = new ArrayList();
	    			a.add(d);
	    			CategoryNode node = new CategoryNode(d.getName(), a);
	    			populateCategories(node, d);
	    			parentNode.add(node);
	    		} else {
	    			//we have two directories with the same name
	    			CategoryNode node = parentNode.findChild(d.getName());
	    			@SuppressWarnings("unchecked")
					ArrayList<File> a = (ArrayList<File>)node.getUserObject();
	    			a.add(d);
	    			populateCategories(node, d);
	    		}
			}
    	}	
	}
	
	/*
	 * Access to list title
	 */
	public String getTitle() {
		// Returns the whole label text, which is the formatted string, not the raw title passed to
		// setTitle.
		return selectionLabel.getText();
	}
	public void setTitle(String title) {
		this.title = title;
		selectionLabel.setText(Utility.formatRes("StampGallery.category", this.title));
	}
	
	protected void popupVisibleAction() {
		// When the popup shows, the tree preselects the category matching the saved stamps
		// directory.
		File d = new File(Prefs.getInstance().stampsDir); 
		setSelectedCategory(FileUtils.validateImageDir(d));
	}

}
