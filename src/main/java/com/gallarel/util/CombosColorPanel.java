/*
 * Provides a color chooser tab with two parts: a 14-column grid of swatches built from saved or
 * injected custom colors, and a row below it that shows one combo of colors. Combos come from an
 * injected string split on `#`. Each combo is a `|`-separated list of color names that are looked
 * up among the grid buttons' names, so a combo color appears only if a grid swatch has that name.
 * A combo is chosen at random by "Surprise Me", or by clicking a grid swatch whose name matches a
 * combo's first color. currentIndex is shared state linking the shown combo to the add-all button.
 * Clicking a combo swatch sets the chooser's selected color, and add-all sends the combo's colors
 * to the FavoritesColorPanel given through showFavorites.
 */
package com.gallarel.util;

import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.plaf.basic.BasicButtonUI;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class CombosColorPanel extends AbstractColorChooserPanel implements ActionListener
{

	/**
	 * Tokens are separated by `|`. Each token is "BLANK" or is split by Utility.toArray into 3
	 * parts (r, g, b) or 4 parts (r, g, b, name).
	 */
	@InjectedResource(key = "CustomColorPanel.customColors")
	private String defaultCustomColors;

	/**
	 * Combos are separated by `#`, and each combo is a `|`-separated list of swatch names or
	 * BLANK.
	 */
	@InjectedResource(key = "CombosColorPanel.customColors")
	private String comboCustomColors;

	private JPanel colorGrid = new JPanel();

	/**
	 * Filled at the end of buildChooser.
	 */
	private String[] palettes;

	private JButton surpriseButton;

	private JButton addAllButton;

	private FavoritesColorPanel favoritesPanel;

	private Box comboBox;

	private JLabel comboLabel;

	private Box comboRow = Box.createHorizontalBox();

	private Random random = new Random();

	/**
	 * Index into palettes of the combo on display. It starts at 0, so with more than one palette
	 * the first random pick never chooses index 0.
	 */
	private int currentIndex;

	// Default Constructor
	public CombosColorPanel()
	{
	}

	@Override
	protected void buildChooser()
	{
		// Injection must run first because both color strings are null until it does. With no
		// combos the method returns and the panel stays empty.
		ResourceInjector.get().inject(new Object[] { this });
		if (comboCustomColors == null || comboCustomColors.length() == 0)
		{
			return;
		}

		setLayout(new BorderLayout(0, 5));
		// Top Label
		JLabel topLabel = new JLabel(Res.get("CombosColorsMsg"));
		topLabel.setHorizontalAlignment(SwingConstants.CENTER);
		add(topLabel, BorderLayout.NORTH);
		fillColorPanel();
		JPanel tmp = new JPanel();
		tmp.add(colorGrid);
		add(tmp, BorderLayout.CENTER);

		// Right Side Help Button

		AppFrame appFrame = (AppFrame) Builder.mainDialog;
		// Assumes Builder.mainDialog is an AppFrame; any other type throws ClassCastException.
		Insets insets = appFrame.getLookAndFeel().getButtonInsets();
		JButton helpBtn = new JButton("?");
		helpBtn.setFocusable(false);
		if (Utility.isWindowsOS())
		{
			helpBtn.setText(" ? ");
		}

		helpBtn.setActionCommand("Help");
		helpBtn.setPreferredSize(new Dimension(24, 24));
		helpBtn.setMargin(insets);
		Box box = Box.createVerticalBox();
		box.add(Box.createVerticalGlue());
		box.add(helpBtn);
		box.add(Box.createVerticalStrut(10));
		add(box, BorderLayout.EAST);
		box = Box.createVerticalBox();
		box.add(Box.createHorizontalStrut(24));
		add(box, BorderLayout.WEST);
		helpBtn.addActionListener(this);

		// Bottom panel with surprise button

		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.setPreferredSize(new Dimension(450, 100));
		southPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		add(southPanel, BorderLayout.SOUTH);

		surpriseButton = new JButton("Surprise Me");
		surpriseButton.setFocusable(false);
		surpriseButton.addActionListener(this);
		addAllButton = new JButton("Add All To Favorites");
		addAllButton.setFocusable(false);
		addAllButton.addActionListener(this);
		// Stays disabled until showCombo shows a combo.
		addAllButton.setEnabled(false);

		box = Box.createVerticalBox();
		box.add(Box.createVerticalGlue());
		box.add(surpriseButton);
		box.add(Box.createVerticalStrut(5));
		box.add(addAllButton);
		box.add(Box.createVerticalGlue());

		southPanel.add(box, BorderLayout.EAST);
		comboLabel = new JLabel();
		Box comboLabelBox = Box.createHorizontalBox();
		comboLabelBox.add(Box.createHorizontalGlue());
		comboLabelBox.add(comboLabel);
		comboLabelBox.add(Box.createHorizontalGlue());

		comboBox = Box.createVerticalBox();
		comboBox.add(Box.createVerticalGlue());
		comboBox.add(comboLabelBox);
		comboBox.add(comboRow);
		comboBox.add(Box.createVerticalGlue());
		southPanel.add(comboBox, BorderLayout.CENTER);
		if (comboCustomColors != null && comboCustomColors.length() > 0)
		{
			// StringTokenizer skips empty tokens. For example, "a|b##c|d" gives the palettes "a|b"
			// and "c|d" with no empty entry, so count matches the number of tokens.
			StringTokenizer stCombos = new StringTokenizer(comboCustomColors, "#");
			int count = stCombos.countTokens();
			palettes = new String[count];
			int i = 0;
			while (stCombos.hasMoreTokens())
			{
				String combos = stCombos.nextToken();
				palettes[i++] = combos;
			}
		}
	}

	/**
	 * Rebuilds the grid from scratch. A saved CustomColorPanel.customColors setting overrides the
	 * injected defaults, but nothing is drawn when the injected defaults are empty, even if a
	 * saved setting exists.
	 */
	public void fillColorPanel()
	{
		colorGrid.removeAll();
		colorGrid.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		colorGrid.setLayout(new GridLayout(0, 14, 3, 3));
		if (defaultCustomColors != null && defaultCustomColors.length() > 0)
		{
			String customColors = Settings.getInstance().getProperty("CustomColorPanel.customColors");
			if (customColors == null)
			{
				customColors = defaultCustomColors;
			}
			Border border = BorderFactory.createLineBorder(Color.BLACK, 1);
			Dimension d = new Dimension(15, 15);

			BasicButtonUI ui = new BasicButtonUI();
			StringTokenizer st = new StringTokenizer(customColors, "|");
			while (st.hasMoreTokens())
			{
				// Retrieve RGB value with optional color name
				String rgba = st.nextToken();
				if ("BLANK".equals(rgba))
				{
					JPanel blank = new JPanel();
					blank.setPreferredSize(d);
					blank.setOpaque(true);
					colorGrid.add(blank);
					continue;
				}
				String[] sp = Utility.toArray(rgba);
				String colorname = "";
				Color c = null;
				// A 3-part token gets a name such as "[10,20,30]", and a 4-part token uses its
				// given name. Non-numeric parts make Integer.parseInt throw NumberFormatException,
				// and values outside 0–255 make the Color constructor throw
				// IllegalArgumentException.
				if (sp.length == 3)
				{
					c = new Color(Integer.parseInt(sp[0]), Integer.parseInt(sp[1]), Integer.parseInt(sp[2]));
					colorname = "[" + sp[0] + "," + sp[1] + "," + sp[2] + "]";
				}
				else if (sp.length == 4)
				{
					c = new Color(Integer.parseInt(sp[0]), Integer.parseInt(sp[1]), Integer.parseInt(sp[2]));
					colorname = sp[3];
				}
				else
				{
					// Any other part count becomes an empty placeholder cell, so the grid keeps
					// its column alignment.
					JPanel blank = new JPanel();
					blank.setPreferredSize(d);
					blank.setOpaque(true);
					colorGrid.add(blank);
					continue;
				}

				JButton button = new JButton();
				button.setUI(ui);
				button.setBorder(border);
				button.setBackground(c);
				button.setForeground(c);
				button.setPreferredSize(d);
				button.setMinimumSize(d);
				button.setMaximumSize(d);
				button.setContentAreaFilled(false);
				button.setFocusable(false);
				button.setOpaque(true);
				button.setMargin(new Insets(0, 0, 0, 0));
				button.addActionListener(this);
				button.setToolTipText(colorname);
				// The name is the key findColorByName matches on, so combo entries must use
				// exactly these names, ignoring case.
				button.setName(colorname);
				colorGrid.add(button);
			}
			int count = colorGrid.getComponentCount();
			int cols = 14;
			// For 30 cells: 30/14 + 0.5 = 2.64, which rounds to 3 rows. For 28 cells the formula
			// gives round(2.5) = 3, so the exact-multiple case below corrects it to 2. Each row is
			// 18 pixels high.
			int rows = Math.round(count / (float) cols + 0.5f);
			if (count % cols == 0)
			{
				rows = count / cols;
			}
			colorGrid.setPreferredSize(new Dimension(266, rows * 18));
		}
		colorGrid.validate();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Checks run in this order: the two named buttons, then Help by action command. Any other
		// source is cast to JButton and is either a combo swatch (COMBOCOLOR) or a grid swatch,
		// whose name starts a combo search.
		if (e.getSource() == surpriseButton)
		{
			addAllButton.setEnabled(true);
			showCombo(null);
			return;
		}
		else if (e.getSource() == addAllButton)
		{
			// Works on the combo at currentIndex and adds its colors last-first. BLANK entries and
			// names with no grid swatch are skipped.
			String combo = palettes[currentIndex];
			String[] list = combo.split(Pattern.quote("|"));
			for (int i = list.length - 1; i >= 0; i--)
			{
				if ("BLANK".equals(list[i]))
				{
					continue;
				}
				Color color = findColorByName(list[i]);
				if (color != null)
				{
					favoritesPanel.addFavorite(color);
				}
				addAllButton.setEnabled(false);
			}
			return;
		}
		else if ("Help".equals(e.getActionCommand()))
		{
			JOptionPane.showMessageDialog(this, "Click on a color in the palette to display a combo featuring that color.\n" + "Continue to click the color to see more combos.", Res.get("AppName"), JOptionPane.PLAIN_MESSAGE);
			return;
		}
		JButton button = (JButton) e.getSource();
		if ("COMBOCOLOR".equals(button.getActionCommand()))
		{
			// Click on best match color, select it.
			getColorSelectionModel().setSelectedColor(button.getBackground());
			return;
		}

		String colorName = button.getName();
		showCombo(colorName);
	}

	/**
	 * A null name picks a random palette different from currentIndex, unless only one palette
	 * exists. Otherwise it searches cyclically from currentIndex + 1 for a combo whose first name
	 * matches, ignoring case. For example, with 4 palettes and currentIndex 2 it checks 3, 0 and
	 * 1, then falls back to 2 itself. Repeated clicks on one swatch therefore cycle through every
	 * combo that starts with it.
	 */
	private void showCombo(String colorName)
	{
		// Created random combo?
		String combos = null;
		if (colorName == null)
		{
			// Random combo panel
			int random = this.random.nextInt(palettes.length);
			// No repeats
			while (random == currentIndex && palettes.length > 1)
				random = this.random.nextInt(palettes.length);
			combos = palettes[random];
			currentIndex = random;
		}
		else
		{
			// Find the next combo starting with color name
			int index = currentIndex + 1;
			if (index == palettes.length)
				index = 0;
			// Loop till done a complete cycle.
			while (combos == null && index != currentIndex)
			{
				if (startsWithColor(palettes[index], colorName))
				{
					combos = palettes[index];
					currentIndex = index;
				}
				// Move the next combo
				index++;
				if (index == palettes.length)
					index = 0;
			}
			if (combos == null)
			{
				// Only one combo for this color?
				if (startsWithColor(palettes[currentIndex], colorName))
				{
					combos = palettes[currentIndex];
				}
			}
		}
		// Did we find a combo?
		final String combosFinal = combos;
		// The row is cleared first so an unmatched name leaves it empty and does not keep the
		// previous combo.
		CombosColorPanel.this.comboRow.removeAll();
		if (combosFinal == null)
		{
			// Nothing to display
			CombosColorPanel.this.comboLabel.setText("");
			CombosColorPanel.this.addAllButton.setEnabled(false);
		}
		else
		{
			Border border = BorderFactory.createLineBorder(Color.BLACK, 1);
			Dimension d = new Dimension(30, 30);
			BasicButtonUI ui = new BasicButtonUI();
			StringTokenizer st = new StringTokenizer(combosFinal, "|");

			CombosColorPanel.this.comboRow.add(Box.createHorizontalGlue());
			while (st.hasMoreTokens())
			{
				// Retrieve color name
				String name = st.nextToken();
				// BLANK becomes a fixed 30×30 spacer, keeping the same spacing as a swatch.
				if ("BLANK".equals(name))
				{
					JPanel blank = new JPanel();
					blank.setPreferredSize(d);
					blank.setMinimumSize(d);
					blank.setMaximumSize(d);
					blank.setOpaque(true);
					CombosColorPanel.this.comboRow.add(blank);
					CombosColorPanel.this.comboRow.add(Box.createHorizontalStrut(3));
					continue;
				}
				// Names without a grid swatch are left out of the row, but add-all is still
				// enabled for them.
				Color c = findColorByName(name);
				if (c != null)
				{
					JButton button = new JButton();
					button.setUI(ui);
					button.setBorder(border);
					button.setBackground(c);
					button.setForeground(c);
					button.setPreferredSize(d);
					button.setMinimumSize(d);
					button.setMaximumSize(d);
					button.setContentAreaFilled(false);
					button.setFocusable(false);
					button.setOpaque(true);
					button.setMargin(new Insets(0, 0, 0, 0));
					button.addActionListener(CombosColorPanel.this);
					// This action command makes actionPerformed select the color instead of
					// starting a new combo search.
					button.setActionCommand("COMBOCOLOR");
					button.setToolTipText(name);
					CombosColorPanel.this.comboRow.add(button);
					CombosColorPanel.this.comboRow.add(Box.createHorizontalStrut(3));
				}
				// There are colors to add to favorites
				CombosColorPanel.this.addAllButton.setEnabled(true);
			}

			CombosColorPanel.this.comboRow.add(Box.createHorizontalGlue());
		}
		comboBox.validate();
		comboBox.repaint();
	}

	/**
	 * Sets the target for add-all; it must be called before add-all is clicked.
	 */
	public void showFavorites(FavoritesColorPanel favorites)
	{
		favoritesPanel = favorites;
	}

	/**
	 * split takes a regex, and a bare `|` would be alternation, hence Pattern.quote. For example,
	 * "Red|Blue" matches "red".
	 */
	private boolean startsWithColor(String combo, String colorName)
	{
		return combo.split(Pattern.quote("|"))[0].equalsIgnoreCase(colorName);
	}

	/**
	 * A linear search that returns the first component whose name matches, ignoring case. Blank
	 * panels have no name and never match. Returns null until fillColorPanel has populated the
	 * grid.
	 */
	private Color findColorByName(String colorName)
	{
		Color color = null;
		int count = colorGrid.getComponentCount();
		for (int i = 0; i < count; i++)
		{
			Component comp = colorGrid.getComponent(i);
			String name = comp.getName();
			if (colorName.equalsIgnoreCase(name))
			{
				color = comp.getBackground();
				break;
			}
		}
		return color;
	}

	@Override
	public String getDisplayName()
	{
		return Res.get("CombosPanelName");
	}

	@Override
	public Icon getLargeDisplayIcon()
	{
		return null;
	}

	@Override
	public Icon getSmallDisplayIcon()
	{
		return null;
	}

	@Override
	public void updateChooser()
	{
		// Rebuilds the grid from current settings; the combo row shown below is left as it is.
		fillColorPanel();
	}

}
