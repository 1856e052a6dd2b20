/*
 * Static helpers for a Swing UI: splitting and formatting text through one shared MessageFormat
 * and the Messages lookup, snapshotting and restoring control values in a container tree,
 * searching project component trees and JTree paths, loading images through a Fuse resource
 * injector, scaling gradients to bounds and turning them into a delimited string and back, and
 * platform checks. Three static fields carry state between calls: the shared formatter, the
 * savedStates snapshots and the cached QuickTime probe result. saveComponentState must run for a
 * container before restoreComponentState is called for it. gradientToString writes the field
 * layout that gradientFromString reads back, with the same two separators.
 */
package com.gallarel.util;

import com.gallarel.framework.ui.FeatureMap;
import com.install4j.api.Util;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.MultipleGradientPaint;
import org.apache.batik.ext.awt.RadialGradientPaint;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.fuse.ResourceLoader;
import org.jdesktop.fuse.TypeLoader;
import org.jdesktop.fuse.TypeLoaderFactory;
import org.jdesktop.swingx.JXLabel;

public final class UiUtils {

    /**
     * Every formatMessage call shares this one instance and applies its own pattern before
     * formatting, so no pattern carries over from an earlier call.
     */
    private static final MessageFormat messageFormat = new MessageFormat("");
    
    /** Tri-state flag for quicktime detection (-1=no, 0=unknown, 1=yes) */
    private static int quickTimeState = 0;
    
    /** Saved component states, keyed by their container */
    private static Map savedStates = new HashMap();
    
    /** Usable font families, null until loaded */
    static String[] usableFonts;
    
    /**
     * The private constructor means the class cannot be instantiated from outside; every member is
     * used statically.
     */
    private UiUtils() {}
    
    /** Splits a comma-separated list into its values */
    public static String[] splitCsv(String csv) {
        // Goes through StringTokenizer, so empty fields are dropped and spaces are kept: "a,,b"
        // gives ["a","b"] and "a, b" gives ["a"," b"]; null input gives null.
        return tokenize(csv, ",");
    }
    
    public static String[] splitList(String csv) {
        return splitCsv(csv);
    }
    
    public static void saveComponentState(Container container) {
        Map stateMap = new HashMap();
        // Covers every descendant in the tree, not just direct children; components other than the
        // four control types are skipped.
        for (Component component : collectComponents(container)) {
            Object componentState = null;
            if (component instanceof JToggleButton) {
                // Stored as an autoboxed Boolean, Integer or spinner value; restoreComponentState
                // casts each back to the same type.
                componentState = ((JToggleButton)component).isSelected();
            } else if (component instanceof JComboBox) {
                componentState = ((JComboBox)component).getSelectedIndex();
            } else if (component instanceof JSpinner) {
                componentState = ((JSpinner)component).getValue();
            } else if (component instanceof JSlider) {
                componentState = ((JSlider)component).getValue();
            }
            if (componentState != null) {
                stateMap.put(component, componentState);
            }
        }
        // Replaces any earlier snapshot for this container. The map is keyed by component
        // instances, so a restore only reaches the same objects that were saved.
        savedStates.put(container, stateMap);
    }
    

    public static void restoreComponentState(Container container) {
        // A snapshot must already exist for this container; if none was saved, get returns null
        // and the keySet call throws a NullPointerException.
        Map<Component, Object> componentStateMap = (Map<Component, Object>)savedStates.get(container);
        for (Component component : componentStateMap.keySet()) {
            Object storedState = componentStateMap.get(component);
            if (component instanceof JToggleButton) {
                JToggleButton button = (JToggleButton)component;
                boolean wasSelected = ((Boolean)storedState).booleanValue();
                // A button is clicked only when its state differs, because doClick flips the
                // selection and fires its action listeners just as a user click would.
                if (button.isSelected() != wasSelected) {
                    button.doClick();
                }
            } else if (component instanceof JComboBox) {
                JComboBox combo = (JComboBox)component;
                // The stored Integer is unboxed back to an index; an index that is no longer valid
                // for the combo's current model is left to JComboBox to reject.
                combo.setSelectedIndex(((Integer)storedState));
            } else if (component instanceof JSpinner) {
                JSpinner spinner = (JSpinner)component;
                spinner.setValue(storedState);
            } else if (component instanceof JSlider) {
                JSlider slider = (JSlider)component;
                slider.setValue(((Integer)storedState));
            }
        }
        
    }
    
