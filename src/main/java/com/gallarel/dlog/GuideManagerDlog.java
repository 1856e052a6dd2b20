/*
 * Runs a modal Swing dialog for viewing, adding, editing and removing horizontal and vertical page
 * guide lines in inches, then stores them as comma-separated integer property values on a project
 * component. The constructor builds the layout and fills both lists from the two rulers' current
 * guides, converting stored guide units to inches rounded to hundredths. The inner GuideListener
 * handles the buttons, double-clicks and selection changes, calling promptAddGuide or
 * promptEditGuide to ask for a value through a JOptionPane. promptAddGuide also sets
 * distributeGuides as a side effect, which the listener reads right after the call. On OK the
 * listener converts the list strings back to stored units and sets or removes the "projectGuidesH"
 * and "projectGuidesV" properties on the chosen target.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.Utility;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

/**
 * Guide values live only in the two list models, as inch strings ending in a double-quote
 * character, until OK is pressed, so Cancel drops every edit without touching any project
 * property.
 */
public class GuideManagerDlog extends JDialog {

    /** if prompt exited with OK */
    public boolean success = false;
    /** if the add prompt asked to distribute guides instead of adding a single one */
    private boolean distributeGuides = false;
    /** project or page depending on context */
    private ProjectComponent project;

    /**
     * Opens promptAddGuide for one horizontal guide, with the allowed range taken from the print
     * width.
     */
    private JButton addHorizontalButton;
    /**
     * Opens promptAddGuide for one vertical guide, with the allowed range taken from the print
     * height.
     */
    private JButton addVerticalButton;
    /** list of horizontal page guide setting */
    private JList horizontalGuideList;
    /** list of vertical page guide setting */
    private JList verticalGuideList;
    /** remove horizontal guide values */
    private JButton removeHorizontalButton;
    /** remove vertical guide values */
    private JButton removeVerticalButton;
    /** selects whether to apply changes to the current page only */
    private JCheckBox currentPageOnly;
    /** ok button for dialog */
    private JButton okButton;
    /** cancel button for dialog */
    private JButton cancelButton;

    static {
        Logger.getLogger(PageNumberingDlog.class);
    }

    
    /**
     * Constructs a GuideManagerDlog without a ProjectComponent.
     * 
     * @param parent the parent frame
     */
    public GuideManagerDlog(Frame parent) {
        this(parent, null);
    }
    
