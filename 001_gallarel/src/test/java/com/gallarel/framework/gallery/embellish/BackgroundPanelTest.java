package com.gallarel.framework.gallery.embellish;

import static org.junit.Assert.*;

import com.gallarel.dlog.DialogManager;
import com.gallarel.dlog.MMColorChooser;
import com.gallarel.framework.AlbumEditPanelInterface;
import com.gallarel.framework.Builder;
import com.gallarel.framework.PageListInterface;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Category;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.textart.ui.BackgroundPanel;
import com.gallarel.ui.undo.Undo_PropertyEditTest;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.fuse.swing.SwingModule;
import org.junit.After;
import org.junit.Test;

/**
 * The background tab's Color button opens the colour chooser, and the colour chosen there fills
 * the shown page's background.
 */
public class BackgroundPanelTest {

	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
	}

	/** A part of the main window that does nothing: its parts are such parts too. */
	private static Object idle(Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(p, m, a) -> m.getReturnType().isInterface() ? idle(m.getReturnType()) : null);
	}

	private static JColorChooser chooser(Container c) {
		for (Component k : c.getComponents()) {
			JColorChooser found = k instanceof JColorChooser ? (JColorChooser) k
					: k instanceof Container ? chooser((Container) k) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void colorButtonFillsThePageBackgroundWithTheChosenColor() throws Exception {
		ProjectCanvas canvas = new ProjectCanvas();
		JFrame frame = new JFrame();
		Builder.mainDialog = new Undo_PropertyEditTest.Main() {
			public ProjectCanvas getCanvas() { return canvas; }
			public JFrame getFrame() { return frame; }
			public DialogManager getDialogManager() { return DialogManager.getInstance(); }
			public PageListInterface getPageTable() { return (PageListInterface) idle(PageListInterface.class); }
			public AlbumEditPanelInterface getAlbumEditPanel() { return (AlbumEditPanelInterface) idle(AlbumEditPanelInterface.class); }
		};
		Page page = (Page) ((Category) ProjectUtils.createEmptyProject().getSubComponents().get(0)).getSubComponents().get(0);
		canvas.render(page);
		// the theme the panel's fonts and colours come from, loaded as the program loads it
		ResourceInjector.addModule(new SwingModule());
		ResourceInjector.get().load(Builder.class, "/com/gallarel/framework/resource/baseTheme.properties");
		BackgroundPanel panel = new BackgroundPanel();

		// in the chooser: green, then OK
		CountDownLatch chosen = new CountDownLatch(1);
		Timer choose = new Timer(200, e -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof MMColorChooser.MMColorChooserDialog) {
					chooser(w).setColor(Color.GREEN);
					((JDialog) w).getRootPane().getDefaultButton().doClick();
					chosen.countDown();
				}
		});
		choose.start();
		panel.colorButton.doClick();
		assertTrue("no colour chooser", chosen.await(10, TimeUnit.SECONDS));
		choose.stop();
		SwingUtilities.invokeAndWait(() -> { });

		BackgroundObject background = page.getBackgroundObject();
		assertEquals(1, background.getPropertyValueInt("type"));
		assertEquals(Color.GREEN.getRGB(), background.getPropertyValueInt("fillColor"));
	}
}
