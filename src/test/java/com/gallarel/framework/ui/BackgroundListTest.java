package com.gallarel.framework.ui;

import com.gallarel.framework.BaseEditPanelTest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The backgrounds list loads folders as the embellishment list does (EmbellishmentListTest): on
 * the event thread, one loader at a time.
 */
public class BackgroundListTest {

	@BeforeClass
	public static void loadTheme() {
		BaseEditPanelTest.loadTheme();
	}

	@Test
	public void foldersLoadOnTheEventThreadOneLoaderAtATime() throws Exception {
		BackgroundList list = new BackgroundList(null, false, false, false);
		EmbellishmentListTest.loadThrice(list, list::setFilter, list::handleImageDirChange);
	}
}
