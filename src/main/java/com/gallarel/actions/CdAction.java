package com.gallarel.actions;

import com.gallarel.ui.actions.InteractiveWizardAction;

/**
 * The interactive CD share item and button of the main window.
 *
**/

public class CdAction extends InteractiveWizardAction
{
}
