package com.gallarel.framework.ui;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The pointer position that a canvas shares with its rulers. The rulers listen and mark the
 * position; a dragging point is marked in the drag colour.
 */
public class PointModel {

    private final Point point = new Point(-1, -1);
    private boolean dragging;
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    public void setPoint(int x, int y) {
        setPoint(x, y, false);
    }

    public void setPoint(int x, int y, boolean dragging) {
        point.setLocation(x, y);
        this.dragging = dragging;
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
            l.stateChanged(event);
        }
    }

    /** Takes the point off the rulers, as when the pointer leaves the canvas. */
    public void clearPoint() {
        setPoint(-1, -1, false);
    }

    public Point getPoint() {
        return new Point(point);
    }

    public boolean isDragging() {
        return dragging;
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(l);
    }
}
