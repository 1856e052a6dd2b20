package com.gallarel.framework.ui;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.ProjectContext;
import com.gallarel.framework.gallery.RulerComponent;
import com.gallarel.util.Prefs;
import com.gallarel.util.ProjectDefines;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A ruler beside a canvas or an image. Positions are in canvas (or image) pixels; the ruler
 * draws them zoomed by the scale or the display transform, from the offset the canvas gives,
 * and labels them in the units of the RulerUnits preference (0 inches, 1 pixels, 2 mm) over the
 * page size the project gives. It also holds the page guides of its direction and marks the
 * point of its point model.
 */
public class Ruler extends JComponent implements RulerComponent, ChangeListener {

    public static Color guideColor = new Color(0, 160, 255);

    private static final int SIZE = 20;

    private final int orientation;
    private int length;
    private final boolean showGuides;
    private final AffineTransform transform;
    private boolean useOffset = true;
    private int offset;
    private Color color = Color.DARK_GRAY;
    private Point2D scale;
    private PointModel pointModel;
    private final List<Integer> guides = new ArrayList<Integer>();
    private int units = 1;

    public Ruler(int length, int orientation) {
        this(length, orientation, true, null);
    }

    public Ruler(int length, int orientation, boolean showGuides, AffineTransform transform) {
        this.length = length;
        this.orientation = orientation;
        this.showGuides = showGuides;
        this.transform = transform;
        setFont(new Font("Dialog", Font.PLAIN, 9));
        reSetRuler();
    }

    /** Reads the ruler units preference again and repaints. */
    public void reSetRuler() {
        String value = Prefs.getInstance() != null ? Prefs.getInstance().getProperty("RulerUnits") : null;
        units = value != null ? Integer.parseInt(value.trim()) : 0;
        repaint();
    }

    public void setRulerLength(int length) {
        this.length = length;
        revalidate();
        repaint();
    }

    public Dimension getPreferredSize() {
        return orientation == SwingConstants.HORIZONTAL ? new Dimension(length, SIZE) : new Dimension(SIZE, length);
    }

    public void setColor(Color color) {
        this.color = color;
        repaint();
    }

    public Point2D getScale() {
        return scale;
    }

    public void setScale(Point2D scale) {
        this.scale = scale;
        repaint();
    }

    public void setUseOffset(boolean useOffset) {
        this.useOffset = useOffset;
        repaint();
    }

    /** Where canvas position 0 lies on the ruler, in screen pixels, while the offset is used. */
    public void setOffset(int offset) {
        this.offset = offset;
        repaint();
    }

    public PointModel getPointModel() {
        return pointModel;
    }

    public void setPointModel(PointModel model) {
        if (pointModel != null)
            pointModel.removeChangeListener(this);
        pointModel = model;
        if (pointModel != null)
            pointModel.addChangeListener(this);
        repaint();
    }

    public void stateChanged(ChangeEvent e) {
        repaint();
    }

    public void addPageGuide(int position) {
        guides.add(Integer.valueOf(position));
        repaint();
    }

    public void clearGuides() {
        guides.clear();
        repaint();
    }

    /** The guide positions in canvas pixels, or null when there are none. */
    public int[] getPageGuides() {
        if (guides.isEmpty())
            return null;
        int[] result = new int[guides.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = guides.get(i).intValue();
        return result;
    }

    private boolean horizontal() {
        return orientation == SwingConstants.HORIZONTAL;
    }

    /** Screen pixels per canvas pixel. */
    private double zoom() {
        if (transform != null)
            return horizontal() ? transform.getScaleX() : transform.getScaleY();
        if (scale != null)
            return horizontal() ? scale.getX() : scale.getY();
        return 1.0;
    }

    /** Canvas pixels of the page along this ruler. */
    private int pageLength() {
        if (transform != null)
            return (int) Math.round(length / zoom());
        return horizontal() ? ProjectDefines.CanvasWidth : ProjectDefines.CanvasHeight;
    }

    /**
     * The page's length along this ruler in the units of the RulerUnits preference, from the
     * project's ruler size (a value above 20 is in mm, else in inches); 0 for pixels or when the
     * project gives no size.
     */
    private double pageSizeInUnits() {
        ProjectContext context = units == 1 || transform != null ? null : AppContext.getProjectContext();
        if (context == null || context.project == null)
            return 0;
        double value = context.project.getPropertyValueDouble(horizontal() ? "ruler_H_Size" : "ruler_V_Size");
        if (value <= 0)
            return 0;
        boolean mm = value > 20;
        return units == 2 ? (mm ? value : value * 25.4) : (mm ? value / 25.4 : value);
    }

    private int origin() {
        return useOffset ? offset : 0;
    }

    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        double zoom = zoom();
        int origin = origin();
        int page = pageLength();
        // Labels fall on whole units: one per inch, one per 10 mm, or one per 50 pixels. Inches
        // and mm need the page's size from the project; without it the ruler counts pixels.
        double size = pageSizeInUnits();
        boolean pixels = size <= 0;
        double perUnit = pixels ? 1.0 : page / size;
        double step = pixels ? 50 : units == 2 ? perUnit * 10 : perUnit;
        g.setColor(color);
        int thickness = horizontal() ? getHeight() : getWidth();
        int count = 0;
        for (double v = 0; v <= page; v += step / 5, count++) {
            int p = origin + (int) Math.round(v * zoom);
            int tick = count % 5 == 0 ? thickness / 2 : thickness / 5;
            if (horizontal())
                g.drawLine(p, thickness - tick, p, thickness);
            else
                g.drawLine(thickness - tick, p, thickness, p);
            if (count % 5 == 0) {
                String label = String.valueOf((int) Math.round(v / perUnit));
                if (horizontal())
                    g.drawString(label, p + 2, g.getFontMetrics().getAscent());
                else
                    g.drawString(label, 1, p + g.getFontMetrics().getAscent());
            }
        }
        if (showGuides) {
            g.setColor(guideColor);
            for (Integer guide : guides) {
                int p = origin + (int) Math.round(guide.intValue() * zoom);
                if (horizontal())
                    g.fillPolygon(new int[] { p - 4, p + 4, p }, new int[] { 0, 0, 6 }, 3);
                else
                    g.fillPolygon(new int[] { 0, 0, 6 }, new int[] { p - 4, p + 4, p }, 3);
            }
        }
        if (pointModel != null) {
            Point pt = pointModel.getPoint();
            int p = horizontal() ? pt.x : pt.y;
            if (p >= 0) {
                g.setColor(pointModel.isDragging() ? guideColor : Color.RED);
                if (horizontal())
                    g.drawLine(p, 0, p, thickness);
                else
                    g.drawLine(0, p, thickness, p);
            }
        }
    }
}
