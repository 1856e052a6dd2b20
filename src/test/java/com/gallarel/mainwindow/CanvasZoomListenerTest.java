package com.gallarel.mainwindow;

import static org.junit.Assert.*;

import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_PropertyEditTest;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * A new or opened album sizes the canvas and clicks the first item of View > Zoom canvas; it opens
 * no menu.
 */
public class CanvasZoomListenerTest {

	/** The main window, left unbuilt (its constructor builds the whole window), in frame mode. */
	static class Window extends MainWindow {
		ProjectCanvas canvas;
		public ProjectCanvas getCanvas() { return canvas; }
		public Ruler getRuler(int i) { return new Ruler(600, i); }
	}

	/** A canvas of 800 x 600, left unbuilt: its constructor needs a display (DropTarget). */
	static class Canvas extends ProjectCanvas {
		public Dimension calculateDimension() { return new Dimension(800, 600); }
	}

	@Test
	public void newAndOpenedAlbumsClickTheFirstZoomItem() throws Exception {
		Window window = Undo_PropertyEditTest.unbuilt(Window.class);
		window.canvas = Undo_PropertyEditTest.unbuilt(Canvas.class);
		window.canvasPanel = new JPanel(new BorderLayout());
		List<String> clicked = new ArrayList<String>();
		window.zoomMenu = new JMenu("Zoom canvas");
		for (String zoom : new String[] { ".75", "1.0" }) {
			JMenuItem item = window.zoomMenu.add(zoom);
			item.addActionListener(e -> clicked.add(e.getActionCommand()));
		}

		CanvasZoomListener listener = new CanvasZoomListener(window);
		listener.projectAction(new ProjectEvent(window, ProjectEvent.EVENT.NEW, null, null));
		listener.projectAction(new ProjectEvent(window, ProjectEvent.EVENT.OPENED, null, null));
		listener.projectAction(new ProjectEvent(window, ProjectEvent.EVENT.CLOSED, null, null));
		assertEquals(List.of(".75", ".75"), clicked);
	}

	/** Restore canvas saved, the next start toggles the rulers while the window is built. */
	@Test
	public void aRulerToggleBeforeTheWindowIsBuiltIsIgnored() throws Exception {
		Window window = Undo_PropertyEditTest.unbuilt(Window.class);
		AppContext.instance = window;
		try {
			new CanvasZoomListener(window).projectAction(new ProjectEvent(window, ProjectEvent.EVENT.RULER_TOGGLE, null, null));
		} finally {
			AppContext.instance = null;
		}
	}
}
