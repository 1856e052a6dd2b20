package com.gallarel.util;

import com.install4j.api.Util;
import com.install4j.api.windows.WinEnvVars;
import com.lowagie.text.FontFactory;
import com.gallarel.framework.OSXAdapter;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.MultipleGradientPaint;
import org.apache.batik.ext.awt.RadialGradientPaint;
import org.apache.log4j.Logger;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.fuse.ResourceLoader;
import org.jdesktop.fuse.TypeLoader;
import org.jdesktop.fuse.TypeLoaderFactory;
import org.jdesktop.swingx.JXLabel;

/**
 * Various statics methods
 */
public class Utility {
	static Logger logger = Logger.getLogger(Utility.class);

    private static final MessageFormat messageFormat = new MessageFormat("");
    
    private static final Map<Component, Map<Component, Object>> stateSnapshots =
        new HashMap<Component, Map<Component, Object>>();
    
	static private FontLoader fontLoader;
	static private String[] okFonts;
	
	private Utility() {}	//make utility classes uninstantiable

	/**
	 * This will take a delimited string &quot;this,that,theother&quot; and
	 * return an array of [0]=this,[1]=that,etc. The delimter is a comma
	 * 
	 * @param s
	 *            The string to parse
	 * @return the array
	 */
	public static String[] toArray(String s) {
		return toArray(s, ",");
	}
	
	/**
	 * Walks every descendant but records only toggle buttons, combo boxes, spinners and sliders. A
	 * later snapshot of the same container replaces the earlier one.
	 */
	public static void recordStateSnapshot(Container c) {
        Map<Component, Object> comp2val = new HashMap<Component, Object>();
        Collection<Component> tokens = collectComponents(c);
        for (Component token : tokens) {
            Object val = null;
            if (token instanceof JToggleButton)
                val = ((JToggleButton)token).isSelected() ? true : false;
            else if (token instanceof JComboBox)
                val = ((JComboBox)token).getSelectedIndex();
            else if (token instanceof JSpinner)
                val = ((JSpinner)token).getValue();
            else if (token instanceof JSlider)
                val = ((JSlider)token).getValue();

            if (val != null)
                comp2val.put(token, val);
        }
        stateSnapshots.put(c, comp2val);		
	}
	
	/**
	 * When opening fails with FileNotFoundException, the parent directories are created and the
	 * write is retried; when none can be created, false is returned. Text is written in the
	 * platform default charset.
	 */
	public static boolean saveStringAsFile(String theString, String theFileName) {
		boolean fileSaved = false;
		try {
			do {
				try {
					FileOutputStream fos = new FileOutputStream(theFileName);
					OutputStreamWriter osw = new OutputStreamWriter(fos);
					osw.write(theString);
					osw.flush();
					fos.flush();
					osw.close();
					fos.close();
					fileSaved = true;
				} catch (FileNotFoundException ef) {
					//The folder does not exist, create it.
					File file = new File(theFileName);
					File parentDir = file.getParentFile();
					if (parentDir == null || !parentDir.mkdirs()) break;
				}
			} while (!fileSaved);
		} catch (IOException e) {
			e.printStackTrace(System.out);
		}
		return fileSaved;
	}

    /**
     * recordStateSnapshot must have run for this same container first, or comp2val is null.
     */
    public static void applyLastStateSnapshot(Container c) {
        Map<Component, Object> comp2val = stateSnapshots.get(c);
        Set<Component> keys = comp2val.keySet();
        for (Component comp : keys) {
            Object val = comp2val.get(comp);
            if (comp instanceof JToggleButton) {
                JToggleButton button = (JToggleButton)comp;
                boolean yes = ((Boolean)val).booleanValue();
                if (button.isSelected() != yes)
                    button.doClick();
            }
            else if (comp instanceof JComboBox)
                ((JComboBox)comp).setSelectedIndex(((Integer)val).intValue());
            else if (comp instanceof JSpinner)
                ((JSpinner)comp).setValue(val);
            else if (comp instanceof JSlider)
                ((JSlider)comp).setValue(((Integer)val).intValue());
        }
    }
    
	/**
	 * Pre-order and depth-first. Nested containers are included themselves, as well as their
	 * children.
	 */
	private static Collection<Component> collectComponents(Container c) {
		Collection<Component> components = new ArrayList<Component>(); 
		for (Component comp : c.getComponents()) {
        	components.add(comp);
            if (comp instanceof Container)
            	components.addAll(collectComponents((Container)comp));
        }
        return components;
	}

	/**
	 * This will take a delimited string $0this$that$theother&quot; and
	 * return an array of [0]=this,[1]=that,etc. The delimiter is the string
	 * supplied
	 * 
	 * @param s
	 *            The string to parse
	 * @param delimiter
	 *            the delimeter to parse on
	 * @return the array
	 */
	public static String[] toArray(String s, String delimiter) {
		if (s == null)
			return null;
		// StringTokenizer treats each character of the delimiter as a separator and skips empty
		// tokens. So "a,,b" gives ["a","b"], and "" gives an empty array.
		StringTokenizer st = new StringTokenizer(s, delimiter);
		int numTokens = st.countTokens();
		String[] ret = new String[numTokens];
		for (int i = 0; i < numTokens; i++) {
			ret[i] = st.nextToken();
		}
		return ret;
	}

