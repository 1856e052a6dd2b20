/*
 * Toggles display of the canvas grid. The action's selected state, held under "SwingSelectedKey",
 * is copied into the static ProjectCanvas.showGrid flag, and the canvas is rendered again so the
 * change shows at once. SnapToGridAction listens for changes to this same key to keep its own
 * state in step.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.util.Res;

import javax.swing.ImageIcon;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Show the grid marks on the canvas.
 *
 */
public class ShowGridAction extends ApplicationAction
{
    @InjectedResource(key="TB_showGrid")
    private ImageIcon largeIcon;
    @InjectedResource(key = "TB_showGridPressed")
    private ImageIcon pressedIcon;
    @InjectedResource(key = "TB_showGridRollover")
    private ImageIcon rolloverIcon;

    public ShowGridAction() 
    {
        this(Res.get("Item_ShowGrid"));
    }

    public ShowGridAction(String name) {
        super(name);
        ResourceInjector.get("images").inject(new Object[]{this});
        putValue(SHORT_DESCRIPTION, Res.get("TT_gridShow"));        
        putValue("SwingLargeIconKey", largeIcon);
        putValue("PressedIconKey", pressedIcon);
        putValue("RolloverIconKey", rolloverIcon);        
    }

    @Override
    public int doAction()
    {
        // Reads the toggle state from the action's own values rather than from the event source.
        ProjectCanvas.showGrid = (Boolean)getValue("SwingSelectedKey");
        Builder.mainDialog.getCanvas().render(); 
        return 0;
    }

}
