/*
 * Connects a native printing library, loaded through JNI, to a set of Swing controls and runs a
 * page-by-page print job. Native code reports the printer's capabilities by calling back into
 * JniCallback, which fills the page size and media type maps, the printer type, borderless support
 * and paper size. updateComponents then rebuilds the controls from that state. User edits flow the
 * other way, through actionPerformed or the copies listener, into native setters, and registered
 * PicEventListeners are told of real changes. The static suppressActionEvents flag is raised
 * around every rebuild so that rebuilding the controls is not sent back to native code as a user
 * edit.
 */
package com.gallarel.printing;

import com.gallarel.framework.Builder;
import com.gallarel.model.Project;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Utility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Logger;

/**
 * The PicWrapper class provides access to the native "PICWrapper" printing library and keeps
 * a set of Swing controls (page size, media type, borderless and number of copies) in sync with it.
 * 
 * Native integer methods return an error code; a return code of 0 indicates success.
 * 
 *         The caller of any method must provide for process synchronization (if multiple threads are used).
 *         <b>It is the responsibility of the calling application to ensure that each PicWrapper method is called in the correct order.</b>
 */
public class PicWrapper implements PicConstants, PicSdkErrorDef, ActionListener
{
	/**
	 * Becomes true only when the library loaded and native init returned true; isSupportedPrinter
	 * reports false until then.
	 */
	private boolean initialized = false;
	/**
	 * Static, so it is shared by every instance; actionPerformed ignores all events while it is
	 * raised.
	 */
	private static boolean suppressActionEvents = false;
	private static boolean nativeLoaded = false;
	
	/**
	 * LinkedHashMap keeps insertion order, so the i-th key is the i-th combo item after
	 * updateComponents; setToCDPrint relies on this to turn a value's position into a combo index.
	 */
	private final LinkedHashMap<String, Integer> pageSizes = new LinkedHashMap<String, Integer>();
	private final LinkedHashMap<String, Integer> mediaTypes = new LinkedHashMap<String, Integer>();

	// 99 means no supported printer
	private int printerType = 99;
	// 1 means CD printing is supported
	private int cdPrinterType = 0;

	/**
	 * Only enables or disables the checkbox; it never selects it.
	 */
	private boolean borderlessSupported = false;
	/**
	 * Written by native code through the callback; used to preselect the combo and, in
	 * actionPerformed, to find the value selected before the user's change.
	 */
	private int selectedPageSizeIndex = 0;
	private int selectedMediaTypeIndex = 0;
	private int copies = 1;
	
	/**
	 * Image files queued for print; each is deleted from disk once its page has printed.
	 */
	private ArrayList<String> imagePaths;
	
	private JniCallback callback;
	
	private double paperWidth;
	private double paperHeight;

	private ArrayList<PicEventListener> listeners;
	
	/**
	 * Last known checkbox state, compared with the new state so that listeners hear only of real
	 * changes.
	 */
	private boolean borderless = false;
	/**
	 * Offsets handed to prepareToPrint at print time; setImagePosition changes them.
	 */
	private float imageX = 0;
	private float imageY = 0;
	
	private final JComboBox pageSizesCombo;
	private final JComboBox mediaTypesCombo;
	private final JCheckBox borderlessCheck;
	private JFormattedTextField copiesField;
	
	public static final Logger logger = Logger.getLogger(PicWrapper.class);
	
	/**
	 * Loading is tried only on i386 or x86; on any other architecture nativeLoaded stays false,
	 * the constructor skips init and isOk returns false. A load failure is logged, not rethrown.
	 */
	static
	{
		String arch = System.getProperty("os.arch");
		if( (arch.contentEquals("i386") || arch.contentEquals("x86")) )
		{
			try
			{
				System.loadLibrary("PICWrapper");
				nativeLoaded = true;
			}
			catch(UnsatisfiedLinkError e)
			{
				logger.error(e);
			}
		}
	}
	
