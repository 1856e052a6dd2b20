/*
 * Opens the guide manager dialog for the page currently rendered on the canvas. Success marks the
 * project dirty and updates and repaints the canvas guides; cancel changes nothing.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.GuideManagerDlog;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;

// Guide Manager Action
public class GuideManagerAction extends ApplicationAction
{
    public GuideManagerAction()
    {
        super("Manage Page Guides...");
    }

    @Override
    public int doAction()
    {
    	MainDialog dialog = Builder.mainDialog;
		GuideManagerDlog guideManagerDlog;
		(guideManagerDlog = new GuideManagerDlog(dialog.getFrame(), 
					dialog.getCanvas().getCurrentRendering())).setLocationRelativeTo(dialog.getFrame());
		
		guideManagerDlog.setVisible(true);
		if (guideManagerDlog.success)
		{
			dialog.setProjectDirty();
			dialog.getCanvas().updatePageGuides();
			dialog.getCanvas().repaint();
		}
		
        return 0;
    }
}
