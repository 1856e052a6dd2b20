package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.TradingCardWizardAction;

/**
 * The trading card item of the main window.
 */
@SuppressWarnings("serial")
public class TradingCardAction extends TradingCardWizardAction {
}
