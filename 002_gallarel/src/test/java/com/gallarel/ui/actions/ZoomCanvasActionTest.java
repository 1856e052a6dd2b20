package com.gallarel.ui.actions;

import static org.junit.Assert.*;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.Builder;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** An entry typed into the zoom box that is not a number, as the box hands it to the zoom action. */
public class ZoomCanvasActionTest {

	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
		AppContext.instance = null;
	}

	@Test
	public void aZoomEntryThatIsNoNumberIsRefusedAsAnInvalidZoom() throws Exception {
		Builder.mainDialog = new NewPageActionTest.Main();
		ZoomCanvasAction action = new ZoomCanvasAction();
		JComboBox<String> box = new JComboBox<>(new String[] { "100%" });
		box.setEditable(true);
		action.setComboBox(box);
		box.setSelectedItem("abc");
		action.event = new ActionEvent(box, ActionEvent.ACTION_PERFORMED, "comboBoxChanged");
		action.doAction();

		JDialog warning = null;
		for (int i = 0; i < 50 && warning == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && "Invalid Canvas Zoom".equals(((JDialog) w).getTitle()))
					warning = (JDialog) w;
		}
		assertNotNull(warning);
		SwingUtilities.invokeAndWait(warning::dispose);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("100%", box.getSelectedItem());
	}
}