	public PicWrapper()
	{
		borderlessCheck = new JCheckBox("Borderless");
		borderlessCheck.addActionListener(this);
		// Stays disabled until updateComponents enables it according to borderlessSupported.
		borderlessCheck.setEnabled(false);
		
		pageSizesCombo = new JComboBox();
		pageSizesCombo.addActionListener(this);
		
		mediaTypesCombo = new JComboBox();
		mediaTypesCombo.addActionListener(this);
		
		// Restricts the copies field to whole numbers from 1 to 9999 with at most four digits, so
		// a value such as 0 or 12345 is never committed and the value listener never sees it.
		NumberFormatter formatter = new NumberFormatter();
		NumberFormat format = NumberFormat.getIntegerInstance();
		format.setMinimumIntegerDigits(1);
		format.setMaximumIntegerDigits(4);
		formatter.setFormat(format);
		formatter.setMinimum(1);
		formatter.setMaximum(9999);
		
		copiesField = new JFormattedTextField(formatter);
		copiesField.setValue(copies);
	    // Runs when a new value is committed. The local count and the listeners change only when
	    // the native call returns 0, so a count the printer rejects leaves copies unchanged.
	    copiesField.addPropertyChangeListener("value", new PropertyChangeListener() 
	    {
			@Override
			public final void propertyChange(PropertyChangeEvent evt)
			{
				int newVal = (Integer) copiesField.getValue();
				if (newVal != copies)
				{
					int status = SetNumberOfCopies(newVal, callback);
					logger.debug(MessageFormat.format("Setting number of copies to {0}. Native SetNumberOfCopies return code: {1}", newVal, status));
					if (status == 0)
					{
						copies = newVal;
						if (listeners != null)
						{
						    for( Iterator<PicEventListener> iter = listeners.iterator(); iter.hasNext(); ) 
						    {
						    	PicEventListener listener = iter.next();
						    	listener.numberOfCopiesChanged();
						    }
						}						
					}
				}
			}
	    });

		
	    // Without the library there is no callback and no init call.
	    if (nativeLoaded)
	    {
		    callback = new JniCallback();
			initialized = init(callback);
		}
	}
	
	public boolean isOk()
	{
		return initialized;
	}
	
	/**
	 * Native code switches printers and refills state through the callback. On a non-zero status
	 * all printer state is reset, so the rebuild disables the controls. On success, a CD/DVD
	 * project on a CD-capable printer gets CD media preselected; that selection fires an
	 * unsuppressed action event, which pushes the media type to native code. Returns the native
	 * status.
	 */
	public int printerChanged(String printerName)
	{
		int status = _printerChanged(printerName, callback);
		if (status != 0)
		{
			callback.resetPrinterType();
			callback.resetBorderless();
			callback.clearMediaTypes();
			callback.clearPageSizes();
		}
		suppressActionEvents = true;
		callback.updateComponents();
		suppressActionEvents = false;
		if (status == 0)
		{

			Project project = Builder.mainDialog.getCommander().getProject();
			if (project.getProjectType() == ProjectDefines.ProjectType.CDDVD)
			{
				if (isCDPrintSupported())
				{
					setToCDPrint();
				}
			}

		}
		return status;
		
	}
	
	public boolean isSupportedPrinter()
	{
		if(!initialized)
		{
			return false;
		}
		return (printerType != 99);
	}

	public boolean isCDPrintSupported()
	{
		if(cdPrinterType == 1)
		{
			return true;
		}
		return false;
	}
	
	public javax.swing.JComboBox getPageSizesCombo()
	{
		return pageSizesCombo;
	}
	
	public javax.swing.JComboBox getMediaTypesCombo()
	{
		return mediaTypesCombo;
	}
	
	/**
	 * Relabels the checkbox only when text is given; null keeps the current label.
	 */
	public javax.swing.JCheckBox getBorderlessCheck(String checkboxText)
	{
		if(checkboxText != null)
		{
			borderlessCheck.setText(checkboxText);
		}
		return borderlessCheck;
	}
	
