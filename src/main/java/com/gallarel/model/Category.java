package com.gallarel.model;

import com.gallarel.renderer.ValidateProjectFile;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.LogMessage;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

public class Category extends ProjectComponent implements ModelDefines
{
	public Category() 
	{
		
	}
	
	public Category(String colName)
	{
		super(colName);
	}
	
	public Category(ProjectComponent parent)
	{
		super(parent);
	}
	
	public Category(String name, ProjectComponent parent, boolean addToIdTable) 
	{
		super(name, parent, addToIdTable);
	}
	
	//parse sub pages, categories, templates
	public static Category parseCategory(Element categoryElement, ProjectComponent parent) throws JDOMException
	{
		Category value = new Category(parent);
		
		// The category's own attributes are parsed before its child elements.
		ProjectComponent.parseComponent(categoryElement, value);
		
		//retrieve child components from category
		Iterator i = categoryElement.getChildren().iterator();
		while(i.hasNext())
		{
			Element element = (Element)i.next();
			
			//check element type
			if(element.getName().equalsIgnoreCase("category"))
			{
				Category childCollection = Category.parseCategory(element, value);
				value.addSubComponent(childCollection);
			}
			else if(element.getName().equalsIgnoreCase("page"))
			{
				Page childPage = Page.parsePage(element, value);
				value.addSubComponent(childPage);
				
				//add page id to id table
				String id = childPage.getPropertyValue("id");
				if(id != null)
				{
					// The project is looked up from the parent argument, and a page is registered
					// only when it has an id.
					Project proj = ProjectUtils.getCurrentProject(parent);
					proj.addToPageIdTable(id);
				}
			}
			else if(element.getName().equalsIgnoreCase("pageTemplate"))
			{
				PageTemplate template = PageTemplate.parsePageTemplate(element, value);
				value.addSubComponent(template);
			}
		}
		
		return value;
	}

	@Override
	public Element exportToXML(boolean copy) throws JDOMException
	{
		return super.exportToXML("category", copy);
	}

	//create a copy of this category
	public Category duplicateCategory()
	{
		Category value = new Category();
		
		//set name
		value.setName(getName());
		
		//enabled and flags
		value.setEnabled(isEnabled());
		value.setFlagged(isFlagged());
		value.setHasOverlay(hasOverlay());
		
		//duplicate properties
		Enumeration e = properties.keys();
		while(e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			Object property = properties.get(key);
			value.setPropertyValue(key, property);
		}
		
		//duplicate page objects
		List pageObjects = getPageObjects();
		if(pageObjects != null)
		{
			// getConstructor matches parameter types exactly, so a constructor declared with a
			// subclass of ProjectComponent will not be found.
			Class[] constructorArgs = new Class[1];
			constructorArgs[0] = ProjectComponent.class;
			
			Object[] constructorInitArgs = new Object[1];
			constructorInitArgs[0] = value;
			
			Iterator i = pageObjects.iterator();
			while(i.hasNext())
			{
				PageObject original = (PageObject)i.next();
				
				try
				{
					//use reflection to create new instance
					Constructor c = original.getClass().getConstructor(constructorArgs);
					// Each PageObject subclass needs a public constructor taking exactly a
					// ProjectComponent. If it is missing or throws, the error is reported and that
					// object is skipped while the rest are still copied.
					PageObject hotspot = (PageObject)c.newInstance(constructorInitArgs);
					if(hotspot != null)
					{
						//copy properties
						original.copyPropertiesTo(hotspot);
						
						//copy lock and modify status
						hotspot.modified = original.modified;
						hotspot.locked = original.locked;
						
						//add page object
						value.addPageObject(hotspot);
						
						//duplicate group contents if this is a group object
						if(original instanceof GroupObject)
						{
							GroupObject group = (GroupObject)original;
							// Group children are copied only after the group copy has been added
							// to the new category.
							group.duplicateGroup((GroupObject)hotspot);
						}
					}
				}
				catch(Exception e2)
				{
					ErrorHandler.handleError(e2);
				}
			}
		}
		
		return value;
	}

	/**
	 * The page transition of this category ("pageTransition"), or its parent category's when
	 * it has none; null when no transition is set.
	 */
	public String getTransitionType()
	{
		String transition = getPropertyValue("pageTransition");
		if(transition == null && parent instanceof Category)
			transition = ((Category)parent).getTransitionType();
		return transition;
	}

	//overrides project component validate
	@Override
	public LogMessage validate()
	{
		// Returns null when there is nothing to report, so callers can treat null as valid.
		LogMessage returnMessage = null;
		
		//if we have overlay, get message from base component
		if(hasOverlay())
			returnMessage  = super.validate();
		
		//if no error logged, create new message
		if(returnMessage == null)
		{
			returnMessage = new LogMessage();
			returnMessage.setName(name);
		}
		
		Project proj;
		String path;
		
		//check background file
		String value;
		if((value = getPropertyValue("background")) != null)
		{
			proj = ProjectUtils.getCurrentProject(this);
			path = proj.projUtils.getProjectBackgroundsFolder();
			
			// The background value is normalized before the path is built, but the sound value
			// below is used as stored.
			String imagePath = new String(path + File.separator + FileUtils.normalizePath(value));
			if(! ValidateProjectFile.checkFile(imagePath))
			{
				returnMessage.appendToMessage("Background: " + value + " <font color=\"red\">File does not exist in project folder</font>");
			}
			else if(! ValidateProjectFile.validateImageFile(imagePath))
			{
				returnMessage.appendToMessage("Background: " + value + " <font color=\"red\">File format is unreadable or corrupted</font>");
			}
		}

		//check background sound file
		String sound;
		if((sound = getPropertyValue("backgroundSound")) != null)
		{
			String originalFile = getPropertyValue("originalFile");
			proj = ProjectUtils.getCurrentProject(this);
			
			String soundPath = proj.projUtils.getProjectObjectFolder() + File.separator + sound;
			if(! ValidateProjectFile.checkFile(soundPath))
			{
				returnMessage.appendToMessage("Background Audio: " + originalFile + " <font color=\"red\">File does not exist in project folder</font> (" + sound + ")");
			}
			else if(! ValidateProjectFile.validateAudioClip(soundPath))
			{
				returnMessage.appendToMessage("Background Audio: " + originalFile + " <font color=\"red\">Audio format is not valid or corrupted</font> (" + sound + ")");
			}
		}
		
		//check if we have a message
		if(returnMessage.hasMessages())
			return returnMessage;
		else
			return null;
	}
}
