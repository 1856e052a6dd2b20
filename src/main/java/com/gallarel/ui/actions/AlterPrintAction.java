package com.gallarel.ui.actions;

import com.gallarel.model.Page;

import java.awt.image.BufferedImage;

/**
 * Hooks around the print rendering of a page: one before the page is rendered and one on the
 * rendered image. This edition alters neither, so pages print as they are drawn.
 */
@SuppressWarnings("serial")
public class AlterPrintAction extends ApplicationAction {

    public AlterPrintAction() {
        super("Alter a print image");
        putValue(SHORT_DESCRIPTION, "Modify a print image");
    }

    public void doPreAction(Page page) {
    }

    public void doPostAction() {
    }

    public void doPostAction(BufferedImage image) {
    }

    @Override
    public int doAction() {
        return 0;
    }
}
