package com.gallarel.slideshow;

import com.gallarel.util.DeviceEntry;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import com.rocketdivision.jstarburn.DeviceInfo;

/**
 * Shows a disc drive of a device list by its label: a burner's DeviceInfo or a drive's
 * DeviceEntry.
 */
@SuppressWarnings("serial")
public class DeviceRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        Object text = value;
        if (value instanceof DeviceInfo)
            text = ((DeviceInfo) value).getLabel();
        else if (value instanceof DeviceEntry)
            text = ((DeviceEntry) value).getLabel();
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
