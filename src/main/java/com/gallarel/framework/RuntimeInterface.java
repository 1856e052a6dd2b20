package com.gallarel.framework;

import com.gallarel.book.BookViewer;
import com.gallarel.book.FrameHolder;
import com.gallarel.model.Project;

/**
 * A runtime that shows a finished project on its own (the viewer); YBIRuntime implements it.
 * RuntimeViewer opens the project, then calls centerScreen to lay out and show it.
 */
public interface RuntimeInterface {

	/**
	 * Reads the project file; true when it could be read.
	 */
	public boolean openProject(String path);

	/**
	 * Lays out the viewer on the screen and shows the first page.
	 */
	public void centerScreen();

	public void close();

	public Project getProject();

	public BookViewer getBookViewer();

	public FrameHolder getFrameHolder();

	public RuntimeManager getRuntimeManager();
}
