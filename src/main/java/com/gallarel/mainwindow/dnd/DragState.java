package com.gallarel.mainwindow.dnd;

import com.gallarel.ui.dnd.DragAndDropLock;

/**
 * The state of the one drag that can run at a time, under the names the gallery drag listeners
 * use: whether a drag is under way, and which component started it.
 */
public class DragState
{
	public static boolean isDragging()
	{
		return DragAndDropLock.isLocked();
	}

	public static void setDragging(boolean dragging)
	{
		DragAndDropLock.setLocked(dragging);
	}

	public static void setActive(boolean active)
	{
		DragAndDropLock.setLocked(active);
	}

	/** false forgets the component that started the drag. */
	public static void setDropped(boolean started)
	{
		DragAndDropLock.setDragAndDropStarted(started);
	}

	/** Marks the component that started the drag; null clears the mark. */
	public static void setSource(Object component)
	{
		DragAndDropLock.setDragAndDropStarted(component);
	}

	/** True if the running drag was started by the given component. */
	public static boolean isSource(Object component)
	{
		return DragAndDropLock.isDragAndDropStarted(component);
	}

	public static boolean isActive(Object component)
	{
		return DragAndDropLock.isDragAndDropStarted(component);
	}

	public static boolean isDraggingFrom(Object component)
	{
		return DragAndDropLock.isDragAndDropStarted(component);
	}
}
