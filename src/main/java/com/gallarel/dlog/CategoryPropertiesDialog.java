/*
 * Shows a modal Swing dialog that edits a project section's name, its enabled and overlay flags,
 * two object flags and its page transition. Each constructor builds the controls with buildLayout
 * and packs the dialog. It then loads values either from defaults and the saved "pageTransition"
 * preference or from a given section, locking boxes that the hierarchy forces. Every control's
 * listener calls controlChanged, which enables OK only while the name is not blank. OK, Cancel,
 * Escape and the window's close box all go through close, which records accepted and hides the
 * dialog. Afterwards getNameText and applyTo read the user's choices out of the controls.
 */
package com.gallarel.dlog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class CategoryPropertiesDialog extends javax.swing.JDialog {
	javax.swing.JTextField nameField;
	private javax.swing.JCheckBox enabledBox, noMasterObjsBox, noParentObjsBox;
	javax.swing.JButton okButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.JPanel checkboxPanel;
	javax.swing.JCheckBox overlayBox;
	private javax.swing.JPanel transitionPanel;
	/**
	 * Entries come in order from the "Transitions" message, and an entry's position is the number
	 * stored as the section's pageTransition.
	 */
	private javax.swing.JComboBox transitionCombo;
	/**
	 * Arranges the check-box panel as one column of three rows with a 3-pixel vertical gap.
	 */
	private java.awt.GridLayout checkboxLayout;
	private java.awt.GridBagLayout transitionLayout;
	/**
	 * Reset to false on construction and set only by close: true for OK, false for every cancel
	 * path.
	 */
	public boolean accepted;

	public CategoryPropertiesDialog() {
		this(null, null);
	}

	public CategoryPropertiesDialog(java.awt.Frame parentFrame) {
		super(parentFrame);
		nameField = new javax.swing.JTextField();
		enabledBox = new javax.swing.JCheckBox();
		noMasterObjsBox = new javax.swing.JCheckBox();
		noParentObjsBox = new javax.swing.JCheckBox();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		checkboxPanel = new javax.swing.JPanel();
		overlayBox = new javax.swing.JCheckBox();
		transitionPanel = new javax.swing.JPanel();
		transitionCombo = new javax.swing.JComboBox();
		checkboxLayout = new java.awt.GridLayout();
		transitionLayout = new java.awt.GridBagLayout();
		accepted = false;
		try {
			buildLayout();
			// Sizes the window to its laid-out components, replacing the fixed size that
			// buildLayout set.
			pack();
			// Defaults for a new section: enabled, with both object boxes checked.
			enabledBox.setSelected(true);
			noMasterObjsBox.setSelected(true);
			noParentObjsBox.setSelected(true);
			String savedTransition;
			// The saved preference is only a starting choice, and a string that matches no entry
			// leaves the combo's selection unchanged.
			if ((savedTransition = com.gallarel.util.Preferences.getInstance().get("pageTransition")) != null)
				transitionCombo.setSelectedItem(savedTransition);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public CategoryPropertiesDialog(java.awt.Frame parentFrame, com.gallarel.model.ProjectComponent section) {
		super(parentFrame);
		nameField = new javax.swing.JTextField();
		enabledBox = new javax.swing.JCheckBox();
		noMasterObjsBox = new javax.swing.JCheckBox();
		noParentObjsBox = new javax.swing.JCheckBox();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		checkboxPanel = new javax.swing.JPanel();
		overlayBox = new javax.swing.JCheckBox();
		transitionPanel = new javax.swing.JPanel();
		transitionCombo = new javax.swing.JComboBox();
		checkboxLayout = new java.awt.GridLayout();
		transitionLayout = new java.awt.GridBagLayout();
		accepted = false;
		try {
			buildLayout();
			pack();
			nameField.setText(section.getName());
			enabledBox.setSelected(section.isEnabled());
			overlayBox.setSelected(section.hasOverlay());
			// The boxes show the inverse of the stored flags, so masterObjectsOff=true appears as
			// an unchecked box, and applyTo inverts them back.
			noMasterObjsBox.setSelected(!section.getPropertyValueBoolean("masterObjectsOff"));
			noParentObjsBox.setSelected(!section.getPropertyValueBoolean("sectionObjectsOff"));
			// When the parent is the Project itself, the box is forced checked and locked, so
			// applyTo will write sectionObjectsOff=false.
			if (section.getParent() instanceof com.gallarel.model.Project) {
				noParentObjsBox.setSelected(true);
				noParentObjsBox.setEnabled(false);
			}
			// If any ancestor has masterObjectsOff set, the box is disabled and unchecked, whatever
			// the section's own flag.
			for (com.gallarel.model.ProjectComponent superClass = section.getParent(); superClass != null; superClass = superClass.getParent())
				if (superClass.getPropertyValueBoolean("masterObjectsOff")) {
					noMasterObjsBox.setEnabled(false);
					noMasterObjsBox.setSelected(false);
				}

			// Tests for presence first, so a stored 0 is still told apart from an absent value; a
			// stored 3 selects the fourth entry.
			if (section.getPropertyValue("pageTransition") != null) {
				int myTransitionNumber = section.getPropertyValueInt("pageTransition");
				transitionCombo.setSelectedIndex(myTransitionNumber);
			} else {
				String savedTransition;
				// A section with no stored transition starts from the user's saved preference
				// instead.
				if ((savedTransition = com.gallarel.util.Preferences.getInstance().get("pageTransition")) != null)
					transitionCombo.setSelectedItem(savedTransition);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void buildLayout() {
		javax.swing.border.CompoundBorder checkboxBorder = javax.swing.BorderFactory.createCompoundBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(178, 178, 178)), javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
		javax.swing.border.TitledBorder transitionBorder = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(178, 178, 178)), "Transition");
		// Being modal makes setVisible(true) block the caller until close hides the dialog.
		setModal(true);
		setResizable(false);
		setTitle(com.gallarel.util.Messages.get("CatProps"));
		setSize(new Dimension(420, 507));
		// Enter presses OK, but only after OK has been enabled.
		getRootPane().setDefaultButton(okButton);
		java.awt.Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());
		addWindowListener(new CategoryWindowListener(this));
		JLabel namePrompt;
		(namePrompt = new JLabel()).setRequestFocusEnabled(false);
		namePrompt.setLabelFor(nameField);
		namePrompt.setText(com.gallarel.util.Messages.get("CatNameLbl"));
		// Checks the name again after every keystroke, so clearing the field disables OK at once.
		nameField.addKeyListener(new NameKeyListener(this));
		// Selects the whole name on focus, so typing replaces it.
		nameField.addFocusListener(new NameFocusListener(this));
		enabledBox.setText(com.gallarel.util.Messages.get("CatEnabled"));
		enabledBox.addActionListener(new EnabledBoxListener(this));
		overlayBox.setText(com.gallarel.util.Messages.get("CategoryProperties.AddOverlayToSection"));
		overlayBox.addActionListener(new OverlayBoxListener(this));
		noMasterObjsBox.setText(com.gallarel.util.Messages.get("NoMasterObjs"));
		noMasterObjsBox.addActionListener(new NoMasterObjsBoxListener(this));
		noParentObjsBox.setText(com.gallarel.util.Messages.get("NoParentObjs"));
		noParentObjsBox.addActionListener(new NoParentObjsBoxListener(this));
		// OK stays disabled until some control change runs controlChanged with a non-blank name.
		okButton.setEnabled(false);
		okButton.setText(com.gallarel.util.Messages.get("OK"));
		okButton.setDefaultCapable(true);
		okButton.addActionListener(new OkButtonListener(this));
		cancelButton.setText(com.gallarel.util.Messages.get("Cancel"));
		cancelButton.addActionListener(new CancelButtonListener(this));
		CancelAction cancelAction = new CancelAction(this);
		// The action is put on the root pane's map, so the Escape binding below reaches it from
		// whichever child has focus.
		getRootPane().getActionMap().put("close", cancelAction);
		// Escape triggers the "close" action
		getRootPane().getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0), "close");
		javax.swing.JPanel centerPanel;
		(centerPanel = new JPanel()).setLayout(new GridBagLayout());
		checkboxPanel.setBorder(checkboxBorder);
		checkboxPanel.setLayout(checkboxLayout);
		transitionPanel.setBorder(transitionBorder);
		transitionPanel.setLayout(transitionLayout);
		String availableTransitionsText = com.gallarel.util.Messages.get("Transitions");
		String availableTransitionsList[] = com.gallarel.util.UiUtils.splitCsv(availableTransitionsText);
		for (int counter = 0; counter < availableTransitionsList.length; counter++)
			transitionCombo.addItem(availableTransitionsList[counter]);

		// The listener is added only after the list is filled, because the first addItem selects
		// an item and fires an action event, which would otherwise call controlChanged during
		// setup.
		transitionCombo.addActionListener(new TransitionComboListener(this));
		checkboxLayout.setColumns(1);
		checkboxLayout.setRows(3);
		checkboxLayout.setVgap(3);
		centerPanel.add(namePrompt, new GridBagConstraints(0, 0, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 3, 4), 0, 0));
		centerPanel.add(nameField, new GridBagConstraints(0, 1, 2, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 30), 0, 5));
		// The large right inset and the 80-pixel extra width keep the combo narrower than its
		// panel.
		transitionPanel.add(transitionCombo, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 7, 2, 150), 80, 1));
		checkboxPanel.add(overlayBox, null);
		checkboxPanel.add(noMasterObjsBox, null);
		checkboxPanel.add(noParentObjsBox, null);
		javax.swing.Box buttonBox;
		(buttonBox = javax.swing.Box.createHorizontalBox()).add(javax.swing.Box.createGlue(), null);
		buttonBox.add(cancelButton, null);
		buttonBox.add(javax.swing.Box.createHorizontalStrut(5));
		buttonBox.add(okButton, null);
		// Rows 0, 3 and 6 have no empty rows between them in the GridBag, so the three parts stack
		// directly.
		contentPane.add(centerPanel, new GridBagConstraints(0, 0, 2, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		contentPane.add(transitionPanel, new GridBagConstraints(0, 3, 2, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 7, 4, 7), 0, 0));
		contentPane.add(buttonBox, new GridBagConstraints(0, 6, 2, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 10, 10, 10), 212, 0));
	}

	/**
	 * Copies the control state onto section, but not the name, which getNameText returns
	 * separately.
	 */
	public final void applyTo(com.gallarel.model.ProjectComponent section) {
		section.setEnabled(enabledBox.isSelected());
		section.setHasOverlay(overlayBox.isSelected());
		// A box locked by an ancestor's flag is skipped, so the section's own masterObjectsOff
		// stays as it was.
		if (noMasterObjsBox.isEnabled())
			section.setPropertyValueBoolean("masterObjectsOff", !noMasterObjsBox.isSelected());
		// Written even when the box is locked, which for a section directly under the Project
		// stores false.
		section.setPropertyValueBoolean("sectionObjectsOff", !noParentObjsBox.isSelected());
		int myTransitionNumber;
		// Index 0 (the first entry) and -1 (nothing selected) both remove the property, while
		// index 2, for example, stores pageTransition=2.
		if ((myTransitionNumber = transitionCombo.getSelectedIndex()) > 0)
			section.setPropertyValueInt("pageTransition", myTransitionNumber);
		else
			section.removeProperty("pageTransition");
	}

	public final String getNameText() {
		return nameField.getText();
	}

	/**
	 * Any change to a control makes OK available, as long as the name is not blank.
	 */
	final void controlChanged() {
		okButton.setEnabled(nameField.getText().trim().length() > 0);
	}

	/**
	 * Sets accepted before hiding, because hiding a modal dialog lets the blocked setVisible(true)
	 * call return and the caller read the flag.
	 */
	final void close(boolean ok) {
		accepted = ok;
		setVisible(false);
	}

	/**
	 * Treats closing from the title bar as a cancel.
	 */
	static final class CategoryWindowListener extends java.awt.event.WindowAdapter {
		private final CategoryPropertiesDialog dialog;

		CategoryWindowListener(CategoryPropertiesDialog dialog) {
			this.dialog = dialog;
		}

		public final void windowClosing(java.awt.event.WindowEvent e) {
			dialog.close(false);
		}
	}

	static final class NameKeyListener extends java.awt.event.KeyAdapter {
		private final CategoryPropertiesDialog dialog;

		NameKeyListener(CategoryPropertiesDialog dialog) {
			this.dialog = dialog;
		}

		public final void keyReleased(java.awt.event.KeyEvent e) {
			dialog.controlChanged();
		}
	}

	/**
	 * Selecting the text on focus lets a new name simply overwrite the old one.
	 */
	static final class NameFocusListener extends java.awt.event.FocusAdapter {
		private final CategoryPropertiesDialog dialog;

		NameFocusListener(CategoryPropertiesDialog dialog) {
			this.dialog = dialog;
		}

		public final void focusGained(java.awt.event.FocusEvent e) {
			dialog.nameField.selectAll();
		}
	}

	/**
	 * For the check boxes and the transition combo: a change makes OK available.
	 */
	static class ControlChangeListener implements java.awt.event.ActionListener {
		private final CategoryPropertiesDialog dialog;

		ControlChangeListener(CategoryPropertiesDialog dialog) {
			this.dialog = dialog;
		}

		public final void actionPerformed(java.awt.event.ActionEvent e) {
			dialog.controlChanged();
		}
	}

	/**
	 * This subclass and the four below add no behaviour of their own; each only gives one control
	 * a type of its own.
	 */
	static final class EnabledBoxListener extends ControlChangeListener {
		EnabledBoxListener(CategoryPropertiesDialog dialog) {
			super(dialog);
		}
	}

	static final class OverlayBoxListener extends ControlChangeListener {
		OverlayBoxListener(CategoryPropertiesDialog dialog) {
			super(dialog);
		}
	}

	static final class NoMasterObjsBoxListener extends ControlChangeListener {
		NoMasterObjsBoxListener(CategoryPropertiesDialog dialog) {
			super(dialog);
		}
	}

	static final class NoParentObjsBoxListener extends ControlChangeListener {
		NoParentObjsBoxListener(CategoryPropertiesDialog dialog) {
			super(dialog);
		}
	}

	static final class TransitionComboListener extends ControlChangeListener {
		TransitionComboListener(CategoryPropertiesDialog dialog) {
			super(dialog);
		}
	}

	/**
	 * OK is the only path that closes with accepted set to true.
	 */
	static final class OkButtonListener implements java.awt.event.ActionListener {
		private final CategoryPropertiesDialog dialog;

		OkButtonListener(CategoryPropertiesDialog dialog) {
			this.dialog = dialog;
		}

		public final void actionPerformed(java.awt.event.ActionEvent e) {
			dialog.close(true);
		}
	}

	static final class CancelButtonListener implements java.awt.event.ActionListener {
		private final CategoryPropertiesDialog dialog;

		CancelButtonListener(CategoryPropertiesDialog dialog) {
			this.dialog = dialog;
		}

		public final void actionPerformed(java.awt.event.ActionEvent e) {
			dialog.close(false);
		}
	}

	/**
	 * The target of the Escape key binding, which cancels just like the Cancel button.
	 */
	static final class CancelAction extends javax.swing.AbstractAction {
		private final CategoryPropertiesDialog dialog;

		CancelAction(CategoryPropertiesDialog dialog) {
			this.dialog = dialog;
		}

		public final void actionPerformed(java.awt.event.ActionEvent e) {
			dialog.close(false);
		}
	}
}
