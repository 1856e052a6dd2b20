/*
 * A JList of background thumbnails that draws a rounded notice over itself while it has no entries
 * and a project is open. The constructor injects styled resources and installs a
 * BackgroundListModel and a ThumbnailCellRenderer. It can also wire a DragSource with gesture,
 * drag and motion listeners and a mouse listener, and then builds the hidden notice panel. Content
 * arrives through reload, which empties the model and asks the provider to load under its key, or
 * through loadBackgrounds, which hands a path to a BackgroundLoader. loadThumbnail builds
 * 124-pixel icons, reusing or writing a ".thumb" file beside each image, and reports failures
 * instead of throwing them.
 */
package com.gallarel.framework.gallery;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOException;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.RectanglePainter;

import com.gallarel.framework.app.AppContext;
import com.gallarel.slideshow.ImageLoader;
import com.gallarel.imaging.ThumbnailCellRenderer;
import com.gallarel.mainwindow.services.PopupMenuProvider;
import com.gallarel.mainwindow.services.ServiceLocator;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.ExtensionFilter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

/**
 * List that displays backgrounds.
 */
public class BackgroundList
        extends
            JList {

    /** Logging. */
    static Logger                       LOG               = Logger.getLogger(BackgroundList.class);

    /**
     * May be null; then key stays null and reload only empties the list.
     */
    BackgroundProvider                  provider;
    com.gallarel.util.ExtensionFilter               chooser;
    /**
     * Copied from the provider once, in the constructor, and passed back to provider.load on every
     * reload.
     */
    String                              key;
    BackgroundListModel                 model;
    Point                               dropPoint         = null;
    private JXPanel                     container;
    private JLabel                      messageLabel;

    @InjectedResource(key = "BackgroundList.noBkgndMessageInsets")
    private Insets                      messageInsets;

    @InjectedResource(key = "BackgroundList.noBkgndMessageRoundness")
    private int                         messageRoundness;

    @InjectedResource(key = "BackgroundList.noBkgndMessageBackground")
    private Color                       messageBackground;

    @InjectedResource(key = "BackgroundList.noBkgndMessageBorderColorMac")
    private Color                       messageBorderColorMac;

    @InjectedResource(key = "BackgroundList.noBkgndMessageBorderColor")
    private Color                       messageBorderColor;

    @InjectedResource(key = "BackgroundList.noBkgndMessageColor")
    private Color                       messageColor;

    @InjectedResource(key = "BackgroundList.noBkgndMessageRounded")
    private boolean                     messageRounded;

    @InjectedResource(key = "BackgroundList.noBkgndMessageBorderWidth")
    private float                       messageBorderWidth;

    // -----------------------------------------------------------------
    public BackgroundList(BackgroundProvider provider) {

        this(provider, true, true, true);

    }

    // -----------------------------------------------------------------
    public BackgroundList(BackgroundProvider provider, boolean dnd, boolean collectionMode, boolean showCache) {

        // Must run first, because the painter and label below read the injected insets, colours
        // and flags; without it messageInsets would still be null when the painter is built.
        ResourceInjector.get().inject(this);

        this.provider = provider;

        if (provider != null) {
            key = provider.getKey();
        }

        model = new BackgroundListModel(this);
        setModel(model);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        ThumbnailCellRenderer cellRenderer = new ThumbnailCellRenderer();
        cellRenderer.setShowCache(showCache);
        setCellRenderer(cellRenderer);

        // Sizes every cell from the component the renderer returns for a null entry, so JList uses
        // one fixed cell size instead of measuring each thumbnail.
        setPrototypeCellValue(getCellRenderer().getListCellRendererComponent(this, null, 0, false, false));

        // The source and motion listeners go on a DragSource owned by this list, so they receive
        // only drags started from this list.
        if (dnd) {
            DragSource dragSource = new DragSource();
            dragSource.createDefaultDragGestureRecognizer(this,
                                                          DnDConstants.ACTION_COPY,
                                                          new BackgroundDragListener(this));

            dragSource.addDragSourceListener(new PhotoDragListener(this));
            dragSource.addDragSourceMotionListener(new BackgroundDragMotionListener(this));
        }

        if (collectionMode) {
            addMouseListener(new BackgroundMouseListener(this));
        }

        // set up the notice text when there is no content

        container = new JXPanel(new BorderLayout());

        // The border colour depends on the platform: messageBorderColor on Windows, and
        // messageBorderColorMac everywhere else.
        RectanglePainter painter = new RectanglePainter(messageInsets.top,
                                                        messageInsets.left,
                                                        messageInsets.bottom,
                                                        messageInsets.right,
                                                        messageRoundness,
                                                        messageRoundness,
                                                        messageRounded,
                                                        messageBackground,
                                                        messageBorderWidth,
                                                        UiUtils.isWindows() ? messageBorderColor
                                                                : messageBorderColorMac);

        painter.setCacheable(true);
        container.setBackgroundPainter(painter);
        container.setOpaque(false);

        messageLabel = new JLabel(Messages.getString("BackgroundGallery.msg.nobackgrounds"));
        messageLabel.setFont(Font.decode("SansSerif-BOLD-14"));
        messageLabel.setForeground(messageColor);
        messageLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));

        container.add(messageLabel, BorderLayout.CENTER);
        // The panel takes the label's preferred size. x = 2 holds only until paintComponent
        // recentres it, and the y of 0 set here is replaced by 5 on the first paint.
        container.setBounds(2, 0, messageLabel.getPreferredSize().width, messageLabel.getPreferredSize().height);

        this.add(container);
        // Hidden until paintComponent finds the model empty.
        container.setVisible(false);
    }

    // -----------------------------------------------------------------
    public final void setChooser(ExtensionFilter chooser) {
        this.chooser = chooser;
    }

    // -----------------------------------------------------------------
    public final void reload() {
        // The model is emptied even when there is no provider, so the list always starts blank
        // before any reload.
        model.clear();
        if (provider != null) {
            provider.load(key);
        }
    }

    /**
     * Shows a message over the list when it is empty.
     */
    @Override
    public void paintComponent(Graphics g) {

        // The notice shows only when the model has no entries and a project is open; with no
        // project the empty list stays blank. The panel is placed before super.paintComponent so
        // this paint already uses the new position.
        if (model.size() <= 0 && AppContext.getInstance().getProjectContext().project != null) {
            container.setVisible(true);
            // Centres the panel horizontally. For example, list width 300 and panel width 120 give
            // x = (300 - 120) / 2 = 90 at y = 5; a panel wider than the list gets a negative x.
            int x = (this.getWidth() - container.getWidth()) / 2;
            container.setLocation(x, 5);

        } else {
            container.setVisible(false);
        }

        super.paintComponent(g);
    }

    // -----------------------------------------------------------------
    public final void loadBackgrounds(String path) {
        // Hands the path to a new BackgroundLoader bound to this list and starts it; this method
        // does not wait for the result.
        BackgroundLoader tl = new BackgroundLoader(this, path);
        tl.start();
    }

    // -----------------------------------------------------------------
    public final ImageIcon loadThumbnail(String name) {
        // Stays null when any step fails, so callers get null instead of an exception.
        ImageIcon thumb = null;

        try {

            // The cache file sits beside the image with ".thumb" appended, e.g. "sky.png" is
            // cached as "sky.png.thumb".
            File thumbFile = new File(name + ".thumb");

            if (!thumbFile.exists()) {
                // With no cache yet, the full image is loaded scaled to fit a 124 by 124 box.
                BufferedImage origImage = ImageLoader.loadScaled(name, 124, 124);

                if (origImage != null) {
                    thumb = new ImageIcon(origImage);
                }
                try {
                    // Writes the cache so the next call takes the else branch; a write failure is
                    // only logged and the icon built above is still returned.
                    ImageLoader.saveThumbnail(thumbFile.getAbsolutePath(), origImage);
                } catch (IOException e) {
                    ErrorReporter.log(e);
                }
            }

            else {
                // An existing cache is read and scaled again to 124 pixels, with the flag passed
                // as true, before being wrapped in an icon.
                BufferedImage origImage = ImageLoader.read(thumbFile.toURI().toURL());
                BufferedImage finalImage = ImageLoader.scale(origImage, 124, 124, true);
                thumb = new ImageIcon(finalImage);
                finalImage.flush();
            }

        }

        catch (IIOException e1) {
            // IIOException must be caught before IOException because it is a subclass; this branch
            // reports an unsupported-format message naming the file.
            ErrorReporter.report(e1,
                                UiUtils.formatOne(Messages.getString("dialog.Embell.UnsupportedErr"),
                                                         FileNames.fileName(name)),
                                this);

        }

        catch (IOException e1) {
            ErrorReporter.report(e1);

        }

        catch (NullPointerException npe) {
            // A NullPointerException during loading is reported as a bad image, with the file name
            // in the message.
            ErrorReporter.report(npe, UiUtils.formatOne(Messages.getString("dialog.Embell.BadImageErr"),
                                                         FileNames.fileName(name)),
                                this);
        }
        catch (Throwable e) {

            // Any other Throwable, errors included, is reported as a load failure; thumb stays
            // null.
            ErrorReporter.report(e, UiUtils.formatOne(Messages.getString("dialog.Embell.CantLoadErr"),
                                                       FileNames.fileName(name)),
                                this);
        }

        return thumb;
    }

    // -----------------------------------------------------------------
    public final void setMessage(String s) {

        messageLabel.setText(s);
        // The panel is resized to the new text at y = 5, the same top offset paintComponent uses.
        container.setBounds(2, 5, messageLabel.getPreferredSize().width, messageLabel.getPreferredSize().height);
        // Removing the painter leaves the message without the rounded background and border.
        container.setBackgroundPainter(null);
    }

    // -----------------------------------------------------------------
    void showUnsupportedTypeMessage() {
        // A modal warning centred on the main frame with fixed English text, unlike the localised
        // notice label.
        JOptionPane.showMessageDialog(AppContext.getMainFrame(),
                                      "The selection is not a supported background type.",
                                      "Background Type Not Supported",
                                      JOptionPane.WARNING_MESSAGE);
    }

    // -----------------------------------------------------------------
    void showPopupMenu(String path, Point point) {
        // The provider is looked up on every call; the menu's items report to a
        // BackgroundMenuListener bound to this list and the given path.
        PopupMenuProvider menuProvider = (PopupMenuProvider) ServiceLocator.lookup(PopupMenuProvider.class);
        JPopupMenu menu = new JPopupMenu();
        menuProvider.populate(menu, new BackgroundMenuListener(this, menuProvider, path));
        // point is taken in this list's coordinates.
        menu.show(this, point.x, point.y);
    }

}
