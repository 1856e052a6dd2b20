package com.gallarel.ui.actions;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A toolbar or menu action clicked twice before its first run starts (fast clicks, a held key):
 * each run of doAction reads the event of the click that queued it.
 */
public class ApplicationActionTest {

	@Test
	public void eachQueuedRunReadsTheEventOfItsOwnClick() throws Exception {
		List<Object> sources = new ArrayList<Object>();
		ApplicationAction action = new ApplicationAction("Paste") {
			public int doAction() {
				sources.add(event == null ? null : event.getSource());
				return 0;
			}
		};
		SwingUtilities.invokeAndWait(() -> {
			action.actionPerformed(new ActionEvent("first", ActionEvent.ACTION_PERFORMED, "Paste"));
			action.actionPerformed(new ActionEvent("second", ActionEvent.ACTION_PERFORMED, "Paste"));
		});
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(Arrays.asList("first", "second"), sources);
	}
}
