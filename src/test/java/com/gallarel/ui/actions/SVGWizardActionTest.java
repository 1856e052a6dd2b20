package com.gallarel.ui.actions;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.gallarel.model.Category;
import com.gallarel.model.GroupObject;
import com.gallarel.model.Project;
import com.gallarel.model.ShapeObject;

/**
 * What the SVG export draws, behind the trial check: the pages ticked in the wizard and, besides
 * a page's own items, every member of its groups at any depth. (The page loop itself reads pages,
 * whose canvas needs a display.)
 */
public class SVGWizardActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static ShapeObject shape(Category section, String name) {
		ShapeObject shape = new ShapeObject(section);
		shape.setDefaultShape(name);
		section.addPageObject(shape);
		return shape;
	}

	@Test
	public void exportTakesTheTickedPagesAndTheMembersOfNestedGroups() throws Exception {
		SVGWizardAction action = new SVGWizardAction();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("Page:1", Boolean.TRUE);
		data.put("Page:2", Boolean.FALSE);
		data.put("Page:3", Boolean.TRUE);
		assertArrayEquals(new int[] { 1, 3 }, action.getPageNumbers(data));

		Project project = new Project(new File(tmp.newFolder("album"), "album.st1"));
		Category section = new Category("Summer", project, false);
		ShapeObject star = shape(section, "Star");
		ShapeObject heart = shape(section, "Heart");
		ShapeObject circle = shape(section, "Circle/Oval");
		ShapeObject loose = shape(section, "Diamond");
		GroupObject inner = new GroupObject(section);
		section.addPageObject(inner);
		inner.addToGroup(heart);
		inner.addToGroup(circle);
		GroupObject outer = new GroupObject(section);
		section.addPageObject(outer);
		outer.addToGroup(star);
		outer.addToGroup(inner);

		assertEquals(Arrays.asList(loose, outer), section.getPageObjects());
		assertEquals(Arrays.asList(star, heart, circle), action.getGroupedItems(section.getPageObjects()));
	}
}
