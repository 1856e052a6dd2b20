package com.gallarel.actions;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Shows the owner's dialog again when it gets hidden while the
 * owner is not marked as hidden.
 *
**/

final class ComponentHideListener extends ComponentAdapter
{
	private DialogController owner;

	ComponentHideListener(DialogController owner)
	{
		this.owner = owner;
	}

	@Override
	public final void componentHidden(ComponentEvent event)
	{
		// Shows the dialog again whenever it is hidden, unless owner.hidden was set first.
		if (!owner.hidden)
			owner.dialog.setVisible(true);
	}
	
}
