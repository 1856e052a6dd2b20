package com.gallarel.renderer;

import com.gallarel.util.Prefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * FontListCellRenderer
 * <p>
 * Description: This class handles rendering of font list's in menus and
 * dialogs. Fonts that have glyphs displayed are drawn in that font in their own
 * name.
 * <p>
 * Fonts that do not have glyphs are displayed in the default LAF font
 * <p>
 * The last of the most recently used fonts is underlined to separate it from the rest.
 */

public class FontListCellRenderer extends DefaultListCellRenderer implements SRFontListRenderer {
	
	 /**
	  * One wrapper panel is reused for every call and holds the renderer only for the row that
	  * ends the recent-font block.
	  */
	 private JPanel wrapperPanel = new JPanel(new BorderLayout());
	 /**
	  * A 2-pixel black line is drawn under the row, with 5 pixels of space below it.
	  */
	 private Border underlineBorder = BorderFactory.createMatteBorder(0, 0, 2, 0, Color.BLACK);
	 private Border paddingBorder = BorderFactory.createEmptyBorder(0, 0, 5, 0);
	   
	/**
	 * Show font in list...
	 * 
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
	 *      java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(final JList list,
			final Object value, final int index, final boolean isSelected,
			final boolean cellHasFocus) {
		// Runs first so that the border set below replaces the one the superclass chose.
		super.getListCellRendererComponent(list, value, index, isSelected,
				cellHasFocus);
		
		if (!(value instanceof String)) {
			return this;
		}
		
		String fontFamily = (String)value;
		// Size 17 plain, in the family named by the list value.
		Font testFont = Font.decode(fontFamily+"-PLAIN-17");
		
		// Use the font itself only if it can display its own name
		if (testFont.canDisplayUpTo(fontFamily) == -1) {
			setFont(testFont);
		} else {
			setFont( UIManager.getFont("List.font") );
		}

		Prefs prefs = Prefs.getInstance();
		String[] fontList = prefs.getPropertyArray("mostRecentFonts");
		
		// Example: with 5 recent fonts, row 4 is underlined. Index -1 is a combo box's display
		// area and is never underlined.
		if (fontList != null && index != -1 && index == fontList.length-1) {
			setBorder(underlineBorder);
			wrapperPanel.removeAll();
			wrapperPanel.add(this, BorderLayout.CENTER);
			wrapperPanel.setBorder(paddingBorder);
			return wrapperPanel;
		}

		return this;
	}
	
}
