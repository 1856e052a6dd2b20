/*
 * Builds the shape-picker menu and adds shape and line objects to the page selected in the project
 * tree. doAction shows a lazily built popup under the component that fired it. Each menu item's
 * action command is a shape name, which the default listener passes to doNewShape; doNewShape
 * sizes a default rectangle, calls addShapeObject and can recenter the result. Menu entries come
 * from a resource list of built-in types and from .shp and .svg files in the shapes directory, and
 * createShapeIcon draws a 24x24 icon for each.
 */
package com.gallarel.ui.actions;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGRoot;
import com.kitfox.svg.SVGUniverse;
import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.LineObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ShapeObject;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.undo.CompoundEdit;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

@SuppressWarnings("serial")
public class AddShapeAction extends ApplicationAction {
    @InjectedResource(key = "TB_addShape")
    protected ImageIcon largeIcon;
    @InjectedResource(key = "TB_addShapePressed")
    protected ImageIcon largeIconPressed;
    @InjectedResource(key = "TB_addShapeRollover")
    protected ImageIcon largeIconRollover;
    @InjectedResource(key = "MB_addShape")
    protected ImageIcon smallIcon;

    @InjectedResource(key = "CP_addShapes")
    private ImageIcon extraLargeIcon;
    @InjectedResource(key = "CP_addShapesPressed")
    private ImageIcon extraLargeIconPressed;
    @InjectedResource(key = "CP_addShapesRollover")
    private ImageIcon extraLargeIconRollover;

    /**
     * Built on the first doAction and reused afterwards, so shape files added to the shapes
     * directory later do not appear in this menu.
     */
    private JPopupMenu popupMenu = null;

    public AddShapeAction() {
        this(Res.get("Item_AddShape"));
    }

    public AddShapeAction(String name) {
        super(name);

        ResourceInjector.get("images").inject(true, this);
        putValue(SHORT_DESCRIPTION, Res.get("TT_newShape"));
        putValue("SwingLargeIconKey", largeIcon);
        putValue("PressedIconKey", largeIconPressed);
        putValue("RolloverIconKey", largeIconRollover);
        putValue(SMALL_ICON, smallIcon);
        putValue("ExtraLargeIconKey", extraLargeIcon);
        putValue("ExtraLargeIconKeyPressed", extraLargeIconPressed);
        putValue("ExtraLargeIconKeyRollover", extraLargeIconRollover);
    }

    public int doAction() {
        // The event source must be a JComponent; its bounds are in its parent's coordinates, which
        // is why the popup is shown relative to the parent.
        JComponent jc = (JComponent) event.getSource();
        
        if (popupMenu == null) {
            popupMenu = new JPopupMenu();
            addPopupMenuShapes(popupMenu);
        }

        Rectangle br = jc.getBounds();
        // Places the menu's top-left corner one pixel above the bottom edge of the source
        // component, so the two overlap by a row.
        popupMenu.show(jc.getParent(), br.x, br.y + br.height-1);
        return 0;
    }
    
    public void addPopupMenuShapes(JPopupMenu pmenu) {
    	addPopupMenuShapes(pmenu, null);
    }
    
    /**
     * Fills a menu with the shape items, as addPopupMenuShapes does.
     */
    public void populate(JPopupMenu pmenu, ActionListener listener) {
    	addPopupMenuShapes(pmenu, listener);
    }
    
