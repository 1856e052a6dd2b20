/*
 * Provides the base for an abstract page-layout panel: it lists thumbnails of page templates and
 * applies the selected one to the current page. readLayouts scans the template folder for the
 * current orientation on the event thread and fills layoutList and fileList in the same order.
 * list_valueChanged uses the selected index to pick the template file, and setCurrentPage enables
 * the controls only for an unlocked page. fileList is created after jbInit, so subclasses must not
 * use it there.
 */
package com.gallarel.framework.ui.ccControls;

import com.gallarel.framework.Builder;
import com.gallarel.model.ImageObject;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public abstract class LayoutControls extends JPanel implements LayoutEditInterface {
	protected  AbstractButton addBox;
	protected JList layoutList;
	protected JScrollPane scrollPane = new JScrollPane();
	/**
	 * Template XML files, paired by index with the icons in layoutList.
	 */
	protected List<File> fileList;	
	
	@InjectedResource(key = "CCLayouts.panelTextColor")
	protected Color panelTextColor;

	public LayoutControls() {
		ResourceInjector.get().inject(true, this);
		try {
			jbInit();
		} catch (Exception e) {
			ErrorHandler.handleError(e);
		}
		fileList = new Vector<>();
	}
	
	protected abstract void jbInit() throws Exception;
	
	protected void addTemplateBox() {
		ProjectComponent c = Builder.mainDialog.getCanvas().getCurrentRendering();
		if (c != null) {
			ImageObject o = new ImageObject(c);
			int size = (int)(900 * ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE));
			// The box is centered horizontally on the canvas width and vertically within 600; a
			// scaled size of 450 on a canvas 1000 wide gives x 275 and y 75.
			int x = (ProjectDefines.CanvasWidth-size) /2;
			int y = (600-size)/2;
			o.setBoundary(new Rectangle(x, y, size, size));
			c.addPageObject(o);
			Builder.mainDialog.getUndo().postEdit(new Undo_AddEdit(c, o));
			o.parent = Builder.mainDialog.getCanvas();
			o.parent.setSelectedObject(o);
			((Page)c).redraw = true;
			Builder.mainDialog.setProjectDirty();
			Builder.mainDialog.getCanvas().render();
			// Refreshes the enabled state for the page that now holds the new box.
			setCurrentPage(c);
		}

	}

	
	final class ExtensionFileFilter implements FileFilter {
		private String extensions[];

		ExtensionFileFilter(String... extensions) {
			this.extensions = extensions;
		}

		@Override
		public final boolean accept(File f) {
			for (int i=0; i<extensions.length; i++) {
				// Matches when any given extension equals the file's extension, ignoring case.
				if (extensions[i].equalsIgnoreCase(FileUtils.getExtension(f.getName())))
					return true;
			}
			return false;
		}

	};

	
	@Override
	public void readLayouts (final int pageType) {
		// remove previous icons and clear
		ImageIcon icon;
		// The old thumbnails are flushed to release their image memory before the list is
		// refilled.
		for (int i=0, size= layoutList.getModel().getSize(); i < size; i++) {
			icon = (ImageIcon)layoutList.getModel().getElementAt(i);
			icon.getImage().flush();
		}
		fileList.clear();
		layoutList.removeAll();
		
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				String path = Res.get("ComponentsDir") + File.separator
				+ Res.get("TemplateDir") + File.separator
				+ Res.get("PageTemplateDir");
				// Square and portrait layouts use their own subfolder; any other orientation uses
				// the base folder.
				if (ProjectDefines.getOrientation() == 1)
					path += Res.get("Dir_Square");
				else if (ProjectDefines.getOrientation() == 2)
					path += Res.get("Dir_Portrait");
				
				File dir = new File(path);
				if (!dir.exists() || !dir.isDirectory())
					return;
				 File [] files = dir.listFiles(new ExtensionFileFilter(".jpg", ".png"));
				Vector<ImageIcon> v = new Vector<>();
				// Thumbnails are 114 high, and their width follows the orientation: 152, 114 or
				// 86.
				int iconWidth = 152;
				if (ProjectDefines.getOrientation() == 1)
				  iconWidth = 114;
				else if (ProjectDefines.getOrientation() == 2)
					iconWidth = 86;
				// switch the logger level while the thumbnails are loaded
				int oldLogLevel = Builder.LOG_LEVEL;
				// Logging is turned down while the images load and restored afterwards.
				Builder.configureLogger(0);
				for (int i=0; i<files.length; i++) {
					try {
					BufferedImage img = ImageToolKit.loadImage(files[i]);
					ImageIcon icon = new ImageIcon(
							img.getScaledInstance(iconWidth, 114, BufferedImage.SCALE_FAST));
					img.flush();
					v.add(icon);
					String name = FileUtils.getFileNameExtensionRemoved (files[i].getAbsolutePath());
					fileList.add(new File(name + ".xml"));
					} catch (Throwable ex) {
						// A file that fails to load is logged and skipped, so the remaining
						// templates still load.
						ErrorHandler.logError(ex);
					}
				}
				// reset log display
				Builder.configureLogger(oldLogLevel);

				// Replaces the list contents in one step with the icons that loaded.
				layoutList.setListData(v);
			}
		});
	}
	

	protected void list_valueChanged(ListSelectionEvent event) {
		// Ignores intermediate events while a selection change is still in progress, and ignores
		// an empty selection.
		if (!event.getValueIsAdjusting()) {
			int index = layoutList.getSelectedIndex();
			if (index < 0)
				return;
			File f = fileList.get(index);
			// The canvas and panel selections are cleared before the template is applied.
			Builder.mainDialog.getCanvas().setSelectedObject(null);
			Builder.mainDialog.getAlbumEditPanel().selectPageObjects(null);
			ProjectComponent page = Builder.mainDialog.getCanvas().getCurrentRendering();
			if (page != null && !page.isLocked()) {
				// Template texts are applied only when setPageTemplate succeeds.
				if (((Page)page).setPageTemplate(f)) ((Page)page).setPageTemplateTexts(f);
			}
		}
	}
	
	/**
	 * Enables the controls only for an existing, unlocked page.
	 */
	@Override
	public void setCurrentPage (ProjectComponent page) {
		boolean canEdit = true;
		if (page == null || (page != null && page.isLocked()))
			canEdit = false;
		
		scrollPane.setEnabled(canEdit);
		addBox.setEnabled(canEdit);
	}

}
