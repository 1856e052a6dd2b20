/*
 * Shows a scrollable grid of page thumbnails, four per row, each with a full-size checkbox, beside
 * a page-range text field and Select/Clear buttons, and keeps the two views of the selection in
 * step. The checkboxes hold the selection. Their item events call updatePageRangeText, which
 * renders getPrintRange into every registered range field. Typed text goes through
 * PageRangeVerifier, which parses it with PageRanges and sets the checkboxes. Thumbnails are
 * created once, in the finished step of buildPagesList's worker, after which
 * LIST_COMPLETE_PROPERTY fires; selection, flip and mirror changes are announced through
 * SELECTION_CHANGED_PROPERTY.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.InfiniteProgressPanel;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

import javax.print.attribute.standard.PageRanges;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * This is part of the wizard/step.
 *
 */
public class PageSelectionPanel extends JPanel implements ActionListener, ItemListener {
    /**
     * Every field made by createPageRangeField is registered here; updatePageRangeText and
     * setPageRange write to all of them, but isPageRangeValid checks only the first.
     */
    private ArrayList<JTextField> pageRangeFields;
    private JButton selectButton, clearButton;
    private WizardDialogInterface wizard;
    /**
     * Index t holds the thumbnail for page t+1; it stays empty until the build in buildPagesList
     * finishes, so counts are zero and getPrintRange returns null before then.
     */
    private ArrayList<PageThumbnail> pages;
    /**
     * Stays null until the worker's finished step lays out the grid; buildPagesList uses that to
     * run the build only once.
     */
    private Box pagesBox;
    private JScrollPane scrollPane;
    /**
     * Shown in the viewport while the grid is being built, then replaced by pagesBox.
     */
    private InfiniteProgressPanel progressPanel;
    
    public static final int THUMBNAIL_WIDTH = 125;
    public static final int THUMBNAIL_HEIGHT = 125;
    
    /**
     * Used as preferred, minimum and maximum size of every thumbnail so box layouts never stretch
     * or shrink them.
     */
    private static final Dimension thumbnailSize = new Dimension(THUMBNAIL_WIDTH,THUMBNAIL_HEIGHT);
    /**
     * Range to preselect when thumbnails are first created; the build sets it back to null so it
     * is applied only once.
     */
    private String rangeText=null;
    
    /**
     * Initial checked state given to every new thumbnail checkbox; filled in by the resource
     * injector in the constructor.
     */
    @InjectedResource(key="PageSelectionPanel.pageSelected")
    private boolean pageSelected;
    
    /**
     * Read only when a thumbnail is constructed, so changing it affects thumbnails built
     * afterwards and not existing ones.
     */
    public boolean showFlipButtons=false;
    
    static Logger logger = Logger.getLogger(PageSelectionPanel.class);
    
    /**
     * No initial range, so thumbnails start in the injected pageSelected state.
     */
    public PageSelectionPanel(WizardDialogInterface wdi) {
        this(wdi,null);
    }
    
