/*
 * Builds and runs the application's main frame: the menu bar, a toolbar of action buttons, a
 * gallery sidebar on the west, the page strip and canvas in the center, and an edit panel on the
 * east. The canvas area has two states, held as the layout class of canvasPanel. A GridBagLayout
 * holding one scroll pane around a single canvas means maximized. A BorderLayout holding the
 * scrolled page desktop, where each frame shows a page, means restored. maximizeCanvas moves
 * between the two, activateCanvas, getActiveContainer and updateCanvasSize read the state, and the
 * CanvasMaximized and ShowRuler preferences carry it across runs. Menu items built from plain
 * labels send their clicks to actionPerformed, which answers the shop, store and grid commands and
 * hands every other command to AppFrame.
 */
package com.gallarel.mainwindow;

import com.bric.plaf.ButtonCluster;
import com.bric.plaf.ZoomIconUIEffect;
import com.gallarel.book.AppNavigationPanel;
import com.gallarel.book.BookManager;
import com.gallarel.book.BookViewer;
import com.gallarel.book.NavigationPanel;
import com.gallarel.book.PageLookup;
import com.gallarel.slideshow.Browser;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.ProjectCanvas.ScaleMode;
import com.gallarel.dlog.DialogManager;
import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.FillGauge;
import com.gallarel.framework.PageDesktop;
import com.gallarel.framework.PageTable;
import com.gallarel.framework.RuntimeManager;
import com.gallarel.framework.Theme;
import com.gallarel.framework.gallery.ContentsListener;
import com.gallarel.framework.gallery.EndCapPanel;
import com.gallarel.framework.gallery.EndCapPosition;
import com.gallarel.framework.gallery.FeatureFlags;
import com.gallarel.framework.gallery.FrameMenu;
import com.gallarel.framework.gallery.Ruler;
import com.gallarel.framework.gallery.ScrollPane;
import com.gallarel.framework.ui.ProjTree;
import com.gallarel.framework.ui.ShopGallery;
import com.gallarel.framework.ui.ShapesGallery;
import com.gallarel.framework.ui.LayoutGallery;
import com.gallarel.ui.actions.AddGuidesAction;
import com.gallarel.actions.AbstractAppAction;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.actions.AddEmbellishmentAction;
import com.gallarel.mainwindow.actions.AddFrameAction;
import com.gallarel.mainwindow.actions.AddLayoutAction;
import com.gallarel.mainwindow.actions.AddNarrationAction;
import com.gallarel.mainwindow.actions.AddPhotoAction;
import com.gallarel.ui.actions.AddShapeAction;
import com.gallarel.ui.actions.AddStampAction;
import com.gallarel.ui.actions.AddTextAction;
import com.gallarel.ui.actions.AlbumPropertiesAction;
import com.gallarel.ui.actions.ImportPageAction;
import com.gallarel.ui.actions.PageNumberAction;
import com.gallarel.ui.actions.SVGWizardAction;
import com.gallarel.ui.actions.SavePageLayoutAction;
import com.gallarel.mainwindow.actions.AlignAction;
import com.gallarel.mainwindow.actions.ArrangeMenuAction;
import com.gallarel.actions.BookAction;
import com.gallarel.ui.actions.BringToFrontAction;
import com.gallarel.actions.CalendarWizardAction;
import com.gallarel.actions.CdAction;
import com.gallarel.mainwindow.actions.ChangeBackgroundAction;
import com.gallarel.ui.actions.CloseAlbumAction;
import com.gallarel.ui.actions.CutAction;
import com.gallarel.mainwindow.actions.DeleteProjectAction;
import com.gallarel.mainwindow.actions.DistributeAction;
import com.gallarel.mainwindow.actions.DuplicateAction;
import com.gallarel.ui.actions.DVDWizardAction;
import com.gallarel.mainwindow.actions.ExitAction;
import com.gallarel.mainwindow.actions.FastFillAction;
import com.gallarel.actions.FindReplaceAction;
import com.gallarel.ui.actions.HelpAction;
import com.gallarel.mainwindow.actions.HelpContentsAction;
import com.gallarel.mainwindow.actions.InsertPageAction;
import com.gallarel.mainwindow.actions.InsertSectionAction;
import com.gallarel.actions.IpodAction;
import com.gallarel.actions.JpegExportAction;
import com.gallarel.mainwindow.actions.JpegExportHandler;
import com.gallarel.mainwindow.actions.LocateProjectAction;
import com.gallarel.mainwindow.actions.MaximizeCanvasAction;
import com.gallarel.actions.MovieExportAction;
import com.gallarel.mainwindow.actions.NewAction;
import com.gallarel.mainwindow.actions.OpenAction;
import com.gallarel.mainwindow.actions.OrderAction;
import com.gallarel.ui.actions.PasteAction;
import com.gallarel.ui.actions.PreferencesAction;
import com.gallarel.ui.actions.PrintAction;
import com.gallarel.actions.PrintSetupAction;
import com.gallarel.ui.actions.RedoAction;
import com.gallarel.mainwindow.actions.RemoveBackgroundAction;
import com.gallarel.ui.actions.RenameAlbumAction;
import com.gallarel.mainwindow.actions.RulerAction;
import com.gallarel.actions.SaveAction;
import com.gallarel.ui.actions.SendToBackAction;
import com.gallarel.ui.actions.CardWizardAction;
import com.gallarel.mainwindow.actions.SharePhotoAction;
import com.gallarel.actions.SpellCheckAction;
import com.gallarel.ui.actions.TradingCardWizardAction;
import com.gallarel.ui.actions.UndoAction;
import com.gallarel.actions.ViewContext;
import com.gallarel.actions.ZoomAction;
import com.gallarel.ui.actions.ZoomCanvasAction;
import com.gallarel.mainwindow.ui.ToolbarButtonUI;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.DisplayUtil;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;
import com.gallarel.util.Preferences;
import com.gallarel.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.ImagePainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.painter.RectanglePainter;

/**
 * Main window for the application.
 */
public class MainWindow extends AppFrame implements RuntimeManager {
    /**
     * Written to only by the restore path of maximizeCanvas, at debug level, to trace how the
     * restored page finds or opens its frame.
     */
    private static Logger logger = Logger.getLogger(MainWindow.class);
    /**
     * Only closeStartingPoints reads this field in this class; it hides the dialog and drops the
     * reference, and a null value makes that call do nothing.
     */
    JDialog dialog;
    /**
     * Holds canvasScroll while maximized and desktopScroll while restored. isCanvasMaximized
     * decides the mode from this panel's layout class alone, so any code that swaps its layout
     * also changes the mode every other method sees.
     */
    JPanel canvasPanel;
    /**
     * Scroll pane around the page desktop. It is built once in addContent and only shown when
     * maximizeCanvas(false) puts it into canvasPanel.
     */
    private JScrollPane desktopScroll;

    // Gallery sidebar icons
    @InjectedResource(key = "RG_addImage")
    ImageIcon addImageIcon;
    /**
     * Icons for the gallery sidebar, filled in by resource injection under the given keys.
     * addContent passes each one to galleryPanel.addThumbnail next to its gallery.
     */
    @InjectedResource(key = "RG_addEmbellishment")
    ImageIcon addEmbellishmentIcon;
    @InjectedResource(key = "RG_addShape")
    ImageIcon addShapeIcon;
    @InjectedResource(key = "RG_photoLayout")
    ImageIcon photoLayoutIcon;
    @InjectedResource(key = "RG_addStamp")
    ImageIcon addStampIcon;
    @InjectedResource(key = "RG_contents")
    ImageIcon contentsIcon;
    @InjectedResource(key = "RG_changeBackground")
    ImageIcon changeBackgroundIcon;
    @InjectedResource(key = "RG_textArt")
    ImageIcon textArtIcon;
    @InjectedResource(key = "RG_shop")
    ImageIcon shopIcon;

    /**
     * Registered as a project listener in addContent, so it receives the events this window fires,
     * such as the CANVAS_ZOOM event sent by maximizeCanvas.
     */
    CanvasZoomListener canvasView;
    /**
     * A single adapter instance for the whole window. It is attached to canvasPanel in addContent
     * and later moved by activateCanvas to the content pane of the active page frame.
     */
    private CanvasResizeAdapter resizeListener;

    // Menu items and toolbar buttons of this window that AppFrame holds no field for
    JMenuItem duplicateItem;
    /**
     * Built on every platform, but added to the Edit menu only when the os.name property starts
     * with "Win". The File menu's own exit item, miExit, is a different item.
     */
    JMenuItem exitItem;
    JMenuItem alignItem;
    JMenuItem distributeItem;
    JMenu arrangeSubmenu;
    JMenu zoomMenu;
    JMenuItem addFrameItem;
    JMenuItem viewHelpItem;
    JButton duplicateButton;
    JButton addFrameButton;
    JButton addLayoutButton;
    JButton orderButton;
    JButton arrangeMenuButton;
    JButton helpContentsButton;
    /**
     * The navigator placed under the page table in the page strip. Its preferred height also sets
     * the height of that strip.
     */
    PageNavigator pageNavigator;
    /**
     * The photos tab of the gallery sidebar. clearPhotoGallery empties it.
     */
    DirectoryPanel photoGallery;
    /**
     * Created as the last step of addContent. actionPerformed opens it for the store command, and
     * the maximize path of maximizeCanvas moves its overlay onto the new canvas.
     */
    StorePopup storePopup;

