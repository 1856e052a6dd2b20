/*
 * Starts a new project: icons are injected into the annotated fields, then published with the
 * shortcut-key N accelerator and a tooltip.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.util.Res;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class NewAlbumAction extends ApplicationAction{
    
  @InjectedResource(key="TB_new")
  private ImageIcon newLargeIcon;
  @InjectedResource(key="TB_newPressed")
  private ImageIcon newLargeIconPressed;
  @InjectedResource(key="TB_newRollover")
  private ImageIcon newLargeIconRollover;
  @InjectedResource(key="MB_new")
  private ImageIcon newSmallIcon;
  
    public NewAlbumAction()
    {
        this(Res.get("Item_New")); //$NON-NLS-1$
    }
      
    public NewAlbumAction(String name)
	{
	    super(name);
	    
	    ResourceInjector resInject=ResourceInjector.get("images");
	    // Fills the four annotated icon fields, which must happen before they are passed to
	    // putValue below.
	    resInject.inject(this);
	    
	    putValue (AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false)); 
	    putValue (AbstractAction.SHORT_DESCRIPTION, Res.get("TT_newProject")); //$NON-NLS-1$
	    putValue ("SwingLargeIconKey", newLargeIcon);
	    putValue (AbstractAction.SMALL_ICON, newSmallIcon);
	    putValue ("PressedIconKey", newLargeIconPressed);
	    putValue ("RolloverIconKey", newLargeIconRollover);
	}


	  /**
	   * @see ApplicationAction#doAction()
	   */
	  @Override
	  public int doAction()
	  {
	    // A held-down key repeat does nothing, and so does a call made before the main dialog
	    // exists.
	    if (repeatKeyEvent == false && Builder.mainDialog != null)
	    {
	    	// A new project is not started while a preview is open.
	    	if (Builder.mainDialog.isPreviewOpen())  return 0;
	      Builder.mainDialog.doStartingPoints();
	    }
	    
	    // Returns 0 whether or not the starting points were shown.
	    return 0;
	    
	  } // end doAction
	  
}
