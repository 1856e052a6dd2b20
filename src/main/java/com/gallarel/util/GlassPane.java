package com.gallarel.util;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * A component intended to fill a bit resembling a glass pane.
 * <p>
 * In other words, this component can lock out all events, rendering the components underneath it
 * impervious to user feedback.
 */
public class GlassPane extends JComponent implements AWTEventListener {

	private Window ownerWindow; // top level ancestor of the gpane
	private Component targetComponent; // the component we're actually mounting things on top of.
	
	/**
	 * Only mount creates instances. The empty listeners make this component a mouse and key
	 * target, so those events stop here instead of reaching the components beneath it.
	 */
	protected GlassPane(Component target) {

		this.targetComponent = target;

		// no-op listeners, but these keep the mouse/key input from going to blocked gpane.
		this.addMouseListener(new MouseAdapter() {
			// no-op
		});
		this.addKeyListener(new KeyAdapter() {
			// no-op
		});
	}

	/**
	 * This listener is registered for key events only while the pane is visible. It consumes any
	 * key event whose source lies in the owner window, so focused components underneath receive
	 * none.
	 */
	public void eventDispatched(AWTEvent evt) {
		// get target object
		Object source = evt.getSource();
		boolean isComp = (evt.getSource() instanceof Component);
		Window parentWindow =
			isComp ? SwingUtilities.windowForComponent((Component) source) : null;

		// special case for key events:
		// if a blocked component is focused, and we get a keypress that is FOR
		// A COMPONENT IN THAT WINDOW, consume it.
		if (evt instanceof KeyEvent && isComp && parentWindow == this.ownerWindow) {
			((KeyEvent) evt).consume();
		}

	}

	/** 
	 * Mounts a glasspane onto the specified component's top level ancestor.
	 * @param target
	 * 		a component to mount the glasspane onto
	 * @param create
	 * 		a parameter saying whether to make a new one if required
	 */
  synchronized public static GlassPane mount(Component target, boolean create) {

		// find rootpane
		Component c = target;
		// Climbs to the nearest RootPaneContainer. If there is none, c ends at the topmost parent
		// and mount returns null.
		while (c.getParent() != null && !(c instanceof RootPaneContainer))
			c = c.getParent();
		RootPaneContainer rootpane = c instanceof RootPaneContainer ? (RootPaneContainer) c : null;
		
		// if we got a root pane, and we have a target
		if (rootpane != null) {
			// if existing pane, use it
			if (rootpane.getGlassPane() != null && rootpane.getGlassPane() instanceof GlassPane) {
				// An existing GlassPane is reused as it is, keeping the target it was built with,
				// and create is ignored.
				return (GlassPane)rootpane.getGlassPane();
			} else if (create) {			
				GlassPane gp = new GlassPane(target);
				rootpane.setGlassPane(gp);
				return gp;
			} else {
				return null;
			}

		} else {
			return null;
		}

	}

	/**
	 * The owner window is resolved once and cached. A target that is outside any window counts
	 * only if it is itself a Window.
	 */
	public void setVisible(boolean value) {
		if (value) {
		  if (this.ownerWindow==null) {
		    this.ownerWindow = SwingUtilities.windowForComponent(this.targetComponent);
        if (ownerWindow==null) {
          if (this.targetComponent instanceof Window) {
            this.ownerWindow = (Window)targetComponent;
          }
        }
		  }
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// From here on, the target is whatever held focus when the pane was shown.
			this.targetComponent = ownerWindow.getFocusOwner();
			Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
			this.requestFocus();
			super.setVisible(value);
		} else {
			Toolkit.getDefaultToolkit().removeAWTEventListener(this);
			super.setVisible(value);
			if (this.getTopLevelAncestor() != null)
				this.getTopLevelAncestor().setCursor(null);
		}
	}

}
