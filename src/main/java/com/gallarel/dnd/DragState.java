package com.gallarel.dnd;

import com.gallarel.ui.dnd.DragAndDropLock;

/**
 * The state of the one drag that can run at a time, under the names the thumbnail drag source
 * uses: whether a drag is under way, and which component started it.
 */
public class DragState
{
	public static void setDragging(boolean dragging)
	{
		DragAndDropLock.setLocked(dragging);
	}

	/** Marks the component that started the drag; null clears the mark. */
	public static void setDragData(Object component)
	{
		DragAndDropLock.setDragAndDropStarted(component);
	}

	/** True if the running drag was started by the given component. */
	public static boolean isDragging(Object component)
	{
		return DragAndDropLock.isDragAndDropStarted(component);
	}
}
