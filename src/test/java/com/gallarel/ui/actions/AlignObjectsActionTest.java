/*
 * Drives the align and distribute commands against a live canvas. Each of the first two tests sets
 * a stub main window as Builder.mainDialog, renders a page of 100 by 100 shapes and selects them
 * all. It then runs AlignObjectsAction.doAlign with the menu text from Res and reads the moved
 * boundaries. The last test puts the Order menu's Align and Distribute actions under a shown menu
 * bar and checks the popup each one opens.
 */
package com.gallarel.ui.actions;

import static org.junit.Assert.*;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.Builder;
import com.gallarel.mainwindow.actions.AlignAction;
import com.gallarel.mainwindow.actions.DistributeAction;
import com.gallarel.model.Page;
import com.gallarel.model.ShapeObject;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Arrange > Align > Distribute h on three selected objects, as the align menus run it
 * (AlignObjectsAction.doAlign), also with one of them dragged beyond the page, and Arrange > Order >
 * Align and Distribute, which run after their menu has closed.
 */
public class AlignObjectsActionTest {

	@After
	public void noMainWindow() {
		// Both fields are static, so leaving them set would hand this test's stub window to any
		// later test.
		Builder.mainDialog = null;
		AppContext.instance = null;
	}

	@Test
	public void distributeSpacesTheSelectionEvenlyAndUndoTakesItBack() throws Exception {
		JLabel status = new JLabel();
		NewPageActionTest.Main main = new NewPageActionTest.Main() {
			public JLabel getStatusArea() { return status; }
		};
		Builder.mainDialog = main;
		// Undoable edits reach the undo manager only through this listener, so the undo below has
		// an edit to take back.
		main.getUndo().addUndoableEditListener(e -> main.getUndoManager().addEdit(e.getEdit()));
		Page page = new Page("Page 1", null, true);
		ShapeObject[] shapes = new ShapeObject[3];
		int[] lefts = { 0, 50, 400 };
		for (int i = 0; i < shapes.length; i++) {
			shapes[i] = new ShapeObject(page);
			shapes[i].setObjectRect(new Rectangle(lefts[i], 0, 100, 100));
			page.addPageObject(shapes[i]);
		}
		main.getFrame().getContentPane().add(main.getCanvas());
		main.getCanvas().render(page);
		main.getCanvas().selectAllObjects();

		new AlignObjectsAction().doAlign(Res.get("Item_DistributeH"));
		// With lefts 0, 50 and 400 and width 100, the outer two stay put and the middle moves to
		// 200, leaving a gap of 100 between each pair.
		assertEquals(200, shapes[1].getBoundary().x);
		main.getUndoManager().undo();
		assertEquals(50, shapes[1].getBoundary().x);
	}

	@Test(timeout = 20000)
	public void distributeReachesAnObjectDraggedBeyondThePage() throws Exception {
		NewPageActionTest.Main main = new NewPageActionTest.Main() {
			public JLabel getStatusArea() { return new JLabel(); }
		};
		Builder.mainDialog = main;
		Page page = new Page("Page 1", null, true);
		ShapeObject[] shapes = new ShapeObject[3];
		// the last one dragged off the page to the right and below it
		int[] corners = { 0, 50, 2 * ProjectDefines.CanvasWidth, 800 };
		for (int i = 0; i < shapes.length; i++) {
			shapes[i] = new ShapeObject(page);
			// The shapes land at (0,0), (50,50) and (2 * CanvasWidth, 800), because only the last
			// one takes its y from the fourth entry.
			shapes[i].setObjectRect(new Rectangle(corners[i], corners[i == 2 ? 3 : i], 100, 100));
			page.addPageObject(shapes[i]);
		}
		main.getFrame().getContentPane().add(main.getCanvas());
		main.getCanvas().render(page);
		main.getCanvas().selectAllObjects();

		new AlignObjectsAction().doAlign(Res.get("Item_DistributeH"));
		// The result is midway between 0 and 2 * CanvasWidth, so the off-page object still counts
		// as an end of the row.
		assertEquals(ProjectDefines.CanvasWidth, shapes[1].getBoundary().x);
		main.getCanvas().selectAllObjects();
		new AlignObjectsAction().doAlign(Res.get("Item_DistributeV"));
		// Vertically the ends are 0 and 800, which puts the middle one at 400.
		assertEquals(400, shapes[1].getBoundary().y);
	}

	@Test
	public void orderMenuItemsOfferTheirChoicesUnderTheMenuBar() throws Exception {
		Builder.mainDialog = new NewPageActionTest.Main();
		JMenuBar bar = new JMenuBar();
		JMenu arrange = bar.add(new JMenu("Arrange"));
		JMenu order = (JMenu) arrange.add(new JMenu("Order"));
		JMenuItem[] items = { order.add(new AlignAction()), order.add(new DistributeAction()) };
		int[] choices = { 10, 2 };
		JFrame frame = new JFrame();
		frame.setJMenuBar(bar);
		frame.pack();
		// A popup is placed relative to its invoker's screen position, so the bar has to be
		// showing.
		frame.setVisible(true);
		try {
			for (int i = 0; i < items.length; i++) {
				// the item's menu has closed by the time its action runs
				items[i].getAction().actionPerformed(new ActionEvent(items[i], ActionEvent.ACTION_PERFORMED, null));
				// Waiting for an empty task flushes the event queue once, so whatever the action
				// queued to open its popup has run before the check.
				SwingUtilities.invokeAndWait(() -> { });
				MenuSelectionManager menus = MenuSelectionManager.defaultManager();
				JPopupMenu popup = (JPopupMenu) menus.getSelectedPath()[0];
				assertTrue(popup.isShowing());
				assertEquals(choices[i], popup.getSubElements().length);
				// Closing the popup makes the next item's popup the first element of the selected
				// path.
				menus.clearSelectedPath();
			}
		} finally {
			frame.dispose();
		}
	}
}
