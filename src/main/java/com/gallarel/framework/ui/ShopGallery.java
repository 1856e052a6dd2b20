/*
 * Shows store images in a single-column table inside a scroll pane, with a centered title and a
 * store button above it. Clicking the button passes the event, on the event dispatch thread, to
 * the shared PopupStorePanel instance looked up by key. Project events drive the table. OPENED and
 * NEW start a background thread that builds the table the first time, cancels and waits for any
 * running update thread, clears and refills the table, then starts a new update thread. CLOSED
 * cancels the update thread and clears the table. The table and update-thread fields are shared
 * across these threads.
 */
package com.gallarel.framework.ui;

import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.MainDialog;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ShopGallery extends GalleryPanel
{
    /**
     * Stays null until the first OPENED or NEW job builds it on a background thread; later jobs
     * and the CLOSED handler reuse that same table.
     */
    volatile JTable table;
    JScrollPane scrollPane;
    
    public ShopGallery(final MainDialog app)
    {
        super(app, Res.get("ShopGallery.title"), false, "", new Dimension(0, 0), "");
    }
    
    @Override
    protected void initComponents()
    {
        super.initComponents();
        setBorder(BorderFactory.createEmptyBorder());

        scrollPane = new JScrollPane();
        // Puts a 5-pixel white band above the viewport, separating the table from the title area.
        scrollPane.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(5, 0, 0, 0, Color.WHITE),
            BorderFactory.createEmptyBorder()));
        // Horizontal scrolling is turned off because the single column is fixed at 140 pixels
        // wide.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // The viewport and the scroll pane are both transparent, so the panel's own background
        // shows around the table.
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setOpaque(false);

        // The scroll pane starts with no view. The project listener registered next relies on that
        // null view to know the table still has to be built.
        contents.add(scrollPane);
        
        ((AppFrame)app).addProjectListener(new ProjectEventHandler());
    }

    @Override
    protected JComponent createTitleArea()
    {
        // Glue on both sides centers the title label horizontally.
        Box titleBox = Box.createHorizontalBox();
        titleBox.add(Box.createHorizontalGlue());
        titleBox.add(titleLabel);
        titleBox.add(Box.createHorizontalGlue());
        
        JButton shopButton = createStoreButton();
        
        // Stacks the centered title, a 5-pixel gap and the store button vertically.
        Box vBox = Box.createVerticalBox();
        vBox.add(titleBox);
        vBox.add(Box.createVerticalStrut(5));
        vBox.add(shopButton);
        
        return vBox;
    }
    
    protected JButton createStoreButton()
    {
        // The text and the action command are both set to the same resource string, so
        // actionPerformed forwards an event carrying that command. The inherited icon is removed.
        JButton button = createPopupButton();
        button.setText(Res.get("OnlineStorePopup.SecondBtn"));
        button.setActionCommand(Res.get("OnlineStorePopup.SecondBtn"));
        button.setIcon(null);
        button.setAlignmentX(Component.CENTER_ALIGNMENT);
        button.addActionListener(this);
        return button;
    }
    
    @Override
    public void actionPerformed(final ActionEvent event)
    {
        // The popup is looked up by key on the event dispatch thread and receives the original
        // event unchanged, including the button's action command.
        SwingUtilities.invokeLater(new Runnable(){

            @Override
            public final void run()
            {
                PopupStorePanel popup = (PopupStorePanel)PopupStorePanel.getInstance("StorePopupMessageKey");
                popup.actionPerformed(event);
            }
            
        });
    }
    
    /**
     * The thumbnail update thread most recently started by an OPENED or NEW job. Each new job
     * replaces it, and CLOSED cancels it.
     */
    volatile PopupStorePanel.UpdateThumbsThread updateThread;
    
    /**
     * Listens for project lifecycle events. The monitor of this instance is what serializes the
     * table rebuild jobs.
     */
    final class ProjectEventHandler implements ProjectListener
    {
        private ShopGallery gallery = ShopGallery.this;
        
        private ProjectEventHandler()
        {
        }

        @Override
        public final void projectAction(ProjectEvent event)
        {
            // OPENED and NEW run identical jobs; any other event is ignored.
            switch (event.getEvent())
            {
                case OPENED:
                    // The work runs on a new thread, so projectAction returns right away.
                    Thread t = new Thread(new Runnable(){

                        @Override
                        public final void run()
                        {
                            // Holding this handler's monitor makes back-to-back OPENED/NEW jobs
                            // run one at a time. This prevents two table builds or overlapping
                            // update-thread handoffs. The CLOSED branch does not take this lock.
                            synchronized (ProjectEventHandler.this)
                            {
                            PopupStorePanel popup = (PopupStorePanel)PopupStorePanel.getInstance("StorePopupMessageKey");
                            // A null view means the table has not been built yet. Once built, the
                            // view is the wrapper panel, so later events skip this block and reuse
                            // the table.
                            if (gallery.scrollPane.getViewport().getView() == null)
                            {
                                popup.readPropertiesFile();
                                // Creates the table at 140 pixels, the same width given to the
                                // single column below. The column count is forced to 1 and the
                                // rows are cleared before filling.
                                table = popup.createImageTable(140);
                                DefaultTableCellRenderer r = (DefaultTableCellRenderer)table.getDefaultRenderer(ImageIcon.class);
                                r.putClientProperty("textColorOverride", new Color(87,87,87));
                                ((DefaultTableModel)table.getModel()).setColumnCount(1);
                                ((DefaultTableModel)table.getModel()).setRowCount(0);
                                TableColumnModel tabColumnModel = table.getColumnModel();
                                TableColumn tabColumn = tabColumnModel.getColumn(0);
                                tabColumn.setMinWidth(140);
                                tabColumn.setPreferredWidth(140);
                                // A GridBagLayout with default constraints centers the table in
                                // the viewport at its preferred size instead of stretching it.
                                JPanel outer = new JPanel(new GridBagLayout());
                                outer.setOpaque(false);
                                outer.add(table, new GridBagConstraints());
                                scrollPane.setViewportView(outer);
                                
                                // Each scroll step is 47 pixels on Windows and 140 pixels (one
                                // column width) elsewhere.
                                scrollPane.getVerticalScrollBar().setUnitIncrement(Utility.isWindowsOS() ? 47 : 140);
                            }
                            
                            // The old update thread is cancelled and then joined, so it has
                            // finished before its table is cleaned up and refilled. If the join is
                            // interrupted, the interruption is swallowed and the job continues.
                            if ((updateThread != null) && updateThread.isAlive())
                            {
                                updateThread.cancel();
                                try
                                {
                                    updateThread.join();
                                }
                                catch (InterruptedException e)
                                {
                                }
                            }

                            // Cleanup runs only when rows remain from an earlier fill.
                            if (table.getModel().getRowCount() > 0)
                            {
                                popup.cleanupTable(table);
                            }
                            popup.fillImageTable(table);
                            // The new update thread works on the same table. It is stored before
                            // being started so that CLOSED can find and cancel it.
                            updateThread = popup.getUpdateThread(table);
                            updateThread.start();
                            }
                        }
                        
                    });
                    t.start();
                    break;
                // Runs on the caller's thread. It cancels the update thread without waiting for
                // it, then cleans up the table.
                case CLOSED:
                    if ((updateThread != null) && updateThread.isAlive())
                    {
                        updateThread.cancel();
                    }
                    PopupStorePanel popup = (PopupStorePanel)PopupStorePanel.getInstance("StorePopupMessageKey");
                    popup.cleanupTable(table);
                    break;
                case NEW:
                    // Same job as OPENED: build the table if needed, replace the update thread,
                    // refill the table.
                    t = new Thread(new Runnable(){

                        @Override
                        public final void run()
                        {
                            synchronized (ProjectEventHandler.this)
                            {
                            PopupStorePanel popup = (PopupStorePanel)PopupStorePanel.getInstance("StorePopupMessageKey");
                            if (gallery.scrollPane.getViewport().getView() == null)
                            {
                                popup.readPropertiesFile();
                                table = popup.createImageTable(140);
                                DefaultTableCellRenderer r = (DefaultTableCellRenderer)table.getDefaultRenderer(ImageIcon.class);
                                r.putClientProperty("textColorOverride", new Color(87,87,87));
                                ((DefaultTableModel)table.getModel()).setColumnCount(1);
                                ((DefaultTableModel)table.getModel()).setRowCount(0);
                                TableColumnModel tabColumnModel = table.getColumnModel();
                                TableColumn tabColumn = tabColumnModel.getColumn(0);
                                tabColumn.setMinWidth(140);
                                tabColumn.setPreferredWidth(140);
                                JPanel outer = new JPanel(new GridBagLayout());
                                outer.setOpaque(false);
                                outer.add(table, new GridBagConstraints());
                                scrollPane.setViewportView(outer);
                                
                                scrollPane.getVerticalScrollBar().setUnitIncrement(Utility.isWindowsOS() ? 47 : 140);
                            }
                            
                            if ((updateThread != null) && updateThread.isAlive())
                            {
                                updateThread.cancel();
                                try
                                {
                                    updateThread.join();
                                }
                                catch (InterruptedException e)
                                {
                                }
                            }

                            if (table.getModel().getRowCount() > 0)
                            {
                                popup.cleanupTable(table);
                            }
                            popup.fillImageTable(table);
                            updateThread = popup.getUpdateThread(table);
                            updateThread.start();
                            }
                        }
                        
                    });
                    t.start();
                    break;
                default:
                    break;
            }
        }
    }
}
