/*
 * Shows or hides the ruler according to the action's selected state. The choice is saved as the
 * "ShowRuler" preference in string form. It is then applied either to the main dialog or to its
 * desktop pane, depending on whether the canvas is maximized.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;

import javax.swing.ImageIcon;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Set the visibility of the ruler.
 *
 */
public class ShowRulerAction extends ApplicationAction
{
    @InjectedResource(key = "TB_ruler")
    private ImageIcon largeIcon;
    @InjectedResource(key = "TB_rulerPressed")
    private ImageIcon pressedIcon;
    @InjectedResource(key = "TB_rulerRollover")
    private ImageIcon rolloverIcon;

    public ShowRulerAction() 
    {
        this(Res.get("Item_ShowRuler"));
    }

    public ShowRulerAction(String name) {
        super(name);
        ResourceInjector.get("images").inject(true, new Object[]{this});
        putValue(SHORT_DESCRIPTION, Res.get("TT_rulerShow"));        
        putValue("SwingLargeIconKey", largeIcon);
        putValue("PressedIconKey", pressedIcon);
        putValue("RolloverIconKey", rolloverIcon);        
    }

    @Override
    public int doAction()
    {
        Boolean selected = (Boolean) getValue("SwingSelectedKey");
        Prefs prefs = Prefs.getInstance();
        // Stored as "true" or "false" through Boolean.toString.
        prefs.setProperty("ShowRuler", selected.toString());
        MainDialog mainDialog = Builder.mainDialog;
        // The ruler is set on the main dialog while the canvas is maximized and on the desktop
        // pane otherwise; only the one in use is updated here.
        if(mainDialog.isCanvasMaximized())
            mainDialog.setRulerVisible(selected); 
        else
            mainDialog.getDesktopPane().setRulerVisible(selected); 
        return 0;
    }

}