    public void addPopupMenuShapes(JPopupMenu pmenu, ActionListener listener) {
    	if (listener == null)
    		listener = new ActionListener() {
    			public final void actionPerformed(ActionEvent event) {
    				String shapeType = event.getActionCommand();
    				
    				String[] shapes = new String[] {shapeType};
    				
    				doNewShape(shapes);
    			}
    		};
    	
    	// Built-in types come from the ShapeTypes resource; stock names below are file names with
    	// the .shp or .svg extension removed, so a.shp and a.svg both give the name a.
    	String[] shapeTypes = Utility.toArray(Res.get("ShapeTypes"));
    	
    	ArrayList<String> stocklist = new ArrayList<String>();
    	String shapesDir = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir") + File.separator;
        File fdir = new File(shapesDir);
        if (fdir.exists()) {
        	File[] files = fdir.listFiles();
        	for (File svg : files) {
        		if (svg.getName().toLowerCase().endsWith(".shp"))
        			stocklist.add(FileUtils.getFileNameExtensionRemoved(svg.getName()));
        		else if (svg.getName().toLowerCase().endsWith(".svg"))
        			stocklist.add(FileUtils.getFileNameExtensionRemoved(svg.getName()));
        	}
        }  
        
        String[] stocks = stocklist.toArray(new String[stocklist.size()]);
        
        // The two standard shapes are kept in this order for the top of the menu; a sorted copy is
        // used for the lookup because binarySearch needs a sorted array.
        String[] misc = new String[] {"Square/Rectangle", "Circle/Oval"};
        
    	if (FeatureMap.getInstance().get("EnableStandardShapes") == true) {
	        Arrays.sort(shapeTypes);
	        String[] copyMisc = new String[2];
	        System.arraycopy(misc, 0, copyMisc, 0, 2);
	        Arrays.sort(copyMisc);
	        
	        for (String shapeType : shapeTypes) {
	        	// the standard shapes are inserted at the top afterwards
	        	if (Arrays.binarySearch(copyMisc, shapeType) >= 0)
	        		continue;
	        	
	        	JMenuItem jmi = pmenu.add(shapeType);        	
	            jmi.setActionCommand(shapeType);
	            jmi.setIcon(createShapeIcon(shapeType));
	            jmi.addActionListener(listener);
	        }
        
        }

        // Merges each stock name into the menu in case-sensitive compareTo order: it goes before
        // the first item whose text is greater, or after the last item if it is greater than that
        // one. With items Arrow and Star, Heart is compared with Arrow (greater, not last) and
        // then Star (smaller), so it is inserted at index 1. A name equal to an item matches
        // neither branch at that index; if that item is last, the name is not added.
        if (stocks.length > 0) {
        	for (String shapeType : stocks) {
        		// With standard shapes disabled the menu can start empty, and the first stock name
        		// is then simply appended.
        		if (pmenu.getComponents().length == 0) {
                	JMenuItem jmi = pmenu.add(shapeType);        	
                    jmi.setActionCommand(shapeType);
                	jmi.setIcon(createShapeIcon(shapeType));
                    jmi.addActionListener(listener);
                    continue;
        		}

        		for (int i = 0; i < pmenu.getComponents().length; i++) {
                	int cmp = shapeType.compareTo(((JMenuItem)pmenu.getComponent(i)).getText());
                	if (cmp < 0) {
                		JMenuItem jmi = new JMenuItem(shapeType);
                        jmi.setActionCommand(shapeType);
                    	jmi.setIcon(createShapeIcon(shapeType));
                        jmi.addActionListener(listener);
                		pmenu.insert(jmi, i);
                        break;
                	}
                	if (cmp > 0 && i + 1 == pmenu.getComponents().length) {
                		JMenuItem jmi = pmenu.add(shapeType);
                        jmi.setActionCommand(shapeType);
                    	jmi.setIcon(createShapeIcon(shapeType));
                        jmi.addActionListener(listener);
                		break;
                	}
        		}
        	}
        }

    	// Inserted after the merge so the standard shapes stay above the sorted list: misc[0] goes
    	// to index 0 and misc[1] to index 1, giving Square/Rectangle then Circle/Oval.
    	if (FeatureMap.getInstance().get("EnableStandardShapes") == true) {
    		for (int i = 0; i < 2; i++) {
        		JMenuItem jmi = new JMenuItem(misc[i]);
        		pmenu.insert(jmi, i);
        		jmi.setActionCommand(misc[i]);
            	jmi.setIcon(createShapeIcon(misc[i]));
                jmi.addActionListener(listener);
        	}
        }
    	
    }

    public PageObject doNewShape(String[] shapeTypes) {
    	return doNewShape(shapeTypes, null);
    }
    
    /**
     * Starts from a 200x200 rectangle centered in the view; when a point is given, the returned
     * object, which is the last one created, is moved so its center lands there, e.g. a 200x200
     * object and point (500, 300) give location (400, 200).
     */
    public PageObject doNewShape(String[] shapeTypes, Point centerPoint) {
        MainDialog mainFrame = Builder.mainDialog;
        Rectangle bounds = mainFrame.getCanvas().getCenteredViewBounds(new Dimension(200, 200));
        PageObject obj = addShapeObject(bounds, shapeTypes);
        
        if (centerPoint != null && obj != null) {
        	Rectangle rect = obj.getBoundary();
        	rect.setLocation(centerPoint.x - rect.width/2, centerPoint.y - rect.height/2);
        	obj.setObjectRect(rect);
	        mainFrame.getCanvas().render(obj.getParentComponent());
        }

        return obj;
    }
    
