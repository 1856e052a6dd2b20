/*
 * Provides a wizard step that previews the chosen book pages as two-page spreads in a JBookPanel.
 * It lets the user reorder pages in a horizontal thumbnail strip by dragging, insert blank pages
 * and delete pages. The order lives in the wizard data map under "Order:i" keys, each holding a
 * source page index as a string or "-1" for a blank, while "Page:n" Boolean flags (n counted from
 * 1) record which source pages were selected. buildPageList fills the strip from those keys,
 * padToMinimum adds blanks up to the configured minimum, and rebuildPageSlots writes the order
 * back and builds pageSlots, the full spread sequence that the book panel's loadPage reads. The
 * PhotoRadioButton flag switches between a photo-book layout, which adds only end sheets around
 * the pages, and a layout that also adds a generated cover and back cover.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.book.JBookPanel;
import com.gallarel.framework.Builder;
import com.gallarel.framework.PageTable;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXLabel;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class BookPageSorter extends SRWizardPage
    implements ActionListener, ListSelectionListener
{
    // Book page wrapper
    private JBookPanel bookPanel;
    /**
     * Thumbnail strip the user reorders; its model order is the book order that rebuildPageSlots
     * writes to the "Order:i" keys.
     */
    private JList pageList;
    /**
     * Holds one ImageIcon per book page, or null. An icon with a description string carries a
     * source page index; an icon without one (the shared empty icon) stands for a blank page.
     */
    private DefaultListModel listModel;
    private JScrollPane scrollPane;
    private JButton addBlankButton;
    private JLabel leftPageLabel = new JLabel();
    private JLabel rightPageLabel = new JLabel();
    private JButton leftArrowButton;
    private JButton rightArrowButton;
    private JButton deleteButton;
    /**
     * Every slot the book panel can show, indexed by loadPage's side argument: the strip pages
     * plus the end sheet, cover and padding slots added by rebuildPageSlots. It is cleared and
     * refilled whenever the order changes.
     */
    private ArrayList<PageSlot> pageSlots = new ArrayList<PageSlot>();
    /**
     * Lazily created end sheet image. Its size is fixed by the first getEndsheetPage call, and
     * later calls get this same image whatever size they pass.
     */
    private BufferedImage endsheetImage;
    /**
     * Lazily created cover image, sized by the first getCoverPage call in the same way.
     */
    private BufferedImage coverImage;
    /**
     * Shared transparent placeholder icon reused for every blank page in the strip.
     */
    private ImageIcon emptyPageIcon;
    private JCheckBox bleedCheckBox;
    /**
     * Page count limits read from resources by loadOptions. When bookHasLimits is false,
     * padToMinimum and validateContents ignore both limits.
     */
    protected boolean bookHasLimits;
    protected int bookLowLimit;
    protected int bookTopLimit;
    /**
     * Set by insert, delete and drag moves, and reset by clearPageOrder. allowBack uses it to
     * decide whether to warn that the custom order will be lost.
     */
    private boolean orderChanged = false;
    /**
     * Read from resources in loadOptions before the layout is built. When true, the add and delete
     * buttons and drag reordering are left out and the bleed checkbox takes the buttons' place.
     */
    public boolean simplePreview = false;
    /**
     * Cached PhotoRadioButton state from the last rebuildPageSlots. drawPageWithCrop and
     * valueChanged use it to tell which slots are covers and how strip positions map to spreads.
     */
    private boolean photoRadioSelected;

    /**
     * One showable page of the book; a null icon makes loadPage ask the book panel for a blank
     * page instead.
     */
    class PageSlot
    {
        private ImageIcon icon;

        public PageSlot(String caption, ImageIcon icon)
        {
            this.icon = icon;
        }
    }

    /**
     * Messages from this class are logged under PageTable's logger category.
     */
    private static Logger log = Logger.getLogger(PageTable.class);

    public BookPageSorter()
    {
        super(true, true);
        try
        {

            setWizardPageBackgroundColor(Color.WHITE);

            // Must run before the layout below, because simplePreview decides which controls are
            // added. A non-numeric limit makes Integer.parseInt throw, which lands in the catch
            // below and skips the rest of the layout.
            loadOptions();

            final BookPageSorter panel = this;
            this.setLayout(null);

            this.setPreferredSize(new Dimension(580, 442));

            JXLabel descriptionLabel = Utility.getWrappedLabel(Res.get("dialog.share.pages.message"), -1);
            descriptionLabel.setFont(headerFont);
            descriptionLabel.setBounds(15, 5, 550, 30);
            descriptionLabel.setVerticalAlignment(SwingConstants.TOP);

            // Resolves the project from the main dialog's tree selection. A selected Page stands
            // for its parent book, so the project object folder is looked up from the book node.
            ProjectComponent node =
                Builder.mainDialog.getProjTree().getSelectedNode().getNodeComponent();
            ProjectComponent parent = node;

            if (node instanceof Page)
            {
                parent = node.getParent();
            }

            Project currentProject = ProjectUtils.getCurrentProject(parent);

            String pageImagePath = currentProject.projUtils.getProjectObjectFolder();

            // bookHeight is used as the horizontal extent of the two-page spread and pageHeight as
            // its height. For example, with an aspect ratio of 1.0, pageHeight is 272, which is
            // clamped to 220, so bookHeight becomes 220 * 1.0 * 2 = 440.
            int bookHeight = 545;
            int pageHeight;

            int sourceHeight = 272;
            pageHeight = (int)(sourceHeight / ProjectDefines.getAspectRatio());
            if (pageHeight > 220)
            {
                pageHeight = 220;
                bookHeight = (int) (pageHeight * ProjectDefines.getAspectRatio() * 2);
            }

            // Supplies page images from pageSlots instead of from files. Each load also refreshes
            // the page captions under the spread, and the bleed overlay is applied only to real
            // page icons, never to blanks.
            bookPanel = new JBookPanel()
            {
                @Override
                protected final Image loadPage(int side)
                {
                    Image image = null;
                    if (pageLocation != null)
                    {
                        if (side >= 0 && side < pageSlots.size())
                        {
                            panel.updateCurrentPageName();

                            if (pageSlots.get(side).icon == null)
                            {
                                image = getBlankPage(side);
                            }
                            else
                            {
                                image = pageSlots.get(side).icon.getImage();
                                Image cropImage;
                                if (bleedCheckBox.isSelected())
                                {
                                    cropImage = panel.drawPageWithCrop(image, side);
                                    // A null result, from a null source image, keeps the unmarked
                                    // page.
                                    if (cropImage != null)
                                    {
                                        image = cropImage;
                                    }
                                }
                            }

                        }
                    }
                    
                    return image;
                }
            };
            bookPanel.setPages(pageImagePath, "", "png", 0, bookHeight / 2, pageHeight);
            bookPanel.setMargins(10, 1);
            bookPanel.setOpaque(false);
            bookPanel.setLeftPageIndex(-1);
            bookPanel.setBackground(new Color(0, 0, 0, 0));
            // These first calls create the cached end sheet and cover images at the spread's page
            // size; rebuildPageSlots later passes 0 and only gets the cached images back.
            panel.getEndsheetPage(bookHeight / 2, pageHeight);
            panel.getCoverPage(bookHeight / 2, pageHeight);
            // Centers the spread in the 580 pixel wide page, with 20 extra pixels for the margins.
            // For example, a 440 wide spread starts at (580 - 440) / 2 = 70.
            bookPanel.setBounds((580 - bookHeight) / 2, 35, bookHeight + 20, pageHeight + 20);

            ImageIcon leftArrowIcon = new ImageIcon(this.getClass().getResource("/images/dlg/Left-up.png"));
            leftArrowButton = new JButton(leftArrowIcon);
            leftArrowButton.setBorderPainted(false);
            leftArrowButton.setContentAreaFilled(false);
            leftArrowButton.setFocusable(false);

            ImageIcon rightArrowIcon = new ImageIcon(this.getClass().getResource("/images/dlg/Right-up.png"));
            rightArrowButton = new JButton(rightArrowIcon);
            rightArrowButton.setBorderPainted(false);
            rightArrowButton.setContentAreaFilled(false);
            rightArrowButton.setFocusable(false);

            // Places the two arrows on either side of the horizontal center, 267 pixels down, just
            // under the spread.
            leftArrowButton.setBounds(280 - rightArrowIcon.getIconWidth(), 267, rightArrowIcon.getIconWidth(), rightArrowIcon.getIconHeight());
            rightArrowButton.setBounds(300, 267, rightArrowIcon.getIconWidth(), rightArrowIcon.getIconHeight());

            leftPageLabel.setHorizontalAlignment(SwingConstants.CENTER);
            // The page captions fill the space between each side of the spread and its arrow, and
            // the right label copies the left label's width.
            leftPageLabel.setBounds(bookPanel.getX(), 267, (bookPanel.getWidth() / 2) - leftArrowButton.getWidth(), 18);
            rightPageLabel.setHorizontalAlignment(SwingConstants.CENTER);
            rightPageLabel.setBounds(rightArrowButton.getX() + rightArrowButton.getWidth() + 1, 267, leftPageLabel.getWidth(), 18);

            listModel = new DefaultListModel();
            pageList = new JList(listModel);
            pageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            pageList.setFixedCellWidth(PageTable.PageCellWidth);
            pageList.setFixedCellHeight(PageTable.PageCellHeight);

            // Horizontal wrap with one visible row turns the list into a single horizontal strip
            // of fixed size thumbnails.
            pageList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
            pageList.setVisibleRowCount(1);
            pageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            pageList.setBackground(UIManager.getColor("control"));
            pageList.setSelectionBackground(new Color(67, 137, 212));
            pageList.setFocusable(false);
            pageList.setRequestFocusEnabled(false);

            ((DefaultListCellRenderer)pageList.getCellRenderer()).setHorizontalAlignment(
                SwingConstants.CENTER);
            ((DefaultListCellRenderer)pageList.getCellRenderer()).setVerticalAlignment(
                SwingConstants.CENTER);

            scrollPane = new JScrollPane(pageList);
            scrollPane.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            scrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

            // The strip's height is one cell plus 4 pixels plus the horizontal scroll bar, so the
            // bar never covers the thumbnails.
            int scrollPaneHeight = PageTable.PageCellHeight + 4 + scrollPane.getHorizontalScrollBar().getPreferredSize().height;
            int scrollPaneY = leftArrowButton.getY() + leftArrowButton.getHeight() + 10;

            scrollPane.setBounds(18, scrollPaneY, 544, scrollPaneHeight);

            addBlankButton = new JButton(new ImageIcon(this.getClass().getResource("/images/dlg/addblankpage.png")));
            addBlankButton.setBounds(18, 403, 36, 36);
            addBlankButton.setFocusable(false);
            addBlankButton.setToolTipText("Add a blank page at the selected location");
            addBlankButton.addActionListener(this);

            deleteButton = new JButton(new ImageIcon(this.getClass().getResource("/images/dlg/deletepage.png")));
            deleteButton.setBounds(60, 403, 36, 36);
            deleteButton.setFocusable(false);
            deleteButton.setToolTipText("Delete the selected page");
            deleteButton.addActionListener(this);

            bleedCheckBox = new JCheckBox("Show Bleed Area");
            // With simplePreview the add and delete buttons are not added, so the checkbox moves
            // left into their place.
            if (simplePreview)
            {
                bleedCheckBox.setBounds(18, 403, 140, 36);
            }
            else
            {
                bleedCheckBox.setBounds(106, 403, 140, 36);
            }
            bleedCheckBox.setFocusable(false);
            bleedCheckBox.addActionListener(this);

            panel.add(descriptionLabel);
            panel.add(bookPanel);
            panel.add(leftPageLabel);
            panel.add(leftArrowButton);
            panel.add(rightArrowButton);
            panel.add(rightPageLabel);

            panel.add(scrollPane);

            if (!simplePreview)
            {
                panel.add(addBlankButton);
                panel.add(deleteButton);
            }

            panel.add(bleedCheckBox);

            // Registered only after every control exists, because valueChanged enables the add and
            // delete buttons.
            pageList.addListSelectionListener(this);

            if (!simplePreview)
            {
                // Dropping a dragged thumbnail reorders the book pages
                final PageTable.DropSmoother dropSmoother = new PageTable.DropSmoother(pageList)
                {
                    public void moveColumn(int fromIndex, int toIndex)
                    {
                        // Routes drop results from the shared drag helper into this page's reorder
                        // logic.
                        BookPageSorter.this.moveColumn(fromIndex, toIndex);
                    }
                };
                final PageDragHandler handler = new PageDragHandler(dropSmoother);
                pageList.addMouseListener(handler);
                pageList.addMouseMotionListener(handler);
            }

            MouseAdapter arrowListener = new MouseAdapter()
            {
                @Override
                public final void mouseClicked(MouseEvent e)
                {
                    if (e.getSource() == rightArrowButton)
                    {
                        // Right stops once the left page index reaches the last slot; left stops
                        // at -1, where only the first slot is shown.
                        if (bookPanel.getLeftPageIndex() < pageSlots.size() - 1)
                        {
                            bookPanel.nextPage();
                        }
                    }
                    else if (e.getSource() == leftArrowButton)
                    {
                        if (bookPanel.getLeftPageIndex() >= 0)
                        {
                            bookPanel.previousPage();
                        }
                    }
                }
            };
            leftArrowButton.addMouseListener(arrowListener);
            rightArrowButton.addMouseListener(arrowListener);

        }
        catch (Exception e)
        {
            ErrorHandler.handleError(e);
        }

        // Deferred to the event queue so the list is filled after construction finishes. If the
        // constructor failed above, buildPageList would run on fields that were never set.
        SwingUtilities.invokeLater(new Runnable ()
        {
            @Override
            public final void run ()
            {
                buildPageList();
            }
        });
    }

    /**
     * Reads the page limits and the preview mode from resources. A missing key leaves the field at
     * its current value, which is false or 0 unless it was set before.
     */
    protected void loadOptions()
    {
        // Has limits
        String hasLimits = Res.get("Photobook.hasLimit");
        if (hasLimits != null)
        {
            bookHasLimits = Boolean.parseBoolean(hasLimits);
        }
        String topLimit = Res.get("Photobook.UpperLimit");
        if (topLimit != null)
        {
            bookTopLimit = Integer.parseInt(topLimit);
        }
        String lowLimit = Res.get("Photobook.LowerLimit");
        if (lowLimit != null)
        {
            bookLowLimit = Integer.parseInt(lowLimit);
        }

        String simplePreviewString = Res.get("Photobook.useSimplePreview");
        if (simplePreviewString != null)
        {
            this.simplePreview = Boolean.parseBoolean(simplePreviewString);
        }
    }

    /**
     * Each time the wizard shows this step, the strip and slots are rebuilt from the current
     * wizard data, so edits made in earlier steps are picked up.
     */
    @Override
    protected void renderingPage()
    {
        super.renderingPage();
        log.debug("renderingPage page list");
        buildPageList();
        bookPanel.repaint();
    }

    public void buildPageList()
    {
        buildPageList(getWizardDataMap());
    }

    /**
     * Fills the strip from map. When map is not this page's own wizard data, the PhotoRadioButton
     * flag is copied in for the rebuild and removed at the end, because padToMinimum and
     * rebuildPageSlots read it.
     */
    public void buildPageList(Map map)
    {
        if( map != getWizardDataMap() ) {
          getWizardDataMap().put("PhotoRadioButton", map.get("PhotoRadioButton") );
        }

        log.debug(map);

        // The add and delete buttons stay disabled until valueChanged sees a selection.
        listModel.removeAllElements();
        addBlankButton.setEnabled(false);
        deleteButton.setEnabled(false);

        int index = 0;
        Object bVal = null;
        // Without an "Order:0" key, the strip is built from the "Page:n" flags in source order.
        // Key n = index + 1, so source page 0 is read from "Page:1", and the scan stops at the
        // first missing flag.
        if (map.get("Order:" + index) == null)
        {
          // Don't have a page order table yet so need to create one
          index = 0;
          bVal = map.get("Page:" + (index + 1) );

          while (bVal != null)
          {
            ImageIcon pageImage = null;
            if (bVal.equals(Boolean.TRUE))
            {
              pageImage = getPageImage( index );
              if( pageImage != null ) {
                // The description carries the source page index; rebuildPageSlots and the delete
                // button read it back.
                pageImage.setDescription( String.valueOf(index)  );
                listModel.addElement(pageImage);
              }
            }
            index++;
            bVal = map.get("Page:" + (index + 1) );
          }
        }
        else
        {
          // We already have an order so we just need to pull the pages back in order
          index = 0;
          // With a saved order, pages are pulled back in "Order:i" sequence until the first
          // missing key. A "-1" entry becomes the shared blank icon.
          Object indexObject = map.get("Order:" + index);
          while (indexObject != null)
          {
            Integer pageIndex = Integer.valueOf( (String) indexObject );
            ImageIcon pageImage;
            if( pageIndex < 0 ) {
              pageImage = getEmptyPageImage();
            } else {
              pageImage = getPageImage( pageIndex );
            }
            listModel.addElement(pageImage);
            indexObject = map.get("Order:" + ++index);
          }
        }

        // Check minimum so that order is setup
        padToMinimum(map);

        rebuildPageSlots(map);

        // Returns the preview to its first spread after any rebuild.
        bookPanel.setLeftPageIndex(-1);

        // Remove temporary wizard data
        if( map != getWizardDataMap() ) {
          getWizardDataMap().remove("PhotoRadioButton");
        }
    }

    /**
     * Appends blank pages until the strip reaches the lower limit. A photo book needs two more
     * pages for its end sheets, and its blanks go in before the last page. For example, with a
     * limit of 20 and 10 pages, lowLimit is 22 and startIndex is 9; blanks are inserted at 9
     * through 20, so the original last page ends at index 21, where its order key is also moved.
     */
    private void padToMinimum(Map wizardDataMap)
    {
        // Nothing is padded for an empty strip or when limits are off.
        if (bookHasLimits && listModel.size() > 0 && listModel.size() < bookLowLimit)
        {
            Object photoButton = wizardDataMap.get("PhotoRadioButton");
            boolean isPhotoBook = (photoButton != null && photoButton.equals(Boolean.TRUE));
            int startIndex;

            // Adjust low limit if photo book
            int addedPageCount = 0;
            int lowLimit = bookLowLimit;
            if (isPhotoBook)
            {
                addedPageCount = 1;
                lowLimit += 2;  // End sheet pages
                startIndex = listModel.size() - 1;

                // Handle back cover
                String backCoverKey = "Order:" + startIndex;
                Object pageIndex = wizardDataMap.get(backCoverKey);
                wizardDataMap.remove(backCoverKey);
                wizardDataMap.put("Order:" + (lowLimit - addedPageCount), pageIndex);
            }
            else
            {
                startIndex = listModel.size();
            }

            log.debug("Adding blank pages for the minimum");
            // Each blank is written to the map and to the strip at the same position, so the order
            // keys and the model stay in step.
            while (listModel.size() < lowLimit)
            {
                wizardDataMap.put("Order:" + startIndex, "-1");
                listModel.insertElementAt(getEmptyPageImage(), startIndex);

                startIndex++;
            }
        }
    }

    /* Needs to be called when:
     * 1) Creating a new book
     * 2) Changing the order of the pages
     * 3) Adding/Removing a page
     */
    private void rebuildPageSlots( Map map )
    {
        // Loading full-size page images can be slow, so a wait cursor is shown while the slots are
        // built.
        if( getTopLevelAncestor() != null ) {
          getTopLevelAncestor().setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        }
        // Clear previous list
        pageSlots.clear();

        ImageIcon pageImage = null;
        Object bVal;
        for (int i = 0; i < listModel.size(); i++)
        {
            int index;

            // Page icons are replaced by getNicePageImage versions loaded from the project folder,
            // since strip thumbnails are too small for the spread. Entries that are null or have
            // no description become blank slots.
            bVal = listModel.getElementAt(i);
            String key = "Order:" + i;

            if( (pageImage = (ImageIcon) bVal) != null )
            {
              String description = pageImage.getDescription();
              if( description == null ) {
                index = -1;
                pageSlots.add( new PageSlot( null, null ) );
              } else {
                index = Integer.valueOf( description );
                pageImage = getNicePageImage( index );
                pageSlots.add(new PageSlot( "Page:" + i, pageImage));
              }
            }
            else
            {
              index = -1;
              pageSlots.add(new PageSlot(null, null));
            }

            map.remove( key );

            // Writes the strip order back as "Order:i" to the source index, or "-1" for a blank,
            // for every position 0 to size-1.
            map.put( key, String.valueOf( index ) );
        }

        Object photoButton = map.get("PhotoRadioButton");
        photoRadioSelected =
            (photoButton != null && photoButton.equals(Boolean.TRUE));
        // Both end sheet slots share one icon made from the cached end sheet image.
        ImageIcon emptyIcon = new ImageIcon( getEndsheetPage( 0, 0 ) );

        if (photoRadioSelected)
        {
            int index;

            // Photo book: the inside cover goes after the first page and the inside back cover
            // before the last, and a blank is added before the inside back cover if the count is
            // odd. For example, 5 pages give p0, IC, p1, p2, p3, blank, IBC, p4, which is 8 slots.
            pageSlots.add(Math.min(1, pageSlots.size()), new PageSlot("Inside cover", emptyIcon));

            index = pageSlots.size() - 1;

            pageSlots.add(index, new PageSlot("Inside back cover", emptyIcon));
            if (pageSlots.size() % 2 != 0)
            {
                pageSlots.add(index, new PageSlot(null, null));
            }
        }
        else
        {
            int index;

            ImageIcon coverIcon =
                new ImageIcon(getCoverPage( 0, 0 ));
            // Other books are framed as Cover, inside cover, pages, inside back cover, Back cover.
            // An odd total gets a blank before the inside back cover; for example, 3 pages give 7
            // slots, and the blank at index 5 makes 8.
            pageSlots.add(0, new PageSlot("Cover", coverIcon));
            pageSlots.add(1, new PageSlot("Inside cover", emptyIcon));
            index = pageSlots.size();
            pageSlots.add(index, new PageSlot("Inside back cover", emptyIcon));
            index = pageSlots.size();
            pageSlots.add(index, new PageSlot("Back cover", coverIcon));
            if (pageSlots.size() % 2 != 0)
            {
                index = pageSlots.size() - 2;
                pageSlots.add(index, new PageSlot(null, null));
            }
        }

        // The book panel is given one less than the slot count.
        bookPanel.setNumberOfPages(pageSlots.size() - 1);

        if( getTopLevelAncestor() != null ) {
          getTopLevelAncestor().setCursor( Cursor.getDefaultCursor() );
        }
    }

    /**
     * White page with "End sheet" centered horizontally and its baseline at half height. The
     * arguments only matter on the first call, which creates the cached image.
     */
    protected BufferedImage getEndsheetPage( int width, int height )
    {
        if( endsheetImage == null ) {
          endsheetImage =
              new BufferedImage( width, height, BufferedImage.TYPE_3BYTE_BGR );
          Graphics gfx = endsheetImage.getGraphics();
          gfx.setColor( Color.WHITE );
          gfx.fillRect(0, 0, endsheetImage.getWidth(), endsheetImage.getHeight() );
          gfx.setColor( Color.DARK_GRAY );
          String msg = "End sheet";
          int wid = gfx.getFontMetrics().stringWidth( msg );
          gfx.drawString( msg, (int) ((width - wid) / 2), (int) (height/2) );
        }
        return endsheetImage;
    }

    /**
     * Stretches the leather resource over the cover. If loading or drawing it throws, the cover is
     * filled with a flat tan color instead.
     */
    protected BufferedImage getCoverPage( int width, int height )
    {
        if( coverImage == null ) {
          coverImage =
              new BufferedImage( width, height, BufferedImage.TYPE_3BYTE_BGR );
          Graphics gfx = coverImage.getGraphics();
          try
          {
              Image bkImage =
                  ImageToolKit.loadImage(this.getClass().getResource("/images/dlg/coverleather.png"));

              gfx.drawImage(bkImage, 0, 0, width, height, null);

          }
          catch (Exception e)
          {
              gfx.setColor(new Color(191, 175, 124));
              gfx.fillRect(0, 0, coverImage.getWidth(), coverImage.getHeight());
          }
        }
        return coverImage;
    }

    /**
     * Returns the thumbnail at index from the main dialog's page table model. Null is returned
     * when there is no main dialog or the cell is not an ImageIcon; the index must be valid for
     * that model.
     */
    public ImageIcon getPageImage( int index )
    {
        ImageIcon retval = null;

        JList jList = null;

        if( Builder.mainDialog != null ) {
          jList = Builder.mainDialog.getPageTable().getJList();
        }

          if( jList != null ) {
            // check that the cell holds a page image
            Object bVal = jList.getModel().getElementAt(index);

            if( bVal instanceof ImageIcon ) {
              retval = (ImageIcon)bVal;
            } else {
              log.error("Found non-image cell: " + bVal.getClass().toString() );
            }
          }

        return retval;
    }

    /**
     * Thumbnail-sized icon that is fully transparent, because the fill color has alpha 0, with a
     * one pixel black outline. The outline is drawn at width - 1 and height - 1 so it stays inside
     * the image.
     */
    public ImageIcon getEmptyPageImage()
    {
        if( emptyPageIcon == null ) {
          int pageHeight = PageTable.PageThumbHeight;
          int pageWidth = PageTable.PageThumbWidth;

          BufferedImage image = new BufferedImage(pageWidth, pageHeight,
              BufferedImage.TYPE_INT_ARGB);
          Graphics gfx = image.getGraphics();

          gfx.setColor(new Color(0x00FFFFFF, true));
          gfx.fillRect(0, 0, pageWidth, pageHeight);
          gfx.setColor(Color.BLACK);
          gfx.drawRect(0, 0, pageWidth - 1, pageHeight - 1);

          emptyPageIcon = new ImageIcon( image );
        }
        return emptyPageIcon;
    }

    /**
     * Loads the full page image for source page index from the file named by that page's
     * "pageimage" property in the project object folder. It is scaled to half the book panel width
     * and to the panel height, and null is returned if an exception is reported.
     */
    public ImageIcon getNicePageImage( int index )
    {
        ImageIcon retval = null;

        ProjectComponent node =
            Builder.mainDialog.getProjTree().getSelectedNode().getNodeComponent();
        ProjectComponent parent = node;

        if (node instanceof Page)
        {
            parent = node.getParent();
        }

        Project currentProject = ProjectUtils.getCurrentProject(parent);

        String pageImagePath = currentProject.projUtils.getProjectObjectFolder();

        // index must be a valid position among the book node's sub components, and that component
        // must be a Page.
        Page page = (Page) parent.getSubComponents().get( index );
        String pageImageName = page.getPropertyValue("pageimage");

        Image img = null;
        try
        {
            String imgPath = pageImagePath + File.separator + pageImageName;
            // The Toolkit image loads lazily; the ImageIcon constructor below waits for it to
            // finish loading.
            img = Toolkit.getDefaultToolkit().createImage(imgPath);
            Image scaledImg = img.getScaledInstance(bookPanel.getWidth() / 2,
                                                    bookPanel.getHeight(), Image.SCALE_FAST);
            if (scaledImg != null)
            {
                img = scaledImg;
            }

            retval = new ImageIcon( img );
        }
        catch (Exception e)
        {
            ErrorHandler.handleError(e);
        }

        return retval;
    }

    /**
     * Draws the bleed overlay: a translucent gray band outside a centered safe rectangle, plus the
     * rectangle's outline. It is drawn on an ARGB copy, so the source image stays unmarked.
     * Generated covers (first and last slots when not a photo book) and the end sheet slots (1 and
     * size-2) are returned unchanged.
     */
    protected Image drawPageWithCrop( Image img, int index ) {
      Image retval = img;

      if( (index == 0 || index == pageSlots.size() - 1) && !photoRadioSelected ) {
        // Do nothing (crop doesn't make sense for the cover)
      } else if( index == 1 || index == pageSlots.size() - 2) {
        // Do nothing (crop doesn't make sense for end sheets)
      } else {
        BufferedImage bufImg = null;

        if( img != null )
        {
            int imgWidth = img.getWidth(null);
            int imgHeight = img.getHeight(null);

            bufImg = new BufferedImage(imgWidth, imgHeight,BufferedImage.TYPE_INT_ARGB);
            Graphics2D gfx = bufImg.createGraphics();
            gfx.drawImage(img, 0, 0, null);

            int fullWidth = imgWidth;
            int fullHeight = imgHeight;
            // safeArea scales a fixed margin by the ratio of the preview width to the maximum
            // print width. For example, a 220 pixel page with a 2200 maximum gives a ratio of 0.1
            // and a safeArea of 300 * 0.1 * 0.125 = 3.75.
            float ratio = (float)imgWidth / (float)ProjectDefines.getMaxPrintSize().width;
            float safeArea = 300f * ratio * 0.125f;

            // Only reached for the first and last slots in photo-book mode. Those are inset by 10
            // safe areas on each axis; other pages lose 8 across and 4 down. With a safeArea of
            // 3.75, a 220 wide page keeps round(30) less, which is 190, and sits 15 pixels in from
            // each side.
            if( index == 0 || index == pageSlots.size() - 1 ) {
              // Cover
              imgWidth -= Math.round( safeArea * 2.0f * 5.0f );
              imgHeight -= Math.round( safeArea * 2.0f * 5.0f );
            } else {
              // Regular pages
              imgWidth -= Math.round( safeArea * 2.0f * 4.0f );
              imgHeight -= Math.round( safeArea * 2.0f * 2.0f );
            }

            Rectangle2D.Double shape =
                new Rectangle2D.Double((fullWidth - imgWidth) / 2, (fullHeight - imgHeight) / 2, imgWidth, imgHeight);

            Area bleedArea = new Area( new Rectangle( fullWidth, fullHeight ) );
            bleedArea.subtract(new Area(shape));
            gfx.setColor( new Color( 100, 100, 100, 100 ) );
            gfx.fill( bleedArea );
            gfx.setColor( new Color( 10, 10, 10, 100 ) );
            gfx.draw( shape );
            gfx.dispose();
        }

        // A null img gives null here, which loadPage treats as no overlay.
        retval = bufImg;
      }

      return retval;
    }

    /**
     * Returns a message for the wizard to show, or null when the page count is acceptable. A photo
     * book needs two extra pages for its end sheets, so with a lower limit of 20 and an upper
     * limit of 22 the minimum equals the maximum and the exact-count message is chosen, quoting
     * 20. Without limits, only an empty strip is rejected.
     */
    protected String validateContents(Component component, Object o)
    {
        int pageCount = listModel.size();

        if( bookHasLimits ) {
          int minPageCount = bookLowLimit;
          // Add end pages
          Object photoBook = getWizardData("PhotoRadioButton");
          boolean isPhotoBook = (photoBook != null && photoBook.equals(Boolean.TRUE));
          if (isPhotoBook)
          {
            minPageCount += 2;
          } 

          if( pageCount < minPageCount || pageCount > bookTopLimit) {

            if( minPageCount == bookTopLimit ) {
              return Res.format("wizard.book.pages.musthave", bookLowLimit);
            } else {
              if( pageCount < minPageCount ) {
                return Res.format("wizard.book.pages.min", bookLowLimit);
              } else {
                if( pageCount > bookTopLimit) {
                  return Res.format("wizard.book.pages.max", bookTopLimit);
                }
              }
            }
          }

        } else if( pageCount <= 0 ) {
          return Res.get("wizard.book.pages.select");
        }

        return null;
    }

    public static String getDescription()
    {
        return( "Page Order" );
    }

    /**
     * Turns a strip selection into the left slot index of the spread that shows it. Without a
     * photo book, slots are offset by the cover and inside cover, so index 0 gives -1 + 2 = 1 and
     * indexes 1 and 2 both give 3. In a photo book, index 0 gives -1, and indexes 2 and 3 both
     * give 3.
     */
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        int index = pageList.getSelectedIndex();
        if (index >= 0)
        {
            int leftIndex = index;

            if (!e.getValueIsAdjusting())
            {
                int increment;
                if (this.photoRadioSelected)
                {
                    if (index == 0 || index % 2 != 0)
                    {
                        leftIndex--;
                    }

                    increment = 0;

                    if (leftIndex >= 0)
                    {
                        // If we have any page - this is always right
                        increment++;                    

                        // Selecting the last page in a photo book moves two further slots, past
                        // the inserted padding and end sheet.
                        if (pageList.getSelectedIndex() >= (listModel.getSize() - 1))
                        {
                            increment += 2;
                        }
                    }
                }
                else
                {
                    increment = 2;
                    if (index == 0 || index % 2 == 0)
                    {
                        leftIndex--;
                    }
                }

                leftIndex += increment;

                bookPanel.setLeftPageIndex(leftIndex);
                bookPanel.repaint();
            }
        }

        // Updated on every event, including adjusting ones, so the buttons track the selection.
        addBlankButton.setEnabled(pageList.getSelectedIndex() >= 0);
        deleteButton.setEnabled(pageList.getSelectedIndex() >= 0);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Insert and delete need a selection; the bleed toggle below does not.
        int selectedIndex = pageList.getSelectedIndex();
        if (selectedIndex >= 0)
        {
            Map m = getWizardDataMap();
            int i;
            if (e.getSource() == this.addBlankButton)
            {
                // Shifts "Order:i" to i + 1 from the end down to the selection, so no key is
                // overwritten before it moves. For example, with 5 pages and selection 2, keys 4,
                // 3 and 2 move to 5, 4 and 3, and "Order:2" becomes "-1". renderingPage then
                // rebuilds the strip from these keys.
                log.debug("Inserting a blank page at: " + selectedIndex);
                int index = listModel.size() - 1;
                // Shift everything to the next page
                for (i = index; i >= selectedIndex; i--)
                {
                    String key = "Order:" + i;
                    Object bVal = m.get(key);
                    m.remove(key);
                    m.put("Order:" + (i + 1), bVal);
                }
                m.put("Order:" + selectedIndex, "-1");
                orderChanged = true;
                renderingPage();
                pageList.setSelectedIndex(selectedIndex);
            }
            else if (e.getSource() == deleteButton)
            {
                // Clears the deleted page's "Page:n" flag so it no longer counts as selected.
                // Blank pages have no description and have no flag to clear.
                ImageIcon pageImage = null;
                if( (pageImage = (ImageIcon) listModel.getElementAt(selectedIndex)) != null ) {
                  String description = pageImage.getDescription();
                  if( description != null ) {
                    i = Integer.valueOf( description );
                    String key = "Page:" + (i + 1);
                    log.debug("Remove index: " + selectedIndex + ", key: " + key + ", value: " + m.get(key));
                    m.remove(key);
                    m.put(key, Boolean.FALSE);
                  }
                }

                // The strip shrinks by one, so the last order key is dropped; rebuildPageSlots
                // rewrites keys 0 to size-1 from the shortened strip.
                int index = listModel.size() - 1;
                m.remove("Order:" + index);

                orderChanged = true;
                listModel.removeElementAt(selectedIndex);
                rebuildPageSlots(m);
                bookPanel.repaint();
            }
        }

        if (e.getSource() == bleedCheckBox)
        {
            // Re-sets the current left index and repaints so the spread is drawn again under the
            // new checkbox state, which loadPage reads.
            int leftIndex = bookPanel.getLeftPageIndex();
            bookPanel.setLeftPageIndex(leftIndex);
            bookPanel.repaint();
        }
    }

    /**
     * Going back clears the saved order, so the next buildPageList starts again from the "Page:n"
     * flags. After a user edit this is done only when the user confirms; cancelling keeps the
     * wizard on this page.
     */
    public WizardPanelNavResult allowBack(String stepName, Map map, final Wizard wizard)
    {
        WizardPanelNavResult retval = WizardPanelNavResult.REMAIN_ON_PAGE;

        // Check to make sure it is ok to go back a page
        if (orderChanged)
        {
            int option =JOptionPane.showConfirmDialog(this, "Accessing the previous page will reset your page order.",
                "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

            if (option == JOptionPane.OK_OPTION)
            {
                clearPageOrder(map);
                retval = WizardPanelNavResult.PROCEED;
            }
        }
        else
        {
            // Remove order
            clearPageOrder(map);
            retval = WizardPanelNavResult.PROCEED;
        }

        return retval;
    }

    /**
     * Removes "Order:0", "Order:1" and so on up to the first missing key, so the keys must be
     * consecutive from 0.
     */
    private void clearPageOrder(Map map)
    {
        int index = 0;
        Object bVal = map.get("Order:" + index);
        while (bVal != null)
        {
            map.remove("Order:" + index);
            bVal = map.get("Order:" + (++index));
        }

        orderChanged = false;
    }

    /**
     * Sets the captions under the spread from the book panel's left index. Slot numbers are shown
     * minus one, so left index 3 reads as page 2. Slot 1 and the next-to-last slot are left
     * without a caption; the last slot reads "Back Cover" and slot 0 reads "Cover".
     */
    public void updateCurrentPageName()
    {
        int leftIndex = bookPanel.getLeftPageIndex();
        int rightIndex = leftIndex + 1;


        if (leftIndex > 0 && leftIndex < pageSlots.size())
        {
            if (leftIndex == pageSlots.size() - 1)
            {
                leftPageLabel.setText("Back Cover");
            }
            else if (leftIndex != 1)
            {
                leftPageLabel.setText(MessageFormat.format(Res.get("PageSelectionPanel.Page"), (leftIndex - 1)));
            }
            else
            {
                leftPageLabel.setText("");
            }
        }
        else
        {
            leftPageLabel.setText("");
        }

        if (rightIndex >= 0 && rightIndex < pageSlots.size())
        {
            if (rightIndex == 0)
            {
                rightPageLabel.setText("Cover");
            }
            else if (rightIndex != pageSlots.size() - 2)
            {
                rightPageLabel.setText(MessageFormat.format(Res.get("PageSelectionPanel.Page"), (rightIndex - 1)));
            }
            else
            {
                rightPageLabel.setText("");
            }
        }
        else
        {
            rightPageLabel.setText("");
        }
    }

    /**
     * Moves a strip entry by inserting it at the target before removing the source, so one index
     * is bumped to allow for the shift. Moving 1 to 3 in a, b, c, d, e inserts at 4 and then
     * removes 1, giving a, c, d, b, e. Moving 3 to 1 inserts at 1 and removes 4, giving a, d, b,
     * c, e.
     */
    public void moveColumn( int fromIndex, int toIndex )
    {
        int colFromIndex = fromIndex;
        int colToIndex = toIndex;

        if( fromIndex != toIndex ) {
          // This refers to an order index

          Object pageObject = listModel.getElementAt(fromIndex);

          if( fromIndex > toIndex ) {
            colFromIndex++;
          } else {
            colToIndex++;
          }

          listModel.insertElementAt(pageObject, colToIndex);
          listModel.removeElementAt(colFromIndex);

          if( log.isDebugEnabled() ) {
            log.debug("Move page " + fromIndex + " to " + toIndex);
          }

          addBlankButton.setEnabled(true);
          deleteButton.setEnabled(true);
          orderChanged = true;
          // Writes the new order to the map and rebuilds the spread slots to match.
          rebuildPageSlots( getWizardDataMap() );

          bookPanel.repaint();
        }
    }

    /**
     * Turns raw mouse events on the strip into drag calls on the drop helper, so a plain click
     * still selects a page without starting a drag.
     */
    static final class PageDragHandler extends MouseInputAdapter
    {
        private PageTable.DropSmoother smoother;
        private boolean dragging;
        /**
         * Press location, used both as the drag threshold origin and as the drag start point.
         */
        private Point pressPoint;

        public PageDragHandler(PageTable.DropSmoother smoother)
        {
            this.smoother = smoother;
        }

        @Override
        public final void mouseMoved(MouseEvent e)
        {
        }

        @Override
        public final void mousePressed(MouseEvent e)
        {
            pressPoint = e.getPoint();
        }

        @Override
        public final void mouseReleased(MouseEvent e)
        {
            if (dragging)
            {
                smoother.endDrag(e.getPoint());
                dragging = false;
            }
        }

        @Override
        public final void mouseDragged(MouseEvent e)
        {
            if (!dragging)
            {
                Point currentPoint = e.getPoint();
                // A drag begins only once the pointer is more than 5 pixels from the press point,
                // and it starts from the press point rather than the current one.
                if (pressPoint.distance(currentPoint) > 5.0D)
                {
                    smoother.startDrag(pressPoint);
                    dragging = true;
                }
            }

            if (dragging)
            {
                smoother.setInsertionLocation(e.getPoint());
            }
        }

        @Override
        public final void mouseExited(MouseEvent e)
        {
            if (dragging)
            {
                // Leaving the strip during a drag clears the insertion index to -1; re-entering
                // sets it again from the pointer.
                smoother.setInsertionIndex(-1);
            }
        }

        @Override
        public final void mouseEntered(MouseEvent e)
        {
            if (dragging)
            {
                smoother.setInsertionLocation(e.getPoint());
            }
        }
    }
}