	/**
	 * Build a formatted string using java.text.MessageFormat.applyPattern and
	 * java.text.MessageFormat.format()
	 * 
	 * @param pattern
	 *            The pattern to use. Patterns such as &quot;hello {0} goodbye
	 *            {1}&quot;
	 * @param args
	 *            the args to pass in that replace {0} and{1}
	 * @return the formatted pattern
	 */
	public static String format(String pattern, Object... args) {
		// In MessageFormat a single quote starts quoted text, so a literal apostrophe in the
		// pattern must be doubled.
		messageFormat.applyPattern(pattern);
		return messageFormat.format(args);
	}
	
	public static String formatRes(String resName, Object... args) {
		return format(Res.get(resName), args);
	}
	
	/**
	 * Each argument is a resource name that is localized before substitution, unlike formatRes,
	 * which substitutes the arguments as given.
	 */
	public static String formatResAll(String resName, String... allOfTheseResources) {
		List<String> localizedArgs = new ArrayList<String>(allOfTheseResources.length);
		for (String aResName : allOfTheseResources) {
			localizedArgs.add(Res.get(aResName));
		}
		return formatRes(resName, localizedArgs.toArray());
	}


	/**
	 * A simple string builder
	 * 
	 * @param stringPattern
	 *            The string pattern {0}
	 * @param s0
	 *            the substitute for 0
	 * @return the built string
	 */
	public static String buildString(String stringPattern, String s0) {
		return format(stringPattern, s0);
	}

	/**
	 * A simple string builder
	 * 
	 * @param stringPattern
	 *            The string pattern {0}{1}
	 * @param s0
	 *            the substitute for 0
	 * @param s1
	 *            the substitute for 1
	 * @return the built string
	 */
	public static String buildString(String stringPattern, String s0, String s1) {
		return format(stringPattern, s0, s1);
	}

	/**
	 * Count all the pages and sub pages for a container
	 * 
	 * @param projComp
	 *            The project component to start the count with.
	 * @return
	 */
	public static int countPages(ProjectComponent projComp) {
		// Only Page instances are counted. Every other component is treated as a container and
		// searched.
		int count = 0;
		for (ProjectComponent sub : projComp.getSubComponents()) {
			if (sub instanceof Page) {
				count++;
			} else // it must be a container
			{
				count += countPages(sub);
			}
		}
		return count;
	}

	/**
	 * Count all the page components and sub components for a container
	 * 
	 * @param projComp
	 *            The project component to start the count with.
	 * @return
	 */
	public static int countProjectComponents(ProjectComponent projComp) {
		// Counts containers as well as pages, but not projComp itself.
		int count = 0;
		for (ProjectComponent sub : projComp.getSubComponents()) {
			count++;
			if (!(sub instanceof Page)) {
				count += countProjectComponents(sub);
			}
		}
		return count;
	}

	/**
	 * Count all the pages and sub pages for a container
	 * 
	 * @param projComp
	 *            The project component to start the count with.
	 * @return
	 */
	public static int countEnabledComponents(ProjectComponent projComp) {
		// Starts at 1 for projComp itself, which is counted even when disabled, and each enabled
		// nested container adds its own 1. A disabled container skips its whole subtree. Example:
		// two enabled pages plus an enabled container holding one page gives 1+2+(1+1)=5.
		int count = 1;
		for (ProjectComponent sub : projComp.getSubComponents()) {
			if (!sub.isEnabled()) // disregard non enabled pages
				continue; // pass
			if (sub instanceof Page) {
				count++;
			} else {
				count += countEnabledComponents(sub);
			}
		}
		return count;
	}

	/**
	 * Disable the focus for all the sub components of this container.
	 * 
	 * @param container
	 */
	public static void disableContainerFocus(Container container) {
		// Swing components are Containers too, so the recursion reaches every leaf.
		container.setFocusable(false);
		Component[] comps = container.getComponents();
		for (Component comp : comps) {
			if (comp instanceof Container) {
				disableContainerFocus((Container) comp);
			} else {
				comp.setFocusable(false);
			}
		}
	}

	/**
	 * Return the ".app" name att the end of the path.
	 * 
	 * @return the ".app" name at the end of the java.library.path. If it doesn't have a
	 *         .app, then return null.
	 */
	public static String getMacAppName() {
		String ret = null;
		String path = System.getProperty("java.library.path");
		// Takes java.library.path up to and including the first ".app", then keeps what follows
		// the last '/'. For example "/Applications/Foo.app/Contents" gives "Foo.app". A path that
		// starts with ".app" gives null.
		if (path.indexOf(".app") > 0) {
			String sandwich = path.substring(0, path.indexOf(".app") + 4);
			int sandwichIndex = sandwich.lastIndexOf('/') + 1;
			ret = sandwich.substring(sandwichIndex);
		}
		return ret;
	}

	/**
	 * Do a recursive search under a projComp to find the one with a specific
	 * ID.
	 * 
	 * @param projComp
	 *            The project component to start the search.
	 * @param id
	 *            The ID of the page to find
	 * @return The project component with the ID and as a page.
	 *         <ul>
	 *         <li><B>returns null</B> if the Page is not found
	 *         </ul>
	 */
	public static ProjectComponent getPageFromID(ProjectComponent projComp, String id) {
		// Containers are searched depth-first and never matched themselves, and the first page
		// whose "id" property equals id wins.
		for (ProjectComponent sub : projComp.getSubComponents()) {
			if (sub instanceof Page) {
				String subID = sub.getPropertyValue("id");
				if (subID != null && subID.equals(id)) {
					return sub;
				}
			} else // it must be a container
			{
				ProjectComponent result = getPageFromID(sub, id);
				if (result != null)
					return result;
			}
		}
		return null;
	}
	
