package com.gallarel.mainwindow;

import com.gallarel.framework.Application;
import com.gallarel.framework.gallery.DraggableItem;
import com.gallarel.framework.gallery.ItemCellRenderer;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * CategoryListView is a gallery list view shown in a transparent scroll pane.
 */
public final class CategoryListView extends DraggableItem {
    /**
     * The constructor to create a category list view.
     * 
     * @param appFrame The application that the list view works with.
     */
    public CategoryListView(Application appFrame) {
        super(appFrame);
    }
    
    /**
     * Create a renderer to render the cell in the list view.
     * 
     * @param list The list to place the renderer
     * @return a component which is to be put in the list as the list renderer.
     */
    @Override
    protected final JComponent createListRenderer(JList list) {
        // The renderer must be set first, because the next line asks the list's renderer for the
        // prototype.
        list.setCellRenderer(new ItemCellRenderer(this));
        // The prototype is the renderer's component for a null value. JList sizes every cell from
        // it instead of measuring each item.
        list.setPrototypeCellValue(list.getCellRenderer().getListCellRendererComponent(list, null, 0, false, false));
        return StyleFactory.createScrollPane(list);
    }
    
    /**
     * Create the controls like buttons to control the list.
     * 
     * @return a component which is to be put as the controller.
     */
    @Override
    protected final JComponent createControls() {
        Box controls;
        (controls = Box.createVerticalBox()).add(Box.createVerticalStrut(3));
        controls.add(createHeader());
        return controls;
    }
}
