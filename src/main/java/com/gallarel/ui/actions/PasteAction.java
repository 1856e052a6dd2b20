package com.gallarel.ui.actions;

import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.PageObject;
import com.gallarel.model.TextObject;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ImageTransferHandler;
import com.gallarel.util.Res;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Pastes clipboard contents as internal page objects, files or images, or plain text into a text
 * object being edited.
 */
public class PasteAction extends ApplicationAction {
	@InjectedResource(key="TB_paste")	private ImageIcon toolbarIcon;
	@InjectedResource(key="TB_pastePressed")	private ImageIcon toolbarPressedIcon;
	@InjectedResource(key="TB_pasteRollover")	private ImageIcon toolbarRolloverIcon;
	@InjectedResource(key="MB_paste")	private ImageIcon menuIcon;

	public PasteAction(){
		this(Res.get("Item_Paste"));
	}
	public PasteAction(String actionName) {
		super(actionName);
		ResourceInjector.get("images").inject(this);
		putValue(AbstractAction.ACCELERATOR_KEY, 
				 KeyStroke.getKeyStroke( KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		putValue(AbstractAction.SHORT_DESCRIPTION, Res.get("TT_paste"));
		putValue(AbstractAction.LARGE_ICON_KEY, toolbarIcon);
		putValue("PressedIconKey", toolbarPressedIcon);
		putValue("RolloverIconKey", toolbarRolloverIcon);	
		putValue(AbstractAction.SMALL_ICON, menuIcon);
	}
	@Override
	public int doAction() {
		// Shift held means no cursor positioning, so Shift+V matches paste in place.
		doPaste(((event.getModifiers() & InputEvent.SHIFT_MASK)==0));
		return 0;
	}

	public void doPaste(boolean pasteAtCursorPos){
		MainDialog mdlg = Builder.mainDialog;
		AppCommander cmds = mdlg.getCommander();
		Clipboard sysclip = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable trans = sysclip.getContents(null);
		
		if( trans != null ) {
			
			DataFlavor[] sources = trans.getTransferDataFlavors();
			// An empty flavor list still tries the internal paste, and processing then continues
			// to the flavor check below.
			if(sources.length==0){//try a paste operation first
			    cmds.doPasteMBObject(pasteAtCursorPos);
			}
			
			//root pane used as the import target
			JRootPane root = mdlg.getFrame().getRootPane();
			
			// see if the flavors on the system clip board are supported, if not
			// refresh the toolbars and return
			DataFlavor flavor = ImageTransferHandler.getBestSupportedFlavor(trans.getTransferDataFlavors());
			// Unsupported clipboard contents only refresh the toolbars.
			if( flavor == null ) {
				mdlg.setToolbarsForSelection();
				return;
			}else{
				// Files and images go through the canvas transfer handler, with the root pane as
				// the import target.
				if( flavor.equals(DataFlavor.javaFileListFlavor)	
				 ||	flavor.equals(DataFlavor.imageFlavor)){
				
					//if there is a match use a TransferHandler to paste to the 
					//canvas
					mdlg.getCanvas().getTransferHandler().importData(root, trans);
					
				}else if(flavor.equals(DataFlavor.stringFlavor)   ){
					try {
						//look for the marker string of an internal page object
						String str = (String) trans.getTransferData(DataFlavor.stringFlavor);
						// This marker text means the real objects are in cmds.clip. Nothing is
						// pasted if that clip is empty.
						if( str != null && str.equals(Res.get("AppName") + " Page Object")){
							//internal page object: paste from the application's own clip
							if( !cmds.clip.isEmpty())
								cmds.doPasteMBObject(pasteAtCursorPos);
						}else{
							//for all other cases try the lowly text paste in case the
							//user is pasting a bunch of text into a text object
							boolean textbox = false;
							List<PageObject> sel = mdlg.getCanvas().getSelectedObjects();
							PageObject obj = null;
							// Text is pasted into every selected text object that is in edit mode,
							// and each one is flagged modified.
							for( int i = 0; sel != null && i < sel.size(); i++){
								obj = sel.get(i);
								if( obj instanceof TextObject){
									if(((TextObject) obj).isEditing()){
										textbox = true;
										((TextObject) obj).getTextEditor().paste();
										obj.modified=true;
									}									
								}
							}
							// The string goes to the canvas importer only when no text object was
							// being edited.
							if(!textbox)
								mdlg.getCanvas().getTransferHandler().importData(root, trans);
						}
					} catch (IOException e) {
						// Clipboard read failures are reported to the user and not rethrown.
						ErrorHandler.handleError(e, mdlg.getFrame() );
					} catch (UnsupportedFlavorException e) {
						ErrorHandler.handleError(e, mdlg.getFrame() );
					}
			    }
			}
			// Toolbars are refreshed on every path that reaches here, matching the state after the
			// paste.
			mdlg.setToolbarsForSelection();
		}
	}
}
