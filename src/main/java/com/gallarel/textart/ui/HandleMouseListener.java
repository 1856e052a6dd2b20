package com.gallarel.textart.ui;

import com.gallarel.framework.ActionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * Nudge button of the photo controls: pressing it hands the "Nudge" command to the shared
 * ActionHandler, as the other photo buttons do with theirs.
 */
final class HandleMouseListener extends MouseAdapter
{
	HandleMouseListener(ImageOptionsPanel owner)
	{
	}

	@Override
	public final void mousePressed(MouseEvent e)
	{
		JButton button = (JButton) e.getSource();
		if(button.isEnabled())
		{
			ActionHandler.instance.actionPerformed(
					new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "Nudge"));
		}
	}
}
