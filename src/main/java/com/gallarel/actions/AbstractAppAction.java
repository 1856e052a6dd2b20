package com.gallarel.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * <p>Abstract superclass for all actions.</p>
 *
**/

public abstract class AbstractAppAction extends AbstractAction
{
	static Logger logger = Logger.getLogger(AbstractAppAction.class);

	public AbstractAppAction(String name)
	{
		super(name);
	}

	public AbstractAppAction(String name, Icon icon)
	{
		super(name, icon);
	}

	/**
	 * Returns a JOptionPane option code that tells the caller how the action ended.
	 */
	public abstract int execute();

	/**
	 * Runs the action later on the event dispatch thread.
	 *
	**/

	public void actionPerformed(ActionEvent ev)
	{
		// The return value of execute is lost here. Callers that need it call execute directly.
		SwingUtilities.invokeLater(new ExecuteRunnable(this));
	}

}
