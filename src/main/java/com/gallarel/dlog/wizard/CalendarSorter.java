/*
 * Builds a wizard step for arranging the pages of a calendar. It shows page thumbnails in a list
 * and a two-page preview, and lets the user insert blank pages, delete pages or drag rows into a
 * new order. The wizard data map is the shared state. On the first pass, "Page:n" Boolean entries
 * from an earlier step decide which pages are listed. After that, "Order:i" entries hold each
 * row's source page index, or "-1" for a blank row. buildPageList reads the map into the list
 * model, and syncPageSlots writes the model back into "Order:i" entries and rebuilds the full-size
 * images that the preview reads. Going back clears the order entries.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.book.JBookVPanel;
import com.gallarel.framework.Builder;
import com.gallarel.framework.PageTable;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXLabel;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class CalendarSorter extends SRWizardPage implements ActionListener, ListSelectionListener
{
	
	/**
	 * Full-size image for one list row. A null icon marks a blank row, which the preview draws
	 * through getBlankPage. The id argument is not kept.
	 */
	final class PageSlot  {
		
		private ImageIcon icon;
		
		public PageSlot(String id, ImageIcon icon) {
			
			this.icon = icon;
			
		}
		
	}
	private JBookVPanel  pagePreview;
	private JList      pageList;
	protected DefaultListModel listModel;
	private JScrollPane pageScroll;
	protected JButton   blankPageBtn;
	private JButton   upButton;
	private JButton   downButton;
	protected JButton   deletePageBtn;
	/**
	 * After each syncPageSlots call this has the same size and order as listModel, and the
	 * preview's loadPage indexes it directly.
	 */
	private ArrayList<PageSlot> pageSlots = new ArrayList<PageSlot>();
	/**
	 * Set by blank insert, delete and drag moves. Only allowBack reads it, to ask before
	 * discarding the order, and clearOrder resets it.
	 */
	private boolean orderChanged = false;
	private ImageIcon emptyPageIcon;
	private JCheckBox bleedCheckBox;
	
	/**
	 * These limits bound the row count in padToMinimum and validateContents; the top limit also
	 * picks which position getNicePageImage rotates.
	 */
	protected boolean calendarHasLimits;
	protected int calendarLowLimit;
	protected int calendarTopLimit;
	protected boolean useCustomBackPage;
	/**
	 * True only for the two maximum print sizes tested in jbInit. It switches on odd-page rotation
	 * in the preview and the alternate crop overlay.
	 */
	private boolean specialPrintSize = false;
	public boolean simplePreview;
	
	private static Logger log = Logger.getLogger(PageTable.class);
	
	public CalendarSorter() {
		
		super();
		// Set before loadOptions so that a resource value, when present, overrides this default.
		simplePreview = false;
		try {
			
			setWizardPageBackgroundColor(Color.WHITE);
			// loadOptions must run before jbInit, because the layout and the controls that are
			// added depend on simplePreview.
			loadOptions();
			jbInit();
			
		}catch(Exception ex) {
			ErrorHandler.handleError(ex);
		}
		
		// Deferred to the event thread so the list is filled after construction. Selecting row 0
		// then fires valueChanged, which positions the preview.
		SwingUtilities.invokeLater(new Runnable() {
			
			public final void run() {
				
				buildPageList();
				pageList.setSelectedIndex(0);		
				
			}
		});
		
	}
	/**
	 * A missing key leaves its field at the Java default (false or 0). A non-numeric limit makes
	 * Integer.parseInt throw, and the exception reaches the constructor's handler.
	 */
	protected void loadOptions() {
		
		String temp;
		if((temp = Res.get("Calendar.hasLimit")) != null)
			calendarHasLimits = Boolean.parseBoolean(temp);
		if((temp = Res.get("Calendar.UpperLimit")) != null)
			calendarTopLimit = Integer.parseInt(temp);
		if((temp = Res.get("Calendar.LowerLimit")) != null)
	    	 calendarLowLimit = Integer.parseInt(temp);
		if((temp = Res.get("Calendar.SpecialBackPage")) != null)
	    	 useCustomBackPage = Boolean.parseBoolean(temp);
		if((temp = Res.get("Calendar.useSimplePreview")) != null)
			simplePreview = Boolean.parseBoolean(temp);
	}
	protected void jbInit()  throws Exception  {
		
		this.setLayout(null);
		this.setPreferredSize(new Dimension(500, 430)); 

		int pageVPHeight = 188;
		// Preview width follows the project aspect ratio at a fixed height of 188; for example, a
		// ratio of 1.5 gives 282.
		int pageVPWidth = (int)(188.0 * ProjectDefines.getAspectRatio());
		
		JXLabel header = Utility.getWrappedLabel("Select the Up or Down Arrows to preview pages.",-1);
		header.setFont(headerFont);
		header.setBounds(10, 0, 560, 35);
		header.setVerticalAlignment(SwingConstants.TOP);
		
		Dimension maxSize = ProjectDefines.getMaxPrintSize();
		specialPrintSize = (maxSize.width == 1650 && maxSize.height == 1950) || (maxSize.width == 3000 && maxSize.height == 1500); 
		
		// The preview is fed from pageSlots rather than from files. Out-of-range indexes, or no
		// page location, give null.
		pagePreview = new JBookVPanel(){
		    protected Image loadPage(int index) {

		    	if(this.pageLocation!=null && index >= 0 && index< pageSlots.size()) {
			    	Image fullImage = null;
			   		if(pageSlots.get(index).icon == null) {
			   			// Logically, if there is no image, it's probably a 
			   			// blank page. Check for custom back. 
			   			return getBlankPage(index);
			    	}
			   		else {
			    		fullImage = pageSlots.get(index).icon.getImage();
			   		}
			   		// With the special print size, every odd index is shown turned 180 degrees.
			   		if(specialPrintSize && (index % 2) != 0) {

			   			fullImage = rotatePageImage(fullImage);

			   		}
			    	Image img;
			    	// drawPageWithCrop returns null only for a null source, so a loaded image
			    	// always gets the overlay while the box is ticked.
			    	if(bleedCheckBox.isSelected()) {
						if((img = drawPageWithCrop(fullImage,index)) != null) {
					        return img;
					                					    
					    }

			    	}
			    	return fullImage;
			    	
		    	}
		    	return null;
		    }
   		
		    @Override
		    protected BufferedImage getBlankPage(int index) {
		    	
		    	// With a custom back page, the index one past the last slot is drawn as the
		    	// generated back page, but only if at least one slot exists.
		    	if(useCustomBackPage && pageSlots.size() > 0 && index == pageSlots.size()) {
		    		return getBackPage();
		    	}
		    	return super.getBlankPage(index);
		    }
		};

		listModel = new DefaultListModel();
		pageList  = new JList(listModel);
		
		pageScroll = new JScrollPane(pageList);
		// Cell width plus 4 plus the scroll bar width. The arrows and the preview are placed to
		// the right of this width.
		int panelWidth = PageTable.PageCellWidth + 4 + pageScroll.getVerticalScrollBar().getPreferredSize().width;

		Project proj = Builder.mainDialog.getCommander().getProject();
		String objectFolder = proj.projUtils.getProjectObjectFolder();
		pagePreview.setPages(objectFolder, "", "png", 0, pageVPWidth, pageVPHeight); 
		
		pagePreview.setMargins(0, 0);
		pagePreview.setOpaque(false);
		// -1 leaves no pair shown until valueChanged sets a real position.
		pagePreview.setTopPageIndex(-1);
		pagePreview.setBackground((new Color(0,0,0,0)));
		pagePreview.setBounds(panelWidth + 80, 40, pageVPWidth, 377);
		
		pageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		pageList.setFixedCellWidth(PageTable.PageCellWidth);
		pageList.setFixedCellHeight(PageTable.PageCellHeight);    
		pageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		pageList.setBackground(UIManager.getColor("control"));
		pageList.setSelectionBackground(new Color(67,137,212));
		pageList.setFocusable(false);
		pageList.setRequestFocusEnabled(false);
		((DefaultListCellRenderer)pageList.getCellRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		((DefaultListCellRenderer)pageList.getCellRenderer()).setVerticalAlignment(SwingConstants.CENTER);
		
		pageScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		pageScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		pageScroll.setBounds(10,40,panelWidth,378);
	
		ImageIcon muIcon = new ImageIcon(getClass().getResource("/images/dlg/Up-up.png"));
		upButton = new JButton(muIcon);
		upButton.setBorderPainted(false);
		upButton.setContentAreaFilled(false);
		upButton.setFocusable(false);
		
		ImageIcon mdIcon = new ImageIcon(getClass().getResource("/images/dlg/Down-up.png"));
		downButton = new JButton(mdIcon);
		downButton.setBorderPainted(false);
		downButton.setContentAreaFilled(false);
		downButton.setFocusable(false);
		
		int midPoint = 225;
		// Both arrows are sized from the down icon. The up arrow ends at the 225 midpoint and the
		// down arrow starts 6 pixels below it.
		upButton.setBounds(panelWidth + 20, midPoint - mdIcon.getIconHeight(), mdIcon.getIconWidth(), mdIcon.getIconHeight());
		downButton.setBounds(panelWidth + 20, midPoint + 6, mdIcon.getIconWidth(), mdIcon.getIconHeight());
		
		blankPageBtn = new JButton(new ImageIcon(getClass().getResource("/images/dlg/addblankpage.png")));
		blankPageBtn.setBounds(new Rectangle(10, 383, 36, 36));
		blankPageBtn.setFocusable(false);
		blankPageBtn.setToolTipText("Add a blank page at the selected location");
		blankPageBtn.addActionListener(this);

		deletePageBtn = new JButton(new ImageIcon(getClass().getResource("/images/dlg/deletepage.png")));
		deletePageBtn.setBounds(new Rectangle(50, 383, 36, 36));
		deletePageBtn.setFocusable(false);
		deletePageBtn.setToolTipText("Delete the selected page");
		deletePageBtn.addActionListener(this);
		
		bleedCheckBox = new JCheckBox("Show Bleed Area");
		// In simple mode the blank and delete buttons are not added, so the checkbox takes their
		// spot at x 10 instead of 98.
		if(simplePreview)
			bleedCheckBox.setBounds(10, 383, 140, 36);
		else
			bleedCheckBox.setBounds(98, 383, 140, 36);
		bleedCheckBox.setFocusable(false);
		bleedCheckBox.addActionListener(this);
		
		// The bleed checkbox stays visible unless the resource is present and parses to false.
		boolean showGuide = true;
		String temp;
		if((temp = Res.get("Calendar.showPageGuideOpton")) != null)
			showGuide = Boolean.parseBoolean(temp);
		
		if(showGuide == false) {
			bleedCheckBox.setVisible(false);
		}
		
		this.add(header);
		this.add(pagePreview);
		this.add(upButton);
		this.add(downButton);
		this.add(pageScroll);
		if(!simplePreview) {
			this.add(blankPageBtn);
			this.add(deletePageBtn);
		}
		this.add(bleedCheckBox);
		pageList.addListSelectionListener(this);
		
		// Simple mode offers no editing: no blank or delete buttons and no drag reordering.
		if(!simplePreview) {
			
			// A drop is routed into moveColumn, which updates the list, the slots and the wizard
			// map together.
			PageTable.DropSmoother ts = new PageTable.DropSmoother(pageList) {
				
				protected final void move(int src, int dest) {
					
					moveColumn(src, dest);              
					
				}
			};
			
			ts.vertical = true;
			DragHandler dh = new DragHandler(ts);
			pageList.addMouseListener(dh);
			pageList.addMouseMotionListener(dh);
		}
		
		// The arrows step the preview. Up works only while the top index is 0 or more, and down
		// only while it is below the last slot index; with 5 slots, down stops once the top index
		// reaches 4.
		MouseAdapter listener = new MouseAdapter() {
	          public void mouseClicked(MouseEvent e) {
	        	  if(e.getSource() == upButton)  {
	        		  if(pagePreview.getTopPageIndex() >= 0) {
	        			  pagePreview.previousPage();  
	        		  }
	        	  }
	        	  else if(e.getSource() == downButton) {
	        		  if(pagePreview.getTopPageIndex() < (pageSlots.size()-1) ) {
	        			  pagePreview.nextPage();  
	        		  }
	        	  }
	          }	
		};
		upButton.addMouseListener(listener);
		downButton.addMouseListener(listener);
	}

	
	/**
	 * The list is rebuilt from the wizard map each time this step is rendered, and the first row
	 * is reselected.
	 */
	protected void renderingPage() {
		
		super.renderingPage();
		log.debug("renderingPage page list");
		buildPageList();
		pageList.setSelectedIndex(0);
		
	}
	public void buildPageList() {
		// build simple page list from wizard map.
		buildPageList(getWizardDataMap());
	}

	/**
	 * With no "Order:0" entry, walks "Page:1", "Page:2", ... until a key is missing and lists each
	 * page whose entry is TRUE. Its zero-based index goes into the icon description; for example,
	 * Page:1=TRUE, Page:2=FALSE, Page:3=TRUE gives rows described "0" and "2". Otherwise each
	 * consecutive "Order:i" string gives the source index, and a negative value gives a blank row.
	 */
	public void buildPageList(Map wizMap) {
		
		// Once an order is established this method 
		// is responsible for maintaining it. 
		System.out.println(wizMap);
		int   index;
		Object value;
		int order;
		
		listModel.removeAllElements();
		// These stay disabled until a selection exists; valueChanged turns them back on.
		blankPageBtn.setEnabled(false);
		deletePageBtn.setEnabled(false);
		
		if(wizMap.get("Order:" + 0) == null) {
			index = 0;
			value = wizMap.get("Page:" + (index+1));
			while(value != null) {
				if(value.equals(Boolean.TRUE)) {
					// The icon is the object held by the main page table's list model, so the
					// description is set on that same object.
					ImageIcon rawIcon = getPageImage(index);
					if(rawIcon != null) {
						rawIcon.setDescription("" +index);
						listModel.addElement(rawIcon);
					}
				}
				value = wizMap.get("Page:" + ((++index)+1));
			}
		}
		else {
			index = 0;
			value = wizMap.get("Order:" + 0);
			while(value != null) {
				order = Integer.valueOf((String)value);
				ImageIcon rawIcon;
				if(order < 0)
					rawIcon = getEmptyPageImage(); 
				else 
					rawIcon = getPageImage(order);
				listModel.addElement(rawIcon);
				value = wizMap.get("Order:" + (++index));
			}
			
		}
		// see if we need to add some pages.
		padToMinimum(wizMap);
		syncPageSlots(wizMap);
		
	}
	/**
	 * Runs only when limits apply and the list is not empty. For example, with a low limit of 13
	 * and 10 rows, it appends three blanks at positions 10 to 12 and writes "-1" for Order:10 to
	 * Order:12.
	 */
	private void padToMinimum(Map w) {
		
		int numOfPages = listModel.size();
		if(calendarHasLimits && numOfPages > 0 && numOfPages < calendarLowLimit) {
			log.debug("Add blank pages up to the minimum");
			while(listModel.size() < calendarLowLimit) {
				w.put("Order:" + numOfPages, "-1");
				listModel.insertElementAt(getEmptyPageImage(), numOfPages);
				numOfPages++;			
			}		
		}
	}
	/**
	 *  The wizard map value will conjure an image to populate the list model.
	 *  The list model must push its state to the internal slots.
	 *  This performs a map sync in case it wasn't done elsewhere. 
	 * @param wizMap
	 */
	private void syncPageSlots(Map wizMap) {
		
		// For each row, a null description makes a blank slot and the value "-1". Otherwise the
		// description is parsed as the source index, the full image is loaded with
		// getNicePageImage, and that index is written back. For example, rows [icon "2", empty]
		// give Order:0="2" and Order:1="-1".
		pageSlots.clear();
		ImageIcon value;
		for(int i = 0; i < listModel.size(); i++) {
			Object listData = listModel.getElementAt(i);
			String slotEntry;
			String key = "Order:" + i;
			if((value = (ImageIcon)listData) != null) {
				if((slotEntry = value.getDescription()) == null) {
					pageSlots.add(new PageSlot(null,null));
					slotEntry = "-1";
				}
				else {
					int lookupIndex = Integer.valueOf(slotEntry);
					ImageIcon pageValue = this.getNicePageImage(lookupIndex, i);
					pageSlots.add(new PageSlot("Page:" + i,pageValue));
				}
			}
			else {
				// for safe keeping
				pageSlots.add(new PageSlot(null,null));
				slotEntry = "-1";
			}
			// always yank, replace or inject the wizMap entry
			wizMap.remove(key);
			wizMap.put(key, slotEntry);
		}
		
		// The preview counts every slot only when there is no custom back page and the
		// AddLogoToLastPage feature is on; otherwise it counts one fewer.
		if(!useCustomBackPage && FeatureMap.getInstance().get("AddLogoToLastPage")) {
				
			pagePreview.setNumberOfPages(pageSlots.size());
		}
		else {
			
			 pagePreview.setNumberOfPages((pageSlots.size()-1));
		}
	}

	
	/**
	 * Returns the thumbnail at the given row of the main dialog's page table, or null when there
	 * is no main dialog or no list.
	 */
	public ImageIcon getPageImage(int index) {
		
		ImageIcon retIcon = null;
		
		JList listView = null;
		if(Builder.mainDialog != null) {
			listView = Builder.mainDialog.getPageTable().getJList();
		}
		
		if(listView != null) {
			
			Object value = listView.getModel().getElementAt(index);
			if(value instanceof ImageIcon)
				retIcon = (ImageIcon)value;
			else
				System.err.println("Found non-image cell: " + value.getClass().toString());
		}
		return retIcon;
	}
	/**
	 * Finds the calendar node: when the tree selection is a Page, its parent is used instead. It
	 * then loads the file named by the "pageimage" property of the index-th child from the project
	 * object folder. position is the list row and only decides rotation.
	 */
	public ImageIcon getNicePageImage(int index, int position) {
		
		ImageIcon retIcon = null;
	
		ProjectComponent selectedNode,calNode;
		selectedNode = calNode = Builder.mainDialog.getProjTree().getSelectedNode().getNodeComponent();
		
		// TODO: This is so ugly. The lower level components hold a reference to high level components.
		if(selectedNode instanceof Page)
			calNode = (ProjectComponent) selectedNode.getParent();
		
		
		Project p = ProjectUtils.getCurrentProject(calNode);
		String objFolder = p.projUtils.getProjectObjectFolder();
		
		Page pageNode = (Page)calNode.getSubComponents().get(index);
		String fileName = (String)pageNode.getPropertyValue("pageimage");
		 
		String path;
		try {
			path = objFolder + File.separator + fileName;
			// Toolkit images may load asynchronously; rotatePageImage waits for the pixels before
			// drawing.
			Image img = Toolkit.getDefaultToolkit().createImage(path);
			
			// Rotates the page in list position calendarTopLimit-1, or calendarTopLimit when a
			// custom back page is used. With a top limit of 13 and no custom back, position 12 is
			// rotated. A special print size skips this.
			if(position == (calendarTopLimit-(useCustomBackPage? 0: 1)) && !specialPrintSize)
			{
				// Rotate the last calendar page unless the print size is special
				img = rotatePageImage(img);
				
			}
			
			retIcon = new ImageIcon(img);
		
		} catch (Exception ex) {
			ErrorHandler.handleError(ex);
		}
		
		return retIcon;

	}
	/**
	 * Makes a white image as wide as the preview and half its height. The drawing is turned 180
	 * degrees about the centre, so a logo placed 10 pixels above the bottom edge ends up 10 pixels
	 * below the top, centred and upside down.
	 */
	protected BufferedImage getBackPage() {
		
		BufferedImage backImg;
		Graphics2D g2d;
		
		int w = pagePreview.getWidth();
		int h = pagePreview.getHeight() / 2;
		
		backImg = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
		g2d = (Graphics2D)backImg.getGraphics();
		
		
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, backImg.getWidth(), backImg.getHeight());
		
		AffineTransform origAt = g2d.getTransform();
		
		// rotate 180 degrees around the center
		g2d.rotate(Math.PI, backImg.getWidth()/2, backImg.getHeight()/2);
		
		URL loc;
		
		// This logo may not exist in every build.
		if((loc = getClass().getResource("/images/Toolbar/branding_print.png")) != null) {
			
			ImageIcon logo = new ImageIcon(loc);
			int rw = logo.getIconWidth();
			int rh = logo.getIconHeight();
			
			// scale down logos wider than 70% of the page
		    if(logo.getIconWidth() > backImg.getWidth() * .7) {
		    	double r = (double)rh / (double)rw;
		    	rw =  Math.round((float)(backImg.getWidth() * .7));
		    	rh =  Math.round((float)(rw * r));
		    }
			int xPos = (backImg.getWidth() - rw) / 2;
			int yPos = backImg.getHeight()-rh - 10;
			
			g2d.drawImage(logo.getImage(), xPos, yPos, rw, rh, null);
			
		}
		g2d.setTransform(origAt);
		return backImg;
	}
	/**
	 * Waits through a MediaTracker until the image is loaded, then draws it scaled to the preview
	 * width by half the preview height, turned 180 degrees. The output size never depends on the
	 * source size.
	 */
	protected BufferedImage rotatePageImage(Image img) {
	
		BufferedImage dest;
		Graphics2D g2d;
		
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(img, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			
		}
		
		int w = pagePreview.getWidth();
		int h = pagePreview.getHeight() / 2;
			
		dest = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
		g2d = (Graphics2D)dest.getGraphics();
		
		
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, dest.getWidth(), dest.getHeight());
		
		AffineTransform origAt = g2d.getTransform();
		
		// rotate 180 degrees around the center
		g2d.rotate(Math.PI, dest.getWidth()/2, dest.getHeight()/2);


		g2d.drawImage(img, 0, 0, w, h, null);

		g2d.setTransform(origAt);
		
		return dest;
	}
	
	/**
	 * Built once and shared by every blank row. The net size is PageThumbWidth wide by
	 * PageThumbHeight tall, and the outline is inset one pixel so the right and bottom edges show.
	 */
	public ImageIcon getEmptyPageImage() {
		
		// build once
		if(emptyPageIcon == null) {
				
			int tpw = PageTable.PageThumbHeight;
			int tph = PageTable.PageThumbWidth;
			
			BufferedImage bufImg = new BufferedImage(tph, tpw, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = (Graphics2D)bufImg.getGraphics();
			g2.setColor(new Color(16777215, true));
			g2.fillRect(0, 0, tph, tpw);
			g2.setColor(Color.BLACK);
			g2.drawRect(0, 0, tph - 1, tpw - 1);
			
			emptyPageIcon = new ImageIcon(bufImg);
		}
		return emptyPageIcon;
	}
	/**
	 * Copies the page into an ARGB image of the same size. "four" is 0.125 inch at 300 pixels per
	 * inch, scaled from the maximum print width to this image's width; for example, a 600-wide
	 * image and a max width of 2400 give 600/2400*300*0.125 = 9.375. Square cut-outs of 0.1667
	 * inch, spaced two sides apart, are removed from an inner rectangle. Everything outside that
	 * shape is then shaded grey and the shape is outlined.
	 */
	protected Image drawPageWithCrop(Image srcImg, int pageIndex) {
		
		BufferedImage dest = null;
		if(srcImg != null) {
			
			int panelWidth = srcImg.getWidth(null);
			int panelHeight = srcImg.getHeight(null);

			dest = new BufferedImage(panelWidth, panelHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = dest.createGraphics();

			// draw the main image.
			g2.drawImage(srcImg, 0, 0, null);
			
			int pw = panelWidth;
			int ph = panelHeight;
			
			// find the scale factor.
			// .125 of an inch (for each side) at 300 pixels per inch.
			Dimension maxSize = ProjectDefines.getMaxPrintSize();
			float percentOfPageInches = .125f;
			
			float four = (float)panelWidth / maxSize.width * 300f * percentOfPageInches;

			Area  area,area2;

			if(specialPrintSize) {
				
				// Special sizes inset one "four" per side; with 9.375, round(18.75)=19 gives an
				// inner width of 581 at x 9.
				int innerWidth = pw - Math.round(four*2f);
				int innerHeight = ph - Math.round(four*2f);
				Rectangle2D.Double innerRect = new Rectangle2D.Double((pw - innerWidth) / 2, (ph - innerHeight) / 2, innerWidth, innerHeight);
				
				area = new Area(innerRect);
				
				float bottomMid = (float)pw / maxSize.width * 300f * 0.1667f;
				
				Rectangle2D.Double marker2 = new Rectangle2D.Double(bottomMid, bottomMid,bottomMid,bottomMid);
				if((pageIndex % 2) != 0) {
					// bottom area crop set.
					marker2.y  = ph - (bottomMid * 2f);
				}
				
				while(marker2.x < pw) {
					
					area2 = new Area(marker2);
					marker2.x += (bottomMid * 2f); 
					area.subtract(area2);
				}
		
				// end special context block
			}
			else {
				
				// Other sizes inset two "four" per side horizontally and four vertically, and even
				// or odd pages put the cut-out row just inside the top or bottom of the inner
				// rectangle.
				int innerWidth = pw - Math.round(four*2f*2f);
				int innerHeight = ph - Math.round(four*2f*4f);
				Rectangle2D.Double innerRect = new Rectangle2D.Double((pw - innerWidth) / 2, (ph - innerHeight) / 2, innerWidth, innerHeight);

				area = new Area(innerRect);
				
				float topMid = (float)pw / maxSize.width * 300f * 0.1667f;
				float bottomMid = (float)pw / maxSize.width * 300f * 0.1667f;
				
				Rectangle2D.Double marker = new Rectangle2D.Double(topMid, topMid,topMid,topMid);
				
				// set top or bottom area crop
				if((pageIndex % 2) == 0) {
					// top area crop set.
					marker.y  = innerRect.getBounds().y + topMid;
				}
				else {
					// bottom area crop set.
					marker.y  = innerRect.getBounds().y + innerRect.getBounds().height - (bottomMid * 2f);
				}
				
				while(marker.x < pw) {
					
					area2 = new Area(marker);
					marker.x += (bottomMid * 2f); 
					area.subtract(area2);
				}
				
			}
			
			
			Area paperStuff = new Area(new Rectangle(pw,ph));
			Area outsideRect = new Area(area);
			paperStuff.subtract(outsideRect);
			
			g2.setColor(new Color(100,100,100,100));
			g2.fill(paperStuff);
			g2.setColor(new Color(10,10,10,100));
			g2.draw(area);
			g2.dispose();
		}
		return dest;
		
	}

	/**
	 * With limits, any count from the low limit to the top limit passes. Equal limits get an
	 * exact-count message, and other counts get a minimum or maximum message. Without limits, at
	 * least one row is required.
	 */
	protected String validateContents(Component component, Object event) {
		// special case: we may by blank pages.
		
		int count = this.listModel.size();
		
		if(calendarHasLimits) {
			
			if(count >= (calendarLowLimit) && (count <= calendarTopLimit)) {
				return null;
			}
			if(calendarLowLimit == calendarTopLimit)
				return "Calendars must have " + calendarLowLimit + " pages.";
			
			if(count < calendarLowLimit) {
				return "Calendars must have at least " + calendarLowLimit + " pages.";
			}
			if(count > calendarTopLimit)
				return "Calendars cannot exceed " + calendarTopLimit + " pages.";
			
			return null;
		}
		// non limited projects.
		if(count > 0)
			return null;
		
		return "Select pages associated with this calendar.";
	}
	
	public static String getDescription() {
		return "Page Order";
	}
	/**
	 * Maps the selected row to the preview's top page index. Row 0 and even rows step back one, so
	 * row 0 gives -1, row 3 gives 3 and row 4 gives 3. The buttons are updated even while the
	 * selection is still adjusting.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		
		int currentIndex = pageList.getSelectedIndex();
		
		if(currentIndex >= 0 && !e.getValueIsAdjusting()) {
		
			// used to determine print selection options.
			Object oneSheetsBid = getWizardData("Calendar_1PageOption");
			int backPageTopIndex = currentIndex;
			
			if(oneSheetsBid == null || !oneSheetsBid.equals(Boolean.TRUE)) {
			
				if(currentIndex == 0 || ((currentIndex % 2) == 0)) {
					// move back one slot
					backPageTopIndex -= 1;
				}
			
			}
			else {
				if(currentIndex == 0 || ((currentIndex % 2) == 0)) {
					// move back one slot
					backPageTopIndex -= 1;
				}
			}
			
			// go to top/back page.
			pagePreview.setTopPageIndex(backPageTopIndex);
			pagePreview.repaint();
		}
		
		blankPageBtn.setEnabled(pageList.getSelectedIndex() >= 0);
		deletePageBtn.setEnabled(pageList.getSelectedIndex() >= 0);
		
		
	}
	public void actionPerformed(ActionEvent e) {
		
		int selectedIndex;
		if((selectedIndex = pageList.getSelectedIndex()) >= 0) {
			
			Map dataMap = getWizardDataMap();
			Object source;
			
			if((source = e.getSource()) == blankPageBtn) {
				
				log.debug("Inserting a blank page at: " + selectedIndex);
				
				// shift each order entry at or after the selection up by one
				for(int i = listModel.size()-1; i >= selectedIndex; i--) {
					
					String key = "Order:" + i;
					Object value = dataMap.get(key);
					
					dataMap.remove(key);
					dataMap.put("Order:" + (i+1),value);
				}
				
				dataMap.put("Order:" + selectedIndex,"-1");
					
				orderChanged = true;
				// jog wizard data indices for each item greater than the current.
				buildPageList();
				
				// select the moved least page item.
				pageList.setSelectedIndex(selectedIndex);
				
			}
			else if(source == deletePageBtn) {
				
				// do not refill page flow
				ImageIcon imageIcon = (ImageIcon)listModel.getElementAt(selectedIndex);
				
				if(imageIcon != null) {
					
					String keyIndexId = imageIcon.getDescription();
					
					if(keyIndexId != null) {
						
						int resolveIndex = Integer.valueOf(keyIndexId);
						
						String key = "Page:" + (resolveIndex+1);
						log.debug("Remove index: " + selectedIndex + ", key: " + key + ", value: " + dataMap.get(key));
						
						dataMap.remove(key);
						// Marking the source page FALSE keeps it out of any later rebuild that
						// starts from the Page entries. Blank rows have no description, so only
						// their order entry changes.
						dataMap.put(key, Boolean.FALSE);
					}
					
				}
				// The list shrinks by one and syncPageSlots rewrites Order:0 to n-2, so the
				// highest entry is dropped here.
				dataMap.remove("Order:" + (listModel.size() -1));
				
				orderChanged = true;
				listModel.removeElementAt(selectedIndex);
				
				syncPageSlots(dataMap);
				
				pageList.setSelectedIndex(selectedIndex);
				
			}
		}
		if(e.getSource() == bleedCheckBox) {
			// loadPage reads the checkbox on each call, so the preview is refreshed at its current
			// position instead of moving.
			pagePreview.setTopPageIndex(pagePreview.getTopPageIndex());
			pagePreview.repaint();
		}

	}
	/**
	 * Going back always clears the order entries, so a later visit rebuilds from the Page
	 * selections. The user is asked only if the order was changed here, and cancelling keeps the
	 * user on this step with the map unchanged.
	 */
	public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wd) {
		
		int result;
		if(orderChanged) {
			
			result = JOptionPane.showConfirmDialog(this, "Accessing the previous page will reset your page order.", "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if(result == JOptionPane.OK_OPTION) {
				clearOrder(settings);
				return WizardPanelNavResult.PROCEED;
			}
			else
				return WizardPanelNavResult.REMAIN_ON_PAGE;
			
		}
		clearOrder(settings);
		return WizardPanelNavResult.PROCEED;
	}
	/**
	 * Removes consecutive "Order:i" entries from 0 and stops at the first missing index.
	 */
	private void clearOrder(Map<?,?>settings) {
		
		int index = 0;
		Object value = settings.get("Order:" + 0);
		while(value != null) {
			settings.remove("Order:" + index);
			value = settings.get("Order:" + (++index));
		}
		
		orderChanged = false;

	}
	
	/**
	 * Inserts a copy, then removes the original. For example, [A,B,C,D] moving 3 to 1 inserts D at
	 * 1 and removes index 4, giving [A,D,B,C]. Moving 0 to 2 inserts A at 3 and removes index 0,
	 * giving [B,C,A,D].
	 */
	public void moveColumn(int sourceindex, int destindex) {
		
		int sidx = sourceindex, didx = destindex;
		if(sourceindex != destindex) {
			
			Object value = listModel.getElementAt(sourceindex);
			
			if(sourceindex > destindex) {
				didx = destindex;
				sidx = sourceindex + 1;
			}
			else {
				didx = destindex + 1;
				sidx = sourceindex;
			}
			listModel.insertElementAt(value, didx);
			listModel.removeElementAt(sidx);
			
			if(log.isDebugEnabled()) {
				log.debug("Move page " + sourceindex + " to " + destindex);
			}
			blankPageBtn.setEnabled(true);
			deletePageBtn.setEnabled(true);
			
			orderChanged = true;

			syncPageSlots(getWizardDataMap());

		}
		
	}
	
	/**
	 * Turns list mouse events into DropSmoother drag calls. Leaving the list clears the insertion
	 * index, and re-entering while dragging restores it from the pointer.
	 */
	static final class DragHandler extends MouseAdapter implements MouseMotionListener {
		
		private Point         pressPt;
		private PageTable.DropSmoother ts;
		private boolean       startedDrag;
		
		public DragHandler(PageTable.DropSmoother ts) {
			
			this.ts = ts;
			
		}
		public final void mousePressed(MouseEvent me) {
			pressPt = me.getPoint();
		}
		public final void mouseReleased(MouseEvent me) {
			
			if(startedDrag) {
				// A drag ends only if it started, so a plain click never reaches endDrag.
				ts.endDrag(me.getPoint());
				startedDrag = false;
			}
		}
		public final void mouseMoved(MouseEvent e) { 
			
		}
		public final void mouseDragged(MouseEvent me) {

			if(!startedDrag) {
				
				Point pt = me.getPoint();
				
				// start dragging only after the mouse moved more than 5 pixels from the press point
				double dist = Point2D.distance(pressPt.x, pressPt.y, pt.x, pt.y);
				if(dist > 5)
				{
					ts.startDrag(pressPt);
					startedDrag = true;
				}
			}
			if(startedDrag) {
				ts.setInsertionLocation(me.getPoint());
			}
		}
		public final void mouseExited(MouseEvent e) {
			if(startedDrag) {
			  ts.setInsertionIndex(-1);
			}
		}
		public final void mouseEntered(MouseEvent e) {
			if(startedDrag) {
			  ts.setInsertionLocation(e.getPoint());
			}
		}

	}
	
}
