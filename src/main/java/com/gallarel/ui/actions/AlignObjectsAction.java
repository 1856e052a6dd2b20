/*
 * Shows a popup of ten alignment and distribution commands and applies the chosen one to the
 * canvas's selected objects. Each menu item carries its localized label as its action command.
 * doAlign routes labels starting with the Item_Dist_Match text to distribution and all others to
 * alignment. Which items are enabled depends on how many objects are selected when the menu is
 * built.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.util.Res;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class AlignObjectsAction extends ApplicationAction {

    @InjectedResource(key="TB_align")
    private ImageIcon toolbarIcon;
    @InjectedResource(key="TB_alignPressed")
    private ImageIcon pressedIcon;
    @InjectedResource(key="TB_alignRollover")
    private ImageIcon rolloverIcon;

    @InjectedResource(key="MB_align")
    private ImageIcon menuIcon;   // menu icon

    public AlignObjectsAction() {
        super(Res.get("Menu.Align"));
        ResourceInjector.get("images").inject(this);
        putValue(Action.SHORT_DESCRIPTION, Res.get("TT_Align"));     // tool tip
        putValue(ApplicationAction.LARGE_ICON_KEY, toolbarIcon);     // toolbar icon
        putValue(ApplicationAction.PRESSED_ICON_KEY, pressedIcon);
        putValue(ApplicationAction.ROLLOVER_ICON_KEY, rolloverIcon);
        putValue(Action.SMALL_ICON, menuIcon);
    }

    /**
     * Builds a fresh popup on each call and places it through showUnder, using the component that
     * fired the stored event.
     */
    @Override
    public int doAction() {
        JComponent jc;
        JPopupMenu menu;

        menu = new JPopupMenu();
        addPopupItems(menu);
        jc = (JComponent) event.getSource();
        showUnder(menu, jc);
        return 0;
    }

    /**
     * Shows the popup under the component. A menu item has closed with its menu by now; the popup
     * then opens under the menu bar's menu that it came from instead.
     */
    protected static void showUnder(JPopupMenu menu, JComponent jc) {
        // Climbs from each hidden menu item to the component that invoked its popup, until it
        // reaches one that is showing or one that is not inside a popup.
        while (!jc.isShowing() && (jc.getParent() instanceof JPopupMenu)) {
            jc = (JComponent) ((JPopupMenu) jc.getParent()).getInvoker();
        }
        Rectangle bounds = jc.getBounds();
        menu.show(jc.getParent(), bounds.x, bounds.y + bounds.height - 1);
    }

    public void addPopupItems(JPopupMenu menu) {
        JMenuItem item;
        // One listener serves all items and passes the clicked item's action command, which is its
        // label, to doAlign.
        ActionListener listener = new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                String cmd = e.getActionCommand();
                doAlign(cmd);
            }
        };
        String[] items = new String[10];
        items[0] = Res.get("Item_Top");
        items[1] = Res.get("Item_Middle");
        items[2] = Res.get("Item_Bottom");
        items[3] = Res.get("Item_Left");
        items[4] = Res.get("Item_Center");
        items[5] = Res.get("Item_Right");
        items[6] = Res.get("Item_CenterV");
        items[7] = Res.get("Item_CenterH");
        items[8] = Res.get("Item_DistributeH");
        items[9] = Res.get("Item_DistributeV");

        // Separators go before indices 3, 6 and 8, splitting the ten items into groups of three,
        // three, two and two.
        for (int i = 0; i < items.length; i++) {
            if ((i == 3) || (i == 6) || (i == 8)) {
                JSeparator sep = new JSeparator();
                menu.add(sep);
            }
            item = menu.add(items[i]);
            item.setActionCommand(items[i]);
            item.addActionListener(listener);
        }
        // getSubElements returns only menu elements, so the separators drop out and element
        // indices match the items array.
        setItemState(menu.getSubElements());
    }

    public void doAlign(String item) {
        MainDialog m = Builder.mainDialog;
        // The wait cursor shows while the canvas works and is reset to the default once the call
        // returns.
        m.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (item.startsWith(Res.get("Item_Dist_Match"))) {
            m.getCanvas().distributeSelectedObjects(item);
        } else {
            m.getCanvas().alignSelectedObjects(item);
        }
        m.getFrame().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Enables the first six items only when several objects are selected,
     * the rest when any object is selected
     */
    public void setItemState(MenuElement[] elements) {
        if (Builder.mainDialog != null) {
            // Indices 0 to 5, top through right, need two or more selected objects; indices 6 to 9
            // need one or more. With nothing selected every item is disabled, and with no main
            // dialog the states are left as they are.
            int selectedItemCount = Builder.mainDialog.getCanvas().countSelectedObjects();
            boolean distribute = (selectedItemCount > 1);
            boolean align = (selectedItemCount > 0);
            for (int i = 0; i < elements.length; i++) {
                JMenuItem mi = (JMenuItem) elements[i];
                if (i <= 5) {
                    mi.setEnabled(distribute);
                } else {
                    mi.setEnabled(align);
                }
            }
        }
    }
}
