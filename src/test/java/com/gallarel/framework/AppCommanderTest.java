package com.gallarel.framework;

import static org.junit.Assert.*;

import com.gallarel.framework.ui.ProjTree;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.PageTemplate;
import com.gallarel.model.Project;
import com.gallarel.ui.undo.Undo_PropertyEditTest;


import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * Deleting a page the way Edit > Delete page does (AppCommander.deleteFromTree) with the contents
 * tree as the commander builds it: nodes for the album and its sections, none for pages. Page
 * (its class holds a ProjectCanvas with a DropTarget) cannot load headless, so the page is a page
 * template, which has no tree node either.
 */
public class AppCommanderTest {

	/** The commander, left unbuilt: its constructor needs the main window. */
	private static class Commander extends AppCommander {
		Commander() {
			super(null);
		}
	}

	/** The main window as deleteFromTree sees it: its contents tree. */
	private static class Main extends Undo_PropertyEditTest.Main {
		ProjTree tree = new ProjTree(false);
		public ProjTreeInterface getProjTree() { return tree; }
	}

	@Test
	public void deletingAPageLeavesItsSectionInTheTree() throws Exception {
		Commander commander = Undo_PropertyEditTest.unbuilt(Commander.class);
		Main main = new Main();
		commander.app = main;
		commander.project = new Project();
		Category section = new Category("Summer", commander.project, false);
		commander.project.addSubComponent(section);
		PageTemplate page = new PageTemplate(section);
		section.addSubComponent(page);
		PageTemplate other = new PageTemplate(section);
		section.addSubComponent(other);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ProjTreeNode(commander.project));
		DefaultMutableTreeNode sectionNode = new DefaultMutableTreeNode(new ProjTreeNode(section));
		root.add(sectionNode);
		main.tree.setRoot(root);

		assertTrue(commander.deleteFromTree(page));
		assertEquals(1, section.getSubComponents().size());
		assertSame(other, section.getSubComponents().get(0));
		assertSame(root, sectionNode.getParent());
		assertSame(sectionNode, main.tree.getTreeNode(section));
		assertTrue(commander.projectDirty);

		// a section has a node of its own, and it goes with the section
		assertTrue(commander.deleteFromTree(section));
		assertEquals(0, commander.project.getSubComponents().size());
		assertEquals(0, root.getChildCount());
	}
}
