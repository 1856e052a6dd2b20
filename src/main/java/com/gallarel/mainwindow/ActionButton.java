package com.gallarel.mainwindow;

import com.gallarel.framework.Application;
import com.gallarel.framework.gallery.BaseActionButton;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Action button whose maximum size is fixed to its preferred size.
 */
public final class ActionButton extends BaseActionButton {

    /**
     * Creates a new button.
     * @param p_application The <code>Application</code> instance.
     */
    public ActionButton(Application p_application) {
        super(p_application);
    }
    
    /**
     * Creates the object specific <code>JButton</code> instance.  Sets the maximum size to
     * be the same as the preferred size to prevent a layout from resizing the button.
     * 
     * @return A <code>JButton</code> preinitialized with the object's preferred state.
     */
    @Override
    protected final JButton createButton() {
        JButton button = super.createButton();
        // The preferred size is taken only once, here. A later change to text or icon does not
        // update this maximum.
        button.setMaximumSize(button.getPreferredSize());
        return button;
    }

    /**
     * Handles the click event later on the event dispatch thread.
     */
    @Override
	public final void actionPerformed(ActionEvent p_event) {
        // The runner is queued instead of run inline, so it executes only after this event has
        // finished dispatching.
        SwingUtilities.invokeLater(new PopupActionRunner(this, p_event));
    }
}
