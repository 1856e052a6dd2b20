package com.gallarel.framework;

/**
 * Names the log category of the wizards' page previews.
 */
public final class LogCategory {

	private LogCategory() {
	}
}
