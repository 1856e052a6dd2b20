package com.gallarel.dlog;

import java.awt.Rectangle;

import javax.swing.ImageIcon;

/**
 * What a wizard page may ask of the dialog that holds it: the state of its Next button, and a
 * thumbnail of a page of the open project.
 */
public interface WizardDialogInterface {

	boolean isNextEnabled();

	void setNextEnabled(boolean setEnabled);

	/**
	 * @param pageNo page number, counting from 1
	 * @param forPrintPreview true for the thumbnail the print preview draws
	 * @return the page's image at the given size, or null when there is no such page
	 */
	ImageIcon getPageImage(int pageNo, int imgSide, int imgSideXDeprecated, Rectangle size, boolean forPrintPreview) throws Exception;
}
