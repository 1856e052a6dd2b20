/*
 * Builds a small project tree in memory and saves it twice to a temporary folder. The tree is a
 * section holding a locked layout with a locked star shape, plus a disabled sub-section holding a
 * calendar. It then reopens the file and checks that names, lock flags, parent links, shape type
 * and bounds come back. A second test hands the opener a file of plain text and expects a
 * JDOMException. The TemporaryFolder rule gives each test a fresh directory.
 */
package com.gallarel.model;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import org.jdom.JDOMException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saving a project the way SaveAction does (ProjectUtils.saveProjectToZipFile) and opening it
 * again the way the commander does (createProjectFromZipFile). Page (its class holds a
 * ProjectCanvas with a DropTarget) cannot load headless, so the page level is a page template.
 */
public class ProjectUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedProjectOpensWithItsSectionsAndObjects() throws Exception {
		File file = new File(tmp.getRoot(), "Album" + File.separator + "Album.st1");
		// The project is built with its target file, which the reopened project must report back
		// as the absolute path.
		Project project = new Project(file);
		project.setPropertyValue("version", "3.2");
		// A name holding &, < and > checks that such characters come through the save and reopen
		// unchanged.
		Category section = new Category("Summer & <Sea>", project, true);
		project.addSubComponent(section);
		PageTemplate layout = new PageTemplate(section);
		layout.setName("Two photos");
		// Lock flags are set on both the layout and its shape so the reopen can be checked at each
		// level.
		layout.setLocked(true);
		section.addSubComponent(layout);
		ShapeObject shape = new ShapeObject(layout);
		// The name Star sets the type to ShapeObject.starType, which the reopened shape must keep.
		shape.setDefaultShape("Star");
		shape.setBoundary(new Rectangle(10, 20, 300, 200));
		shape.setLocked(true);
		layout.addPageObject(shape);
		// The false flag gives a sub-section that reopens with isEnabled false.
		Category sub = new Category("Day 2", section, false);
		section.addSubComponent(sub);
		sub.addPageObject(new CalendarObject(sub));

		ProjectUtils.saveProjectToZipFile(project, file, false);
		// a second save replaces the file and leaves no temporary copy
		ProjectUtils.saveProjectToZipFile(project, file, false);
		assertFalse(new File(file.getPath() + ".new").exists());
		FileInputStream in = new FileInputStream(file);
		// The first byte P matches the PK signature that a ZIP archive begins with.
		assertEquals('P', in.read());
		in.close();

		Project opened = ProjectUtils.createProjectFromZipFile(file);
		assertEquals(file.getAbsolutePath(), opened.getProjectFileName());
		assertNotNull(opened.projUtils);
		assertEquals("3.2", opened.getPropertyValue("version"));
		assertEquals(1, opened.getSubComponents().size());
		Category openedSection = (Category) opened.getSubComponents().get(0);
		assertEquals("Summer & <Sea>", openedSection.getName());
		assertSame(opened, openedSection.getParent());
		assertEquals(2, openedSection.getSubComponents().size());
		PageTemplate openedLayout = (PageTemplate) openedSection.getSubComponents().get(0);
		assertEquals("Two photos", openedLayout.getName());
		assertTrue(openedLayout.isLocked());
		assertEquals(1, openedLayout.getPageObjects().size());
		PageObject openedShape = openedLayout.getPageObjects().get(0);
		assertTrue(openedShape instanceof ShapeObject);
		assertTrue(openedShape.isLocked());
		assertEquals(ShapeObject.starType, openedShape.getPropertyValueInt("type"));
		assertEquals(new Rectangle(10, 20, 300, 200), openedShape.getBoundary());
		Category openedSub = (Category) openedSection.getSubComponents().get(1);
		assertFalse(openedSub.isEnabled());
		assertSame(openedSection, openedSub.getParent());
		assertTrue(openedSub.getPageObjects().get(0) instanceof CalendarObject);
		// getCurrentProject from a grandchild must yield the reopened project, so parent links are
		// rebuilt at every level.
		assertSame(opened, ProjectUtils.getCurrentProject(openedSub));

		// Only keys that are present come back: an absent property name is left out of the map,
		// not mapped to null.
		Map<String, Object> data = ProjectUtils.getProjectData(file, Arrays.asList("version", "missing"));
		assertEquals("3.2", data.get("version"));
		assertFalse(data.containsKey("missing"));
	}

	/**
	 * Text that is not a project makes the open fail with JDOMException, which the annotation
	 * expects; a normal return fails the test.
	 */
	@Test(expected = JDOMException.class)
	public void garbageProjectFileFailsToOpen() throws Exception {
		File file = tmp.newFile("Broken.st1");
		FileOutputStream out = new FileOutputStream(file);
		out.write("not a project <<<".getBytes("UTF-8"));
		out.close();
		ProjectUtils.createProjectFromZipFile(file);
	}
}