    /**
     * Create the menu bar for the main window.
     */
    @Override
    public final void addMenus() {

        // Instantiate the top-level menus
        mainMenuBar = new JMenuBar();
        // Each top-level menu gets its localized label from a message key. Every menu except View
        // and Check also gets a component name from a frame.main.menu key.
        fileMenu = new JMenu(Messages.getString("Menu.File"));
        fileMenu.setName(Messages.getString("frame.main.menu.file.name"));
        editMenu = new JMenu(Messages.getString("Menu.Edit"));
        editMenu.setName(Messages.getString("frame.main.menu.edit.name"));
        arrangeMenu = new JMenu(Messages.getString("Menu.Arrange"));
        arrangeMenu.setName(Messages.getString("frame.main.menu.arrange.name"));
        insertMenu = new JMenu(Messages.getString("Menu.Insert"));
        insertMenu.setName(Messages.getString("frame.main.menu.insert.name"));
        viewMenu = new JMenu(Messages.getString("Menu.View"));
        proofAlbumMenu = new JMenu(Messages.getString("Menu.CheckAlbum"));
        shareMenu = new JMenu(Messages.getString("Menu.Finalize"));
        shareMenu.setName(Messages.getString("frame.main.menu.finalize.name"));
        helpMenu = new JMenu(Messages.getString("Menu.Help"));
        helpMenu.setName(Messages.getString("frame.main.menu.help.name"));

        // Build menu items
        addFileMenuItems();

        // The bar shows menus in the order the add calls run: File, Edit, Arrange, Insert, View,
        // Check, Finalize, the frame list, and Help.
        mainMenuBar.add(fileMenu);

        { // EDIT MENU

            // Each block binds window to this only as a shorthand. Every field set through window
            // is a field of this frame.
            MainWindow window = this;
            // The platform's menu shortcut modifier. Every accelerator below adds other modifiers
            // to it, so the shortcuts follow the platform's convention.
            int menuShortcutKeyMask = toolkit.getMenuShortcutKeyMask();
            // The three flags are read once for the block. They only decide whether an item is
            // added to the menu. The items themselves are always created and get their listeners,
            // so the fields are never null for code that reads them later.
            boolean objectLockingEnabled = FeatureFlags.getInstance().get("EnableObjectLocking");
            boolean multiSectionEnabled = FeatureFlags.getInstance().get("SupportMultiSection");
            boolean findReplaceEnabled = FeatureFlags.getInstance().get("EnableFindReplace");
            // Items built from an action take their label, icon and enabled state from the action
            // that ActionFactory returns for the class. createToolBar builds buttons from the same
            // classes.
            window.miUndo = new JMenuItem(ActionFactory.get(UndoAction.class));
            window.editMenu.add(window.miUndo);
            window.miRedo = new JMenuItem(ActionFactory.get(RedoAction.class));
            window.editMenu.add(window.miRedo);
            window.editMenu.addSeparator();
            window.miCut = new JMenuItem(ActionFactory.get(CutAction.class));
            window.editMenu.add(window.miCut);
            // The Copy item is built from the ViewContext action class, and so is the toolbar copy
            // button in createToolBar.
            window.miCopy = new JMenuItem(ActionFactory.get(ViewContext.class));
            window.editMenu.add(window.miCopy);
            window.miPaste = new JMenuItem(ActionFactory.get(PasteAction.class));
            window.editMenu.add(window.miPaste);
            window.duplicateItem = new JMenuItem(ActionFactory.get(DuplicateAction.class));
            window.editMenu.add(window.duplicateItem);
            // Items built from a plain label have no action. Each one registers window as its
            // listener, so a click reaches actionPerformed with the label text as its command.
            // actionPerformed passes such commands to AppFrame.
            window.miClear = new JMenuItem(Messages.getString("Item_Clear"));
            window.editMenu.add(window.miClear).setEnabled(true);
            window.miClear.addActionListener(window);
            // Delete, with no modifiers.
            window.miClear.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            window.editMenu.addSeparator();
            window.miEditObject = new JMenuItem(Messages.getString("Item_Editor"));
            // The shortcut mask plus Alt, so this is shortcut+Alt+E. The final true binds the
            // accelerator to key release.
            window.miEditObject.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, menuShortcutKeyMask + InputEvent.ALT_MASK, true));
            window.editMenu.add(window.miEditObject).setEnabled(true);
            window.miEditObject.addActionListener(window);
            // The Delete item's command is set to the Clear label, so both items send the same
            // command to the handler even though their labels differ.
            window.miDeleteObject = new JMenuItem(Messages.getString("Item_Delete"));
            window.miDeleteObject.setActionCommand(Messages.getString("Item_Clear"));
            window.editMenu.add(window.miDeleteObject).setEnabled(true);
            window.miDeleteObject.addActionListener(window);

            // The lock items are created and wired in every case, but they appear in the menu only
            // when object locking is enabled.
            window.miLockObject = new JMenuItem(Messages.getString("Item_LockObj"));
            window.miLockObject.addActionListener(window);
            window.miUnlockAllObjects = new JMenuItem(Messages.getString("Item_UnlockObjs"));
            window.miUnlockAllObjects.addActionListener(window);
            if (objectLockingEnabled) {
                window.editMenu.add(window.miLockObject).setEnabled(true);
                window.editMenu.add(window.miUnlockAllObjects).setEnabled(true);
            }

            window.miDeleteShadow = new JMenuItem(Messages.getString("Item_DeleteShadow"));
            // The command is set explicitly, even though it equals the item's label, so it stays
            // the same if the label is changed later.
            window.miDeleteShadow.setActionCommand(Messages.getString("Item_DeleteShadow"));
            window.editMenu.add(window.miDeleteShadow).setEnabled(true);
            window.miDeleteShadow.addActionListener(window);
            window.editMenu.addSeparator();
            window.miDeletePage = new JMenuItem(Messages.getString("Item_DeletePage"));
            window.editMenu.add(window.miDeletePage).setEnabled(true);
            window.miDeletePage.addActionListener(window);

            // The delete-section item always gets its listener, but it is added only when
            // multi-section support is on. The toolbar hides its add-section button under the same
            // flag.
            window.miDeleteSection = new JMenuItem(Messages.getString("Item_DeleteCategory"));
            if (multiSectionEnabled) {
                window.editMenu.add(window.miDeleteSection).setEnabled(true);
            }
            window.miDeleteSection.addActionListener(window);