	/**
	 * If the family name Java reports differs from the one iText reads from the same file, the
	 * private familyName field of the font's Font2D superclass is overwritten by reflection so
	 * both libraries agree. If any reflective step fails after createFont succeeded, the font is
	 * still returned with its original family.
	 */
	private static Font loadFontFixingFamily(File theFile) {
		Font f = null;
		
		try {
			f = Font.createFont(Font.TRUETYPE_FONT, theFile);
			com.lowagie.text.Font pdfFont = FontFactory.getFont(theFile.getAbsolutePath(), 1.0f);
			
			if (f != null && ! f.getFamily().equals(pdfFont.getFamilyname()))
			{
				Method m = f.getClass().getDeclaredMethod("getFont2D");
				m.setAccessible(true);
				Object f2d = m.invoke(f);
				Field fF2dFamily = f2d.getClass().getSuperclass().getDeclaredField("familyName");
				fF2dFamily.setAccessible(true);
				fF2dFamily.set(f2d, pdfFont.getFamilyname());
			}
		}
		catch (FontFormatException e) {
			ErrorHandler.logError(e);
		}
		catch (IOException e) {
			ErrorHandler.logError(e);
		}
		catch (NoSuchMethodException nsme) {
			ErrorHandler.logError(nsme);
		}
		catch (SecurityException se) {
			ErrorHandler.logError(se);
		}
		catch (IllegalAccessException iae) {
			ErrorHandler.logError(iae);
		}
		catch (IllegalArgumentException iae) {
			ErrorHandler.logError(iae);
		}
		catch (InvocationTargetException ite) {
			ErrorHandler.logError(ite);
		}
		catch (NoSuchFieldException nsfe) {
			ErrorHandler.logError(nsfe);
		}
		
		return f;
	}

	/**
	 * Remove fonts from the fonts list that aren't copacetic.
	 */
	public static void getFonts() {
		getFonts(null);
	}
	
	/**
	 * Fonts are loaded only once. Until okFonts is set, the first call starts a FontLoader thread,
	 * and later calls add their callback while that thread runs. Once okFonts is set, the callback
	 * is invoked at once on the calling thread.
	 */
	public static void getFonts(FontsCallback cb) {
		if (okFonts == null) {
			if (fontLoader == null) {
				fontLoader = new FontLoader(cb);
				fontLoader.start();
			} else if (fontLoader.isAlive() && cb != null) {
				fontLoader.addCallback(cb);
			}
		} else {
			if (cb != null)
				cb.fontsAreReady();
		}
	}
	
	public static String[] getOKFontsArray() {
		return okFonts;
	}

	static final class FontLoader extends Thread{
		private final ArrayList<FontsCallback> callbacks = new ArrayList<FontsCallback>(2);
		
		public FontLoader(FontsCallback cb) {
			if (cb != null)
				callbacks.add(cb);
		}
		
		public final void addCallback(FontsCallback cb) {
			callbacks.add(cb);
		}
		
		@Override
		public final void run() {
	        Comparator<String> sc = new Comparator<String>(){
	            public final int compare(String left, String right){
	            	if (left == null && right == null)
	            		return 0;
	            	if (left == null)
	            		return -1;
	            	if (right == null)
	            		return 1;
	            	else
	            		return left.compareToIgnoreCase(right);
	            }};
	        
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			
			//register local fonts
			File fontsDir = new File(getComponentsDir(), Res.get("FontsDir"));
			if (fontsDir.exists()){
				for (File aFile : fontsDir.listFiles()){
					Font f = null;
					if (isMacOS() && System.getProperty("java.version").startsWith("1.6")) {
						f = loadFontFixingFamily(aFile);
					} else {
						try {
							f = Font.createFont(Font.TRUETYPE_FONT, aFile);
						} catch (FontFormatException e) {
							ErrorHandler.logError(e);
						} catch (IOException e) {
							ErrorHandler.logError(e);
						}
					}
					if (f != null){
						if (! ge.registerFont(f))
							logger.error(MessageFormat.format("Could not register local font: ({0}) Conflicts with same font already in this Graphics Environment.", f));
						else
							logger.debug(MessageFormat.format("Registered local font: {0}", f));
					}
					else
						logger.error(MessageFormat.format("Could not create font from local font file: {0}", aFile));
				}
						
			}
			
			String[] fontsArray = new String[0];
			try{
				fontsArray = ge.getAvailableFontFamilyNames();
			}
			catch (Exception e){
				Font[] allFonts = ge.getAllFonts();
				ArrayList<String> fontFamilies = new ArrayList<String>();
				for (Font aFont : allFonts){
					String family = aFont.getFamily();
					if (!fontFamilies.contains(family))
						fontFamilies.add(family);
				}
				fontsArray = fontFamilies.toArray(fontsArray);
			}
					// Sort is case-insensitive, with null names first.
					Arrays.sort(fontsArray, sc);
			String[] badFonts;
			if (System.getProperty("os.name").startsWith("Win"))
				badFonts = toArray(Res.get("BadWinFonts"));
			else
				badFonts = toArray(Res.get("BadMacFonts"));
			
			ArrayList<String> newFonts = new ArrayList<String>();
			// The Helvetica filter applies only when fewer than 175 families are installed.
			boolean weHaveHelvetica = fontsArray.length < 175 ? true : false;
			for (String aFontName: fontsArray){
				// Empty names and names that do not start with a letter or digit are left out.
				if ((aFontName != null) && (aFontName.length() > 0) && Character.isLetterOrDigit(aFontName.charAt(0)))
				{
					// binarySearch uses String natural order, so the BadWinFonts and BadMacFonts
					// resource lists must be sorted that way or entries can be missed.
					int index = Arrays.binarySearch(badFonts, aFontName);
					if (index < 0)
					{
						if (weHaveHelvetica)
						{
							if (!aFontName.equals("Helvetica"))
							{
								// Names that Font.decode resolves to the Helvetica family are
								// skipped, so only "Helvetica" itself stays.
								Font aF = Font.decode(aFontName);
								if (aF.getFamily().equals("Helvetica"))
									continue;
							}
						}
						newFonts.add(aFontName);
					}
				}
			}
			okFonts = newFonts.toArray(new String[0]);
			
			if (!callbacks.isEmpty()) {
				for (FontsCallback theCallback: callbacks) {
					theCallback.fontsAreReady();
				}
				callbacks.clear();
			}
			
			// Clearing the loader lets a new load start if okFonts is ever reset to null.
			fontLoader = null;
		}
	}
	
