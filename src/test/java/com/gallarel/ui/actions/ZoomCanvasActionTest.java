package com.gallarel.ui.actions;

import static org.junit.Assert.*;

import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MDIDesktopPane;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.mainwindow.MainWindow;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.gallarel.util.Prefs;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * An entry typed into the zoom box that is not a number, as the box hands it to the zoom action. A
 * shape selected at 75 % is taken for a drag by a press on it after a zoom to 200 %. In Restore
 * canvas, the front page frame's ruler zoomed to 200 % starts at its own page while a frame behind
 * it at 75 % paints. A zoom of 115 typed where the decimal separator is a comma zooms to 115 % and
 * shows 115 %.
 */
public class ZoomCanvasActionTest {

	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
		AppContext.instance = null;
	}

	@Test
	public void aZoomEntryThatIsNoNumberIsRefusedAsAnInvalidZoom() throws Exception {
		Builder.mainDialog = new NewPageActionTest.Main();
		ZoomCanvasAction action = new ZoomCanvasAction();
		JComboBox<String> box = new JComboBox<>(new String[] { "100%" });
		box.setEditable(true);
		action.setComboBox(box);
		box.setSelectedItem("abc");
		action.event = new ActionEvent(box, ActionEvent.ACTION_PERFORMED, "comboBoxChanged");
		action.doAction();

		JDialog warning = null;
		for (int i = 0; i < 50 && warning == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && "Invalid Canvas Zoom".equals(((JDialog) w).getTitle()))
					warning = (JDialog) w;
		}
		assertNotNull(warning);
		SwingUtilities.invokeAndWait(warning::dispose);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("100%", box.getSelectedItem());
	}

	/** The main window, left unbuilt, with its canvas; it tells no one of the zoom. */
	static class Zoomed extends MainWindow {
		ProjectCanvas canvas;
		public ProjectCanvas getCanvas() { return canvas; }
		public Ruler getRuler(int i) { return null; }
		public Container getCanvasContainer() { return null; }
		public void fireProjectEvent(ProjectEvent.EVENT evt) { }
	}

	@Test
	public void aZoomTypedWhereTheDecimalSeparatorIsACommaIsTakenAndShownAsTyped() throws Exception {
		Locale locale = Locale.getDefault();
		String saved = Prefs.getInstance().getProperty(ZoomCanvasAction.CANVASZOOMPERCENTKEY);
		Locale.setDefault(Locale.GERMANY);
		try {
			Zoomed main = Undo_PropertyEditTest.unbuilt(Zoomed.class);
			main.canvas = new ProjectCanvas();
			Builder.mainDialog = main;
			ZoomCanvasAction action = new ZoomCanvasAction();
			JComboBox<String> box = new JComboBox<>(new String[] { "100%" });
			box.setEditable(true);
			action.setComboBox(box);
			box.setSelectedItem("115");
			action.event = new ActionEvent(box, ActionEvent.ACTION_PERFORMED, "comboBoxChanged");
			action.doAction();
			assertEquals(1.15, main.canvas.getScale().getX(), 1e-9);
			assertEquals("115%", box.getSelectedItem());
		} finally {
			Locale.setDefault(locale);
			if (saved != null)
				Prefs.getInstance().setProperty(ZoomCanvasAction.CANVASZOOMPERCENTKEY, saved);
			else
				Prefs.getInstance().removeProperty(ZoomCanvasAction.CANVASZOOMPERCENTKEY);
		}
	}

	/** The main window whose canvas sits in a page frame's scroll pane, with its rulers. */
	static class Framed extends CloseAlbumActionTest.Main {
		Ruler[] rulers = { new Ruler(800, 0), new Ruler(600, 1) };
		public Ruler getRuler(int i) { return rulers[i]; }
		public Container getCanvasContainer() { return frame.getContentPane(); }
	}

	@Test
	public void aShapeSelectedAt75IsTakenByThePressOfTheFirstDragAfterAZoomTo200() throws Exception {
		Framed main = new Framed();
		Builder.mainDialog = main;
		main.frame.getContentPane().add(new JScrollPane(main.canvas));
		main.frame.addNotify();
		main.frame.setSize(640, 660);
		Page page = (Page) ProjectUtils.createEmptyProject().getSubComponents().get(0).getSubComponents().get(0);
		ShapeObject shape = new ShapeObject(page);
		shape.setBoundary(new Rectangle(151, 188, 300, 225));
		page.addPageObject(shape);
		main.canvas.render(page);
		// View > Zoom canvas > 75 %, the shape selected, then > 200 %, as the zoom action sets them
		for (double zoom : new double[] { 0.75, 2 }) {
			zoom(main.frame, main.canvas, zoom);
			main.canvas.setSelectedObject(shape);
		}
		int count = main.canvas.getComponentCount();
		// a press 10 page units inside the shape's top left corner starts its drag
		Point at = main.canvas.scaleScreenRect(new Rectangle(161, 198, 0, 0)).getLocation();
		main.canvas.dispatchEvent(new MouseEvent(main.canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, at.x, at.y, 1, false, MouseEvent.BUTTON1));
		assertEquals(count + 1, main.canvas.getComponentCount());
	}

	/** The zoom as the zoom action sets it, and the canvas painted at it in the laid out window. */
	static void zoom(JFrame frame, ProjectCanvas canvas, double zoom) {
		canvas.setScale(zoom, zoom);
		canvas.setScaleMode(ProjectCanvas.ScaleMode.FIXED);
		frame.validate();
		canvas.paint(new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
	}

	/** The main window in Restore canvas: rulers and container are the selected page frame's (AppFrame). */
	static class Desktop extends CloseAlbumActionTest.Main {
		MDIDesktopPane.MDIInternalFrame selected() { return (MDIDesktopPane.MDIInternalFrame) desktop.getSelectedFrame(); }
		public Ruler getRuler(int i) { return selected().getRuler(i); }
		public Container getCanvasContainer() { return selected().getContentPane(); }
	}

	@Test
	public void theFrontFramesRulerStartsAtItsOwnPageWhileAFrameBehindPaints() throws Exception {
		Desktop main = new Desktop();
		Builder.mainDialog = main;
		main.frame.getContentPane().add(main.desktop);
		main.frame.addNotify();
		main.frame.setSize(1000, 900);
		Page page = (Page) ProjectUtils.createEmptyProject().getSubComponents().get(0).getSubComponents().get(0);
		// the frames of two pages opened at 75 %, then the front one zoomed to 200 %
		ProjectCanvas behind = new ProjectCanvas(), front = new ProjectCanvas();
		for (ProjectCanvas canvas : new ProjectCanvas[] { behind, front }) {
			canvas.render(page);
			main.desktop.setSelectedFrame(main.desktop.createInternalFrame("Page 1", canvas, true));
			zoom(main.frame, canvas, 0.75);
		}
		zoom(main.frame, front, 2);
		// the desktop paints the frame behind again
		behind.paint(new BufferedImage(behind.getWidth(), behind.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
		// the front ruler's first tick, where its page begins
		Ruler ruler = main.selected().getRuler(0);
		BufferedImage image = new BufferedImage(ruler.getWidth(), ruler.getHeight(), BufferedImage.TYPE_INT_ARGB);
		ruler.paint(image.getGraphics());
		int x = 0;
		while (image.getRGB(x, image.getHeight() - 1) != Color.DARK_GRAY.getRGB())
			x++;
		assertEquals(front.getOffsetX(), x);
		assertNotEquals(behind.getOffsetX(), x);
	}
}
