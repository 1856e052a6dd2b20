package com.gallarel.framework.ui.ccControls;

import com.gallarel.util.FontsCallback;
import com.gallarel.util.Utility;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * Hands out font-name models built from the checked font list of Utility. The font list loads on
 * a thread of its own; combo boxes registered before it is ready get a filled model once it is.
 */
public final class FontsComboBoxHandler implements FontsCallback {
	private static FontsComboBoxHandler instance;

	/** Combo boxes still waiting for the font list. */
	private final List<JComboBox> waiting = new ArrayList<JComboBox>();

	public static synchronized FontsComboBoxHandler getInstance() {
		if (instance == null) {
			instance = new FontsComboBoxHandler();
			Utility.getFonts(instance);
		}
		return instance;
	}

	private FontsComboBoxHandler() {
	}

	/**
	 * A new model for each caller, so combo boxes do not share their selection. It is empty while
	 * the font list is still loading.
	 */
	public ComboBoxModel getFontsModel() {
		String[] fonts = Utility.getOKFontsArray();
		return fonts == null ? new DefaultComboBoxModel() : new DefaultComboBoxModel(fonts);
	}

	/**
	 * Registers a combo box built with getFontsModel, so that it gets the font names if they were
	 * not loaded yet.
	 */
	public synchronized void addComboBox(JComboBox comboBox) {
		if (Utility.getOKFontsArray() == null || comboBox.getItemCount() == 0)
			waiting.add(comboBox);
		if (Utility.getOKFontsArray() != null)
			fontsAreReady();
	}

	public synchronized void fontsAreReady() {
		final List<JComboBox> boxes = new ArrayList<JComboBox>(waiting);
		waiting.clear();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (JComboBox box : boxes) {
					if (box.getItemCount() == 0)
						box.setModel(getFontsModel());
				}
			}
		});
	}
}
