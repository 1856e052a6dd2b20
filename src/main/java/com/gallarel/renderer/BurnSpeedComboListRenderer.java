/*
 * Renders burn-speed combo entries as text. An Integer is a rate in Kb/s, shown with its X-speed
 * from BurnerUtility using the burner given by setBurner. An ArrayList of strings holds the rate
 * at index 0 and a ready label at index 1. Anything else renders blank.
 */
package com.gallarel.renderer;

import com.rocketdivision.jstarburn.JStarBurnBurnerGrabber;
import com.rocketdivision.jstarburn.JStarBurnException;
import com.gallarel.util.BurnerUtility;
import com.gallarel.util.ErrorHandler;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

public class BurnSpeedComboListRenderer extends DefaultListCellRenderer {
	
	private JStarBurnBurnerGrabber burner;
	
	public BurnSpeedComboListRenderer() {
		
	}

	/**
	 * This burner is passed to BurnerUtility for every non-zero Integer entry, so set it before
	 * such entries are drawn.
	 */
	public void setBurner(JStarBurnBurnerGrabber burner) {
		this.burner = burner;
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		
		if (value instanceof Integer || value instanceof ArrayList) {
			
			if (value instanceof Integer) {
				Integer kbits = (Integer)value;
				// A rate of zero means the drive reports no disc.
				if (kbits == 0) {
					this.setText("No media");
				}
				else {
					try {
						// If the helper returns 4 for 7056, the text reads "4X (7056 Kb/s)".
						int speed = BurnerUtility.getSpeedXFromKbps(burner, kbits);
						setText(speed + "X (" + kbits + " Kb/s)");
					} catch (JStarBurnException e) {
						setText(kbits + " Kb/s");
						ErrorHandler.handleError(e);
					}
				}
			}
			else if (value instanceof ArrayList) {
				ArrayList<String> mediaInfo = (ArrayList<String>)value;
				if (mediaInfo.isEmpty()) {
					setText("Disc not blank");
				}
				else {
					// The string "0" at index 0 also means no media; any other value needs a label
					// at index 1.
					if (mediaInfo.get(0).contentEquals("0")) {
						this.setText("No media");
					}
					else {
						setText(mediaInfo.get(1) + " (" + mediaInfo.get(0) + " Kb/s)");
					}
				}
			}
		}
		else {
			setText("");
		}

		// Colours are set on every call because the single component is reused for every row.
		setBackground(isSelected ? UIManager.getColor("List.selectionBackground")
				: UIManager.getColor("List.background"));
		setForeground(isSelected ? UIManager.getColor("List.selectionForeground")
				: UIManager.getColor("List.foreground"));

		return this;
	
	}

}
