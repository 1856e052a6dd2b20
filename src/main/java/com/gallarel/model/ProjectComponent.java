package com.gallarel.model;

import com.gallarel.util.LogMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Base class of the project tree: a project holds categories and pages, a category holds
 * categories, pages and page templates. Each component keeps its name, flags, a table of
 * properties and the page objects drawn on it.
 */
public abstract class ProjectComponent implements ModelDefines {

	static Logger logger = Logger.getLogger(ProjectComponent.class);

	protected String name;
	protected boolean enabled = true;
	protected boolean flagged;
	protected boolean overlay;
	protected boolean locked;
	public boolean redraw;

	protected ProjectComponent parent;
	protected Hashtable<String, Object> properties = new Hashtable<String, Object>();
	public List<PageObject> pageObjects = new ArrayList<PageObject>();
	public List<ProjectComponent> subComponents = new ArrayList<ProjectComponent>();

	public ProjectComponent() {
	}

	public ProjectComponent(String name) {
		this.name = name;
	}

	public ProjectComponent(ProjectComponent parent) {
		this.parent = parent;
	}

	public ProjectComponent(String name, ProjectComponent parent, boolean enabled) {
		this.name = name;
		this.parent = parent;
		this.enabled = enabled;
	}

	/**
	 * Reads the attributes, properties and page objects of a component element into the given
	 * component. Each property is a child element named by its key; child categories, pages and
	 * templates are left to the subclasses.
	 */
	public static void parseComponent(Element element, ProjectComponent component) throws JDOMException {
		String value = element.getAttributeValue("name");
		if (value != null)
			component.name = value;
		value = element.getAttributeValue("enabled");
		if (value != null)
			component.enabled = Boolean.valueOf(value);
		value = element.getAttributeValue("flagged");
		if (value != null)
			component.flagged = Boolean.valueOf(value);
		value = element.getAttributeValue("overlay");
		if (value != null)
			component.overlay = Boolean.valueOf(value);
		value = element.getAttributeValue("locked");
		if (value != null)
			component.locked = Boolean.valueOf(value);

		for (Object o : element.getChildren()) {
			Element child = (Element) o;
			String childName = child.getName();
			if (childName.equalsIgnoreCase("pageObject")) {
				PageObject object = PageObject.parsePageObject(component, child);
				component.pageObjects.add(object);
			} else if (!STRUCTURE_ELEMENTS.contains(childName.toLowerCase())) {
				// Every other child element is a property, named by the element.
				component.properties.put(childName, child.getText());
			}
		}
	}

	/** Child elements that hold components rather than properties. */
	private static final Set<String> STRUCTURE_ELEMENTS =
			new HashSet<String>(Arrays.asList("category", "page", "pagetemplate"));

	public abstract Element exportToXML(boolean asFinal) throws JDOMException;

	/**
	 * Writes this component, its properties, page objects and sub-components as an element
	 * of the given type name.
	 */
	protected Element exportToXML(String typeName, boolean asFinal) throws JDOMException {
		Element element = new Element(typeName);
		if (name != null)
			element.setAttribute("name", name);
		element.setAttribute("enabled", Boolean.toString(enabled));
		if (flagged)
			element.setAttribute("flagged", Boolean.TRUE.toString());
		if (overlay)
			element.setAttribute("overlay", Boolean.TRUE.toString());
		if (locked)
			element.setAttribute("locked", Boolean.TRUE.toString());

		Enumeration<String> keys = properties.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			Element property = new Element(key);
			property.setText(String.valueOf(properties.get(key)));
			element.addContent(property);
		}
		for (PageObject object : pageObjects)
			element.addContent(object.exportToXML(asFinal));
		for (ProjectComponent component : subComponents)
			element.addContent(component.exportToXML(asFinal));
		return element;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public boolean hasOverlay() {
		return overlay;
	}

	public void setHasOverlay(boolean overlay) {
		this.overlay = overlay;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public ProjectComponent getParent() {
		return parent;
	}

	public void setParent(ProjectComponent parent) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		return name;
	}

	/* properties */

	public String getPropertyValue(String key) {
		Object value = properties.get(key);
		return value == null ? null : value.toString();
	}

	/** A null value removes the property. */
	public void setPropertyValue(String key, Object value) {
		if (value == null)
			properties.remove(key);
		else
			properties.put(key, value.toString());
	}

	public void removeProperty(String key) {
		properties.remove(key);
	}

	public boolean getPropertyValueBoolean(String key) {
		return Boolean.valueOf(getPropertyValue(key));
	}

