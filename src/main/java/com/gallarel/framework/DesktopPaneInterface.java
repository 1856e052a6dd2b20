/*
 * Declares what the desktop of page frames must do: put a page canvas in a new frame, swap a
 * frame's canvas, find frames by page or selection, show or hide rulers, and arrange or remove
 * frames.
 */
package com.gallarel.framework;

import com.gallarel.model.ProjectComponent;
import com.gallarel.renderer.ProjectCanvas;

import javax.swing.JInternalFrame;

/**
 * The desktop of page frames beside the maximized canvas; MDIDesktopPane implements it.
 */
public interface DesktopPaneInterface {

	public JInternalFrame createInternalFrame(String title, ProjectCanvas canvas, boolean showRulers);

	public void updateFrameCanvas(JInternalFrame frame, ProjectCanvas canvas);

	/**
	 * In MDIDesktopPane the match is by identity of each frame's current rendering, and the result
	 * is null when no frame shows the page.
	 */
	public JInternalFrame getFrameByPage(ProjectComponent page);

	public JInternalFrame getSelectedFrame();

	public ProjectCanvas getSelectedFrameCanvas();

	public ProjectCanvas getFrameCanvas(JInternalFrame frame);

	public JInternalFrame[] getAllFrames();

	public void setRulerVisible(boolean visible);

	public void repaintAllFrames();

	public void removeAllFrames();

	public void cascadeFrames();

	public void tileFrames(int orientation);
}
