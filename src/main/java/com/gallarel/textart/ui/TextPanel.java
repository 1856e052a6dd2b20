/*
 * Builds and runs the text styling side panel. buildLayout arranges buttons, combo boxes, a
 * spinner, formatted fields and sliders on a GridBagLayout. Most controls send their action
 * command to the shared ActionRegistry; the black and white color buttons and the rotate and
 * opacity fields report to this panel and reach the base class through actionPerformed. Selecting
 * a TextObject hands it and its document to the StyleEditor singleton and copies the first
 * character's style into the controls, which the getters then read back. The getters and setters
 * use the controls that buildLayout assigns, so it has to run before any of them.
 */
package com.gallarel.textart.ui;

import com.bric.plaf.BevelButtonUI;
import com.bric.plaf.ShimmerUIEffect;
import com.bric.plaf.ZoomIconUIEffect;
import com.gallarel.framework.ActionRegistry;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.StyleEditor;
import com.gallarel.framework.gallery.TickSlider;
import com.gallarel.framework.gallery.panel.BaseStylePanel;
import com.gallarel.framework.embellish.ShortcutKeyListener;
import com.gallarel.framework.ui.ccControls.TextControlsInterface;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.TextObject;
import com.gallarel.mainwindow.StyleFactory;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.font.TextAttribute;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;

import org.apache.log4j.Logger;

/**
 * Exposes the text controls through TextControlsInterface. The state of the Swing controls is what
 * the getters report, apart from the text color, which is kept in textColor.
 */
public class TextPanel extends BaseStylePanel implements TextControlsInterface {
    private static final Logger logger = Logger.getLogger(TextPanel.class);
    
