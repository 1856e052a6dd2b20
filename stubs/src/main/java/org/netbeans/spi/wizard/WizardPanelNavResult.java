/*
 * Stand-in for the NetBeans wizard library (org.netbeans.spi.wizard), not served by Maven
 * Central. Written from what the project's code uses.
 */
package org.netbeans.spi.wizard;

/**
 * The answer of a page's allowNext, allowBack or allowFinish.
 */
public final class WizardPanelNavResult {
	/** The move goes ahead. */
	public static final WizardPanelNavResult PROCEED = new WizardPanelNavResult("PROCEED");
	/** The wizard stays on the current page. */
	public static final WizardPanelNavResult REMAIN_ON_PAGE = new WizardPanelNavResult("REMAIN_ON_PAGE");

	private final String name;

	private WizardPanelNavResult(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
