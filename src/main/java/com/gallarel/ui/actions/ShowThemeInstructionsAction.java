/*
 * Toggles the theme instructions popup and keeps a button's selected state in step with it.
 * doAction takes the state from the source button of the triggering event, or uses true when there
 * is no event or source, and hands it to the commander on the event dispatch thread. As a project
 * listener, it mirrors the visibility of the popup keyed "ThemeInfoPopupMessageKey" into the
 * button model given by setButtonModel, so that model must be set before such events arrive.
 */
package com.gallarel.ui.actions;

import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.AnimatedPopupPanel;
import com.gallarel.util.Res;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.SwingUtilities;

/**
 * Display instructions for how to change themes.
 *
 */
public class ShowThemeInstructionsAction extends ApplicationAction implements ProjectListener
{
    /**
     * The last requested state is kept in a field because the posted Runnable reads it when it
     * runs, not when it is posted.
     */
    boolean selected = false;
    private ButtonModel buttonModel;

    public ShowThemeInstructionsAction()
    {
        this(Res.get("Item_ThemeInstructions"));
    }
    
    public ShowThemeInstructionsAction(String name) {
        super(name);
    }
    

    public void setButtonModel( ButtonModel buttonModel) {
      this.buttonModel = buttonModel;
    }
    @Override
    public int doAction()
    {
        Object b = null;
        if(event != null)
            b = event.getSource();
        if(b != null)
            selected = ((AbstractButton)b).isSelected();
        else
            selected = true;
        if(SwingUtilities.isEventDispatchThread())
            Builder.mainDialog.getCommander().showThemeInstructions(selected);
        else
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    Builder.mainDialog.getCommander().showThemeInstructions(selected);
                }
            });
        return 0;
    }

    @Override
    public void projectAction(ProjectEvent evt) {
        if (evt.getEvent().equals(ProjectEvent.EVENT.POPUP_TOGGLE)) {
          AnimatedPopupPanel tip = (AnimatedPopupPanel) evt.getSource();
            if (tip.getKey().contentEquals("ThemeInfoPopupMessageKey")) {
                buttonModel.setSelected(tip.isVisible());
            }
        }

    }
}