    /**
     * Adds one LineObject to the selected page, mapping a Category to its slideshow page, and
     * returns null if there is no selection or the page is missing or locked; the caller's bounds
     * rectangle is changed in place.
     */
    public PageObject addLineObject(Rectangle bounds, String customPath) {
    	PageObject obj = null;
    	MainDialog mainFrame = Builder.mainDialog;

        ProjTreeNode ptn = mainFrame.getProjTree().getSelectedNode();
        if (ptn != null) {
            ProjectComponent rc = ptn.getNodeComponent();
            if (rc instanceof Category)
            	rc = mainFrame.getCanvas().getSlideShowPage((Category)rc);
            if (rc != null && !rc.isLocked()) {
            	obj = new LineObject(rc);
            	obj.setPropertyValueInt("fillColor", new Color(0, 0, 0).getRGB());
                int lineWidth = 2;
                obj.setPropertyValueInt("outlineThickness", lineWidth);
                
                if (customPath == null) {
                    obj.setPropertyValueInt("rotation", 90);
                	bounds.height = 1;
                } else {
                	obj.setPropertyValue("svgPathData", customPath);
                }
                
                // The boundary is read before setBoundary, so it reflects the size the object
                // gives itself from its defaults or path; when positive, that size replaces the
                // caller's width and height and is centered in the view.
                Rectangle r = obj.getBoundary();
                if (r.width > 0 && r.height > 0) {
                	bounds.setRect(mainFrame.getCanvas().getCenteredViewBounds(new Dimension(r.width, r.height)));
                }
                obj.setBoundary(bounds);
	            rc.addPageObject(obj);
	            try {
	            	obj.init(mainFrame.getCanvas());
	            } catch (Exception ex) {
					ErrorHandler.handleError(ex, "Error initializing line object.");
	            }
	            mainFrame.getCanvas().setSelectedObject(obj);
	            mainFrame.getAlbumEditPanel().selectPageObject(obj);

	            // A single undo edit is posted directly, unlike addShapeObject, which groups its
	            // edits.
	            Undo_AddEdit edit = new Undo_AddEdit(rc, obj);
	            mainFrame.getUndoSupport().postEdit(edit);

                rc.redraw = true;
                mainFrame.setProjectDirty();
                mainFrame.getCanvas().render(rc);
            }
        }
        
        return obj;
    }
    
    /**
     * Creates one object per entry in shapeTypes on the selected page and returns the last one, or
     * null when nothing is created; the same bounds rectangle is reused and changed across
     * iterations.
     */
    public PageObject addShapeObject(Rectangle bounds, String[] shapeTypes) {
    	PageObject obj = null;
        
        MainDialog mainFrame = Builder.mainDialog;
        
        ProjTreeNode ptn = mainFrame.getProjTree().getSelectedNode();
        if (ptn != null) {
            ProjectComponent rc = ptn.getNodeComponent();
            if (rc instanceof Category)
            	rc = mainFrame.getCanvas().getSlideShowPage((Category)rc);
            if (rc != null && !rc.isLocked()) {
                PageObject lastShape = null;
                
                // Grouping every add into one CompoundEdit lets a single undo remove all shapes of
                // this call; end() must run before the edit is posted.
                CompoundEdit cmpEdit = new CompoundEdit();
            	
                for (String shapeType : shapeTypes) {
                	// Only the exact text Line makes a LineObject here, while createShapeIcon
                	// matches line ignoring case.
                	if (shapeType.equals("Line")) {
                    	obj = new LineObject(rc);
                    	obj.setPropertyValueInt("fillColor", new Color(0, 0, 0).getRGB());
                        int lineWidth = 2;
                        obj.setPropertyValueInt("outlineThickness", lineWidth);
                        obj.setPropertyValueInt("rotation", 90);
                    	// Setting height to 1 changes the shared bounds, so a later shape keeps
                    	// that height unless its own boundary size replaces it below.
                    	bounds.height = 1;
            		}
            		else {
            			obj = new ShapeObject(rc);
    	                ((ShapeObject)obj).setDefaultShape(shapeType);
                	}

	                Rectangle r = obj.getBoundary();
	                if (r.width > 0 && r.height > 0) {
	                	bounds.setRect(mainFrame.getCanvas().getCenteredViewBounds(new Dimension(r.width, r.height)));
	                }
	                
	                // Each shape after the first is offset 20 pixels right and down from the
	                // previous one; if the first lands at (400, 300), the second goes to (420,
	                // 320) and the third to (440, 340).
	                bounds.x = lastShape != null ? lastShape.getBoundary().x + 20 : bounds.x;
	                bounds.y = lastShape != null ? lastShape.getBoundary().y + 20 : bounds.y;
	                
	                obj.setBoundary(bounds);
		            rc.addPageObject(obj);
		            try {
		            	obj.init(mainFrame.getCanvas());
		            } catch (Exception ex) {
						ErrorHandler.handleError(ex, "Error initializing shape object.");
		            }
		            // Selection is replaced on every iteration, so the last shape created ends up
		            // selected.
		            mainFrame.getCanvas().setSelectedObject(obj);
		            ArrayList<PageObject> shapes = new ArrayList<PageObject>();
		            shapes.add(obj);
		            mainFrame.getAlbumEditPanel().selectPageObjects(shapes);

		            Undo_AddEdit edit = new Undo_AddEdit(rc, obj);
		            cmpEdit.addEdit(edit);
		            
		            lastShape = obj;
                }
                cmpEdit.end();
	            mainFrame.getUndoSupport().postEdit(cmpEdit);
	                
	            rc.redraw = true;
	            mainFrame.setProjectDirty();
	            mainFrame.getCanvas().render(rc);
	            
				// Remembers the path of the first type's .svg file in the preferences whether or
				// not that file exists; callers must pass at least one type because shapeTypes[0]
				// is read here.
				String shapesDir = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir") + File.separator;
		        File file = new File(shapesDir, shapeTypes[0] + ".svg");
		        Prefs.getInstance().shapesDir = file.getAbsolutePath();
		        
                ((AppFrame)mainFrame).fireProjectEvent(ProjectEvent.EVENT.SHAPE_ADDED, null, null);
            }
        }
        return obj;
    }
    