	/**
	 * Returns true if the operating system is a Window's OS.
	 * 
	 * @return The operating system <code>os.name</code> property value
	 *         indicates that it is a Window's OS.
	 */
	public static boolean isWindowsOS() {
		return Util.isWindows();
	}

	/**
	 * Returns true if the operating system is Windows Vista or possibly higher version of Windows
	 * 
	 * @return The operating system <code>os.name</code> property value
	 *         indicates that it is a Window's OS.
	 */
	public static boolean isWindowsVista() {
		return Util.isAtLeastWindowsVista();
	}

	/**
	 * Returns true if the operating system is Windows Vista or possibly higher version of Windows
	 * 
	 * @return The operating system <code>os.name</code> property value
	 *         indicates that it is a Window's OS.
	 */
	public static boolean isAtLeastWindowsVista() {
		return Util.isAtLeastWindowsVista();
	}

	/**
	 * Returns true if the operating system is Mac OS 10.7 (Lion) or possibly higher version of Mac
	 * 
	 * @return The operating system <code>os.name</code> property value
	 *         indicates that it is a Mac OS.
	 */
	public static boolean isAtLeastLion (){
		boolean result = false;
		
		if (Util.isMacOS()){
	    	String OSVersion = System.getProperty("os.version");	        	    
			// Needs at least two dot-separated numeric parts. "10.7.5" and "11.0" both give true.
			String[] versionNos = OSVersion.split("\\.");
			int majorVersion = Integer.parseInt(versionNos[0]);
			int minorVersion = Integer.parseInt(versionNos[1]);
			if ((majorVersion > 10) || ((majorVersion == 10) && (minorVersion >= 7)))
				result = true;
		}
		return result;
		
	}
	/**
	 * Returns true if the operating system is a Mac OS
	 * 
	 * @return The operating system <code>os.name</code> property value
	 *         indicates that it is a Mac OS.
	 */
	public static boolean isMacOS() {
		boolean result = false;
		if (System.getProperty("os.name").startsWith("Mac"))
			result = true; 
		return result;
	}
	
	/**
	 * Compares the operating system version to the version supplied
	 * 
	 * @param majorVersion - the major version 
	 * @param minorVersion - the minor version
	 * @param bugFix - the bug fix version
	 * @return true if the operating system version is at least as recent 
	 * as the supplied parameters. 
	 */
	public static boolean isAtLeastOSVersion (int majorVersion, int minorVersion, int bugFix){
    	String OSVersion = System.getProperty("os.version");

    	// A missing minor or bug-fix part counts as 0. So "10.6" passes (10,6,0) but fails
    	// (10,6,1). Non-numeric parts throw NumberFormatException.
    	StringTokenizer st = new StringTokenizer(OSVersion, ".");
    	int thisMajor = Integer.parseInt (st.nextToken());
    	int thisMinor = 0;
    	if (st.hasMoreTokens()){
    		thisMinor = Integer.parseInt (st.nextToken());
    	}
    	
    	int thisBug = 0;
    	if (st.hasMoreTokens()){
    		thisBug = Integer.parseInt (st.nextToken());
    	}

    	if ((thisMajor > majorVersion) || 
    			((thisMajor == majorVersion) && (thisMinor > minorVersion)) ||
    			((thisMajor == majorVersion) && (thisMinor == minorVersion) && (thisBug >= bugFix)))
    		return true;
    	
    	return false;
	}
	
	
	/**
	 * Returns true if quick time is installed and enabled.
	 * 
	 * @return true if we should use the check box enabling quick time.
	 */
	public static boolean isQuickTimeInstalled() {
		boolean result = false;
		
		// Returns false when the LoadQT feature is off, whatever the initialization state.
		if (FeatureMap.getInstance().get("LoadQT")){
			result = InitQuicktime.qtInitialized;
		}
		return result;
	}