    /**
     * Constructs a new GuideManagerDlog with the given ProjectComponent.
     * 
     * @param parent the parent frame
     * @param project the project element whose guidelines are to be edited. To edit the guides of the whole project, pass null.
     */
    public GuideManagerDlog(Frame parent, ProjectComponent project) {
        // Modal, so a caller's setVisible(true) blocks until OK or Cancel hides the dialog, after
        // which success can be read.
        super(parent, true);
        // May be null; the OK handler then writes to the commander's project and ignores the
        // checkbox.
        this.project = project;
        
        // dlog is this same dialog and is used to create the inner GuideListener bound to it.
        GuideManagerDlog dlog = this;

        // set up panels and containers
        JPanel horizontalPanel = new JPanel();
        JScrollPane jScrollPane3 = new JScrollPane();
        horizontalGuideList = new JList();
        JPanel verticalPanel = new JPanel();
        JScrollPane jScrollPane4 = new JScrollPane();
        verticalGuideList = new JList();
        JPanel addButtonsPanel = new JPanel();
        addHorizontalButton = new JButton();
        removeHorizontalButton = new JButton();
        JPanel buttonPanel = new JPanel();
        addVerticalButton = new JButton();
        removeVerticalButton = new JButton();
        JPanel buttonPanel1 = new JPanel();
        currentPageOnly = new JCheckBox();
        cancelButton = new JButton();
        okButton = new JButton();
        
        // One listener instance serves both lists and all six buttons, telling them apart by event
        // source.
        GuideListener listener = dlog.new GuideListener();

        // set up components
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Page Guide Manager");
        // Not resizable, so the size computed by pack below stays fixed.
        setResizable(false);

        horizontalPanel.setBorder(BorderFactory.createTitledBorder("Horizontal Guide Lines"));

        // The list never scrolls sideways, and the vertical scrollbar is shown even when every
        // entry fits.
        jScrollPane3.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane3.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // The model must be a DefaultListModel because populateGuideLists and the listener cast it
        // to add, set and remove entries.
        horizontalGuideList.setModel(new DefaultListModel());
        // Not focusable, but mouse clicks still select rows, and valueChanged keeps the remove
        // button in step with the selection.
        horizontalGuideList.setFocusable(false);
        horizontalGuideList.addMouseListener(listener);
        horizontalGuideList.addListSelectionListener(listener);
        jScrollPane3.setViewportView(horizontalGuideList);

        GroupLayout horizontalPanelLayout = new GroupLayout(horizontalPanel);
        horizontalPanel.setLayout(horizontalPanelLayout);
        horizontalPanelLayout.setHorizontalGroup(
            horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        // The list area defaults to a height of 194; linkSize below makes the vertical panel match
        // this one.
        horizontalPanelLayout.setVerticalGroup(
            horizontalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 194, Short.MAX_VALUE)
        );

        verticalPanel.setBorder(BorderFactory.createTitledBorder("Vertical Guide Lines"));

        jScrollPane4.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane4.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        verticalGuideList.setModel(new DefaultListModel());
        verticalGuideList.setFocusable(false);
        verticalGuideList.addMouseListener(listener);
        verticalGuideList.addListSelectionListener(listener);
        jScrollPane4.setViewportView(verticalGuideList);

        GroupLayout verticalPanelLayout = new GroupLayout(verticalPanel);
        verticalPanel.setLayout(verticalPanelLayout);
        verticalPanelLayout.setHorizontalGroup(
            verticalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane4, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        verticalPanelLayout.setVerticalGroup(
            verticalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 194, Short.MAX_VALUE)
        );

        addHorizontalButton.setText("Add...");
        addHorizontalButton.setFocusable(false);
        addHorizontalButton.addActionListener(listener);

        removeHorizontalButton.setText("Remove");
        // Starts disabled because nothing is selected yet; valueChanged enables it once a row is
        // selected.
        removeHorizontalButton.setEnabled(false);
        removeHorizontalButton.setFocusable(false);
        removeHorizontalButton.addActionListener(listener);

        // Add and Remove sit side by side on a shared baseline, with a right-hand gap of at least
        // 64.
        GroupLayout addButtonsPanelLayout = new GroupLayout(addButtonsPanel);
        addButtonsPanel.setLayout(addButtonsPanelLayout);
        addButtonsPanelLayout.setHorizontalGroup(
            addButtonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(addButtonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(addHorizontalButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(removeHorizontalButton)
                .addContainerGap(64, Short.MAX_VALUE))
        );
        addButtonsPanelLayout.setVerticalGroup(
            addButtonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(addButtonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(addButtonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addHorizontalButton)
                    .addComponent(removeHorizontalButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        addVerticalButton.setText("Add...");
        addVerticalButton.setFocusable(false);
        addVerticalButton.addActionListener(listener);

        removeVerticalButton.setText("Remove");
        removeVerticalButton.setEnabled(false);
        removeVerticalButton.setFocusable(false);
        removeVerticalButton.addActionListener(listener);

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(addVerticalButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(removeVerticalButton)
                .addContainerGap(64, Short.MAX_VALUE))
        );
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addVerticalButton)
                    .addComponent(removeVerticalButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // populateGuideLists checks this box when the page already has its own guides; the OK
        // handler is the only place that reads it.
        currentPageOnly.setText("Apply only to the current page");
        currentPageOnly.setToolTipText("If checked, guide lines will be set specifically for the current page. Otherwise, they will be used for the whole project.");
        currentPageOnly.setFocusable(false);
        currentPageOnly.setRequestFocusEnabled(false);

        cancelButton.setText("Cancel");
        cancelButton.setFocusable(false);
        cancelButton.addActionListener(listener);

        okButton.setText("OK");
        okButton.setFocusable(false);
        okButton.addActionListener(listener);

        GroupLayout buttonPanel1Layout = new GroupLayout(buttonPanel1);
        buttonPanel1.setLayout(buttonPanel1Layout);
        buttonPanel1Layout.setHorizontalGroup(
            buttonPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(currentPageOnly)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 116, Short.MAX_VALUE)
                .addComponent(cancelButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(okButton)
                .addGap(0, 0, 0))
        );
        buttonPanel1Layout.setVerticalGroup(
            buttonPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(buttonPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton)
                    .addComponent(currentPageOnly))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Places the two guide panels side by side with their button rows beneath, and the
        // checkbox and OK/Cancel row across the bottom.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(buttonPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(addButtonsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(horizontalPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(verticalPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(verticalPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(horizontalPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(addButtonsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        // Forces both guide panels to the same height.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {horizontalPanel, verticalPanel});

        horizontalPanel.getAccessibleContext().setAccessibleName("Vertical Guide Lines");

        // pack runs before populateGuideLists fills the lists, so the dialog is sized while both
        // lists are still empty.
        pack();
        
        // populate
        populateGuideLists();
    }

    /**
     * Sets up the dialog buttons and populates the horizontal and vertical guide lists with guides currently on the selected page.
     */
    private void populateGuideLists() {
            // Gives OK and Cancel equal sizes and makes OK the default button, then reads ruler 0
            // into the horizontal list and ruler 1 into the vertical list. Each guide is sorted,
            // scaled to inches, rounded to two decimals and stored with a trailing double-quote,
            // the same string form the listener later parses.
            Utility.equalSizes(new JComponent[] {okButton, cancelButton});
            new SetDialogDefault(this, okButton);

            // Print size in units that, divided by 300, give the inch values shown in the lists.
            Dimension actualSize = ProjectDefines.getMaxPrintSize();

            // prepare horizontal guide lines list
            Ruler hRuler = Builder.mainDialog.getRuler(0);
            int[] guides = hRuler.getPageGuides();
            // If this component already holds its own horizontal guide property, the checkbox
            // starts checked.
            if (project != null) {
                if (project.getPropertyValue("projectGuidesH") != null) {
                    currentPageOnly.setSelected(true);
                }
            }
            if (guides != null) {
                // Sorts the array in place, so the list shows guides in ascending order.
                Arrays.sort(guides);
                DefaultListModel model = (DefaultListModel)this.horizontalGuideList.getModel();

                // Page height in inches, for example 3300 / 300.0 = 11.0.
                double height = actualSize.getHeight() / 300.0;
                for (int guidePoint : guides) {
                    // Stored horizontal guides span 0 to 600 over the page height: a guide at 300
                    // on an 11-inch page gives 300 / 600.0 * 11.0 = 5.5.
                    double inchVal = guidePoint / 600.0 * height;
                    // Rounds to hundredths: 5.4567 becomes Math.round(545.67) / 100 = 5.46.
                    double rounded = Math.round(inchVal * 100) / 100d;
                    model.addElement(rounded + "\"");
                }
            }

            // prepare vertical guide lines list
            Ruler vRuler = Builder.mainDialog.getRuler(1);
            // Reuses the same local array variable for the vertical ruler's guides.
            guides = vRuler.getPageGuides();
            if (project != null) {
                // A vertical guide property alone is also enough to check the box.
                if (project.getPropertyValue("projectGuidesV") != null) {
                    currentPageOnly.setSelected(true);
                }
            }
            if (guides != null) {
                Arrays.sort(guides);
                DefaultListModel model = (DefaultListModel)this.verticalGuideList.getModel();

                double width = actualSize.getWidth() / 300.0;
                for (int guidePoint : guides) {
                    // Vertical guides scale against ProjectDefines.CanvasWidth instead of 600, so
                    // a guide at half of CanvasWidth lands at half the page width in inches.
                    double inchVal = (double) guidePoint / ProjectDefines.CanvasWidth * width;
                    double rounded = Math.round(inchVal * 100) / 100d;
                    model.addElement(rounded + "\"");
                }
            }
    }
    
    /**
     * Prompts the user to add guide lines.
     * 
     * @param maxRange a float representing the maximum size
     * @return Returns a float corresponding to the distance across the page at which the user wants to add a guide,
     * or the number of guides to distribute; 0 if nothing was entered or the dialog was cancelled.
     */
    private float promptAddGuide(float maxRange) {
        // Builds a two-choice panel: a float field for a single guide position, limited to
        // maxRange, and a short integer field for how many evenly spaced guides to add. Choosing a
        // radio button moves focus to its field, and focusing a field selects its radio button.
        // distributeGuides is set only on OK, so a cancelled prompt leaves its previous value, and
        // the caller must read it right after this call.
        PlainDocument doc;
        JRadioButton atInch = new JRadioButton("Add a guide line at inch:");
        JRadioButton distribute = new JRadioButton("Distribute");
        JLabel guides = new JLabel("guides across the page.");
        
        // make sure only one radio button is active
        atInch.setFocusable(false);
        // Radio buttons take no focus, so keyboard focus stays in the text fields.
        distribute.setFocusable(false);
        ButtonGroup group = new ButtonGroup();
        group.add(atInch);
        group.add(distribute);
        
        JTextField atInchField = new JTextField();
        // Rejects keystrokes that would make the position field a non-number or exceed maxRange.
        doc = new FloatLimitDocument(atInchField, maxRange);
        atInchField.setDocument(doc);
        atInchField.setPreferredSize(new Dimension(50, 30));
        atInchField.setMaximumSize(atInchField.getPreferredSize());
        
        Box atInchBox = Box.createHorizontalBox();
        atInchBox.add(atInch);
        atInchBox.add(atInchField);
        atInchBox.add(Box.createHorizontalGlue());
        
        JTextField distributeAmount = new JTextField(2);
        // Limits the count field to two characters that must parse as an integer.
        doc = new IntLimitDocument(atInchField, 2);
        distributeAmount.setDocument(doc);
        distributeAmount.setPreferredSize(new Dimension(30, 30));
        distributeAmount.setMaximumSize(atInchField.getPreferredSize());
        
        Box distributeBox = Box.createHorizontalBox();
        distributeBox.add(distribute);
        distributeBox.add(distributeAmount);
        distributeBox.add(Box.createHorizontalStrut(4));
        distributeBox.add(guides);
        distributeBox.add(Box.createHorizontalGlue());
        
        Box descriptionBox = Box.createHorizontalBox();
        descriptionBox.add(new JLabel("Choose method of creating new guide lines."));
        descriptionBox.add(Box.createHorizontalGlue());
        
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(descriptionBox);
        panel.add(Box.createVerticalStrut(10));
        panel.add(atInchBox);
        panel.add(distributeBox);
        
        FocusListener listener = new FocusListener() {
            public final void focusGained(FocusEvent e) {
                // check which one became active and select appropriate button
                if (e.getComponent() == atInchField) {
                    atInch.setSelected(true);
                } else if (e.getComponent() == distributeAmount) {
                    distribute.setSelected(true);
                }
            }
            public final void focusLost(FocusEvent e) {
                // no processing needed
            }
        };
        
        ActionListener buttonListener = new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                if (e.getSource() == atInch) {
                    atInchField.requestFocus();
                } else {
                    distributeAmount.requestFocus();
                }
            }
        };
        
        atInch.addActionListener(buttonListener);
        distribute.addActionListener(buttonListener);
        atInchField.addFocusListener(listener);
        distributeAmount.addFocusListener(listener);
        
        // The single-guide option is selected by default.
        atInch.setSelected(true);
        
        float distance = 0;
        // Blocks until the user answers; any answer other than OK leaves distance at 0.
        int option = JOptionPane.showConfirmDialog(GuideManagerDlog.this, panel, "Add Guide", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        
        if (option == JOptionPane.OK_OPTION) {
            if (atInch.isSelected()) {
                // Reports the single-guide choice to the caller through the shared field.
                distributeGuides = false;
                
                String value = atInchField.getText();
                if (value != null && value.length() > 0 && !value.equals(".")) {
                    // Empty text or a lone dot leaves the result at 0, which callers treat as
                    // nothing to add.
                    distance = Float.valueOf(value);
                }
            } else {
                // Reports the distribute choice to the caller through the shared field.
                distributeGuides = true;
                
                String value = distributeAmount.getText();
                if (value != null && value.length() > 0) {
                    // The count is returned as a float, and the caller truncates it back to an
                    // int.
                    distance = Float.valueOf(value);
                }
            }
        }
        
        // 0 means nothing is added: the single-guide branch requires distance > 0, and
        // distributing 0 guides makes amount 1, so the loop does not run.
        return distance;
    }
    
    /**
     * Prompts the user for adjusting the guide's position.
     * 
     * @param current a float representing the current guideline position in inches
     * @param maxRange a float representing the maximum size
     * @return Returns a float corresponding to the distance across the page at which the user wants to place the guide,
     * or < 0 if the user did not change the guideline.
     */
    private float promptEditGuide(float current, float maxRange) {
        // Shows one field prefilled with the current position and limited to maxRange. It returns
        // the new position, or -1 when the user cancels or leaves the value unchanged.
        JLabel prompt = new JLabel("Edit the guide line position:");
        
        JTextField value = new JTextField();
        FloatLimitDocument doc = new FloatLimitDocument(value, maxRange);
        value.setDocument(doc);
        value.setPreferredSize(new Dimension(50, 30));
        value.setMaximumSize(value.getPreferredSize());
        // setText passes through FloatLimitDocument.insertString, so the prefilled value is
        // checked against maxRange like typed input.
        value.setText(String.valueOf(current));
        
        Box box = Box.createHorizontalBox();
        box.add(prompt);
        box.add(value);
        box.add(Box.createHorizontalGlue());
        
        // Returns -1 unless the user presses OK and enters a different value.
        float retval = -1;
        int option = JOptionPane.showConfirmDialog(GuideManagerDlog.this, box, "Edit Guide", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (option == JOptionPane.OK_OPTION) {
            String strval = value.getText();
            // An empty field or a lone dot counts as the current value.
            Float distance = strval.length() > 0 && !strval.equals(".") ? Float.valueOf(strval) : current;
            // distance is a Float that unboxes for this comparison, so numerically equal text such
            // as 2.50 against 2.5 still returns -1.
            if (distance != current) {
                retval = distance;
            }
        }
        
        // A typed 0 differs from a nonzero current value and comes back as 0, which the caller's
        // >= 0 check accepts.
        return retval;
    }

// ------------------------------------------------- [ inner classes ] -------------------------------------------------

    final class GuideListener implements ActionListener, MouseListener, ListSelectionListener {

        /** the dialog for which this listener exists */
        private GuideManagerDlog dialog;

        /**
         * Constructs a new GuideListener for the dialog in which it's used.
         */
        GuideListener() {
            // Holds the enclosing dialog; members reached through dialog and those named directly
            // belong to the same instance.
            this.dialog = GuideManagerDlog.this;
        }

        /**
         * Dispatches on the event source: the add and remove buttons change only the list models,
         * Cancel hides the dialog, and OK records success and writes both lists to project
         * properties.
         */
        public final void actionPerformed(ActionEvent event) {
            if (event.getSource() == dialog.addHorizontalButton) {
                // prepare dialog
                float maxRange = ProjectDefines.getMaxPrintSize().width;
                // Upper limit in inches for a horizontal guide; it bounds the typed value and is
                // the span that distributed guides divide.
                float inchDistance = maxRange / 300f;

                // promptAddGuide sets distributeGuides before returning, so the field must be read
                // after this call.
                float distance = dialog.promptAddGuide(inchDistance);
                if (distributeGuides) {
                    // Distributing n guides splits the span into n + 1 equal gaps and places one
                    // guide at each inner boundary.
                    int amount = (int)distance + 1;
                    float delta = inchDistance / amount;
                    // Example: span 8.5 and n = 3 give amount 4 and delta 2.125, rounded to 2.13;
                    // the loop then adds 2.13", 4.26" and 6.39".
                    delta = Math.round(delta * 100) / 100f;
                    DefaultListModel model = (DefaultListModel) dialog.horizontalGuideList.getModel();
                    for (int i = 1; i < amount; i++) {
                        float res = Math.round(delta * i * 100) / 100f;
                        // Skips positions already in the list, comparing them as strings; new
                        // entries are appended at the end, so the list is no longer sorted.
                        if (!model.contains(res + "\"")) {
                            model.addElement(res + "\"");
                        }
                    }
                } else { // add a single guide at the specified position
                    // check if in range
                    if (distance > 0 && distance < inchDistance) {
                        // Reached only for positions strictly between 0 and the span; rounding to
                        // hundredths matches the string form used in the list and in the duplicate
                        // check.
                        distance = Math.round(distance * 100) / 100f;
                        DefaultListModel model = (DefaultListModel) dialog.horizontalGuideList.getModel();
                        if (!model.contains(distance + "\"")) {
                            model.addElement(distance + "\"");
                        }
                    }
                }
            } else if (event.getSource() == dialog.removeHorizontalButton) {
                DefaultListModel model = (DefaultListModel) dialog.horizontalGuideList.getModel();
                int[] selected = dialog.horizontalGuideList.getSelectedIndices();
                // Removes from the highest selected index down, so each removal leaves the smaller
                // indices still to be removed unchanged; getSelectedIndices returns them in
                // ascending order.
                for (int i = selected.length - 1; i >= 0; i--) {
                    model.remove(selected[i]);
                }
            } else if (event.getSource() == dialog.addVerticalButton) {
                // prepare dialog
                float maxRange = ProjectDefines.getMaxPrintSize().height;
                // Vertical guides use the print height as their span; otherwise this branch
                // mirrors the horizontal one.
                float inchDistance = maxRange / 300f;

                float distance = dialog.promptAddGuide(inchDistance);
                if (distributeGuides) {
                    int amount = (int)distance + 1;
                    float delta = inchDistance / amount;
                    delta = Math.round(delta * 100) / 100f;
                    DefaultListModel model = (DefaultListModel) dialog.verticalGuideList.getModel();
                    for (int i = 1; i < amount; i++) {
                        float res = Math.round(delta * i * 100) / 100f;
                        if (!model.contains(res + "\"")) {
                            model.addElement(res + "\"");
                        }
                    }
                } else { // add a single guide at the specified position
                    // check if in range
                    if (distance > 0 && distance < inchDistance) {
                        distance = Math.round(distance * 100) / 100f;
                        DefaultListModel model = (DefaultListModel) dialog.verticalGuideList.getModel();
                        if (!model.contains(distance + "\"")) {
                            model.addElement(distance + "\"");
                        }
                    }
                }
            } else if (event.getSource() == dialog.removeVerticalButton) {
                DefaultListModel model = (DefaultListModel) dialog.verticalGuideList.getModel();
                int[] selected = dialog.verticalGuideList.getSelectedIndices();
                for (int i = selected.length - 1; i >= 0; i--) {
                    model.remove(selected[i]);
                }
            } else if (event.getSource() == dialog.cancelButton) {
                // Hides the dialog without setting success, and nothing from the lists is written.
                setVisible(false);
            } else if (event.getSource() == dialog.okButton) {
                // exit with success
                dialog.success = true;

                // hide the dialog box
                dialog.setVisible(false);
                
                // The commander's project is the default target; a given page replaces it only
                // when the checkbox is checked.
                ProjectComponent guideTarget = Builder.mainDialog.getCommander().project;
                if (project != null) {
                    if (currentPageOnly.isSelected()) {
                        guideTarget = dialog.project;
                    } else {
                        // When saving for the whole project, this component's own guide properties
                        // are cleared and the new values go to the commander's project.
                        project.removeProperty("projectGuidesH");
                        project.removeProperty("projectGuidesV");
                    }
                }

                // move horizontal guide lines from dialog box type to program type
                Dimension maxDimensions = ProjectDefines.getMaxPrintSize();
                // Page height in inches, used to reverse the scaling from populateGuideLists.
                float height = maxDimensions.height / 300f;

                // transfer the list to the application
                DefaultListModel model = (DefaultListModel) dialog.horizontalGuideList.getModel();

                StringBuilder guides = new StringBuilder();
                for (int i = 0, len = model.size(); i < len; i++) {
                    String inString = (String) model.get(i);
                    // Strips the trailing double-quote before parsing.
                    inString = inString.substring(0, inString.length() - 1);

                    float inchVal = Float.valueOf(inString);
                    // Reverses the display conversion: 5.5" on an 11-inch page gives 5.5 * 600 /
                    // 11 = 300.
                    inchVal = inchVal * 600f / height;
                    if (guides.length() > 0) {
                        guides.append(',');
                    }
                            // Math.round on a float returns an int, so stored guide values are
                            // whole numbers.
                            guides.append(Math.round(inchVal));
                }

                // An empty list removes the property instead of storing an empty string.
                if (guides.length() > 0) {
                    guideTarget.setPropertyValue("projectGuidesH", guides.toString());
                } else {
                    guideTarget.removeProperty("projectGuidesH");
                }

                // move vertical guide lines from dialog box type to program type
                float width = maxDimensions.width / 300f;

                // transfer the list to the application
                model = (DefaultListModel) dialog.verticalGuideList.getModel();

                guides = new StringBuilder();
                for (int i = 0, len = model.size(); i < len; i++) {
                    String inString = (String) model.get(i);
                    inString = inString.substring(0, inString.length() - 1);

                    float inchVal = Float.valueOf(inString);
                    // Scales against CanvasWidth, mirroring the vertical display conversion, so
                    // 4.25" on an 8.5-inch page stores half of CanvasWidth.
                    inchVal = inchVal * ProjectDefines.CanvasWidth / width;
                    if (guides.length() > 0) {
                        guides.append(',');
                    }
                            guides.append(Math.round(inchVal));
                }

                // An empty vertical list likewise removes its property.
                if (guides.length() > 0) {
                    guideTarget.setPropertyValue("projectGuidesV", guides.toString());
                } else {
                    guideTarget.removeProperty("projectGuidesV");
                }
            }
        }

        /**
         * Only double-clicks edit; the first click of the pair has already selected the row being
         * edited.
         */
        public final void mouseClicked(MouseEvent event) {
            if (event.getSource() == dialog.horizontalGuideList) {
                if (event.getClickCount() == 2) { // double-click
                    DefaultListModel model = (DefaultListModel) dialog.horizontalGuideList.getModel();
                    int index = horizontalGuideList.getSelectedIndex();
                    if (index < 0) { // nothing selected, e.g. an empty list
                        return;
                    }
                    String valName = (String) model.get(index);
                    // Parses the displayed value without its trailing double-quote.
                    float current = Float.valueOf(valName.substring(0, valName.length() - 1));

                    // prepare dialog
                    float maxRange = ProjectDefines.getMaxPrintSize().width;
                    float inchDistance = maxRange / 300f;

                    // The edit range for a horizontal guide comes from the print width, the same
                    // as when adding one.
                    float distance = dialog.promptEditGuide(current, inchDistance);
                    // -1 from the prompt means no change. A value already in the list is refused,
                    // so an edit cannot create a duplicate string.
                    if (distance >= 0 && !model.contains(distance + "\"")) {
                        model.set(index, distance + "\"");
                    }
                }
            } else if (event.getSource() == dialog.verticalGuideList) {
                if (event.getClickCount() == 2) { // double-click
                    DefaultListModel model = (DefaultListModel) dialog.verticalGuideList.getModel();
                    int index = verticalGuideList.getSelectedIndex();
                    if (index < 0) { // nothing selected, e.g. an empty list
                        return;
                    }
                    String valName = (String) model.get(index);
                    float current = Float.valueOf(valName.substring(0, valName.length() - 1));

                    // prepare dialog
                    float maxRange = ProjectDefines.getMaxPrintSize().height;
                    // The edit range for a vertical guide comes from the print height.
                    float inchDistance = maxRange / 300f;

                    float distance = dialog.promptEditGuide(current, inchDistance);
                    if (distance >= 0 && !model.contains(distance + "\"")) {
                        model.set(index, distance + "\"");
                    }
                }
            }
        }

        public final void mouseEntered(MouseEvent event) {
            // do nothing
        }

        public final void mouseExited(MouseEvent event) {
            // do nothing
        }

        public final void mousePressed(MouseEvent event) {
            // do nothing
        }

        public final void mouseReleased(MouseEvent event) {
            // do nothing
        }

        /**
         * Each remove button stays enabled only while its list has at least one selected row.
         */
        public final void valueChanged(ListSelectionEvent event) {
            if (event.getSource() == dialog.horizontalGuideList) {
                boolean enabled = dialog.horizontalGuideList.getSelectedIndex() >= 0;
                dialog.removeHorizontalButton.setEnabled(enabled);
            } else if (event.getSource() == dialog.verticalGuideList) {
                boolean enabled = dialog.verticalGuideList.getSelectedIndex() >= 0;
                dialog.removeVerticalButton.setEnabled(enabled);
            }
        }

    }

    /**
     * Document that only allows floats up to a certain range.
     */
    final class FloatLimitDocument extends PlainDocument {

        /**
         * Upper bound in inches; the whole field text may never parse to a value above it.
         */
        private final float max;
        /**
         * Supplies the toolkit that sounds the beep when input is rejected.
         */
        private final JTextComponent component;

        /**
         * Constructs a new FloatLimitDocument.
         *
         * @param component the JTextComponent in which this document will be used
         * @param max the maximum size in inches
         */
        public FloatLimitDocument(JTextComponent component, float max) {
            super();
            this.component = component;
            this.max = max;
        }

        /**
         * Accepts an insertion only if the inserted text alone parses as a float and the resulting
         * field text parses to no more than max; a lone dot is let through so decimals can be
         * typed. With max 8.5, typing "8" then "5" would give 85 and is refused, while "8", ".",
         * "5" gives 8.5 and is accepted.
         */
        public final void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

	     // allow setting a single "."
            String content = getText(0, getLength());
            // A dot is allowed only while the field has none; a second dot falls through to the
            // parse below, which fails and beeps.
            if (str.equals(".") && !content.contains(".")) {
                super.insertString(offs, str, a);
                return;
            }

            // check if it's a float
            try {
                // A lone minus sign does not parse, so a negative value cannot be typed one key at
                // a time.
                Float.parseFloat(str);
            } catch (NumberFormatException e) {
                component.getToolkit().beep();
                return;
            }

            // given previous content and the new string, check if new value is over max
            StringBuilder val = new StringBuilder(content);
            // Builds the text as it would look after inserting at offs, so insertions in the
            // middle of the text are checked too.
            val.insert(offs, str);

            try {
                float newVal = Float.parseFloat(val.toString());
                if(newVal > max) {
                    component.getToolkit().beep();
                    return;
                }

                // all right
                super.insertString(offs, str, a);

            } catch (NumberFormatException e) {
                component.getToolkit().beep();
                return;
            }

        }

    }

    /**
     * Document that only allows 2-digit integers.
     */
    final class IntLimitDocument extends PlainDocument {

        /**
         * Set to 2 whatever value the constructor receives.
         */
        private final int maxLength;
        private final JTextComponent component;

        /**
         * Constructs a new IntLimitDocument.
         * 
         * @param component the JTextComponent used for beeping on invalid input
         * @param maxLength the requested number of digits (the limit is always two digits)
         */
        public IntLimitDocument(JTextComponent component, int maxLength) {
            super();
            this.component = component;
            this.maxLength = 2;
        }

        /**
         * Text that would go past maxLength is cut to the room left and a beep sounds; whatever
         * remains must then parse as an int. With "12" already present, typing "3" is cut to an
         * empty string, which fails to parse, so nothing is inserted.
         */
        public final void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            if((getLength() + str.length()) > maxLength) {
                str = str.substring(0, maxLength - getLength());
                component.getToolkit().beep();
            }

            // check if it's an integer
            try {
                // Rejects any non-digit input such as letters or a dot, with a beep.
                Integer.parseInt(str);
            } catch (NumberFormatException e) {
                component.getToolkit().beep();
                return;
            }

            super.insertString(offs, str, a);
        }

    }

}
