package com.gallarel.dlog.wizard;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Repaint the spine panel on each typed key.
 */
final class RepaintOnKeyListener extends KeyAdapter
{
	private SpineOptionsPage owner;
	
	RepaintOnKeyListener( SpineOptionsPage owner)
	{
		this.owner = owner;
	}

	@Override
	public final void keyTyped( KeyEvent e)
	{
		// repaint() only queues a paint, so it draws after the typed key is applied.
		owner.spinePanel.repaint();
	}
}