	/**
	 * Ensures that all of the comps preferred sizes are equal to the largest size
	 */
	public static void equalSizes(JComponent[] comps) {
		// Only the preferred size changes. Each component gets the widest width and the tallest
		// height found, which may come from different components.
		int finalWidth = 0;
		int finalHeight = 0;
		for (JComponent comp: comps) {
			Dimension size = comp.getPreferredSize();
			finalWidth = Math.max(finalWidth, size.width);
			finalHeight = Math.max(finalHeight, size.height);
		}
		Dimension size = new Dimension(finalWidth, finalHeight);
		for (JComponent comp: comps) {
			comp.setPreferredSize(size);
		}
	}

	/**
	 * Compares the name of the current look and feel to the system's look and feel 
	 * @return true if the current LAF is also the system's LAF 
	 */
	public static boolean isSystemLookAndFeel() {
		LookAndFeel laf = UIManager.getLookAndFeel();
		// Compares class names only, so two instances of the same look and feel class count as
		// equal.
		return laf.getClass().getName().contentEquals(UIManager.getSystemLookAndFeelClassName()); 
	}

	/**
	 * Returns the binary tools directory
	 * 
	 * @return the tools directory as a file
	 */
	public static File getToolsDir() {
		File file;
		
		boolean isWindows = isWindowsOS();
		if (isWindows) {
			try {
				file = new File(Res.get("toolsDir"));
			}
			catch (Throwable th) {
				file = new File("../bin");
			}
		}
		else {
			String AppName = getMacAppName();
			if (AppName == null)
				AppName = Res.get("AppName") + ".app";
			// getMacAppName returns only the bundle name, so this path is relative to the working
			// directory.
			file = new File(AppName + "/Contents/Resources");
		}
		
		return file;
	}

	/**
	 * Search for a tree path given a sequence of names 
	 * @return the TreePath containing all the names as its components,
	 *		or <code>null</code> if the treePath cannot be found
	 *	@param tree
	 *	@param names
	 */
	public static TreePath findTreePathByName(JTree tree, String[] names) {
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		TreePath treePath = new TreePath(root);
		return findTreePathRecursive(tree, treePath, names, 0, true);
	}
	
	/**
	 * Search for a tree path given it's contained tree nodes 
	 * @return the TreePath containing all the names as its components,
	 *		or <code>null</code> if the treePath cannot be found
	 *	@param tree
	 *	@param nodes
	 */
	public TreePath findTreePathByNodes(JTree tree, Object[] nodes) {
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		TreePath treePath = new TreePath(root);
		return findTreePathRecursive(tree, treePath, nodes, 0, false);
	}

