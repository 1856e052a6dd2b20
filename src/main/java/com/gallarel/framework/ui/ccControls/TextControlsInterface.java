package com.gallarel.framework.ui.ccControls;

import java.awt.Color;
import java.util.List;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;

/**
 * Edit controls for text objects; the text editor reads and sets the current text attributes
 * through it.
 */
public interface TextControlsInterface {

	/** Shows the object (or nothing for null) as the current selection; true when this panel takes it. */
	boolean setSelectedObject(PageObject object);

	/** Starts editing the given text object. */
	void setTextEditObject(PageObject object);

	/** Starts editing the given text objects together. */
	void setTextEditObjects(List<PageObject> objects);

	/** Sets the page the controls work on (null when there is none). */
	void setCurrentPage(ProjectComponent page);

	/** The alignment as defined in StyleConstants. */
	int getAlignment();

	void setAlignment(int alignment);

	float getLineSpacing();

	boolean isBold();

	void setBold(boolean bold);

	boolean isUnderlined();

	void setUnderlined(boolean underlined);

	boolean isItalic();

	void setItalic(boolean italic);

	boolean isBulleted();

	void setBulleted(boolean bulleted);

	String getFontFamily();

	void setFontFamily(String family);

	String getFontSize();

	void setFontSize(String size);

	float getTracking();

	void setTracking(Float tracking);

	Color getFontColor();

	void setFontColor(Color color);
}
