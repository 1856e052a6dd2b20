/*
 * Trim popup kept in the shared per-key instances map, with its OK button capped at its preferred
 * size.
 */
package com.gallarel.mainwindow;

import com.gallarel.framework.gallery.GalleryPopup;

import javax.swing.JButton;

@SuppressWarnings("serial")
public final class TrimPopupButton
	extends GalleryPopup
{
    /**
     * Creates the popup on the first request for a key; if the key already holds another popup
     * type, the cast throws ClassCastException.
     */
    public static TrimPopupButton getInstance(String key) {
    	if (!instances.containsKey(key)) {
    		TrimPopupButton instance = new TrimPopupButton(key);
    		instances.put(key, instance);
    	}
    	return (TrimPopupButton) instances.get(key);    	
    }
    
    private TrimPopupButton(String key) {
    	super(key);
    }
    	 
	@Override
	protected final JButton createOkButton() {
		JButton b = super.createOkButton();
		b.setMaximumSize(b.getPreferredSize());
		return b;
	}
	 
}
