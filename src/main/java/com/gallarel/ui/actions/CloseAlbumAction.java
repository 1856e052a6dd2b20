/*
 * Closes the open album in stages. It refuses while a preview is open, offers to save unsaved
 * changes, and then offers to save a new project. Unless the user cancelled or closed a prompt, it
 * tears down undo history, clipboard, canvas, tree, page table and project state, then deletes
 * temp files and fires CLOSED. For a new project it also schedules deletion of the project
 * directory. Each prompt runs on the event dispatch thread, directly or through invokeAndWait, and
 * writes into saveChoice. doAction returns saveChoice, so callers can tell a cancel from a close.
 */
package com.gallarel.ui.actions;

import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.MemoryUtil;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXLabel;

/**
 * Closes the opened album
 *
 */
public class CloseAlbumAction extends ApplicationAction {

	/**
	 * Shared with the prompt Runnables, reset to 0 on each call, and returned as the result of
	 * doAction.
	 */
	int saveChoice;
	MainDialog mainDialog;
	AppCommander commander;
	
	public CloseAlbumAction() {
		this(Res.get("Item_Close"));
	}
	
	public CloseAlbumAction(String name) {
		super(name);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, 
		                     Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
	}
	
	/*
	 * If the conditions require it ask user to save, then clear
	 * the canvas, clipboard and project state, delete the temp
	 * files and fire a CLOSED ProjectEvent.
	 */
	public int doAction() {
		
		// Both references are re-read from Builder on every call rather than stored once.
		mainDialog = Builder.mainDialog;
		commander = Builder.mainDialog.getCommander();
		saveChoice = 0;
		if (commander.project != null) {

			// While a preview is open, the close is refused with CANCEL_OPTION, before any prompt
			// and without updating the command states.
			if (mainDialog.isPreviewOpen()) {
				return JOptionPane.CANCEL_OPTION;
			}
			
			// The version is stamped before any save below, so a saved file carries it.
			commander.project.setPropertyValue("version", Res.get("BuilderVersion"));
			
			if (commander.projectFile != null && commander.projectDirty) {
				if (SwingUtilities.isEventDispatchThread()) {
					String album;
					// The dialog title strips one extension, and a second one when the remainder
					// ends with the bundle extension from resources.
					if ((album = FileUtils.getFileNameExtensionRemoved(commander.projectFile.getName())).endsWith(Res.get("supported.bundle_ext")))
						album = FileUtils.getFileNameExtensionRemoved(album);
					saveChoice = JOptionPane.showConfirmDialog(mainDialog.getFrame(), 
							Res.get("SaveString"), album, JOptionPane.YES_NO_CANCEL_OPTION);
					
				}
				else {
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public final void run() {
								String album;
								if ((album = FileUtils.getFileNameExtensionRemoved(commander.projectFile.getName())).endsWith(Res.get("supported.bundle_ext")))
									album = FileUtils.getFileNameExtensionRemoved(album);
								saveChoice = JOptionPane.showConfirmDialog(mainDialog.getFrame(), 
										Res.get("SaveString"), album, JOptionPane.YES_NO_CANCEL_OPTION);																
							}
						});									
					
					} catch (InterruptedException e) {
						logger.debug(e);
					} catch (InvocationTargetException e) {
						logger.debug(e);
					}
				}
				// Only YES saves here; NO falls through to the new-project check, and CANCEL or
				// CLOSED later stop the teardown.
				if (saveChoice == JOptionPane.YES_OPTION) {
					SaveAlbumAction action = (SaveAlbumAction) ActionFactory.getAction(SaveAlbumAction.class);
					action.doAction();
				}
			}
			// A new project is offered for saving when it has no unsaved edits or the user just
			// answered NO; this second answer replaces saveChoice.
			if (commander.project.getPropertyValueBoolean("newProject") && (commander.projectDirty == false || saveChoice == JOptionPane.NO_OPTION)) {
				final JXLabel label = Utility.getWrappedLabel(Res.get("SaveNewProject"), 350);
				if (SwingUtilities.isEventDispatchThread()) {
					String album;
					if ((album = FileUtils.getFileNameExtensionRemoved(commander.projectFile.getName())).endsWith(Res.get("supported.bundle_ext")))
						album = FileUtils.getFileNameExtensionRemoved(album);
					saveChoice = JOptionPane.showConfirmDialog(mainDialog.getFrame(), 
							label, album, JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);					
				}
				else {
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public final void run() {
								String album;
								if ((album = FileUtils.getFileNameExtensionRemoved(commander.projectFile.getName())).endsWith(Res.get("supported.bundle_ext")))
									album = FileUtils.getFileNameExtensionRemoved(album);
								saveChoice = JOptionPane.showConfirmDialog(mainDialog.getFrame(), 
										label, album, JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);					
							}
						});									
					
					} catch (InterruptedException e) {
						logger.debug(e);
					} catch (InvocationTargetException e) {
						logger.debug(e);
					}
				}
				if (saveChoice == JOptionPane.YES_OPTION) {
					SaveAlbumAction action = (SaveAlbumAction) ActionFactory.getAction(SaveAlbumAction.class);
					action.doAction();
				}
			}			
			// Both YES and NO lead to the teardown. CANCEL, or closing either prompt, leaves the
			// album open.
			if (saveChoice != JOptionPane.CANCEL_OPTION && saveChoice != JOptionPane.CLOSED_OPTION) {
				mainDialog.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				mainDialog.getUndoManager().discardAllEdits();
				mainDialog.refreshUndoRedo();

				// Each object in the internal clip list is cleaned before the list is emptied. The
				// system clipboard is cleared only when that list held something.
				List clip = mainDialog.getCommander().clip;
				if (!clip.isEmpty()) {
					for (int i= 0; i < clip.size(); i++) {
						PageObject clipObject = (PageObject) clip.get(i);
						clipObject.clean();
					}
					clip.clear();
					clearSystemClipboard();
				}

				mainDialog.getCanvas().setViewMode(ProjectCanvas.ViewMode.SINGLE);
				mainDialog.getCanvas().cleanUp();
				// The output size is reset to 2550 by 2550 before the canvas is maximised and
				// rendered with no page.
				ProjectDefines.setMaxOutputSize(2550, 2550);			
				mainDialog.maximizeCanvas(true);
				mainDialog.getCanvas().render(null);
				mainDialog.getAlbumEditPanel().setStateForPage(null);
				mainDialog.getCanvas().setRoot(null);
				mainDialog.getProjTree().setRoot(null);
				mainDialog.getProjTree().clear();
				mainDialog.getDesktopPane().removeAllFrames();
				commander.clearPageTable();
				commander.updateMusicPanel();
				commander.toggleCropTrimArea("Remove");
				commander.showPageInstructions(false);
				mainDialog.getStatusArea().setText("");
				mainDialog.getFrame().setTitle(MessageFormat.format(
						Res.get("MainWindowName"), Res.get("AppName"), Res.get("BuilderVersion")));

				// Clean up temp files 
				commander.project.projUtils.deleteTempFiles();
				mainDialog.getFillGauge().setGaugeLevel(0);
				// The project is cleaned after its temp files are deleted and before its
				// references are dropped.
				commander.project.clean();
				mainDialog.getFrame().setCursor(Cursor.getDefaultCursor());
				// The new-project flag and the parent directory are read before project and
				// projectFile are set to null, because the deletion below needs both.
				boolean isNewBook = commander.project.getPropertyValueBoolean("newProject");
				File oldProjectDir = commander.projectFile.getParentFile();

				commander.project = null;
				commander.projectFile = null;
				ProjectUtils.clearUsedBackgrounds();
				AddEmbellishmentAction dialogAction = (AddEmbellishmentAction) ActionFactory.getAction(AddEmbellishmentAction.class);
				dialogAction.disposeDialog();
				
				// The dirty flag is cleared before CLOSED is fired, so listeners see no pending
				// changes.
				commander.projectDirty = false;
				((AppFrame) mainDialog).fireProjectEvent(ProjectEvent.EVENT.CLOSED);
				MemoryUtil.gc();
				// Uses the flag captured above; the directory is deleted by a background worker.
				if (isNewBook) {
					CleanupNewProjectAction action = (CleanupNewProjectAction) ActionFactory.getAction(CleanupNewProjectAction.class);
					action.deleteNewProject(oldProjectDir);					
				}
			}
		}

		// The command states are refreshed even when no project was open.
		mainDialog.setCommandStates();
		
		// Returns 0 when no project was open; otherwise returns the last prompt answer.
		return saveChoice;
	}
	
	// Empties the system clipboard when it holds this application's page objects.
	public void clearSystemClipboard() {
		// Any failure is logged, including UnsupportedFlavorException when the clipboard holds no
		// text.
		try {
		    Toolkit kit = Toolkit.getDefaultToolkit();
		    Clipboard clip = kit.getSystemClipboard();
		    Transferable contents = clip.getContents(null);
		    if (contents != null) {
		    	String data = (String) contents.getTransferData(DataFlavor.stringFlavor);
		    	// Only the exact marker string, the app name followed by " Page Object", is
		    	// cleared; any other text is left in place.
		    	if (data != null && data.equals(Res.get("AppName") + " Page Object")) {
		    		// The contents are replaced with an empty Transferable that supports no flavor
		    		// and has a null owner.
		    		clip.setContents(new Transferable() {
		    				public DataFlavor[] getTransferDataFlavors() {
		    					return new DataFlavor[0];
		    				}

		    				public boolean isDataFlavorSupported(DataFlavor f) {
		    					return false;
		    				}

		    				public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
		    					throw new UnsupportedFlavorException(f);
		    				}
		    	},		    		
		    			null);
		    	}	    	
		    }
		    
		} catch (Exception e) {
			ErrorHandler.logError(e);
		}
	}

}