    /**
     * 
     * @param wdi a WizardInterface (wizard/step) instance
     * @param pageRange a print range to show as selected, or null to show none.
     */
    public PageSelectionPanel(WizardDialogInterface wdi,String pageRange) {
        wizard = wdi;
        pages = new ArrayList();
        rangeText=pageRange;
        Border b;
        pageRangeFields = new ArrayList();
        
        try {
            // Injection comes before buildPagesList so the thumbnails it creates read the injected
            // pageSelected value.
            ResourceInjector.get().inject(this);
            this.setLayout(new BorderLayout(0,15));
            this.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            
            // thumbnails panel
            String s = Res.format("PageSelectionPanel.PleaseWait",Res.get("Common.project"),Res.get("PageSelectionPanel.PageIsLoaded"));
            progressPanel = new InfiniteProgressPanel(s,14);
            scrollPane = new JScrollPane();
            
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.getViewport().setBackground(UIManager.getColor("Table.background"));
            // One scroll step is one thumbnail row plus the 10-pixel strut placed between rows:
            // 125 + 10 = 135.
            scrollPane.getVerticalScrollBar().setUnitIncrement(THUMBNAIL_HEIGHT+10);
            // fixed preferred size for the scroll pane
            scrollPane.setPreferredSize(new Dimension(535,312));
            
            JPanel pagePreviews = new JPanel(new BorderLayout(0,15));
            pagePreviews.add(scrollPane,BorderLayout.CENTER);
            
            JLabel rangeLabel = new JLabel(Res.get("dialog.print.label.range"));
            // Created before any thumbnails exist, so getPrintRange is null and the field starts
            // empty; it becomes the first registered range field, the one isPageRangeValid checks.
            JTextField rangeField = createPageRangeField();
            
            // config info label
            JLabel rangeInfo = new JLabel(Res.get("dialog.print.label.range.desc"));
            // Left inset is the label text width plus the 5-pixel strut that follows the label, so
            // the description lines up under the text field.
            b = BorderFactory.createEmptyBorder(3,(rangeInfo.getFontMetrics(rangeLabel.getFont()).stringWidth(rangeLabel.getText()))+5,0,0);
            rangeInfo.setBorder(b);
            JPanel configSettingPanel = new JPanel(new BorderLayout());
            configSettingPanel.add(rangeInfo,BorderLayout.SOUTH);
            pagePreviews.add(configSettingPanel,BorderLayout.SOUTH);
            
            this.add(pagePreviews,BorderLayout.CENTER);
            
            // page range panel
            Box rangePanel = Box.createHorizontalBox();
            rangePanel.add(rangeLabel);
            rangePanel.add(Box.createHorizontalStrut(5));
            rangePanel.add(rangeField);
            rangePanel.add(Box.createHorizontalGlue());
            
            // selection buttons
            selectButton = new JButton(Res.get("dialog.print.button.select"));
            selectButton.addActionListener(this);
            logger.debug("Select button state: "+selectButton.isEnabled());
            rangePanel.add(selectButton);
            rangePanel.add(Box.createHorizontalStrut(5));
            clearButton = new JButton(Res.get("dialog.print.button.clear"));
            clearButton.addActionListener(this);
            rangePanel.add(clearButton);
            
            // A BorderLayout add with no constraint places the range row in the centre, above the
            // description in the south.
            configSettingPanel.add(rangePanel);
            
            // Starts the one-time thumbnail build; the progress panel shows until it finishes.
            buildPagesList();
            
        } catch (Throwable t) {
            // Any failure while building the panel goes to ErrorHandler and the constructor
            // returns normally, possibly with parts not added.
            ErrorHandler.handleError(t);
        }
    }
    
