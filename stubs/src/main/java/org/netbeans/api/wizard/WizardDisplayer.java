/*
 * Stand-in for the NetBeans wizard library (org.netbeans.api.wizard), not served by Maven
 * Central. Written from what the project's code uses: installing a wizard in a container the
 * caller owns (the caller's dialog), with the result handed to a WizardResultReceiver.
 */
package org.netbeans.api.wizard;

import java.awt.Container;
import java.util.Map;

import javax.swing.Action;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardNavigator;

public abstract class WizardDisplayer {

	protected WizardDisplayer() {
	}

	/**
	 * Adds the wizard's panel (side bar, page, Back/Next/Finish/Cancel buttons) to container.
	 *
	 * @param layoutConstraint the constraint for container.add
	 * @param helpAction not shown by this stand-in; may be null
	 * @param initialProperties copied into the wizard's settings before the first page shows;
	 *            may be null
	 * @param receiver told about Finish and Cancel; when null, the window holding the panel is
	 *            closed instead
	 */
	public static void installInContainer(Container container, Object layoutConstraint, Wizard wizard,
			Action helpAction, Map initialProperties, WizardResultReceiver receiver) {
		container.add(new WizardNavigator(wizard, initialProperties, receiver), layoutConstraint);
	}
}
