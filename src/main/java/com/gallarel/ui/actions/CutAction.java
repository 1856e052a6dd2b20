/*
 * Cuts the current selection, either the text inside a text object being edited or the selected
 * canvas objects as a whole. The constructor injects the toolbar and menu icons and binds the
 * platform menu shortcut plus X, such as Ctrl+X or Cmd+X on macOS. doAction first checks the
 * selected objects for a text object in edit mode. Only if none is found does it copy the
 * selection to the clipboard and then delete it. That second step is skipped entirely while
 * repeatKeyEvent is set.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.PageObject;
import com.gallarel.model.TextObject;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class CutAction 
	extends ApplicationAction 
{
	@InjectedResource(key="TB_cut")
	private ImageIcon cutIcon; 
	@InjectedResource(key="TB_cutPressed")
	private ImageIcon cutPressedIcon ; 
	@InjectedResource(key="TB_cutRollover")
	private ImageIcon cutRolloverIcon ; 
	@InjectedResource(key="MB_cut")
	private ImageIcon menuCutIcon ; 
	
	public CutAction()
	{
		this(Res.get("Item_Cut"));
	}
	
	public CutAction(String text) 
	{
		super(text);
		// Injection must run before the putValue calls below, because the icon fields stay unset
		// until it does.
		ResourceInjector.get("images").inject(this);
		
		int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_X, mask, false);
		putValue(Action.ACCELERATOR_KEY,ks);

	    putValue( Action.SHORT_DESCRIPTION, Res.get("TT_cut") );
	    putValue( Action.LARGE_ICON_KEY, cutIcon );
		putValue("PressedIconKey", cutPressedIcon);
		putValue("RolloverIconKey", cutRolloverIcon);
		putValue( Action.SMALL_ICON, menuCutIcon );
	}
	@Override
	public int doAction()
	{
		MainDialog dlog = Builder.mainDialog;
		List list = dlog.getCanvas().getSelectedObjects();
	    // The first selected text object in edit mode takes the cut. Its editor cuts the text, the
	    // object is marked modified and the command states are refreshed. The method then returns
	    // without cutting any whole objects.
	    for (int i = 0; i < list.size(); i++)
	    {
	    	PageObject curr;
	    	curr = (PageObject) list.get(i);
	    	if (curr instanceof TextObject)
	    	{
	    		if ( ((TextObject)curr).isEditing() )
	    		{
	    			((TextObject)curr).getTextEditor().cut();
					curr.modified = true;
		    		dlog.setCommandStates();
					return 0;
	    		}
	    	}
	    }		
		// The copy must finish before deleteSelectedObject runs, or the clipboard would not hold
		// the removed objects. The deletion also marks the project dirty.
		if (!repeatKeyEvent)
		{
			//Copy to the clipboard on a worker thread, then delete on the UI thread
			SwingWorkerVariant worker = new SwingWorkerVariant(dlog.getFrame())
			{
				protected final void doNonUILogic() 
				{
					Builder.mainDialog.getCommander().copyObjectsToClipboard();
				}
				protected final void doUIUpdateLogic()
				{
					AppCommander commander = Builder.mainDialog.getCommander();
					commander.deleteSelectedObject();
					commander.projectDirty = true;
				}
			};
			worker.start();
		}
		return 0;
	}
}