    /**
     * Running the verifier has side effects: valid text is re-applied to the checkboxes, empty
     * text is refilled from them, and bad text shows a warning dialog.
     */
    public boolean isPageRangeValid() {
        return pageRangeFields.get(0).getInputVerifier().verify(pageRangeFields.get(0));
    }
    /**
     * Fired with new value true once the thumbnail grid is in the viewport.
     */
    public static final String LIST_COMPLETE_PROPERTY = "listComplete";
    /**
     * The worker's construct does nothing; all thumbnail creation and layout happen in its
     * finished step.
     */
    public void buildPagesList() {

// @todo check if list does not have pages, and hardcode... if we have an empty pdf?

        SwingWorker builder = new SwingWorker() {
            // No background work; returns at once so finished can run.
            public final Object construct() {
                return null;
            }

            // Takes the page count, creates thumbnails on the first call, preselects the pages in
            // rangeText, and lays them out in a new pagesBox of rows of four.
            private Object buildOnUiThread() {



                PageRanges pr=null;

                int pageCount=6; // default when there is no main dialog

                if(null != Builder.mainDialog) {
                    // page count from the main dialog's page table list model
                    pageCount=Builder.mainDialog.getPageTable().getJList().getModel().getSize();
                }
                // One row more than the pages need: 6 pages give ceil(6 / 4.0) = 2, plus 1 = 3
                // rows, the last made only of struts.
                int rowCount=(int)Math.ceil(pageCount/4.0)+1;
                if(rangeText!=null && rangeText.length()>0) {
                    // Malformed rangeText makes the PageRanges constructor throw, which leaves
                    // this method before any thumbnail is made.
                    pr=new PageRanges(rangeText);
                    }
                // Thumbnails already in the list are kept and only laid out again.
                if(pages.isEmpty()) {
                    pages.ensureCapacity(pageCount);
                    for(int t=0; t<pageCount; t++) {
                        PageThumbnail f=new PageThumbnail(t+1);
                        // Page numbers are 1-based, so loop index t is page t+1 both in the list
                        // and in the range test.
                        if(pr!=null&& pr.contains(t+1)) {
                            f.setSelected(true);
                            }
                        pages.add(f);
                    }
                }
                // 1-based number of the next page to place; pages.get(pc - 1) maps it back to a
                // list index.
                int pc=1;
                pagesBox = Box.createVerticalBox();
                pagesBox.add(Box.createVerticalStrut(2));
                pagesBox.setBackground(UIManager.getColor("Table.background"));
                Box b;
                for(int row=0; row<rowCount; row++) {
                    b = Box.createHorizontalBox();
                    b.add(Box.createHorizontalStrut(2));
                    // Four cells per row, each followed by a 4-pixel strut; after the 2-pixel lead
                    // the row is 2 + 4 × (125 + 4) = 518 pixels wide before the glue.
                    for(int t=0; t<4; t++) {
                        if(pc<=pageCount) {
                            b.add(pages.get(pc-1));
                            pc++;
                        } else {
                            //dummy strut
                            b.add(Box.createHorizontalStrut(PageSelectionPanel.THUMBNAIL_WIDTH));
                        }
                        b.add(Box.createHorizontalStrut(4));
                    }
                    b.add(Box.createHorizontalGlue());
                    pagesBox.add(b);
                    pagesBox.add(Box.createVerticalStrut(10));
                }
                // if we have less than one row
                // still need to add strut
                if(pageCount<=4)
                    pagesBox.add(Box.createVerticalStrut(THUMBNAIL_HEIGHT));

                // The initial range is used once; any later layout keeps the selection already on
                // the checkboxes.
                rangeText=null;
                return null;
            }

            // Runs the layout, swaps the progress panel for the grid, writes the derived range
            // into the fields and sets the buttons before announcing completion.
            public final void finished() {
                buildOnUiThread();
                progressPanel.stop();
                scrollPane.setViewportView(pagesBox);
                // Rewrites the range fields from the checkboxes, so a preselected range appears in
                // the text form that getPrintRange produces.
                updatePageRangeText();

                PageRanges selectedRange=getPrintRange();

                // With no page checked only Select is enabled; with any page checked, even a
                // partial selection, only Clear is.
                if(selectedRange==null) {
                    selectButton.setEnabled(true);
                    clearButton.setEnabled(false);
                } else {
                    //we have a print range
                    selectButton.setEnabled(false);
                    clearButton.setEnabled(true);
                }
                // An old value of null means PropertyChangeSupport always delivers the event.
                PageSelectionPanel.this.firePropertyChange(LIST_COMPLETE_PROPERTY,null,true);
            }
        };
        // The build runs only while pagesBox is unset. finished assigns it, so later calls do
        // nothing.
        if(pagesBox==null) {
            // Sized to the scroll pane's preferred size so the spinner fills the visible area
            // while the worker runs.
            progressPanel.setSize(scrollPane.getPreferredSize());
            scrollPane.setViewportView(progressPanel);
            progressPanel.start();
            
            // prefetch the page image and cache it
            if(Builder.mainDialog != null)
                Builder.mainDialog.getPageTable().savePageButtonImage();
            // The grid replaces the progress panel in the worker's finished step.
            builder.start();
        }
    }
    
    /**
     * The array is sized by getSelectionCount and filled in list order, so page numbers come out
     * ascending: with pages 2 and 5 checked it is {2, 5}, and it is empty when nothing is checked.
     */
    public int[] getSelectedPageNumbers() {
        int x=0;
        int[] result=new int[getSelectionCount()];
        
        PageSelectionPanel.PageThumbnail f;
        for(int t=0; t<pages.size(); t++) {
            f=pages.get(t);
            if(f.isSelected())
                result[x++]=f.getPageNumber();
        }
        return result;
    }
    
