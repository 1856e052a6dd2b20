package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ShapeEditor;
import com.gallarel.model.PageObject;
import com.gallarel.ui.actions.AddShapeAction;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * A listener that shows the shape popup menu from the chooser's button and,
 * for a chosen shape, adds it through AddShapeAction and renders it on the
 * drawing canvas.
 */
final class ShapeMenuListener implements ActionListener {

	private JPopupMenu menu;

	private AddShapeAction action;

	private BackgroundChooser chooser;

	ShapeMenuListener(BackgroundChooser chooser, JPopupMenu menu, AddShapeAction action) {
		this.chooser = chooser;
		this.menu = menu;
		this.action = action;
	}

	/**
	 * One listener serves both the chooser button and the popup items. The button shows the menu
	 * just below itself, overlapping it by one pixel.
	 */
	public final void actionPerformed(ActionEvent e) {
		JComponent btn = (JComponent) e.getSource();
		// Check if the menu is being activated.
		if (btn == chooser.addAsPhotoBtn) {
			Rectangle btnBounds = btn.getBounds();
			menu.show(btn.getParent(), btnBounds.x, btnBounds.y
					+ btnBounds.height - 1);
		} else {
			String actionCmd = e.getActionCommand();
			PageObject pageObject = action.doNewShape(new String[] { actionCmd });
			System.out.println("Added shape: " + actionCmd);
			// The chooser is hidden before the shape is filled with the selected background and
			// rendered. A null result leaves the dialog open.
			if (pageObject != null) {
				chooser.setVisible(false);
				ShapeEditor.INSTANCE.fillShapeFile(chooser.getSelectedBackground());
				Builder.mainDialog.getCanvas()
						.render(pageObject.getParentComponent());
			}
		}
	}

}
