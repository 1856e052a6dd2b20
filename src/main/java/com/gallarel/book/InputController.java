package com.gallarel.book;

import java.awt.event.KeyEvent;

/**
 * A component whose key releases go to its current key handler (see KeyReleaseListener).
 */
public interface InputController
{
public KeyHandler getKeyHandler();

/**
 * Handles the key releases of an input controller.
 */
public interface KeyHandler
{
public void handleKeyReleased(KeyEvent e);
}
}
