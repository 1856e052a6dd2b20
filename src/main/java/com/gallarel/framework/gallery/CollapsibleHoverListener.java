/*
 * Mouse handler for a GalleryPanel's collapsible header, shared by the title label and the expand
 * button and told apart by the event source. A click on anything but the expand button hides the
 * thumbnail holder and fires the collapse pane's "toggle" action. Entering gives hover colour,
 * hover icon and a hand cursor to whichever control fits the pane's current state, and exiting
 * resets the control that was left. All of the state it changes lives in the owner's fields.
 */
package com.gallarel.framework.gallery;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.event.MouseInputAdapter;

public final class CollapsibleHoverListener
        extends
            MouseInputAdapter {

    /**
     * Every field this listener reads or changes belongs to this panel; the listener keeps no
     * state of its own.
     */
    private GalleryPanel	owner;

    // -----------------------------------------------------------------
    protected CollapsibleHoverListener(GalleryPanel owner) {
        super();
        this.owner = owner;
    }

    // -----------------------------------------------------------------
    @Override
    public final void mouseClicked(MouseEvent ev) {
        // If we're in the thumbnail view, clicking anywhere else takes the view away
        if (ev.getSource() != owner.expandButton) {
            owner.thumbnailHolder.setVisible(false);
            // The action is taken from the pane's action map under "toggle" and run with a null
            // event, so it must not rely on its ActionEvent.
            AbstractAction toggle = (AbstractAction) owner.collapsePane.getActionMap().get("toggle");
            toggle.actionPerformed(null);
        }
    }

    // -----------------------------------------------------------------
    @Override
    public final void mouseEntered(MouseEvent ev) {
        // While the pane is expanded the title label takes the hover look; while it is collapsed
        // the expand button does.
        if (!owner.collapsePane.isCollapsed()) {
            owner.titleLabel.setForeground(owner.titleOverColor);
            // Icons that are not ExpandIcon are only repainted.
            if (owner.collapseIcon instanceof ExpandIcon) {
                ExpandIcon icon = (ExpandIcon) owner.collapseIcon;
                icon.setHover(true);
            }
            owner.titleLabel.repaint();
            owner.titleLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        else {
            // Icons that are not ExpandIcon get only a repaint and a cursor change here as well.
            if (owner.expandIcon instanceof ExpandIcon) {
                ExpandIcon icon = (ExpandIcon) owner.expandIcon;
                icon.setHover(true);
            }
            owner.expandButton.repaint();
            owner.expandButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    // -----------------------------------------------------------------
    @Override
    public final void mouseExited(MouseEvent ev) {
        // The component the pointer leaves is reset, whatever the collapse state is now.
        if (ev.getSource() != owner.expandButton) {
            owner.titleLabel.setForeground(owner.titleColor);
            if (owner.collapseIcon instanceof ExpandIcon) {
                ExpandIcon icon = (ExpandIcon) owner.collapseIcon;
                icon.setHover(false);
            }
            owner.titleLabel.repaint();
            owner.titleLabel.setCursor(Cursor.getDefaultCursor());
        }

        else {
            if (owner.expandIcon instanceof ExpandIcon) {
                ExpandIcon icon = (ExpandIcon) owner.expandIcon;
                icon.setHover(false);
            }
            owner.expandButton.repaint();
            owner.expandButton.setCursor(Cursor.getDefaultCursor());
        }
    }
}
