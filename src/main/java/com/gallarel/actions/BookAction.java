package com.gallarel.actions;

import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.BookWizardAction;

import java.util.Map;

import javax.swing.JDialog;

import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.Wizard;

/**
 * The book share action of the main window, with the wizard helpers that the other share actions
 * use.
 *
**/

public class BookAction extends BookWizardAction
{
	public static JDialog createWizardDialog(Wizard wizard, WizardResultReceiver receiver, Map settings)
	{
		return createDialog(wizard, receiver, settings);
	}

	/**
	 * The page numbers that the wizard's "Page:n" entries select, in order.
	 */
	public static int[] getPageOrder(Map data)
	{
		return ActionFactory.get(BookAction.class).getPageNumberOrder(data);
	}
}