    /**
     * @param pageIndex zero based index of page
     * @param flipState 
     */
    public void setPageFlipped(int pageIndex, boolean flipState) throws IndexOutOfBoundsException {
        // Only stores the flag, with no repaint and no property change, unlike a click on the flip
        // button; a bad index throws from pages.get.
        PageSelectionPanel.PageThumbnail f = pages.get(pageIndex);
        f.flipped=flipState;
    }
    /**
     * An index at or past the end gives false; a negative index still reaches pages.get and
     * throws.
     */
    public boolean isPageFlipped(int pageIndex) throws IndexOutOfBoundsException {
        if(pageIndex<pages.size())
            return pages.get(pageIndex).isFlipped();
        else return false;
    }
    /**
     * Like setPageFlipped but for the mirror flag: no repaint and no event.
     */
    public void setPageMirrored(int pageIndex, boolean mirrorState) throws IndexOutOfBoundsException {
        PageSelectionPanel.PageThumbnail f = pages.get(pageIndex);
        f.mirrored=mirrorState;
    }
    public boolean isPageMirrored(int pageIndex) throws IndexOutOfBoundsException {
        if(pageIndex<pages.size())
            return pages.get(pageIndex).isMirrored();
        else return false;
    }
    /**
     * Walks the thumbnails in order, building range text in which an open "n-" marks a run that
     * may continue; tp is the last checked page number seen. Checked pages 1,2,3,5,7,8 build "1-",
     * "1-2", "1-3", "1-3,5-", "1-3,5,7-", "1-3,5,7-8". Returns null when nothing is checked.
     */
    public PageRanges getPrintRange() {
        StringBuilder selections = new StringBuilder();
        int tp = -1;
        PageSelectionPanel.PageThumbnail f;
        char c;
        for(PageSelectionPanel.PageThumbnail f2 : pages) {
            f=f2;
            int pn=f.getPageNumber();
            if(f.isSelected()) {
                if(tp==-1) {
                    // new list
                    selections.append(pn);
                    selections.append("-");
                } else {
                    // we have a starting
                    if(tp+1==pn) {
                        // just continue if sequential
                        c=selections.charAt(selections.length()-1);
                        if(Character.isDigit(c)){
                            // The run already has an end, so the digits after the last '-' are
                            // replaced with the new end: "1-12" becomes "1-13".
                            selections.replace(selections.lastIndexOf("-")+1,selections.length(),String.valueOf(pn));
                        } else if(c=='-') {
                            // An open "n-" gets its first end.
                            selections.append(pn);
                            }
                    } else {
                        // not sequential, add a comma and start again
                        c=selections.charAt(selections.length()-1);
                        if(Character.isDigit(c)) {
                            // After a closed run, a comma starts a new open run.
                            selections.append(",");
                            selections.append(pn);
                            selections.append("-");
                        } else if(c=='-') {
                            // An open "n-" was a single page, so its '-' becomes the separator:
                            // "5-" becomes "5,7-".
                            selections.replace(selections.length()-1,selections.length(),",");
                            selections.append(pn);
                            selections.append("-");
                        }
                    }
                }
                // Only checked pages update tp, so an unchecked page in between breaks the run,
                // because pn then differs from tp + 1.
                tp=pn;
            }
        }
        if(selections.length()==0) {
            logger.debug("Page range is empty.");
            return null;
        }
        // A trailing open run is a single page, so "4-" becomes "4".
        if(selections.charAt(selections.length()-1)=='-') {
            selections.deleteCharAt(selections.length()-1);
        }
        logger.debug("Page range: "+selections.toString());
        return new PageRanges(selections.toString());
    }
    