    /**
     * Depth-first and pre-order, so each container comes before its children; every JComponent is
     * a Container, so nested Swing panels are entered as well.
     */
    private static Collection<Component> collectComponents(Container container) {
        Collection<Component> components = new ArrayList<Component>();
        for (Component component : container.getComponents()) {
            components.add(component);
            if (component instanceof Container) {
                components.addAll(collectComponents((Container)component));
            }
        }
        return components;
    }
    
    
    public static String[] tokenize(String s, String separators) {
        // null input gives null rather than an empty array; an empty string gives an empty array.
        if (s == null) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(s, separators);
        // The tokens are counted first so the array is sized exactly. Any single character in
        // separators splits, so "a;b c" with separators "; " gives ["a","b","c"].
        int count = st.countTokens();
        String[] tokens = new String[count];
        for (int i = 0; i<count; i++) {
            tokens[i] = st.nextToken();
        }
        return tokens;
    }

    public static String formatMessage(String format, Object... args) {
        // Uses MessageFormat syntax, so formatMessage("{0} of {1}", 3, 10) gives "3 of 10";
        // numbers are formatted for the locale (1000 becomes "1,000" in English) and single quotes
        // act as escapes.
        messageFormat.applyPattern(format);
        return messageFormat.format(args);
    }
    
    public static String formatResource(String resourceName, Object... args) {
        // The pattern is looked up by resource name through Messages.get and then formatted with
        // args.
        return formatMessage(Messages.get(resourceName), args);
    }
    
    /** Looks up resources by name and adds them to args */
    public static String formatResolved(String resourceName, String... args) {
        // Each argument is itself a resource name and is replaced by its looked-up text before it
        // is placed into the pattern.
        List<Object> params = new ArrayList(args.length);
        for (String s : args) {
            params.add(Messages.get(s));
        }
        return formatResource(resourceName, params.toArray());
    }    
    
    public static String formatOne(String msg, String arg) {
        return formatMessage(msg, arg);
    }
    
    public static String formatTwo(String msg, String arg1, String arg2) {
        return formatMessage(msg, arg1, arg2);
    }
    
    public static int countPages(ProjectComponent parent) {
        // Every recursive call also starts at 1, so each enabled non-Page group counts once itself
        // plus its pages. Example: a root holding an enabled page and an enabled group with two
        // enabled pages gives 1 + 1 + (1 + 2) = 5.
        int pageCount = 1; // count the root page itself
        for (ProjectComponent page : parent.subComponents) {
            // A disabled component is skipped along with everything beneath it.
            if (page.isEnabled()) {
                if (page instanceof Page) {
                    pageCount++;
                } else {
                    pageCount += countPages(page);
                }
            }
        }
        return pageCount;
    }
    
    /**
     * Tries to determine name of the Mac application by the library path property.
     * Will return something like My App.app or null if it cannot be determined.
     */
    public static String macAppName() {
        String appName = null;
        String libPath = System.getProperty("java.library.path");
        // The check is > 0, so ".app" at the very start is not accepted. Example:
        // "/Applications/My App.app/Contents/MacOS" is cut to "/Applications/My App.app", and the
        // text after the last slash, "My App.app", is returned. With several path entries, the
        // first ".app" wins.
        if (libPath.indexOf(".app") > 0) {
            libPath = libPath.substring(0, libPath.indexOf(".app") + 4);
            int idx = libPath.lastIndexOf('/') + 1;
            appName = libPath.substring(idx);
        }
        return appName;
    }
    
