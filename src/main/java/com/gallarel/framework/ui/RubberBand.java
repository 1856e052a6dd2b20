package com.gallarel.framework.ui;

import com.gallarel.renderer.ProjectCanvas;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Draws the selection rectangle while the mouse is dragged over an empty part of the canvas (the
 * canvas says whether it may, see ProjectCanvas.canDrawRubberBand) and hands the corners of the
 * finished rectangle to the canvas, which selects the objects inside it.
 */
public class RubberBand extends MouseInputAdapter {

    private ProjectCanvas canvas;
    private Point start;
    private Point end;

    public RubberBand(ProjectCanvas canvas) {
        setCanvas(canvas);
    }

    /** Moves the rubber band to another canvas, as when the canvas is maximized or restored. */
    public void setCanvas(ProjectCanvas canvas) {
        if (this.canvas != null) {
            this.canvas.removeMouseListener(this);
            this.canvas.removeMouseMotionListener(this);
        }
        this.canvas = canvas;
        start = null;
        end = null;
        if (canvas != null) {
            canvas.addMouseListener(this);
            canvas.addMouseMotionListener(this);
        }
    }

    public void mousePressed(MouseEvent e) {
        start = e.getPoint();
        end = null;
    }

    public void mouseDragged(MouseEvent e) {
        if (start == null || !canvas.canDrawRubberBand())
            return;
        if (end != null)
            drawBand();
        end = e.getPoint();
        drawBand();
    }

    public void mouseReleased(MouseEvent e) {
        if (start != null && end != null) {
            drawBand();
            canvas.areaBounded(start.x, start.y, end.x, end.y);
        }
        start = null;
        end = null;
    }

    /** Draws the band in XOR mode, so drawing it a second time takes it away again. */
    private void drawBand() {
        Graphics g = canvas.getGraphics();
        if (g == null)
            return;
        g.setXORMode(Color.WHITE);
        g.setColor(Color.BLACK);
        g.drawRect(Math.min(start.x, end.x), Math.min(start.y, end.y), Math.abs(end.x - start.x),
                Math.abs(end.y - start.y));
        g.dispose();
    }
}
