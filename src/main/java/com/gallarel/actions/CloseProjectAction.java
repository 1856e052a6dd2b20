/*
 * Closes the open project: it asks whether to save unsaved changes and, unless the answer is
 * cancel, empties the editor, clipboard, page views, temp files and shared project state, then
 * fires a CLOSED project event. It reads and changes the ProjectContext of AppContext.instance,
 * and it expects that instance to also be a MainDialog and an AppFrame and the context to be an
 * AppCommander. Menu command states are refreshed on every path except the early return for an
 * open preview.
 */
package com.gallarel.actions;

import com.gallarel.ui.actions.ActionFactory;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Application;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ProjectContext;
import com.gallarel.framework.gallery.TempFiles;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectUtils;
import com.gallarel.util.Messages;

/**
 * Action class to close a project file.
 *
**/

public class CloseProjectAction extends AbstractAppAction
{

	private CloseProjectAction(String name)
	{
		super(name);

		Toolkit toolkit = Toolkit.getDefaultToolkit();

		// The final true binds the shortcut (W with the platform menu modifier) to key release
		// rather than key press.
		putValue(AbstractAction.ACCELERATOR_KEY,
			KeyStroke.getKeyStroke(KeyEvent.VK_W, toolkit.getMenuShortcutKeyMask(), true));
	}
	
	
	public CloseProjectAction()
	{
		this(Messages.get("Item_Close"));
	}

	/**
	 * Closes the current project, asking first whether unsaved changes
	 * should be saved. Returns the answer of that question, or
	 * YES_OPTION when none was asked.
	 *
	**/

	@Override
	public final int execute()
	{
		Application frame = AppContext.instance;
		ProjectContext pc = frame.getProjectContext();
		MainDialog main = (MainDialog) frame;
		// result stays YES_OPTION when no question is asked, so a clean project closes without a
		// prompt; a dirty project with no projectFile is also closed without being asked.
		int result = JOptionPane.YES_OPTION;
		if (pc.project != null)
		{
			// An open preview refuses to close, and callers see CANCEL_OPTION, as if the user
			// had cancelled.
			if (frame.isPreviewOpen())
				return JOptionPane.CANCEL_OPTION;

			// The version property is stamped before the save prompt, so it is set even if the
			// user then cancels, and a YES answer saves it.
			pc.project.setPropertyValue("version",
				Messages.get("BuilderVersion"));

			if (pc.projectFile != null)
			{
				if (pc.projectDirty)
				{
					String msg = Messages.get("SaveString");

					result = JOptionPane.showConfirmDialog(
						frame.getFrame(), msg, pc.projectFile.getName(),
						JOptionPane.YES_NO_CANCEL_OPTION);

					// Closing the dialog window counts as cancel, so the project stays open.
					if (result == JOptionPane.CLOSED_OPTION)
						result = JOptionPane.CANCEL_OPTION;

					// Only YES saves; NO skips saving but still goes on to the close below.
					if (result == JOptionPane.YES_OPTION)
					{
						AbstractAppAction action =
							ActionFactory.get(SaveAction.class);

						action.execute();
					}
				}
			}

			if (result != JOptionPane.CANCEL_OPTION)
			{
				frame.getFrame().setCursor(Cursor.getPredefinedCursor(
					Cursor.WAIT_CURSOR));

				frame.getUndoManager().discardAllEdits();

				main.getCanvas().cleanUp();

				//
				// Dispose of all objects on the clipboard.
				//

				List clipboard = main.getCommander().clip;
				// Each clipped PageObject is cleaned before the list is emptied.
				if (!clipboard.isEmpty())
				{
					for (int i=0; i < clipboard.size(); i++)
					{
						PageObject item = (PageObject) clipboard.get(i);
						item.clean();
					}

					clipboard.clear();

					try
					{
						Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
						Transferable content = c.getContents(null);
						if (content != null)
						{
							String id = (String) content.getTransferData(DataFlavor.stringFlavor);
							// The system clipboard is replaced only when its text equals the app's
							// page-object marker; any exception here is printed and the close goes
							// on.
							if (id != null && id.equals(Messages.get("AppName") + " Page Object"))
								c.setContents(new PageObjectTransfer(this), null);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}

				// The canvas, edit panel, tree and gallery are emptied before the project itself
				// is cleaned and the context reset.
				main.getCanvas().render(null);
				main.getAlbumEditPanel().setStateForPage(null);
				main.getCanvas().setRoot(null);
				main.getProjTree().setRoot((DefaultMutableTreeNode)null);
				main.getProjTree().clear();
				main.clearPhotoGallery();

				((AppCommander) pc).clearPageTable();

				frame.getStatusArea().setText("");

				String title = java.text.MessageFormat.format(
					Messages.get("MainWindowName"),
					Messages.get("AppName"), Messages.get("BuilderVersion"));
				frame.getFrame().setTitle(title);

				pc.project.projUtils.deleteTempFiles();
				main.getFillGauge().setGaugeLevel(0);
				pc.project.clean();

				frame.getFrame().setCursor(Cursor.getDefaultCursor());
				pc.resetState();

				// Reset the shared model state.
				ProjectUtils.clearUsedBackgrounds();

				AddEmbellishmentAction action =
					ActionFactory.get(AddEmbellishmentAction.class);
				action.closeDialog();

				// Dirty is cleared only after the teardown and before listeners hear CLOSED.
				pc.projectDirty = false;
				
				((AppFrame) frame).fireProjectEvent(ProjectEvent.EVENT.CLOSED);
				TempFiles.cleanup();
			}
		}

		// Update our menus
		frame.setCommandStates();

		// CANCEL_OPTION here means the project was left open.
		return result;

	}

}
