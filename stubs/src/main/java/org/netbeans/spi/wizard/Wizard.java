/*
 * Stand-in for the NetBeans wizard library (org.netbeans.spi.wizard), not served by Maven
 * Central. Written from what the project's code uses. Made by WizardPage.createWizard or
 * WizardBranchController.createWizard, shown by WizardDisplayer.installInContainer.
 */
package org.netbeans.spi.wizard;

import java.util.Map;

public final class Wizard {
	private final String title;
	final WizardPage[] pages;
	final WizardBranchController controller;

	/** The panel showing this wizard now, if any. */
	WizardNavigator navigator;

	Wizard(String title, WizardPage[] pages, WizardBranchController controller) {
		this.title = title;
		this.pages = pages.clone();
		this.controller = controller;
	}

	/**
	 * The title given to createWizard, or null.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * True while a page's navigation check or the finish step runs.
	 */
	public boolean isBusy() {
		return navigator != null && navigator.isBusy();
	}

	/**
	 * Cancels the displayed wizard: the receiver's cancelled is called with the wizard's settings.
	 *
	 * @param settings not used; the displayed wizard's own settings are reported
	 * @return false while the wizard is busy, else true
	 */
	public boolean cancel(Map settings) {
		if (isBusy()) {
			return false;
		}
		if (navigator != null) {
			navigator.cancel();
		}
		return true;
	}
}
