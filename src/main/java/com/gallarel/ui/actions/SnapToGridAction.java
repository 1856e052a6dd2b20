/*
 * Turns snap-to-grid on or off by copying the action's selected state into the static
 * ProjectCanvas.snapToGrid flag. The constructor ties this action to the ShowGridAction obtained
 * from ActionFactory, so toggling the grid display also sets snapping the same way.
 */
package com.gallarel.ui.actions;

import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.util.Res;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Snap objects to the grid when dragging.
 *
 */
public class SnapToGridAction extends ApplicationAction
{
    /**
     * Names a one-shot flag kept in this action's values; while it is true, the next grid toggle
     * is ignored and the flag is reset to false.
     */
    public static String SKIP_SHOWGRID_SELECTION_KEY = "SkipSelectionKey";
    /**
     * Constructor.
     */
    public SnapToGridAction()
    {
        this(Res.get("Item_SnapToGrid"));
    }
    
    /**
     * Constructor
     * @param name
     */
    public SnapToGridAction(String name)
    {
        super(name);
        
        // keep the snap selection in step with the show grid option, unless told to skip once.
        ApplicationAction grid = ActionFactory.getAction(ShowGridAction.class);
        grid.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                if(evt.getPropertyName().equals("SwingSelectedKey"))
                {
                    // Here getValue and putValue resolve to the enclosing action, not the
                    // listener. For example, with the flag true, turning the grid on leaves
                    // snapping unchanged and clears the flag; a later grid change then sets
                    // snapping to match.
                    Boolean sk = (Boolean)getValue(SKIP_SHOWGRID_SELECTION_KEY);
                    if(!sk)
                    {
                        putValue("SwingSelectedKey", (Boolean)evt.getNewValue());
                        doAction();                        
                    }
                    else
                    {
                        putValue(SKIP_SHOWGRID_SELECTION_KEY, Boolean.FALSE);
                    }
                }
            }
        });
    }

    @Override
    public int doAction()
    {
        ProjectCanvas.snapToGrid = (Boolean)getValue("SwingSelectedKey");
        return 0;
    }
 }
