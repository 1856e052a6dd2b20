/*
 * On every resize of the watched component, refits the canvas zoom to the window's active
 * container, but only while the canvas scale mode is VARIABLE. It then updates the window's canvas
 * size in every case, so the size follows resizes even at a fixed zoom.
 */
package com.gallarel.mainwindow;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

import com.gallarel.renderer.ProjectCanvas.ScaleMode;

final class CanvasResizeAdapter extends ComponentAdapter
{
	private MainWindow window;
	
	CanvasResizeAdapter(MainWindow window) {
		this.window = window;
	}
	
    public final void componentResized(ComponentEvent event) {
        if (window.getCanvas().getScaleMode() == ScaleMode.VARIABLE) {
            window.canvasView.fitCanvasToComponent((JComponent) window.getActiveContainer());
        }
        MainWindow.updateCanvasSize(window);
    }
}
