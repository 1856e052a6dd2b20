package com.gallarel.model;

import com.gallarel.util.ErrorHandler;

import java.io.File;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A page layout: page properties and page objects (photo frames, text boxes and the like) that
 * can be laid onto a page. Templates are stored in categories or in files of their own written
 * like a page.
 */
public class PageTemplate extends ProjectComponent implements ModelDefines
{
	public PageTemplate()
	{
	}

	public PageTemplate(ProjectComponent parent)
	{
		super(parent);
	}

	public static PageTemplate parsePageTemplate(Element element, ProjectComponent parent) throws JDOMException
	{
		PageTemplate template = new PageTemplate(parent);
		ProjectComponent.parseComponent(element, template);
		return template;
	}

	@Override
	public Element exportToXML(boolean asFinal) throws JDOMException
	{
		return super.exportToXML("pageTemplate", asFinal);
	}

	/**
	 * Reads a template file. A file that cannot be read gives an empty template, after the
	 * error is reported.
	 */
	public static PageTemplate importPageTemplateFromFile(File file)
	{
		try
		{
			return parsePageTemplate(ProjectUtils.readXML(file).getRootElement(), null);
		}
		catch (Exception e)
		{
			ErrorHandler.handleError(e);
			return new PageTemplate();
		}
	}

	/**
	 * Reads a template file as a new page holding the template's properties and objects, or
	 * null when the file cannot be read.
	 */
	public static Page importPageFromPageTemplateFile(File file)
	{
		try
		{
			Page page = new Page();
			ProjectComponent.parseComponent(ProjectUtils.readXML(file).getRootElement(), page);
			return page;
		}
		catch (Exception e)
		{
			ErrorHandler.handleError(e);
			return null;
		}
	}
}