	public void setPropertyValueBoolean(String key, boolean value) {
		setPropertyValue(key, Boolean.toString(value));
	}

	/** A missing or non-numeric value gives 0. */
	public int getPropertyValueInt(String key) {
		String value = getPropertyValue(key);
		if (value == null)
			return 0;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setPropertyValueInt(String key, int value) {
		setPropertyValue(key, Integer.toString(value));
	}

	/** A missing or non-numeric value gives 0. */
	public double getPropertyValueDouble(String key) {
		String value = getPropertyValue(key);
		if (value == null)
			return 0;
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setPropertyValueDouble(String key, double value) {
		setPropertyValue(key, Double.toString(value));
	}

	/* background sound: a component without its own takes its parent's */

	public String getBackgroundSound() {
		String sound = getPropertyValue("backgroundSound");
		if (sound == null && parent != null)
			return parent.getBackgroundSound();
		return sound;
	}

	public String getBackgroundSoundName() {
		String name = getPropertyValue("backgroundSoundName");
		if (name == null && getPropertyValue("backgroundSound") == null && parent != null)
			return parent.getBackgroundSoundName();
		return name;
	}

	public boolean getBackgroundSoundLoop() {
		if (getPropertyValue("backgroundSound") == null && parent != null)
			return parent.getBackgroundSoundLoop();
		return getPropertyValueBoolean("loop");
	}

	public Hashtable<String, Object> getProperties() {
		return properties;
	}

	/* page objects */

	public List<PageObject> getPageObjects() {
		return pageObjects;
	}

	public void addPageObject(PageObject object) {
		pageObjects.add(object);
	}

	public void insertPageObject(PageObject object, int index) {
		pageObjects.add(index, object);
	}

	public PageObject removePageObject(int index) {
		return pageObjects.remove(index);
	}

	public boolean removePageObject(PageObject object) {
		return pageObjects.remove(object);
	}

	/** This component's own background, or null. */
	public BackgroundObject getBackgroundObject() {
		for (PageObject object : pageObjects)
			if (object instanceof BackgroundObject)
				return (BackgroundObject) object;
		return null;
	}

	/** Adds to the list the objects of the given type, group members included. */
	public void getObjectsOfType(Class<?> type, ArrayList<PageObject> list) {
		for (PageObject object : pageObjects) {
			if (type.isInstance(object))
				list.add(object);
			if (object instanceof GroupObject)
				((GroupObject) object).getObjectsOfType(type, list);
		}
	}

	/** Sets the init flag of every page object, so they load again (false) or are taken as loaded. */
	public void setPageObjectsInitializedFlag(boolean state) {
		for (PageObject object : pageObjects)
			object.setInitFlag(state);
	}

	public int countObjectsOfType(Class<?> type) {
		int count = 0;
		for (PageObject object : pageObjects)
			if (type.isInstance(object))
				count++;
		return count;
	}

	public int countUnlockedObjectsOfType(Class<?> type) {
		int count = 0;
		for (PageObject object : pageObjects)
			if (type.isInstance(object) && !object.isLocked())
				count++;
		return count;
	}

	/* sub-components */

	public List<ProjectComponent> getSubComponents() {
		return subComponents;
	}

	public void addSubComponent(ProjectComponent component) {
		subComponents.add(component);
		component.parent = this;
	}

	public void insertSubComponent(ProjectComponent component, int index) {
		subComponents.add(index, component);
		component.parent = this;
	}

	public ProjectComponent removeSubComponent(int index) {
		return subComponents.remove(index);
	}

	/** Marks this component and all below it to be drawn again. */
	public void setAllSubComponentsToRedraw() {
		redraw = true;
		for (ProjectComponent component : subComponents)
			component.setAllSubComponentsToRedraw();
	}

	/** The sibling before this one in the parent's list, or null. */
	public ProjectComponent getPriorSibling() {
		if (parent == null)
			return null;
		int index = parent.subComponents.indexOf(this);
		return index > 0 ? parent.subComponents.get(index - 1) : null;
	}

	/** The sibling after this one in the parent's list, or null. */
	public ProjectComponent getNextSibling() {
		if (parent == null)
			return null;
		int index = parent.subComponents.indexOf(this);
		return index >= 0 && index + 1 < parent.subComponents.size() ? parent.subComponents.get(index + 1) : null;
	}

	/**
	 * Validates the page objects of this component. Returns null when every object is valid.
	 */
	public LogMessage validate() {
		LogMessage message = new LogMessage();
		message.setName(name);
		for (PageObject object : pageObjects)
			object.validate(message);
		return message.hasMessages() ? message : null;
	}
}
