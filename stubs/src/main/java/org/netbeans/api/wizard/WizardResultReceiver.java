/*
 * Stand-in for the NetBeans wizard library (org.netbeans.api.wizard), not served by Maven
 * Central. Written from what the project's code uses.
 */
package org.netbeans.api.wizard;

import java.util.Map;

/**
 * Told how a displayed wizard ended.
 */
public interface WizardResultReceiver {
	/**
	 * The user pressed Finish. The result is a Map with a copy of the wizard's settings.
	 */
	void finished(Object wizardResult);

	/**
	 * The wizard was cancelled; settings holds what the pages had stored.
	 */
	void cancelled(Map settings);
}