	/**
	 * The root must equal objs[0], and each deeper level must match the next element. With
	 * forTxtSearch, node.toString() is compared to the element; otherwise the node itself is
	 * compared. The search is depth-first and returns the first full match. An empty objs array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static TreePath findTreePathRecursive(JTree tree, TreePath path, Object[] objs, int index, boolean forTxtSearch) {
        TreeNode node = (TreeNode) path.getLastPathComponent();
        
        Object strObj = node;
        if (forTxtSearch) {
        	strObj = strObj.toString();
        }
        
        if (strObj.equals(objs[index])) {
            if (index == objs.length-1) {
            	return path;
            }
            else if (node.getChildCount() >= 0) {
                for (Enumeration e=node.children(); e.hasMoreElements();) {
                    TreeNode n = (TreeNode)e.nextElement();
                    TreePath newPath = path.pathByAddingChild(n);
                    TreePath result = findTreePathRecursive(tree, newPath, objs, index + 1, forTxtSearch);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }
	
	public static ImageIcon injectIcon(String iconName) throws Exception {
		ImageIcon icon = null;
		ResourceLoader imageLoader = ResourceInjector.get("images").getLoader();
		String imagePath = imageLoader.get(iconName);

		TypeLoader loader = TypeLoaderFactory.getLoaderForType(ImageIcon.class);
		icon = (ImageIcon) loader.loadType(iconName, imagePath, ImageIcon.class, null);
		
		return icon;
	}
	
	public static BufferedImage injectImage(String imageName) throws Exception {
		BufferedImage bi = null;
		ResourceLoader imageLoader = ResourceInjector.get("images").getLoader();
		String imagePath = imageLoader.get(imageName);

		TypeLoader loader = TypeLoaderFactory.getLoaderForType(BufferedImage.class);
		bi = (BufferedImage) loader.loadType(imageName, imagePath, BufferedImage.class, null);
		
		return bi;
	}
	
	public static String getInjectedResourceValue(String injectedResourceName, String fileName) {
		ResourceLoader resourceLoader =
			fileName != null ? ResourceInjector.get(fileName).getLoader() : ResourceInjector.get().getLoader();
		return resourceLoader.get(injectedResourceName);
	}


	/**
	 * Starting with a non-proportionate gradient paint, use the component bounds to make
	 * the gradient proportionate to the component size
	 *
	 * This is what we get when using Java2D: with java2D0gradient start and end positions  
	 * you get fixed positions to use:
	 * 		The startpoint(x,y) is the mx,y coordinate * or percentages (x/w,y/h) 
	 * 		where m is the width of the model (or 130) 
	 * 		and n is the height of the model (or 137) 
	 * 		and w is the width of the component  
	 * 		and h is the height of the component. 
	 * 
	 *	how to calculate the startPoint:
	 *		object.startPoint.x = (m * w) + component.xCorrd 
	 *		and 
	 *		object.startPoint.y = (n * h) + component.yCoord 
	 * 
	 * 		The endPoint(x,y) is the mx,y coordinate * or percentages (x/w,y/h) 
	 * 		where m is the width of the model (or 130) 
	 * 		and n is the height of the model (or 137) 
	 * 		and w is the width of the component  
	 * 		and h is the height of the component. 
	 * 
	 *	how to calculate the endPoint:
	 *		object.endPoint.x = (m * w) + component.xCorrd 
	 *		and 
	 *		object.endPoint.y = (n * h) + component.yCoord 
	 *
	 *  RadialGradient		
	 *		radius = (n * h)
	 *		center.x = (m * w) + component.xCorrd 
	 *		center.y = (n * h) + component.yCoord 
	 */
	public static Paint proportionateGradient(Paint paint, Rectangle componentRect) {
		// The gradient's points are read as coordinates in a 130 x 137 model box and rescaled to
		// the component rectangle. Example: a linear start of (65, 0) in a component at x=10,
		// y=20, 200 x 100 becomes (200*0.5+10, 100*0+20) = (110, 20). Any Paint that is not a
		// Batik MultipleGradientPaint is returned unchanged.
		Paint newPaint = paint;
		if (paint instanceof MultipleGradientPaint) {
			int x0 = (int)componentRect.getX();
			int y0 = (int)componentRect.getY();
			int w = (int)componentRect.getWidth();
			int h = (int)componentRect.getHeight();
			if (paint instanceof LinearGradientPaint) {
				final LinearGradientPaint linGrad = ((LinearGradientPaint)paint);
				double model_LinGrad_startXpercent = linGrad.getStartPoint().getX()/130;
				double model_LinGrad_startYpercent = linGrad.getStartPoint().getY()/137;
				double model_LinGrad_endXpercent = linGrad.getEndPoint().getX()/130;
				double model_LinGrad_endYpercent = linGrad.getEndPoint().getY()/137;
				
				Point2D.Double newStartPoint = new Point2D.Double((w*model_LinGrad_startXpercent)+x0, (h*model_LinGrad_startYpercent)+y0);
				Point2D.Double newEndPoint = new Point2D.Double((w*model_LinGrad_endXpercent)+x0, (h*model_LinGrad_endYpercent)+y0);
				
				newPaint = new LinearGradientPaint(newStartPoint, newEndPoint, 
											linGrad.getFractions(), linGrad.getColors(), 
											linGrad.getCycleMethod(), linGrad.getColorSpace());
			} 
			else if (paint instanceof RadialGradientPaint) {
				final RadialGradientPaint radGrad = ((RadialGradientPaint)paint);
				double model_RadGrad_startXpercent = radGrad.getCenterPoint().getX()/130;
				double model_RadGrad_startYpercent = radGrad.getCenterPoint().getY()/137;

				// The radius is scaled by the height ratio only. The new radius is the scaled
				// (centerY + radius) minus the scaled centerY, so a radius of 27.4 with h=274
				// gives 54.8, which is truncated to 54.
				double model_RadGrad_center_Y_plush_Radius_percent = (radGrad.getCenterPoint().getY() + radGrad.getRadius())/137;
				Point2D.Double newStartPoint = new Point2D.Double((w*model_RadGrad_startXpercent)+x0, (h*model_RadGrad_startYpercent)+y0);
				Point2D.Double newEndPoint = new Point2D.Double((w*model_RadGrad_startXpercent)+x0, (h*model_RadGrad_center_Y_plush_Radius_percent)+y0);
				
				int newRadius = (int) (newEndPoint.getY() - newStartPoint.getY());
				// Truncation can give 0 for small components or radii, so the radius is kept at
				// least 1.
				if (newRadius <= 0) 
					newRadius = 1;
				
				// The new centre is also used as the focus, so any focus offset in the source
				// gradient is dropped.
				newPaint = new RadialGradientPaint(newStartPoint, newRadius, 
											newStartPoint, 
											radGrad.getFractions(), radGrad.getColors(), 
											radGrad.getCycleMethod(), radGrad.getColorSpace());
			}
		}
				
		return newPaint;
	}
		

