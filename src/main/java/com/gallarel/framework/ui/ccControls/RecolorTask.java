package com.gallarel.framework.ui.ccControls;

import com.gallarel.framework.Builder;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.image.ColorFilter;
import com.gallarel.util.ErrorHandler;

import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

/**
 * Recolors the current rendering's background with its stored Colorization, first the in-memory
 * image, then the lo-res file, then the hi-res print image. Progress runs from 1 to 4 of 4.
 */
final class RecolorTask implements Callable {
	private BackgroundControls controls;
	/** The Colorization before the recolor dialog stored the new one; null when there was none. */
	private String previousColor;

	RecolorTask(BackgroundControls owner, String previous) {
		controls = owner;
		previousColor = previous;
	}

	public final Object call() {
		RecolorTask task = this;
		BackgroundControls aBControl = task.controls;
		ProjectComponent cur = Builder.mainDialog.getCanvas().getCurrentRendering();
		BackgroundObject bkObject = cur.getBackgroundObject();
		int color = bkObject.getPropertyValueInt("Colorization");
		ColorFilter filter = new ColorFilter(color);
		// This runs outside the try, so a failure here propagates. Failures inside the try are
		// logged and the original image, lo-res file and Colorization are restored.
		BufferedImage original = bkObject.image;
		bkObject.image = filter.processImage(bkObject.image);
		try {
			aBControl.progressDlg.setCurrentMaximum(4);
			aBControl.progressDlg.setCurrentValue(1);
			bkObject.updateLoResFile();
			aBControl.progressDlg.setCurrentValue(2);
			BufferedImage hiresPicture = bkObject
					.getPrintImage(bkObject
							.getPropertyValue("hiresFileName"));
			BackgroundControls.log.debug("Hires background size: " + hiresPicture.getWidth() + "x"
					+ hiresPicture.getHeight());
			BackgroundControls.log.debug("Applying recolor effect");
			hiresPicture = filter.processImage(hiresPicture);
			aBControl.progressDlg.setCurrentValue(3);
			String fname = bkObject.saveAsPrintImage(hiresPicture);
			BackgroundControls.log.debug("Recolor effect applied and saved: " + fname);
			aBControl.progressDlg.setCurrentValue(4);
			cur.redraw = true;
			Builder.mainDialog.setProjectDirty();
			Builder.mainDialog.getCanvas().render();
		} catch (Exception e) {
			ErrorHandler.logError(e);
			bkObject.image = original;
			if (previousColor != null)
				bkObject.setPropertyValue("Colorization", previousColor);
			else
				bkObject.removeProperty("Colorization");
			try {
				bkObject.updateLoResFile();
			} catch (Exception e2) {
				ErrorHandler.logError(e2);
			}
			return Boolean.FALSE;
		}
		// TRUE is returned only when the try block completed.
		return Boolean.TRUE;
	}

}
