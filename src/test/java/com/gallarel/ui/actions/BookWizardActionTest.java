/*
 * Checks BookAction.getPageOrder, which turns the wizard's Page:n and Order:n entries into an
 * array of pages.
 */
package com.gallarel.ui.actions;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.gallarel.actions.BookAction;

public class BookWizardActionTest {

	@Test
	public void chosenPagesGiveOrderUntilFirstGap() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("Page:1", Boolean.TRUE);
		data.put("Page:2", Boolean.FALSE);
		data.put("Page:3", Boolean.TRUE);
		data.put("Page:5", Boolean.TRUE); // after the gap: not read
		// Page:1 to Page:3 are read and the TRUE ones are kept, giving 1 and 3. Page:4 is absent,
		// so Page:5 is never reached.
		assertArrayEquals(new int[] { 1, 3 }, BookAction.getPageOrder(data));
		assertArrayEquals(new int[0], BookAction.getPageOrder(new HashMap<String, Object>()));
	}

	@Test
	public void sorterOrderWinsAndKeepsBlankPages() {
		// the sorter stores 0-based indices as strings, -1 for a blank page
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("Page:1", Boolean.TRUE);
		data.put("Order:0", "2");
		data.put("Order:1", "0");
		data.put("Order:2", "-1");
		data.put("Order:3", "1");
		// Each sorter index gains one, with -1 kept as it is, so 2, 0, -1 and 1 become 3, 1, -1
		// and 2.
		assertArrayEquals(new int[] { 3, 1, -1, 2 }, BookAction.getPageOrder(data));
	}
}
