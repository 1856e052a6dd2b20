/*
 * Shows the project size dialog and, when it is confirmed, applies the chosen output size and
 * project type to ProjectDefines and the project properties. It then resets the canvas, zoom and
 * page state, handles the child locks, repaints, saves the ruler units to preferences and fires an
 * OPENED project event. doAction and the dialog exchange data through one HashMap: doAction seeds
 * RulerUnits, and afterwards reads projectSize, projectType and RulerUnits back from it.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.ChangeProjectSizeDlg;
import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.PageTable;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.util.Prefs;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.ProjectDefines.ProjectType;
import com.gallarel.util.Res;

import java.awt.Dimension;
import java.util.HashMap;

/**
 * Handle project change
 *
 */
public class ChangeProjectAction extends ApplicationAction {
	
	public ChangeProjectAction() {
		this(Res.get("Item_AlbumShape"));
	}
	
	public ChangeProjectAction(String name) {
		super(name);
	} 

	/*
	 * Create a Change Book Size Dialog.
	 * See if the user selects OK.
	 * Resize the Canvas.
	 * Change the size in the project.
	 */
	public int doAction() {
		MainDialog mainDialog = Builder.mainDialog;
		Project project = mainDialog.getCommander().project;

		// This map carries values in both directions between doAction and the size dialog.
		HashMap map = new HashMap();
		Prefs prefs = Prefs.getInstance();
		int rulerInches = 0;
		String rulerProp = prefs.getProperty("RulerUnits");
		// A missing preference gives 0; a value that is not an integer throws
		// NumberFormatException.
		if (rulerProp != null)
			rulerInches = Integer.parseInt(rulerProp);
		map.put("RulerUnits", rulerInches);
		
		ChangeProjectSizeDlg cpsd = mainDialog.getDialogManager().
		  getChangeProjectSizeDlg(mainDialog.getFrame(), project, map);

		cpsd.setLocationRelativeTo(mainDialog.getFrame());
		cpsd.setVisible(true);
		// If the dialog did not report success, nothing in the project or the preferences is
		// changed.
		if (cpsd.success) {
			Dimension projectSize = (Dimension)map.get("projectSize");
			// The old width is read before setMaxOutputSize, because the later comparison needs
			// the width from before the resize.
			int origCanvasWidth = ProjectDefines.CanvasWidth;
			ProjectDefines.setMaxOutputSize(projectSize.width, projectSize.height);
			// The fixed cell width of the page list is re-applied from PageTable.PageCellWidth
			// after the size change.
			Builder.mainDialog.getPageTable().getJList().setFixedCellWidth(PageTable.PageCellWidth);
			project.setPropertyValueInt("canvasWidth", ProjectDefines.CanvasWidth);
			project.setPropertyValueInt("maxOutputWidth", projectSize.width);
			project.setPropertyValueInt("maxOutputHeight", projectSize.height);
			ProjectType projectType = (ProjectType)map.get("projectType");
			// If the dialog supplied no project type, the project is stored as a BOOK.
			if (projectType == null || !(projectType instanceof ProjectType)) {
				projectType = ProjectType.BOOK;
			}
			project.setPropertyValue("projectType", projectType.toString());
			Builder.mainDialog.getCanvas().resetCanvas();
			ZoomCanvasAction action = (ZoomCanvasAction) ActionFactory.getAction(ZoomCanvasAction.class);
			action.resetZoom();
			Page.resetPage();
					
			// Scale the child locks only when the canvas became noticeably narrower
			if (ProjectDefines.CanvasWidth < origCanvasWidth - 50) {
				// For example, a change from 1000 to 900 passes 900 < 950, so ratio becomes 0.9
				// and the locks are handled with true. A change from 1000 to 960 fails the test
				// and uses false.
				cpsd.ratio = (float) ProjectDefines.CanvasWidth / (float) origCanvasWidth;
				cpsd.unlockChildLocks(project, true);
			}
			else
				cpsd.unlockChildLocks(project, false);
				
			Builder.mainDialog.getPageTable().repaintAllSlides();
			Builder.mainDialog.getCanvas().render();
		    Builder.mainDialog.setProjectDirty();
		    
			// The ruler units, which the dialog may have changed, are written back to preferences
			// as a string.
			if (map.get("RulerUnits") != null) {
		    	prefs.setProperty("RulerUnits", 
			    		String.valueOf((Integer) map.get("RulerUnits")));
		    }
			// Ruler 0 is set to the new canvas width and ruler 1 to a fixed 600; each ruler is
			// skipped if it is absent.
			Ruler ruler = mainDialog.getRuler(0);
			if (ruler != null)
				ruler.setRulerLength(ProjectDefines.CanvasWidth);
			ruler = mainDialog.getRuler(1);
			if (ruler != null)
				ruler.setRulerLength(600);			
		    
		    ((AppFrame) mainDialog).fireProjectEvent(ProjectEvent.EVENT.OPENED);
		}
		
		// Always returns 0, whether or not the dialog succeeded.
		return 0;
	}

}
