package com.gallarel.actions;

import com.gallarel.framework.AppContext;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.UiUtils;

import java.awt.image.BufferedImage;

import javax.swing.UIManager;

/**
 * Puts the wizard sidebar image into the UI defaults once the application is
 * running.
 */
public class WizardSidebarAction extends JpegExportAction {

	@Override
	public final void installSidebarImage() {
		// Does nothing before the application exists. If loading fails, the error is logged and
		// null is stored under the key.
		if (AppContext.instance != null) {
			BufferedImage img = null;
			try {
				img = UiUtils.loadImage("Wizard_sidebar");
			} catch (Exception e) {
				ErrorReporter.log(e);
			}
			UIManager.put("wizard.sidebar.image", img);
		}
	}
}
