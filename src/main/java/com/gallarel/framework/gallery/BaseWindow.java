package com.gallarel.framework.gallery;

import com.gallarel.framework.Application;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.GalleryPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The base of the main window's galleries: GalleryPanel, with the names these galleries use for
 * its parts. The gallery body is contentPanel (also contentPane and listPanel), the popup's body
 * is popupPanel (also centerPanel). Subclasses add their parts in buildUi or buildContent, which
 * run while the gallery is built, and may give a top part (createContent) and a bottom part.
 * When the popup has opened, restoreSelection (by default
 * selectCurrentFolder) shows the last choice in it; its Open button hands the event to the
 * handler.
 */
public class BaseWindow extends GalleryPanel {

    /** The application, as the main window's galleries know it. */
    protected Application app;
    protected Application owner;
    protected Application frame;
    protected JPanel contentPanel;
    protected JPanel contentPane;
    protected JPanel listPanel;
    protected JPanel centerPanel;
    protected Color labelColor;
    protected Color borderTitleColor;
    protected String folderName;
    protected String category;
    protected ActionListener handler;
    private JComponent header;
    /** Receives the gallery's actions (onAction); actionListener is the same listener. */
    protected ActionListener listener;
    protected ActionListener actionListener;
    protected Application application;
    /** The part below the gallery body (createBottomPanel); footer is the same part. */
    protected JComponent bottomPanel;
    protected JComponent footer;

    public BaseWindow(Application app, String title, boolean enablePopup, String popupTitle, Dimension targetSize,
            String popupButtonToolTip) {
        super((MainDialog) app, title, enablePopup, popupTitle, targetSize, popupButtonToolTip);
    }

    @Override
    protected void initComponents() {
        app = owner = frame = application = (Application) super.app;
        super.initComponents();
        contentPanel = contentPane = listPanel = contents;
        centerPanel = popupPanel;
        labelColor = borderTitleColor = popupTitleTextColor;
        buildUi();
    }

    /**
     * Builds the gallery's parts: those of buildContent, then the part above the body
     * (createContent) and the part below it (createBottomPanel), when a gallery has them.
     */
    protected void buildUi() {
        buildContent();
        // A gallery's own top part takes the place of the header; it holds the header when it
        // asks for it (createHeader gives the one header each time).
        JComponent top = createContent();
        if (top != null)
            add(top, java.awt.BorderLayout.NORTH);
        // createContent may already have made the bottom part.
        JComponent bottom = bottomPanel != null ? bottomPanel : footer != null ? footer : createBottomPanel();
        bottomPanel = footer = bottom;
        if (bottom != null)
            contents.add(bottom, java.awt.BorderLayout.SOUTH);
    }

    @Override
    protected JComponent createHeader() {
        if (header == null)
            header = super.createHeader();
        return header;
    }

    /** The part above the gallery body, in place of the header, or null for none. */
    protected JComponent createContent() {
        return null;
    }

    /** The chooser part that createContent places under the header, or null for none. */
    protected JComponent createTaskPaneContent() {
        return null;
    }

    /** The part below the gallery body, or null for none. */
    protected JComponent createBottomPanel() {
        return createFooter();
    }

    protected JComponent createFooter() {
        return null;
    }

    /** Hands an action of the gallery to its listener. */
    protected void onAction(ActionEvent e) {
        ActionListener l = listener != null ? listener : actionListener;
        if (l != null)
            l.actionPerformed(e);
    }

    /** Adds the gallery's own parts to contentPanel and popupPanel. */
    protected void buildContent() {
    }

    @Override
    protected void popupVisibleAction() {
        restoreSelection();
    }

    /** Shows the last choice in the opened popup; by default the current folder. */
    protected void restoreSelection() {
        selectCurrentFolder();
    }

    protected void selectCurrentFolder() {
    }

    @Override
    protected void handleOpenAction(ActionEvent e) {
        super.handleOpenAction(e);
        if (handler != null) {
            handler.actionPerformed(e);
        }
    }
}
