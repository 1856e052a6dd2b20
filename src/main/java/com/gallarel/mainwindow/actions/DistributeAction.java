package com.gallarel.mainwindow.actions;

import com.gallarel.framework.Builder;
import com.gallarel.ui.actions.AlignObjectsAction;
import com.gallarel.util.Res;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The distribute item of the main window's order menu: offers spacing the selected objects evenly
 * across or down the page.
 */
@SuppressWarnings("serial")
public class DistributeAction extends AlignObjectsAction {

    public DistributeAction() {
        putValue(NAME, Res.get("Item_Distribute"));
    }

    @Override
    public int doAction() {
        JPopupMenu menu = new JPopupMenu();
        ActionListener listener = new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                doAlign(e.getActionCommand());
            }
        };
        String[] items = new String[] { Res.get("Item_DistributeH"), Res.get("Item_DistributeV") };
        for (int i = 0; i < items.length; i++) {
            JMenuItem item = menu.add(items[i]);
            item.setActionCommand(items[i]);
            item.addActionListener(listener);
            // Distributing needs more than one selected object.
            item.setEnabled(Builder.mainDialog.getCanvas().countSelectedObjects() > 1);
        }
        showUnder(menu, (JComponent) event.getSource());
        return 0;
    }
}
