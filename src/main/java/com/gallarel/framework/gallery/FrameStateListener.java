/*
 * Passes project events on to a DraggableItem: NEW and OPENED both call handleOpened, CLOSED calls
 * handleClosed, and any other event kind is ignored.
 */
package com.gallarel.framework.gallery;

import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;

/**
 * Respond to the state of any frames we may be associated with.
 * 
 */
final class FrameStateListener
        implements
            ProjectListener {

    private DraggableItem	frame;

    // -----------------------------------------------------------------
    FrameStateListener(DraggableItem frame) {
        this.frame = frame;
    }

    // ---------------------------------------------------------------------
    @Override
    public final void projectAction(ProjectEvent ev) {
        switch (ev.getEvent()) {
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
