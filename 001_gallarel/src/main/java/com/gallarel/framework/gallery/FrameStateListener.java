package com.gallarel.framework.gallery;

import com.gallarel.events.StateEvent;
import com.gallarel.events.StateListener;

/**
 * Respond to the state of any frames we may be associated with.
 * 
 */
final class FrameStateListener
        implements
            StateListener {

    private DraggableItem	frame;

    // -----------------------------------------------------------------
    FrameStateListener(DraggableItem frame) {
        this.frame = frame;
    }

    // ---------------------------------------------------------------------
    @Override
    public final void stateChanged(StateEvent ev) {
        // NEW and OPENED are both handled as an open frame. Any other event type is ignored.
        switch (ev.getType()) {
            case NEW :
                frame.handleOpened();
                break;
            case OPENED :
                frame.handleOpened();
                break;
            case CLOSED :
                frame.handleClosed();
                break;
        }

    }

}
