package com.gallarel.ui.actions;

import static org.junit.Assert.*;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.renderer.ProjectCanvas;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * An entry typed into the zoom box that is not a number, as the box hands it to the zoom action. A
 * shape selected at 75 % is taken for a drag by a press on it after a zoom to 200 %.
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
			main.canvas.setScale(zoom, zoom);
			main.canvas.setScaleMode(ProjectCanvas.ScaleMode.FIXED);
			main.frame.validate();
			main.canvas.paint(new BufferedImage(main.canvas.getWidth(), main.canvas.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			main.canvas.setSelectedObject(shape);
		}
		int count = main.canvas.getComponentCount();
		// a press 10 page units inside the shape's top left corner starts its drag
		Point at = main.canvas.scaleScreenRect(new Rectangle(161, 198, 0, 0)).getLocation();
		main.canvas.dispatchEvent(new MouseEvent(main.canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, at.x, at.y, 1, false, MouseEvent.BUTTON1));
		assertEquals(count + 1, main.canvas.getComponentCount());
	}
}
