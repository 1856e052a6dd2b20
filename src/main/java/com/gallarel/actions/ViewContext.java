package com.gallarel.actions;

import com.gallarel.ui.actions.CopyAction;

/**
 * The copy item and button of the main window.
 *
**/

public class ViewContext extends CopyAction
{
}
