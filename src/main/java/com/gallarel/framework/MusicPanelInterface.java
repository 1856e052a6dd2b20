package com.gallarel.framework;

/**
 * The panel that lists the project's music.
 */
public interface MusicPanelInterface {

	/**
	 * Shows the music of the project as it is now.
	 */
	public void update();
}
