/*
 * Builds the property panel for a selected shape as a GridBagLayout of styled buttons, two numeric
 * fields and two sliders laid out in rows 0 to 7. Mat, shadow, paper, change-color and match-color
 * commands go to the static ShapeMenuListener instance. The flip, rotate, edit, reset and remove
 * buttons and both fields report to this panel itself, so it must be an action and focus listener.
 * Each slider gets its own listener built with this panel, and every button also notifies
 * ZoomIconUIEffect's shared listener. onProjectChanged refreshes both sliders' labels and then
 * hands the page to the superclass.
 */
package com.gallarel.textart.ui;

import com.bric.plaf.ZoomIconUIEffect;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddShapeAction;
import com.gallarel.framework.ShapeMenuListener;
import com.gallarel.framework.embellish.ShapePropertiesPanel;
import com.gallarel.framework.embellish.ShortcutKeyListener;
import com.gallarel.framework.gallery.TickSlider;
import com.gallarel.mainwindow.StyleFactory;
import com.gallarel.model.Page;
import com.gallarel.util.UiUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

/**
 * No fields are declared here: the buttons, fields, sliders, labelFont and labelColor that buildUi
 * assigns or reads are inherited from ShapePropertiesPanel.
 */
public final class ShapeToolsPanel extends ShapePropertiesPanel {
    /**
     * Creates and places every control. The order matters, because later steps read things made
     * earlier: the size equalizations, the shared numberFormat and the fonts that fix each field's
     * height.
     */
    @Override
    protected final void buildUi() {
        setLayout(new GridBagLayout());
        // Not opaque, so whatever is behind the panel shows through. Every nested row panel below
        // does the same.
        setOpaque(false);

        // One ShortcutKeyListener instance is shared by the rotation and opacity fields.
        ShortcutKeyListener fieldKeyListener = new ShortcutKeyListener(this);
        ShapeMenuListener shapeMenuListener = ShapeMenuListener.instance;
        // A fresh constraints object is made before nearly every add call, so gridy, weightx or
        // insets left from the previous component don't carry over to the next.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();


        // Created with empty text and no icon because setAction on the next line configures the
        // button from the action. The icon and the "Add" text are set afterwards, so they replace
        // whatever the action supplied.
        addButton = StyleFactory.getInstance().createStyledButton("", null, labelFont, labelColor);
        addButton.setAction(ActionFactory.createAction(AddShapeAction.class));
        addButton.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/addshape1.png")));
        addButton.setText("Add");
        addButton.addActionListener(ZoomIconUIEffect.actionListener);
        // Row 0 uses RELATIVE placement, so Add, Mat and Shadow fall into columns 0, 1 and 2 from
        // left to right.
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        this.add(addButton, gridBagConstraints1);


        matButton = StyleFactory.getInstance().createStyledButton("Mat", new ImageIcon(this.getClass().getResource("/images/ccControls/matshape1.png")), labelFont, labelColor);



        matButton.addActionListener(shapeMenuListener);
        // The listener receives this command string, not the "Mat" caption, so renaming the
        // caption doesn't change what it does.
        matButton.setActionCommand("Outline");
        matButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        this.add(matButton, gridBagConstraints1);



        shadowButton = StyleFactory.getInstance().createStyledButton("Shadow", new ImageIcon(this.getClass().getResource("/images/ccControls/dropshadowshape1.png")), labelFont, labelColor);



        shadowButton.addActionListener(shapeMenuListener);
        shadowButton.setActionCommand("Shadow");
        shadowButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        // weightx 1.0 on the last cell of the row gives it all the spare width, and SOUTHWEST
        // keeps the button at that cell's left edge, next to Mat.
        gridBagConstraints1.weightx = 1.0;
        this.add(shadowButton, gridBagConstraints1);
        UiUtils.equalizePreferredSize(new JButton[]{matButton, shadowButton});
        // Row 1 holds two nested panels. This one, at RELATIVE x, takes column 0 for Mirror and
        // Flip, and the next spans columns 1 and 2 for the rotate buttons.
        JPanel jPanel = new JPanel(new GridBagLayout());
        jPanel.setOpaque(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        this.add(jPanel, gridBagConstraints1);


        horizontalFlipButton = StyleFactory.getInstance().createStyledButton("Mirror", new ImageIcon(this.getClass().getResource("/images/ccControls/mirror1.png")), labelFont, labelColor);



        // Flip and rotate buttons go to this panel's own actionPerformed, which tells them apart
        // by these command strings.
        horizontalFlipButton.addActionListener(this);
        horizontalFlipButton.setActionCommand("Flip Horizontal");
        horizontalFlipButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        jPanel.add(horizontalFlipButton, gridBagConstraints1);


        verticalFlipButton = StyleFactory.getInstance().createStyledButton("Flip", new ImageIcon(this.getClass().getResource("/images/ccControls/flip1.png")), labelFont, labelColor);



        verticalFlipButton.addActionListener(this);
        verticalFlipButton.setActionCommand("Flip Vertical");
        verticalFlipButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        jPanel.add(verticalFlipButton, gridBagConstraints1);
        UiUtils.equalizePreferredSize(new JButton[]{horizontalFlipButton, verticalFlipButton});
        jPanel = new JPanel(new GridBagLayout());
        jPanel.setOpaque(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.weightx = 1.0;
        this.add(jPanel, gridBagConstraints1);


        rotateLeftButton = StyleFactory.getInstance().createStyledButton("90\u00b0 Left", new ImageIcon(this.getClass().getResource("/images/ccControls/rotateleft1.png")), labelFont, labelColor);



        rotateLeftButton.addActionListener(this);
        rotateLeftButton.setActionCommand("Rotate Left");
        // Client properties are plain key/value entries. A look and feel that reads this key can
        // draw Left and Right as one joined control, and others ignore it.
        rotateLeftButton.putClientProperty("JButton.segmentHorizontalPosition", "first");
        rotateLeftButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        // EAST on the left button and WEST on the right, both with weightx 1.0, pushes the pair
        // toward the middle so they meet.
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 1.0;
        jPanel.add(rotateLeftButton, gridBagConstraints1);


        rotateRightButton = StyleFactory.getInstance().createStyledButton("90\u00b0 Right", new ImageIcon(this.getClass().getResource("/images/ccControls/rotateright1.png")), labelFont, labelColor);



        rotateRightButton.addActionListener(this);
        rotateRightButton.setActionCommand("Rotate Right");
        rotateRightButton.putClientProperty("JButton.segmentHorizontalPosition", "last");
        rotateRightButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        jPanel.add(rotateRightButton, gridBagConstraints1);
        // The row 2 panel spans all three columns and holds the Color caption above the Paper,
        // Change and Match buttons.
        jPanel = new JPanel(new GridBagLayout());
        jPanel.setOpaque(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(5, 0, 5, 0);
        this.add(jPanel, gridBagConstraints1);
        JLabel colorLabel = new JLabel("Color");
        // The text is centered horizontally, and BOTTOM keeps the caption against the buttons
        // under it.
        colorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        colorLabel.setVerticalAlignment(SwingConstants.BOTTOM);


        colorLabel.setFont(labelFont);
        colorLabel.setForeground(labelColor);
        gridBagConstraints1 = new GridBagConstraints();
        // With gridx 1 and RELATIVE y the caption lands in row 0, and gridwidth 2 spreads it over
        // columns 1 and 2, above Change and Match but not above Paper.
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.gridwidth = 2;
        jPanel.add(colorLabel, gridBagConstraints1);


        paperButton = StyleFactory.getInstance().createStyledButton("Paper", new ImageIcon(this.getClass().getResource("/images/ccControls/fillshape.png")), labelFont, labelColor);



        paperButton.addActionListener(shapeMenuListener);
        paperButton.setActionCommand("Fill Background");
        paperButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        // Paper, Change and Match each use gridy 1 with RELATIVE x, so they take columns 0, 1 and
        // 2 below the caption.
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 1.0;
        jPanel.add(paperButton, gridBagConstraints1);


        changeColorButton = StyleFactory.getInstance().createStyledButton("Change", new ImageIcon(this.getClass().getResource("/images/ccControls/changecolor1.png")), labelFont, labelColor);



        changeColorButton.addActionListener(shapeMenuListener);
        changeColorButton.setActionCommand("NewColor");
        changeColorButton.putClientProperty("JButton.segmentHorizontalPosition", "first");
        changeColorButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 1.0;
        jPanel.add(changeColorButton, gridBagConstraints1);


        matchColorButton = StyleFactory.getInstance().createStyledButton("Match", new ImageIcon(this.getClass().getResource("/images/ccControls/matchcolor1.png")), labelFont, labelColor);



        matchColorButton.addActionListener(shapeMenuListener);
        matchColorButton.setActionCommand("MatchColor");
        matchColorButton.putClientProperty("JButton.segmentHorizontalPosition", "last");
        matchColorButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        jPanel.add(matchColorButton, gridBagConstraints1);
        UiUtils.equalizePreferredSize(new JButton[]{changeColorButton, paperButton, matchColorButton});
        JLabel rotateLabel = new JLabel("Rotate");
        rotateLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rotateLabel.setFont(labelFont);
        rotateLabel.setForeground(labelColor);
        // One integer format is shared by both fields. Three integer digits is enough to display
        // any rotation from -180 to 180 or any opacity from 0 to 100.
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        numberFormat.setMaximumIntegerDigits(3);
        this.rotationField = new JFormattedTextField(numberFormat);
        this.rotationField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(labelColor, 1), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        this.rotationField.setHorizontalAlignment(SwingConstants.CENTER);
        // Starts at 0 to match the rotation slider's starting value.
        this.rotationField.setValue(new Integer(0));



        rotationField.setFont(labelFont);
        rotationField.setForeground(labelColor);
        // Focus and action events go to this panel's handlers, and keystrokes go to the shared
        // ShortcutKeyListener.
        this.rotationField.addFocusListener(this);
        this.rotationField.addActionListener(this);
        this.rotationField.addKeyListener(fieldKeyListener);
        // Only the width is replaced. The height comes from the current preferred size, which
        // already reflects the font set above, so the font must be set first.
        Dimension fieldSize = this.rotationField.getPreferredSize();
        fieldSize.width = 30;
        this.rotationField.setPreferredSize(fieldSize);
        jPanel = new JPanel(new GridBagLayout());
        jPanel.setOpaque(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        // The label and the field share cell (0,0). The label stretches across with centered text,
        // and the field, kept at its preferred size, sits at the EAST end of the same cell.
        jPanel.add(rotateLabel, gridBagConstraints1);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        jPanel.add(this.rotationField, gridBagConstraints1);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.gridwidth = 3;
        this.add(jPanel, gridBagConstraints1);
        // TickSlider is chosen only when UiUtils reports Windows, and a plain JSlider otherwise.
        // Both go through the same setup below.
        this.rotationSlider = (UiUtils.isWindows() ? new TickSlider() : new JSlider());
        this.rotationSlider.setMajorTickSpacing(45);
        this.rotationSlider.setMinorTickSpacing(15);
        this.rotationSlider.setSnapToTicks(false);
        this.rotationSlider.setValue(0);
        // Once the range is -180 to 180, major ticks every 45 give nine marks (-180, -135, …,
        // 180), with minor marks every 15 between them.
        this.rotationSlider.setMaximum(180);
        this.rotationSlider.setMinimum(-180);
        this.rotationSlider.setPaintTicks(true);
        this.rotationSlider.setPaintLabels(true);
        this.rotationSlider.setOpaque(false);
        // Not focusable, so the slider never takes keyboard focus from the fields.
        this.rotationSlider.setFocusable(false);
        StyleFactory.getInstance().setSliderLabels(this.rotationSlider, labelFont, 90);
        // Rotation changes are handled by a separate listener constructed with this panel.
        this.rotationSlider.addChangeListener(new ShapeRotationSliderListener(this));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.gridwidth = 3;
        this.add(this.rotationSlider, gridBagConstraints1);
        JLabel opacityLabel = new JLabel("Opacity");
        opacityLabel.setHorizontalAlignment(SwingConstants.CENTER);
        opacityLabel.setFont(labelFont);
        opacityLabel.setForeground(labelColor);
        this.opacityField = new JFormattedTextField(numberFormat);
        this.opacityField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(labelColor, 1), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        this.opacityField.setHorizontalAlignment(SwingConstants.CENTER);
        // Starts at 100 to match the opacity slider's starting value set below.
        this.opacityField.setValue(new Integer(100));



        opacityField.setFont(labelFont);
        opacityField.setForeground(labelColor);
        this.opacityField.addFocusListener(this);
        this.opacityField.addActionListener(this);
        this.opacityField.addKeyListener(fieldKeyListener);
        jPanel = new JPanel(new GridBagLayout());
        jPanel.setOpaque(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        jPanel.add(opacityLabel, gridBagConstraints1);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        jPanel.add(this.opacityField, gridBagConstraints1);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.gridwidth = 3;
        this.add(jPanel, gridBagConstraints1);
        // No range is set here. A plain JSlider defaults to 0–100, so setValue(100) puts the thumb
        // at the top and major ticks every 10 give eleven marks.
        this.opacitySlider = (UiUtils.isWindows() ? new TickSlider() : new JSlider());
        this.opacitySlider.setOpaque(false);
        this.opacitySlider.setValue(100);
        this.opacitySlider.setMajorTickSpacing(10);
        this.opacitySlider.setMinorTickSpacing(5);
        this.opacitySlider.setSnapToTicks(false);
        this.opacitySlider.setPaintLabels(true);
        this.opacitySlider.setPaintTicks(true);
        this.opacitySlider.setFocusable(false);
        StyleFactory.getInstance().setSliderLabels(this.opacitySlider, labelFont, 20);
        // Opacity changes go to their own listener, which also receives this panel.
        this.opacitySlider.addChangeListener(new ShapeOpacitySliderListener(this));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.gridwidth = 3;
        this.add(this.opacitySlider, gridBagConstraints1);
        // Runs after both fields exist; rotationField already carries the 30 px width set above.
        UiUtils.equalizePreferredSize(new JComponent[]{this.rotationField, opacityField});
        // Row 7 holds Edit, Reset and Remove across all three columns. The 5 px bottom inset keeps
        // them off the panel's lower edge.
        jPanel = new JPanel(new GridBagLayout());
        jPanel.setOpaque(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(0, 0, 5, 0);
        this.add(jPanel, gridBagConstraints1);


        editPointsButton = StyleFactory.getInstance().createStyledButton("Edit", new ImageIcon(this.getClass().getResource("/images/ccControls/edit1.png")), labelFont, labelColor);



        // No action command is set for these three. When none was set at creation, Swing reports
        // the button text, such as "Edit", as the command.
        editPointsButton.addActionListener(this);
        editPointsButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        // Edit anchored EAST, Reset centered with no weight, and Remove anchored WEST, with weight
        // on both outer cells, keeps the three together in the middle of the row.
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.weightx = 1.0;
        jPanel.add(editPointsButton, gridBagConstraints1);


        resetButton = StyleFactory.getInstance().createStyledButton("Reset", new ImageIcon(this.getClass().getResource("/images/ccControls/reset1.png")), labelFont, labelColor);



        resetButton.addActionListener(this);
        resetButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        jPanel.add(resetButton, gridBagConstraints1);


        removeButton = StyleFactory.getInstance().createStyledButton("Remove", new ImageIcon(this.getClass().getResource("/images/ccControls/remove1.png")), labelFont, labelColor);



        removeButton.addActionListener(this);
        removeButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        jPanel.add(removeButton, gridBagConstraints1);
        UiUtils.equalizePreferredSize(new JButton[]{editPointsButton, resetButton, removeButton});
    }

    /**
     * Refreshes the labels on both sliders first, then passes the page to the superclass's
     * handling.
     */
    @Override
    public final void onProjectChanged(Page shape) {
        StyleFactory.refreshSliderLabels(this.opacitySlider);
        StyleFactory.refreshSliderLabels(this.rotationSlider);
        super.onProjectChanged(shape);
    }
}
