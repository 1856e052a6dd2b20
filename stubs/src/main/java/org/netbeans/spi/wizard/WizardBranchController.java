/*
 * Stand-in for the NetBeans wizard library (org.netbeans.spi.wizard), not served by Maven
 * Central. Written from what the project's code uses: a wizard whose first pages are fixed and
 * whose remaining pages come from the Wizard the subclass picks from the settings.
 */
package org.netbeans.spi.wizard;

import java.util.Map;

public abstract class WizardBranchController {
	final WizardPage[] basePages;

	/**
	 * @param pages the pages shown before the branch
	 */
	protected WizardBranchController(WizardPage[] pages) {
		basePages = pages.clone();
	}

	/**
	 * A wizard that shows the base pages, then the pages of getWizardForStep's answer.
	 */
	public final Wizard createWizard() {
		return new Wizard(null, basePages, this);
	}

	/**
	 * Picks the wizard whose pages follow the base pages. Asked with the step id of the last base
	 * page and the current settings, whenever that page is shown or its input changes. Null
	 * means the branch can't be chosen yet, so no step follows.
	 */
	protected abstract Wizard getWizardForStep(String step, Map settings);
}