    /**
     * Returns a 24x24 light-grey icon for a shape name, drawn from the built-in default geometry
     * when no matching .svg file exists and otherwise from the SVG outline scaled and centered.
     */
    protected ImageIcon createShapeIcon(String shapeType) { 
        String shapesDir = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir") + File.separator;
        File file = new File(shapesDir, shapeType + ".svg");

    	if (!file.exists()) {
	        ShapeObject shape = (shapeType.equalsIgnoreCase("line") ? new LineObject(null) : new ShapeObject(null));
	        shape.setDefaultShape(shapeType);

	        int type = shape.getPropertyValueInt("type");
	        // Rounded rectangles and photo frames get fixed values of 10 and 4 for their extra
	        // property before drawing.
	        if (type == ShapeObject.roundRectType)
	        	shape.setPropertyValueInt("cornerRounding", 10);
	        else if (type == ShapeObject.photoFrameType)
	        	shape.setPropertyValueInt("frameWidth", 4);

	    	shape.setBoundary(new Rectangle(0, 0, 24, 24));
	    	
	    	Shape s = shape.getShape();
	    	
	    	Area a = new Area(s);
	   		BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_4BYTE_ABGR);            		
	        Graphics2D g = image.createGraphics();

	        RenderingHints rh = g.getRenderingHints();
	        g.setRenderingHints(new RenderingHints( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));

	        g.setColor(Color.lightGray);
	        g.fill(a);
	        g.setRenderingHints(rh);
	        return new ImageIcon(image);
    	}
    	else {
    		SVGUniverse universe = new SVGUniverse();
    		SVGDiagram diagram = universe.getDiagram(file.toURI());
    		if (diagram != null) {
                diagram.setIgnoringClipHeuristic(true);
    			SVGRoot root = diagram.getRoot();
                // The whole diagram's outline is filled as one Area, so the icon shows a
                // silhouette rather than the SVG's own colors.
                Area area = new Area(root.getShape());
                
                Rectangle ar = area.getBounds();
            	// Only shapes larger than the icon are scaled, by the factor that fits the longer
            	// side: a 48x30 outline gets scale 0.5 and becomes 24x15, while a 10x10 one keeps
            	// its size.
            	if (ar.width > 24 || ar.height > 24) {
            		double scale;
            		if (ar.width > ar.height)
            			scale = 24.0 / ar.width;
            		else
            			scale = 24.0 / ar.height;
            		area.transform(AffineTransform.getScaleInstance(scale, scale));
            	}
            	// Bounds are measured again because scaling moved and resized the area.
            	ar = area.getBounds();
            	// Moves the bounds to the origin plus half the free space, so 24x15 at the origin moves by (0, 4.5).
            	area.transform(AffineTransform.getTranslateInstance((24 - ar.width)/2.0f - ar.x, (24 - ar.height)/2.0f - ar.y));
            	
            	// Both branches use an image type with alpha, so pixels outside the shape stay
            	// transparent.
            	BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);            		
                Graphics2D g = image.createGraphics();

                RenderingHints rh = g.getRenderingHints();
                g.setRenderingHints(new RenderingHints( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));

                g.setColor(Color.lightGray);
                g.fill(area);
                g.setRenderingHints(rh);
                return new ImageIcon(image);
    		}
    	}
    	// Reached only when the diagram could not be loaded; the menu item then gets no icon.
    	return null;
    }
}
