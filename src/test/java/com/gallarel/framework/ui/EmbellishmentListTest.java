package com.gallarel.framework.ui;

import static org.junit.Assert.*;

import com.gallarel.framework.BaseEditPanelTest;
import com.gallarel.util.UsableFileFilter;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A folder change loads the folder's files into the list on a loader thread: the list's model
 * changes on the event thread only, and changes that come while the running loader is stopped
 * still leave one loader at a time, which lists each file once.
 */
public class EmbellishmentListTest {

	@BeforeClass
	public static void loadTheme() {
		BaseEditPanelTest.loadTheme();
	}

	/** Three folder changes in quick succession, with a filter that takes 100 ms a file. */
	static void loadThrice(JList list, Consumer<UsableFileFilter> setFilter, Consumer<String> change) throws Exception {
		File dir = Files.createTempDirectory("list").toFile();
		for (String name : new String[] {"a.png", "b.png", "c.png"})
			Files.copy(new File("Components/Stamps/Plain/Square.png").toPath(), new File(dir, name).toPath());
		AtomicInteger listing = new AtomicInteger(), most = new AtomicInteger(), offEdt = new AtomicInteger();
		AtomicLong last = new AtomicLong(System.currentTimeMillis());
		setFilter.accept(new UsableFileFilter("png") {
			public Set getExtensions() {
				most.accumulateAndGet(listing.incrementAndGet(), Math::max);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				listing.decrementAndGet();
				last.set(System.currentTimeMillis());
				return super.getExtensions();
			}
		});
		list.getModel().addListDataListener(new ListDataListener() {
			void count() {
				if (!SwingUtilities.isEventDispatchThread())
					offEdt.incrementAndGet();
			}
			public void intervalAdded(ListDataEvent e) { count(); }
			public void intervalRemoved(ListDataEvent e) { count(); }
			public void contentsChanged(ListDataEvent e) { count(); }
		});
		for (int i = 0; i < 3; i++)
			change.accept(dir.getPath());
		while (System.currentTimeMillis() - last.get() < 1000)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals("model events off the event thread", 0, offEdt.get());
		assertEquals("loaders at once", 1, most.get());
		assertEquals(3, list.getModel().getSize());
	}

	@Test
	public void foldersLoadOnTheEventThreadOneLoaderAtATime() throws Exception {
		EmbellishmentList list = new EmbellishmentList(null, false, false, false);
		loadThrice(list, list::setFilter, list::handleImageDirChange);
	}
}
