package com.gallarel.book;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The vertical page flipper used by the calendar and card previews.
 */
public class JBookVPanelTest {

	@Test
	public void nextPageKeyOnTheLastSpreadStaysThere() {
		JBookVPanel book = new JBookVPanel(); // 13 pages
		book.setTopPageIndex(13);
		for (int k = 0; k < 3; k++) {
			book.getActionMap().get("nextPage").actionPerformed(null);
			book.timer.stop();
			// run the turn's animation to its end
			for (int tick = 0; book.action != null && tick < 1000; tick++)
				book.actionPerformed(null);
		}
		assertEquals(13, book.getTopPageIndex());
	}
}
