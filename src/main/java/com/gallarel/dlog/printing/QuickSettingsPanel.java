/*
 * Offers the print presets whose size matches the current maximum print size, and copies a chosen
 * preset's properties into the shared settings map. findMatchingPresets turns the print size into
 * a size prefix and filters the preset titles by it. The list selection listener then loads the
 * chosen properties resource, converts each value to a typed setting and fires a
 * quickSettingsChange event on the map. The panel hides itself when no preset matches.
 */
package com.gallarel.dlog.printing;

import com.gallarel.dlog.PrintWizardDialog;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTitledSeparator;

public class QuickSettingsPanel extends JPanel {
	/**
	 * Passed in by the caller; the selection listener fills it and fires the change event on it.
	 */
	private NotificationMap<String, Object> settings;

	/**
	 * Maps each display title to a properties resource under /com/gallarel/dlog/printing/. The
	 * title's leading size text is what findMatchingPresets compares against.
	 */
	private static final Map<String, String> presetFiles;

	static {
		Logger.getLogger(QuickSettingsPanel.class);
		Map<String, String> entries = new HashMap<String, String>();
		entries.put("2.5x4.25 Tag", "2_5x4_25_tag.properties");
		entries.put("3.5x5 Greeting Card - 4 Panels", "3_5x5_greetingcard_4.properties");
		entries.put("3.5x5 Greeting Card", "3_5x5_greetingcard.properties");
		entries.put("3.5x5 Postcard", "3_5x5_postcard.properties");
		entries.put("3.25x3.25 Tags", "3_25x3_25_tag.properties");
		entries.put("4.25x5.5 Greeting Card - 4 Panels", "4_25x5_5_greetingcard_4.properties");
		entries.put("4.25x5.5 greeting card", "4_25x5_5_greetingcard.properties");
		entries.put("4x9.25 Postcard", "4x9_25_postcard.properties");
		entries.put("5.5x4.25 greeting card - 4 Panels", "5_5x4_25_greetingcard_4.properties");
		entries.put("5.5x4.25 greeting card", "5_5x4_25_greetingcard.properties");
		entries.put("5x3.5 Greeting Card - 4 Panels", "5x3_5_greetingcard_4.properties");
		entries.put("5x3.5 Greeting Card", "5x3_5_greetingcard.properties");
		entries.put("5x3.5 Postcard", "5x3_5_postcard.properties");
		entries.put("5x7 Greeting Card", "5x7_greetingcard.properties");
		entries.put("5x7 Postcard", "5x7_postcard.properties");
		entries.put("7x5 Greeting Card", "7x5_greetingcard.properties");
		entries.put("7x5 Postcard", "7x5_postcard.properties");
		entries.put("9.25x4 Postcard", "9_25x4_postcard.properties");
		entries.put("Swatchbook - 1 per page", "5_5x3_25_swatchbook_1.properties");
		entries.put("Swatchbook - 2 per page", "5_5x3_25_swatchbook_2.properties");
		entries.put("Swatchbook - 3 per page", "5_5x3_25_swatchbook_3.properties");
		presetFiles = Collections.unmodifiableMap(entries);
	}


	/**
	 * Divides the maximum print size by 300 in each direction, formats the pair as a size prefix
	 * and returns every title starting with it, in HashMap iteration order. Example: 1500x2100
	 * gives 5.0 and 7.0, formatted as "5x7", which matches both 5x7 titles.
	 */
	private static String[] findMatchingPresets() {
		ArrayList<String> matchingFiles = new ArrayList<String>();

		Dimension d = ProjectDefines.getMaxPrintSize();
		// 1462x1050 is treated as 1500x1050, giving the prefix "5x3.5"; the rotated size gets the
		// same change in its height.
		if (d.width == 1462 && d.height == 1050) {
			d.width = 1500;
		} else if (d.width == 1050 && d.height == 1462) {
			d.height = 1500;
		}
		float x = d.width / 300.0f;
		float y = d.height / 300.0f;

		// #.## drops trailing zeros, so 5.0 prints as "5" and 3.25 as "3.25", the way the titles
		// are written; Locale.US keeps a dot as the decimal separator.
		String prefix = new MessageFormat("{0,number,#.##}x{1,number,#.##}", Locale.US).format(new Object[] { x, y });

		// 1650x975 yields exactly 5.5 by 3.25 and is matched by the Swatchbook titles, which carry
		// no size text.
		if (x == 5.5f && y == 3.25f) {
			prefix = "Swatchbook";
		}

		for (String title : presetFiles.keySet()) {
			if (title.startsWith(prefix)) {
				matchingFiles.add(title);
			}
		}
		return matchingFiles.toArray(new String[matchingFiles.size()]);
	}


