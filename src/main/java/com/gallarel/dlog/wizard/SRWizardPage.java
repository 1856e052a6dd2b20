package com.gallarel.dlog.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.netbeans.spi.wizard.WizardPage;

/**
 * provides some common functionality for the wizard pages.
 */
public class SRWizardPage extends WizardPage {
	/**
	 * Components that stay opaque when the page is made transparent.
	 */
	@SuppressWarnings("unchecked")
	private static final Set<JComponent> opaqueComponents = new HashSet();

	private boolean makeHeaderOpaque;
	private boolean makeNorthOpaque;
	private Color backgroundColor;

	protected static Logger logger = Logger.getLogger(SRWizardPage.class);

	// injected font
	@InjectedResource(key = "WizardPage.headerFont")
	protected Font headerFont;

	public SRWizardPage() {
		// By default both the parent's contents and its north component are made transparent.
		this(true, true);
	}

	public SRWizardPage(boolean makeHeaderOpaque, boolean makeNorthOpaque) {
		this.makeHeaderOpaque = makeHeaderOpaque;
		this.makeNorthOpaque = makeNorthOpaque;
		ResourceInjector.get().inject(true, this);
	}

	public void setWizardPageBackgroundColor(Color color) {
		backgroundColor = color;
	}

	public static void keepOpaque(JComponent comp) {
		opaqueComponents.add(comp);
	}

	/**
	 * called just before rendering the wizard page
	 */
	@Override
	protected void renderingPage() {
		// Does nothing unless a background colour was set. The parent must be a JComponent.
		if (backgroundColor != null) {
			setOpaque(false);
			JComponent parent = (JComponent) this.getParent();
			parent.setBackground(backgroundColor);
			if (makeHeaderOpaque) {
				makeTransparent(parent);
			}
			if (parent.getLayout() instanceof BorderLayout) {
				JComponent child = (JComponent) ((BorderLayout) parent
						.getLayout()).getLayoutComponent(BorderLayout.NORTH);
				if (child != null) {
					// The north component is opaque exactly when makeNorthOpaque is false. When
					// true, its descendants go transparent too.
					child.setOpaque(!makeNorthOpaque);
					if (makeNorthOpaque) {
						makeTransparent(child);
					}
				}
			}
		}
	}

	/**
	 * Registered components and text components keep their opacity, but their children are still
	 * visited. FilePane's subtree is skipped.
	 */
	private void makeTransparent(JComponent comp) {
		for (Component c : comp.getComponents()) {
			if (c instanceof JComponent) {
				JComponent jc = (JComponent) c;
				if (!opaqueComponents.contains(jc)
						&& !(jc instanceof JTextComponent)) {
					jc.setOpaque(false);
				}
				if (!jc.getClass().getName().equals("sun.swing.FilePane")) {
					makeTransparent(jc);
				}
			}
		}
	}

	/**
	 * Hides or shows the navigation bar, found as the parent of the component
	 * named "cancel".
	 * 
	 * @return whether the cancel button was found
	 */
	protected boolean hideNavigationBar(Container root, boolean hide) {
		// Depth-first search that stops at the first component named "cancel". Only that
		// component's parent is shown or hidden.
		Boolean cancelButtonFound = false;

		int size = root.getComponentCount();
		Component[] componentArray = root.getComponents();
		for (int i = 0; i < size && !cancelButtonFound; i++) {
			Component c = componentArray[i];
			if (c.getName() != null && c.getName().equals("cancel")) {
				cancelButtonFound = true;
				// found the cancel button, now get the parent component which
				// is the navigation bar and hide it.
				c.getParent().setVisible(!hide);
			} else if (c instanceof Container) {
				cancelButtonFound = hideNavigationBar((Container) c, hide);
			}
		}
		return cancelButtonFound;
	}
}