    /**
     * Buttons are told apart by action command, which defaults to the button text, so it is
     * compared with the same resource strings used as their labels.
     */
    public void actionPerformed(ActionEvent events) {
        // user clicked select/clear
        String  command=events.getActionCommand();
        if(command.equals(Res.get("dialog.print.button.select"))) {
            // user clicked select all
            selectAllPages(true);
            selectButton.setEnabled(false);
            clearButton.setEnabled(true);
            // Refreshes the text even when selectAllPages fired no item event because the last
            // page already had the target state.
            updatePageRangeText();
        } else if(command.equals(Res.get("dialog.print.button.clear"))) {
            // user clicked deselect all
            selectAllPages(false);
            selectButton.setEnabled(true);
            clearButton.setEnabled(false);
            updatePageRangeText();
        }
        // Fires for every action with the checked page numbers; a select or clear that changed the
        // last page has already fired one from itemStateChanged as well.
        firePropertyChange(SELECTION_CHANGED_PROPERTY,null,getSelectedPageNumbers());
    }
    public static final String SELECTION_CHANGED_PROPERTY = "selectionChanged";
    /**
     * Listeners on all but the last checkbox are removed while they change, so at most one item
     * event fires, and only if the last page's state actually changes. An empty list returns
     * without changes.
     */
    public void selectAllPages(boolean state) {
        if(pages.isEmpty()) return;
        for(int t=0; t<pages.size()-1; t++) {
            pages.get(t).checkBox.removeItemListener(this);
            pages.get(t).setSelected(state);
            pages.get(t).checkBox.addItemListener(this);
        }
        //last page keeps its listener so the range is updated once
        pages.get(pages.size()-1).setSelected(state);
    }
    
    /**
     * Writes the text into every range field and runs each field's verifier, which applies it to
     * the checkboxes; bad text shows the warning dialog once per field.
     */
    public void setPageRange(String range) {
        
        for(JTextField f : pageRangeFields) {
            f.setText(range);
            f.getInputVerifier().verify(f);
        }
    }
    private void updatePageRangeText() {
        PageRanges pr = getPrintRange();
        // No selection yields an empty string rather than null.
        String r = pr != null ? pr.toString() : "";
        for(JTextField f : pageRangeFields) {
            f.setText(r);
        }
    }
    public int getSelectionCount() {
        int count=0;
        for(int t=0; t<pages.size(); t++) {
            if(pages.get(t).isSelected())count++;
        }
        return count;
    }
    /**
     * Zero until the thumbnails are built.
     */
    public int getPageCount() {
        return pages.size();
    }
    
    /**
     * Each call makes another range field that is registered and kept in step with the checkboxes;
     * it starts with the current range, which is empty before the build.
     */
    public JTextField createPageRangeField() {
        JTextField rangeField = new JTextField(15);
        // Setting the maximum to the preferred size keeps the horizontal Box from stretching the
        // field.
        rangeField.setMaximumSize(rangeField.getPreferredSize());
        
        PageRanges pr = getPrintRange();
        rangeField.setText(pr!=null ? pr.toString() : "");
        // The verifier also runs when the field is about to lose focus; a false result keeps the
        // focus in the field.
        rangeField.setInputVerifier(new PageRangeVerifier());
        rangeField.addKeyListener(new KeyAdapter() {
            public final void keyReleased(KeyEvent e) {
                if(e.getKeyCode()==KeyEvent.VK_ENTER) {
                    // The check uses the first registered field; a failed check empties the field
                    // that got the key.
                    if(!isPageRangeValid()) {
                        ((JTextField)e.getSource()).setText("");
                    }
                    // Fires even after an invalid entry, reporting the selection as it now stands.
                    firePropertyChange(SELECTION_CHANGED_PROPERTY,null,getSelectedPageNumbers());
                    
                }
            }
        });
        pageRangeFields.add(rangeField);
        return rangeField;
    }
    
