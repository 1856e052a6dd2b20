package com.gallarel.mainwindow.actions;

import com.gallarel.actions.WizardSidebarAction;

/**
 * The JPEG export that the main window registers for its share items: before the export wizard
 * opens, the wizard sidebar image is put in place.
 */
@SuppressWarnings("serial")
public class JpegExportHandler extends WizardSidebarAction {
}
