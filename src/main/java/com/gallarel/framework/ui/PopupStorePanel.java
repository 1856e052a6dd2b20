package com.gallarel.framework.ui;

import com.gallarel.dlog.ThumbnailChooser;
import com.gallarel.framework.Builder;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.WebApp;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * A kind of Popup UI panel that animate in the application's JFrame.
 * This specific panel is an informational (no options to choose) related to the store page
 */

public class PopupStorePanel extends AnimatedPopupPanel implements ActionListener {

  
  /**
   * When true, setVisible shows the popup whatever the stored preference says.
   */
  private boolean ignorePrefs = false;
  private JTable imageTable;
  private Properties revisionProperties;
  protected UpdateThumbsThread thread;
  private boolean revisionChanged = false;

  /**
   * Returns the shared panel for the given preferences key, creating it if needed.
   * @param key the preferences key
   */
  public static AnimatedPopupPanel getInstance(String key) {
    // One panel is created per preferences key. Later calls with the same key return that same
    // panel.
    if (!instanceMap.containsKey(key)) {
      PopupStorePanel popupAnimPanel = new PopupStorePanel(key);
      instanceMap.put(key, popupAnimPanel);
    }
    return instanceMap.get(key);
  }

  /**
   * Creates the store panel and loads the online store properties.
   * @param key the preferences key
   */
  protected PopupStorePanel(String key) {
    // The empty component and zero location and size are placeholders. setContents swaps in the
    // table, and the store timing target supplies the real size.
    super("", new JComponent() {/* Empty component. Will be removed on setContents() */}, new Point(0,0), new Dimension(0,0), key);

    this.popupContents.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    
    long newRevision;
    // readPropertiesFile returns 0 when the read fails or the revision is missing or non-numeric.
    // In that case the store layout and timing targets are never set up, and imageTable stays
    // null.
    if ((newRevision = this.readPropertiesFile()) > 0) {
      // retrieve the previous revision number
      String prevRevision = Prefs.getInstance().getProperty("OnlineStoreRevision");
      long prevValue = 0;
      if (prevRevision != null) {
        try {
          // A missing or non-numeric stored value leaves prevValue at 0. The week test below then
          // passes for any revision of at least 604,800,000 (seven days in milliseconds).
          prevValue = Long.parseLong(prevRevision);
        } catch (NumberFormatException e) {
          log.error("Prefs store revision number was non-numeric.",e);
        }
      }
      
      Dimension containerSize = Builder.mainDialog.getCanvasContainer().getSize();

      // override generic popup timing targets. Set a store-specific sizes.
      showPopupAnimation.removeTarget(showPopupTimingTarget);
      // The target must be replaced before setupTableLayout runs, because the column count is
      // taken from showPopupTimingTarget.size.
      showPopupTimingTarget = new ShowStorePopupTimingTarget(containerSize);
      showPopupAnimation.addTarget(showPopupTimingTarget);
      hidePopupAnimation.removeTarget(hidePopupTimingTarget);
      hidePopupTimingTarget = new HideStorePopupTimingTarget();
      hidePopupAnimation.addTarget(hidePopupTimingTarget);
      
      // setup the panel layout
      this.setupTableLayout();
      this.setTitle(Res.get("OnlineStorePopup.Title"));  
      this.setDescription(Res.get("OnlineStorePopup.Description"));
      
      // now reset the location according to new parent container size
      this.setLocation(Builder.mainDialog.getCanvasContainer().getLocationOnScreen());

      // show the updates if forced, or if the new revision is at least a week after the stored one
      boolean showUpdates = false;
      String forceDisplay;
      if (this.revisionProperties != null && (forceDisplay = this.revisionProperties.getProperty("forceDisplay")) != null) {
        // Only "true", in any letter case, forces display. Any other value falls through to the
        // week test.
        showUpdates = Boolean.parseBoolean(forceDisplay);
      }
      if (!showUpdates) {
        // The revision is read as epoch milliseconds. Adding seven calendar days in the default
        // time zone gives the threshold. For example, a stored 1,000,000,000 becomes about
        // 1,604,800,000.
        Calendar prevDate = Calendar.getInstance();
        prevDate.setTimeInMillis(prevValue);
        prevDate.add(Calendar.DAY_OF_MONTH, 7);
        if (newRevision >= prevDate.getTimeInMillis()) {
          showUpdates = true;
        }
      }

      // store the "current" number to prefs
      if (showUpdates) {
        // The stored revision only advances when the popup is due. Revisions less than a week
        // apart are therefore measured against the last shown revision, not the last one read.
        this.revisionChanged = true;
        Prefs.getInstance().setProperty("OnlineStoreRevision", String.valueOf(newRevision));
        log.debug("New online revision: " + newRevision);
      }
      
    }
  }

  
  /**
   * Sets whether the popup is shown regardless of the stored preferences.
   * @param ignorePrefs true to ignore the preferences
   */
  public void setIgnorePrefs(boolean ignorePrefs) {
    this.ignorePrefs = ignorePrefs;
  }



