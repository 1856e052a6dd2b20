/*
 * Switches the owner dialog to the page picked in its combo box, looked up by selected index among
 * the current page's parent's subcomponents, unless the owner's ignoreComboEvents flag is set;
 * then it centers the wait dialog and repaints.
 */
package com.gallarel.dlog;

import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ComboSelectListener implements ActionListener {
    private ViewHResImageDlg owner;

    ComboSelectListener(ViewHResImageDlg owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        if (!owner.ignoreComboEvents) {
            int selIndex = owner.pageComboBox.getSelectedIndex();
            ProjectComponent page = owner.currentPage.getParent();
            Page selectedPage;
            if ((selectedPage = (Page) page.getSubComponents().get(selIndex)) != null) {
                owner.currentPage = selectedPage;
                owner.waitDialog.centerScreen();
                owner.repaint();
            }
        }

    }
}
