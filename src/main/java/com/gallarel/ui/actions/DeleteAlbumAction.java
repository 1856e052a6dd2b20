/*
 * Deletes a photo album bundle folder picked in an open-album dialog and removes its entry from
 * the recent-files menu. doAction finds the bundle's project file and refuses if it is the project
 * currently open. It then asks for confirmation and calls deleteAlbum. deleteAlbum removes the
 * folder tree under a wait cursor, then drops the first recent-menu item whose text matches the
 * album name.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.OpenAlbumDialog;
import com.gallarel.framework.Builder;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class DeleteAlbumAction 
		extends ApplicationAction

{
	public DeleteAlbumAction()
	{
		this(Res.get("Item_DeleteAlbum")); 
	}
	
	public DeleteAlbumAction(String text) 
	{
		super(text);
	}
	@Override
	public int doAction()
	{
		JFrame mdlg = Builder.mainDialog.getFrame();
		OpenAlbumDialog dlg = new OpenAlbumDialog( mdlg, 
										Res.get("DeleteAlbum"),
										Prefs.getInstance().currDir, 
										Res.get("DeleteAlbum"),
										Res.get("dialog.delete.header.description") );
		dlg.setVisible(true);
	
		if (dlg.succeeded() )
		{
			File bundle = new File( dlg.getFileName() );
	
			// The project file sits inside the bundle and is named after it. A bundle named X, for
			// example, holds X plus the project extension.
			File project = new File( bundle , bundle.getName() + Res.get("project_ext") );
	
			if ( project.equals(Builder.mainDialog.getCommander().projectFile) ) 
			{
				JOptionPane.showMessageDialog(mdlg, 
					Res.get("MsgDeleteWhileOpen"), 
					"",
					JOptionPane.WARNING_MESSAGE);
				dlg.dispose();
				return 0;
			}
			// Deletion is offered only when the project file exists as a regular file, or when it
			// is absent but the bundle is writable. In any other case the dialog closes with no
			// message.
			if ( (project.exists() && project.isFile()) || 
				(!project.exists() && bundle.canWrite()) )
			{
				String msg = bundle.getName();
				// The name in the prompt drops the bundle extension, matching how the recent menu
				// labels albums.
				if(msg.endsWith(Res.get("supported.bundle_ext")))
				{
					msg = FileUtils.getFileNameExtensionRemoved(msg);
				}
	
				int answer = JOptionPane.showConfirmDialog(mdlg, 
														 Utility.buildString(Res.get("MsgVerifyDelete"),
																			msg),
														 "",
														 JOptionPane.OK_CANCEL_OPTION);
				if (answer == JOptionPane.OK_OPTION )
				{
					logger.info("Delete Album: " + project.getName() );
					deleteAlbum( bundle );
				}
			}
		}
		dlg.dispose();
		return 0;
	}
	
	public void deleteAlbum( File album)
	{
		JFrame mdlg = Builder.mainDialog.getFrame();
		JMenu recent = Builder.mainDialog.getRecentMenu();
		mdlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
		FileUtils.deleteDirectoryStructure(album);
		// The album folder itself is deleted after its contents.
		album.delete();
	
		String about = album.getName();
		if(about.endsWith(Res.get("supported.bundle_ext")))
		{
			about = FileUtils.getFileNameExtensionRemoved(about);
		}
	
		int sz = recent.getMenuComponentCount();
		Component comp;
		// Only the first matching menu item is removed, and the scan stops there. Items that are
		// not JMenuItem, such as separators, are skipped.
		for ( int i = sz - 1; i >= 0; i--)
		{
			comp = recent.getMenuComponent(i);
			if (comp instanceof JMenuItem)
			{
				if ( ( (JMenuItem) comp).getText().equals(about) )
				{
					logger.debug("Removing \"" + about + "\" from File menu.");
					recent.remove(comp);
					break;
				}
			}
		}
		mdlg.setCursor(Cursor.getDefaultCursor());
	}
}
