package com.gallarel.framework;

import com.gallarel.framework.ui.ccControls.TextControlsInterface;
import com.gallarel.model.TextArtObject;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddTextArtAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The text-art commands of the editing controls: it adds text art, and applies font, size, bold
 * and italic to the text of the text-art object the controls show (see attach). Commands from the
 * text panel's controls go on to the style editor. While the
 * controls are loaded from the object, updating is raised so their listeners leave the object
 * alone.
 */
public class ActionRegistry implements ActionListener {

	public static final ActionRegistry instance = new ActionRegistry();

	/** Action commands of the add, bold and italic buttons. */
	public static final String ADD_TEXT_ART = "AddTextArt";
	public static final String ADD_COMMAND = ADD_TEXT_ART;
	public static final String BOLD = "Bold";
	public static final String BOLD_COMMAND = BOLD;
	public static final String NOT_BOLD = "NotBold";
	public static final String ITALIC = "Italic";
	public static final String ITALIC_COMMAND = ITALIC;
	public static final String NOT_ITALIC = "NotItalic";

	/**
	 * Raised while the controls are set from the model.
	 */
	public static final class UpdateFlag {
		private boolean active;

		public boolean isActive() {
			return active;
		}
	}

	public static final UpdateFlag updating = new UpdateFlag();

	private TextArtObject target;
	private DefaultStyledDocument document;

	public boolean isUpdating() {
		return updating.active;
	}

	public void setUpdating(boolean b) {
		updating.active = b;
	}

	/**
	 * The text-art object whose text the commands change, and its document (null when it has none).
	 */
	public void attach(TextArtObject object, DefaultStyledDocument doc) {
		target = object;
		document = doc;
	}

	/**
	 * The character attributes a bold or italic command sets; empty for any other command.
	 */
	public AttributeSet getAttributes(String command) {
		SimpleAttributeSet set = new SimpleAttributeSet();
		if (BOLD.equals(command) || NOT_BOLD.equals(command)) {
			StyleConstants.setBold(set, BOLD.equals(command));
		} else if (ITALIC.equals(command) || NOT_ITALIC.equals(command)) {
			StyleConstants.setItalic(set, ITALIC.equals(command));
		}
		return set;
	}

	public void setFontSize(int size) {
		SimpleAttributeSet set = new SimpleAttributeSet();
		StyleConstants.setFontSize(set, size);
		apply(set);
	}

	/**
	 * Styled text holds whole point sizes, so the size is rounded to the nearest one.
	 */
	public void setFractionalFontSize(float size) {
		setFontSize(Math.round(size));
	}

	/**
	 * Adds text art for the add command; applies the chosen family for a font list and bold or
	 * italic for those toggles, by their state.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		Object source = e.getSource();
		// The text panel's controls style the plain text that the style editor holds.
		if (source instanceof Component && SwingUtilities.getAncestorOfClass(TextControlsInterface.class, (Component)source) != null) {
			StyleEditor.INSTANCE.actionPerformed(e);
		} else if (ADD_TEXT_ART.equals(command)) {
			ActionFactory.getAction(AddTextArtAction.class).doAction();
		} else if (source instanceof JComboBox) {
			Object family = ((JComboBox)source).getSelectedItem();
			if (family != null) {
				SimpleAttributeSet set = new SimpleAttributeSet();
				StyleConstants.setFontFamily(set, family.toString());
				apply(set);
			}
		} else if ((BOLD.equals(command) || ITALIC.equals(command)) && source instanceof AbstractButton) {
			boolean on = ((AbstractButton)source).isSelected();
			apply(getAttributes(BOLD.equals(command) ? (on ? BOLD : NOT_BOLD) : (on ? ITALIC : NOT_ITALIC)));
		}
	}

	/**
	 * Sets the attributes on the whole text of the attached object and lays it out again.
	 */
	private void apply(AttributeSet set) {
		if (target == null || document == null) {
			return;
		}
		document.setCharacterAttributes(0, document.getLength(), set, false);
		target.setDocument(document);
		target.refreshLayout(false);
	}

	/**
	 * Sets the line spacing of the whole text of the attached object.
	 */
	void setLineSpacing(float spacing) {
		if (target == null || document == null) {
			return;
		}
		SimpleAttributeSet set = new SimpleAttributeSet();
		StyleConstants.setLineSpacing(set, spacing);
		document.setParagraphAttributes(0, document.getLength(), set, false);
		target.setDocument(document);
		target.refreshLayout(false);
	}
}
