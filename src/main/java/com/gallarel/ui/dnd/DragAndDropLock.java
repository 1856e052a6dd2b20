package com.gallarel.ui.dnd;

/**
 * Lets one drag and drop gesture run at a time. The lock is held while a drag is under way, and
 * the component that started the drag is remembered so that the listeners on the shared drag
 * source act only on their own drags.
 */
public class DragAndDropLock {
    private static boolean locked = false;
    private static Object starter = null;

    public static synchronized boolean isLocked() {
        return locked;
    }

    public static synchronized void setLocked(boolean isLocked) {
        locked = isLocked;
    }

    /**
     * Marks the component that started the drag; null clears the mark.
     */
    public static synchronized void setDragAndDropStarted(Object component) {
        starter = component;
    }

    /**
     * false clears the mark of the component that started the drag.
     */
    public static synchronized void setDragAndDropStarted(boolean started) {
        if (!started) {
            starter = null;
        }
    }

    public static synchronized boolean isDragAndDropStarted(Object component) {
        return starter != null && starter == component;
    }
}