	public JFormattedTextField getCopiesField()
	{
		return copiesField;
	}
	
	public void addImagePath(String imagePath)
	{
		if(imagePaths == null)
		{
			imagePaths = new ArrayList<String>();
		}
		imagePaths.add(imagePath);
	}
	
	/**
	 * Runs the native job in a fixed order: orientation, prepare, start document, then start,
	 * print and end for each page, then end document. Any non-zero code throws PrinterException at
	 * once.
	 */
	public void print(String docName, boolean isLandscape, int backCenterMode) throws PrinterException
	{
		int ret = SetOrientation(isLandscape, callback);
		if(ret != 0)
		{
			throw new PrinterException("Failed to set the page orientation."); 
		}
		
		ret = prepareToPrint(backCenterMode, imageX, imageY);
		if(ret != 0)
		{
			throw new PrinterException("Failed to prepare the print job.");
		}
		ret = startDoc(docName);
		if(ret != 0)
		{
			throw new PrinterException("Failed to create print document.");
		}		
		// Each printed path is deleted and removed from the list. On success the list ends empty;
		// if page k fails, pages before k are gone and k onward remain queued.
		java.util.ListIterator<String> iter = imagePaths.listIterator(0);
		while(iter.hasNext())
		{
			String path = iter.next();
			ret = startPage();
			if(ret != 0)
			{
				throw new PrinterException("Failed to start new page.");
			}
			ret = printPage(path);
			if(ret != 0)
			{
				throw new PrinterException("Failed to print page.");
			}
			ret = endPage();
			if(ret != 0)
			{
				throw new PrinterException("Failed to end page.");
			}
			File f = new File(path);
			f.delete();
			iter.remove();
		}
		ret = endDoc();
		if(ret != 0)
		{
			throw new PrinterException("Failed to end print document.");
		}
	}
	
	/**
	 * Scans media type ids in insertion order, counting positions until the id for the current OS
	 * matches. For example, the ids 10, 283, 5 on a non-macOS system give index 1. If nothing
	 * matches, the selection is left unchanged. setSelectedIndex fires actionPerformed, which
	 * sends the new media type to native code.
	 */
	public void setToCDPrint()
	{
		int index = -1;
		int indx = 0;
		Iterator<Integer> iter = mediaTypes.values().iterator();
		while (iter.hasNext())
		{
			Integer keyId = iter.next();
			// CD media type id differs between macOS and other systems
			int cdMediaType = (Utility.isMacOS())? 26 : 283;
			if (keyId == cdMediaType)
			{
				index = indx;
				break;
			}
			indx++;
		}
		
		if (index >= 0)
		{
			mediaTypesCombo.setSelectedIndex(index);
		}
	}

	/**
	 * Drops queued paths without deleting their files, then closes the native side and returns its
	 * code.
	 */
	public int close()
	{
		if(imagePaths != null)
		{
			if(!imagePaths.isEmpty())
			{
				imagePaths.clear();
			}
		}
		return _close();
	}

	public double getPaperWidth()
	{
		return paperWidth;
	}

	public double getPaperHeight()
	{
		return paperHeight;
	}
	
	public void addPicEventListener(PicEventListener listener)
	{
		if (listeners == null)
		{
			listeners = new ArrayList<PicEventListener>();
		}
		listeners.add(listener);
	}
	
	/**
	 * The combo items are the keys of mediaTypes, so the selected name maps straight to its native
	 * id.
	 */
	public int getMediaType()
	{
		return mediaTypes.get((String) mediaTypesCombo.getSelectedItem()).intValue();
	}

	public void setImagePosition(float x, float y)
	{
		imageX = x;
		imageY = y; 
	}
	
