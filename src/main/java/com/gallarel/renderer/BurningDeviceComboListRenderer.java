/*
 * Labels burner combo entries. A DeviceInfo shows as its trimmed device name plus product id, a
 * BurnerUtility.MacRecorder shows as location and product, and any other value shows blank.
 */
package com.gallarel.renderer;

import com.rocketdivision.jstarburn.DeviceInfo;
import com.gallarel.util.BurnerUtility;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

public class BurningDeviceComboListRenderer extends DefaultListCellRenderer {

	public BurningDeviceComboListRenderer() {
		
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

		if (value instanceof DeviceInfo || value instanceof BurnerUtility.MacRecorder) {

			if (value instanceof DeviceInfo) {
				DeviceInfo info = (DeviceInfo) value;
				// The first four characters of the device name are dropped, so names shorter than
				// four characters throw.
				String displayName = info.getDeviceName().substring(4);
				this.setText(displayName + " " + info.getProductId());
			}
			else if (value instanceof BurnerUtility.MacRecorder) {
				BurnerUtility.MacRecorder mr = (BurnerUtility.MacRecorder) (value);
				// For example, location "A" and product "B" give "(A) B".
				this.setText("(" + mr.getLocation() + ") " + mr.getProduct());
			}
			
		}
		else {
			this.setText("");
		}

		// Selection colours come from the look and feel and are reapplied for each row.
		setBackground(isSelected ? UIManager.getColor("List.selectionBackground")
				: UIManager.getColor("List.background"));
		setForeground(isSelected ? UIManager.getColor("List.selectionForeground")
				: UIManager.getColor("List.foreground"));

		return this;
	}

}