    /**
     * Keeps button states and range text in step with single checkbox toggles, and fires
     * SELECTION_CHANGED_PROPERTY for every item event received.
     */
    public void itemStateChanged(ItemEvent e) {
        if(e.getStateChange()==ItemEvent.SELECTED) {
            if(e.getSource() instanceof JCheckBox) {
                clearButton.setEnabled(true);
                // A count equal to the list size means every page is checked.
                if(getSelectionCount()==pages.size()) {
                    // all pages are selected user has to clear selection to select again
                    selectButton.setEnabled(false);
                }
                // the range changed
                updatePageRangeText();
            }
        } else if(e.getStateChange()==ItemEvent.DESELECTED) {
            if(e.getSource() instanceof JCheckBox) {
                selectButton.setEnabled(true);
                if(getSelectionCount()==0) {
                    // no pages are selected, nothing left to clear
                    clearButton.setEnabled(false);
                }
                updatePageRangeText();
            }
        }
        firePropertyChange(SELECTION_CHANGED_PROPERTY,null,getSelectedPageNumbers());
    }
    
    /**
     * Parses range text and applies it to the checkboxes; owner is the enclosing panel, whose
     * pages and buttons it changes.
     */
    final class PageRangeVerifier extends InputVerifier {
        private PageSelectionPanel owner;
        
        private PageRangeVerifier(){
            owner=PageSelectionPanel.this;
        }
        public final boolean verify(JComponent c) {
            // The cast assumes the verifier is installed only on text fields, as
            // createPageRangeField does.
            JTextField f = (JTextField)c;
            String text = f.getText();
            if (text.length() == 0) {
                // empty range: refill the text from the current checkboxes
                updatePageRangeText();
                return true;
            }
            
            try {
                // Malformed text makes PageRanges throw; the catch below turns that into a warning
                // and a false result.
                PageRanges r = new PageRanges(text);
                
                int[][] pr = r.getMembers();
                
                //clear current selection
                for(int t=0; t<owner.pages.size(); t++) {
                    // Listeners are detached while clearing so unchecking fires no item events.
                    owner.pages.get(t).checkBox.removeItemListener(owner);
                    owner.pages.get(t).setSelected(false);
                    owner.pages.get(t).checkBox.addItemListener(owner);
                }
                
                int start;
                int end;
                
                int[] pr2;
                for(int index=0; index<pr.length; index++) {
                    pr2 = pr[index];
                    // A one-element member is a single page.
                    if(pr2.length==1) {
                        start=end=pr2[0];
                    } else {
                        start=pr2[0];
                        end=pr2[1];
                    }
                    // Checking with listeners attached fires itemStateChanged for each page, which
                    // rewrites the text and fires SELECTION_CHANGED_PROPERTY. Pages past the count
                    // are skipped, so "2-4,9" on six pages leaves "2-4" in the field.
                    for(int t=start; t<=end; t++) {
                        if(t<=owner.pages.size()) {
                            PageSelectionPanel.PageThumbnail f2=owner.pages.get(t-1);
                            f2.setSelected(true);
                        }
                    }
                }
                // Both buttons are enabled after any successful parse, whatever ended up selected.
                owner.selectButton.setEnabled(true);
                owner.clearButton.setEnabled(true);
                
            } catch (Exception e) {
                logger.debug("Range verify error",e);
                JOptionPane.showMessageDialog(owner,
                        Res.get("PageSelectionPanel.ValidPageRangeExample"),
                        Res.get("PageSelectionPanel.InvalidFormat"),
                        JOptionPane.WARNING_MESSAGE);
                // False keeps the focus in the field.
                return false;
            }
            return true;
        }
    }
    
    /**
     * One page cell: a fixed-size panel with null layout whose children sit at absolute positions;
     * the checkbox covers the whole cell and the image is drawn by paintComponent.
     */
    final class PageThumbnail extends JPanel {
        private JCheckBox checkBox;
        private JLabel thumbnailLabel;
        private int pageNumber;
        private JPanel flipButton;
        private boolean flipped=false;
        private JPanel mirrorButton;
        private boolean mirrored=false;
        
