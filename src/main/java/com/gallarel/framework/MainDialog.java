/*
 * Gives the rest of the program one handle on the main editing window: getters for its parts and
 * collaborators, plus window-wide commands such as starting points, snapping, wait messages, dirty
 * marking and ruler display. Several getters return the framework interfaces declared alongside
 * it, such as DesktopPaneInterface, PageListInterface, FillGaugeInterface, LookAndFeelInterface
 * and MusicPanelInterface, so callers work against those rather than concrete panels.
 */
package com.gallarel.framework;

import com.gallarel.dlog.DialogManager;
import com.gallarel.framework.ui.InfiniteProgressPanel;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.model.Page;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.ProjectCanvas.TrimArea;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

/**
 * The main editing window as the rest of the program sees it: its frame, canvas, commander,
 * panels and undo support. AppFrame implements it.
 */
public interface MainDialog {

	public JFrame getFrame();

	public ProjectCanvas getCanvas();

	public AppCommander getCommander();

	public Container getCanvasContainer();

	public JLabel getStatusArea();

	public InfiniteProgressPanel getWaitPane();

	/**
	 * The desktop of page frames is reached through DesktopPaneInterface rather than
	 * MDIDesktopPane.
	 */
	public DesktopPaneInterface getDesktopPane();

	public MusicPanelInterface getMusicPanel();

	public JMenu getFileMenu();

	public JMenu getRecentMenu();

	public PageListInterface getPageTable();

	public ProjTreeInterface getProjTree();

	public ProjectContext getProjectContext();

	public AlbumEditPanelInterface getAlbumEditPanel();

	public FillGaugeInterface getFillGauge();

	public DialogManager getDialogManager();

	public LookAndFeelInterface getLookAndFeel();

	public RuntimeManager getRuntimeManager();

	/**
	 * MDIInternalFrame.getRuler takes the same int index, 0 for horizontal and any other value for
	 * vertical.
	 */
	public Ruler getRuler(int i);

	public UndoableEditSupport getUndo();

	public UndoManager getUndoManager();

	public UndoableEditSupport getUndoSupport();

	public String getCurrentProjectName();

	public boolean isCacheEnabled();

	public void setCacheEnabled(boolean yes);

	public boolean isCanvasMaximized();

	public void maximizeCanvas(boolean canvasAsPrim);

	public boolean isControlPressed();

	public boolean isPreviewOpen();

	public void activateCanvas(ProjectCanvas pCanvas);

	/**
	 * The JInternalFrame returned is the type that DesktopPaneInterface's frame methods take and
	 * return.
	 */
	public JInternalFrame addFramePage(Page page);

	public void selectFrameForSelectedPage();

	public void createBoundedObject(int pStartPointX, int pStartPointY, int pEndPointX, int pEndPointY);

	public void addFileMenuItems();

	public JPanel createToolBar();

	public void doStartingPoints();

	public void closeStartingPoints();

	public void clearPhotoGallery();

	public void refreshUndoRedo();

	public void saveDefaults();

	public void setCommandStates();

	public void setToolbarsForSelection();

	public void setProjectDirty();

	public void setOutputGuides(TrimArea pCropRect, String cmd);

	public void setRulerVisible(boolean b);

	public void showWaitMessage(boolean b, String msg, Thread w);

	/**
	 * Point and Rectangle are mutable, so a snap can move the argument in place; the boolean is
	 * the only other result.
	 */
	public boolean snapToGrid(Point p);

	public boolean snapToGrid(Rectangle pBounds);
}
