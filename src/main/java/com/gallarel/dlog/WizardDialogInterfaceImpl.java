/*
 * Adapts a wizard's Next button, plus optional buttons that are enabled and disabled together with
 * it, to WizardDialogInterface. It also supplies page thumbnails: getPageImage looks up a page by
 * its one-based number on the main dialog's canvas, resolves the page's "pageimage" property
 * against the project object folder, and loads a scaled image through ImageToolKit.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.model.Page;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

public class WizardDialogInterfaceImpl implements WizardDialogInterface {

	private AbstractButton nextButton;
	/**
	 * Null when built with the single-argument constructor.
	 */
	private AbstractButton[] otherButtons;

	public WizardDialogInterfaceImpl(AbstractButton nextButton,
			AbstractButton... otherButtons) {
		this.nextButton = nextButton;
		this.otherButtons = otherButtons;
	}

	public WizardDialogInterfaceImpl(AbstractButton nextButton) {

		// Passing null as the varargs array makes otherButtons null rather than empty, which
		// setNextEnabled checks for.
		this(nextButton, null);
	}

	@Override
	public boolean isNextEnabled() {

		return nextButton.isEnabled();
	}

	@Override
	public void setNextEnabled(boolean setEnabled) {
		nextButton.setEnabled(setEnabled);
		if (otherButtons != null) {
			for (AbstractButton btn : otherButtons) {
				btn.setEnabled(setEnabled);
			}
		}

	}
	
	
	@Override
	public ImageIcon getPageImage(int pageNo, int imgSide, int imgSideXDeprecated, Rectangle size, boolean forPrintPreview) throws Exception{
		ProjectCanvas canvas = null;
		ImageIcon result = null;
		if(Builder.mainDialog != null) {
			canvas = Builder.mainDialog.getCanvas();
		}
		if(canvas != null){
			// pageNo is one-based, so page 1 maps to index 0.
			Page page = canvas.getSlideShowPage(pageNo-1);
			if(page==null){
				return null;
			}
			String pageImage = page.getPropertyValue("pageimage");	
			//file = page as image
			String projectFolder = Builder.mainDialog.getCommander().project.projUtils.getProjectObjectFolder();
			File file = new File(projectFolder, pageImage);
		
			BufferedImage img ;
			// Print preview uses a separate thumbnail routine with the same sizing arguments.
			if(forPrintPreview) {
				img = ImageToolKit.getThumbnailForPrintPreview(file.getAbsolutePath(), imgSide, imgSideXDeprecated, size);
			} else {
				img = ImageToolKit.getThumbnail(file.getAbsolutePath(), imgSide, imgSideXDeprecated, size);
			}					
			if (img != null) {
				result = new ImageIcon(img);
			}
		}
		return result;
		
	}

}