	/**
	 * Fields are separated by "~", and the parts of a point or list by "`". Linear gives 7 fields:
	 * type~x`y~x`y~colors~fractions~cycle~colorSpace. Radial gives 8:
	 * type~center~focus~radius~colors~fractions~cycle~colorSpace. stringToGradient reads these by
	 * fixed index, so the two methods must change together.
	 */
	public static String gradientToString(MultipleGradientPaint grad) {
		StringBuilder sb = new StringBuilder();
		if (grad instanceof LinearGradientPaint) {
			sb.append("linearGradient");
			sb.append("~");
			
			sb.append(pointToString(((LinearGradientPaint)grad).getStartPoint()));
			sb.append("~");
			
			sb.append(pointToString(((LinearGradientPaint)grad).getEndPoint()));
			sb.append("~");
		}
		else if (grad instanceof RadialGradientPaint) {
			sb.append("radialGradient");
			sb.append("~");
			
			sb.append(pointToString(((RadialGradientPaint)grad).getCenterPoint()));
			sb.append("~");

			sb.append(pointToString(((RadialGradientPaint)grad).getFocusPoint()));
			sb.append("~");

			sb.append(((RadialGradientPaint)grad).getRadius());
			sb.append("~");
		};
		
		sb.append(colorsToString(grad.getColors()));
		sb.append("~");

		sb.append(floatsToString(grad.getFractions()));
		sb.append("~");


		// Any cycle method other than REPEAT or REFLECT is written as NO_CYCLE, and any color
		// space other than LINEAR_RGB as SRGB. The parsers map unknown tokens to the same
		// defaults.
		String cycleMethod = "NO_CYCLE";
		MultipleGradientPaint.CycleMethodEnum cm = grad.getCycleMethod();
		if (cm == MultipleGradientPaint.REPEAT)
			cycleMethod = "REPEAT";
		else if (cm == MultipleGradientPaint.REFLECT)
			cycleMethod = "REFLECT";
		sb.append(cycleMethod);
		sb.append("~");
		
		
		String colorSpace = "SRGB";
		MultipleGradientPaint.ColorSpaceEnum cs = grad.getColorSpace();
		if (cs == MultipleGradientPaint.LINEAR_RGB)
			colorSpace = "LINEAR_RGB";
		sb.append(colorSpace);
		
		
		String result = sb.toString();
		result = result.trim();
		return result;
	}
	
	
	/**
	 * Returns null only for null input. A first token that is neither gradient type yields a fixed
	 * green-to-orange linear gradient from (0,0) to (50,50). Too few fields throws
	 * ArrayIndexOutOfBoundsException, and a bad number throws NumberFormatException.
	 */
	public static MultipleGradientPaint stringToGradient(String str) {
		MultipleGradientPaint mgp = null;
		if (str == null) return mgp;	//bad case
		
		String[] tokens = str.split("~");

		if (tokens[0].equalsIgnoreCase("linearGradient")) {
			Point2D.Double p1 = parsePoint(tokens[1]);
			Point2D.Double p2 = parsePoint(tokens[2]);
			Color[] colors = parseColors(tokens[3]);
			float[] fractions = parseFloats(tokens[4]);
			MultipleGradientPaint.CycleMethodEnum cycle = parseCycleMethod(tokens[5]);
			MultipleGradientPaint.ColorSpaceEnum colorSpace = parseColorSpace(tokens[6]);
				
				mgp = new LinearGradientPaint(p1, p2,  fractions, colors, cycle, colorSpace);
		}
		else if (tokens[0].equalsIgnoreCase("radialGradient")) {
			Point2D.Double center = parsePoint(tokens[1]);
			Point2D.Double focus = parsePoint(tokens[2]);
			float radius = Float.parseFloat(tokens[3]);
			Color[] colors = parseColors(tokens[4]);
			float[] fractions = parseFloats(tokens[5]);
			MultipleGradientPaint.CycleMethodEnum cycle = parseCycleMethod(tokens[6]);
			MultipleGradientPaint.ColorSpaceEnum colorSpace = parseColorSpace(tokens[7]);
			AffineTransform af = new AffineTransform();
				
			// The radial gradient always gets an identity transform, because the string format
			// does not store one.
			mgp = new RadialGradientPaint(center, radius, focus, fractions, colors, cycle, colorSpace, af);
		}
		else {
			Point p1 = new Point(0, 0);
			Point p2 = new Point(50, 50);
			float[] fractions = {0, 1.0f};
			Color[] colors = {Color.GREEN, Color.ORANGE};
				
			mgp = new LinearGradientPaint(p1, p2,  fractions, colors);
		}
		
		return mgp;
	}


	private static MultipleGradientPaint.ColorSpaceEnum parseColorSpace(String token) {
		MultipleGradientPaint.ColorSpaceEnum colorSpace = MultipleGradientPaint.SRGB;
		if (token.equalsIgnoreCase("LINEAR_RGB"))
			colorSpace = MultipleGradientPaint.LINEAR_RGB;
		return colorSpace;
	}


	private static MultipleGradientPaint.CycleMethodEnum parseCycleMethod(String token) {
		MultipleGradientPaint.CycleMethodEnum cycle = MultipleGradientPaint.NO_CYCLE;
		if (token.equalsIgnoreCase("REPEAT"))
			cycle = MultipleGradientPaint.REPEAT;
		else if (token.equalsIgnoreCase("REFLECT"))
			cycle = MultipleGradientPaint.REFLECT;
		
		return cycle;
	}

	private static String pointToString(Point2D  pt) {
		StringBuilder sb = new StringBuilder();
		sb.append(String.valueOf(pt.getX()));
		sb.append("`");
		sb.append(String.valueOf(pt.getY()));
		return sb.toString(); 
	}

	private static Point2D.Double parsePoint(String str) {
		String[] toks = str.split("`");
		Point2D.Double p = new Point2D.Double(Double.valueOf(toks[0]), Double.valueOf(toks[1]));
		return p; 
	}

