/*
 * Applies a chosen effect and variation to a background's preview image, then loads, processes and
 * saves its hi-res print image, as a Callable run under the owner's progress dialog. It returns
 * TRUE after the canvas is re-rendered, or FALSE after restoring the preview image and lo-res
 * file.
 */
package com.gallarel.framework.ui.ccControls;

import com.gallarel.framework.Builder;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.image.ImageEffects;
import com.gallarel.util.ErrorHandler;

import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

final class EffectTask implements Callable {
	private BackgroundObject object;
	private int effect;
	private int variation;
	private BackgroundControls controls;

	EffectTask(BackgroundControls owner, BackgroundObject bo, int effect,
			int variation) {
		controls = owner;
		object = bo;
		this.effect = effect;
		this.variation = variation;
	}

	public final Object call() {
		BackgroundObject bo = object;
		int effectType = effect;
		int effectVariation = variation;
		BackgroundControls aBControl = controls;
		// This runs outside the try, so a failure here propagates. Later failures are logged and
		// the original image and lo-res file are restored.
		BufferedImage original = object.image;
		object.image = ImageEffects.applyEffect(object.image, effectType,
				effectVariation);
		try {
			// The four progress steps are: the preview is written to the lo-res file, the hi-res
			// image is loaded, the effect is applied, and the result is saved.
			aBControl.progressDlg.setCurrentMaximum(4);
			aBControl.progressDlg.setCurrentValue(1);
			bo.updateLoResFile();
			aBControl.progressDlg.setCurrentValue(2);
			BufferedImage hiresPicture = bo.getPrintImage(bo
					.getPropertyValue("hiresFileName"));
			BackgroundControls.log.debug("Hires background size: " + hiresPicture.getWidth() + "x"
					+ hiresPicture.getHeight());
			BackgroundControls.log.debug("Applying effect");
			hiresPicture = ImageEffects.applyEffect(hiresPicture, effectType,
					effectVariation);
			aBControl.progressDlg.setCurrentValue(3);
			// saveAsPrintImage returns the saved file name, which is only logged here.
			String fname = bo.saveAsPrintImage(hiresPicture);
			BackgroundControls.log.debug("Effect applied and saved: " + fname);
			aBControl.progressDlg.setCurrentValue(4);
			bo.getParentComponent().redraw = true;
			Builder.mainDialog.setProjectDirty();
			Builder.mainDialog.getCanvas().render();
		} catch (Exception e) {
			ErrorHandler.logError(e);
			bo.image = original;
			try {
				bo.updateLoResFile();
			} catch (Exception e2) {
				ErrorHandler.logError(e2);
			}
			return Boolean.FALSE;
		}
		// TRUE is returned only when the try block completed.
		return Boolean.TRUE;
	}
}
