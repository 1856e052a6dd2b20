/*
 * Builds the Swing editor panel for a text-art object. It covers a text area, font choice,
 * rotation and opacity controls, and five collapsible sub-panes for fill, stroke, shadow, bevel
 * and shape. buildMainPanel drives construction top to bottom, calling the other build methods,
 * which store their controls, sliders and swatch painters in inherited fields for the superclass
 * to read and update. Listeners are either this panel or small listener objects constructed with
 * it. actionPerformed previews the chosen font and applies texture selections, then always hands
 * the event to the superclass. Sub-pane title colours are pushed into UIManager only while those
 * panes are created. The overrides of enableFillControls, enableStrokeControls and applyTarget
 * also toggle the texture combo and the two "Change:" captions, which exist only in this subclass.
 */
package com.gallarel.textart.ui;

import com.bric.plaf.BevelButtonUI;
import com.bric.plaf.ZoomIconUIEffect;
import com.gallarel.framework.ActionRegistry;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Application;
import com.gallarel.framework.gallery.TickSlider;
import com.gallarel.framework.embellish.FieldFocusListener;
import com.gallarel.framework.embellish.FieldKeyListener;
import com.gallarel.framework.embellish.BevelEnableListener;
import com.gallarel.framework.embellish.BevelHeightListener;
import com.gallarel.framework.embellish.BevelSoftnessListener;
import com.gallarel.framework.embellish.FillEnableListener;
import com.gallarel.framework.embellish.FillOpacityListener;
import com.gallarel.framework.embellish.RotationChangeListener;
import com.gallarel.framework.embellish.ShadowBlurListener;
import com.gallarel.framework.embellish.ShadowEnableListener;
import com.gallarel.framework.embellish.ShadowOffsetXListener;
import com.gallarel.framework.embellish.ShadowOffsetYListener;
import com.gallarel.framework.embellish.ShadowOpacityListener;
import com.gallarel.framework.embellish.ShearYListener;
import com.gallarel.framework.embellish.StrokeEnableListener;
import com.gallarel.framework.embellish.StrokeOpacityListener;
import com.gallarel.framework.embellish.StrokeTypeRenderer;
import com.gallarel.framework.embellish.StrokeWidthListener;
import com.gallarel.framework.embellish.FillTypeRenderer;
import com.gallarel.framework.embellish.RotationFocusListener;
import com.gallarel.framework.ui.ccControls.TextArtControls;
import com.gallarel.mainwindow.StyleFactory;
import com.gallarel.model.PageObject;
import com.gallarel.model.TextArtObject;
import com.gallarel.model.TextArtObject.BEVEL_SHAPE;
import com.gallarel.model.TextArtObject.FILL_TYPE;
import com.gallarel.model.TextArtObject.SHAPE_TYPE;
import com.gallarel.model.TextArtObject.STROKE_FILL_TYPE;
import com.gallarel.model.TextArtObject.TEXTURE_FILTER;
import com.gallarel.util.Messages;
import com.gallarel.util.Preferences;
import com.gallarel.util.UiUtils;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.painter.AbstractLayoutPainter.VerticalAlignment;
import org.jdesktop.swingx.painter.ImagePainter;
import org.jdesktop.swingx.painter.PainterIcon;
import org.jdesktop.swingx.painter.RectanglePainter;