    public static ProjectComponent findById(ProjectComponent root, String id) {
        // Depth-first in child order, returning the first match. Only Page instances are compared
        // by their "id" property; other components are searched through without checking their own
        // id or whether they are enabled. Returns null when nothing matches.
        for (ProjectComponent page : root.subComponents) {
            if (page instanceof Page) {
                String pageId = page.getPropertyValue("id");
                if (pageId != null && pageId.equals(id)) { 
                    return page;
                }
            } else {
                ProjectComponent found;
                if ((found = findById(page, id)) != null) {
                    return found;
                }
            }
        }
        return null;
    }
    
    public static void loadUsableFonts() {
        // App is started only while usableFonts is still null; getUsableFonts returns null until
        // something assigns the field.
        if (usableFonts == null) {
            new App().start();
        }
    }
    
    public static String[] getUsableFonts() {
        return usableFonts;
    }
    
    public static boolean isWindows() {
        return Util.isWindows();
    }
    
    public static boolean isWindowsVista() {
        return Util.isAtLeastWindowsVista();
    }
    
    public static boolean isMacOs() {
        boolean isMac = false;
        String osName = System.getProperty("os.name");
        // Matches any os.name beginning with "Mac", such as "Mac OS X".
        if (osName.startsWith("Mac")) {
            isMac = true;
        }
        return isMac;
    }
    
    public static boolean hasQuickTime() {
        // The class is probed only once. Any Throwable, including a linkage error, records the
        // library as absent, and the cached value answers every later call without another probe.
        if (quickTimeState == 0) {
            try {
                Class.forName("quicktime.io.QTFile");
                quickTimeState = 1;
            } catch (Throwable error) {
                quickTimeState = -1;
            }
        }
        return quickTimeState > 0 ? true : false;
    }
    
    /**
     * Sets all components to the same preferred size as the largest found.
     */
    public static void equalizePreferredSize(JComponent[] components) {
        // Width and height are maximised separately, so sizes 80x20 and 60x30 both become 80x30.
        // Every component gets the same Dimension instance, and an empty array changes nothing.
        int maxW = 0, maxH = 0;
        for (int i = 0; i<components.length; i++) {
            Dimension d = components[i].getPreferredSize();
            maxW = Math.max(maxW, d.width);
            maxH = Math.max(maxH, d.height);
        }
        Dimension size = new Dimension(maxW, maxH);
        for (int i = 0; i<components.length; i++) {
            components[i].setPreferredSize(size);
        }
    }
    
    public static boolean isSystemLookAndFeel() {
        LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
        String className = lookAndFeel.getClass().getName();
        // True only when the class name of the installed look and feel equals the platform's
        // system look and feel class name.
        return className.contentEquals(UIManager.getSystemLookAndFeelClassName());
    }
    
    public static File getToolsDir() {
        File toolsDir;
        if (Util.isWindows()) {
            try {
                // If the "toolsDir" resource lookup throws anything, the relative path "../bin" is
                // used instead.
                toolsDir = new File(Messages.get("toolsDir"));
            } catch (Throwable error) {
                toolsDir = new File("../bin");
            }
        } else {
            // Every non-Windows platform takes this branch. Without a bundle name from the library
            // path, the name comes from the AppName resource plus ".app"; either way the path is
            // relative to the working directory.
            String dirName = macAppName();
            if (dirName == null) {
                dirName = Messages.get("AppName") + ".app";
            }
            toolsDir = new File(dirName + "/Contents/Resources");
        }
        return toolsDir;
    }
    
    /**
     * Finds the tree path whose node labels match the given names in order,
     * the first name being matched against the root.
     */
    public static TreePath findTreePath(JTree tree, String[] rootToTargetNodes) {
        // Assumes the tree model's root is a TreeNode. The search starts at index 0 with string
        // matching, so names[0] must equal the root's toString().
        TreeNode root = (TreeNode)tree.getModel().getRoot();
        TreePath path = new TreePath(root);
        return findTreePathRecursive(tree, path, rootToTargetNodes, 0, true);
    }
    
