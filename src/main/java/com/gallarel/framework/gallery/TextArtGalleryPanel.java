/*
 * Shows preview images of the text art definitions as a single-selection icon list in a window,
 * with click handling, a project listener on the app frame and copy drags from the list. The
 * definitions are the .properties files in the configured text art folder, and each contributes
 * its same-named .png scaled to the 128 by 80 cell. loadIcons reads the files once and appends the
 * cached icons to the list model, so a refresh needs clearList before loadIcons.
 */
package com.gallarel.framework.gallery;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Application;
import com.gallarel.slideshow.ImageLoader;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;

public class TextArtGalleryPanel extends BaseWindow
{
  /**
   * Icons are added only when they load, so an index in icons need not match the same index in
   * artFiles.
   */
  protected ArrayList artFiles;
  ArrayList icons;
  private DefaultListModel listModel;
  protected JList list;
  protected Point dragOrigin = null;

  public TextArtGalleryPanel(final Application app)
  {
    super(app, Messages.getString("TextArtGallery.title"), false, "", new Dimension(0, 0), "");
  }

  @Override
  protected final void initComponents()
  {
    super.initComponents();
    this.listModel = new DefaultListModel();
    this.list = new JList(this.listModel);
    this.list.setOpaque(false);
    this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.list.setFocusable(false);
    this.list.setCellRenderer(new ArtGalleryCellRenderer(this));
    this.list.addMouseListener(new GalleryMouseListener(this));
    this.contentPane.add(createListPane(this.list), BorderLayout.CENTER);
    final AppFrame appFrame = (AppFrame) this.frame;
    appFrame.addProjectListener(new GalleryListener(this));
    // These listeners go on the shared default DragSource, so they receive events from every drag
    // in the application, not only drags from this list.
    final DragSource dragSource = DragSource.getDefaultDragSource();
    // Drag gestures on the list start copy-only drags handled by GalleryDragListener.
    dragSource.createDefaultDragGestureRecognizer(this.list, DnDConstants.ACTION_COPY,
        new GalleryDragListener(this));
    dragSource.addDragSourceListener(new GalleryDragSourceListener(this));
    dragSource.addDragSourceMotionListener(new GalleryDragMotionListener(this));
  }

  private static ArrayList loadArtFileList()
  {
    final ArrayList list = new ArrayList();
    // The folder is ComponentsDir/TextArtDir/, with both parts read from the message bundle; a
    // relative path resolves against the working directory.
    String path = Messages.getString("ComponentsDir");
    path += File.separator + Messages.getString("TextArtDir") + File.separator;
    final File folder = new File(path);
    if (folder.exists())
    {
      final File[] files = folder.listFiles();
      for (int i = 0; i < files.length; i++)
      {
        // The match ignores case, so ART.PROPERTIES is also accepted; the order is whatever
        // listFiles returns.
        if (files[i].getName().toLowerCase().endsWith(".properties"))
        {
          list.add(files[i]);
        }
      }
    }
    return (list);
  }

  protected JComponent createListPane(final JList list)
  {
    // Installs a fresh renderer, replacing any already set. The renderer's component for a null
    // value becomes the prototype cell, so every row takes the fixed 128 by 80 cell size without
    // measuring each icon.
    list.setCellRenderer(new ArtGalleryCellRenderer(this));
    list.setPrototypeCellValue(list.getCellRenderer().getListCellRendererComponent(list, null, 0,
        false, false));
    final ScrollPane scrollPane = new ScrollPane(list, SwingConstants.VERTICAL);
    scrollPane.setOpaque(false);
    return (scrollPane);
  }

  protected final void loadIcons()
  {
    // Disk is read only on the first call; later calls re-add the cached icons, so without
    // clearList each entry would appear twice.
    if (this.icons == null)
    {
      this.icons = new ArrayList();
      this.artFiles = loadArtFileList();
      for (final File file : (ArrayList<File>) this.artFiles)
      {
        try
        {
          final File f1 = file;
          final String iconName = FileNames.removeExtension(file.getName());
          // each .properties file has a preview image of the same base name
          final File f = new File(f1.getParentFile(), iconName + ".png");
          final ImageIcon icon = ImageLoader.loadScaledIcon(f.getAbsolutePath(), 128, 80, false);
          if (icon != null)
          {
            this.icons.add(icon);
          }
        } catch (final Exception e)
        {
          // A failure on one file is reported, and the loop moves on to the next file.
          ErrorReporter.report(e);
        }
      }
    }
    for (final ImageIcon i : (ArrayList<ImageIcon>) this.icons)
    {
      this.listModel.addElement(i);
    }
  }

  protected final void clearList()
  {
    // The cast relies on the DefaultListModel installed in initComponents.
    final DefaultListModel model = (DefaultListModel) this.list.getModel();
    model.clear();
  }
}