  /**
   * {@inheritDoc}
   */
  @Override
  public void setContents(JComponent contents) {
    // now reset the buttons according to new panel
    checkBox.setText(Res.get("MsgDontAutoShow"));
    cancelButton.setText(Res.get("Close"));
    secondButton.setText(Res.get("OnlineStorePopup.SecondBtn")); 
    secondButton.setVisible(true);
    // setContents replaces the table wrapper, so the buttons are relabelled to match the store
    // popup.
    secondButton.addActionListener(this);
    
    popupContents.removeAll();
    // This repaints at once so the old contents are cleared before the new component is added.
    popupPanel.paintImmediately(popupPanel.getBounds());
    popupContents.add(contents, BorderLayout.CENTER);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setVisible(boolean visible) {

    if (this.prefsKey == null)
      return;

    if (visible) {
      // Check the preferences, if we are going to show this popup
      String val = Prefs.getInstance().getProperty(this.prefsKey);
      // The popup shows when the preference is ignored or was never stored. It also shows when the
      // user left "don't auto show" unticked ("false") and the revision changed. A stored "true"
      // keeps it hidden unless ignorePrefs is set.
      if (this.ignorePrefs || val == null || (val.equals(Boolean.FALSE.toString()) && this.revisionChanged)) {
        showPopupAnimation.start();
        // This is cleared so that a later setVisible(true) with a stored "false" only shows again
        // after a new revision.
        revisionChanged = false;
      }
    } else {
      hidePopupAnimation.start();
    }
  }

  /**
   * Unselect all the items on the table
   * @param table The current store table
   */
  protected void selectNone(JTable table) {
    
    // Every item is deselected before the rows are refreshed, so at most one StoreItem stays
    // selected.
    int totalColumns = table.getColumnCount();
    int totalRows = table.getRowCount();
    
    for (int row = 0; row < totalRows; row++ ) {
      for (int col = 0; col < totalColumns; col++) {
        Object obj;
        if ((obj = table.getValueAt(row, col)) != null && obj instanceof StoreItem) {
          ((StoreItem)obj).selected = false;
        }
      }
    }
    ((AbstractTableModel)table.getModel()).fireTableRowsUpdated(0, totalRows-1);
  }

  /**
   * Create the online store image table; figure out the number of columns based all this panels length
   * then load the contents to it, launch the browser on selection click.<p>
   * Fine tuning on the column numbers and sizes should be done on this method
   */
  private void setupTableLayout() {
    this.imageTable = createImageTable(140);
    JScrollPane scrollPane = new JScrollPane();
    final int scrollW =  scrollPane.getVerticalScrollBar().getPreferredSize().width;
    // Each column takes 142 px: the 140 px cell plus 2 px intercell spacing. The scroll bar width
    // plus a 40 px margin is reserved first. For example, a width of 800 with a 15 px bar gives
    // (800 - 55) / 142 = 5 columns.
    final int columns =  (int)(((float)showPopupTimingTarget.size.width - (float)(scrollW + 40)) / 142);
    ((DefaultTableModel)imageTable.getModel()).setColumnCount(columns);
    ((DefaultTableModel)imageTable.getModel()).setRowCount(0);
    TableColumnModel colModel = imageTable.getColumnModel();
    for (int i = 0; i < columns; i++) {
      TableColumn column = colModel.getColumn(i);
      // Auto-resize is off, so these widths stay fixed. The renderer relies on fixed sizes to find
      // its cell while painting.
      column.setMinWidth(140);
      column.setPreferredWidth(140);
    }
    // add the table data
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.getViewport().add(imageTable, BorderLayout.CENTER);
    scrollPane.getViewport().setOpaque(false);
    scrollPane.setOpaque(false);
    scrollPane.getVerticalScrollBar().getWidth();
    
    this.setContents(scrollPane);
  }

  /**
   * Instantiate the Table model and renderer and create its mouse listeners
   * @param cellHeight the height for each cell
   * @return The Jtable instance
   */
  public JTable createImageTable(int cellHeight) {
      JTable table = new JTable();
      table.setOpaque(false);
      table.setModel(new NonEditableImageTableModel());
      table.setCellSelectionEnabled(false);
      table.setShowGrid(false);
      table.setIntercellSpacing(new Dimension(2,2));
      table.setTableHeader(null);
      table.setRowHeight(cellHeight);
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      // The model reports ImageIcon for every column, so every StoreItem cell is routed to this
      // renderer.
      table.setDefaultRenderer(ImageIcon.class, new StoreTableCellRenderer(table));
      table.addMouseListener(new MouseAdapter() {
        @Override
        public final void mousePressed(MouseEvent e) {
          JTable table = (JTable)e.getSource();
          // clean up the selected array choices
          selectNone(table);
          Point p = e.getPoint();
          int col = table.columnAtPoint(p);
          int row = table.rowAtPoint(p);
          Object obj;
          if (col >= 0 && row >= 0 && (obj = table.getValueAt(row, col)) != null && obj instanceof StoreItem) {
          // selectNone has just cleared every flag, so this toggle always leaves the clicked item
          // selected.
          StoreItem selected;
            (selected = (StoreItem)obj).selected = !selected.selected;
            ((AbstractTableModel)table.getModel()).fireTableCellUpdated(row, col);
            // open the product page on click
            if (e.getClickCount() > 0) {
              // launch a web page
              try {
                WebApp.launchWebPage(selected.url);
              } catch (Exception ex) {
                ErrorHandler.logError(ex);
              }
            }
          }
        }
      });
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      return table;
  }



  /**
   * Reads the store properties file from the configured URL and returns its revision number
   * 
   * @return The revision number associated to the property file
   */
  public final long readPropertiesFile() {
    long prodRevision = 0;
    // The file is read only on the first call. Later calls return 0 even though the properties are
    // kept. If the read fails, revisionProperties stays a non-null, possibly empty, object.
    if (revisionProperties == null) {
      revisionProperties = new Properties();
      InputStream is = null;
      try {
        // A malformed URL is an IOException and is logged by the last catch clause.
        URL propLocation = new URL(Res.get("OnlineStore.popup.url"));
        is = propLocation.openStream();
        revisionProperties.load(is);
        is.close();
        // check if there are product updates in the repository
        String online_prodRevision = revisionProperties.getProperty("Revision");
        log.debug("Store revision value: " + online_prodRevision);
        if (online_prodRevision != null) {
          try {
            prodRevision = Long.parseLong(online_prodRevision);
          } catch (NumberFormatException e) {
            log.error("Products revision number was non-numeric",e);
          }
        }
      } catch (FileNotFoundException e) {
        ErrorHandler.logError(e);
      } catch (UnknownHostException e) {
        ErrorHandler.logError(e);
      } catch (IOException e) {
        ErrorHandler.logError(e);
      } finally {
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
            ErrorHandler.logError(e);
          }
        }
      }
    }
    return prodRevision;
  }

  /**
   * Updates the given JTable with the actual contents of the current revision property file
   * @param table The table to fill with contents and images
   */
  public void fillImageTable(JTable table) {
    if (this.revisionProperties != null) {
      // Each product uses four keys: name, price, url and pic_path. The Revision key, and
      // forceDisplay when present, are subtracted. For example, 42 entries including forceDisplay
      // give (42 - 2) / 4 = 10 products.
      int extra = (this.revisionProperties.getProperty("forceDisplay") == null) ? 1 : 2;
      int rows =  (this.revisionProperties.size() - extra) / 4;
      int cols = table.getColumnCount();
      // Adding .49 before rounding acts as a ceiling for fewer than 100 columns. With 5 columns,
      // 10 products give round(2.49) = 2 rows, and 11 products give round(2.69) = 3 rows.
      rows = Math.round(rows / (float)cols + .49f);
      ((DefaultTableModel)table.getModel()).setRowCount(rows);
      int prodIx = 0;
      for (int r = 0; r < rows; r++) {
        for (int c = 0; c < cols; c++) {
          // Products are numbered from 1 and laid out row by row. With 5 columns, row 1 column 0
          // holds prod6.
          prodIx = (r * cols) + (c + 1);
          String desc = this.revisionProperties.getProperty("prod" + prodIx + "_name");
          // A product without a name leaves its cell empty.
          if (desc != null) {
            StoreItem product = new StoreItem();
            product.name = desc;
            product.price = this.revisionProperties.getProperty("prod" + prodIx + "_price");
            product.url = this.revisionProperties.getProperty("prod" + prodIx + "_url");
            String picPath = this.revisionProperties.getProperty("prod" + prodIx + "_pic_path");
            try {
              // A missing or bad pic path only logs, and picUrl stays null.
              product.picUrl = new URL(picPath);
            } catch (MalformedURLException e) {
              ErrorHandler.logError(e);
            }
            table.setValueAt(product, r, c);
          }
        }
      }
    }
  }

  /**
   * Cleanup the table rows and allow grabage collector to free resources
   * @param table The table to remove contents
   */
  public void cleanupTable(JTable table) {
    if (table != null) {
      int cols = table.getColumnCount();
      int rows = table.getRowCount();
      for (int r = 0; r < rows; r++) {
        for (int c = 0; c < cols; c++) {
          Object obj;
          if ((obj = table.getValueAt(r,c)) != null && obj instanceof StoreItem) {
            StoreItem item;
            //clean the previous reference and notify the table the cel changed
            if ((item = (StoreItem)obj).icon != null) {
              item.icon = null;
              table.setValueAt(null, r, c);
            }
          }
        }
      }
      ((DefaultTableModel)table.getModel()).setRowCount(0);
    }
  }

  /**
   * Creates a new thumb loader thread. Invoke this method when you need <strong>async</strong> update of the image contents
   *  in the <em>table</em><p>
   * This method creates a new {@link UpdateThumbsThread} passing the given JTable as argument.  It  doesn't start the thread.<p>
   * 
   * @param table The table to retrieve cell images and update contents
   * @return the newly created thumb loader thread. Call {@link Thread#start()} to start loading the images.
   */
  public UpdateThumbsThread getUpdateThread(JTable table) {
    return new UpdateThumbsThread(table);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // The command is matched against the same resource text the second button was given in
    // setContents.
    if (e.getActionCommand().contentEquals(Res.get("OnlineStorePopup.SecondBtn"))) {
      // launch the store main page.
      try {
        WebApp.launchWebPage(Res.get("WebStoreURL"));
      } catch (Exception ex) {
        ErrorHandler.handleError(ex);
      }
    }
  }

  /**
   * A {@link DefaultTableCellRenderer} that contains a {@link StoreItem} Object.
   * 
   * @see PopupStorePanel#createImageTable(int)
   * 
   */
  public class StoreTableCellRenderer extends DefaultTableCellRenderer {
    
    @InjectedResource(key="StoreTableCellRenderer.textColor")
    private Color textColor;
    
    @InjectedResource(key="StoreTableCellRenderer.font")
    private Font font;
    
    private final ImageIcon placeholderIcon;
    private final JTable table;
    

    public StoreTableCellRenderer(JTable table) {
      // Injection has to run first, because textColor and font are read a few lines below.
      ResourceInjector.get().inject(true, new Object [] { this });
      // initialize this renderer
      this.table = table;
      super.setVerticalTextPosition(JLabel.BOTTOM);
      super.setHorizontalTextPosition(JLabel.CENTER);
      super.setHorizontalAlignment(JLabel.CENTER);
      super.setForeground(this.textColor);
      super.setFont(this.font);
      super.setOpaque(false);
      // This icon is shown until the loader thread sets the item's thumbnail.
      this.placeholderIcon = new ImageIcon(ThumbnailChooser.class.getResource("/images/dlg/images.png"));
    }

    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
          super.getTableCellRendererComponent(table, value, isSelected,
                                              hasFocus, row, column);
          // apply the text color override, if one is set
          Object applyTransparentBkg;
          // A "textColorOverride" client property, when set, replaces the injected text color
          // after the default renderer has run.
          if ((applyTransparentBkg = getClientProperty("textColorOverride")) != null) {
            super.setForeground((Color)applyTransparentBkg);
          }
          return this;
        }
    

    @Override
    public void setValue(Object value) {
      
      if (value != null && value instanceof StoreItem) {
        StoreItem product = (StoreItem)value;
        super.setText(product.name);
        super.setToolTipText(Res.get("OnlineStorePopup.ItemTooltip"));
        if (product.icon != null) {
          super.setIcon(product.icon);          
        } else {
          // This is the placeholder that stands in while the thumbnail loads.
          super.setIcon(this.placeholderIcon);
        }
        if (!product.selected) {
          super.setBorder(BorderFactory.createEmptyBorder());
        } else {
          super.setBorder(BorderFactory.createLineBorder(Color.WHITE, 3));
        }
      } else {
        // set null just in case we had a previous instance attached to it
        super.setIcon(null);
        super.setText(null);
      }
    }

    /**
     * Do some fancy stuff including the price label
     * {@inheritDoc}
     */
    @Override
    public void paintComponent(Graphics g) {
      // turn anti-aliasing on only on this component
      RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      Graphics2D g2d = (Graphics2D)g;
      g2d.setRenderingHints(rh);
      // first, allow the renderer to paint anything it wants
      super.paintComponent(g);
      // now do what you really want.
      final int col = getX() / getWidth();
      final int row = getY() / getHeight(); 
      Object obj; 
      String message = null;
      StoreItem prod = null;
      if ((obj = this.table.getValueAt(row, col)) != null && obj instanceof StoreItem) {
        prod =  (StoreItem)obj; 
        // Only the exact string "0.00" shows the free label. Any other price is formatted into the
        // price label.
        if (prod.price.contentEquals("0.00")) {
          message = Res.get("OnlineStorePopup.FreeStr");
        } else {
          message = Res.format("OnlineStorePopup.PriceStr", prod.price); 
        }
      }
      // The price badge is drawn only after the thumbnail has loaded.
      if (prod != null && prod.icon != null) {
        FontMetrics fm = g.getFontMetrics();
        int w = fm.stringWidth(message);
        g.setColor(new Color(0, 127, 0, 190));
        // The badge is right-aligned 1 px from the cell edge and sits 35 px above the bottom. It
        // is w + 5 wide and 14 high, with the text baseline at height - 24.
        g.fillRoundRect(getWidth() - (w + 6), getHeight()-35, w+5, 14, 8, 8);
        g.setColor(new Color(0,102, 0));
        g.drawRoundRect(getWidth() - (w + 6), getHeight()-35, w+5, 14, 8, 8);
        g.setColor(Color.WHITE);
        g.drawString(message, getWidth() - (w + 3) , getHeight()-24);
      }
    }

  }

  /**
   * The actual thumb loader thread.  That has also a cancel method for clean up stuffs.
   * 
   * @see UpdateThumbsThread#run()
   */
  public class UpdateThumbsThread extends Thread {
    
    private final JTable table;
    private volatile boolean cancelled = false;

    public UpdateThumbsThread(JTable table) {
      this.table = table;
    }

    /**
     * {@inheritDoc}
     * 
     * Loads the thumbnail of each store item that has no icon yet, updating its cell as it loads.
     */
    @Override
    public void run() {
      // retrieve the stored revision number, passed on to the thumbnail cache
     String prevRevision = Prefs.getInstance().getProperty("OnlineStoreRevision");
     long prevValue = 0;
     if (prevRevision != null) {
       try {
         prevValue = Long.parseLong(prevRevision);
       } catch (NumberFormatException e) {
       }
     }

      int cols = this.table.getColumnCount();
      int rows = table.getRowCount();
      // The cancel flag is checked between cells. A thumbnail already being fetched still
      // completes.
      for (int r = 0; r < rows && !cancelled; r++) {
        for (int c = 0; c < cols && !cancelled; c++) {
          Object obj;
          if ((obj = table.getValueAt(r,c)) != null && obj instanceof StoreItem) {
            StoreItem item;
            // load only items without an icon and notify the table the cell changed
            if ((item = (StoreItem)obj).icon == null) {
              try {
                PopupStorePanel.log.debug("Loading icon for: " + item.name + " at " + item.picUrl);
                // The number 116 is passed through as the thumbnail size argument.
                BufferedImage thumb = ImageToolKit.getThumbnailFromCache(item.picUrl, 116, prevValue);
                item.icon = new ImageIcon(thumb);
                ((AbstractTableModel)table.getModel()).fireTableCellUpdated(r, c);
              } catch (Exception e) {
                ErrorHandler.logError(e); // image not transferred
              }
            }
          }
        }
      }
    }
    /**
     * Do not disturb to load any other image. See {@link #run()}
     */
    public void cancel() {
      cancelled = true;
    }
  }

  /**
   * A model that is not editable for the table.  All columns hold image icons
   * 
   */
  
  final class NonEditableImageTableModel extends DefaultTableModel {
    @Override
    public final boolean isCellEditable(int row, int column){
      return false;
    }
    @Override
    public final Class<ImageIcon> getColumnClass(int col) {
      return ImageIcon.class;
    }
    
  }
  
  /**
   * Internal data object for the store table contents
   * 
   */
  final class StoreItem {
    String name;
    String price;
    String url;
    URL picUrl;
    ImageIcon icon;
    boolean selected;
  }

  /**
   * Customized point in the animator for the targets while the popup shows
   * 
  */
  final class ShowStorePopupTimingTarget extends ShowPopupTimingTarget {

    private PopupStorePanel panel;

    /**
     * Public constructor
     * @param dims the size of the popup
     */
    public ShowStorePopupTimingTarget(Dimension dims) {
      super(dims);
      this.panel = PopupStorePanel.this;
    }

    /**
     * {@inheritDoc}
     * 
     * Set components visibility and associate the panel to the jlayeredpanel
     */
    @Override
    public final void begin() {
      // We are about to start, check the prefs
      String val = Prefs.getInstance().getProperty(this.panel.prefsKey);
      // Only a stored "true" ticks the box. A missing or any other value leaves it unticked.
      this.panel.checkBox.setSelected( (val == null) ? false : val.equals(Boolean.TRUE.toString()));
      this.panel.setPopupChildrenVisible(false);

      // Initialize start bounds
      Point tmpLoc = (Point)this.panel.location.clone();
      JFrame parentFrame = Builder.mainDialog.getFrame();
      SwingUtilities.convertPointFromScreen(tmpLoc, parentFrame.getContentPane());
      int windowsInset = (Utility.isWindowsOS()) ? 15 : 0;
      // On Windows the vertical offset is at least 15 px, even when the menu bar is shorter.
      int menuBarH = Math.max(parentFrame.getJMenuBar().getHeight(), windowsInset );
      tmpLoc.y += menuBarH;
      // The popup is shifted left so its right edge stays inside the content pane. For example, at
      // x = 400 with a width of 700 in a 1000 px pane, x becomes 300.
      if ((tmpLoc.x + this.size.width) > parentFrame.getContentPane().getWidth()) {
        tmpLoc.x = parentFrame.getContentPane().getWidth() - this.size.width;
      }
      // The popup starts at zero size at this corner, and the show animation grows it from there.
      this.panel.popupPanel.setBounds(tmpLoc.x, tmpLoc.y, 0, 0);
      // now add the popup into the current frame's pane
      JLayeredPane layeredPane = parentFrame.getLayeredPane();
      layeredPane.add(this.panel.popupPanel, JLayeredPane.PALETTE_LAYER);

    }

    @Override
    public final void end() {
      super.end();
      // The table is filled before the loader starts, because the loader only visits the rows
      // present when it begins.
      this.panel.fillImageTable(this.panel.imageTable);
      this.panel.popupPanel.validate();
      
      // start the image loader thread
      if (this.panel.thread != null && this.panel.thread.isAlive()) {
        // Any previous loader is stopped and joined so that two threads never update the same
        // table.
        this.panel.thread.cancel();
        try {
          // now, wait for it to die
          this.panel.thread.join();
        } catch (InterruptedException e) {
        }
      } 
      this.panel.thread = this.panel.new UpdateThumbsThread(this.panel.imageTable);
      this.panel.thread.start();
    }

  }

  /**
   * Customization point for the hide popup timing targets
   */
  public class HideStorePopupTimingTarget extends HidePopupTimingTarget {

    private PopupStorePanel panel;

    /**
     * Protected Constructor
     */
    protected HideStorePopupTimingTarget() {
      super();
      this.panel = PopupStorePanel.this;
    }

    @Override
    public void end() {
      // now that we are gone, stop retrieving thumbnails
      if (this.panel.thread != null) {
        // The loader is cancelled but not joined. It stops at its next cell check.
        this.panel.thread.cancel();
      }
      this.panel.cleanupTable(this.panel.imageTable);
      super.end();
      // The stored "true"/"false" decides whether setVisible shows the popup next time.
      Prefs.getInstance().setProperty(this.panel.prefsKey,
        ( this.panel.checkBox.isSelected() ? Boolean.TRUE.toString() : Boolean.FALSE.toString() ));
    }
  }
}