	/**
	 * The set of ids treated as CD media depends on the OS: 283 or 335 on Windows, 26 or 76
	 * elsewhere.
	 */
	public boolean isCDMediaSelected()
	{
		int selectedMT = getMediaType();
		boolean found = false;
		if (Utility.isWindowsOS())
		{
			if (selectedMT == 283 || selectedMT == 335)
			{
				found = true;
			}
		}
		else
		{
			if (selectedMT == 26 || selectedMT == 76)
			{
				found = true;
			}
		}
		return found;
	}
	/**
	 * Inner class bound to its enclosing PicWrapper. Native code calls its methods during init,
	 * _printerChanged and the native setters, and they write the wrapper's fields directly. Only
	 * updateComponents touches the Swing controls.
	 */
	public class JniCallback
	{
		private PicWrapper wrapper;
		protected JniCallback()
		{
			wrapper = PicWrapper.this;
		}
		
		/*  Start JNI Methods */

		public void clearPageSizes()
		{
			wrapper.pageSizes.clear();			
		}
		
		public void resetPrinterType()
		{
			wrapper.printerType = 99;
			wrapper.cdPrinterType = 0;
		}
		
		public void resetBorderless()
		{
			wrapper.borderlessSupported = false;
		}
		
		public void setPrinterType(int type)
		{
			wrapper.printerType = type;
		}
		
		public void setPrinterTypeCD(int type)
		{
			wrapper.cdPrinterType = type;
		}
		
		public void putPageSize(String name, int id)
		{
			wrapper.pageSizes.put(name, id);
		}
		
		public void clearMediaTypes()
		{
			wrapper.mediaTypes.clear();
		}
		
		public void putMediaType(String name, int id)
		{
			wrapper.mediaTypes.put(name, id);
		}
		
		public void setSelectedMediaType(int index)
		{
			wrapper.selectedMediaTypeIndex = index;
		}
		
		public void setSelectedPageSize(int index)
		{
			wrapper.selectedPageSizeIndex = index;
		}
		
		public void setCanDoBorderless(boolean canDo)
		{
			wrapper.borderlessSupported = canDo;
		}
		
		public void setPaperSize(double papW, double papH)
		{
			wrapper.paperWidth = papW;
			wrapper.paperHeight = papH;
		}
		
		/**
		 * When printerType is 99 every control is emptied and disabled. Otherwise the combo models
		 * are rebuilt in map key order and the native-supplied indices are selected; each index
		 * must be within the map size or -1, or setSelectedIndex throws IllegalArgumentException.
		 */
		public void updateComponents()
		{
			if (wrapper.printerType == 99)
			{
				wrapper.pageSizesCombo.removeAllItems();
				wrapper.pageSizesCombo.setEnabled(false);

				wrapper.mediaTypesCombo.removeAllItems();
				wrapper.mediaTypesCombo.setEnabled(false);
				
				wrapper.borderlessCheck.setSelected(false);
				wrapper.borderlessCheck.setEnabled(false);
			}
			else
			{
				String[] keys = wrapper.pageSizes.keySet().toArray(new String[wrapper.pageSizes.size()]);
				DefaultComboBoxModel psModel = new DefaultComboBoxModel(keys);
				wrapper.pageSizesCombo.setModel(psModel);
				wrapper.pageSizesCombo.setSelectedIndex(wrapper.selectedPageSizeIndex);
				wrapper.pageSizesCombo.setEnabled(true);
				
				keys = wrapper.mediaTypes.keySet().toArray(new String[wrapper.mediaTypes.size()]);
				DefaultComboBoxModel mtModel = new DefaultComboBoxModel(keys);
				wrapper.mediaTypesCombo.setModel(mtModel);
				wrapper.mediaTypesCombo.setSelectedIndex(wrapper.selectedMediaTypeIndex);
				wrapper.mediaTypesCombo.setEnabled(true);

				wrapper.borderlessCheck.setEnabled(wrapper.borderlessSupported);
				
				// Writing copies back fires the value listener, but the value equals copies, so no
				// native call follows.
				wrapper.copiesField.setValue(wrapper.copies);
			}
		}


	}// End class JniCallback	
	

