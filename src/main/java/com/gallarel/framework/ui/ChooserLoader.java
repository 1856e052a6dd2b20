/*
 * Builds the folder chooser for a PhotoGallery popup on a background thread, then hands the
 * finished component to the Swing event thread. The run method creates and trims a JIDE
 * FolderChooser, walks its component tree to find the scroll pane holding the directory tree,
 * wires that tree's selection to the gallery's preview list, and selects the saved image
 * directory. The event-thread task then swaps the wait animation for a panel holding the chooser
 * and the preview list. It assigns the gallery's chooser, chooserTree and waitMsg fields directly.
 */
package com.gallarel.framework.ui;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.plaf.basic.LazyMutableTreeNode;
import com.jidesoft.swing.FolderChooser;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

final class ChooserLoader extends Thread {
	
	final PhotoGallery gallery;
	
	ChooserLoader(PhotoGallery gallery) {
		super();
		this.gallery = gallery;
	}
	
	@Override
	public final void run() {
		// JIDE's UI defaults have to be installed before a FolderChooser is built.
		LookAndFeelFactory.installJideExtension(0);
		gallery.chooser = new FolderChooser();
		gallery.chooser.setControlButtonsAreShown(false);
		((FolderChooser)gallery.chooser).setNavigationFieldVisible(false);
		((FolderChooser)gallery.chooser).setRecentListVisible(false);
		((FolderChooser)gallery.chooser).setAvailableButtons(0);
		// Index 0 is hidden outright; which component sits there depends on the FolderChooser's
		// own layout.
		gallery.chooser.getComponent(0).setVisible(false);
		// This has to run before the event-thread task, because it is what assigns
		// gallery.chooserTree, which that task focuses.
		configureChooser(gallery.chooser);
		TitledBorder tBorder = BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(),
				Res.get("PhotoGallery.popup.chooser.label"),
				TitledBorder.LEADING, TitledBorder.TOP, UIManager.getFont("TitledBorder.font"),
				gallery.popupTitleTextColor);
		// The chooser's existing border is kept inside the new titled border rather than replaced.
		gallery.chooser.setBorder(
				BorderFactory.createCompoundBorder(tBorder, gallery.chooser.getBorder()));
        File imageDir = new File(Prefs.getInstance().imageDir);
        // The saved preference may name an unusable folder, so it is passed through
        // validateImageDir before being selected.
        File validImageDir = FileUtils.validateImageDir(imageDir); 
        gallery.chooser.setSelectedFile(validImageDir);
        // Once the chooser is built, all changes to the visible popup happen on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				gallery.waitMsg.stop();
				gallery.popupPanel.remove(gallery.waitMsg);
				gallery.waitMsg = null;
				JPanel previewPanel = new JPanel(new BorderLayout());
				previewPanel.setOpaque(false);
				previewPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
				previewPanel.add(gallery.imageListScrollPane, BorderLayout.EAST);
				previewPanel.add(gallery.chooser, BorderLayout.CENTER);
				gallery.popupPanel.add(previewPanel, BorderLayout.CENTER);
				// If the popup is already showing, popupVisibleAction now finds chooser set, so it
				// only reselects the saved folder and focuses the tree instead of starting another
				// loader.
				if (gallery.popupPanel.isVisible()) {
					gallery.popupPanel.invalidate();
					gallery.popupPanel.revalidate();
					gallery.popupVisibleAction();
				}
				gallery.chooserTree.requestFocusInWindow();
			}
		});
	}
	
	/**
	 * Depth-first search: a JScrollPane is treated as the tree's pane and not descended into; any
	 * other container has its panel border removed and its children searched.
	 */
	private void configureChooser(Component component) {
		if (component instanceof JScrollPane) {
			JScrollPane sp = (JScrollPane)component;
			gallery.chooserTree = (JTree)sp.getViewport().getView();
			Dimension d = gallery.chooserTree.getPreferredSize();
			// Only the height is fixed, 386 on Windows and 377 elsewhere; the width stays the
			// tree's own preferred width.
			d.height = (Utility.isWindowsOS()) ? 386 : 377;
			sp.setPreferredSize(d);
			MouseListener mouseListener = new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					gallery.chooserTree.requestFocusInWindow();
					gallery.chooserTree.requestFocus();
				}
			};
			gallery.chooserTree.addMouseListener(mouseListener);
			gallery.chooserTree.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					TreePath path = gallery.chooserTree.getSelectionPath();
					if (path != null) {
						// The node's text is used as the folder path.
						LazyMutableTreeNode selection = 
							(LazyMutableTreeNode)path.getLastPathComponent();
						File file = new File(selection.toString());
						gallery.chooser.setCurrentDirectory(file);
						gallery.imageList.handleImageDirChange(file.getAbsolutePath());
					} else {
						// With no selection the preview list is emptied.
						gallery.imageList.clearList();
					}
				}
			});
		} else {
			if (component instanceof JPanel) {
				((JPanel)component).setBorder(BorderFactory.createEmptyBorder());
			}
			for (Component c : ((Container)component).getComponents()) {
				configureChooser(c);
			}
		}
	}
}
