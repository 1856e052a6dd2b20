package com.gallarel.dlog.wizard;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.SwingUtilities;

/**
 * Watches the file name field of a location page: on focus the whole name is selected, and when
 * the focus leaves, the name gets its extension and the output file is stored in the wizard data.
 */
final class OutputDirPage implements FocusListener
{
	LocationPage page;

	OutputDirPage(LocationPage page)
	{
		this.page = page;
	}

	public final void focusGained(FocusEvent e)
	{
		SwingUtilities.invokeLater(new OutputPathSelectAll(this));
	}

	public final void focusLost(FocusEvent e)
	{
		SwingUtilities.invokeLater(new OutputPathUpdater(this));
	}
}
