package com.gallarel.ui.actions;

import com.gallarel.util.Res;

/**
 * Shares the project on a disc through the disc wizard, under the interactive CD name.
 */
@SuppressWarnings("serial")
public class InteractiveWizardAction extends DVDWizardAction {

    public InteractiveWizardAction() {
        super(Res.get("Item_Share_CD"));
    }
}
