/*
 * Selects all text in the file-name field that it reaches through the owning OutputDirPage's page.
 */
package com.gallarel.dlog.wizard;

final class OutputPathSelectAll implements Runnable
{
	private OutputDirPage owner;

	OutputPathSelectAll(OutputDirPage dirPage)
	{
		owner = dirPage;
	}

	public final void run()
	{
		owner.page.fileNameField.selectAll();
	}
}