    private static TreePath findTreePathRecursive(JTree tree, TreePath parentPath, Object[] paths, int idx, boolean stringOnly) {
        // match the node identifier
        TreeNode node = (TreeNode)parentPath.getLastPathComponent();
        // With stringOnly the node's toString() is compared; otherwise the node itself is compared
        // through equals.
        Object currentLabel = stringOnly ? node.toString() : node;
        if (currentLabel.equals(paths[idx])) {
            // full match found
            if (idx == (paths.length - 1)) {
                return parentPath;
            }
            // Children are tried in order for the next name, so when sibling labels repeat, the
            // first child whose subtree completes the whole name list is returned; a label
            // mismatch returns null at once.
            if (node.getChildCount() >= 0) {
                // iterate the children
                for (Enumeration en = node.children(); en.hasMoreElements();) {
                    TreeNode n = (TreeNode)en.nextElement();
                    TreePath path = parentPath.pathByAddingChild(n);
                    TreePath result = findTreePathRecursive(tree, path, paths, idx + 1, stringOnly);
                    // get out on the first deep match found
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }
    
    public static ImageIcon loadIcon(String name) {
        // The name is resolved through the "images" injector's loader, and Fuse's ImageIcon type
        // loader turns the resolved value into the icon.
        ResourceInjector injector = ResourceInjector.get("images");
        ResourceLoader loader = injector.getLoader();
        String resolvedName = loader.get(name);
        TypeLoader typeLoader = TypeLoaderFactory.getLoaderForType(ImageIcon.class);
        return (ImageIcon)typeLoader.loadType(name, resolvedName, ImageIcon.class, null);
    }
    
    public static BufferedImage loadImage(String name) {
        // Same resolution as loadIcon, but the type loader for BufferedImage builds the result.
        ResourceInjector injector = ResourceInjector.get("images");
        ResourceLoader loader = injector.getLoader();
        String resolvedName = loader.get(name);
        TypeLoader typeLoader = TypeLoaderFactory.getLoaderForType(BufferedImage.class);
        return (BufferedImage)typeLoader.loadType(name, resolvedName, BufferedImage.class, null);
    }
    
    public static Paint scaleGradient(Paint paint, Rectangle bounds) {
        // Gradient coordinates are read as relative to a 130 by 137 box and mapped onto bounds;
        // paints other than these two gradient kinds are returned unchanged.
        if (paint instanceof MultipleGradientPaint) {
            if (paint instanceof LinearGradientPaint) {
                LinearGradientPaint linearPaint = (LinearGradientPaint)paint;
                
                // width and height hold the x and y of the bounds' origin, which is added to every
                // scaled coordinate.
                int width = (int)bounds.getX();
                int height = (int)bounds.getY();
                int maxW = (int)bounds.getWidth();
                int maxH = (int)bounds.getHeight();
                double markerWidth = 130;
                double markerHeight = 137;
                
                double startXScale = linearPaint.getStartPoint().getX() / markerWidth;
                double startYScale = linearPaint.getStartPoint().getY() / markerHeight;
                double endXScale = linearPaint.getEndPoint().getX() / markerWidth;
                double endYScale = linearPaint.getEndPoint().getY() / markerHeight;
                
                // Example: start (0,0) and end (130,137) on bounds (10,20,260,274) give scales 0
                // and 1, so the new start is (10,20) and the new end is (270,294).
                Point2D.Double start = new Point2D.Double(maxW * startXScale + width, maxH * startYScale + height);
                Point2D.Double end = new Point2D.Double(maxW * endXScale + width, maxH * endYScale + height);       
                paint = new LinearGradientPaint(start, end, linearPaint.getFractions(), linearPaint.getColors(), 
                        linearPaint.getCycleMethod(), linearPaint.getColorSpace());
            } else if (paint instanceof RadialGradientPaint) {
                RadialGradientPaint radialPaint = (RadialGradientPaint)paint;

                
                int width = (int)bounds.getX();
                int height = (int)bounds.getY();
                int maxW = (int)bounds.getWidth();
                int maxH = (int)bounds.getHeight();
                double markerWidth = 130;
                double markerHeight = 137;
                
                double startXScale = radialPaint.getCenterPoint().getX() / markerWidth;
                double startYScale = radialPaint.getCenterPoint().getY() / markerHeight;
                double endYScale = (radialPaint.getCenterPoint().getY() + radialPaint.getRadius()) / markerHeight;
                
                // The center is scaled like a linear gradient's start point.
                Point2D.Double start = new Point2D.Double(maxW * startXScale + width, maxH * startYScale + height);
                // the radius is scaled along the vertical axis
                int radius = (int)(maxH * endYScale + height - start.y);
                paint = new RadialGradientPaint(start, radius, start, radialPaint.getFractions(), radialPaint.getColors(), 
                        radialPaint.getCycleMethod(), radialPaint.getColorSpace());

            }
        }
        return paint;
    }
    
    /**
     * Fields are joined with "~" and the two coordinates of a point, colours and fractions with
     * "`"; neither character is special in a regex, so the split calls in the parsers treat them
     * literally.
     */
    private static String fieldSeparator = "~";
    private static String valueSeparator = "`";
    
    public static String gradientToString(MultipleGradientPaint paint) {
        StringBuilder builder = new StringBuilder();
        // The layout is linear~x`y~x`y~colours~fractions~cycle~space or
        // radial~cx`cy~fx`fy~radius~colours~fractions~cycle~space. Another subclass writes only
        // the fields from colours on, which gradientFromString then reads as an unknown type.
        if (paint instanceof LinearGradientPaint) {
            builder.append("linearGradient");
            builder.append(fieldSeparator);
            builder.append(pointToString(((LinearGradientPaint)paint).getStartPoint()));
            builder.append(fieldSeparator);
            builder.append(pointToString(((LinearGradientPaint)paint).getEndPoint()));
            builder.append(fieldSeparator);
        } else if (paint instanceof RadialGradientPaint) {
            builder.append("radialGradient");
            builder.append(fieldSeparator);
            builder.append(pointToString(((RadialGradientPaint)paint).getCenterPoint()));
            builder.append(fieldSeparator);
            builder.append(pointToString(((RadialGradientPaint)paint).getFocusPoint()));
            builder.append(fieldSeparator);
            builder.append(String.valueOf(((RadialGradientPaint)paint).getRadius()));
            builder.append(fieldSeparator);
        }
        builder.append(colorsToString(paint.getColors()));
        builder.append(fieldSeparator);
        builder.append(floatsToString(paint.getFractions()));
        builder.append(fieldSeparator);
        MultipleGradientPaint.CycleMethodEnum cycle = paint.getCycleMethod();
        String cycleStr = "NO_CYCLE";
        // Any cycle method other than REPEAT or REFLECT is written as NO_CYCLE, and any colour
        // space other than LINEAR_RGB as SRGB.
        if (cycle == MultipleGradientPaint.REPEAT) {
            cycleStr = "REPEAT";
        } else if (cycle == MultipleGradientPaint.REFLECT) {
            cycleStr = "REFLECT";
        }
        builder.append(cycleStr);
        builder.append(fieldSeparator);
        MultipleGradientPaint.ColorSpaceEnum colorSpace = paint.getColorSpace();
        String colorSpaceStr = "SRGB";
        if (colorSpace == MultipleGradientPaint.LINEAR_RGB) {
            colorSpaceStr = "LINEAR_RGB";
        }
        builder.append(colorSpaceStr);
        return builder.toString().trim();
    }
    
    public static MultipleGradientPaint gradientFromString(String str) {
        if (str == null) {
            return null;
        }
        // Index positions follow gradientToString's layout; a string with too few fields makes an
        // index throw ArrayIndexOutOfBoundsException.
        String[] splits = str.split(fieldSeparator);
        MultipleGradientPaint paint;
        if (splits[0].equalsIgnoreCase("linearGradient")) {
            Point2D.Double p1 = parsePoint(splits[1]);
            Point2D.Double p2 = parsePoint(splits[2]); 
            Color[] colors = parseColors(splits[3]);
            float[] fractions = parseFloats(splits[4]);
            MultipleGradientPaint.CycleMethodEnum cycleMethod = parseCycleMethod(splits[5]);
            MultipleGradientPaint.ColorSpaceEnum colorSpace = parseColorSpace(splits[6]);
            paint = new LinearGradientPaint(p1, p2, fractions, colors, cycleMethod, colorSpace);
        } else if (splits[0].equalsIgnoreCase("radialGradient")) {
            Point2D.Double p1 = parsePoint(splits[1]);
            Point2D.Double p2 = parsePoint(splits[2]);
            // The radial form has the radius as field 3, so colours and everything after it sit
            // one index later than in the linear form.
            float radius = Float.parseFloat(splits[3]);
            Color[] colors = parseColors(splits[4]);
            float[] fractions = parseFloats(splits[5]);
            MultipleGradientPaint.CycleMethodEnum cycleMethod = parseCycleMethod(splits[6]);
            MultipleGradientPaint.ColorSpaceEnum colorSpace = parseColorSpace(splits[7]);
            AffineTransform transform = new AffineTransform();
            // The gradient is built with an identity transform.
            paint = new RadialGradientPaint(p1, radius, p2, fractions, colors, cycleMethod, colorSpace, transform);
        } else {
            // default gradient for unknown types
            Point p0 = new Point(0, 0);
            Point p1 = new Point(50, 50);
            float[] fractions = new float[] {0f, 1f};
            Color[] colors = new Color[] {Color.GREEN, Color.ORANGE};
            paint = new LinearGradientPaint(p0, p1, fractions, colors);
        }
        return paint;
    }
    
    private static MultipleGradientPaint.ColorSpaceEnum parseColorSpace(String str) {
        MultipleGradientPaint.ColorSpaceEnum colorSpace = MultipleGradientPaint.SRGB;
        // Case-insensitive; any other text, including "SRGB", gives SRGB.
        if (str.equalsIgnoreCase("LINEAR_RGB")) {
            colorSpace = MultipleGradientPaint.LINEAR_RGB;
        }
        return colorSpace;
    }
    
    private static MultipleGradientPaint.CycleMethodEnum parseCycleMethod(String str) {
        MultipleGradientPaint.CycleMethodEnum cycleMethod = MultipleGradientPaint.NO_CYCLE;
        // Case-insensitive; any unmatched text gives NO_CYCLE.
        if (str.equalsIgnoreCase("REPEAT")) {
            cycleMethod = MultipleGradientPaint.REPEAT;
        } else if (str.equalsIgnoreCase("REFLECT")) {
            cycleMethod = MultipleGradientPaint.REFLECT;
        }
        return cycleMethod;
    }
    
    private static String pointToString(Point2D p) {
        StringBuilder builder = new StringBuilder();
        // Doubles are written in Double.toString form, so the point (10,20) becomes "10.0`20.0".
        builder.append(String.valueOf(p.getX()));
        builder.append(valueSeparator);
        builder.append(String.valueOf(p.getY()));
        return builder.toString();
    }
    
    private static Point2D.Double parsePoint(String pointStr) {
        String[] splits = pointStr.split(valueSeparator);
        // Expects exactly an x and a y; a missing value throws ArrayIndexOutOfBoundsException and
        // bad text throws NumberFormatException.
        return new Point2D.Double(Double.valueOf(splits[0]), Double.valueOf(splits[1]));
    }
    
    private static String floatsToString(float[] floats) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i<floats.length; i++) {
            if (i > 0) {
                builder.append(valueSeparator);
            }
            builder.append(String.valueOf(floats[i]));
        }
        return builder.toString();
    }
    
    private static float[] parseFloats(String floatsStr) {
        String[] splits = floatsStr.split(valueSeparator);
        float[] floats = new float[splits.length];
        for (int i = 0; i<splits.length; i++) {
            // Reads the values that floatsToString wrote in Float.toString form; one bad value
            // throws NumberFormatException.
            floats[i] = Float.parseFloat(splits[i]);
        }
        return floats;
    }
    
    private static String colorsToString(Color[] colors) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i<colors.length; i++) {
            if (i > 0) {
                builder.append(valueSeparator);
            }
            // getRGB packs alpha with red, green and blue into one signed int, so opaque red is
            // written as -65536.
            builder.append(colors[i].getRGB());
        }
        return builder.toString();
    }
    
    private static Color[] parseColors(String colorsStr) {
        String[] splits = colorsStr.split(valueSeparator);
        Color[] colors = new Color[splits.length];
        for (int i = 0; i<splits.length; i++) {
            // hasAlpha true reads the top byte as alpha, so translucency written by colorsToString
            // survives the round trip.
            colors[i] = new Color(Integer.parseInt(splits[i]), true); // hasAlpha = true 
        }
        return colors;
    }
   
    public static String formatKey(String resourceName, String[] args) {
        // Runs formatResolved, so both the pattern name and every argument go through resource
        // lookup.
        return formatResolved(resourceName, args);
    }
    
    public static ImageIcon getIcon(String name) {
        return loadIcon(name);
    }
    
    public static BufferedImage getImage(String name) {
        return loadImage(name);
    }
    
    public static MultipleGradientPaint parseGradient(String str) {
        return gradientFromString(str);
    }
    
    public static Paint scalePaint(Paint paint, Rectangle bounds) {
        return scaleGradient(paint, bounds);
    }
    
    public static void matchSizes(JComponent[] components) {
        equalizePreferredSize(components);
    }
    
    public static String[] getFontFamilies() {
        // Asks the local graphics environment on each call, with no caching, and does not touch
        // usableFonts.
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }
    
    /** The program's own look (buttons, sliders, popup menus) is used under any look and feel but the system's. */
    public static boolean useCustomLook() {
        return !isSystemLookAndFeel();
    }
    
    public static boolean useCustomSliders() {
        // Custom sliders, the tick slider and the popup menu fix all follow useCustomLook, so they
        // switch on and off together.
        return useCustomLook();
    }
    
    public static boolean useTickSlider() {
        return useCustomLook();
    }
    
    public static boolean hasPopupMenuFix() {
        return useCustomLook();
    }
    
    /** Discs are burned through the burning library on Windows when the EnableStarBurn feature is on. */
    public static boolean useStarBurn() {
        // Through the short-circuit &&, the FeatureMap flag is read only on Windows.
        return isWindows() && FeatureMap.getInstance().get("EnableStarBurn");
    }
    
    /** Controls sit higher beside a button on macOS. */
    public static boolean useRaisedAlignment() {
        return isMacOs();
    }
    
    /** On macOS quitting is in the application menu, elsewhere the File menu holds an exit item. */
    public static boolean hasExitItem() {
        return !isMacOs();
    }
    
    /** Windows Vista has a separate page setup. */
    public static boolean hasPageSetup() {
        return isWindowsVista();
    }
    
    public static JXLabel createWrappedLabel(String text, int width) {
        JXLabel label = new JXLabel(text);
        // The text wraps once a line reaches the given width.
        label.setMaxLineSpan(width);
        label.setForegroundPainter(null);
        label.setLineWrap(true);
        return label;
    }
    
    /**
     * Runs a change of a Swing model or view on the event thread and waits for it; a failure is
     * logged. For loader threads: called on the event thread itself, invokeAndWait fails.
     */
    public static void invokeAndWait(Runnable change) {
        try {
            // A failure, including an exception thrown by the change itself (which arrives
            // wrapped), is logged but not rethrown, so the caller carries on. The Error that
            // invokeAndWait throws when called from the event thread is not an Exception and is
            // not caught here.
            SwingUtilities.invokeAndWait(change);
        } catch (Exception e) {
            ErrorHandler.logError(e);
        }
    }
    
}
