/*
 * Passes the file-name field through withExtension, then stores getOutputFile() under the
 * "OutputDir" wizard-data key.
 */
package com.gallarel.dlog.wizard;

final class OutputPathUpdater implements Runnable
{
	private OutputDirPage owner;

	OutputPathUpdater(OutputDirPage dirPage)
	{
		owner = dirPage;
	}

	public final void run()
	{
		String before = owner.page.fileNameField.getText();
		String after = owner.page.withExtension(before);
		
		// The field is rewritten only when withExtension actually changed the text.
		if (!after.contentEquals(before)) {
			owner.page.fileNameField.setText(after);
		}
		owner.page.putWizardData("OutputDir", owner.page.getOutputFile());
	}
}