	private static String floatsToString(float[] arrayOfFloats) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arrayOfFloats.length; i++) {
			if (i > 0)
				sb.append("`");
			sb.append(String.valueOf(arrayOfFloats[i]));
		}
		return sb.toString(); 
	}

	private static float[] parseFloats(String str) {
		String[] toks = str.split("`");
		float[] fArray = new float[toks.length]; 
		for (int i = 0; i < toks.length; i++) {
			fArray[i] = Float.parseFloat(toks[i]);
		}
		return fArray; 
	}

	
	
	private static String colorsToString (Color[] ca) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ca.length; i++) {
			if (i > 0)
				sb.append("`");
			// getRGB packs alpha too, so opaque red is written as -65536. parseColors rebuilds it
			// with hasAlpha=true, which keeps transparency through a round trip.
			sb.append(ca[i].getRGB());
		}
		return sb.toString(); 
	}

	

	public static void main(String[] args) {
		String format1 = "doclet.Option_conflict";
		String type1 = "ImageEditor.UndoEdit";
		String name1 = "BadWinFonts";
		
		// format1 is used raw as a pattern by format, but as a resource key by formatRes and
		// formatResAll.
		System.out.println("      format:  " + format(format1, type1, name1));
		System.out.println("   formatRes:  " + formatRes(format1, type1, name1));
		System.out.println("formatResAll:  " + formatResAll(format1, type1, name1));
	}
	
	private static Color[] parseColors(String str) {
		String[] toks = str.split("`");
		Color[] ca = new Color[toks.length]; 
		for (int i = 0; i < toks.length; i++) {
			ca[i] = new Color(Integer.parseInt(toks[i]), true);
		}
		return ca; 
	}

	/**
	 * For finding the data folder using the OSXAdapter OSTypes.
	 * On Mac OS the cache folder OSType is used; with JDK 1.5 it is given
	 * directly as an int, otherwise it is converted by the OSXAdapter.
	 * 
	 * @return The name of the data folder.
	 */
	public static String getDataDir() {
		String ret = null;
		if (isMacOS()) {
			int[] y = FileUtils.getJavaVersion();
			int s = -1;
			// On Java 1.5 the OSType int is given directly; otherwise OSXAdapter converts it. -1
			// means no type, and a null folder falls back to user.home.
			if (y[0] == 1 && y[1] == 5) {
				s = 1667326824;	// the "cach" OSType as an int
			} else {
				s = OSXAdapter.OSTypeToInt("cach");
			}
			if (s != -1) {
				ret = OSXAdapter.findFolder(s);
			}
			if (ret == null)
				ret = System.getProperty("user.home", ".");
		} else {
			ret = WinEnvVars.getenv("ALLUSERSPROFILE");
			// On Windows XP, "Application Data" is appended to ALLUSERSPROFILE.
			if (Util.isWindowsXP())
				ret = ret.concat(File.separator.concat("Application Data"));
		}
		return ret;
	}

	public static String getComponentsDir() {
		String ret = null;
		ret = Res.get("ComponentsDir");
		return ret;
	}
	
	public static String getWritableComponentsDir() {
		String ret = null;
		if (isMacOS()) {
			ret = OSXAdapter.findFolder(1634956656);	// the "asup" OSType as an int
		} else if (Util.isWindowsXP()) {
			ret = WinEnvVars.getenv("ALLUSERSPROFILE");
		} else if (isAtLeastWindowsVista()) {
			ret = WinEnvVars.getenv("PUBLIC");
		} else {
			ret = System.getProperty("user.home", ".");
		}
			
		// Result is <base>/<GallaRelDir>/My Memories/<ComponentsDir>. A null base gives null.
		if (ret != null) {
			String componentsDir = Res.get("ComponentsDir");
			String gallaRelDir = Res.get("GallaRelDir");
			ret = ret.concat(File.separator).concat(gallaRelDir).concat(File.separator).concat("My Memories")
					.concat(File.separator).concat(componentsDir);
		}
		

		return ret;
	}
	
	public static String stripNonValidXMLCharacters(String in) {
	    StringBuilder out = new StringBuilder(); // Used to hold the output.
	    int current; // Used to reference the current character.
	    
	    if ((in == null) || "".contentEquals(in)) return ""; // vacancy test.
	    int length = in.length();
	    int codePoint;
	    for (int i = 0; i < length; i += Character.charCount(codePoint)) {
	        current = in.codePointAt(i);
	        codePoint = current;
	        // These are the character ranges allowed by XML 1.0. Lone surrogates (0xD800-0xDFFF),
	        // 0xFFFE and 0xFFFF fall outside them and are dropped. codePointAt joins valid
	        // surrogate pairs into one code point, and the loop advances by its char count.
	        if ( (current == 0x9) || (current == 0xA) || (current == 0xD) ||
	        		((current >= 0x20) && (current <= 0xD7FF)) ||
	        		((current >= 0xE000) && (current <= 0xFFFD)) ||
	        		((current >= 0x10000) && (current <= 0x10FFFF))) {
	        	out.append(Character.toChars(codePoint));
	        }
	        else {
	        	continue;	//This is the case where we skip the character
	        }
	    }
	    return out.toString();
	}

	public static JXLabel getWrappedLabel(String caption, int maxSpan) {
		JXLabel label = new JXLabel(caption);
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setMaxLineSpan(maxSpan);
		label.setForegroundPainter(null);	//suppress the embossed look of the JXLabel
		label.setLineWrap(true);
		return label;
	}

	public static String getJavaPreferenceValue(String key) {
        String ret = null;
        
        try {
        	Preferences sysRoot = Preferences.systemRoot();
        	// The system preferences are synced before reading only on versions before Lion.
        	if (!isAtLeastLion()) {
        		sysRoot.sync();
        	}

        	// Returns null when the node or the key is missing, or when the backing store fails.
        	if (sysRoot.nodeExists("/com/gallarel/" + Res.get("PreferencesNode"))) {
            	
        		Preferences p = sysRoot.node("/com/gallarel/" + Res.get("PreferencesNode"));
        		ret = p.get(key, null);
            	
            }
        		            	
        } catch (BackingStoreException e1) {
        	ErrorHandler.logError(e1);
        }
 
        return ret;
    }

}
// Utility
