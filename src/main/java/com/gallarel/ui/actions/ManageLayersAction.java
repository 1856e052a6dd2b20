/*
 * Action named Layers, bound to the platform menu shortcut key plus Shift plus L, that hands the
 * work to AdjustLayerAction's managePageLayers.
 */
package com.gallarel.ui.actions;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class ManageLayersAction extends ApplicationAction
{
  public ManageLayersAction ()
  {
    super ("Layers"); //$NON-NLS-1$
    // The two masks are separate bits, so adding them combines both modifiers.
    putValue (AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke (KeyEvent.VK_L, 
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + KeyEvent.SHIFT_MASK, false));
  } // end ManageLayersAction
 
  @Override
  public int doAction()
  {
    AdjustLayerAction adjustLayerAction;
    
    adjustLayerAction = (AdjustLayerAction) ActionFactory.getAction(AdjustLayerAction.class);
    adjustLayerAction.managePageLayers();
    
    return 0;
    
  } // end doAction
   
} // end ManageLayersAction
