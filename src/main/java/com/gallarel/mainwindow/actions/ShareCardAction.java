package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.CardWizardAction;

/**
 * The share card item of the main window.
 */
@SuppressWarnings("serial")
public class ShareCardAction extends CardWizardAction {
}