	private JList presetList;
	private JScrollPane listScrollPane;
	private JXTitledSeparator titleSeparator;

	public QuickSettingsPanel(final PrintWizardDialog pwDialog, final NotificationMap<String, Object> settings) {
		this.settings = settings;
		titleSeparator = new JXTitledSeparator();
		listScrollPane = new JScrollPane();

		presetList = new JList(findMatchingPresets());

		this.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
		this.setLayout(new BorderLayout());

		titleSeparator.setHorizontalAlignment(SwingConstants.CENTER);
		titleSeparator.setTitle("Quick Settings");
		this.add(titleSeparator, BorderLayout.NORTH);

		presetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		presetList.setVisibleRowCount(4);
		presetList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent listSelectionEvent) {
				// Skips events fired while the selection is still moving, so each choice loads its
				// file once.
				if (!listSelectionEvent.getValueIsAdjusting()) {
					final String normalizedTitle = (String)presetList.getSelectedValue();
					if (normalizedTitle != null) {
						final String filename = presetFiles.get(normalizedTitle);
						final Properties props = new Properties();
						InputStream stream = null;
						try {
							stream = QuickSettingsPanel.this.getClass().getResourceAsStream("/com/gallarel/dlog/printing/" + filename);
							props.load(stream);

							// Raw strings go in first; the loop below then replaces each with its
							// typed form or removes it.
							HashMap<String, Object> updatedProps = new HashMap<String, Object>((Map)props);
							settings.putAll(updatedProps);

							for (Object pp : props.keySet()) {
								final String key = (String)pp;
								String value = (String)props.get(key);
								// An empty value removes the key, so a preset can clear a setting
								// left by an earlier choice.
								if (value.length() == 0) {
									settings.remove(key);
								} else if (key.contentEquals("pageOrder") && value.length() > 0) {
									final String[] pageOrderStrings = value.split(",");
									final int[] pageOrders = new int[pageOrderStrings.length];
									for (int i = 0; i < pageOrderStrings.length; i++) {
										pageOrders[i] = Integer.parseInt(pageOrderStrings[i]);
									}
									settings.put("pageOrder", pageOrders);
								} else if (value.contentEquals(Boolean.FALSE.toString())) {
									settings.put(key, Boolean.FALSE);
								} else if (value.contentEquals(Boolean.TRUE.toString())) {
									settings.put(key, Boolean.TRUE);
								} else {
									// Integer is tried before Float: "12" becomes Integer 12,
									// "0.5" becomes Float 0.5, and anything else stays a String.
									try {
										int setValue = Integer.valueOf(value);
										settings.put(key, setValue);
									} catch (NumberFormatException e) {
										try {
											float setValue = Float.valueOf(value);
											settings.put(key, setValue);
										} catch (NumberFormatException e1) {
											settings.put(key, value);
										}
									}
								}
							}
						} catch (IOException e) {
							// Load runs before any put, so on failure the map is unchanged, and
							// returning skips the change event.
							ErrorHandler.handleError(e, "Error loading quick print settings: " + filename);
							return;
						} finally {
							if (stream != null) {
								try {
									stream.close();
								} catch (IOException e) {
									// The settings are already loaded; nothing more to do.
								}
							}
						}

						// Fired once after every key is applied, carrying the chosen title.
						settings.firePropertyChange("quickSettingsChange", null, normalizedTitle);
					}
				}
			}
		});
		listScrollPane.setViewportView(presetList);

		this.add(listScrollPane, BorderLayout.CENTER);

		if (presetList.getModel().getSize() == 0) {
			this.setVisible(false);
		}

	}
}
