package com.gallarel.framework;

import com.gallarel.framework.ui.Ruler;
import com.gallarel.model.ProjectComponent;
import com.gallarel.renderer.ProjectCanvas;

import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

/**
 * Desktop that holds one internal frame per open page. Each frame shows its page canvas in a
 * scroll pane whose headers carry the frame's rulers.
 */
@SuppressWarnings("serial")
public class MDIDesktopPane extends JDesktopPane implements DesktopPaneInterface {

	private static Logger log = Logger.getLogger(MDIDesktopPane.class);

	/** Offset between cascaded frames. */
	private static final int FRAME_OFFSET = 20;

	private boolean rulersVisible;

	public MDIDesktopPane() {
		setDesktopManager(new MdiDesktopManager(this));
	}

	/**
	 * Internal frame holding one page canvas and its two rulers.
	 */
	public static class MDIInternalFrame extends JInternalFrame {
		private JScrollPane scroll;
		private Ruler hRuler;
		private Ruler vRuler;

		public MDIInternalFrame(String title, ProjectCanvas canvas) {
			super(title, true, true, true, true);
			scroll = new JScrollPane();
			getContentPane().add(scroll);
			hRuler = new Ruler(canvas.getPreferredSize().width, 0);
			vRuler = new Ruler(canvas.getPreferredSize().height, 1);
			setCanvas(canvas);
		}

		public void setCanvas(ProjectCanvas canvas) {
			scroll.setViewportView(canvas);
			hRuler.setPointModel(canvas.pm);
			vRuler.setPointModel(canvas.pm);
			// As in the main view, the rulers measure through the canvas's scale, so they follow its zoom.
			hRuler.setScale(canvas.getScale());
			vRuler.setScale(canvas.getScale());
		}

		public ProjectCanvas getCanvas() {
			return (ProjectCanvas)scroll.getViewport().getView();
		}

		/**
		 * 0 gives the horizontal ruler, any other index the vertical one.
		 */
		public Ruler getRuler(int i) {
			return i == 0 ? hRuler : vRuler;
		}

		public void setRulerVisible(boolean visible) {
			scroll.setColumnHeaderView(visible ? hRuler : null);
			scroll.setRowHeaderView(visible ? vRuler : null);
		}
	}

	public JInternalFrame createInternalFrame(String title, ProjectCanvas canvas, boolean showRulers) {
		MDIInternalFrame frame = new MDIInternalFrame(title, canvas);
		frame.setRulerVisible(showRulers);
		Dimension d = canvas.getPreferredSize();
		// Each new frame is placed one step below and right of the previous one.
		int offset = getAllFrames().length * FRAME_OFFSET;
		frame.setBounds(offset, offset, d.width + 40, d.height + 60);
		add(frame);
		frame.setVisible(true);
		try {
			frame.setSelected(true);
		} catch (PropertyVetoException e) {
			log.debug("Frame selection vetoed: " + title);
		}
		return frame;
	}

	public void updateFrameCanvas(JInternalFrame frame, ProjectCanvas canvas) {
		((MDIInternalFrame)frame).setCanvas(canvas);
	}

	/**
	 * The frame whose canvas shows the page; pages of different sections share names, so the
	 * title cannot tell their frames apart.
	 */
	public JInternalFrame getFrameByPage(ProjectComponent page) {
		for (JInternalFrame frame : getAllFrames()) {
			if (getFrameCanvas(frame).getCurrentRendering() == page) {
				return frame;
			}
		}
		return null;
	}

	public ProjectCanvas getSelectedFrameCanvas() {
		JInternalFrame frame = getSelectedFrame();
		return frame == null ? null : getFrameCanvas(frame);
	}

	public ProjectCanvas getFrameCanvas(JInternalFrame frame) {
		return ((MDIInternalFrame)frame).getCanvas();
	}

	public void setRulerVisible(boolean visible) {
		rulersVisible = visible;
		for (JInternalFrame frame : getAllFrames()) {
			((MDIInternalFrame)frame).setRulerVisible(rulersVisible);
		}
	}

	public void repaintAllFrames() {
		for (JInternalFrame frame : getAllFrames()) {
			frame.repaint();
		}
	}

	public void removeAllFrames() {
		for (JInternalFrame frame : getAllFrames()) {
			frame.dispose();
			remove(frame);
		}
		repaint();
	}

	public void cascadeFrames() {
		int x = 0;
		int y = 0;
		JInternalFrame[] frames = getAllFrames();
		int frameHeight = getBounds().height - 5 - frames.length * FRAME_OFFSET;
		int frameWidth = getBounds().width - 5 - frames.length * FRAME_OFFSET;
		for (int i = frames.length - 1; i >= 0; i--) {
			frames[i].setSize(frameWidth, frameHeight);
			frames[i].setLocation(x, y);
			x += FRAME_OFFSET;
			y += FRAME_OFFSET;
		}
	}

	/**
	 * 0 stacks the frames one above the other, 1 sets them side by side.
	 */
	public void tileFrames(int orientation) {
		JInternalFrame[] frames = getAllFrames();
		if (frames.length == 0) {
			return;
		}
		setAllSize(0, 0);
		int width = getBounds().width;
		int height = getBounds().height;
		for (int i = 0; i < frames.length; i++) {
			if (orientation == 0) {
				int frameHeight = height / frames.length;
				frames[i].setBounds(0, i * frameHeight, width, frameHeight);
			} else {
				int frameWidth = width / frames.length;
				frames[i].setBounds(i * frameWidth, 0, frameWidth, height);
			}
		}
	}

	/**
	 * Sets the minimum, maximum and preferred size together.
	 */
	public void setAllSize(int width, int height) {
		Dimension d = new Dimension(width, height);
		setMinimumSize(d);
		setMaximumSize(d);
		setPreferredSize(d);
	}
}
