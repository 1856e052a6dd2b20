/*
 * Store popup kept in the shared per-key instances map. getInstance guarantees that the entry for
 * a key is a PopupMessageButton. The OK and hidden buttons are capped at their preferred size so
 * layouts cannot stretch them. After new content is set, the OK and second buttons are given equal
 * preferred sizes.
 */
package com.gallarel.mainwindow;

import com.gallarel.framework.gallery.GalleryPopup;
import com.gallarel.framework.gallery.StorePopup;
import com.gallarel.util.UiUtils;

import javax.swing.JButton;
import javax.swing.JComponent;

@SuppressWarnings("serial")
public final class PopupMessageButton
	extends StorePopup
{
    /**
     * Creates a new popup when the key is missing, and also when the key holds a popup of another
     * type, which is then replaced, so the returned entry is always a PopupMessageButton.
     */
    public static GalleryPopup getInstance(String key) {
    	if (!instances.containsKey(key)) {
    		PopupMessageButton instance = new PopupMessageButton(key);
    		instances.put(key, instance);
    	} else if (!(instances.get(key) instanceof PopupMessageButton)) {
    		PopupMessageButton instance = new PopupMessageButton(key);
    		instances.put(key, instance);
    	}
    	return (GalleryPopup) instances.get(key);
    }
    
    private PopupMessageButton(String key) {
    	super(key);
    }
    
	@Override
	public final void setContent(JComponent c) {
		super.setContent(c);
		// The buttons are equalized after super.setContent, once the content has been installed.
		UiUtils.equalizePreferredSize(new JButton[] {okButton, secondButton});
	}
    
	@Override
	protected final JButton createOkButton() {
		JButton b = super.createOkButton();
		b.setMaximumSize(b.getPreferredSize());
		return b;
	}
	 
	/**
	 * Ticks or clears the popup's "don't show" box.
	 */
	public final void setDontShowAgain(boolean dontShow) {
		dontShowCheckBox.setSelected(dontShow);
	}

	/**
	 * True while the popup is open on the main window.
	 */
	public final boolean isPopupVisible() {
		return panel.isShowing();
	}

	/**
	 * Opens or closes the popup, as setShown does.
	 */
	public final void setPopupVisible(boolean visible) {
		setShown(visible);
	}

	/**
	 * The panel the popup draws in.
	 */
	final JComponent getPanel() {
		return panel;
	}

	@Override
	protected final JButton createHiddenButton() {
		JButton b = super.createHiddenButton();
		b.setMaximumSize(b.getPreferredSize());
		return b;
	}
}