    /**
     * Lays out eleven rows. Row 0 holds Add, Shape and Shadow side by side, because relative
     * placement keeps them on one row. Row 1 is the font heading and row 2 the font combo. Rows 3
     * to 10 hold, in order: size and spacing, style and alignment, color, the rotate field, the
     * rotate slider, the opacity field, the opacity slider, and Edit/Remove. Each row from 1 down
     * spans three columns so it lines up with the three buttons above.
     */
    @Override
    protected final void buildLayout() {
        // The text color starts as the panel's foreground color. It keeps that value until a
        // selected text object's first character supplies one or setFontColor is called.
        textColor = foregroundColor;
        setLayout(new GridBagLayout());
        setOpaque(false);
    
        ShortcutKeyListener fieldKeyListener = new ShortcutKeyListener(this);
        
        GridBagConstraints gridBagConstraints;
        ActionRegistry actionRegistry = ActionRegistry.instance;
        Insets nullInsets=new Insets(0,0,0,0); 
        // Only the top side is non-zero: components using defaultInsets get 5 pixels above them
        // and 0 on the other three sides.
        Insets defaultInsets=new Insets(5,nullInsets.left,nullInsets.bottom,nullInsets.right);
        Dimension dim;
        
        // Each click reaches two listeners: the registry, which receives "New Text", and the icon
        // zoom effect.
        addButton = StyleFactory.getInstance().createStyledButton("Add", new ImageIcon(this.getClass().getResource("/images/ccControls/addtext1.png")), labelFont, foregroundColor);
        addButton.addActionListener(actionRegistry);
        addButton.setActionCommand("New Text");
        addButton.addActionListener(ZoomIconUIEffect.actionListener);
    
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = defaultInsets;
        add(addButton, gridBagConstraints);

        JPopupMenu popupMenu = new JPopupMenu();
        // Turning off lightweight popups makes this a heavyweight popup, which Swing can draw
        // above heavyweight components.
        popupMenu.setLightWeightPopupEnabled(false);
        JMenuItem letterItem = new JMenuItem(Messages.getString("TextOver"));
        letterItem.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/textover.png")));
        letterItem.addActionListener(actionRegistry);
        // All five menu items send the same command string from the message bundle; only their
        // labels and icons differ.
        letterItem.setActionCommand(Messages.getString("StyleEditor.Edit"));
        popupMenu.add(letterItem);

        letterItem = new JMenuItem(Messages.getString("TextUnder"));
        letterItem.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/textunder.png")));
        letterItem.addActionListener(actionRegistry);
        letterItem.setActionCommand(Messages.getString("StyleEditor.Edit"));
        popupMenu.add(letterItem);

        letterItem = new JMenuItem(Messages.getString("TextOutside"));
        letterItem.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/textoutside.png")));
        letterItem.addActionListener(actionRegistry);
        letterItem.setActionCommand(Messages.getString("StyleEditor.Edit"));
        popupMenu.add(letterItem);

        letterItem = new JMenuItem(Messages.getString("TextInside"));
        letterItem.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/textinside.png")));
        letterItem.addActionListener(actionRegistry);
        letterItem.setActionCommand(Messages.getString("StyleEditor.Edit"));
        popupMenu.add(letterItem);
        popupMenu.addSeparator();
        
        letterItem = new JMenuItem(Messages.getString("RegularText"));
        letterItem.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/textregular.png")));
        letterItem.addActionListener(actionRegistry);
        letterItem.setActionCommand(Messages.getString("StyleEditor.Edit"));
        popupMenu.add(letterItem);
    
        shapeButton = StyleFactory.getInstance().createStyledButton("Shape", new ImageIcon(this.getClass().getResource("/images/ccControls/texttoshape1.png")), labelFont, foregroundColor);
        // Shape has no registry listener. Its menu opens through the mouse adapter, and a click by
        // itself only triggers the zoom effect.
        shapeButton.addMouseListener(new PopupMenuMouseAdapter(this, popupMenu));
        shapeButton.addActionListener(ZoomIconUIEffect.actionListener);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = defaultInsets;
        // Add has no weight, so the spare width of row 0 is split 0.8 to Shape and 0.2 to Shadow.
        // With SOUTHEAST and SOUTHWEST anchors, the two buttons meet where their cells join.
        gridBagConstraints.weightx = 0.8f;
        add(shapeButton, gridBagConstraints);
        
        shadowButton = StyleFactory.getInstance().createStyledButton("Shadow", new ImageIcon(this.getClass().getResource("/images/ccControls/dropshadowtext1.png")), labelFont, foregroundColor);
        shadowButton.addActionListener(actionRegistry);
        shadowButton.setActionCommand("Shadow");
        shadowButton.addActionListener(ZoomIconUIEffect.actionListener);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = defaultInsets;
        gridBagConstraints.weightx = 0.2f;
        add(shadowButton, gridBagConstraints);        
    
        // Only Shape and Shadow are given a common preferred size; Add keeps its own.
        UiUtils.equalizePreferredSize(new JButton[]{shapeButton, shadowButton});        
        
        // Wait until the font list is loaded
        UiUtils.loadUsableFonts();
        // The splash screen shows a fonts message while the font list is still being prepared.
        AppContext.splashMessage(Messages.getString("FB_Fonts"));
        // This spins the building thread until getUsableFonts returns a non-null array, because the
        // font combo box below is filled from it. If the array never arrives, buildLayout never
        // returns.
        while(UiUtils.getUsableFonts() == null) {
            Thread.yield();
        }
        
        // Setup the font name combo
        JLabel label = new JLabel("Select Font");
        label.setHorizontalAlignment(JLabel.CENTER);
        label.setVerticalAlignment(JLabel.BOTTOM);
        label.setFont(labelFont);
        label.setForeground(foregroundColor);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = defaultInsets;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridwidth = 3;
    
        add(label, gridBagConstraints);
        
        // The combo is filled from the array that the loop above waited for. The loader is created
        // and started only after fontComboBox has been assigned.
        fontComboBox = new JComboBox(UiUtils.getUsableFonts());
        fontComboBox.setActionCommand("Font Style");
        fontComboBox.setOpaque(false);
        // Like the other style controls here, the combo never takes keyboard focus.
        fontComboBox.setFocusable(false);
    
        FontNameLoader ffi = new FontNameLoader(this);
        ffi.load();
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.insets = new Insets(0,2,0,2);
    
        add(fontComboBox, gridBagConstraints);
        
        AppContext.splashMessage(Messages.getString("FB_MixPanel2"));
    
        // Font Sizes
        JPanel sizeStylePanel = new JPanel(new GridBagLayout());
        sizeStylePanel.setOpaque(false);
    
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.insets = defaultInsets;
        add(sizeStylePanel, gridBagConstraints);
        
        label = new JLabel("Size:");
        label.setFont(labelFont);
        label.setForeground(foregroundColor);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        // A new GridBagConstraints owns a fresh Insets object, so changing its right value leaves
        // nullInsets and defaultInsets untouched.
        gridBagConstraints.insets.right = 2;
        gridBagConstraints.weightx = 1;
        
        sizeStylePanel.add(label, gridBagConstraints);
    
        // The size list is split from a comma-separated message string. Because the combo is
        // editable, a size the user types becomes the selected item as a String, and getFontSize
        // returns it unchecked.
        String fontSizeArray = Messages.getString("FontSizes");
        String[] carray = UiUtils.splitCsv(fontSizeArray);
        sizeComboBox = new JComboBox(carray);
        sizeComboBox.setActionCommand("Font Size");
        sizeComboBox.setOpaque(false);
        sizeComboBox.setRequestFocusEnabled(false);
        sizeComboBox.setEditable(true);
        sizeComboBox.addActionListener(actionRegistry);
        sizeComboBox.setFont(labelFont);
        sizeComboBox.setForeground(foregroundColor);
    
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(nullInsets.top,nullInsets.left,nullInsets.bottom,10);
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        sizeStylePanel.add(sizeComboBox, gridBagConstraints);
        
        dim = sizeComboBox.getPreferredSize();
        // The width is fixed at 64 pixels and the height is 21 on macOS and 25 elsewhere.
        // Preferred and maximum sizes both receive this dimension.
        dim.width = 64;
        dim.height = UiUtils.isMacOs()?21:25;
        sizeComboBox.setPreferredSize(dim);
        sizeComboBox.setMaximumSize(dim);
        
        
        label = new JLabel("<html><p align=right>Line&nbsp;<br>Spacing:</p></html>");
        label.setFont(labelFont);
        label.setForeground(foregroundColor);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets.right = 2;
        
        sizeStylePanel.add(label, gridBagConstraints);
    
        // useDecimalSpacing chooses the spinner model. The decimal model runs from -3.0 to 3.0 in
        // steps of 0.1 and displays as "0.0". The integer model runs from -30 to 30 in steps of 1
        // and displays as "0". getLineSpacing reads either as a float, so 2 becomes 2.0f and 0.3
        // becomes about 0.3f.
        if (useDecimalSpacing) {
            spacingSpinner = new JSpinner(new SpinnerNumberModel(new Float(0.0), new Float(-3.0), new Float(3.0), new Float(0.1)));
            spacingSpinner.setEditor(new JSpinner.NumberEditor(spacingSpinner, "0.0"));
        }
        else {
            spacingSpinner = new JSpinner(new SpinnerNumberModel(0, -30, 30, 1));
            spacingSpinner.setEditor(new JSpinner.NumberEditor(spacingSpinner, "0"));
        }
    
        spacingSpinner.setOpaque(false);
        spacingSpinner.setFocusable(false);
        spacingSpinner.getEditor().setFocusable(false);
        spacingSpinner.getEditor().setFont(labelFont);
        spacingSpinner.getEditor().setForeground(foregroundColor);
        
        // Spacing changes go to a FontSizeListener built on this panel, not to the registry.
        spacingSpinner.addChangeListener(new FontSizeListener(this));
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        sizeStylePanel.add(spacingSpinner, gridBagConstraints);
        
        // Font Styles
        JPanel standardStylePanel = new JPanel(new GridBagLayout());
        standardStylePanel.setOpaque(false);
    
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.insets = new Insets(2,nullInsets.left,nullInsets.bottom,nullInsets.right);
        add(standardStylePanel, gridBagConstraints);
    
        label = new JLabel("Style");
        label.setHorizontalAlignment(JLabel.CENTER);
        label.setVerticalAlignment(JLabel.BOTTOM);
        label.setFont(labelFont);
        label.setForeground(foregroundColor);
    
        gridBagConstraints = new GridBagConstraints();
        // Both headings span three columns of row 0. "Style" therefore sits over B, U and I, and
        // "Alignment" sits over the three alignment buttons, which fill the next three columns of
        // row 1.
        gridBagConstraints.gridwidth = 3;
    
        standardStylePanel.add(label, gridBagConstraints);
    
        label = new JLabel("Alignment");
        label.setHorizontalAlignment(JLabel.CENTER);
        label.setVerticalAlignment(JLabel.BOTTOM);
        label.setFont(labelFont);
        label.setForeground(foregroundColor);
    
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 3;

        standardStylePanel.add(label, gridBagConstraints);
    
        boldButton = createSegmentButton("B", null);
        boldButton.setFont(boldButton.getFont().deriveFont(Font.BOLD, 18f));
        // The client property marks each button as first, middle or last of its three-button
        // segment; the B/U/I set and the alignment set each use all three values.
        boldButton.putClientProperty("JButton.segmentHorizontalPosition", "first");
        boldButton.setActionCommand("Bold");
        boldButton.addActionListener(actionRegistry);
    
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy=1;
        standardStylePanel.add(boldButton, gridBagConstraints);
        
        Hashtable hashMap = new Hashtable();
        // The attribute map turns underlining on for the U button's own font, and bold 18 point is
        // then derived on top of it, so the letter appears underlined.
        hashMap.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        
        underlineButton = createSegmentButton("U", null);
        underlineButton.setMnemonic(KeyEvent.VK_U);
        underlineButton.setFont(underlineButton.getFont().deriveFont(hashMap).deriveFont(Font.BOLD, 18f));
        underlineButton.putClientProperty("JButton.segmentHorizontalPosition", "middle");
        underlineButton.setActionCommand("Underline");
        underlineButton.addActionListener(actionRegistry);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy=1;
        standardStylePanel.add(underlineButton, gridBagConstraints);
        
        italicButton = createSegmentButton("I", null);
        italicButton.setFont(italicButton.getFont().deriveFont(Font.ITALIC, 18f));
        italicButton.putClientProperty("JButton.segmentHorizontalPosition", "last");
        italicButton.setActionCommand("Italic");
        italicButton.addActionListener(actionRegistry);
       
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy=1;
        standardStylePanel.add(italicButton, gridBagConstraints);
        
        UiUtils.equalizePreferredSize(new JToggleButton[]{boldButton, italicButton});
        
        alignLeftButton = createSegmentButton("", new ImageIcon(this.getClass().getResource("/images/ccControls/alignleft1.png")) );
        alignLeftButton.putClientProperty("JButton.segmentHorizontalPosition", "first");
        alignLeftButton.setActionCommand("Left");
        alignLeftButton.addActionListener(actionRegistry);
        alignLeftButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy=1;
        standardStylePanel.add(alignLeftButton, gridBagConstraints);
        
        alignCenterButton = createSegmentButton("", new ImageIcon(this.getClass().getResource("/images/ccControls/aligncenter1.png")));
        alignCenterButton.putClientProperty("JButton.segmentHorizontalPosition", "middle");
        alignCenterButton.setActionCommand("Center");
        alignCenterButton.addActionListener(actionRegistry);
        alignCenterButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy=1;
        standardStylePanel.add(alignCenterButton, gridBagConstraints);
        
        alignRightButton = createSegmentButton("", new ImageIcon(this.getClass().getResource("/images/ccControls/alignright1.png")));
        alignRightButton.putClientProperty("JButton.segmentHorizontalPosition", "last");
        alignRightButton.setActionCommand("Right");
        alignRightButton.addActionListener(actionRegistry);
        alignRightButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy=1;
        standardStylePanel.add(alignRightButton, gridBagConstraints);
        
        UiUtils.equalizePreferredSize(new JToggleButton[]{alignLeftButton, alignRightButton});
        
        // The group allows at most one alignment button to be selected. Until one is chosen, none
        // is selected, and getAlignment then reports left.
        alignmentGroup = new ButtonGroup();
        alignmentGroup.add(alignLeftButton);
        alignmentGroup.add(alignCenterButton);
        alignmentGroup.add(alignRightButton);
    
        // color
        JPanel colorPanel = new JPanel(new GridBagLayout());
        colorPanel.setOpaque(false);
    
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.insets = defaultInsets;
        add(colorPanel, gridBagConstraints);
    
        label = new JLabel("Color");
        label.setHorizontalAlignment(JLabel.CENTER);
        label.setVerticalAlignment(JLabel.BOTTOM);
        label.setFont(labelFont);
        label.setForeground(foregroundColor);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.gridwidth = 4;
        colorPanel.add(label, gridBagConstraints);
    
        blackButton = StyleFactory.getInstance().createStyledButton("Black", new ImageIcon(this.getClass().getResource("/images/ccControls/blacktext1.png")), labelFont, foregroundColor);
        // Black and White send their commands to this panel instead of the registry.
        // actionPerformed passes them on to the base class, because they are not the font combo.
        blackButton.addActionListener(this);
        blackButton.setActionCommand("BlackText");
        blackButton.putClientProperty("JButton.segmentHorizontalPosition", "first");
        blackButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1;
        colorPanel.add(blackButton, gridBagConstraints);
        
        whiteButton = StyleFactory.getInstance().createStyledButton("White", new ImageIcon(this.getClass().getResource("/images/ccControls/whitetext1.png")), labelFont, foregroundColor);
        whiteButton.addActionListener(this);
        whiteButton.setActionCommand("WhiteText");
        whiteButton.putClientProperty("JButton.segmentHorizontalPosition", "middle");
        whiteButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        colorPanel.add(whiteButton, gridBagConstraints);
        
        changeColorButton = StyleFactory.getInstance().createStyledButton("Change", new ImageIcon(this.getClass().getResource("/images/ccControls/changecolor1.png")), labelFont, foregroundColor);
        changeColorButton.addActionListener(actionRegistry);
        changeColorButton.setActionCommand("NewColor");
        changeColorButton.putClientProperty("JButton.segmentHorizontalPosition",
                                        "middle");
        changeColorButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
    
        colorPanel.add(changeColorButton, gridBagConstraints);
        
        matchColorButton = StyleFactory.getInstance().createStyledButton("Match", new ImageIcon(this.getClass().getResource("/images/ccControls/matchcolor1.png")), labelFont, foregroundColor);
        matchColorButton.addActionListener(actionRegistry);
        matchColorButton.setActionCommand("MatchColor");
        matchColorButton.putClientProperty("JButton.segmentHorizontalPosition", "last");
        matchColorButton.addActionListener(ZoomIconUIEffect.actionListener);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1;
        colorPanel.add(matchColorButton, gridBagConstraints);
        
        UiUtils.equalizePreferredSize(new JButton[]{blackButton, whiteButton, changeColorButton, matchColorButton});
    
        //Rotate field
        label = new JLabel("Rotate");
        label.setHorizontalAlignment(JLabel.CENTER);
        label.setFont(labelFont);
        label.setForeground(foregroundColor);
    
        // One integer format is shared by the rotate and opacity fields. It formats at most three
        // integer digits, which covers -180 to 180 and 0 to 100.
        NumberFormat format = NumberFormat.getIntegerInstance();
        format.setMaximumIntegerDigits(3);
        
        rotateField = new JFormattedTextField(format);
        rotateField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(foregroundColor, 1), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        rotateField.setHorizontalAlignment(JTextField.CENTER);
        rotateField.setValue(new Integer(0));
        rotateField.setFont(labelFont);
        rotateField.setForeground(foregroundColor);
        // Focus and action events from the field come to this panel and go on to the base class;
        // the shortcut listener also sees the keys typed in it.
        rotateField.addFocusListener(this);
        rotateField.addActionListener(this);
        rotateField.addKeyListener(fieldKeyListener);
        dim = rotateField.getPreferredSize();
        dim.width = 30;
        rotateField.setPreferredSize(dim);
    
        JPanel rotatePanel = new JPanel(new GridBagLayout());
        rotatePanel.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The label and the field both land in cell (0,0). The label, added first with relative
        // placement, fills the row and centers its text; the field is anchored to the right edge
        // of the same cell.
        rotatePanel.add(label, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        rotatePanel.add(rotateField, gridBagConstraints);
    
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = defaultInsets;//component spacing
        add(rotatePanel, gridBagConstraints);
        
        // Rotate Slider
        rotateSlider = UiUtils.isWindows() ? new TickSlider() : new JSlider();
        rotateSlider.setMajorTickSpacing(45);
        rotateSlider.setMinorTickSpacing(15);
        rotateSlider.setSnapToTicks(false);
        // The value 0 is set while the slider still has its default range of 0 to 100. Raising the
        // maximum to 180 and then lowering the minimum to -180 keeps 0 valid at every step, so the
        // value never moves.
        rotateSlider.setValue(0);
        rotateSlider.setMaximum(180);
        rotateSlider.setMinimum(-180);
        rotateSlider.setPaintTicks(true);
        rotateSlider.setPaintLabels(true);
        rotateSlider.setOpaque(false);
        rotateSlider.setFocusable(false);
        // The factory receives 90 for the rotate slider; the opacity slider below gets 20.
        StyleFactory.getInstance().setSliderLabels(rotateSlider, labelFont, 90);
        rotateSlider.addChangeListener(new RotationSliderListener(this));
    
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridwidth = 3;
        add(rotateSlider, gridBagConstraints);
    
        //Opacity field
        label = new JLabel("Opacity");
        label.setHorizontalAlignment(JLabel.CENTER);
        label.setFont(labelFont);
        label.setForeground(foregroundColor);
        
        opacityField = new JFormattedTextField(format);
        opacityField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(foregroundColor, 1), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        opacityField.setHorizontalAlignment(JTextField.CENTER);
        opacityField.setValue(new Integer(100));
        opacityField.setFont(labelFont);
        opacityField.setForeground(foregroundColor);
        opacityField.addFocusListener(this);
        opacityField.addActionListener(this);
        opacityField.addKeyListener(fieldKeyListener);
    
        JPanel opacityPanel = new JPanel(new GridBagLayout());
        opacityPanel.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        opacityPanel.add(label, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        opacityPanel.add(opacityField, gridBagConstraints);
    
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.gridwidth = 3;
        add(opacityPanel, gridBagConstraints);
        
        //Opacity Slider
        opacitySlider = UiUtils.isWindows() ? new TickSlider() : new JSlider();
        opacitySlider.setOpaque(false);
        // The range stays at the JSlider default of 0 to 100, so the initial value of 100 matches
        // the opacity field's initial 100.
        opacitySlider.setValue(100);
        opacitySlider.setMajorTickSpacing(10);
        opacitySlider.setMinorTickSpacing(5);
        opacitySlider.setSnapToTicks(false);
        opacitySlider.setPaintLabels(true);
        opacitySlider.setPaintTicks(true);
        opacitySlider.setFocusable(false);
        StyleFactory.getInstance().setSliderLabels(opacitySlider, labelFont, 20);
        opacitySlider.addChangeListener(new OpacitySliderListener(this));
    
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridwidth = 3;
        add(opacitySlider, gridBagConstraints);
        
        // The rotate and opacity fields get one common preferred size, so the fields line up
        // across the two rows.
        UiUtils.equalizePreferredSize(new JFormattedTextField[]{rotateField, opacityField});
        
        //Controls button panel
        JPanel controlsButtonPanel = new JPanel(new GridBagLayout());
        controlsButtonPanel.setOpaque(false);
    
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.insets = new Insets(nullInsets.top,nullInsets.left,5,nullInsets.right);
        add(controlsButtonPanel, gridBagConstraints);

        editButton = StyleFactory.getInstance().createStyledButton("Edit", new ImageIcon(this.getClass().getResource("/images/ccControls/edit1.png")), labelFont, foregroundColor);
        editButton.setActionCommand("Text Edit");
        editButton.addActionListener(actionRegistry);
        editButton.addActionListener(ZoomIconUIEffect.actionListener);
    
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1;
        controlsButtonPanel.add(editButton, gridBagConstraints);
    
        removeButton = StyleFactory.getInstance().createStyledButton("Remove", new ImageIcon(this.getClass().getResource("/images/ccControls/remove1.png")), labelFont, foregroundColor);
        removeButton.setActionCommand("Remove");
        removeButton.addActionListener(actionRegistry);
        removeButton.addActionListener(ZoomIconUIEffect.actionListener);
    
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1;
        controlsButtonPanel.add(removeButton, gridBagConstraints);
        UiUtils.equalizePreferredSize(new JButton[]{editButton, removeButton});
    }


    /**
     * The slider labels of both sliders are rebuilt before the base class receives the new page.
     */
    @Override
    public final void setModel(Page model) {
        StyleFactory.refreshSliderLabels(opacitySlider);
        StyleFactory.refreshSliderLabels(rotateSlider);
        super.setModel(model);
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        // Only the font combo is handled here. It decodes the selected name as "name-PLAIN-14" and
        // checks canDisplayUpTo on the name, which returns -1 only when the font can draw every
        // character of its own name. If the check fails, for example a symbol font that stops at
        // index 0, the combo falls back to the List.font font; otherwise the combo shows itself in
        // the selected font. Every other event source goes to the base class.
        if(ae.getSource().equals(fontComboBox)) { //Font Style
            String name = (String)fontComboBox.getSelectedItem();
            Font font = Font.decode(name+"-PLAIN-14");
            if(font.canDisplayUpTo(name) != -1)
                fontComboBox.setFont(UIManager.getFont("List.font"));
            else
                fontComboBox.setFont(font);
        }
        else
            super.actionPerformed(ae);
    }    
    
    // The text controls the canvas editor reads and sets. The panel has no bullet or tracking
    // control, so text is never bulleted and has no tracking.
    public boolean setSelectedObject(PageObject object) {
        setSelectedElement(object);
        // Returns true for any non-null object, even one that is not text; setSelectedElement then
        // clears the style editor's target for it.
        return object != null;
    }

    /**
     * The style editor styles the text shown here, or none. The controls show the style of the
     * text's first character.
     */
    @Override
    public void setSelectedElement(PageObject element) {
        super.setSelectedElement(element);
        // Any element that is not a TextObject, null included, clears the editor's target with a
        // null list and a null document. It returns without touching the controls, which keep
        // their last values.
        if (!(element instanceof TextObject)) {
            StyleEditor.INSTANCE.setEdit((List<PageObject>) null, null);
            return;
        }
        DefaultStyledDocument doc = ((TextObject) element).readDocument();
        // The editor receives the object and its document before the controls change. A null
        // document still becomes the editor's target, but the controls are then left as they were.
        StyleEditor.INSTANCE.setEdit((TextObject) element, doc);
        if (doc != null) {
            // Character element 0 is the run that contains offset 0, and paragraph element 0
            // supplies the alignment. For example, text starting with 24-point bold puts "24" into
            // the size combo and turns the B toggle on.
            AttributeSet first = doc.getCharacterElement(0).getAttributes();
            setFontFamily(StyleConstants.getFontFamily(first));
            setFontSize(String.valueOf(StyleConstants.getFontSize(first)));
            // These three setters need no processing-event bracket: setSelected on a toggle button
            // fires no ActionEvent, while setSelectedItem on a combo box does.
            setBold(StyleConstants.isBold(first));
            setItalic(StyleConstants.isItalic(first));
            setUnderlined(StyleConstants.isUnderline(first));
            setAlignment(StyleConstants.getAlignment(doc.getParagraphElement(0).getAttributes()));
            // The color is assigned to textColor directly, with the same effect as calling
            // setFontColor.
            textColor = StyleConstants.getForeground(first);
        }
    }

    public void setTextEditObject(PageObject object) {
        setSelectedElement(object);
    }

    public void setTextEditObjects(List<PageObject> objects) {
        // Exactly one object selects that object. Null, an empty list, or two or more objects pass
        // null, which clears the editor's target.
        setSelectedElement(objects != null && objects.size() == 1 ? objects.get(0) : null);
    }

    public void setCurrentPage(ProjectComponent component) {
        // Any component that is not a Page gives the base class a null model.
        setModel(component instanceof Page ? (Page) component : null);
    }

    public int getAlignment() {
        // Center is checked first and then right. Everything else counts as left, including the
        // case where no alignment button is selected.
        return alignCenterButton.isSelected() ? StyleConstants.ALIGN_CENTER : alignRightButton.isSelected() ? StyleConstants.ALIGN_RIGHT : StyleConstants.ALIGN_LEFT;
    }

    /**
     * Any value other than center or right, ALIGN_JUSTIFIED for example, selects the left button.
     */
    public void setAlignment(int alignment) {
        (alignment == StyleConstants.ALIGN_CENTER ? alignCenterButton : alignment == StyleConstants.ALIGN_RIGHT ? alignRightButton : alignLeftButton).setSelected(true);
    }

    public float getLineSpacing() {
        // Either spinner model yields a Number, so the cast holds for both the decimal and the
        // integer mode.
        return ((Number) spacingSpinner.getValue()).floatValue();
    }

    public boolean isBold() {
        return boldButton.isSelected();
    }

    public void setBold(boolean bold) {
        boldButton.setSelected(bold);
    }

    public boolean isUnderlined() {
        return underlineButton.isSelected();
    }

    public void setUnderlined(boolean underlined) {
        underlineButton.setSelected(underlined);
    }

    public boolean isItalic() {
        return italicButton.isSelected();
    }

    public void setItalic(boolean italic) {
        italicButton.setSelected(italic);
    }

    public boolean isBulleted() {
        return false;
    }

    public void setBulleted(boolean bulleted) {
    }

    public String getFontFamily() {
        // The combo is filled from the usable-fonts array, so the selected item is cast straight
        // to String.
        return (String) fontComboBox.getSelectedItem();
    }

    // Showing a value is no command: the style editor ignores the events it fires meanwhile.
    public void setFontFamily(String family) {
        StyleEditor.INSTANCE.setProcessingEvent(true);
        fontComboBox.setSelectedItem(family);
        StyleEditor.INSTANCE.setProcessingEvent(false);
    }

    public String getFontSize() {
        // Because the combo is editable, the result can be typed text that is not in the size
        // list; nothing here checks that it is a number.
        return (String) sizeComboBox.getSelectedItem();
    }

    public void setFontSize(String size) {
        StyleEditor.INSTANCE.setProcessingEvent(true);
        sizeComboBox.setSelectedItem(size);
        StyleEditor.INSTANCE.setProcessingEvent(false);
    }

    public float getTracking() {
        return 0f;
    }

    public void setTracking(Float tracking) {
    }

    public Color getFontColor() {
        // Returns the foreground color from buildLayout until a text selection or setFontColor
        // replaces it.
        return textColor;
    }

    public void setFontColor(Color color) {
        textColor = color;
    }

    /**
     * Makes a toggle button with BevelButtonUI that never takes focus or paints a focus ring, and
     * adds the shared shimmer mouse listener. The icon is set only when one is given; the
     * alignment buttons pass empty text and show just their icons.
     */
    private static JToggleButton createSegmentButton(String text, ImageIcon imageIcon) {
        JToggleButton b = new JToggleButton(text);
        b.setOpaque(false);
        b.setFocusPainted(false);
        b.setFocusable(false);
        b.setUI(new BevelButtonUI());
        b.addMouseListener(ShimmerUIEffect.mouseListener);
        if (imageIcon != null) {
            b.setIcon(imageIcon);
        }
        return b;
    }
}