        public PageThumbnail(int pn) {
            // With a null layout every child needs setBounds.
            super(null);
            this.setPreferredSize(thumbnailSize);
            this.setMinimumSize(thumbnailSize);
            this.setMaximumSize(thumbnailSize);
            this.setBackground(UIManager.getColor("Table.background"));
            this.setBorder(BorderFactory.createLineBorder(Color.lightGray));
            this.pageNumber=pn;
            
            flipButton = new JPanel() {
                // The background follows flipped at every paint, then a vertical line with
                // arrowheads at both ends is drawn over it.
                public final void paint(Graphics bugbuffer) {
                    if(flipped)
                        this.setBackground(Color.GRAY);
                    else
                        this.setBackground(Color.LIGHT_GRAY);
                    
                    super.paint(bugbuffer);
                    bugbuffer.setColor(Color.DARK_GRAY);
                    bugbuffer.drawLine(getWidth()/2,0,getWidth()/2,getHeight());
                    Polygon p = new Polygon();
                    p.addPoint(getWidth()/2,1);
                    p.addPoint(getWidth()/2-2,3);
                    p.addPoint(getWidth()/2+2,3);
                    bugbuffer.drawPolygon(p);
                    p = new Polygon();
                    p.addPoint(getWidth()/2,getHeight()-2);
                    p.addPoint(getWidth()/2-2,getHeight()-4);
                    p.addPoint(getWidth()/2+2,getHeight()-4);
                    bugbuffer.drawPolygon(p);
                }
            };
            // Bottom-right corner of the 125 × 125 cell, left of the mirror button at x 110.
            flipButton.setBounds(95,109,13,13);
            flipButton.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY,1));
            flipButton.setToolTipText("Flip");
            flipButton.addMouseListener(new MouseAdapter() {
                public final void mousePressed(MouseEvent e) {
                    // repaint here is the thumbnail's, so the image is redrawn flipped; the
                    // event's new value is the page number, not the array sent for selection
                    // changes.
                    flipped=!flipped;
                    repaint();
                    PageSelectionPanel.this.firePropertyChange(SELECTION_CHANGED_PROPERTY,null,pageNumber);
                }
            });
            // Added before the checkbox, so it lies above the checkbox for painting and mouse
            // handling.
            if(showFlipButtons)
                this.add(flipButton);
            
