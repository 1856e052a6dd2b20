package com.gallarel.book;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class KeyReleaseListener
extends KeyAdapter
{
InputController target;

KeyReleaseListener(InputController target)
{
	this.target = target;
}

/** Invoked when a key has been released.
See the class description for {@link KeyEvent} for a definition of
a key released event. */
public final void keyReleased(KeyEvent e)
{
	// The key handler is fetched from the target on every release, so a replaced handler takes
	// effect at once.
	target.getKeyHandler().handleKeyReleased(e);
}
}