            window.editMenu.addSeparator();
            window.miFindReplace = new JMenuItem(ActionFactory.get(FindReplaceAction.class));
            // Shortcut+F, bound to key release like the other accelerators that pass true. The
            // item is shown only when find and replace is enabled.
            window.miFindReplace.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, menuShortcutKeyMask, true));

            if (findReplaceEnabled) {
                window.editMenu.add(window.miFindReplace).setEnabled(true);
                window.editMenu.addSeparator();
            }

            window.miAlbumProperties = new JMenuItem(ActionFactory.get(AlbumPropertiesAction.class));
            window.editMenu.add(window.miAlbumProperties).setEnabled(true);
            window.miPreferences = new JMenuItem(ActionFactory.get(PreferencesAction.class));
            window.editMenu.add(window.miPreferences).setEnabled(true);
            // Built from ExitAction. On platforms that do not match "Win", the item exists but is
            // not in any menu built here.
            window.exitItem = new JMenuItem(ActionFactory.get(ExitAction.class));

            if (System.getProperty("os.name").startsWith("Win")) {
                window.editMenu.addSeparator();
                window.editMenu.add(window.exitItem);
            }

            window.mainMenuBar.add(window.editMenu);
        }

        { // ARRANGE MENU

            MainWindow window = this;
            int menuShortcutKeyMask1 = toolkit.getMenuShortcutKeyMask();
            // A JMenu built from an action takes its label and icon from that action. The Order
            // submenu is filled with front, back, align and distribute items.
            JMenu orderMenu = new JMenu(ActionFactory.get(OrderAction.class));
            window.arrangeMenu.add(orderMenu);
            // Each JPopupMenu keeps its own lightweight flag. Setting it on the top-level menus at
            // the end of addMenus does not cover submenus, so every submenu here sets it
            // separately.
            orderMenu.getPopupMenu().setLightWeightPopupEnabled(false);
            window.miToFront = new JMenuItem(ActionFactory.get(BringToFrontAction.class));

            orderMenu.add(window.miToFront);
            window.miToBack = new JMenuItem(ActionFactory.get(SendToBackAction.class));
            orderMenu.add(window.miToBack);
            orderMenu.addSeparator();
            window.alignItem = new JMenuItem(ActionFactory.get(AlignAction.class));

            orderMenu.add(window.alignItem);
            window.distributeItem = new JMenuItem(ActionFactory.get(DistributeAction.class));
            orderMenu.add(window.distributeItem);

            // The cast is needed to call populate, which fills the submenu's popup with the
            // arrange entries. The submenu is created from the same action, so its label matches
            // the toolbar's arrange button.
            ArrangeMenuAction arrangeMenuAction = (ArrangeMenuAction) ActionFactory.get(ArrangeMenuAction.class);

            window.arrangeSubmenu = new JMenu(arrangeMenuAction);
            window.arrangeMenu.add(window.arrangeSubmenu);
            arrangeMenuAction.populate(window.arrangeSubmenu.getPopupMenu());
            window.miGroup = new JMenuItem(Messages.getString("Item_Group"));
            // Group is shortcut+G. Shortcut+E with Shift selects all embellishments, and
            // shortcut+Alt+E edits the object, so the modifiers keep these E shortcuts apart.
            window.miGroup.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, menuShortcutKeyMask1, true));
            window.arrangeMenu.add(window.miGroup).setEnabled(true);
            window.miGroup.addActionListener(window);
            window.miUngroup = new JMenuItem(Messages.getString("Item_Ungroup"));
            // Adding Shift, ungroup is shortcut+Shift+G next to group's shortcut+G.
            window.miUngroup.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, menuShortcutKeyMask1 + InputEvent.SHIFT_MASK, true));
            window.arrangeMenu.add(window.miUngroup).setEnabled(true);
            window.miUngroup.addActionListener(window);
            window.arrangeMenu.addSeparator();
            window.miSelectAll = new JMenuItem(Messages.getString("Item_SelectAll"));
            // Shortcut+A selects every object. The photos-only selection below has no accelerator.
            window.miSelectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, menuShortcutKeyMask1, true));
            window.arrangeMenu.add(window.miSelectAll).setEnabled(true);
            window.miSelectAll.addActionListener(window);
            window.miSelectAllEmbellishments = new JMenuItem(Messages.getString("Item_SelectAllEmbellishments"));
            window.miSelectAllEmbellishments.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, menuShortcutKeyMask1 + InputEvent.SHIFT_MASK, true));
            window.arrangeMenu.add(window.miSelectAllEmbellishments).setEnabled(true);
            window.miSelectAllEmbellishments.addActionListener(window);
            window.miSelectAllPhotos = new JMenuItem(Messages.getString("Item_SelectAllPhotos"));
            window.arrangeMenu.add(window.miSelectAllPhotos).setEnabled(true);
            window.miSelectAllPhotos.addActionListener(window);
            window.arrangeMenu.addSeparator();
            window.changeBackgroundMenu = new JMenu(Messages.getString("Menu.Background"));
            // The Background submenu collects change, fabric, paper, theme and remove entries.
            window.arrangeMenu.add(window.changeBackgroundMenu).setEnabled(true);

            // change background
            window.changeBackgroundMenu.getPopupMenu().setLightWeightPopupEnabled(false);
            JMenuItem changeBackgroundItem = new JMenuItem(ActionFactory.get(ChangeBackgroundAction.class));
            window.changeBackgroundMenu.add(changeBackgroundItem);

            // fabric background change
            try {
                // If the icon lookup throws, the error is reported and the item is rebuilt with
                // its label only, so the menu still gets the entry. The paper, theme and page
                // properties items below use the same fallback.
                window.miBackgroundFabric = new JMenuItem(Messages.getString("Item_BackgroundFabric"), UiUtils.getIcon("MB_backgroundTexture"));
            } catch (Exception ex) {
                ErrorReporter.report(ex);
                window.miBackgroundFabric = new JMenuItem(Messages.getString("Item_BackgroundFabric"));
            }
            window.changeBackgroundMenu.add(window.miBackgroundFabric).addActionListener(window);
            // The command comes from a message key that differs from the label. The handler tells
            // the fabric, paper and theme items apart by these commands, not by the text shown.
            window.miBackgroundFabric.setActionCommand(Messages.getString("Dir_Texture"));

            // paper background change
            try {
                window.miBackgroundPaper = new JMenuItem(Messages.getString("Item_BackgroundPaper"), UiUtils.getIcon("MB_backgroundPaper"));
            } catch (Exception ex) {
                ErrorReporter.report(ex);
                window.miBackgroundPaper = new JMenuItem(Messages.getString("Item_BackgroundPaper"));
            }
            window.changeBackgroundMenu.add(window.miBackgroundPaper).addActionListener(window);
            window.miBackgroundPaper.setActionCommand(Messages.getString("Dir_Paper"));

            // theme background change
            try {
                window.miBackgroundTheme = new JMenuItem(Messages.getString("Item_BackgroundTheme"), UiUtils.getIcon("MB_backgroundTheme"));
            } catch (Exception ex) {
                ErrorReporter.report(ex);
                window.miBackgroundTheme = new JMenuItem(Messages.getString("Item_BackgroundTheme"));
            }
            window.changeBackgroundMenu.add(window.miBackgroundTheme).addActionListener(window);
            window.miBackgroundTheme.setActionCommand(Messages.getString("QuickMix"));

            // Remove background is built from an action, so it needs no listener or command of its
            // own.
            JMenuItem removeBackgroundItem = new JMenuItem(ActionFactory.get(RemoveBackgroundAction.class));

            window.changeBackgroundMenu.add(removeBackgroundItem);

            // change background end

            window.mainMenuBar.add(window.arrangeMenu);
        }

        { // INSERT MENU
            MainWindow window = this;
            // Created on every path, but added only with multi-section support, which matches the
            // hidden section button on the toolbar.
            miNewSection = new JMenuItem(ActionFactory.get(InsertSectionAction.class));

            if (FeatureFlags.getInstance().get("SupportMultiSection")) {
                window.insertMenu.add(window.miNewSection);
            }
            window.miNewPage = new JMenuItem(ActionFactory.get(InsertPageAction.class));

            window.insertMenu.add(window.miNewPage);

            // The label is literal text rather than a message, so this item's command is that
            // literal text when it reaches the handler.
            window.miDuplicatePage = new JMenuItem("Insert Duplicate Page");
            window.insertMenu.add(window.miDuplicatePage).setEnabled(true);
            window.miDuplicatePage.addActionListener(window);

            // The mirrored duplicate item is wired in every case, but it is visible only when the
            // mirror page flag is set.
            window.miMirrorDupPage = new JMenuItem("Insert Duplicate Page Mirrored");

            if (FeatureFlags.getInstance().get("EnableMirrorPage")) {
                window.insertMenu.add(window.miMirrorDupPage).setEnabled(true);
            }
            window.miMirrorDupPage.addActionListener(window);

            window.insertMenu.addSeparator();
            // The Theme item is a plain label item, so the handler sees its label text as the
            // command.
            window.miTheme = new JMenuItem(Messages.getString("Item_AddQuickMix"));
            window.insertMenu.add(window.miTheme).setEnabled(true);
            window.miTheme.addActionListener(window);

            window.miImportPage = new JMenuItem(ActionFactory.get(ImportPageAction.class));
            window.insertMenu.add(window.miImportPage).setEnabled(true);

            JMenuItem fastFillItem;
            (fastFillItem = new JMenuItem(ActionFactory.get(FastFillAction.class))).setText(Messages.getString("Item_FastFill"));
            // The fast-fill item keeps its action's behavior, but its text comes from the
            // Item_FastFill message.
            window.insertMenu.add(fastFillItem);

            window.insertMenu.addSeparator();
            window.miAddImage = new JMenuItem(ActionFactory.get(AddPhotoAction.class));

            window.insertMenu.add(window.miAddImage);
            window.miAddEmbellishment = new JMenuItem(ActionFactory.get(AddEmbellishmentAction.class));

            window.insertMenu.add(window.miAddEmbellishment);
            window.miAddText = new JMenuItem(ActionFactory.get(AddTextAction.class));

            window.insertMenu.add(window.miAddText);
            JMenuItem addStampItem = new JMenuItem(ActionFactory.get(AddStampAction.class));

            window.insertMenu.add(addStampItem);
            window.addFrameItem = new JMenuItem(ActionFactory.get(AddFrameAction.class));

            window.insertMenu.add(window.addFrameItem);
            // The command is the string "2". addLayoutButton in createToolBar gets the same
            // command, so the menu item and the button give AddLayoutAction identical events.
            window.miPageLayout = new JMenuItem(ActionFactory.get(AddLayoutAction.class));

            window.miPageLayout.setActionCommand(String.valueOf(2));
            window.insertMenu.add(window.miPageLayout);

            // The cast gives access to populate, which fills the shape submenu's popup with one
            // entry per shape. It is called with null as its second argument.
            AddShapeAction addShapeAction = (AddShapeAction) ActionFactory.get(AddShapeAction.class);
            JMenu shapeMenu = new JMenu(addShapeAction);

            JPopupMenu popupMenu = shapeMenu.getPopupMenu();

            addShapeAction.populate(popupMenu, null);

            window.insertMenu.add(shapeMenu);
            // The narration action sits in the field named miAddMusic, and the toolbar's
            // buttonMusic uses the same action class.
            window.miAddMusic = new JMenuItem(ActionFactory.get(AddNarrationAction.class));

            window.insertMenu.add(window.miAddMusic);

            try {
                window.miPageProperties = new JMenuItem(Messages.getString("Item_PageProps"), UiUtils.getIcon("MB_addNarration"));
            } catch (Exception ex) {
                ErrorReporter.report(ex);
                window.miPageProperties = new JMenuItem(Messages.getString("Item_PageProps"));
            }
            // The command is set equal to the label, so the handler can match this item by the
            // Item_PageProps text.
            window.miPageProperties.setActionCommand(Messages.getString("Item_PageProps"));
            window.insertMenu.add(window.miPageProperties).setEnabled(true);
            window.miPageProperties.addActionListener(window);
            // The page-number item is added directly and kept in no field.
            window.insertMenu.add(new JMenuItem(ActionFactory.get(PageNumberAction.class)));

            // actionPerformed matches this label and opens the address stored under WebStoreURL.
            JMenuItem shopOnlineItem = new JMenuItem(Messages.getString("Item_ShopOnline"));
            window.insertMenu.add(shopOnlineItem).setEnabled(true);
            shopOnlineItem.addActionListener(window);

            window.mainMenuBar.add(window.insertMenu);
        }

        { // VIEW MENU

            MainWindow window = this;
            int menuShortcutKeyMask2 = toolkit.getMenuShortcutKeyMask();
            window.viewHelpItem = new JMenuItem(ActionFactory.get(HelpAction.class));

            window.viewMenu.add(window.viewHelpItem);
            window.viewMenu.addSeparator();
            // Radio items below are drawn with check box icons
            Object savedCheckIcon = UIManager.get("RadioButtonMenuItem.checkIcon");
            // The check-box icon is swapped in before the radio items are built, because an item
            // picks up its icon from the defaults when its UI is installed at construction. The
            // saved value is put back once the last of these items exists, so radio items created
            // afterwards keep the normal radio icon.
            UIManager.put("RadioButtonMenuItem.checkIcon", UIManager.get("CheckBoxMenuItem.checkIcon"));
            window.miSnapToGrid = new JRadioButtonMenuItem(Messages.getString("Item_SnapToGrid"));

            window.miShowGrid = new JRadioButtonMenuItem(Messages.getString("Item_ShowGrid"));
            window.miShowPosition = new JRadioButtonMenuItem(Messages.getString("Item_ShowPosition"));
            RulerAction rulerAction = (RulerAction) ActionFactory.get(RulerAction.class);

            // The rulers item is built from RulerAction, loses the action's icon, and is given a
            // message label. rulerAction receives this item's button model now, and createToolBar
            // later passes it the ruler toggle's model.
            window.miShowRulers = new JRadioButtonMenuItem(rulerAction);
            window.miShowRulers.setIcon(null);
            rulerAction.setButtonModel(window.miShowRulers.getModel());
            window.miShowRulers.setText(Messages.getString("Item_Rulers"));

            window.miRestoreCanvas = new JMenuItem(ActionFactory.get(MaximizeCanvasAction.class));

            window.guidesMenu = new JMenu(Messages.getString("Item_Guides"));

            window.viewMenu.add(window.guidesMenu).setEnabled(true);
            window.guidesMenu.getPopupMenu().setLightWeightPopupEnabled(false);
            window.miTrimLarge = new JRadioButtonMenuItem(Messages.getString("Item_Trim_LargeBook"));
            window.guidesMenu.add(window.miTrimLarge).addActionListener(window);
            // Each guide item's command is the Guides menu label, a dot, and a fixed suffix. With
            // a label text L, the items send L.Large, L.Small, L.Cards, L.8x10, L.5x7, L.4x6,
            // L.A4, L.TV and L.Remove.
            window.miTrimLarge.setActionCommand(new StringBuilder().append(window.guidesMenu.getText()).append(".").append("Large").toString());
            window.miTrimSmall = new JRadioButtonMenuItem(Messages.getString("Item_Trim_SmallBook"));
            window.guidesMenu.add(window.miTrimSmall).addActionListener(window);
            window.miTrimSmall.setActionCommand(new StringBuilder().append(window.guidesMenu.getText()).append(".").append("Small").toString());

            JRadioButtonMenuItem tradingCardsGuideItem = new JRadioButtonMenuItem(Messages.getString("Item_Trim_TradingCards"));
            window.guidesMenu.add(tradingCardsGuideItem).addActionListener(window);
            tradingCardsGuideItem.setActionCommand(new StringBuilder().append(window.guidesMenu.getText()).append(".").append("Cards").toString());
            window.miCrop8x10 = new JRadioButtonMenuItem(Messages.getString("Item_Trim_8x10"));

            window.guidesMenu.add(window.miCrop8x10).addActionListener(window);
            window.miCrop8x10.setActionCommand(new StringBuilder().append(window.guidesMenu.getText()).append(".").append("8x10").toString());
            window.miCrop5x7 = new JRadioButtonMenuItem(Messages.getString("Item_Trim_5x7"));

            window.guidesMenu.add(window.miCrop5x7).addActionListener(window);
            window.miCrop5x7.setActionCommand(new StringBuilder().append(window.guidesMenu.getText()).append(".").append("5x7").toString());
            window.miCrop4x6 = new JRadioButtonMenuItem(Messages.getString("Item_Trim_4x6"));

            window.guidesMenu.add(window.miCrop4x6).addActionListener(window);
            window.miCrop4x6.setActionCommand(new StringBuilder().append(window.guidesMenu.getText()).append(".").append("4x6").toString());
            window.miCropA4 = new JRadioButtonMenuItem(Messages.getString("Item_Trim_A4"));
            window.guidesMenu.add(window.miCropA4).addActionListener(window);
            window.miCropA4.setActionCommand(new StringBuilder().append(window.guidesMenu.getText()).append(".").append("A4").toString());
            window.miTVSafe = new JRadioButtonMenuItem(Messages.getString("Item_Trim_TVSafeArea"));
            window.guidesMenu.add(window.miTVSafe).addActionListener(window);
            window.miTVSafe.setActionCommand(new StringBuilder().append(window.guidesMenu.getText()).append(".").append("TV").toString());
            window.guidesMenu.addSeparator();
            window.miRemoveGuides = new JMenuItem(Messages.getString("Item_Trim_Remove"));
            // Shortcut+R removes the guides. The add-guides item after it keeps its action's own
            // command.
            window.miRemoveGuides.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, menuShortcutKeyMask2, true));
            window.guidesMenu.add(window.miRemoveGuides).addActionListener(window);
            window.miRemoveGuides.setActionCommand(new StringBuilder().append(window.guidesMenu.getText()).append(".").append("Remove").toString());
            window.guidesMenu.add(new JMenuItem(ActionFactory.get(AddGuidesAction.class)));
            UIManager.put("RadioButtonMenuItem.checkIcon", savedCheckIcon);
            window.viewMenu.addSeparator();
            // Snap, grid and position start from the static ProjectCanvas flags. Those flags are
            // shared by every canvas, not stored per page.
            window.viewMenu.add(window.miSnapToGrid).setEnabled(true);
            window.miSnapToGrid.setSelected(ProjectCanvas.snapToGrid);
            window.miSnapToGrid.addActionListener(window);
            window.viewMenu.add(window.miShowGrid).setEnabled(true);
            window.miShowGrid.setSelected(ProjectCanvas.showGrid);
            window.miShowGrid.addActionListener(window);
            window.viewMenu.add(window.miShowPosition).setEnabled(true);
            window.miShowPosition.setSelected(ProjectCanvas.showPosition);
            window.miShowPosition.addActionListener(window);
            window.viewMenu.addSeparator();

            // When no ShowRuler preference is stored, the rulers start hidden. A stored value
            // passes through Boolean.valueOf, so only "true" in any case turns them on.
            // createToolBar reads the same preference for its toggle, so both start in the same
            // state.
            boolean showRuler = false;
            String showRulerPref;
            if ((showRulerPref = Preferences.getInstance().get("ShowRuler")) != null) {
                showRuler = Boolean.valueOf(showRulerPref);
            }
            window.viewMenu.add(window.miShowRulers).setEnabled(true);
            window.miShowRulers.setSelected(showRuler);

            window.viewMenu.add(window.miRestoreCanvas);

            String canvasMaximizedPref;
            // The label switches to Maximize only when a preference is stored and reads false.
            // With no preference, the action's own label stays, which matches addContent starting
            // the canvas maximized in that case.
            if ((canvasMaximizedPref = Preferences.getInstance().get("CanvasMaximized")) != null && !Boolean.valueOf(canvasMaximizedPref)) {
                window.miRestoreCanvas.setText(Messages.getString("Item_MaximizeCanvas"));
            }

            // Add canvas zoom
            (zoomMenu = new JMenu(Messages.getString("Item_ZoomCanvas"))).getPopupMenu().setLightWeightPopupEnabled(false);
            // The cast is needed for addItem, which registers each zoom item with the action.
            ZoomAction zoomAction = (ZoomAction) ActionFactory.get(ZoomAction.class);
            JRadioButtonMenuItem zoom75Item;
            (zoom75Item = new JRadioButtonMenuItem(zoomAction)).setText(Messages.getString("Item_Zoom75"));
            // Each zoom item's command is its factor as text, from .75 up to 4.0. The fit item's
            // command is its label instead.
            zoom75Item.setActionCommand(".75");
            zoomAction.addItem(zoom75Item);
            zoomMenu.add(zoom75Item);
            JRadioButtonMenuItem zoom100Item;
            (zoom100Item = new JRadioButtonMenuItem(zoomAction)).setText(Messages.getString("Item_Zoom100"));
            zoom100Item.setActionCommand("1.0");
            zoom100Item.setSelected(true);
            zoomAction.addItem(zoom100Item);
            zoomMenu.add(zoom100Item);
            JRadioButtonMenuItem zoom125Item;
            (zoom125Item = new JRadioButtonMenuItem(zoomAction)).setText(Messages.getString("Item_Zoom125"));
            zoom125Item.setActionCommand("1.25");
            zoom125Item.setSelected(true);
            zoomAction.addItem(zoom125Item);
            zoomMenu.add(zoom125Item);
            JRadioButtonMenuItem zoom150Item;
            (zoom150Item = new JRadioButtonMenuItem(zoomAction)).setText(Messages.getString("Item_Zoom150"));
            zoom150Item.setActionCommand("1.5");
            zoom150Item.setSelected(true);
            zoomAction.addItem(zoom150Item);
            zoomMenu.add(zoom150Item);
            JRadioButtonMenuItem zoom200Item;
            (zoom200Item = new JRadioButtonMenuItem(zoomAction)).setText(Messages.getString("Item_Zoom200"));
            zoom200Item.setActionCommand("2.0");
            zoom200Item.setSelected(true);
            zoomAction.addItem(zoom200Item);
            zoomMenu.add(zoom200Item);
            JRadioButtonMenuItem zoom300Item;
            (zoom300Item = new JRadioButtonMenuItem(zoomAction)).setText(Messages.getString("Item_Zoom300"));
            zoom300Item.setActionCommand("3.0");
            zoom300Item.setSelected(true);
            zoomAction.addItem(zoom300Item);
            zoomMenu.add(zoom300Item);
            JRadioButtonMenuItem zoom400Item;
            (zoom400Item = new JRadioButtonMenuItem(zoomAction)).setText(Messages.getString("Item_Zoom400"));
            zoom400Item.setActionCommand("4.0");
            zoom400Item.setSelected(true);
            zoomAction.addItem(zoom400Item);
            zoomMenu.add(zoom400Item);
            zoomMenu.addSeparator();
            JRadioButtonMenuItem zoomFitItem;
            (zoomFitItem = new JRadioButtonMenuItem(zoomAction)).setText(Messages.getString("Item_ZoomFit"));
            zoomFitItem.setActionCommand(Messages.getString("Item_ZoomFit"));
            zoomFitItem.setSelected(true);
            zoomAction.addItem(zoomFitItem);
            zoomMenu.add(zoomFitItem);
            boolean zoomEnabled;
            // The zoom submenu is always built, with every item registered with zoomAction, but it
            // is shown only when the canvas zoom flag is set.
            if (zoomEnabled = FeatureFlags.getInstance().get("EnableCanvasZoom")) {
                window.viewMenu.addSeparator();
                window.viewMenu.add(zoomMenu);
            }

            window.mainMenuBar.add(window.viewMenu);
        }

        { // CHECK MENU
            MainWindow window = this;
            miCheckPage = new JMenuItem(Messages.getString("Item_Check_Page"));

            window.proofAlbumMenu.add(window.miCheckPage);
            window.miCheckPage.addActionListener(window);
            // The icon is set after construction, so a failed lookup leaves the item with its
            // label only and does not stop it from being added.
            window.miAnalyzeAlbum = new JMenuItem(Messages.getString("Item_Analyze"));

            try {
                window.miAnalyzeAlbum.setIcon(UiUtils.getIcon("MB_checkErrors"));
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }

            window.proofAlbumMenu.add(window.miAnalyzeAlbum).setEnabled(true);
            window.miAnalyzeAlbum.addActionListener(window);

            // Check spelling
            window.miSpellCheck = new JMenuItem(ActionFactory.get(SpellCheckAction.class));

            window.proofAlbumMenu.add(window.miSpellCheck);
            window.miCheckAlbum = new JMenuItem(Messages.getString("Item_Check_Album"));
            window.miModifySpellCheck = new JMenuItem(Messages.getString("Item_CheckSpelling"));

            // check lock page
            Object savedCheckIcon = UIManager.get("RadioButtonMenuItem.checkIcon");
            // The same check-box icon swap as in the View menu, here around the lock-page item
            // only. The icon is restored at once after that item is constructed.
            UIManager.put("RadioButtonMenuItem.checkIcon", UIManager.get("CheckBoxMenuItem.checkIcon"));
            window.miLockPage = new JRadioButtonMenuItem(Messages.getString("Item_LockPage"));

            UIManager.put("RadioButtonMenuItem.checkIcon", savedCheckIcon);
            window.miLockPage.setActionCommand(Messages.getString("Item_LockPage"));
            window.proofAlbumMenu.add(window.miLockPage).setEnabled(true);
            // The lock-page item starts unselected, and its command is its own label text.
            window.miLockPage.setSelected(false);
            window.miLockPage.addActionListener(window);
            window.mainMenuBar.add(window.proofAlbumMenu);
        }
        { // FINALIZE MENU
            MainWindow window = this;

            new JMenu(Messages.getString("Item_Share"));

            // The print entry here is built from PrintAction and named like the File menu's print
            // item, so both entries carry the same component name.
            window.miSharePrint = new JMenuItem(ActionFactory.get(PrintAction.class));
            window.miSharePrint.setName(Messages.getString("frame.main.menu.file.item.print.name"));
            window.shareMenu.add(window.miSharePrint);
            window.miSharePhoto = new JMenuItem(ActionFactory.get(SharePhotoAction.class));

            window.miSharePhoto.setText(Messages.getString("Item_Share_Photo"));
            // registerOverrides registers JpegExportHandler against JpegExportAction.class, the
            // key passed to ActionFactory here. The item's text comes from a message either way.
            window.miExportJpeg = new JMenuItem(ActionFactory.get(JpegExportAction.class));

            window.miExportJpeg.setText(Messages.getString("Item_Share_Jpeg"));
            window.shareMenu.add(window.miExportJpeg);
            window.shareMenu.add(new JMenuItem(ActionFactory.get(SVGWizardAction.class)));

            // Each finalize entry keeps its action's behavior but replaces the action's text with
            // an Item_Share message, one after another from book to DVD.
            window.miShareBook = new JMenuItem(ActionFactory.get(BookAction.class));

            window.miShareBook.setText(Messages.getString("Item_Share_Book"));
            window.shareMenu.add(window.miShareBook);

            window.miShareCard = new JMenuItem(ActionFactory.get(CardWizardAction.class));
            window.miShareCard.setText(Messages.getString("Item_Share_Card"));
            window.shareMenu.add(window.miShareCard);

            JMenuItem tradingCardItem;
            (tradingCardItem = new JMenuItem(ActionFactory.get(TradingCardWizardAction.class))).setText(Messages.getString("Item_Share_Trading"));
            window.shareMenu.add(tradingCardItem);

            window.miShareCalendar = new JMenuItem(ActionFactory.get(CalendarWizardAction.class));

            window.miShareCalendar.setText(Messages.getString("Item_Share_Calendar"));
            window.shareMenu.add(window.miShareCalendar);

            window.miShareCD = new JMenuItem(ActionFactory.get(CdAction.class));

            window.miShareCD.setText(Messages.getString("Item_Share_CD"));
            window.shareMenu.add(window.miShareCD);

            window.miShareMovie = new JMenuItem(ActionFactory.get(MovieExportAction.class));

            window.miShareMovie.setText(Messages.getString("Item_Share_Movie"));
            window.shareMenu.add(window.miShareMovie);

            window.miShareiPod = new JMenuItem(ActionFactory.get(IpodAction.class));

            window.miShareiPod.setText(Messages.getString("Item_Share_iPod"));
            window.shareMenu.add(window.miShareiPod);

            window.miShareDVD = new JMenuItem(ActionFactory.get(DVDWizardAction.class));

            window.miShareDVD.setText(Messages.getString("Item_Share_DVD"));
            window.shareMenu.add(window.miShareDVD);

            window.mainMenuBar.add(window.shareMenu);

        }

        // Menu listing the open page frames
        windowMenu = new FrameMenu(desktopPane = new PageDesktop());

        // desktopPane is created inside the FrameMenu constructor call just above. That is the
        // only place it is assigned in this class, and addContent and maximizeCanvas both rely on
        // it.
        mainMenuBar.add(windowMenu);
        { // HELP MENU

            MainWindow window = this;
            // The application name is filled into two help labels, the web page item and the About
            // item.
            String appName = Messages.getString("AppName");
            window.miBuilderHelp = new JMenuItem(ActionFactory.get(HelpContentsAction.class));
            window.helpMenu.add(window.miBuilderHelp).setEnabled(true);
            window.helpMenu.addSeparator();
            window.miGetUpdates = new JMenuItem(Messages.getString("Item_Updates"));
            window.helpMenu.add(window.miGetUpdates).setEnabled(true);
            window.miGetUpdates.addActionListener(window);
            window.helpMenu.addSeparator();
            window.miUsersGuide = new JMenuItem(Messages.getString("Item_UserGuide"));
            window.helpMenu.add(window.miUsersGuide).setEnabled(true);
            window.miUsersGuide.addActionListener(window);
            window.miTutorial = new JMenuItem(Messages.getString("Item_Tutorial"));
            window.helpMenu.add(window.miTutorial).setEnabled(true);
            window.miTutorial.addActionListener(window);
            window.miSupport = new JMenuItem(Messages.getString("Item_Support"));
            window.helpMenu.add(window.miSupport).setEnabled(true);
            window.miSupport.addActionListener(window);
            window.helpMenu.addSeparator();

            window.miRegister = new JMenuItem(Messages.getString("Item_Register"));
            window.helpMenu.add(window.miRegister).setEnabled(true);
            window.miRegister.addActionListener(window);
            // MessageFormat.format puts appName into the first argument slot of the localized
            // pattern.
            window.miMMWebPage = new JMenuItem(MessageFormat.format(Messages.getString("Item_MMWeb"), new Object[] { appName }));
            window.helpMenu.add(window.miMMWebPage).setEnabled(true);
            window.miMMWebPage.addActionListener(window);
            window.helpMenu.addSeparator();

            // About popup
            window.miAbout = new JMenuItem(MessageFormat.format(Messages.getString("Item_About"), new Object[] { appName }));
            window.helpMenu.add(window.miAbout).setEnabled(true);
            window.miAbout.addActionListener(window);

            window.mainMenuBar.add(window.helpMenu);
        }
        // The bar is installed only after every menu, including the frame list and Help, has been
        // added to it.
        setJMenuBar(mainMenuBar);

        // Use heavyweight popups
        fileMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        editMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        arrangeMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        insertMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        viewMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        proofAlbumMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        shareMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        helpMenu.getPopupMenu().setLightWeightPopupEnabled(false);
    }

    /**
     * Build the File menu.
     */
    public final void addFileMenuItems() {
        // The recent-file accelerators below use this modifier together with the digit keys.
        int menuShortcutKeyMask = toolkit.getMenuShortcutKeyMask();
        miNew = new JMenuItem(ActionFactory.get(NewAction.class));

        // Component names come from frame.main.menu.file.item keys, so each File entry can be
        // found by name regardless of its localized label.
        miNew.setName(Messages.getString("frame.main.menu.file.item.new.name"));
        fileMenu.add(miNew);
        miOpen = new JMenuItem(ActionFactory.get(OpenAction.class));
        miOpen.setName(Messages.getString("frame.main.menu.file.item.open.name"));
        fileMenu.add(miOpen);
        recentMenu = new JMenu(Messages.getString("Item_Recent"));

        fileMenu.add(recentMenu);
        recentMenu.getPopupMenu().setLightWeightPopupEnabled(false);

        // Recent files; entries whose file is gone are removed from the preferences
        int recentCount = 0;
        // Holds at most one entry whose file is gone. It is removed only after next() has used it
        // to find the following entry, so deleting it does not lose the walk's place in the list.
        String missingPath = null;

        // The Recent preference is read as an ordered list: get returns its first entry, and next
        // returns the entry after a given one.
        String recentPath = Preferences.getInstance().get("Recent");
        // The walk stops at a null or empty entry, or once nine existing files are listed. Missing
        // files do not count toward the nine. For example, with A present, B missing and C
        // present, A gets shortcut+1, B is removed after next(B) yields C, and C gets shortcut+2.
        while (recentPath != null && recentPath.length() > 0 && recentCount < 9) {
            File file;

            if ((file = new File(recentPath)).exists()) {
                JMenuItem recentItem;
                (recentItem = new JMenuItem(FileNames.toDisplayName(file.getName()))).setName(FileNames.toDisplayName(file.getName()));

                // The full path is the item's command, and the label is only a display form of the
                // file name. A click reaches actionPerformed on this frame, which passes it on to
                // AppFrame.
                recentItem.setActionCommand(recentPath);
                recentMenu.add(recentItem).addActionListener(this);
                // VK_1 is the key code for '1', so entries get shortcut+1 through shortcut+9. For
                // example, the third existing file (recentCount 2) gets key code 51, which is '3'.
                recentItem.setAccelerator(KeyStroke.getKeyStroke(recentCount + KeyEvent.VK_1, menuShortcutKeyMask, true));

                recentCount++;
            } else {
                missingPath = recentPath;
            }

            // The next entry is fetched before any removal, because next needs the current entry
            // to still be in the list.
            recentPath = Preferences.getInstance().next("Recent", recentPath);

            if (missingPath != null) {
                Preferences.getInstance().remove("Recent", missingPath);
                missingPath = null;
            }
        }

        fileMenu.addSeparator();
        // Close, save, delete, rename and locate use actions. Save As and Print Setup are plain
        // label items wired to this frame.
        miClose = new JMenuItem(ActionFactory.get(CloseAlbumAction.class));
        miClose.setName(Messages.getString("frame.main.menu.file.item.close.name"));
        fileMenu.add(miClose);

        fileMenu.addSeparator();
        miSave = new JMenuItem(ActionFactory.get(SaveAction.class));

        miSave.setName(Messages.getString("frame.main.menu.file.item.save.name"));
        fileMenu.add(miSave);
        miSaveAs = new JMenuItem(Messages.getString("Item_SaveAs"));
        miSaveAs.setName(Messages.getString("frame.main.menu.file.item.saveAs.name"));
        fileMenu.add(miSaveAs).setEnabled(true);
        miSaveAs.addActionListener(this);
        // The save-layout item is built from SavePageLayoutAction and gets its own component name.
        miSaveAutoLayout = new JMenuItem(ActionFactory.get(SavePageLayoutAction.class));
        miSaveAutoLayout.setName(Messages.getString("frame.main.menu.file.item.saveAuto.name"));
        fileMenu.add(miSaveAutoLayout).setEnabled(true);
        fileMenu.addSeparator();

        JMenuItem deleteProjectItem;
        (deleteProjectItem = new JMenuItem(ActionFactory.get(DeleteProjectAction.class))).setName(Messages.getString("frame.main.menu.file.item.delete.name"));
        fileMenu.add(deleteProjectItem);
        miRenameItem = new JMenuItem(ActionFactory.get(RenameAlbumAction.class));
        miRenameItem.setName(Messages.getString("frame.main.menu.file.item.rename.name"));
        fileMenu.add(miRenameItem);
        miLocateAlbums = new JMenuItem(ActionFactory.get(LocateProjectAction.class));
        miLocateAlbums.setName(Messages.getString("frame.main.menu.file.item.locate.name"));
        fileMenu.add(miLocateAlbums);
        fileMenu.addSeparator();
        // The print setup item is always added. When UiUtils reports a page setup, its label
        // becomes Page Setup and the separate printer item is added right after it.
        miPrintSetup = new JMenuItem(Messages.getString("Item_PrintSetup"));
        miPrintSetup.setName(Messages.getString("frame.main.menu.file.item.printSetup.name"));
        fileMenu.add(miPrintSetup).setEnabled(true);
        miPrintSetup.addActionListener(this);
        miPrinter = new JMenuItem(ActionFactory.get(PrintSetupAction.class));

        if (UiUtils.hasPageSetup()) {
            miPrintSetup.setText(Messages.getString("Item_PageSetup"));

            fileMenu.add(miPrinter).setEnabled(true);
        }
        miPrint = new JMenuItem(ActionFactory.get(PrintAction.class));
        miPrint.setName(Messages.getString("frame.main.menu.file.item.print.name"));
        fileMenu.add(miPrint);
        miBackup = new JMenuItem(Messages.getString("Item_Backup"));
        miRestore = new JMenuItem(Messages.getString("Item_Restore"));

        // miExit is always created and named, but it is added to the menu, with a separator and a
        // listener, only when UiUtils reports that an exit item belongs there.
        miExit = new JMenuItem(Messages.getString("Item_Exit"));

        miExit.setName(Messages.getString("frame.main.menu.file.item.exit.name"));
        if (UiUtils.hasExitItem()) {
            fileMenu.addSeparator();
            fileMenu.add(miExit).setEnabled(true);
            miExit.addActionListener(this);
        }

        // This runs last, after every File entry, including the recent files, is in the popup.
        if (UiUtils.hasPopupMenuFix()) {
            removePopupMenuIcons(fileMenu.getPopupMenu());
        }
    }

    /**
     * Create the panels that make up the main window.
     */
    @Override
    public final void addContent() {

        // mainPanel takes the toolbar on the north, the gallery sidebar on the west, the canvas
        // and page strip in the center, and the edit panel on the east.
        JXPanel mainPanel;
        (mainPanel = new JXPanel()).setBackgroundPainter(Themes.getTheme().getBackgroundPainter());
        mainPanel.setLayout(new BorderLayout(0, 0));
        boolean multiSectionEnabled = FeatureFlags.getInstance().get("SupportMultiSection");
        // The horizontal ruler spans the screen width and the vertical one a fixed 600. Both take
        // the theme's ruler color.
        hRuler = new Ruler(DisplayUtil.SCREEN_WIDTH, SwingConstants.HORIZONTAL);
        hRuler.setColor(Themes.getTheme().rulerColor);
        vRuler = new Ruler(600, SwingConstants.VERTICAL);
        vRuler.setColor(Themes.getTheme().rulerColor);
        // Splash messages report progress while the slower parts of the window are built.
        AppContext.splashMessage(Messages.getString("FB_Canvas"));
        projectCanvas = createCanvas();
        projectCanvas.setName(Messages.getString("frame.main.panel.projectCanvas.name"));
        // canvasPanel starts with a GridBagLayout, so the window counts as maximized until
        // maximizeCanvas(false) swaps the layout. It is the canvas view panel that the framework's
        // getCanvasContainer answers while maximized.
        this.canvasViewPanel = this.canvasPanel = new JPanel(new GridBagLayout());
        this.canvasPanel.setOpaque(false);

        // The resize listener starts on canvasPanel. activateCanvas moves it when frames are
        // shown.
        resizeListener = new CanvasResizeAdapter(this);
        canvasPanel.addComponentListener(resizeListener);
        // canvasScroll wraps the first canvas. In maximized mode it is the only child of
        // canvasPanel, and maximizeCanvas replaces its view with a new canvas.
        canvasScroll = new JScrollPane(projectCanvas);
        canvasScroll.setOpaque(false);
        canvasScroll.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        canvasScroll.getViewport().setOpaque(false);
        // Transparent header viewports are installed up front. setColumnHeaderView and
        // setRowHeaderView reuse an existing header viewport, so the rulers that setRulerVisible
        // puts there sit on a transparent background.
        JViewport viewport;
        (viewport = new JViewport()).setOpaque(false);
        canvasScroll.setColumnHeader(viewport);
        JViewport rowViewport;
        (rowViewport = new JViewport()).setOpaque(false);
        canvasScroll.setRowHeader(rowViewport);
        canvasView = new CanvasZoomListener(this);
        addProjectListener(canvasView);
        // desktopPane is assigned in addMenus() when the frame menu is built. addMenus()
        // must therefore run before addContent().
        this.desktopScroll = new JScrollPane((Component) desktopPane);
        this.desktopScroll.setOpaque(false);
        this.desktopScroll.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        this.desktopScroll.getViewport().setOpaque(false);
        // The tree always exists, but this frame only listens to it when sections are supported,
        // which is also the only case where the contents tab shows it.
        projTree = new ProjTree();
        if (multiSectionEnabled) {
            projTree.addTreeSelectionListener(this);
            projTree.addMouseListener(this);
        }
        AppContext.splashMessage(Messages.getString("FB_MixPanel"));
        JXPanel mixPanel;
        (mixPanel = new JXPanel(new BorderLayout())).setOpaque(false);
        mixPanel.setBackgroundPainter(Themes.getTheme().getPanelPainter());
        // The header keeps its own preferred width but is held to 23 pixels high.
        EndCapPanel mixHeader;
        (mixHeader = new EndCapPanel(new BorderLayout(), EndCapPosition.TOP)).setPreferredSize(new Dimension(mixHeader.getPreferredSize().width, 23));
        mixPanel.add(mixHeader, BorderLayout.NORTH);
        JLabel label;
        (label = new JLabel(Messages.getString("TreeDialog.controlPanelTitle"))).setFont(Font.decode("Arial-PLAIN-12"));
        label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        mixHeader.add(label, BorderLayout.CENTER);

        EndCapPanel mixFooter;
        (mixFooter = new EndCapPanel(new BorderLayout(), EndCapPosition.BOTTOM)).setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(),
                BorderFactory.createEmptyBorder(4, 4, 3, 0)));
        // The footer of the edit panel carries the zoom controls for this window.
        mixFooter.add(new ZoomControlPanel(this), BorderLayout.CENTER);
        mixPanel.add(mixFooter, BorderLayout.SOUTH);
        albumEditPanel = new AlbumEditPanel(this);
        mixPanel.add(albumEditPanel.getPanel(), BorderLayout.CENTER);
        // The preferred width is widened by one scroll bar width from the look and feel. For
        // example, 200 plus a 17 pixel bar gives 217.
        Dimension mixSize = mixPanel.getPreferredSize();
        mixSize.width += UIManager.getInt("ScrollBar.width");
        mixPanel.setPreferredSize(mixSize);

        // The cast is needed because setName is a Component method and fillGauge is not declared
        // as a Component here.
        fillGauge = new FillGauge();
        ((Component) fillGauge).setName(Messages.getString("frame.main.panel.fillGauge.name"));
        // The status label starts empty and is handed to the gallery tab panel below, which shows
        // text in it.
        statusArea = new JLabel("", SwingConstants.LEFT);
        // Bold, at 11 points.
        statusArea.setFont(statusArea.getFont().deriveFont(Font.BOLD, 11.0F));
        statusArea.setForeground(Themes.getTheme().statusColor);
        statusArea.setName(Messages.getString("frame.main.panel.statusArea.name"));
        statusArea.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        AppContext.splashMessage(Messages.getString("FB_Toolbar"));
        // The toolbar has to exist before the maximized branch at the end of this method reads
        // buttonRulerShow.
        toolBar = createToolBar();
        AppContext.splashMessage(Messages.getString("FB_PageTable"));
        PageTable table;
        (table = new PageTable()).addMouseListener(this);
        // This frame listens to mouse events on the page table, and the table is kept in the
        // inherited pageTable field.
        table.setName(Messages.getString("frame.main.panel.pageTable.name"));
        table.setOpaque(false);
        pageTable = table;
        JPanel pageTablePanel;
        (pageTablePanel = new JPanel()).setOpaque(false);
        PageNavigator navigator = new PageNavigator();
        pageNavigator = navigator;
        pageTablePanel.setLayout(new BorderLayout());

        pageTablePanel.add(table, BorderLayout.CENTER);
        pageTablePanel.add(navigator, BorderLayout.SOUTH);
        ScrollPane pageScroll;
        (pageScroll = new ScrollPane(pageTablePanel, SwingConstants.HORIZONTAL)).setOpaque(false);
        // The strip is 52 pixels plus the navigator's height; a 20 pixel navigator gives 72.
        // Preferred and maximum heights match, and a maximum width of 32768 leaves its width free.
        int pageScrollHeight = 52 + navigator.getPreferredSize().height;

        pageScroll.setPreferredSize(new Dimension(720, pageScrollHeight));
        pageScroll.setMaximumSize(new Dimension(32768, pageScrollHeight));
        // Each scroll step moves seven pixels less than one page cell.
        pageScroll.setScrollStep(PageTable.CELL_SIZE - 7);

        photoGallery = new DirectoryPanel(this, Messages.getString("PhotoGallery.title"));
        // The gallery is 37 pixels wider than it asks for and 600 high. Its maximum width equals
        // that width, so only its height can grow.
        Dimension gallerySize = new Dimension(photoGallery.getPreferredSize().width + 37, 600);
        photoGallery.setPreferredSize(gallerySize);
        photoGallery.setMaximumSize(new Dimension(gallerySize.width, 32768));
        gallerySize.width += 3;
        // Thumbnails are added in sidebar order: shop, photos, contents (only with sections),
        // embellishments, shapes, layouts, backgrounds and text art. selectTab runs after all of
        // them are added.
        EditTabPanel galleryPanel;

        (galleryPanel = new EditTabPanel(statusArea, 2)).addThumbnail(new ShopGallery(this), shopIcon, "shop", "Click to show featured designs from designstore.example");
        galleryPanel.addThumbnail(photoGallery, addImageIcon, "photos", "Click for photos gallery");
        if (multiSectionEnabled) {
            galleryPanel.addThumbnail(new ContentsListener(this, projTree), contentsIcon, "contents", "Click for album contents");
        }
        galleryPanel.addThumbnail(new ComponentCategoryPanel(this), addEmbellishmentIcon, "embellishments", "Click for embellishments gallery");
        galleryPanel.addThumbnail(new ShapesGallery(this), addShapeIcon, "shapes", "Click for shapes gallery");
        galleryPanel.addThumbnail(new LayoutGallery(this), photoLayoutIcon, "layouts", "Click for photo layouts gallery");
        galleryPanel.addThumbnail(new CategoryPanel(this), changeBackgroundIcon, "backgrounds", "Click for background papers gallery");
        galleryPanel.addThumbnail(new ThumbnailListPanel(this), textArtIcon, "textart", "Click for word art gallery");
        galleryPanel.selectTab(0);
        // The panel's preferred size is fixed at the value it computes now, with every tab
        // present.
        galleryPanel.setPreferredSize(galleryPanel.getPreferredSize());
        JXPanel pageTableContainer;
        (pageTableContainer = new JXPanel(new BorderLayout())).setOpaque(false);
        pageTableContainer.setBackgroundPainter(Themes.getTheme().getPanelPainter());
        pageTableContainer.add(pageScroll, BorderLayout.CENTER);
        JXPanel canvasContainer;
        (canvasContainer = new JXPanel(new BorderLayout())).setOpaque(false);

        // The theme's panel painter must be a RectanglePainter, or this cast throws.
        RectanglePainter painter = (RectanglePainter) Themes.getTheme().getPanelPainter();

        // The canvas tile image repeats in both directions, is cached, and is drawn over the panel
        // painter with the clip kept. If loading or building fails, the panel painter is used
        // alone.
        try {
            // Add in the canvas tile value
            ImagePainter tilePainter;
            (tilePainter = new ImagePainter(UiUtils.getImage("canvasTile"))).setHorizontalRepeat(true);
            tilePainter.setVerticalRepeat(true);
            tilePainter.setCacheable(true);
            CompoundPainter compoundPainter;
            (compoundPainter = new CompoundPainter(new Painter[]{painter, tilePainter})).setClipPreserved(true);
            canvasContainer.setBackgroundPainter(compoundPainter);
        } catch (Exception ex) {
            canvasContainer.setBackgroundPainter(painter);
        }

        canvasContainer.add(this.canvasPanel, BorderLayout.CENTER);
        // A click on the area around the canvas reaches this adapter, which is built with a
        // reference to this window.
        canvasContainer.addMouseListener(new ClearSelectionMouseAdapter(this));
        // A one pixel vertical gap separates the canvas area from the page strip below it.
        centerPanel = new JPanel(new BorderLayout(0, 1));
        centerPanel.setOpaque(false);
        centerPanel.add(canvasContainer, BorderLayout.CENTER);
        centerPanel.add(pageTableContainer, BorderLayout.SOUTH);
        // One pixel struts keep the side panels off the window edge and off the center.
        Box box;
        (box = Box.createHorizontalBox()).add(Box.createHorizontalStrut(1));
        box.add(galleryPanel);
        mainPanel.add(toolBar, BorderLayout.NORTH);
        mainPanel.add(box, BorderLayout.WEST);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        Box eastBox;
        (eastBox = Box.createHorizontalBox()).add(Box.createHorizontalStrut(1));
        eastBox.add(mixPanel);
        eastBox.add(Box.createHorizontalStrut(1));
        mainPanel.add(eastBox, BorderLayout.EAST);
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // When no preference is stored, the canvas starts maximized. On that path the scroll pane
        // is added directly, without maximizeCanvas, so the preference is not written.
        boolean maximized = true;
        // A stored value passes through Boolean.valueOf, so anything other than "true", in any
        // case, restores the page frames.
        String maximizedPref;
        if ((maximizedPref = Preferences.getInstance().get("CanvasMaximized")) != null) {
            maximized = Boolean.valueOf(maximizedPref);
        }

        if (maximized) {
            // ipadx 5 and ipady 8 add internal padding to the scroll pane. maximizeCanvas uses the
            // same constraints, so both maximized paths lay it out the same way.
            GridBagConstraints constraints;
            (constraints = new GridBagConstraints()).ipadx = 5;
            constraints.ipady = 8;
            this.canvasPanel.add(canvasScroll, constraints);

            // buttonRulerShow is created by createToolBar() a few lines earlier. That call has to
            // stay ahead of this one.
            setRulerVisible(buttonRulerShow.isSelected());
        } else {
            // The restore path writes the preference back as false and asks for focus, as every
            // call of maximizeCanvas does.
            maximizeCanvas(false);
        }
        // storePopup is created last. Only the restore path of maximizeCanvas runs earlier in
        // this method, and that path does not read storePopup. The maximize path reads
        // storePopup.overlay, so it must not run before this line.
        storePopup = new StorePopup(this);

    }

    /**
     * This handler is for the menu items in AppFrame
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // Commands are compared with the current localized labels using exact character matches.
        // Only the shop, store and grid commands are handled here; grid clicks from the menu item
        // and from the toolbar toggle both arrive with the Item_ShowGrid text.
        String actionCommand;

        if ((actionCommand = event.getActionCommand()).contentEquals(Messages.getString("Item_ShopOnline"))) {
            Browser.open(Messages.getString("WebStoreURL"));
        } else if (actionCommand.contentEquals(Messages.getString("Item_StorePopup"))) {
            storePopup.setPopupVisible(true);
        } else if (actionCommand.contentEquals(Messages.getString("Item_ShowGrid"))) {
            toggleGrid(event);
        } else {
            // Every other command, including every plain label item in the menus built above, goes
            // to AppFrame.
            super.actionPerformed(event);
        }
    }

    @Override
    public final void doStartingPoints() {
        // The welcome screen receives this frame in both of its arguments and is shown right away.
        WelcomeScreen welcomeScreen;
        (welcomeScreen = new WelcomeScreen(this, this)).display();
    }

    public final void closeStartingPoints() {
        // The null check makes a repeated call do nothing.
        if (this.dialog != null) {
            this.dialog.setVisible(false);
            this.dialog = null; // help gc kill old dialog
        }
    }

    public final JPanel createToolBar() {
        JPanel panel;
        (panel = new JPanel(new GridBagLayout())).setBackground(new Color(240, 237, 240));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
        GridBagConstraints constraints = new GridBagConstraints();
        Insets insets = getButtonInsets();
        // The toolbar has six button groups, each in a flow panel with no gaps. The groups are
        // added to the grid bag one cell after another, from left to right.
        JPanel panel1 = createFlowPanel();
        buttonNew = createToolbarButton(NewAction.class, insets);
        panel1.add(buttonNew);
        buttonOpen = createToolbarButton(OpenAction.class, insets);

        panel1.add(buttonOpen);
        buttonSave = createToolbarButton(SaveAction.class, insets);
        panel1.add(buttonSave);
        buttonHelp = createToolbarButton(HelpAction.class, insets);
        panel1.add(buttonHelp);
        buttonPrint = createToolbarButton(PrintAction.class, insets);
        panel1.add(buttonPrint);
        // Each ButtonCluster is built around its group of buttons and is not kept afterwards.
        new ButtonCluster(new JButton[] { buttonNew, buttonOpen, buttonSave, buttonHelp, buttonPrint }, 0, true);
        // Each button group is left-aligned in its cell.
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;

        panel.add(panel1, constraints);
        JPanel panel2 = createFlowPanel();
        buttonCut = createToolbarButton(CutAction.class, insets);

        panel2.add(buttonCut);
        buttonCopy = createToolbarButton(ViewContext.class, insets);

        panel2.add(buttonCopy);
        buttonPaste = createToolbarButton(PasteAction.class, insets);

        panel2.add(buttonPaste);
        duplicateButton = createToolbarButton(DuplicateAction.class, insets);

        panel2.add(duplicateButton);
        new ButtonCluster(new JButton[] { buttonCut, buttonCopy, buttonPaste, duplicateButton }, 0, true);
        GridBagConstraints constraints1;
        (constraints1 = new GridBagConstraints()).anchor = GridBagConstraints.WEST;
        // A one pixel left inset separates each group from the one before it.
        constraints1.insets = new Insets(0, 1, 0, 0);
        panel.add(panel2, constraints1);
        JPanel panel3 = createFlowPanel();
        buttonSpeller = createToolbarButton(SpellCheckAction.class, insets);

        panel3.add(buttonSpeller);
        buttonUndo = createToolbarButton(UndoAction.class, insets);

        panel3.add(buttonUndo);
        buttonRedo = createToolbarButton(RedoAction.class, insets);

        panel3.add(buttonRedo);
        new ButtonCluster(new JButton[] { buttonSpeller, buttonUndo, buttonRedo }, 0, true);
        GridBagConstraints constraints2;
        (constraints2 = new GridBagConstraints()).anchor = GridBagConstraints.WEST;

        constraints2.insets = new Insets(0, 1, 0, 0);
        panel.add(panel3, constraints2);
        JPanel panel4 = createFlowPanel();
        // The section button is created and clustered in every case, and then hidden when sections
        // are not supported.
        buttonAddSection = createToolbarButton(InsertSectionAction.class, insets);

        panel4.add(buttonAddSection);
        buttonAddPage = createToolbarButton(InsertPageAction.class, insets);

        panel4.add(buttonAddPage);
        buttonImage = createToolbarButton(AddPhotoAction.class, insets);

        panel4.add(buttonImage);
        buttonText = createToolbarButton(AddTextAction.class, insets);

        panel4.add(buttonText);
        JButton addStampButton = createToolbarButton(AddStampAction.class, insets);

        panel4.add(addStampButton);
        buttonEmbellish = createToolbarButton(AddEmbellishmentAction.class, insets);

        panel4.add(buttonEmbellish);
        buttonShape = createToolbarButton(AddShapeAction.class, insets);

        panel4.add(buttonShape);
        addFrameButton = createToolbarButton(AddFrameAction.class, insets);

        panel4.add(addFrameButton);
        addLayoutButton = createToolbarButton(AddLayoutAction.class, insets);
        // The button sends the string "2", the same command as the Insert menu's layout item.
        addLayoutButton.setActionCommand(String.valueOf(2));
        panel4.add(addLayoutButton);
        buttonMusic = createToolbarButton(AddNarrationAction.class, insets);
        panel4.add(buttonMusic);
        new ButtonCluster(new JButton[] { buttonAddSection, buttonAddPage, buttonImage, buttonText, addStampButton,
                buttonEmbellish, buttonShape, addFrameButton, addLayoutButton, buttonMusic }, 0, true);

        if (!FeatureFlags.getInstance().get("SupportMultiSection")) {
            buttonAddSection.setVisible(false);
        }

        GridBagConstraints constraints3;
        (constraints3 = new GridBagConstraints()).anchor = GridBagConstraints.WEST;
        constraints3.insets = new Insets(0, 1, 0, 0);
        panel.add(panel4, constraints3);
        JPanel panel5 = createFlowPanel();

        orderButton = createToolbarButton(OrderAction.class, insets);

        panel5.add(orderButton);
        arrangeMenuButton = createToolbarButton(ArrangeMenuAction.class, insets);

        panel5.add(arrangeMenuButton);
        // If the lookup throws, one or both icons stay null and the toggle is built without that
        // icon.
        ImageIcon showGridIcon = null;
        ImageIcon hideGridIcon = null;
        try {
            showGridIcon = UiUtils.getIcon("TB_showGrid");
            hideGridIcon = UiUtils.getIcon("TB_hideGrid");
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
        // The toggle shows the hide-grid icon while selected and starts from the static
        // ProjectCanvas grid flag.
        buttonGridShow = new JToggleButton(showGridIcon);
        buttonGridShow.setOpaque(false);
        buttonGridShow.setUI(new ToolbarButtonUI());
        buttonGridShow.addMouseListener(Themes.rolloverListener);
        buttonGridShow.setFocusPainted(false);
        buttonGridShow.setSelectedIcon(hideGridIcon);
        buttonGridShow.setSelected(ProjectCanvas.showGrid);
        buttonGridShow.addActionListener(this);
        // miShowGrid has no explicit command, so its command is its label, Item_ShowGrid. Giving
        // the button the same string routes both controls to the same handling.
        buttonGridShow.setActionCommand(Messages.getString("Item_ShowGrid"));

        buttonGridShow.setToolTipText(Messages.getString("TT_gridShow"));
        buttonGridShow.setMargin(insets);
        // The zoom effect listener is added after this frame's own listener, as on the other
        // toolbar buttons.
        buttonGridShow.addActionListener(ZoomIconUIEffect.actionListener);
        panel5.add(buttonGridShow);
        RulerAction rulerAction = (RulerAction) ActionFactory.get(RulerAction.class);

        // The ruler toggle shows only an icon, the action's large icon. Its model is handed to
        // rulerAction after miShowRulers' model, because addMenus has already run.
        buttonRulerShow = new JToggleButton();
        buttonRulerShow.putClientProperty("hideActionText", true);
        buttonRulerShow.setAction(rulerAction);
        buttonRulerShow.setIcon((Icon) rulerAction.getValue("SwingLargeIconKey"));
        buttonRulerShow.setUI(new ToolbarButtonUI());
        buttonRulerShow.addMouseListener(Themes.rolloverListener);
        rulerAction.setButtonModel(buttonRulerShow.getModel());
        // The same ShowRuler parsing as the View menu uses, so the toggle and the menu item start
        // in the same state.
        boolean showRuler = false;
        String showRulerPref;
        if ((showRulerPref = Preferences.getInstance().get("ShowRuler")) != null) {
            showRuler = Boolean.valueOf(showRulerPref);
        }

        buttonRulerShow.setSelected(showRuler);
        buttonRulerShow.setFocusPainted(false);
        buttonRulerShow.setMargin(insets);

        buttonRulerShow.setOpaque(false);
        buttonRulerShow.addActionListener(ZoomIconUIEffect.actionListener);
        panel5.add(buttonRulerShow);
        // The array is typed AbstractButton because it holds toggle buttons as well as plain
        // buttons.
        new ButtonCluster(new AbstractButton[] { orderButton, arrangeMenuButton, buttonGridShow, buttonRulerShow }, 0, true);
        GridBagConstraints constraints4;
        (constraints4 = new GridBagConstraints()).anchor = GridBagConstraints.WEST;

        constraints4.insets = new Insets(0, 1, 0, 0);
        panel.add(panel5, constraints4);
        JPanel panel6 = createFlowPanel();
        ImageIcon shopButtonIcon = null;

        try {
            shopButtonIcon = UiUtils.getIcon("TB_shop");
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }

        Themes.getTheme();
        JButton storeButton;
        (storeButton = Themes.createButton(null, new ToolbarButtonUI())).setMargin(insets);
        storeButton.setIcon(shopButtonIcon);
        // The store command routes the click to actionPerformed, which opens storePopup.
        storeButton.setActionCommand(Messages.getString("Item_StorePopup"));
        storeButton.setToolTipText(Messages.getString("TT_StorePopup"));
        storeButton.addActionListener(this);

        storeButton.addActionListener(ZoomIconUIEffect.actionListener);
        panel6.add(storeButton);
        helpContentsButton = createToolbarButton(HelpContentsAction.class, insets);
        panel6.add(helpContentsButton);
        new ButtonCluster(new AbstractButton[] { storeButton, helpContentsButton }, 0, true);
        GridBagConstraints constraints5;
        (constraints5 = new GridBagConstraints()).anchor = GridBagConstraints.WEST;
        constraints5.insets = new Insets(0, 1, 0, 0);
        panel.add(panel6, constraints5);
        GridBagConstraints constraints6;
        (constraints6 = new GridBagConstraints()).anchor = GridBagConstraints.WEST;
        constraints6.gridy = 0;
        // The strut takes all spare width, which pushes the branding panel to the right edge.
        constraints6.weightx = 1.0;
        constraints6.fill = GridBagConstraints.HORIZONTAL;
        panel.add(Box.createHorizontalStrut(1), constraints6);
        JXPanel brandingPanel;

        (brandingPanel = new JXPanel()).setOpaque(false);
        // Without a branding logo, an empty transparent panel is still added to the toolbar. With
        // a logo, the panel is fixed to the image's size, painted with it, named Branding, and
        // this frame listens for clicks on it.
        if (brandingLogo != null) {
            brandingPanel.setBackgroundPainter(new ImagePainter(brandingLogo));

            Dimension brandingSize;
            brandingSize = new Dimension(brandingLogo.getWidth(), brandingLogo.getHeight());
            brandingPanel.setPreferredSize(brandingSize);
            brandingPanel.setMinimumSize(brandingSize);
            brandingPanel.setMaximumSize(brandingSize);

            brandingPanel.addMouseListener(this);
            brandingPanel.setName("Branding");

        }

        // Added with default constraints, so the branding panel takes the next cell on the right,
        // after the stretching strut.
        panel.add(brandingPanel);
        return panel;
    }

    /**
     * Builds an icon-only toolbar button from the action that ActionFactory returns for c. The
     * action's large icon replaces the icon that setAction installs, and the zoom effect listener
     * is added last.
     */
    public JButton createToolbarButton(Class c, Insets insets) {
        Themes.getTheme();
        JButton button;
        (button = Themes.createButton(null, new ToolbarButtonUI())).putClientProperty("hideActionText", Boolean.TRUE);
        AbstractAppAction action = ActionFactory.get(c);
        button.setAction(action);
        button.setMargin(insets);
        button.setIcon((Icon) action.getValue("SwingLargeIconKey"));

        button.addActionListener(ZoomIconUIEffect.actionListener);
        return button;
    }

    /**
     * Left-aligned flow with zero gaps and no background, so the buttons of a group touch each
     * other.
     */
    private static JPanel createFlowPanel() {
        JPanel panel;
        (panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0))).setOpaque(false);
        return panel;
    }

    /**
     * Every call returns the shared DialogManager instance.
     */
    public final DialogManager getDialogManager() {
        return DialogManager.getInstance();
    }

    /**
     * Empties the photos tab when the album closes.
     */
    public final void clearPhotoGallery() {
        photoGallery.clearPhotos();
    }

    /**
     * The book viewers of the preview get their navigation panel from this window.
     */
    public final RuntimeManager getRuntimeManager() {
        return this;
    }

    /**
     * Each call builds a new navigation panel for the viewer passed in.
     */
    public final NavigationPanel getNavigationPanel(BookViewer viewer) {
        return new AppNavigationPanel(viewer);
    }

    public final PageLookup getBookManager() {
        return BookManager.getInstance();
    }

    public final Theme getThemeManager() {
        return Themes.getTheme();
    }

    public final void toggleGrid(ActionEvent event) {
        // The menu item holds the authoritative state. A click on the toolbar button is first
        // copied into the item, and then both controls and the static flag follow the item.
        // PageCanvas.showGrid is static and so shared by every canvas, but only the active canvas
        // is refreshed here. The grid is drawn into the page image, so the page is rendered again.
        if (event.getSource() == buttonGridShow) {
            miShowGrid.setSelected(buttonGridShow.isSelected());
        }
        // A menu radio item changes its own selection before it fires, so a menu click arrives
        // with the item already toggled. This line then copies that state onto the button.
        buttonGridShow.setSelected(miShowGrid.isSelected());
        ProjectCanvas.showGrid = miShowGrid.isSelected();
        projectCanvas.render();
    }

    /**
     * Shows or hides the rulers as the column and row headers of the
     * canvas scroll pane.
     */
    @Override
    public final void setRulerVisible(boolean visible) {
        // A scale is given to a ruler only when it has none and a canvas exists. Hiding clears
        // both header views, and the RULER_TOGGLE event is fired in both cases.
        if (visible) {
            if (projectCanvas != null) {
                if (hRuler.getScale() == null) {
                    hRuler.setScale(projectCanvas.getScale());
                }

                if (vRuler.getScale() == null) {
                    vRuler.setScale(projectCanvas.getScale());
                }
            }

            canvasScroll.setColumnHeaderView(hRuler);
            canvasScroll.setRowHeaderView(vRuler);
        } else {
            canvasScroll.setColumnHeaderView(null);
            canvasScroll.setRowHeaderView(null);
        }
        this.fireProjectEvent(ProjectEvent.EVENT.RULER_TOGGLE);
    }

    @Override
    protected final void registerOverrides() {
        // Both registrations map a class key to the class that ActionFactory should use for it.
        ActionFactory.register(JpegExportAction.class, JpegExportHandler.class);
        // The canvas zoom that the framework resets and adjusts is this window's zoom action.
        ActionFactory.register(ZoomCanvasAction.class, ZoomAction.class);
    }

    /**
     * Toggle the display of the canvas. The canvas is optionally displayed
     * maximized in the main window rather than in its own page frame.
     */
    @Override
    public final void maximizeCanvas(boolean maximized) {
        // Each maximize builds a new canvas for the page, while projectCanvas stays where it is.
        // Both paths write CanvasMaximized as "true" or "false", which addMenus and addContent
        // read on the next start.
        if (maximized) {
            ProjectCanvas maximizedCanvas = createCanvas();
            ProjectCanvas selectedCanvas;
            ProjectComponent page;
            // Show the page of the selected frame, or else the current canvas page (for an empty
            // section, its Category)
            if ((selectedCanvas = desktopPane.getSelectedFrameCanvas()) != null) {
                page = selectedCanvas.getCurrentRendering();
            } else {
                page = projectCanvas.getCurrentRendering();
            }
            maximizedCanvas.setPage(page);
            // A selection keeps its mouse handling on the canvas it was made on, so the page comes
            // to the new canvas unselected.
            maximizedCanvas.setSelectedObject(null);

            // Adding the overlay to the new canvas also removes it from any earlier parent, so
            // only the shown canvas carries it.
            maximizedCanvas.add(this.storePopup.overlay);
            // setRulerVisible() only sets a scale when none is set. The rulers must therefore be
            // pointed at the new canvas's scale here, or they would keep measuring the old one.
            hRuler.setScale(maximizedCanvas.getScale());
            vRuler.setScale(maximizedCanvas.getScale());
            // The view swap happens before the layout is rebuilt, so canvasScroll already holds
            // the new canvas when it goes back into the grid bag.
            canvasScroll.setViewportView(maximizedCanvas);
            canvasPanel.removeAll();
            canvasPanel.setLayout(new GridBagLayout());

            GridBagConstraints constraints;
            (constraints = new GridBagConstraints()).ipadx = 5;
            constraints.ipady = 8;
            this.canvasPanel.add(canvasScroll, constraints);
            // The layout was replaced, so the panel is invalidated and revalidated before the
            // rulers and the active canvas are updated.
            canvasPanel.invalidate();
            canvasPanel.revalidate();
            setRulerVisible(getRulerToggle().isSelected());
            // This runs only after canvasPanel has been given a GridBagLayout. isCanvasMaximized() is
            // then true, so activateCanvas skips moving the resize listener to a frame's content
            // pane.
            activateCanvas(maximizedCanvas);
            // The frame list is disabled while maximized, because the page frames are not shown.
            windowMenu.setEnabled(false);
            miRestoreCanvas.setText(Messages.getString("Item_RestoreCanvas"));
            this.fireProjectEvent(ProjectEvent.EVENT.CANVAS_ZOOM);
        } else {
            logger.debug("Restoring canvas.");
            // The restore path mirrors the maximize path: a BorderLayout with the desktop scroll
            // in its center, which makes isCanvasMaximized false from here on.
            canvasPanel.removeAll();
            canvasPanel.setLayout(new BorderLayout());
            this.canvasPanel.add(desktopScroll, BorderLayout.CENTER);
            canvasPanel.invalidate();
            canvasPanel.revalidate();

            // The rulers leave the maximized scroll pane. The desktop's own rulers are updated
            // only when a page frame is shown below.
            setRulerVisible(false);
            windowMenu.setEnabled(true);
            miRestoreCanvas.setText(Messages.getString("Item_MaximizeCanvas"));

            // Open the selected page in a frame of its own
            Page page;

            // The restored canvas is placed in a frame only if it holds a page. If that page
            // already has an open frame, the canvas is attached to it; otherwise a new frame is
            // opened. An empty section's canvas holds its Category, which gets no frame of its own.
            if (projectCanvas.getCurrentRendering() instanceof Page) {
                page = (Page) projectCanvas.getCurrentRendering();

                logger.debug("Looking for an open frame for selected page " + page.getName());
                JInternalFrame frame;
                // getFrameByPage returns null when no frame shows this page, and a new frame is
                // then created around projectCanvas.
                if ((frame = desktopPane.getFrameByPage(page)) == null) {

                    logger.debug("No open frame found; Creating new frame...");

                    frame = desktopPane.createInternalFrame(page.getName(), projectCanvas, false);

                } else {
                    logger.debug("Found open frame");
                    desktopPane.updateFrameCanvas(frame, projectCanvas);

                }

                // The canvas's current scale mode is applied again after the canvas has moved into
                // a frame.
                projectCanvas.setScaleMode(projectCanvas.getScaleMode());
                desktopPane.setRulerVisible(getRulerToggle().isSelected());

                // If the frame refuses selection, the veto is reported, and the frame stays where
                // moveToFront put it.
                try {
                    frame.moveToFront();
                    frame.setSelected(true);

                } catch (PropertyVetoException ex) {
                    ErrorReporter.report(ex);
                }
            } else if (desktopPane.getSelectedFrameCanvas() != null) {
                // The selected frame's canvas becomes the edited one again, so edits never go to
                // the maximized canvas that is no longer shown.
                activateCanvas(desktopPane.getSelectedFrameCanvas());
            }
        }
        // The swapped views leave their old picture behind until the panel paints again.
        canvasPanel.repaint();

        // store pref
        Preferences.getInstance().put("CanvasMaximized", String.valueOf(maximized));

        // Finally, ensure that focus is here.
        this.requestFocus();
    }

    /**
     * Indicates whether the canvas container lays out the maximized canvas
     * (grid bag layout) or the page frames.
     */
    @Override
    public final boolean isCanvasMaximized() {
        // Only a GridBagLayout counts as maximized. A BorderLayout, or a null layout, reads as
        // restored.
        if (this.canvasPanel.getLayout() instanceof GridBagLayout) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return the active container. If canvas is maximized, return that.
     * Otherwise, return the active frame's content pane, or null.
     */
    public final Container getActiveContainer() {
        // In restored mode, with no project open, the result is null. Otherwise the frame for the
        // selected page is selected first, and its content pane is returned.
        if (isCanvasMaximized()) {
            return canvasPanel;
        } else {
            Container container = null;
            if (AppContext.getProjectContext().project != null) {
                selectFrameForSelectedPage();
                JInternalFrame selectedFrame;
                if ((selectedFrame = desktopPane.getSelectedFrame()) != null) {
                    container = selectedFrame.getContentPane();
                }

            }
            return container;
        }
    }

    /**
     * Moves the resize listener to the active container when the canvas is
     * shown in a page frame.
     */
    @Override
    public final void activateCanvas(ProjectCanvas activeCanvas) {

        // The framework's own activation runs first. The listener move below only follows it.
        super.activateCanvas(activeCanvas);

        // While maximized, the resize listener stays on canvasPanel, where addContent attached
        // it.
        if (!isCanvasMaximized()) {
            Container container;
            // Every CanvasResizeAdapter is removed from the active container before resizeListener
            // is added, so a container that is activated twice still carries only one.
            ComponentListener[] componentListeners = (container = getActiveContainer()).getComponentListeners();
            int length = componentListeners.length;
            for (int index = 0; index < length; index++) {
                ComponentListener listener;
                if ((listener = componentListeners[index]) instanceof CanvasResizeAdapter) {
                    container.removeComponentListener(listener);
                }
            }

            container.addComponentListener(resizeListener);
        }
    }

    /**
     * Fits the canvas scroll pane to the canvas, within the space of the
     * canvas panel, while the canvas is maximized.
     */
    static void updateCanvasSize(MainWindow window) {
        // Does nothing unless the canvas is maximized, because only then does canvasScroll sit in
        // canvasPanel.
        if (window.isCanvasMaximized()) {
            // A FIXED canvas is sized from its preferred size, and any other mode from its current
            // size. The shadow border is then added to both sides of that size.
            Dimension dimension = window.projectCanvas.getScaleMode() == ScaleMode.FIXED ? window.projectCanvas.getPreferredSize() : window.projectCanvas.getSize();
            dimension.width += ProjectCanvas.SHADOW_BORDER_SIZE;
            dimension.height += ProjectCanvas.SHADOW_BORDER_SIZE;
            // With rulers shown, a FIXED canvas takes the whole scroll pane's preferred layout
            // size, which includes the headers. Other modes only add 17 pixels in each direction.
            if (window.getRulerToggle().isSelected()) {
                if (window.projectCanvas.getScaleMode() == ScaleMode.FIXED) {
                    ScrollPaneLayout layout;
                    dimension = (layout = (ScrollPaneLayout) window.canvasScroll.getLayout()).preferredLayoutSize(window.canvasScroll);
                } else {
                    dimension.width += 17;
                    dimension.height += 17;
                }
            }
            // The result is capped by canvasPanel's size, minus the scroll pane's insets and a
            // further 4 pixels of height. With a 700x500 panel and 2 pixel insets, the cap is 696
            // by 492, so an 800x600 request becomes 696x492.
            Dimension size = window.canvasPanel.getSize();
            Insets insets = window.canvasScroll.getInsets();
            size.width -= insets.left + insets.right;
            size.height -= insets.top + insets.bottom + 4;
            dimension.width = dimension.width > size.width ? size.width : dimension.width;
            dimension.height = dimension.height > size.height ? size.height : dimension.height;
            // Preferred and minimum sizes are set to the same value, so the grid bag holds the
            // scroll pane at that size, and revalidate applies it.
            window.canvasScroll.setPreferredSize(dimension);
            window.canvasScroll.setMinimumSize(dimension);
            window.canvasPanel.revalidate();
        }
    }
}
