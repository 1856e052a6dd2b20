package com.gallarel.slideshow;

import com.gallarel.util.BurnUtils;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import com.rocketdivision.jstarburn.JStarBurnBurnerGrabber;

/**
 * Shows a write speed of a burner's list as its x factor: an Integer speed in KB/s of the
 * burner set here (0 meaning no disc in the drive), or a drive's [value, x factor] row.
 */
@SuppressWarnings("serial")
public class SpeedRenderer extends DefaultListCellRenderer {

    private JStarBurnBurnerGrabber burner;

    public void setBurner(JStarBurnBurnerGrabber burner) {
        this.burner = burner;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        Object text = value;
        if (value instanceof Integer) {
            int speed = ((Integer) value).intValue();
            if (speed == 0) {
                text = Messages.getString("Burner.problem.noMedia");
            } else if (burner != null) {
                try {
                    text = BurnUtils.getWriteSpeed(burner, speed) + "x";
                } catch (Exception e) {
                    ErrorReporter.log(e);
                }
            }
        } else if (value instanceof List && ((List) value).size() > 1) {
            text = ((List) value).get(1);
        }
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
