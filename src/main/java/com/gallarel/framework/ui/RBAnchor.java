package com.gallarel.framework.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * 
 * This component represents an anchored point on the layer UI that you may move around in order to change
 * the rectangle bounds and cause some behavior (resize/stretch) effect.<p>
 * Several components of this kind can be set to a layer rectangle and the rectangle is moved by dragging
 * one of the module (small rectangle) anchors; Or even from anywhere inside the rectangle itself.<p>
 */
public class RBAnchor {
    
    private Point location;
    private Dimension dimension;
    
    /**
     * Specifics what kind of behavior will apply to this RBAnchor
     */
    public int behavior;
    
    private Color color;
    /**
     * MOVE is the default. The resize values run clockwise from north (1) to north-west (8).
     */
    public final static int MOVE = 0;
    public final static int RESIZE_N = 1;
    public final static int RESIZE_NE = 2;
    public final static int RESIZE_E = 3;
    public final static int RESIZE_SE = 4;
    public final static int RESIZE_S = 5;
    public final static int RESIZE_SW = 6;
    public final static int RESIZE_W = 7;
    public final static int RESIZE_NW = 8;

    /**
     * Default constructor
     */
    public RBAnchor() {
        this.location = new Point(0,0);
        // The default size is 12 by 12 px.
        this.dimension = new Dimension(12,12);
        this.behavior = RBAnchor.MOVE;
        this.color = new Color(100, 100, 100, 150);
    }

    /**
     * Public constructor
     * @param location
     * @param behavior
     */
    public RBAnchor(Point location, int behavior) {
        this();
        // The coordinates are copied, so later changes to the caller's Point do not move the
        // anchor.
        this.location.x = location.x;
        this.location.y = location.y;
        this.behavior = behavior;
    }

    /**
     * Public constructor
     * @param location
     * @param behavior
     * @param c
     */
    public RBAnchor(Point location, int behavior, Color c) {
        this(location, behavior);
        this.color = c;
    }

    /**
     * 
     * @return The current location for this anchor
     */
    public Point getLocation() {
        // This returns the internal Point, so changing it moves the anchor.
        return this.location;
    }
    
    /**
     * 
     * @param loc
     */
    public void setLocation(Point loc) {
        this.location.x = loc.x;
        this.location.y = loc.y;
    }
    
    /**
     * @return the rectangle dimension
     */
    public Dimension getDimension() {
        return this.dimension;
    }

    /**
     * @param dim
     */
    public void setDimension(Dimension dim) {
        this.dimension.width = dim.width;
        this.dimension.height = dim.height;
    }

    /**
     * Draw this entitie's representation as a rectangle
     * @param graphics The context for drawing
     */
    public void paint(Graphics graphics) {
        graphics.setColor(color);
        // The fill is centered on location and inset 1 px per side. A 12 by 12 anchor at (50,50)
        // fills 10 by 10 px from (45,45).
        graphics.fillRect(location.x-(dimension.width/2)+1, location.y-(dimension.height/2)+1, dimension.width-2, dimension.height-2);
    }

    /**
     * @param point
     * @return True if the given point is contained on the anchor's bounding rectangle, false otherwise
     */
    public boolean isAt(Point point) {
        // The hit area covers the full dimension, 1 px wider per side than the painted fill. At
        // (50,50) it spans 44 to 55.
        Rectangle rectangle = new Rectangle(location.x-(dimension.width/2), location.y-(dimension.height/2), dimension.width, dimension.height);
        return rectangle.contains(point);
    }

}
