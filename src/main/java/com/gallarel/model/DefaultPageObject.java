package com.gallarel.model;

import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.util.LogMessage;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A page object of a type this version does not know. It keeps its properties so they are
 * written back on save, and draws nothing.
 */
public class DefaultPageObject extends PageObject {

	public DefaultPageObject(ProjectComponent parentComponent) {
		super(parentComponent);
	}

	@Override
	public void init(JPanel canvas) throws Exception {
		parent = (ProjectCanvas) canvas;
		isInitialized = true;
	}

	@Override
	public Element exportToXML(boolean asFinal) throws JDOMException {
		return exportToXML("default");
	}

	@Override
	public void draw(Graphics graphics) throws Exception {
	}

	@Override
	public void drawForPrint(Graphics graphics) throws Exception {
	}

	@Override
	public void clean() {
		isInitialized = false;
	}

	@Override
	public boolean validate(LogMessage msg) {
		return true;
	}

	@Override
	public void setObjectRect(Rectangle rect) {
		setBoundary(rect);
	}

	@Override
	public void setRotation(int rotation) {
		setPropertyValueInt("rotation", rotation);
	}
}
