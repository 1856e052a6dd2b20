package com.gallarel.textart.edits;

import com.gallarel.model.PageObject;
import com.gallarel.ui.undo.Undo_PropertyEdit;

/**
 * Undoable change of a page object's opacity, made with the opacity (0 to 1) before the
 * change. Every page object keeps its opacity in "imageopacity" and reads it back when it is
 * loaded again, so the edit swaps that property.
 */
public class OpacityEdit extends Undo_PropertyEdit
{
	public OpacityEdit( PageObject object, float oldOpacity )
	{
		super( object, "Opacity", "imageopacity", Float.toString( oldOpacity ) );
	} // -- ctor()
}
