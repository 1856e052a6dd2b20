package com.gallarel.model;

import com.gallarel.util.LogMessage;
import com.gallarel.util.ProjectDefines;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jdom.Element;
import org.jdom.JDOMException;

/** 
 * This class models a program project and related data.
 */
public class Project extends ProjectComponent
	implements ModelDefines {
	
	private String projectFileName;
	
	/* Table of page IDs already in use. */
	private Map<String, String> pageIdTable = new HashMap<String, String>(100);

	public ProjectUtils projUtils;

	public Project() {}
	
	public Project(final File projectFile) {
		this.projectFileName = projectFile.getAbsolutePath();
		// Only this constructor creates projUtils; the no-argument one leaves it null.
		projUtils = new ProjectUtils(this);
	}
	
	public void resetProjUtils() {
		projUtils = null;
		projUtils = new ProjectUtils(this);
	}
	
	public String getProjectFileName() {
		return projectFileName;
	}
	
	public void setProjectFileName(final String projectFileName) {
		this.projectFileName = projectFileName;
	}
	
	/** Parse imported project data.
	 * 
	 * @param projectElement Element describing parsed project.
	 * @param projectFile Source project XML file.
	 * @return Parsed project.
	 * @throws JDOMException
	 */
	public static Project parseProject(final Element projectElement, final File projectFile)
			throws JDOMException {
		
		final Project project = new Project(projectFile);
		// Common attributes are parsed first, then children matched case-insensitively. Other
		// element names are ignored. Page IDs are registered so generated IDs avoid them.
		ProjectComponent.parseComponent(projectElement, project);

		for (final Element subProjectElement : (List<Element>) projectElement.getChildren()) {
			if (subProjectElement.getName().equalsIgnoreCase("category")) {
				final Category category = Category.parseCategory(subProjectElement, project);
				project.addSubComponent(category);
			}
			else if (subProjectElement.getName().equalsIgnoreCase("page")) {
				final Page page = Page.parsePage(subProjectElement, project);
				project.addSubComponent(page);
				String id = page.getPropertyValue("id");
				if (id != null) {
					project.addToPageIdTable(id);
				}
			}
		}
		return project;
	}
	
	@Override
	public Element exportToXML(boolean bExportMain)
		throws JDOMException {
		return super.exportToXML("project", bExportMain);
	}
	/**
	 * Get project type from the project properties.
	 * 
	 * @return Project type.
	 */
	public ProjectDefines.ProjectType getProjectType() {
		ProjectDefines.ProjectType projectType = null;
		final String projectTypeValue = getPropertyValue("projectType");
		if (projectTypeValue != null) {		
			// Null when the property is absent. valueOf throws IllegalArgumentException for an
			// unknown name.
			projectType = ProjectDefines.ProjectType.valueOf(projectTypeValue);
		}
		return projectType;
	}

	/**
	 * Set new project type to the project properties.
	 * 
	 * @param projectType Project type.
	 */
	public void setProjectType(final ProjectDefines.ProjectType projectType) {
		setPropertyValue("projectType", projectType.toString());
	}
	
	/**
	 * Generate unique number in scope of all pages used as
	 * page XML definition ID.
	 * 
	 * @return Unique random number as a string.
	 */
	public String generateUniquePageId() {
		return generateUniqueIdInTable(pageIdTable);
	}

	/**
	 * Generate unique number in scope of given table.
	 * 
	 * @param table Table holding already generated numbers
	 * @return Unique random string.
	 */
	public String generateUniqueIdInTable(final Map<String, String> table) {
		Random random = new Random();
		
		while (true) {
			// Gives 0..999998 as unpadded decimal, for example "42". The result is not added to
			// the table, so callers must call addToPageIdTable or the same ID can come back. If
			// all values are taken, the loop never ends.
			int r = random.nextInt(999999);
			
			String id = Integer.toString(r);
			//skip IDs already in use
			if (table.get(id) != null) {
				continue;
			}
			
			return id;
		}
	}

	/**
	 * Track the given ID in the project page ID table.
	 * 
	 * @param id ID to track.
	 */
	public void addToPageIdTable(final String id) {
		pageIdTable.put(id, id);		
	}
	
	/**
	 * Get project page ID table.
	 * @return Page ID table.
	 */
	public Map<String, String> getPageIdTable() {
		return pageIdTable;
	}
	
	public void clean() {
		cleanPageObjects(this);
	}
	
	/* (non-Javadoc)
	 * @see com.gallarel.model.ProjectComponent#validate()
	 */
	@Override
	public LogMessage validate() {
		LogMessage logMessage = null;
		// Null when there is no overlay.
		if (hasOverlay())
			logMessage = super.validate();
		return logMessage;
	}
	
	/**
	 * Recursively clean the data from objects  
	 * @param parent Component to clean.
	 */
	public void cleanPageObjects(final ProjectComponent parent) {
		// Each object is cleaned before the lists are cleared, children recursively. Afterwards
		// the component has no objects or sub-components.
		for (final PageObject pageObject : parent.getPageObjects()) {
			pageObject.clean();
		}
		parent.pageObjects.clear();
		for (final ProjectComponent subProject : parent.getSubComponents()) {
			cleanPageObjects(subProject);
		}
		parent.getSubComponents().clear();
	}
}