	//Native methods
	private native boolean init(JniCallback callback);

	/**
	 * The native setters take the callback so native code can report the resulting state, such as
	 * new indices or paper size, before they return.
	 */
	private native int setMediaType(long id, JniCallback callback);
	private native int setPaperSize(long id, JniCallback callback);
	
	private native int SetBorderless(boolean borderless, JniCallback callback);
	private native int SetNumberOfCopies(int copies, JniCallback callback);
	private native int SetOrientation(boolean isLandscape, JniCallback callback);
	private native int prepareToPrint(int eBackCenterMode, float x, float y);
	private native int startDoc(String lpszPrnDoc);
	private native int startPage();
	private native int printPage(String path);
	private native int endPage();
	private native int endDoc();
	private native int _close();
	private native int _printerChanged(String printerName, JniCallback callback);

	
	/**
	 * Handles user changes from the checkbox and both combos. Each change is sent to native code
	 * whatever its effect, and listeners are notified only when the value actually differs.
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		if (suppressActionEvents)
		{
			return;
		}
		
		String newVal = null;
		if (evt.getSource().equals(borderlessCheck))
		{
			// The native return code is ignored here; only the checkbox state decides whether
			// listeners are notified.
			SetBorderless(borderlessCheck.isSelected(), callback);
			if (borderless != borderlessCheck.isSelected())
			{
				if (listeners != null)
				{
				    for( Iterator<PicEventListener> iter = listeners.iterator(); iter.hasNext(); ) 
				    {
				    	PicEventListener listener = iter.next();
				    	listener.borderlessChanged();
				    }
				}
			}
			borderless = borderlessCheck.isSelected();
		}

		if (evt.getSource().equals(pageSizesCombo))
		{
			// The earlier value is read at the stored native index, which only the callback
			// changes. For example, if index 0 holds "A4" with id 9 and the user picks "Letter"
			// with id 1, setPaperSize(1) is called and listeners are notified.
			newVal = (String) pageSizesCombo.getModel().getElementAt(selectedPageSizeIndex);
			int oldValue = pageSizes.get(newVal).intValue();
			newVal = (String) pageSizesCombo.getSelectedItem();
			int pageSizeId = pageSizes.get(newVal).intValue();
			int status = setPaperSize(pageSizeId, callback);
			logger.debug("setPaperSize return: " + status);
			if (oldValue != pageSizeId)
			{
				if (listeners != null)
				{
				    for( Iterator<PicEventListener> iter = listeners.iterator(); iter.hasNext(); ) 
				    {
				    	PicEventListener listener = iter.next();
				    	listener.pageSizeChanged();
				    }
				}
			}
		}
		if (evt.getSource().equals(mediaTypesCombo))
		{
			newVal = (String) mediaTypesCombo.getModel().getElementAt(selectedMediaTypeIndex);
			int oldValue = mediaTypes.get(newVal).intValue();
			newVal = (String) mediaTypesCombo.getSelectedItem();
			int mediaTypeId = mediaTypes.get(newVal).intValue();
			int status = setMediaType(mediaTypeId, callback);
			logger.debug("setMediaType return: " + status);
			if (oldValue != mediaTypeId)
			{
				if (listeners != null)
				{
				    for( Iterator<PicEventListener> iter = listeners.iterator(); iter.hasNext(); ) 
				    {
				    	PicEventListener listener = iter.next();
				    	listener.mediaTypeChanged();
				    }
				}

			}
		}
		// The rebuild is deferred to a later event-dispatch turn, so it runs after the combo has
		// finished firing the current event and picks up whatever state native code reported.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				suppressActionEvents = true;
				callback.updateComponents();
				suppressActionEvents = false;
			}
		});
	}

}
