package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.ShowRulerAction;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonModel;

/**
 * The rulers item and button of the main window. Both controls share the action's selected state:
 * each control's model is tied to it.
 */
@SuppressWarnings("serial")
public class RulerAction extends ShowRulerAction {

    public void setButtonModel(final ButtonModel model) {
        Object selected = getValue(SELECTED_KEY);
        if (selected != null) {
            model.setSelected((Boolean) selected);
        }
        model.addItemListener(new ItemListener() {
            public final void itemStateChanged(ItemEvent e) {
                putValue(SELECTED_KEY, model.isSelected());
            }
        });
    }
}
