package com.gallarel.dlog.wizard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Follows the navigation of a location page's file chooser: a picked file gives its name to the
 * file name field, and after any change of folder or file the output is stored in the wizard data.
 */
final class ChooserPropertyListener implements PropertyChangeListener
{
	private LocationPage page;

	ChooserPropertyListener(LocationPage page)
	{
		this.page = page;
	}

	public final void propertyChange(PropertyChangeEvent evt)
	{
		String name = evt.getPropertyName();
		if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(name))
		{
			File file = (File) evt.getNewValue();
			if (file != null && !file.isDirectory())
				page.fileNameField.setText(file.getName());
		}
		else if (!JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(name))
		{
			return;
		}
		page.putWizardData("OutputDir", page.getOutputFile());
	}
}
