/*
 * Stores only the given icon; the owner and title arguments are ignored.
 */
package com.gallarel.dlog.wizard;

import javax.swing.ImageIcon;

/**
 * Holds an image icon.
 */
final class IconHolder {
    ImageIcon icon;

    public IconHolder (SRWizardPage owner, String title, ImageIcon icon) {
        this.icon = icon;
    }
}