            mirrorButton = new JPanel() {
                // Same drawing as the flip button but horizontal, tracking mirrored.
                public final void paint(Graphics bugbuffer) {
                    if(mirrored)
                        this.setBackground(Color.GRAY);
                    else
                        this.setBackground(Color.LIGHT_GRAY);
                    
                    
                    super.paint(bugbuffer);
                    bugbuffer.setColor(Color.DARK_GRAY);
                    bugbuffer.drawLine(0,getHeight()/2,getWidth(),getHeight()/2);
                    Polygon p = new Polygon();
                    p.addPoint(1,getHeight()/2);
                    p.addPoint(3,getHeight()/2-2);
                    p.addPoint(3,getHeight()/2+2);
                    bugbuffer.drawPolygon(p);
                    p = new Polygon();
                    p.addPoint(getWidth()-2,getHeight()/2);
                    p.addPoint(getWidth()-4,getHeight()/2-2);
                    p.addPoint(getWidth()-4,getHeight()/2+2);
                    bugbuffer.drawPolygon(p);
                }
            };
            mirrorButton.setBounds(110,109,13,13);
            mirrorButton.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY,1));
            mirrorButton.setToolTipText("Mirror");
            mirrorButton.addMouseListener(new MouseAdapter() {
                public final void mousePressed(MouseEvent e) {
                    // Like the flip handler: toggles the flag, repaints the thumbnail and fires
                    // with the page number.
                    mirrored=!mirrored;
                    repaint();
                    PageSelectionPanel.this.firePropertyChange(SELECTION_CHANGED_PROPERTY,null,pageNumber);
                }
            });
            if(showFlipButtons)
                this.add(mirrorButton);
            
            // Starts in the injected pageSelected state; any rangeText preselection is applied
            // after construction.
            checkBox = new JCheckBox("",pageSelected);
            checkBox.setOpaque(false);
            checkBox.setVerticalAlignment(SwingConstants.TOP);
            // Covers the whole cell and is transparent, so a click anywhere outside the two small
            // buttons toggles the page.
            checkBox.setBounds(0,0,THUMBNAIL_WIDTH,THUMBNAIL_HEIGHT);
            checkBox.addItemListener(PageSelectionPanel.this);
            checkBox.setName("Page:"+pn);
            this.add(checkBox);
            
            // The label is never added as a child; it only holds the icon and the bounds that
            // paintComponent uses.
            thumbnailLabel = new JLabel();
            thumbnailLabel.setBounds(2,2,THUMBNAIL_WIDTH-4,THUMBNAIL_HEIGHT-4);
            ImageIcon icon = null;
            if(wizard!=null) {
                try{
                    // Errors from the image load go to ErrorHandler and leave the thumbnail
                    // without an image.
                    icon = wizard.getPageImage(pageNumber,THUMBNAIL_WIDTH-4,THUMBNAIL_HEIGHT-4,null,false);
                }catch(Throwable t){
                    ErrorHandler.handleError(t);
                }
            }
            if(icon != null)
            {
                // A narrow image gets label bounds centred horizontally: width 85 gives move (125
                // − 85) / 2 = 20. These bounds set the mirror axis in paintComponent.
                if(icon.getIconWidth()<THUMBNAIL_WIDTH) {
                    int move = (THUMBNAIL_WIDTH-icon.getIconWidth())/2;
                    thumbnailLabel.setBounds(move,0,icon.getIconWidth(),THUMBNAIL_HEIGHT);
                }
                thumbnailLabel.setIcon(icon);
            }
        }
        public final boolean isSelected(){
            return checkBox.isSelected();
        }
        
        public final void setSelected(boolean state) {
            checkBox.setSelected(state);
        }
        
        public final boolean isFlipped() {
            return flipped;
        }
        
        public final boolean isMirrored() {
            return mirrored;
        }
        
        public final int getPageNumber() {
            return pageNumber;
        }
        
        /**
         * Draws the image centred and, if flipped or mirrored, reflected, then draws the
         * page-number badge without reflection.
         */
        public final void paintComponent(Graphics buffer) {
            Graphics2D g = (Graphics2D) buffer;
            AffineTransform old = g.getTransform();
            RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHints(rh);
            super.paintComponent(g);
            
            ImageIcon icon = (ImageIcon)thumbnailLabel.getIcon();
            Rectangle bounds = thumbnailLabel.getBounds();
            if (mirrored || flipped) {
                AffineTransform af = new AffineTransform();
                // Scaling by -1 reflects about the origin, and the translation moves the axis to
                // the middle of the label bounds: drawn x maps to 2·bx + bw − x, so with bounds x
                // 20 and width 85 an image at 20..105 lands on 105..20.
                af.scale(mirrored ? -1 : 1, flipped ? -1 : 1);
                af.translate(mirrored ? -(2 * bounds.x + bounds.width) :  0,
                        flipped  ? -(2 * bounds.y + bounds.height) : 0);
                g.transform(af);
            }
            if(icon != null)
                buffer.drawImage(icon.getImage(),
                    (THUMBNAIL_WIDTH-icon.getIconWidth())/2,
                    (THUMBNAIL_HEIGHT-icon.getIconHeight())/2,
                    null);
            // Restoring the transform keeps the badge and its digits from being reflected.
            g.setTransform(old);
            
            // draw page number
            String s=String.valueOf(pageNumber);
            // The badge is as wide as the digits plus 3 pixels; the oval is 14 pixels tall and
            // sits 3 pixels above the bottom edge.
            int x=3+buffer.getFontMetrics().stringWidth(s);
            int y=14;
            // Dark gray with alpha 190, so the image shows faintly through the badge.
            buffer.setColor(new Color(64,64,64,190));
            buffer.fillOval(3,getHeight()-(y+3),x,y);
            buffer.setColor(Color.GRAY);
            buffer.drawOval(3,getHeight()-(y+3),x,y);
            buffer.setColor(Color.WHITE);
            buffer.drawString(String.valueOf(pageNumber),5,getHeight()-6);
        }
    }
}