/**
 * The class-wide suppression covers the raw types used here, such as the raw ListCellRenderer
 * constructor parameter and the raw textureCombo field.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class TextArtEditorPanel
        extends TextArtControls {

    // The only texture picker; its selections reach applyTextureFilter through actionPerformed. It
    // stays null until buildTexturePanel runs, and selectTextureCell, enableFillControls and
    // applyTarget all dereference it, so the panel must be built before any of them is called.
    private JComboBox textureCombo;
    // Caption beside the fill cards, held in a field so enableFillControls and applyTarget can
    // grey it out together with the fill controls.
    private JLabel fillChangeLabel;
    // Caption beside the stroke cards, held in a field so enableStrokeControls and applyTarget can
    // grey it out with the stroke controls.
    private JLabel strokeChangeLabel;

    // Filled by resource injection under the given key. It is read only in buildMainPanel, where
    // it briefly replaces the look-and-feel task pane title gradient, so injection must have
    // happened before the panel is built.
    @InjectedResource(key = "CCTextArt.subPaneGradientStart")
    Color subPaneGradientStart;
    @InjectedResource(key = "CCTextArt.subPaneGradientEnd")
    Color subPaneGradientEnd;

    // The host is cast to AppFrame before it reaches the superclass, so passing any other
    // Application implementation throws ClassCastException here. The renderer is forwarded as is.
    public TextArtEditorPanel(Application host, final ListCellRenderer renderer) {
        super((AppFrame) host, renderer);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Font preview: the combo's own font becomes the picked family at plain 14 pt, so
        // "Georgia" decodes as "Georgia-PLAIN-14". canDisplayUpTo returns -1 only when the font
        // can draw every character of its own name. For a font that cannot, such as a symbol font
        // without Latin glyphs, the combo falls back to the look-and-feel list font so its text
        // stays readable.
        if (e.getSource().equals(fontCombo)) {
            String family = (String) fontCombo.getSelectedItem();
            Font font = Font.decode(family + "-PLAIN-14");
            if (font.canDisplayUpTo(family) == -1) {
                fontCombo.setFont(font);
            } else {
                fontCombo.setFont(UIManager.getFont("List.font"));
            }
        } else if (e.getSource().equals(textureCombo)) {
            // While ActionRegistry.updating is active, texture selections are not applied.
            // selectTextureCell sets the combo from code, and a changed selection fires an action
            // event, so without this guard a programmatic refresh would feed back into
            // applyTextureFilter as if the user had chosen it.
            if (!ActionRegistry.updating.isActive()) {
                TEXTURE_FILTER filter =
                        (TEXTURE_FILTER) textureCombo.getSelectedItem();
                // getSelectedItem is null when the combo has no selection; nothing is applied in
                // that case.
                if (filter != null) {
                    applyTextureFilter(filter);
                }
            }
        }
        // The superclass sees every event, including the font and texture ones just handled.
        // Events from the other controls registered with this panel (style toggles, colour
        // buttons, formatted fields, the other combos) are handled only there.
        super.actionPerformed(e);
    }

    @Override
    protected final JPanel buildMainPanel() {
        // swatchSize must be assigned before the fill, stroke and shadow builders below run. They
        // size their PainterIcons from it, and the gradient swatches scale their paint to a 48 by
        // 32 rectangle taken from it.
        swatchSize = new Dimension(48, 32);
        // mainPanel is a single column of rows: text at 0, font at 1, rotation caption and slider
        // at 2 and 3, opacity caption and slider at 4 and 5, and the Fill, Stroke, Shadow, Bevel
        // and Shape sub-panes at 6 through 10.
        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setOpaque(false);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        JPanel textPanel = new JPanel(new GridBagLayout());
        textPanel.setOpaque(false);
        // The add button sits in column 0 and spans two rows (gridheight 2), so it stands to the
        // left of both the "Text" label and the text area below it.
        addButton = StyleFactory.getInstance().createStyledButton("Add",
                UiUtils.loadIcon("CP_addTextArt"), labelFont, labelColor);
        // The button carries ActionRegistry.ADD_COMMAND and also notifies a DialogOpenListener
        // built with this panel, plus the shared zoom-icon effect listener.
        addButton.setActionCommand(ActionRegistry.ADD_COMMAND);
        addButton.addActionListener(new DialogOpenListener(this));
        addButton.addActionListener(ZoomIconUIEffect.actionListener);


        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridheight = 2;
        gbc.insets = new Insets(0, 0, 0, 5);
        textPanel.add(addButton, gbc);


        JLabel textLabel = new JLabel(Messages.getString("TextArt.textLabel"));
        textLabel.setFont(labelFont);
        textLabel.setForeground(labelColor);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(0, 0, 2, 0);
        textPanel.add(textLabel, gbc);

        // The text listener is attached to this particular DefaultStyledDocument. If another
        // document were later set on textArea, edits in it would no longer reach textListener.
        textListener = createTextListener();
        textArea =
                new JTextArea(new DefaultStyledDocument());
        Document textDocument = textArea.getDocument();
        textDocument.addDocumentListener(textListener);
        JScrollPane scrollPane = new JScrollPane(textArea);
        // Row 1 with weights 1.0 in both directions and BOTH fill, so the scroll pane takes up any
        // spare space in textPanel.
        gbc = new GridBagConstraints();
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(0, 0, 3, 0);
        textPanel.add(scrollPane, gbc);

        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(textPanel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 5, 0);
        mainPanel.add(buildFontPanel(), gbc);

        JLabel rotationLabel = new JLabel("Rotate");
        rotationLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rotationLabel.setFont(labelFont);
        rotationLabel.setForeground(labelColor);
        // Integer-only format limited to three integer digits. When formatting, higher digits are
        // dropped, so 1000 would show as "000". This one instance is shared by the rotation and
        // opacity fields, so changing its settings changes both.
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        numberFormat.setMaximumIntegerDigits(3);
        rotationField = new JFormattedTextField(numberFormat);
        final Border lineBorder = BorderFactory.createLineBorder(labelColor, 1);
        final Border padBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        rotationField.setBorder(BorderFactory.createCompoundBorder(lineBorder,
                padBorder));
        rotationField.setHorizontalAlignment(SwingConstants.CENTER);
        // Starts at 0 to match the slider's initial value below.
        rotationField.setValue(new Integer(0));
        rotationField.setFont(labelFont);
        rotationField.setForeground(labelColor);
        // Rotation has its own focus listener, while the other numeric fields share
        // FieldFocusListener. Action and key events go to this panel and a FieldKeyListener.
        rotationField.addFocusListener(new RotationFocusListener(this));
        rotationField.addActionListener(this);
        rotationField.addKeyListener(new FieldKeyListener(this));
        // Only the width is pinned to 30 px; the height computed for the current font is kept.
        Dimension preferredSize =
                rotationField.getPreferredSize();
        preferredSize.width = 30;
        rotationField.setPreferredSize(preferredSize);

        // The label and field share grid cell (0,0). The label fills the width with centred text,
        // and the field, anchored EAST, overlaps its right end, giving a centred caption with the
        // value box at the right. The same overlay is used for every caption-and-field pair in
        // this class.
        JPanel horizontalPanel = new JPanel(new GridBagLayout());
        horizontalPanel.setOpaque(false);
        gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        horizontalPanel.add(rotationLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;

        horizontalPanel.add(rotationField, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        mainPanel.add(horizontalPanel, gbc);

        // Windows gets the application's TickSlider subclass; other platforms use a plain JSlider.
        rotationSlider = UiUtils.isWindows() ? new TickSlider() : new JSlider();
        rotationSlider.setMajorTickSpacing(45);
        rotationSlider.setMinorTickSpacing(15);
        rotationSlider.setSnapToTicks(false);
        // The value is set to 0 while the default range still applies, and the range is then
        // widened to -180..180, which keeps 0. Major ticks every 45 give nine marks from -180 to
        // 180; minor ticks fall every 15.
        rotationSlider.setValue(0);
        rotationSlider.setMaximum(180);
        rotationSlider.setMinimum(-180);
        rotationSlider.setPaintTicks(true);
        rotationSlider.setPaintLabels(true);
        rotationSlider.setOpaque(false);
        // Not focusable, so dragging the slider does not pull keyboard focus away from the text
        // area or a field being edited.
        rotationSlider.setFocusable(false);
        host.getUiStyler().setSliderLabels(rotationSlider, labelFont, 90);
        rotationSlider.addChangeListener(
                new RotationChangeListener(this));

        gbc = new GridBagConstraints();
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(rotationSlider, gbc);

        JLabel opacityLabel = new JLabel("Opacity");
        opacityLabel.setHorizontalAlignment(SwingConstants.CENTER);
        opacityLabel.setFont(labelFont);
        opacityLabel.setForeground(labelColor);
        // Reuses the same three-digit integer format as rotationField; starts at 100 to match the
        // opacity slider.
        opacityField = new JFormattedTextField(numberFormat);
        opacityField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(labelColor, 1),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        opacityField.setHorizontalAlignment(SwingConstants.CENTER);
        opacityField.setValue(new Integer(100));
        opacityField.setFont(labelFont);
        opacityField.setForeground(labelColor);
        opacityField.addFocusListener(new FieldFocusListener(this));
        opacityField.addActionListener(this);
        opacityField.addKeyListener(new FieldKeyListener(this));

        horizontalPanel = new JPanel(new GridBagLayout());
        horizontalPanel.setOpaque(false);
        gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        horizontalPanel.add(opacityLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;

        horizontalPanel.add(opacityField, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        mainPanel.add(horizontalPanel, gbc);

        // No minimum or maximum is set, so the range is the slider class's default (0 to 100 for
        // JSlider), and 100 is the starting value.
        opacitySlider = UiUtils.isWindows() ? new TickSlider() : new JSlider();
        opacitySlider.setOpaque(false);
        opacitySlider.setValue(100);
        opacitySlider.setMajorTickSpacing(10);
        opacitySlider.setMinorTickSpacing(5);
        opacitySlider.setSnapToTicks(false);
        opacitySlider.setPaintLabels(true);
        opacitySlider.setPaintTicks(true);
        opacitySlider.setFocusable(false);
        host.getUiStyler().setSliderLabels(opacitySlider, labelFont, 20);
        opacitySlider.addChangeListener(
                new ImageOpacitySliderListener(this));

        gbc = new GridBagConstraints();
        gbc.gridy = 5;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(opacitySlider, gbc);

        UiUtils.equalizePreferredSize(new JComponent[]{opacityField, rotationField});


        // JXTaskPane takes its title gradient from these UIManager keys when each pane's UI is
        // installed at construction. The current values are saved so they can be put back once the
        // sub-panes exist.
        Color titleStart = UIManager.getColor(
                "TaskPane.titleBackgroundGradientStart");
        Color titleEnd = UIManager.getColor(
                "TaskPane.titleBackgroundGradientEnd");
        // Sub-panes get their own title gradient.
        UIManager.put("TaskPane.titleBackgroundGradientStart",
                subPaneGradientStart);
        UIManager.put("TaskPane.titleBackgroundGradientEnd",
                subPaneGradientEnd);




        // Each sub-pane is built through createTaskPane and placed in its own row with 2 px side
        // insets; the shared Insets object is only read by GridBagLayout.
        JXTaskPane fillSubTaskPane = createTaskPane("Fill");
        fillSubTaskPane.add(buildFillPanel());
        Insets subPaneInsets = new Insets(0, 2, 0, 2);
        gbc = new GridBagConstraints();
        gbc.gridy = 6;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = subPaneInsets;
        mainPanel.add(fillSubTaskPane, gbc);


        JXTaskPane strokeSubTaskPane = createTaskPane("Stroke");
        strokeSubTaskPane.add(buildStrokePanel());
        gbc = new GridBagConstraints();
        gbc.gridy = 7;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = subPaneInsets;
        mainPanel.add(strokeSubTaskPane, gbc);


        JXTaskPane shadowSubTaskPane = createTaskPane("Shadow");
        shadowSubTaskPane.add(buildShadowPanel());
        gbc = new GridBagConstraints();
        gbc.gridy = 8;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = subPaneInsets;
        mainPanel.add(shadowSubTaskPane, gbc);


        JXTaskPane bevelSubTaskPane = createTaskPane("Bevel");
        bevelSubTaskPane.add(buildBevelPanel());
        gbc = new GridBagConstraints();
        gbc.gridy = 9;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = subPaneInsets;
        mainPanel.add(bevelSubTaskPane, gbc);

        JXTaskPane shapeSubTaskPane = createTaskPane("Shape");
        shapeSubTaskPane.add(buildShapePanel());
        gbc = new GridBagConstraints();
        gbc.gridy = 10;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = subPaneInsets;
        mainPanel.add(shapeSubTaskPane, gbc);




        // Restore the original colors.
        UIManager.put("TaskPane.titleBackgroundGradientStart",
                titleStart);
        UIManager.put("TaskPane.titleBackgroundGradientEnd",
                titleEnd);



        return mainPanel;
    }

    // Creates a titled, collapsible sub-pane whose open or closed state is read from preferences
    // under "TextArt.collapse." plus the title. Renaming a title therefore loses the stored state
    // for that pane.
    private JXTaskPane createTaskPane(String title) {
        JXTaskPane taskPane = new JXTaskPane();
        taskPane.setOpaque(false);
        JComponent paneContentPane = (JComponent) taskPane.getContentPane();
        // The content border draws 1 px lines on the left, right and bottom only, since the title
        // bar closes the top; 2 px of padding sits inside the sides.
        Border matteBorder = BorderFactory.createMatteBorder(0, 1, 1, 1,
                UIManager.getColor("TaskPane.borderColor"));
        Border emptyBorder =
                BorderFactory.createEmptyBorder(0, 2, 0, 2);
        paneContentPane.setBorder(
                BorderFactory.createCompoundBorder(
                        matteBorder, emptyBorder));
        taskPane.setTitle(title);
        taskPane.setFocusable(false);
        // Panes start collapsed unless a stored value exists. Boolean.parseBoolean is true only
        // for "true" in any case, so a stored "TRUE" keeps the pane collapsed, while "yes" or any
        // other text opens it.
        boolean collapse = true;
        String storedCollapse =
                Preferences.getInstance().get("TextArt.collapse." + title);
        if (storedCollapse != null) {
            collapse = Boolean.parseBoolean(storedCollapse);
        }
        taskPane.setCollapsed(collapse);
        // Listens for changes to the pane's animationState property and passes them to a
        // TaskPaneCollapseListener built with this panel.
        taskPane.addPropertyChangeListener("animationState",
                new TaskPaneCollapseListener(this));
        return taskPane;
    }

    @Override
    protected final JPanel buildFontPanel() {
        // The font panel is three columns. Rows 0 and 1 hold the caption and font combo across all
        // three; row 2 holds size, line spacing and the bold/italic pair.
        JPanel fontPanel = new JPanel(new GridBagLayout());
        fontPanel.setOpaque(false);

        final JLabel fontLabel = new JLabel("Select Font");
        fontLabel.setFont(labelFont);
        fontLabel.setForeground(labelColor);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridwidth = 3;
        gbc.insets = new Insets(0, 0, 2, 0);
        fontPanel.add(fontLabel, gbc);

        // Items are the names returned by UiUtils.getUsableFonts. fontRenderer is an inherited
        // renderer set on the combo.
        fontCombo = new JComboBox<>(UiUtils.getUsableFonts());
        fontCombo.setRenderer(fontRenderer);
        fontCombo.setActionCommand("Font Style");
        fontCombo.setOpaque(false);
        fontCombo.setFocusable(false);
        fontCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The last font name stored in preferences, or "Arial" when none is stored.
        String fontName =
                Preferences.getInstance().get("fontName");
        if (fontName == null) {
            fontName = "Arial";
        }
        // The combo is drawn in the chosen font, and setPrototypeDisplayValue sizes it to that
        // name's width. Because this is not an editable combo, setSelectedItem does nothing if the
        // name is not among the items. The listener is added only after selection, so this initial
        // setup does not run actionPerformed.
        Font font = Font.decode(fontName + "-PLAIN-14");
        fontCombo.setFont(font);
        fontCombo.setPrototypeDisplayValue(fontName);
        fontCombo.setSelectedItem(fontName);
        fontCombo.addActionListener(this);

        gbc = new GridBagConstraints();
        gbc.gridy = 1;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0, 0, 5, 0);
        fontPanel.add(fontCombo, gbc);

        JLabel sizeLabel = new JLabel("Size");
        sizeLabel.setFont(labelFont);
        sizeLabel.setForeground(labelColor);
        Box box1 = Box.createHorizontalBox();
        box1.add(sizeLabel);

        // Sizes come from the comma-separated "FontSizes" message, and the combo is editable, so
        // users can type a size that is not in the list.
        sizeCombo = new JComboBox<>(
                UiUtils.splitCsv(Messages.getString("FontSizes")));
        sizeCombo.setOpaque(false);
        sizeCombo.setRequestFocusEnabled(false);
        sizeCombo.setEditable(true);
        sizeCombo.addActionListener(this);
        sizeCombo.setForeground(labelColor);
        // Preferred width pinned to 64 px, keeping the height.
        Dimension size = sizeCombo.getPreferredSize();
        size.width = 64;
        sizeCombo.setPreferredSize(size);
        DefaultListCellRenderer cellRenderer = new DefaultListCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        sizeCombo.setRenderer(cellRenderer);
        // The editor component depends on the look and feel's ComboBoxEditor, so right alignment
        // is applied only when that component is a JTextField.
        Component editorComponent = sizeCombo.getEditor().getEditorComponent();
        if (editorComponent instanceof JTextField) {
            ((JTextField) editorComponent).setHorizontalAlignment(
                    SwingConstants.RIGHT);
        }

        Box box2 = Box.createVerticalBox();
        box2.add(box1);
        // The gap between caption and combo is 8 px on Windows and 4 px elsewhere; the
        // line-spacing column uses the same gap so the two rows line up.
        box2.add(Box.createVerticalStrut(UiUtils.isWindows() ? 8 : 4));
        box2.add(sizeCombo);

        gbc = new GridBagConstraints();
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0, 2, 0, 5);
        fontPanel.add(box2, gbc);

        JLabel leadingLabel = new JLabel("Line Spacing");
        leadingLabel.setFont(labelFont);
        leadingLabel.setForeground(labelColor);
        Box hbox = Box.createHorizontalBox();
        hbox.add(leadingLabel);
        // Float model from -10.0 to 10.0 in steps of 0.1, starting at 0.0.
        lineSpacingSpinner = new JSpinner(
                new SpinnerNumberModel(
                        new Float(0.0),
                        new Float(-10.0),
                        new Float(10.0),
                        new Float(0.1)));
        // The "0.0" pattern shows one decimal, so float rounding in the stored value, such as a
        // sum near 0.3, is displayed as 0.3.
        lineSpacingSpinner.setEditor(new JSpinner.NumberEditor(lineSpacingSpinner, "0.0"));
        lineSpacingSpinner.setOpaque(false);
        lineSpacingSpinner.setFocusable(false);
        // Neither the spinner nor its editor takes focus. Its changes reach the model only through
        // the ValueSliderListener added below.
        lineSpacingSpinner.getEditor().setFocusable(false);
        lineSpacingSpinner.getEditor().setForeground(labelColor);
        lineSpacingSpinner.addChangeListener(new ValueSliderListener(this));
        // Narrowed by 10 px, and the maximum is set to the same size so the enclosing vertical Box
        // cannot stretch it wider.
        size = lineSpacingSpinner.getPreferredSize();
        size.width -= 10;
        lineSpacingSpinner.setPreferredSize(size);
        lineSpacingSpinner.setMaximumSize(size);

        Box vBox = Box.createVerticalBox();
        vBox.add(hbox);
        vBox.add(Box.createVerticalStrut(UiUtils.isWindows() ? 8 : 4));
        vBox.add(lineSpacingSpinner);

        gbc = new GridBagConstraints();
        gbc.gridy = 2;
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0, 0, 0, 5);
        gbc.anchor = GridBagConstraints.NORTH;
        fontPanel.add(vBox, gbc);

        JLabel styleLabel = new JLabel("Style");
        styleLabel.setFont(labelFont);
        styleLabel.setForeground(labelColor);

        // One BevelButtonUI instance is installed on both toggles.
        BevelButtonUI buttonUi = new com.bric.plaf.BevelButtonUI();

        boldToggle = new JToggleButton("B");
        boldToggle.setUI(buttonUi);
        boldToggle.setFont(
                boldToggle.getFont().deriveFont(Font.BOLD, 18f));
        boldToggle.setOpaque(false);
        boldToggle.setFocusPainted(false);
        // Client properties mark the two toggles as the left and right ends of one segmented
        // group, for a UI that reads this key. The toggles use ActionRegistry's bold and italic
        // commands and report to this panel, whose actionPerformed passes them to the superclass.
        boldToggle.putClientProperty(
                "JButton.segmentHorizontalPosition", "left");
        boldToggle.setActionCommand(ActionRegistry.BOLD_COMMAND);
        boldToggle.addActionListener(this);
        boldToggle.addMouseListener(StyleFactory.hoverListener);

        italicToggle = new JToggleButton("I");
        italicToggle.setUI(buttonUi);
        italicToggle.setFont(
                italicToggle.getFont().deriveFont(Font.ITALIC, 18f));
        italicToggle.setOpaque(false);
        italicToggle.setFocusPainted(false);
        italicToggle.putClientProperty(
                "JButton.segmentHorizontalPosition", "right");
        italicToggle.setActionCommand(ActionRegistry.ITALIC_COMMAND);
        italicToggle.addActionListener(this);
        italicToggle.addMouseListener(StyleFactory.hoverListener);
        // Bold and italic are passed together to UiUtils.equalizePreferredSize after both have
        // their bold or italic 18 pt fonts.
        UiUtils.equalizePreferredSize(new JComponent[]{boldToggle, italicToggle});

        // Small grid: "Style" spans both columns in row 0, with bold and italic side by side in
        // row 1.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        gbc = new GridBagConstraints();
        gbc.gridwidth = 2;
        panel.add(styleLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 1;
        panel.add(boldToggle, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        panel.add(italicToggle, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 2;
        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        fontPanel.add(panel, gbc);

        return fontPanel;
    }

    @Override
    protected final JPanel buildShapePanel() {
        // Vertical BoxLayout; every child is given LEFT_ALIGNMENT so BoxLayout lines their left
        // edges up.
        JPanel shapePanel = new JPanel();
        shapePanel.setOpaque(false);
        shapePanel.setLayout(new BoxLayout(shapePanel, BoxLayout.Y_AXIS));

        // Shape is off by default; the checkbox reports changes to an ArcToggleListener built with
        // this panel.
        shapeEnabledBox = new JCheckBox("Enable Shape");
        shapeEnabledBox.setSelected(false);
        shapeEnabledBox.setForeground(labelColor);
        shapeEnabledBox.setFont(labelFont);
        shapeEnabledBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        shapeEnabledBox.setOpaque(false);
        shapeEnabledBox.addItemListener(new ArcToggleListener(this));

        shapeTypeLabel = new JLabel("Type:");
        shapeTypeLabel.setFont(labelFont);
        shapeTypeLabel.setForeground(labelColor);
        // Offers ARC, SHEAR and WAVE in that order, drawn by ShapeTypeCellRenderer; selections go
        // through this panel's actionPerformed to the superclass.
        shapeTypeCombo = new JComboBox<>(
                new SHAPE_TYPE[]{SHAPE_TYPE.ARC, SHAPE_TYPE.SHEAR,
                        SHAPE_TYPE.WAVE});
        shapeTypeCombo.setOpaque(false);
        shapeTypeCombo.setEditable(false);
        shapeTypeCombo.setFont(labelFont);
        shapeTypeCombo.setForeground(labelColor);
        shapeTypeCombo.addActionListener(this);
        shapeTypeCombo.setRenderer(new ShapeTypeCellRenderer(this));
        Box box = Box.createHorizontalBox();
        box.setAlignmentX(Component.LEFT_ALIGNMENT);
        box.add(shapeTypeLabel);
        box.add(Box.createHorizontalStrut(5));
        box.add(shapeTypeCombo);

        // CardLayout cards are keyed by the enum constant's name(), so a card can be brought
        // forward with show(shapeCards, type.name()). The keys must stay in step with the
        // SHAPE_TYPE constants.
        shapeCards = new JPanel(new CardLayout());
        shapeCards.setOpaque(false);
        shapeCards.setAlignmentX(Component.LEFT_ALIGNMENT);
        shapeCards.add(buildArcPanel(), SHAPE_TYPE.ARC.name());
        shapeCards.add(buildShearPanel(), SHAPE_TYPE.SHEAR.name());
        shapeCards.add(buildWavePanel(), SHAPE_TYPE.WAVE.name());

        shapePanel.add(shapeEnabledBox);
        shapePanel.add(box);
        shapePanel.add(Box.createVerticalStrut(5));
        shapePanel.add(shapeCards);

        // The wrapper anchors the shape controls at the top (NORTH, weighty 1.0), so extra height
        // opens up below them instead of spreading them out.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        panel.add(shapePanel, gbc);

        return panel;
    }

    @Override
    protected final JPanel buildArcPanel() {
        JPanel arcPanel = new JPanel(new GridBagLayout());
        arcPanel.setOpaque(false);

        arcAngleLabel = new JLabel("Angle");
        arcAngleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        arcAngleLabel.setFont(labelFont);
        arcAngleLabel.setForeground(labelColor);
        // A fresh format instance, limited to three integer digits like the others, used only by
        // this field.
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        numberFormat.setMaximumIntegerDigits(3);
        arcAngleField = new JFormattedTextField(numberFormat);
        Border lineBorder = BorderFactory.createLineBorder(labelColor, 1);
        Border padBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        arcAngleField.setBorder(BorderFactory.createCompoundBorder(lineBorder,
                padBorder));
        arcAngleField.setHorizontalAlignment(SwingConstants.CENTER);
        // The field first shows -100 so its preferred size, measured from the current text, is
        // wide enough for a sign and three digits. That size is then frozen as preferred, minimum
        // and maximum, and the real starting value 100 is set afterwards.
        arcAngleField.setValue(new Integer(-100));
        arcAngleField.setFont(labelFont);
        arcAngleField.setForeground(labelColor);
        arcAngleField.addFocusListener(new FieldFocusListener(this));
        arcAngleField.addKeyListener(new FieldKeyListener(this));
        Dimension preferredSize =
                arcAngleField.getPreferredSize();
        arcAngleField.setPreferredSize(preferredSize);
        arcAngleField.setMaximumSize(preferredSize);
        arcAngleField.setMinimumSize(preferredSize);
        // Give an initial value.
        arcAngleField.setValue(new Integer(100));
        // The action listener is added last, after the initial values are in place.
        arcAngleField.addActionListener(this);

        // Caption-and-field overlay in one cell, as for rotation, wrapped so it can sit in row 0
        // of arcPanel.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(arcAngleLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        panel.add(arcAngleField, gbc);


        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1.0;

        arcPanel.add(panel, gbc);

        arcAngleSlider = UiUtils.isWindows() ? new TickSlider() : new JSlider();
        arcAngleSlider.setOpaque(false);
        // The minimum keeps its default, so the range runs from 0 (for JSlider) to 620, starting
        // at 100. Major ticks every 155 mark 0, 155, 310, 465 and 620; minor ticks every 31 split
        // each major step into five.
        arcAngleSlider.setMaximum(620);
        arcAngleSlider.setValue(100);
        arcAngleSlider.setMajorTickSpacing(155);
        arcAngleSlider.setMinorTickSpacing(31);
        arcAngleSlider.setSnapToTicks(false);
        arcAngleSlider.setPaintLabels(true);
        arcAngleSlider.setPaintTicks(true);
        arcAngleSlider.setFocusable(false);
        host.getUiStyler().setSliderLabels(arcAngleSlider, labelFont, 155);

        // Change the label for 0 to 1.
        JLabel zeroLabel = (JLabel) arcAngleSlider.getLabelTable().get(new Integer(0));
        zeroLabel.setText("1");
        arcAngleSlider.addChangeListener(new ArcAngleSliderListener(this));

        gbc = new GridBagConstraints();
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        arcPanel.add(arcAngleSlider, gbc);

        // Giving the styled button a ToggleButtonModel makes it keep a selected state that flips
        // on each click. An ArcDownCheckBoxListener built with this panel is notified of the
        // clicks.
        arcDownButton = StyleFactory.getInstance().createStyledButton("Arc Down",
                UiUtils.loadIcon("CP_textArtArcDown"), labelFont, labelColor);
        arcDownButton.setModel(new JToggleButton.ToggleButtonModel());
        arcDownButton.addActionListener(
                new ArcDownCheckBoxListener(this));
        arcDownButton.addActionListener(ZoomIconUIEffect.actionListener);
        gbc = new GridBagConstraints();
        gbc.gridy = 2;
        arcPanel.add(arcDownButton, gbc);

        return arcPanel;
    }


    @Override
    protected final JPanel buildShearPanel() {
        // Rows: X caption and field at 0, X slider at 1, Y caption and field at 2, Y slider at 3.
        JPanel shearPanel = new JPanel(new GridBagLayout());
        shearPanel.setOpaque(false);

        shearXLabel = new JLabel("X Magnitude");
        shearXLabel.setHorizontalAlignment(SwingConstants.CENTER);
        shearXLabel.setFont(labelFont);
        shearXLabel.setForeground(labelColor);
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        numberFormat.setMaximumIntegerDigits(3);
        shearXField = new JFormattedTextField(numberFormat);
        Border lineBorder = BorderFactory.createLineBorder(labelColor, 1);
        Border padBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        shearXField.setBorder(BorderFactory.createCompoundBorder(lineBorder,
                padBorder));
        shearXField.setHorizontalAlignment(SwingConstants.CENTER);
        // Same sizing step as the arc field: the -100 text sets a frozen width that fits a sign
        // plus three digits, then the value becomes 100.
        shearXField.setValue(new Integer(-100));
        shearXField.setFont(labelFont);
        shearXField.setForeground(labelColor);
        shearXField.addFocusListener(new FieldFocusListener(this));
        shearXField.addKeyListener(new FieldKeyListener(this));
        Dimension preferredSize =
                shearXField.getPreferredSize();
        shearXField.setPreferredSize(preferredSize);
        shearXField.setMaximumSize(preferredSize);
        shearXField.setMinimumSize(preferredSize);
        // Give an initial value.
        shearXField.setValue(new Integer(100));
        shearXField.addActionListener(this);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(shearXLabel, gbc);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        panel.add(shearXField, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        shearPanel.add(panel, gbc);

        shearXSlider = UiUtils.isWindows() ? new TickSlider() : new JSlider();
        shearXSlider.setOpaque(false);
        // Only the minimum is set, to -100. With JSlider's default maximum of 100, major ticks
        // every 50 fall at -100, -50, 0, 50 and 100.
        shearXSlider.setMinimum(-100);
        shearXSlider.setMajorTickSpacing(50);
        shearXSlider.setMinorTickSpacing(10);
        shearXSlider.setSnapToTicks(false);
        shearXSlider.setPaintLabels(true);
        shearXSlider.setPaintTicks(true);
        shearXSlider.setFocusable(false);
        host.getUiStyler().setSliderLabels(shearXSlider, labelFont, 50);
        shearXSlider.addChangeListener(
                new ShearSliderListener(this));

        gbc = new GridBagConstraints();
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        shearPanel.add(shearXSlider, gbc);

        shearYLabel = new JLabel("Y Magnitude");
        shearYLabel.setHorizontalAlignment(SwingConstants.CENTER);
        shearYLabel.setFont(labelFont);
        shearYLabel.setForeground(labelColor);
        // The Y field shares the X field's format instance, so both keep the same three-digit
        // limit.
        shearYField = new JFormattedTextField(numberFormat);
        shearYField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(labelColor, 1),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        shearYField.setHorizontalAlignment(SwingConstants.CENTER);
        // Sized while showing -100, as for X, then set to 100.
        shearYField.setValue(new Integer(-100));
        shearYField.setFont(labelFont);
        shearYField.setForeground(labelColor);
        shearYField.addFocusListener(new FieldFocusListener(this));
        shearYField.addKeyListener(new FieldKeyListener(this));
        Dimension yPreferredSize =
                shearYField.getPreferredSize();
        shearYField.setPreferredSize(yPreferredSize);
        shearYField.setMaximumSize(yPreferredSize);
        shearYField.setMinimumSize(yPreferredSize);
        // Give an initial value.
        shearYField.setValue(new Integer(100));
        shearYField.addActionListener(this);

        panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(shearYLabel, gbc);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        panel.add(shearYField, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        shearPanel.add(panel, gbc);

        shearYSlider = UiUtils.isWindows() ? new TickSlider() : new JSlider();
        shearYSlider.setOpaque(false);
        // Same range and tick setup as the X slider, but changes go to a ShearYListener rather
        // than ShearSliderListener.
        shearYSlider.setMinimum(-100);
        shearYSlider.setMajorTickSpacing(50);
        shearYSlider.setMinorTickSpacing(10);
        shearYSlider.setSnapToTicks(false);
        shearYSlider.setPaintLabels(true);
        shearYSlider.setPaintTicks(true);
        shearYSlider.setFocusable(false);
        host.getUiStyler().setSliderLabels(shearYSlider, labelFont, 50);
        shearYSlider.addChangeListener(
                new ShearYListener(this));

        gbc = new GridBagConstraints();
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        shearPanel.add(shearYSlider, gbc);



        return shearPanel;
    }

    @Override
    protected final JPanel buildWavePanel() {
        // Keeps the wave controls built by the superclass and only swaps their border for an empty
        // one, so the card has no frame inside the Shape pane.
        JPanel waveJPanel = super.buildWavePanel();
        waveJPanel.setBorder(BorderFactory.createEmptyBorder());
        return waveJPanel;
    }

    @Override
    protected final JPanel buildFillPanel() {
        // Two-column grid. Row 0 is the enable box across both columns; row 1 holds the type
        // caption and combo; row 2 the "Change:" caption and fill cards; rows 3 and 4 the opacity
        // caption/field and slider across both columns.
        JPanel fillPanel = new JPanel(new GridBagLayout());
        fillPanel.setOpaque(false);

        fillEnabledBox = new JCheckBox("Enable Fill");
        // Fill is on by default, unlike stroke, shadow, bevel and shape.
        fillEnabledBox.setSelected(true);
        fillEnabledBox.setForeground(labelColor);
        fillEnabledBox.setFont(labelFont);
        fillEnabledBox.setOpaque(false);
        fillEnabledBox.addItemListener(new FillEnableListener(this));

        fillTypeLabel = new JLabel("Type:");
        fillTypeLabel.setFont(labelFont);
        fillTypeLabel.setForeground(labelColor);
        // Offers solid, gradient, image and texture in that order; each matches a card below that
        // shares its name().
        fillTypeCombo = new JComboBox<>(
                new FILL_TYPE[]{FILL_TYPE.SOLIDFILL, FILL_TYPE.GRADIENTFILL,
                        FILL_TYPE.IMAGEFILL, FILL_TYPE.TEXTUREFILL});
        fillTypeCombo.setOpaque(false);
        fillTypeCombo.setEditable(false);
        fillTypeCombo.setFont(labelFont);
        fillTypeCombo.setForeground(labelColor);
        fillTypeCombo.addActionListener(this);
        fillTypeCombo.setRenderer(new FillTypeRenderer(this));

        fillOpacityLabel = new JLabel("Opacity");
        fillOpacityLabel.setHorizontalAlignment(SwingConstants.CENTER);
        fillOpacityLabel.setForeground(labelColor);
        fillOpacityLabel.setFont(labelFont);
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        numberFormat.setMaximumIntegerDigits(3);
        // The field's current preferred size is also used as its minimum and maximum, so layouts
        // cannot resize it.
        fillOpacityField = new JFormattedTextField(numberFormat);
        final Border lineBorder =
                BorderFactory.createLineBorder(labelColor, 1);
        final Border padBorder =
                BorderFactory.createEmptyBorder(2, 2, 2, 2);
        fillOpacityField.setBorder(
                BorderFactory.createCompoundBorder(lineBorder, padBorder));
        fillOpacityField.setHorizontalAlignment(SwingConstants.CENTER);
        fillOpacityField.setValue(new Integer(100));
        fillOpacityField.setFont(labelFont);
        fillOpacityField.setForeground(labelColor);
        fillOpacityField.addFocusListener(new FieldFocusListener(this));
        fillOpacityField.addActionListener(this);
        fillOpacityField.addKeyListener(new FieldKeyListener(this));
        Dimension size = fillOpacityField.getPreferredSize();
        fillOpacityField.setMaximumSize(size);
        fillOpacityField.setMinimumSize(size);
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(fillOpacityLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        panel.add(fillOpacityField, gbc);
        // The TickSlider choice here depends on UiUtils.isWindowsVista, while the main panel's
        // sliders use UiUtils.isWindows.
        fillOpacitySlider =
                UiUtils.isWindowsVista() ?
                new TickSlider() : new JSlider();
        fillOpacitySlider.setOpaque(false);
        // Default range with value 100; major ticks every 20, minor every 5.
        fillOpacitySlider.setValue(100);
        fillOpacitySlider.setMajorTickSpacing(20);
        fillOpacitySlider.setMinorTickSpacing(5);
        fillOpacitySlider.setPaintLabels(true);
        fillOpacitySlider.setPaintTicks(true);
        fillOpacitySlider.setFocusable(false);
        fillOpacitySlider.setAlignmentX(Component.LEFT_ALIGNMENT);
        host.getUiStyler().setSliderLabels(fillOpacitySlider, labelFont, 20);
        fillOpacitySlider.addChangeListener(
                new FillOpacityListener(this));

        // One card for each FILL_TYPE offered by the combo, keyed by name().
        fillCards = new JPanel(new CardLayout());
        fillCards.setOpaque(false);
        fillCards.add(buildSolidFillPanel(), FILL_TYPE.SOLIDFILL.name());
        fillCards.add(buildGradientFillPanel(), FILL_TYPE.GRADIENTFILL.name());
        fillCards.add(buildImageFillPanel(), FILL_TYPE.IMAGEFILL.name());
        fillCards.add(buildTexturePanel(), FILL_TYPE.TEXTUREFILL.name());

        fillChangeLabel = new JLabel("Change:");
        fillChangeLabel.setFont(labelFont);
        fillChangeLabel.setForeground(labelColor);
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.0;
        gbc.gridwidth = 2;
        fillPanel.add(fillEnabledBox, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 2, 5);
        fillPanel.add(fillTypeLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 1;
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 2, 0);
        fillPanel.add(fillTypeCombo, gbc);


        gbc = new GridBagConstraints();
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 0, 5);
        fillPanel.add(fillChangeLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 2;
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        fillPanel.add(fillCards, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 3;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 2;
        fillPanel.add(panel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 4;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.gridwidth = 2;
        fillPanel.add(fillOpacitySlider, gbc);

        return fillPanel;
    }

    @Override
    protected final JPanel buildSolidFillPanel() {
        JPanel solidFillPanel = new JPanel(new GridBagLayout());
        solidFillPanel.setOpaque(false);

        // The solid swatch button reports to this panel and plays the zoom-icon effect when
        // clicked.
        solidChangeButton = StyleFactory.getInstance().createButton("");
        solidChangeButton.addActionListener(this);
        solidChangeButton.setToolTipText("Click to change color");
        // The rounded rectangle has no insets, 12 by 12 corner arcs, the default solid fill colour
        // as its paint, and a zero-width stroke with no border paint, so it draws a plain rounded
        // swatch.
        solidFillPainter =
                new RectanglePainter(0, 0, 0, 0, 12, 12, true,
                        TextArtObject.DEFAULT_SOLID_FILL_COLOR, 0,
                        null);
        // The icon is swatchSize (48 by 32) and draws through solidFillPainter, so changing the
        // painter's fill changes the swatch without building a new icon.
        PainterIcon icon = new PainterIcon(swatchSize);
        icon.setPainter(solidFillPainter);

        solidChangeButton.setIcon(icon);
        solidChangeButton.addActionListener(ZoomIconUIEffect.actionListener);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        solidFillPanel.add(solidChangeButton, gbc);

        return solidFillPanel;
    }

    @Override
    protected final JPanel buildGradientFillPanel() {
        JPanel gradientPanel = new JPanel(new GridBagLayout());
        gradientPanel.setOpaque(false);

        gradientChangeButton = StyleFactory.getInstance().createButton("");
        gradientChangeButton.addActionListener(this);
        gradientChangeButton.setToolTipText("Click to change gradient");
        // The default gradient is passed through UiUtils.scaleGradient with a rectangle the size
        // of the swatch, 0,0 to 48,32, and the result becomes the painter's fill.
        Paint paint =
                UiUtils.scaleGradient(TextArtObject.DEFAULT_GRADIENT_FILL,
                        new Rectangle(0, 0,
                                swatchSize.width, swatchSize.height));

        gradientFillPainter =
                new RectanglePainter(0, 0, 0, 0, 12, 12, true,
                        paint, 0,
                        null);
        PainterIcon icon = new PainterIcon(swatchSize);
        icon.setPainter(gradientFillPainter);

        gradientChangeButton.setIcon(icon);
        gradientChangeButton.addActionListener(ZoomIconUIEffect.actionListener);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gradientPanel.add(gradientChangeButton, gbc);

        return gradientPanel;
    }

    @Override
    protected final JPanel buildImageFillPanel() {
        JPanel imagePanel = new JPanel(new GridBagLayout());
        imagePanel.setOpaque(false);

        // The image painter starts without an image and is top-aligned inside the 48 by 32 icon.
        imagePainter = new ImagePainter();
        imagePainter.setVerticalAlignment(VerticalAlignment.TOP);
        PainterIcon icon = new PainterIcon(swatchSize);
        icon.setPainter(imagePainter);
        imageChangeButton = StyleFactory.getInstance().createButton("");
        imageChangeButton.addActionListener(this);
        imageChangeButton.setIcon(icon);
        imageChangeButton.setToolTipText("Click to add/change image");
        imageChangeButton.addActionListener(ZoomIconUIEffect.actionListener);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        imagePanel.add(imageChangeButton, gbc);

        // A second button in column 1 beside the image swatch; its clicks go to this panel's
        // actionPerformed and from there to the superclass.
        imagePositionButton = StyleFactory.getInstance().createButton("Position");
        imagePositionButton.addActionListener(this);
        imagePositionButton.setToolTipText("Click to adjust image position");
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        imagePanel.add(imagePositionButton, gbc);

        return imagePanel;
    }

    @Override
    protected final JPanel buildTexturePanel() {
        JPanel texturePanel;

        textureTable = new JTable();
        texturePanel = new JPanel(new GridBagLayout());
        texturePanel.setOpaque(false);

        // Adds 2 px above and 4 px below the combo, on Windows only.
        if (UiUtils.isWindows()) {
            texturePanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 4, 0));
        }

        // Nine texture filters, in the order the combo will list them.
        Vector<TEXTURE_FILTER> filterIds = new Vector<TEXTURE_FILTER>();
        filterIds.add(TEXTURE_FILTER.BRUSHEDMETALFILTER);
        filterIds.add(TEXTURE_FILTER.CAUSTICSFILTER);
        filterIds.add(TEXTURE_FILTER.CELLULARFILTER);
        filterIds.add(TEXTURE_FILTER.CHECKFILTER);
        filterIds.add(TEXTURE_FILTER.FBMFILTER);
        filterIds.add(TEXTURE_FILTER.PLASMAFILTER);
        filterIds.add(TEXTURE_FILTER.TEXTUREFILTER);
        filterIds.add(TEXTURE_FILTER.SCRATCHFILTER);
        filterIds.add(TEXTURE_FILTER.WOODFILTER);

        // Rendered by TextureFilterRenderer. Its selections are applied in actionPerformed unless
        // ActionRegistry.updating is active.
        textureCombo = new JComboBox<>(filterIds);
        textureCombo.setFont(labelFont);
        textureCombo.setForeground(labelColor);
        textureCombo.addActionListener(this);
        textureCombo.setRenderer(new TextureFilterRenderer(this));

        GridBagConstraints tcons = new GridBagConstraints();
        tcons.anchor = GridBagConstraints.NORTHWEST;
        tcons.weightx = 1.0;
        tcons.weighty = 1.0;
        // BOTH fill with full weights, so the combo takes the whole card area.
        tcons.fill = GridBagConstraints.BOTH;
        texturePanel.add(textureCombo, tcons);

        return texturePanel;
    }

    @Override
    protected final JPanel buildStrokePanel() {
        // Same two-column pattern as the fill panel, with rows 3 to 6 holding width caption, width
        // slider, opacity caption and opacity slider.
        JPanel strokePanel = new JPanel(new GridBagLayout());
        strokePanel.setOpaque(false);

        strokeEnabledBox = new JCheckBox("Enable Stroke");
        // Stroke starts disabled; the checkbox reports to a StrokeEnableListener built with this
        // panel.
        strokeEnabledBox.setSelected(false);
        strokeEnabledBox.setForeground(labelColor);
        strokeEnabledBox.setFont(labelFont);
        strokeEnabledBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        strokeEnabledBox.setOpaque(false);
        strokeEnabledBox.addItemListener(new StrokeEnableListener(this));

        strokeStyleLabel = new JLabel("Type:");
        strokeStyleLabel.setFont(labelFont);
        strokeStyleLabel.setForeground(labelColor);
        // Solid, gradient, neon and glow strokes, each matched by a card keyed with the same
        // name().
        strokeFillCombo = new JComboBox<>(
                new STROKE_FILL_TYPE[]{STROKE_FILL_TYPE.SOLIDSTROKE,
                        STROKE_FILL_TYPE.GRADIENTSTROKE, STROKE_FILL_TYPE.NEONSTROKE, STROKE_FILL_TYPE.GLOWSTROKE});
        strokeFillCombo.setOpaque(false);
        strokeFillCombo.setEditable(false);
        strokeFillCombo.setFont(labelFont);
        strokeFillCombo.setForeground(labelColor);
        strokeFillCombo.addActionListener(this);
        strokeFillCombo.setRenderer(new StrokeTypeRenderer(this));

        Box box = Box.createHorizontalBox();
        box.setAlignmentX(Component.LEFT_ALIGNMENT);
        box.add(strokeStyleLabel);
        box.add(Box.createHorizontalStrut(5));
        box.add(strokeFillCombo);

        strokeWidthLabel = new JLabel("Width");
        strokeWidthLabel.setHorizontalAlignment(SwingConstants.CENTER);
        strokeWidthLabel.setForeground(labelColor);
        strokeWidthLabel.setFont(labelFont);
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        numberFormat.setMaximumIntegerDigits(3);
        strokeWidthField = new JFormattedTextField(numberFormat);
        Border lineBorder = BorderFactory.createLineBorder(labelColor, 1);
        Border padBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        strokeWidthField.setBorder(BorderFactory.createCompoundBorder(lineBorder,
                padBorder));
        strokeWidthField.setHorizontalAlignment(SwingConstants.CENTER);
        // Starts at 100, and the width slider below also starts at 100.
        strokeWidthField.setValue(new Integer(100));
        strokeWidthField.setFont(labelFont);
        strokeWidthField.setForeground(labelColor);
        strokeWidthField.addFocusListener(new FieldFocusListener(this));
        strokeWidthField.addActionListener(this);
        strokeWidthField.addKeyListener(new FieldKeyListener(this));

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(strokeWidthLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        panel.add(strokeWidthField, gbc);

        // No bounds are set, so the range is the slider class's default; major ticks every 20,
        // minor every 5.
        strokeWidthSlider =
                UiUtils.isWindowsVista() ?
                new TickSlider() : new JSlider();
        strokeWidthSlider.setOpaque(false);
        strokeWidthSlider.setValue(100);
        strokeWidthSlider.setMajorTickSpacing(20);
        strokeWidthSlider.setMinorTickSpacing(5);
        strokeWidthSlider.setPaintLabels(true);
        strokeWidthSlider.setPaintTicks(true);
        strokeWidthSlider.setFocusable(false);
        strokeWidthSlider.setAlignmentX(Component.LEFT_ALIGNMENT);
        host.getUiStyler().setSliderLabels(strokeWidthSlider, labelFont, 20);
        strokeWidthSlider.addChangeListener(
                new StrokeWidthListener(this));

        strokeOpacityLabel = new JLabel("Opacity");
        strokeOpacityLabel.setHorizontalAlignment(SwingConstants.CENTER);
        strokeOpacityLabel.setForeground(labelColor);
        strokeOpacityLabel.setFont(labelFont);

        strokeOpacityField = new JFormattedTextField(numberFormat);
        strokeOpacityField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(labelColor, 1),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        strokeOpacityField.setHorizontalAlignment(SwingConstants.CENTER);
        strokeOpacityField.setValue(new Integer(100));
        strokeOpacityField.setFont(labelFont);
        strokeOpacityField.setForeground(labelColor);
        strokeOpacityField.addFocusListener(new FieldFocusListener(this));
        strokeOpacityField.addActionListener(this);
        strokeOpacityField.addKeyListener(new FieldKeyListener(this));
        // The opacity field's preferred size is applied to both stroke fields as preferred,
        // minimum and maximum, so the width field matches it even though its own preferred size
        // was never measured.
        Dimension size = strokeOpacityField.getPreferredSize();
        strokeOpacityField.setPreferredSize(size);
        strokeOpacityField.setMaximumSize(size);
        strokeOpacityField.setMinimumSize(size);
        strokeWidthField.setPreferredSize(size);
        strokeWidthField.setMaximumSize(size);
        strokeWidthField.setMinimumSize(size);

        JPanel horizontalPanel = new JPanel(new GridBagLayout());
        horizontalPanel.setOpaque(false);
        gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        horizontalPanel.add(strokeOpacityLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        horizontalPanel.add(strokeOpacityField, gbc);

        strokeOpacitySlider =
                UiUtils.isWindowsVista() ?
                new TickSlider() : new JSlider();
        strokeOpacitySlider.setOpaque(false);
        strokeOpacitySlider.setValue(100);
        strokeOpacitySlider.setMajorTickSpacing(20);
        strokeOpacitySlider.setMinorTickSpacing(5);
        strokeOpacitySlider.setPaintLabels(true);
        strokeOpacitySlider.setPaintTicks(true);
        strokeOpacitySlider.setFocusable(false);
        strokeOpacitySlider.setAlignmentX(Component.LEFT_ALIGNMENT);
        host.getUiStyler().setSliderLabels(strokeOpacitySlider, labelFont, 20);
        strokeOpacitySlider.addChangeListener(
                new StrokeOpacityListener(this));

        // Opacity panel ends here.

        strokeCards = new JPanel(new CardLayout());
        strokeCards.setOpaque(false);
        strokeCards.setAlignmentX(Component.LEFT_ALIGNMENT);
        strokeCards.add(buildSolidStrokePanel(), STROKE_FILL_TYPE.SOLIDSTROKE.name());
        strokeCards.add(buildGradientStrokePanel(), STROKE_FILL_TYPE.GRADIENTSTROKE.name());
        strokeCards.add(buildNeonPanel(), STROKE_FILL_TYPE.NEONSTROKE.name());
        strokeCards.add(buildGlowPanel(), STROKE_FILL_TYPE.GLOWSTROKE.name());

        strokeChangeLabel = new JLabel("Change:");
        strokeChangeLabel.setFont(labelFont);
        strokeChangeLabel.setForeground(labelColor);

        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.0;
        gbc.gridwidth = 2;
        strokePanel.add(strokeEnabledBox, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 2, 5);
        strokePanel.add(strokeStyleLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 1;
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 2, 0);
        strokePanel.add(strokeFillCombo, gbc);


        gbc = new GridBagConstraints();
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 0, 5);
        strokePanel.add(strokeChangeLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 2;
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        strokePanel.add(strokeCards, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 3;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(2, 0, 0, 0);
        strokePanel.add(panel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 4;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.gridwidth = 2;
        strokePanel.add(strokeWidthSlider, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 5;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 2;
        strokePanel.add(horizontalPanel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridy = 6;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.gridwidth = 2;
        strokePanel.add(strokeOpacitySlider, gbc);

        return strokePanel;
    }

    @Override
    protected final JPanel buildSolidStrokePanel() {
        JPanel solidStrokePanel = new JPanel(new GridBagLayout());
        solidStrokePanel.setOpaque(false);

        // The solid stroke swatch starts with the same default colour as the solid fill swatch.
        strokeSolidPainter =
                new RectanglePainter(0, 0, 0, 0, 12, 12, true,
                        TextArtObject.DEFAULT_SOLID_FILL_COLOR, 0,
                        null);
        PainterIcon icon = new PainterIcon(swatchSize);
        icon.setPainter(strokeSolidPainter);

        strokeSolidButton = StyleFactory.getInstance().createButton("");
        strokeSolidButton.addActionListener(this);
        strokeSolidButton.setToolTipText("Click to change color");
        strokeSolidButton.setIcon(icon);
        strokeSolidButton.addActionListener(ZoomIconUIEffect.actionListener);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        solidStrokePanel.add(strokeSolidButton, gbc);

        return solidStrokePanel;
    }

    @Override
    protected final JPanel buildGradientStrokePanel() {
        JPanel gradientPanel = new JPanel(new GridBagLayout());
        gradientPanel.setOpaque(false);

        // Like the fill gradient, the default gradient is scaled to the 48 by 32 swatch; this
        // painter is a separate object from the fill one.
        Paint paint =
                UiUtils.scaleGradient(TextArtObject.DEFAULT_GRADIENT_FILL,
                        new Rectangle(0, 0,
                                swatchSize.width, swatchSize.height));
        strokeGradientPainter =
                new RectanglePainter(0, 0, 0, 0, 12, 12, true,
                        paint, 0,
                        null);
        PainterIcon icon = new PainterIcon(swatchSize);
        icon.setPainter(strokeGradientPainter);
        strokeGradientButton = StyleFactory.getInstance().createButton("");
        strokeGradientButton.addActionListener(this);
        strokeGradientButton.setToolTipText("Click to change gradient");
        strokeGradientButton.setIcon(icon);
        strokeGradientButton.addActionListener(ZoomIconUIEffect.actionListener);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gradientPanel.add(strokeGradientButton, gbc);

        return gradientPanel;
    }

    @Override
    protected final JPanel buildNeonPanel() {
        // Four columns: "Edge:" label, edge swatch, "Center:" label with 5 px left inset, and the
        // centre swatch, which takes the spare width.
        JPanel neonPanel = new JPanel(new GridBagLayout());
        neonPanel.setOpaque(false);


        JLabel edgeLabel = new JLabel("Edge:");
        edgeLabel.setFont(labelFont);
        edgeLabel.setForeground(labelColor);

        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.EAST;
        neonPanel.add(edgeLabel, gbc);

        neonEdgePainter =
                new RectanglePainter(0, 0, 0, 0, 12, 12, true,
                        TextArtObject.DEFAULT_STROKE_NEON_EDGE_FILL, 0,
                        null);
        // swatchSize is cloned before being narrowed. Changing it in place would shrink every
        // later swatch that reads swatchSize, such as glow and shadow. Both neon icons come out 24
        // by 32.
        Dimension buttonSize = (Dimension) swatchSize.clone();
        // Narrower swatch for both neon color buttons.
        buttonSize.width -= 24;
        PainterIcon icon = new PainterIcon(buttonSize);
        icon.setPainter(neonEdgePainter);
        neonEdgeButton = StyleFactory.getInstance().createButton("");
        neonEdgeButton.addActionListener(this);
        neonEdgeButton.setToolTipText(
                "Click to change neon edge color");
        neonEdgeButton.setIcon(icon);
        neonEdgeButton.addActionListener(ZoomIconUIEffect.actionListener);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weighty = 1.0;
        neonPanel.add(neonEdgeButton, gbc);



        JLabel centerLabel = new JLabel("Center:");
        centerLabel.setFont(labelFont);
        centerLabel.setForeground(labelColor);

        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        neonPanel.add(centerLabel, gbc);

        neonCenterPainter =
                new RectanglePainter(0, 0, 0, 0, 12, 12, true,
                        TextArtObject.DEFAULT_STROKE_NEON_CENTER_FILL, 0,
                        null);
        icon = new PainterIcon(buttonSize);
        icon.setPainter(neonCenterPainter);
        neonCenterButton = StyleFactory.getInstance().createButton("");
        neonCenterButton.addActionListener(this);
        neonCenterButton.setToolTipText("Click to change neon center color");
        neonCenterButton.setIcon(icon);
        neonCenterButton.addActionListener(ZoomIconUIEffect.actionListener);

        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        neonPanel.add(neonCenterButton, gbc);



        // Both neon buttons are passed to UiUtils.equalizePreferredSize once their icons are set.
        UiUtils.equalizePreferredSize(new JButton[]{neonEdgeButton, neonCenterButton});

        return neonPanel;
    }

    @Override
    protected final JPanel buildGlowPanel() {
        JPanel glowStrokePanel = new JPanel(new GridBagLayout());
        glowStrokePanel.setOpaque(false);

        // The glow swatch starts with TextArtObject.DEFAULT_STROKE_GLOW_FILL at the full swatch
        // size.
        glowPainter =
                new RectanglePainter(0, 0, 0, 0, 12, 12, true,
                        TextArtObject.DEFAULT_STROKE_GLOW_FILL, 0,
                        null);
        PainterIcon icon = new PainterIcon(swatchSize);
        icon.setPainter(glowPainter);
        glowButton = StyleFactory.getInstance().createButton("");
        glowButton.addActionListener(this);
        glowButton.setToolTipText("Click to change glow color");
        glowButton.setIcon(icon);
        glowButton.addActionListener(ZoomIconUIEffect.actionListener);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        glowStrokePanel.add(glowButton, gbc);

        return glowStrokePanel;
    }

    @Override
    protected final JPanel buildShadowPanel() {
        // Vertical BoxLayout. Children are given LEFT_ALIGNMENT so BoxLayout keeps them flush
        // left. Order: enable box, colour/offset block, blur caption and slider, opacity caption
        // and slider.
        JPanel shadowPanel = new JPanel();
        shadowPanel.setOpaque(false);
        shadowPanel.setLayout(new BoxLayout(shadowPanel, BoxLayout.Y_AXIS));

        // No selection is set, so the box starts unchecked, the JCheckBox default.
        shadowEnabledBox = new JCheckBox("Enable Shadow");
        shadowEnabledBox.setForeground(labelColor);
        shadowEnabledBox.setFont(labelFont);
        shadowEnabledBox.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);
        shadowEnabledBox.setOpaque(false);
        shadowEnabledBox.addItemListener(new ShadowEnableListener(this));

        // The shadow swatch starts with the default solid fill colour.
        shadowPainter =
                new RectanglePainter(0, 0, 0, 0, 12, 12, true,
                        TextArtObject.DEFAULT_SOLID_FILL_COLOR, 0,
                        null);
        PainterIcon icon = new PainterIcon(swatchSize);
        icon.setPainter(shadowPainter);

        shadowColorButton = StyleFactory.getInstance().createButton("");
        shadowColorButton.addActionListener(this);
        shadowColorButton.setToolTipText("Click to change shadow color");
        shadowColorButton.setIcon(icon);
        shadowColorButton.addActionListener(ZoomIconUIEffect.actionListener);

        JLabel offsetXLabel = new JLabel("X:");
        offsetXLabel.setFont(labelFont);
        offsetXLabel.setForeground(labelColor);
        // Integer offset from -25 to 25 in steps of 1, starting at 0. Neither the spinner nor its
        // editor takes focus.
        shadowOffsetXSpinner =
                new JSpinner(new SpinnerNumberModel(new Integer(0),
                        new Integer(-25), new Integer(25), new Integer(1)));
        shadowOffsetXSpinner.setOpaque(false);
        shadowOffsetXSpinner.setFocusable(false);
        shadowOffsetXSpinner.getEditor().setFocusable(false);
        shadowOffsetXSpinner.getEditor().setFont(labelFont);
        shadowOffsetXSpinner.getEditor().setForeground(labelColor);
        shadowOffsetXSpinner.addChangeListener(
                new ShadowOffsetXListener(this));

        // Narrowed by 5 px, with the maximum equal to the preferred size so the horizontal Box
        // cannot widen it.
        Dimension size =
                shadowOffsetXSpinner.getPreferredSize();
        size.width -= 5;
        shadowOffsetXSpinner.setPreferredSize(size);
        shadowOffsetXSpinner.setMaximumSize(size);
        Box offsetXBox = Box.createHorizontalBox();
        offsetXBox.add(offsetXLabel);
        offsetXBox.add(Box.createHorizontalStrut(2));
        offsetXBox.add(shadowOffsetXSpinner);


        JLabel offsetYLabel = new JLabel("Y:");
        offsetYLabel.setFont(labelFont);
        offsetYLabel.setForeground(labelColor);
        shadowOffsetYSpinner =
                new JSpinner(new SpinnerNumberModel(new Integer(0),
                        new Integer(-25), new Integer(25), new Integer(1)));
        shadowOffsetYSpinner.setOpaque(false);
        shadowOffsetYSpinner.setFocusable(false);
        shadowOffsetYSpinner.getEditor().setFocusable(false);
        shadowOffsetYSpinner.getEditor().setFont(labelFont);
        shadowOffsetYSpinner.getEditor().setForeground(labelColor);
        shadowOffsetYSpinner.addChangeListener(
                new ShadowOffsetYListener(this));

        size = shadowOffsetYSpinner.getPreferredSize();
        size.width -= 5;
        shadowOffsetYSpinner.setPreferredSize(size);
        shadowOffsetYSpinner.setMaximumSize(size);
        Box offsetYBox = Box.createHorizontalBox();
        offsetYBox.add(offsetYLabel);
        offsetYBox.add(Box.createHorizontalStrut(2));
        offsetYBox.add(shadowOffsetYSpinner);


        // Glue on both sides centres the X and Y spinners, with 10 px between them.
        Box offsetBox = Box.createHorizontalBox();
        offsetBox.add(Box.createHorizontalGlue());
        offsetBox.add(offsetXBox);
        offsetBox.add(Box.createHorizontalStrut(10));
        offsetBox.add(offsetYBox);
        offsetBox.add(Box.createHorizontalGlue());

        JPanel offsetPanel = new JPanel(new GridBagLayout());
        offsetPanel.setOpaque(false);
        offsetPanel.setAlignmentX(Box.LEFT_ALIGNMENT);
        // The colour button spans two rows in column 0, with the "Offset" caption and the spinner
        // row to its right in column 1.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridheight = 2;
        offsetPanel.add(shadowColorButton, gbc);

        JLabel offsetLabel = new JLabel("Offset");
        offsetLabel.setHorizontalAlignment(SwingConstants.CENTER);
        offsetLabel.setFont(labelFont);
        offsetLabel.setForeground(labelColor);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0, 0, 5, 0);
        offsetPanel.add(offsetLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridx = 1;
        offsetPanel.add(offsetBox, gbc);



        shadowBlurLabel = new JLabel("Blur");
        shadowBlurLabel.setHorizontalAlignment(SwingConstants.CENTER);
        shadowBlurLabel.setForeground(labelColor);
        shadowBlurLabel.setFont(labelFont);
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        numberFormat.setMaximumIntegerDigits(3);
        shadowBlurField = new JFormattedTextField(numberFormat);
        final Border lineBorder =
                BorderFactory.createLineBorder(labelColor, 1);
        final Border padBorder =
                BorderFactory.createEmptyBorder(2, 2, 2, 2);
        shadowBlurField.setBorder(
                BorderFactory.createCompoundBorder(lineBorder, padBorder));
        shadowBlurField.setHorizontalAlignment(SwingConstants.CENTER);
        // Field and slider both start at TextArtObject.DEFAULT_SHADOW_BLUR.
        shadowBlurField.setValue(TextArtObject.DEFAULT_SHADOW_BLUR);
        shadowBlurField.setFont(labelFont);
        shadowBlurField.setForeground(labelColor);
        shadowBlurField.addFocusListener(new FieldFocusListener(this));
        shadowBlurField.addActionListener(this);
        shadowBlurField.addKeyListener(new FieldKeyListener(this));

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.setOpaque(false);
        gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(shadowBlurLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        panel.add(shadowBlurField, gbc);

        shadowBlurSlider =
                UiUtils.isWindowsVista() ?
                new TickSlider() : new JSlider();
        shadowBlurSlider.setOpaque(false);
        // The range runs from the default minimum (0 for JSlider) to 50; major ticks every 10,
        // minor every 5.
        shadowBlurSlider.setMaximum(50);
        shadowBlurSlider.setValue(TextArtObject.DEFAULT_SHADOW_BLUR);
        shadowBlurSlider.setMajorTickSpacing(10);
        shadowBlurSlider.setMinorTickSpacing(5);
        shadowBlurSlider.setPaintLabels(true);
        shadowBlurSlider.setPaintTicks(true);
        shadowBlurSlider.setFocusable(false);
        shadowBlurSlider.setAlignmentX(Component.LEFT_ALIGNMENT);
        host.getUiStyler().setSliderLabels(shadowBlurSlider, labelFont, 10);
        // Change the label for 0 to 1.
        JLabel zeroLabel = (JLabel) shadowBlurSlider.getLabelTable().get(new Integer(0));
        zeroLabel.setText("1");
        shadowBlurSlider.addChangeListener(
                new ShadowBlurListener(this));

        shadowOpacityLabel = new JLabel("Opacity");
        shadowOpacityLabel.setHorizontalAlignment(SwingConstants.CENTER);
        shadowOpacityLabel.setForeground(labelColor);
        shadowOpacityLabel.setFont(labelFont);
        // The default shadow opacity is scaled to a percentage and rounded; Math.round of a float
        // returns an int. For example, 0.35 becomes 35, and 0.355 becomes 35.5, which rounds to
        // 36.
        int shadowOpacity =
                Math.round(TextArtObject.DEFAULT_SHADOW_OPACITY * 100);
        shadowOpacityField = new JFormattedTextField(numberFormat);
        shadowOpacityField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(labelColor, 1),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        shadowOpacityField.setHorizontalAlignment(SwingConstants.CENTER);
        // The field holds 100 while its size is measured, so the frozen width fits three digits.
        // The same size is then applied to the blur field, and the real default is set just below.
        shadowOpacityField.setValue(100);
        shadowOpacityField.setFont(labelFont);
        shadowOpacityField.setForeground(labelColor);
        shadowOpacityField.addFocusListener(new FieldFocusListener(this));
        shadowOpacityField.addActionListener(this);
        shadowOpacityField.addKeyListener(new FieldKeyListener(this));
        Dimension opacity =
                shadowOpacityField.getPreferredSize();
        shadowOpacityField.setPreferredSize(opacity);
        shadowOpacityField.setMaximumSize(opacity);
        shadowOpacityField.setMinimumSize(opacity);
        shadowBlurField.setPreferredSize(opacity);
        shadowBlurField.setMaximumSize(opacity);
        shadowBlurField.setMinimumSize(opacity);

        shadowOpacityField.setValue(shadowOpacity);

        JPanel horizontalPanel = new JPanel(new GridBagLayout());
        horizontalPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        horizontalPanel.setOpaque(false);
        gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        horizontalPanel.add(shadowOpacityLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        horizontalPanel.add(shadowOpacityField, gbc);

        shadowOpacitySlider =
                UiUtils.isWindowsVista() ?
                new TickSlider() : new JSlider();
        shadowOpacitySlider.setOpaque(false);
        // The slider starts at the same rounded percentage as the field; its range is the slider
        // class's default.
        shadowOpacitySlider.setValue(shadowOpacity);
        shadowOpacitySlider.setMajorTickSpacing(20);
        shadowOpacitySlider.setMinorTickSpacing(5);
        shadowOpacitySlider.setPaintLabels(true);
        shadowOpacitySlider.setPaintTicks(true);
        shadowOpacitySlider.setFocusable(false);
        shadowOpacitySlider.setAlignmentX(Component.LEFT_ALIGNMENT);
        host.getUiStyler().setSliderLabels(shadowOpacitySlider, labelFont, 20);
        shadowOpacitySlider.addChangeListener(
                new ShadowOpacityListener(this));

        shadowPanel.add(shadowEnabledBox);
        shadowPanel.add(offsetPanel);
        shadowPanel.add(Box.createVerticalStrut(2));
        shadowPanel.add(panel);
        shadowPanel.add(shadowBlurSlider);
        shadowPanel.add(horizontalPanel);
        shadowPanel.add(shadowOpacitySlider);

        // The wrapper pins the shadow controls to the top of the pane, so extra height collects
        // below them.
        JPanel panelWrapper = new JPanel(new GridBagLayout());
        panelWrapper.setOpaque(false);
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        panelWrapper.add(shadowPanel, gbc);

        return panelWrapper;
    }

    @Override
    protected final JPanel buildBevelPanel() {
        // Vertical BoxLayout: enable box, shape row, height caption and slider, softness row and
        // slider.
        JPanel bevelPanel = new JPanel();
        bevelPanel.setOpaque(false);
        bevelPanel.setLayout(new BoxLayout(bevelPanel, BoxLayout.Y_AXIS));

        bevelEnabledBox = new JCheckBox("Enable Bevel");
        bevelEnabledBox.setSelected(false);
        bevelEnabledBox.setForeground(labelColor);
        bevelEnabledBox.setFont(labelFont);
        bevelEnabledBox.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);
        bevelEnabledBox.setOpaque(false);
        bevelEnabledBox.addItemListener(new BevelEnableListener(this));

        bevelShapeLabel = new JLabel("Shape:");
        bevelShapeLabel.setFont(labelFont);
        bevelShapeLabel.setForeground(labelColor);


        // Six bevel shapes in this order, drawn by BevelShapeRenderer; selections go through this
        // panel's actionPerformed to the superclass.
        bevelShapeCombo =
                new JComboBox<>(
                        new BEVEL_SHAPE[]{BEVEL_SHAPE.NORMAL,
                                BEVEL_SHAPE.OUTER, BEVEL_SHAPE.INNER, BEVEL_SHAPE.PILLOW,
                                BEVEL_SHAPE.UP, BEVEL_SHAPE.DOWN});
        bevelShapeCombo.setOpaque(false);
        bevelShapeCombo.setEditable(false);
        bevelShapeCombo.setFont(labelFont);
        bevelShapeCombo.setForeground(labelColor);
        bevelShapeCombo.addActionListener(this);
        bevelShapeCombo.setRenderer(new BevelShapeRenderer(this));


        Box box = Box.createHorizontalBox();
        box.setAlignmentX(Component.LEFT_ALIGNMENT);
        box.add(bevelShapeLabel);
        box.add(Box.createHorizontalStrut(5));
        box.add(bevelShapeCombo);


        bevelHeightLabel = new JLabel("Height");
        bevelHeightLabel.setHorizontalAlignment(SwingConstants.CENTER);
        bevelHeightLabel.setForeground(labelColor);
        bevelHeightLabel.setFont(labelFont);
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        numberFormat.setMaximumIntegerDigits(3);
        bevelHeightField = new JFormattedTextField(numberFormat);
        final Border lineBorder =
                BorderFactory.createLineBorder(labelColor, 1);
        final Border padBorder =
                BorderFactory.createEmptyBorder(2, 2, 2, 2);
        bevelHeightField.setBorder(
                BorderFactory.createCompoundBorder(lineBorder, padBorder));
        bevelHeightField.setHorizontalAlignment(SwingConstants.CENTER);
        // The height field shows -100 when its size is taken further down. That gives room for a
        // sign and three digits, and the softness field receives the same size.
        bevelHeightField.setValue(new Integer(-100));
        bevelHeightField.setFont(labelFont);
        bevelHeightField.setForeground(labelColor);
        bevelHeightField.addFocusListener(new FieldFocusListener(this));
        bevelHeightField.addActionListener(this);
        bevelHeightField.addKeyListener(new FieldKeyListener(this));

        JPanel hpanel = new JPanel(new GridBagLayout());
        hpanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        hpanel.setOpaque(false);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        hpanel.add(bevelHeightLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        hpanel.add(bevelHeightField, gbc);


        // Range -500 to 500. The default height is cast to int, which drops any fraction, so 2.7
        // would become 2. Major ticks every 250 mark -500, -250, 0, 250 and 500; minor ticks every
        // 50.
        bevelHeightSlider =
                UiUtils.isWindowsVista() ?
                new TickSlider() : new JSlider();
        bevelHeightSlider.setOpaque(false);
        bevelHeightSlider.setMinimum(-500);
        bevelHeightSlider.setMaximum(500);
        bevelHeightSlider.setValue((int) TextArtObject.DEFAULT_BEVEL_HEIGHT);
        bevelHeightSlider.setMajorTickSpacing(250);
        bevelHeightSlider.setMinorTickSpacing(50);
        bevelHeightSlider.setPaintLabels(true);
        bevelHeightSlider.setPaintTicks(true);
        bevelHeightSlider.setFocusable(false);
        bevelHeightSlider.setAlignmentX(Component.LEFT_ALIGNMENT);
        host.getUiStyler().setSliderLabels(bevelHeightSlider, labelFont, 250);
        bevelHeightSlider.addChangeListener(
                new BevelHeightListener(this));

        bevelSoftnessLabel = new JLabel("Bevel Softness");
        bevelSoftnessLabel.setForeground(labelColor);
        bevelSoftnessLabel.setFont(labelFont);
        bevelSoftnessField = new JFormattedTextField(numberFormat);
        bevelSoftnessField.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(labelColor, 1),
                        BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        bevelSoftnessField.setHorizontalAlignment(SwingConstants.CENTER);
        bevelSoftnessField.setValue(new Integer(100));
        bevelSoftnessField.setFont(labelFont);
        bevelSoftnessField.setForeground(labelColor);
        bevelSoftnessField.addFocusListener(new FieldFocusListener(this));
        bevelSoftnessField.addActionListener(this);
        bevelSoftnessField.addKeyListener(new FieldKeyListener(this));
        // The height field's size, measured while it shows -100, is frozen on both bevel fields so
        // they line up in width.
        Dimension size = bevelHeightField.getPreferredSize();
        bevelHeightField.setPreferredSize(size);
        bevelHeightField.setMaximumSize(size);
        bevelHeightField.setMinimumSize(size);
        bevelSoftnessField.setPreferredSize(size);
        bevelSoftnessField.setMaximumSize(size);
        bevelSoftnessField.setMinimumSize(size);

        // Glue pushes the softness caption and field to the right, with a fixed 40 px gap between
        // them; this row does not use the centred caption overlay.
        Box softnessBox = Box.createHorizontalBox();
        softnessBox.setAlignmentX(Box.LEFT_ALIGNMENT);
        softnessBox.add(Box.createHorizontalGlue());
        softnessBox.add(bevelSoftnessLabel);
        softnessBox.add(Box.createHorizontalStrut(40));
        softnessBox.add(bevelSoftnessField);

        bevelSoftnessSlider =
                UiUtils.isWindowsVista() ?
                new TickSlider() : new JSlider();
        bevelSoftnessSlider.setOpaque(false);
        // Default range with value 100; major ticks every 20, minor every 5.
        bevelSoftnessSlider.setValue(100);
        bevelSoftnessSlider.setMajorTickSpacing(20);
        bevelSoftnessSlider.setMinorTickSpacing(5);
        bevelSoftnessSlider.setPaintLabels(true);
        bevelSoftnessSlider.setPaintTicks(true);
        bevelSoftnessSlider.setFocusable(false);
        bevelSoftnessSlider.setAlignmentX(Component.LEFT_ALIGNMENT);
        host.getUiStyler().setSliderLabels(bevelSoftnessSlider, labelFont, 20);
        bevelSoftnessSlider.addChangeListener(
                new BevelSoftnessListener(this));

        bevelPanel.add(bevelEnabledBox);
        bevelPanel.add(box);
        bevelPanel.add(Box.createVerticalStrut(5));
        bevelPanel.add(hpanel);
        bevelPanel.add(bevelHeightSlider);
        bevelPanel.add(softnessBox);
        bevelPanel.add(bevelSoftnessSlider);

        // The wrapper pins the bevel controls to the top of their pane, like the shape and shadow
        // wrappers.
        JPanel panelWrapper = new JPanel(new GridBagLayout());
        panelWrapper.setOpaque(false);
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        panelWrapper.add(bevelPanel, gbc);

        return panelWrapper;
    }

    @Override
    protected final void selectTextureCell(TEXTURE_FILTER filter) {
        // setSelectedItem fires an action event when the selection changes. That is why
        // actionPerformed checks ActionRegistry.updating before applying a texture.
        textureCombo.setSelectedItem(filter);
    }

    @Override
    protected final void enableFillControls(boolean enable) {
        // Toggles the texture combo and fill caption, which exist only in this subclass, before
        // the superclass handles the inherited fill controls.
        textureCombo.setEnabled(enable);
        fillChangeLabel.setEnabled(enable);
        super.enableFillControls(enable);
    }

    @Override
    protected final void enableStrokeControls(boolean enable) {
        // Only the stroke caption is added here; the superclass handles the inherited stroke
        // controls.
        strokeChangeLabel.setEnabled(enable);
        super.enableStrokeControls(enable);
    }

    @Override
    public final boolean applyTarget(PageObject selectedItem) {
        // The superclass's result decides whether the texture combo and both captions are enabled:
        // false greys all three out. The same value is returned to the caller.
        boolean b = super.applyTarget(selectedItem);
        textureCombo.setEnabled(b);
        fillChangeLabel.setEnabled(b);
        strokeChangeLabel.setEnabled(b);
        return b;
    }

}
