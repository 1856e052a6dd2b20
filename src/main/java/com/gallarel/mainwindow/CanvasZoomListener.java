/*
 * Keeps the canvas scale, the canvas size and the two ruler lengths in step with project events
 * raised on the main window. Opening or creating a project sizes the rulers from the canvas's
 * computed dimension and then selects a zoom through the window's zoom menu. Zoom changes and
 * ruler toggles call fitCanvasToComponent. That method turns the free space of a container into
 * one uniform scale, refreshes the shared ZoomAction, and pushes the resulting canvas dimension to
 * the canvas and both rulers. MainWindow.updateCanvasSize runs after each of these refits, so the
 * window sees the final canvas size.
 */
package com.gallarel.mainwindow;

import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.actions.ZoomAction;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.gallery.RulerComponent;
import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.renderer.ProjectCanvas.ScaleMode;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.util.DisplayUtil;

import java.awt.Dimension;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

final class CanvasZoomListener
	implements ProjectListener
{
	private MainWindow window;
	
	CanvasZoomListener(MainWindow window) {
		this.window = window;
	}
	
	/**
	 * Open and new resize the rulers, update the layout and click zoom menu item 0. Close clicks
	 * item 9 when the zoom menu has one. Zoom and ruler toggles refit the canvas.
	 */
	public final void projectAction(ProjectEvent event) {
		if (event.getEvent() == ProjectEvent.EVENT.OPENED) {
			// Rulers are sized before the menu click, so they already match the canvas when the
			// zoom item fires.
			applySizeToScrollers(window.getCanvas().calculateDimension());
			MainWindow.updateCanvasSize(window);
			window.zoomMenu.getItem(0).doClick();
        }
        
        // The zoom menu built by MainWindow has nine items (0-8), so there may be no item 9.
        if (event.getEvent() == ProjectEvent.EVENT.CLOSED && window.zoomMenu.getItemCount() > 9) {
        	window.zoomMenu.getItem(9).doClick();
        }
        
        if (event.getEvent() == ProjectEvent.EVENT.NEW) {
			applySizeToScrollers(window.getCanvas().calculateDimension());
			MainWindow.updateCanvasSize(window);
        	window.zoomMenu.getItem(0).doClick();
        }
        
        if (event.getEvent() == ProjectEvent.EVENT.CANVAS_ZOOM) {
        	// getActiveContainer must return a JComponent or null, because the cast would fail on
        	// any other component type.
        	JComponent c = (JComponent) window.getActiveContainer();
        	if (c != null) {
        		fitCanvasToComponent(c);
        	} else {
        		fitCanvasPanel();
        	}
        	MainWindow.updateCanvasSize(window);
        }
        if (event.getEvent() == ProjectEvent.EVENT.RULER_TOGGLE) {
        	// Ruler toggles are ignored until the window is built: AppContext.instance is set as
        	// its construction starts, and its project context comes last.
        	if (AppContext.instance != null && AppContext.getProjectContext() != null) {
	        	JComponent c = (JComponent) window.getActiveContainer();
	        	if (c != null) {
	        		fitCanvasToComponent(c);
	        	} else {
	        		fitCanvasPanel();
	        	}
	        	MainWindow.updateCanvasSize(window);
        	}
        } 
	}
	
	/**
	 * Fallback used when no active container exists: the window's canvas panel supplies the space
	 * to fit.
	 */
	private void fitCanvasPanel() {
		fitCanvasToComponent(window.canvasPanel);
	}
	
    /**
     * Fits the canvas into c's current size; with a scale mode other than VARIABLE it returns at
     * once and leaves scale, size and rulers untouched.
     */
    public final void fitCanvasToComponent(JComponent c) {
        if (window.getCanvas().getScaleMode() != ScaleMode.VARIABLE) {
            return;
        }
        Dimension d;
        // Component.getSize returns a new Dimension, so the subtractions below do not change c
        // itself.
        d = c.getSize();
        d.height -= ProjectCanvas.SHADOW_BORDER_SIZE;
        d.width -= ProjectCanvas.SHADOW_BORDER_SIZE;
        // When rulers are shown, the horizontal ruler (index 0) takes height and the vertical one
        // (index 1) takes width, plus 10 pixels each.
        if (window.getRulerToggle().isSelected()) {
            d.height -= window.getRuler(0).getPreferredSize().height + 10;
            d.width -= window.getRuler(1).getPreferredSize().width + 10;
        }
        // The height is measured against 600 and the width against DisplayUtil.scale. For example,
        // 450 pixels of free height gives 450 / 600 = 0.75; if the width ratio came to 1.2, the
        // min below picks 0.75.
        double hZoom = d.getHeight() / 600.0;
        double vZoom = d.getWidth() / DisplayUtil.scale;
        Point2D.Double zoom = new Point2D.Double();
        // The same factor goes on both axes to keep the aspect ratio, and taking the smaller
        // factor makes the canvas fit in both directions.
        zoom.x = zoom.y = Math.min(vZoom, hZoom);
        window.getCanvas().setScale(zoom.x, zoom.y);
        ZoomAction action = (ZoomAction) ActionFactory.create(ZoomAction.class);
        action.refresh();
        // The dimension is recalculated after setScale, so the canvas and both rulers take the new
        // zoomed size.
        Dimension canvasSize = window.getCanvas().calculateDimension();
        window.getCanvas().setSize(canvasSize);
        applySizeToScrollers(canvasSize);
        window.getCanvas().repaint();
    }
    
    /**
     * The horizontal ruler (index 0) follows the canvas width and the vertical ruler (index 1)
     * follows its height.
     */
    private void applySizeToScrollers(Dimension canvasSize) {
        RulerComponent horizontal = window.getRuler(0);
        horizontal.setRulerLength(canvasSize.width);
        RulerComponent vertical = window.getRuler(1);
        vertical.setRulerLength(canvasSize.height);
    }
}
