/*
 * Opens a saved project chosen in a file chooser. The chooser belongs to the window holding the
 * component that fired the action, and it starts in the directory kept in Prefs. The current
 * project is then closed through CloseAlbumAction. After that, the chosen file is resolved to a
 * project path and handed to the commander.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.FileImagePreviewDialog;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.ProjectUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class OpenAlbumAction extends ApplicationAction {
	@InjectedResource(key="TB_open")	private ImageIcon toolbarIcon;
	@InjectedResource(key="TB_openPressed")	private ImageIcon toolbarPressedIcon;
	@InjectedResource(key="TB_openRollover")	private ImageIcon toolbarRolloverIcon;
	@InjectedResource(key="MB_open")	private ImageIcon menuIcon;
	
	
	public OpenAlbumAction(){
		this(Res.get("Item_Open"));
	}
	public OpenAlbumAction(String actionName) {
		super(actionName);
		// Injection must run before the putValue calls below, because the four icon fields stay
		// null until it does.
		ResourceInjector.get("images").inject(this);
		putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke( 'O', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		putValue(AbstractAction.SHORT_DESCRIPTION, Res.get("TT_openProject"));
		putValue(AbstractAction.LARGE_ICON_KEY, toolbarIcon);
		putValue(AbstractAction.SMALL_ICON, menuIcon);
		// Pressed and rollover icons are stored under custom key names, not standard Action keys,
		// so only code that asks for these names will find them.
		putValue("PressedIconKey", toolbarPressedIcon);
		putValue("RolloverIconKey", toolbarRolloverIcon);
	}
	@Override
	public int doAction() {
		if (!repeatKeyEvent &&(Builder.mainDialog != null) ){
			MainDialog dialog = Builder.mainDialog;
			AppCommander cmds = Builder.mainDialog.getCommander();
			
			if (dialog.isPreviewOpen()) return 0;
			// The cast expects the action to be fired from a Swing component. A source that is not
			// yet inside a window makes the main frame the chooser's owner.
			JComponent comp = (JComponent) event.getSource();
		    Container parent = comp.getTopLevelAncestor();
			if( parent==null )
				parent = dialog.getFrame();
			
			FileImagePreviewDialog fc;
			// The constructor is picked by owner type, so a chooser opened from inside a dialog is
			// owned by that dialog. Any other kind of top-level container falls back to the main
			// frame.
			if( parent instanceof Frame)
				 fc =new FileImagePreviewDialog((Frame)parent
						, Res.get("dialog.open.header.title")
						, Prefs.getInstance().currDir
						, Res.get("supported.project_ext"));
			else if( parent instanceof Dialog)				
				 fc =new FileImagePreviewDialog((Dialog)parent
						, Res.get("dialog.open.header.title")
						, Prefs.getInstance().currDir
						, Res.get("supported.project_ext"));
			else 
				fc =new FileImagePreviewDialog(dialog.getFrame()
						, Res.get("dialog.open.header.title")
						, Prefs.getInstance().currDir
						, Res.get("supported.project_ext"));
			
			fc.setVisible(true);
			if (fc.succeeded()){
				// Closing the current project can return CANCEL_OPTION, which abandons the open.
				// The chooser is disposed here because the early return skips the dispose further
				// down.
				int saveCancel = ActionFactory.getAction(CloseAlbumAction.class).doAction();
				if( saveCancel == JOptionPane.CANCEL_OPTION ){
					fc.dispose();
					return 0;
				}else{
					File selectedFile = new File(fc.getFileName());
					File projectFile = ProjectUtils.getProjectPath(selectedFile);
					// A pick that resolves to no existing project file is silently ignored. Only a
					// successful resolve moves Prefs.currDir, and it moves to the folder of the
					// picked file, not of the resolved project file.
					if( projectFile != null && projectFile.exists()){
						Prefs.getInstance().currDir = selectedFile.getParentFile().getPath();
						cmds.openProject(projectFile);
						dialog.getProjTree().getJTree().setSelectionRow(1);					
					}					
				}
			}
			fc.dispose();
		}
		return 0;
	}
}
