/*
 * Splits the wizard after its shared first pages into a DVD branch or an ISO branch, each built
 * once in the constructor as a separate wizard.
 */
package com.gallarel.actions;

import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;

public final class DvdWizardBranchController extends WizardBranchController
{
	private Wizard dvdWizard;
	private Wizard isoWizard;

	public DvdWizardBranchController(DvdBurnAction controller, WizardPage[] basicSteps, WizardPage[] dvdSteps,
		WizardPage[] isoSteps)
	{
		super(basicSteps);

		dvdWizard = WizardPage.createWizard(dvdSteps);
		isoWizard = WizardPage.createWizard(isoSteps);
	}


	public final Wizard getWizardForStep(String id, Map settings)
	{
		// No branch is offered until dvdBurnRadio is set; TRUE picks the DVD wizard and any other
		// value the ISO one.
		Object rbValue = settings.get("dvdBurnRadio");
		if (rbValue != null)
		{
			if (Boolean.TRUE.equals(rbValue))
				return dvdWizard;

			return isoWizard;
		}
		else
			return null;
	}
}
