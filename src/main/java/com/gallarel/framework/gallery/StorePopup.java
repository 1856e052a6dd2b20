/*
 * Turns the gallery popup into a store window. Its constructor fetches a properties file once,
 * from a URL taken from Messages. Only when that file gives a positive Revision does it swap in
 * store animation targets, lay out a product table sized from the main frame, and set the title,
 * description and location. The revision, treated as a millisecond time, is compared with the one
 * saved in Preferences to set forceShow, which setShown consumes. fillProducts turns the prodN_
 * properties into StoreProduct cells, clearProducts empties the table, and restartLoader runs a
 * ProductLoader thread on it.
 */
package com.gallarel.framework.gallery;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import com.gallarel.slideshow.Browser;
import com.gallarel.framework.AppContext;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;
import com.gallarel.util.Preferences;

/**
 *	Loads Products From Online Webstore;
 *  Creates an appropriate table and fills it with products
 *
 */
public class StorePopup extends GalleryPopup
implements ActionListener
{

	/**
	 * When true, setShown ignores both the stored preference and forceShow.
	 */
	private boolean autoShow = false;
	JTable productTable;

	private Properties storeProperties;
	protected ProductLoader loaderThread;
	private boolean forceShow = false;
	/**
	 * Shares the instances map with GalleryPopup, so a key already created through
	 * GalleryPopup.getInstance returns that plain popup here.
	 */
	public static GalleryPopup getInstance(String prefKey)
	{
		if(instances.containsKey(prefKey)  == false )
		{
			StorePopup popup = new StorePopup(prefKey);
			instances.put(prefKey, popup);
		}
		return (GalleryPopup)instances.get(prefKey);
	}

	protected StorePopup(String prefKey)
	{
		super("",//String title, 
			 new DefaultPopupContent(), //JComponent content, 
			 new Point(0,0),//Point location, 
			 new Dimension(0,0),
			 prefKey
			);

		contentPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		long revision; 
		// A value of 0 means the fetch failed or gave no usable Revision. The popup then keeps the
		// superclass's targets, content and empty title.
		revision = loadRevision();

		if( revision > 0)
		{
			// Compare with the revision stored in the user preferences;
			// the popup is forced when the online revision is at least a week newer
			String prevRevision = Preferences.getInstance().get("OnlineStoreRevision");
			// Stays 0 when no revision is stored or the stored one is not numeric. The threshold
			// below then becomes about seven days after the epoch, and any revision from roughly
			// 604,800,000 on forces display.
			long prevRevNum = 0;
			if(prevRevision != null )
				try
				{
					prevRevNum = Long.parseLong(prevRevision);  
				}
				catch(NumberFormatException e)
				{ 
					log.error("Prefs store revision number was non-numeric.", e);
				}


			// layoutProductTable reads the width from sizeTarget.size, so the store size target
			// must be in place before it runs. Each old target is removed first so an animator
			// does not drive two targets.
			Dimension parentShell = AppContext.instance.getMainFrame().getSize();

			showAnimator.removeTarget(sizeTarget);
			sizeTarget = new StoreSizeTarget(this, parentShell);
			showAnimator.addTarget(sizeTarget);
			hideAnimator.removeTarget(fadeTarget);
			fadeTarget = new StoreFadeTarget(this);
			hideAnimator.addTarget(fadeTarget);	

			layoutProductTable();		

			setTitle(Messages.get("OnlineStorePopup.Title"));
			setDescription(Messages.get("OnlineStorePopup.Description"));
			setLocation(AppContext.instance.getMainFrame().getLocationOnScreen());


			String forceShowProp = null;
			if (storeProperties != null)
				forceShowProp = storeProperties.getProperty("forceDisplay");

			boolean alwaysShow = (forceShowProp != null) ? Boolean.parseBoolean(forceShowProp) : false;

			if (!alwaysShow)
			{
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis( prevRevNum );

				cal.add(Calendar.DAY_OF_MONTH, 7);

				long minNewRevision = cal.getTimeInMillis();

				// For example, a stored value of 1,000,000,000 gives a threshold near
				// 1,604,800,000 (exact unless a daylight-saving change falls inside the week). An
				// online revision of 1,604,800,000 forces display, while 1,500,000,000 does not.
				if (revision >= minNewRevision)
				{
					alwaysShow = true;
				}
			}
			if(alwaysShow )
			{
				forceShow = true;
				// Saving the revision makes the next start compare against it, so a given revision
				// forces display once. When forceDisplay is true, the revision is saved again and
				// display is forced on every start.
				Preferences.getInstance().put("OnlineStoreRevision", String.valueOf(revision) );

				log.debug("New online revision: "+revision);
			}
		}
	}
	public final void setAutoShow(boolean enabled)
	{
		autoShow = enabled;
	}
	/**
	 * Places the content in CENTER so it fills the panel. On each call it also relabels the
	 * checkbox and OK button, reveals the second button and registers this popup as that button's
	 * listener.
	 */
	@Override
	public void setContent(JComponent content)
	{
		dontShowCheckBox.setText(Messages.get("MsgDontAutoShow"));
		okButton.setText( Messages.get("Close"));
		secondButton.setText( Messages.get("OnlineStorePopup.SecondBtn"));
		secondButton.setVisible(true);
		secondButton.addActionListener(this);

		contentPanel.removeAll();
		panel.paintImmediately(panel.getBounds());
		contentPanel.add(content,BorderLayout.CENTER);
	}
	@Override
	public final void setShown(boolean shown)
	{
		// Without a preference key nothing happens. Since && binds tighter than ||, the test reads
		// autoShow || pref missing || (pref is "false" && forceShow). With the preference stored
		// as "false", the popup appears only when forceShow is set, while a missing preference
		// always shows it.
		if( prefKey == null )
			return;
		if(shown) 
		{
			String pref = Preferences.getInstance().get(prefKey);
			// forceShow is set when a newer online store revision was found
			if(autoShow || pref == null || pref.equals(Boolean.FALSE.toString()) && forceShow)
			{
				showAnimator.start();
				forceShow = false;
			}
		}
		else hideAnimator.start();
	}
	private void layoutProductTable()
	{
		// Create Product Table and place it inside scroller:
		productTable = createProductTable(140);

		JScrollPane scroller = new JScrollPane();

		// For example, an 800-pixel width and a 17-pixel scroll bar give (800 - 57) / 142 = 5.23,
		// which truncates to 5 columns.
		int scrollWidth = scroller.getVerticalScrollBar().getPreferredSize().width;
		// fit as many 140 pixel columns (plus spacing) as the popup width allows
		int columns = (int)((float)(sizeTarget.size.width - (40 + scrollWidth)) / 142);

		((DefaultTableModel)productTable.getModel()).setColumnCount( columns );
		((DefaultTableModel)productTable.getModel()).setRowCount( 0 );
		TableColumnModel tcm = productTable.getColumnModel();
		for(int i=0; i < columns; i++)
		{
			TableColumn aColumn = tcm.getColumn(i);
			aColumn.setMinWidth(140);
			aColumn.setPreferredWidth(140);;
		}
		scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		scroller.getViewport().add(productTable, BorderLayout.CENTER);
		scroller.getViewport().setOpaque(false);
		scroller.setOpaque(false);

		int scrollbarWidth = scroller.getVerticalScrollBar().getWidth();
		setContent(scroller);
	}
	/**
	 * The model is later cast to DefaultTableModel in layoutProductTable and fillProducts, so
	 * ProductTableModel has to stay a DefaultTableModel subtype. Columns of class ImageIcon are
	 * drawn by ProductCellRenderer, and clicks go to ProductClickHandler.
	 */
	public final JTable createProductTable(int thumbSize)
	{
		JTable productTable = new JTable();
		productTable.setOpaque(false);
		productTable.setModel(new ProductTableModel(this));
		productTable.setCellSelectionEnabled(false);
		productTable.setShowGrid(false);
		productTable.setIntercellSpacing(new Dimension(2,2));
		productTable.setTableHeader(null);
		productTable.setRowHeight(140);
		productTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		productTable.setDefaultRenderer(ImageIcon.class,
				new ProductCellRenderer(this,productTable));
		productTable.addMouseListener(new ProductClickHandler(this));
		productTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		return productTable;
	}
	/**
	 * Only the first call fetches, since storeProperties is non-null afterwards; any later call
	 * returns 0. On failure storeProperties stays an empty or partly loaded set, which
	 * fillProducts then reads.
	 */
	public final long loadRevision()
	{
		long rev=0;
		if(storeProperties == null )
		{
			storeProperties = new Properties();
			try
			{
				InputStream inStream;
				URL propURL = new URL(Messages.get("OnlineStore.popup.url"));
				inStream = propURL.openStream();
				try
				{
					storeProperties.load(inStream);
				}
				finally
				{
					inStream.close();
				}

				String revisionNumber = storeProperties.getProperty("Revision");
				log.debug("Store revision value: "+revisionNumber);
				if(revisionNumber != null)
				{
					try
					{
						rev = Long.parseLong(revisionNumber);	
					}
					catch(NumberFormatException e)
					{ 
						log.error("Products revision number was non-numeric", e);
					}
				}
			}
			catch(FileNotFoundException e)
			{
				ErrorReporter.log(e);

			}
			catch(UnknownHostException e)
			{
				ErrorReporter.log(e);
				// An unknown host also queues an offline notice on the event thread.
				SwingUtilities.invokeLater(new ShowOfflineNotice(this));
			}
			catch(IOException e)
			{
				ErrorReporter.log(e);
			}

		}
		return rev;
	}
	public final void fillProducts(JTable table)
	{
		if(storeProperties != null )
		{
			int productsCount=0;

			// Each product uses four keys, so the count first subtracts Revision and, when
			// present, forceDisplay. For example, 11 properties including forceDisplay give (11 -
			// 2) / 4 = 2 products.
			String forceShow = storeProperties.getProperty("forceDisplay");
			if(forceShow == null )
				productsCount = (storeProperties.size() - 1)/4;
			else
				productsCount  = (storeProperties.size()-2)/4; 
			int columns = table.getColumnCount();
			// Adding 0.49 before rounding rounds most fractions up. For example, 7 products in 5
			// columns give 1.4 + 0.49, which rounds to 2 rows, while 5 products give 1.49, which
			// rounds to 1.
			int rows = Math.round((float)productsCount/columns + .49f);
			((DefaultTableModel)table.getModel()).setRowCount(rows);
			for(int r=0; r < rows; r++)
				for(int c=0; c < columns; c++)
				{
					// Cells are numbered row by row starting at 1, so cell (r, c) reads the keys
					// prod<r*columns+c+1>_. A missing name leaves that cell empty.
					int index= c + r*columns;
					String prefix ="prod"+(index+1)+"_";
					String productName = storeProperties.getProperty(prefix+"name");
					if(productName != null )
					{
						StoreProduct product = new StoreProduct(this);
						product.name = productName; 
						product.price = 
							storeProperties.getProperty(prefix+"price");
						product.url = 
							storeProperties.getProperty(prefix+"url");

						String picPath = storeProperties.getProperty(prefix+"pic_path");
						try
						{
							product.pictureUrl = new URL( picPath );
						}
						catch(MalformedURLException e){
							// A bad pic_path is logged, and the product is still placed in the
							// table without a picture URL.
							ErrorReporter.log(e);
						}
						table.setValueAt(product, r,c); 
					}
				}
		}
	}
	/**
	 * Drops the icons of StoreProduct cells, then removes every row; a null table does nothing.
	 */
	public static void clearProducts(JTable table) 
	{
		if(table != null )
		{
			int columns = table.getColumnCount();
			int rows = table.getRowCount();
			for(int r=0; r < rows; r++)
				for(int c=0; c < columns; c++)
				{
					Object product;
					if( (product = table.getValueAt(r, c)) != null && product instanceof StoreProduct ) 
					{
						StoreProduct realProduct = (StoreProduct)product;
						if( realProduct.icon != null )
						{
							realProduct.icon = null;
							table.setValueAt(null, r, c); 
						}					
					}
				}
			((DefaultTableModel)table.getModel()).setRowCount(0);
		}

	}
	public void actionPerformed(ActionEvent event)
	{
		// A button's action command defaults to its text, so the event is matched against the
		// localized second-button label. Any failure to open the browser is reported rather than
		// thrown.
		if(event.getActionCommand().contentEquals(Messages.get("OnlineStorePopup.SecondBtn")))
		{
			// Launch URI 
			try
			{
				Browser.open(Messages.get("WebStoreURL"));
			}
			catch (Exception e)
			{
				ErrorReporter.report(e);
			}
		}
	}
	// Stops a running product loader and starts a new one for the product table
	void restartLoader()
	{
		// Waits for a running loader to finish stopping before the new one starts, so the old and
		// new loaders never fill the table at once.
		if(loaderThread != null && loaderThread.isAlive())
		{
			loaderThread.stopLoading();
			try
			{
				loaderThread.join();
			}
			catch(InterruptedException e) {}
		}
		loaderThread = new ProductLoader(this, productTable);
		loaderThread.start();
	}
}
