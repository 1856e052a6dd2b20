package com.gallarel.mainwindow.services;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.ShapeEditor;
import com.gallarel.model.PageObject;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddShapeAction;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

/**
 * The popup menu of a background entry: the shapes, one item each. Choosing a shape adds it to the
 * page and fills it with the background's picture.
 */
final class ShapeMenuProvider implements PopupMenuProvider {

    public final void populate(JPopupMenu menu, ActionListener listener) {
        ((AddShapeAction) ActionFactory.get(AddShapeAction.class)).populate(menu, listener);
    }

    public final void perform(String command, String path, Component source) {
        PageObject shape = ((AddShapeAction) ActionFactory.get(AddShapeAction.class)).doNewShape(new String[] { command });
        // No object means no shape was made, so nothing is filled or rendered.
        if (shape != null) {
            ShapeEditor.INSTANCE.fillShapeFile(path);
            AppContext.getCanvas().render(shape.getParentComponent());
        }
    }
}
