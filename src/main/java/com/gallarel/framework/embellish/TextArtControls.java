/*
 * Builds and runs the side-panel editor for one text-art object: a main column with the add
 * button, text area, opacity and rotation, plus a section panel whose font, stroke, shadow and
 * shape views are built by calling back into the build methods here. applyTarget decides whether a
 * selection is editable and sets target, and loadFromModel then copies the object's properties
 * into the controls while the ActionRegistry updating flag mutes every handler. User input flows
 * the other way: typed field values reach their sliders through the sync methods, slider and
 * spinner listeners write properties with undo edits, and actionPerformed handles combos, toggles
 * and colour buttons itself. Controls, swatch painters and target are shared fields, so the
 * builders must have run before applyTarget or loadFromModel touches them.
 */
package com.gallarel.framework.embellish;

import com.jhlabs.image.BrushedMetalFilter;
import com.gallarel.analytics.AnalyticsTag;
import com.gallarel.dlog.ColorChooserDialog;
import com.gallarel.dlog.ImageFileDialog;
import com.gallarel.dlog.TextImageDialog;
import com.gallarel.framework.ActionRegistry;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.MainFrame;
import com.gallarel.framework.gallery.GalleryPanel;
import com.gallarel.framework.gallery.TickSlider;
import com.gallarel.slideshow.ImageLoader;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.Page;
import com.gallarel.model.TextArtObject;
import com.gallarel.model.TextArtObject.BEVEL_SHAPE;
import com.gallarel.model.TextArtObject.FILL_TYPE;
import com.gallarel.model.TextArtObject.SHAPE_TYPE;
import com.gallarel.model.TextArtObject.STROKE_FILL_TYPE;
import com.gallarel.model.TextArtObject.TEXTURE_FILTER;
import com.gallarel.textart.ui.BevelShapeRenderer;
import com.gallarel.textart.ui.ShapeTypeCellRenderer;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileImageTracker;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;
import com.gallarel.util.Preferences;
import com.gallarel.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.apache.batik.ext.awt.MultipleGradientPaint;
import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.AbstractLayoutPainter.VerticalAlignment;
import org.jdesktop.swingx.painter.ImagePainter;
import org.jdesktop.swingx.painter.PainterIcon;
import org.jdesktop.swingx.painter.RectanglePainter;

/**
 * Side-panel editor for a single TextArtObject. target is null whenever no editable text art is
 * selected. Model writes happen only through user-driven handlers, which post undo edits, mark the
 * page modified and repaint.
 */
public class TextArtControls extends JPanel implements ShareListener, ActionListener, ListSelectionListener {
    
    /**
     * Class-wide logger. In the code shown it is used only to write the texture filter name at
     * debug level when the fill type switches to texture.
     */
    protected static Logger log = Logger.getLogger (TextArtControls.class);

    /**
     * Frame the panel works in. Its undo support, canvas, dialog manager and control factory are
     * used throughout, and several builders cast it to MainFrame for the button margin.
     */
    public AppFrame host;
    
    /**
     * applyTarget enables it from the project's lock state alone, so it stays independent of what
     * is selected.
     */
    public JButton addButton;
    /**
     * Holds only the plain text of the target's document. loadFromModel copies the text in, and
     * applyTarget clears it, both with textListener detached.
     */
    protected JTextArea textArea;
    /**
     * Set only by applyTarget. It is null unless a TextArtObject in a writable project is
     * selected.
     */
    public TextArtObject target;
    /**
     * The one DocumentChangeListener created in buildMainPanel. detachTextListener and
     * attachTextListener remove and re-add this exact object, so replacing it after the text area
     * is built would leave the old listener attached.
     */
    protected DocumentListener textListener;

    /**
     * Renderer passed in by the caller and installed on fontCombo in buildFontPanel.
     */
    protected ListCellRenderer fontRenderer;
    /**
     * Lists the families from UiUtils.getFontFamilies. A selection is passed on to ActionRegistry
     * and also stored as FontFamily in the target's attribute set.
     */
    protected JComboBox fontCombo;
    
    /**
     * Holds the object opacity as a percent in the default range 0..100. OpacityChangeListener
     * stores value / 100 as imageopacity, so 40 is saved as 0.4.
     */
    protected JSlider opacitySlider;
    /**
     * OpacityChangeListener writes the slider value into this field on every move. A value
     * committed here goes back to the slider through actionPerformed and syncOpacity.
     */
    public JFormattedTextField opacityField;
    
    /**
     * RotationChangeListener writes the slider angle here. Enter, or losing focus through
     * RotationFocusListener, sends the committed value to syncRotation.
     */
    public JFormattedTextField rotationField;
    
    /**
     * Echo of fillOpacitySlider. Its committed value reaches the slider through syncFillOpacity.
     */
    public JFormattedTextField fillOpacityField;
    
    /**
     * Covers -180..180 degrees, and RotationChangeListener stores the slider value unscaled as
     * rotation.
     */
    protected JSlider rotationSlider;
    
    /**
     * Editable, so its selected item may be a typed String or an Integer put in by loadFromModel.
     * actionPerformed handles both kinds.
     */
    protected JComboBox sizeCombo;
    
    /**
     * Float model from -10 to 10. LineSpacingListener casts the value to Float and applies it to
     * every paragraph of the target document.
     */
    public JSpinner lineSpacingSpinner;
    
    /**
     * Its selected state is loaded from the Bold attribute of the document's first character.
     * actionPerformed recognises it by the BOLD action command rather than by source.
     */
    protected JToggleButton boldToggle;
    
    /**
     * Italic counterpart of boldToggle, matched in actionPerformed by the ITALIC action command.
     */
    protected JToggleButton italicToggle;

    /* Fill related members */
    protected JCheckBox fillEnabledBox;
    
    /**
     * Offers the four FILL_TYPE constants. The chosen constant is stored by name() as fillType and
     * also names the fillCards card to show.
     */
    protected JComboBox fillTypeCombo;
    
    /**
     * Percent slider in the default range 0..100 for fillOpacity. loadFromModel sets it from the
     * stored fraction times 100.
     */
    protected JSlider fillOpacitySlider;
    
    protected JLabel fillTypeLabel;
    
    protected JLabel fillOpacityLabel;
    
    /**
     * Its icon is drawn by solidFillPainter, so giving the painter a new paint changes the
     * button's swatch.
     */
    protected JButton solidChangeButton;
    
    protected JButton gradientChangeButton;
    
    protected JButton imageChangeButton;
    
    protected JButton imagePositionButton;
    
    /**
     * CardLayout holder whose cards are registered under the FILL_TYPE constant names.
     */
    protected JPanel fillCards;
    
    /**
     * Painter behind the solid fill swatch. loadFromModel, the fill-type branch and the colour
     * dialog set its paint.
     */
    protected RectanglePainter solidFillPainter;
    
    /**
     * Its paint is scaled to the 40x40 swatch rectangle each time before it is set.
     */
    protected RectanglePainter gradientFillPainter;
    
    /**
     * Draws the 80x80 image-fill preview, with images supplied by loadTextureImage.
     */
    protected ImagePainter imagePainter;
    
    /**
     * 3x3 grid of texture icons. A cell's position maps to a TEXTURE_FILTER through
     * selectTextureCell and back through textureFilterAt.
     */
    protected JTable textureTable;

    /**
     * All colour swatches are 40x40. The image-fill preview and the loaded preview image are twice
     * that.
     */
    protected Dimension swatchSize = new Dimension (40, 40);
    
    /* Stroke related members */
    protected JCheckBox strokeEnabledBox;
    
    /**
     * Disabled and enabled together with the other stroke controls by enableStrokeControls and
     * applyTarget.
     */
    protected JLabel strokeStyleLabel;
    
    /**
     * Offers the four STROKE_FILL_TYPE constants, shown with readable names by StrokeTypeRenderer.
     * The choice is stored by name() as strokeFillType.
     */
    protected JComboBox strokeFillCombo;
    
    protected JLabel strokeOpacityLabel;
    
    /**
     * StrokeOpacityListener echoes the slider here. Its committed value reaches the slider through
     * syncStrokeOpacity.
     */
    public JFormattedTextField strokeOpacityField;
    
    /**
     * Percent slider in the default range 0..100. StrokeOpacityListener stores value / 100, so 60
     * becomes 0.6.
     */
    protected JSlider strokeOpacitySlider;
    
    /**
     * CardLayout holder whose cards are registered under the STROKE_FILL_TYPE constant names.
     */
    protected JPanel strokeCards;
    
    protected JLabel strokeWidthLabel;
    
    /**
     * StrokeWidthListener echoes the slider here. syncStrokeWidth moves the slider to a committed
     * value.
     */
    public JFormattedTextField strokeWidthField;
    
    /**
     * Keeps the default range 0..100. StrokeWidthListener stores the value as a double string, so
     * 12 is saved as 12.0.
     */
    protected JSlider strokeWidthSlider;
    
    /* Bevel related members */
    protected JCheckBox bevelEnabledBox;
    
    protected JLabel bevelShapeLabel;
    
    /**
     * Offers six BEVEL_SHAPE constants. The choice is stored by name() as bevelShape, with no card
     * or swatch involved.
     */
    protected JComboBox bevelShapeCombo;
    
    protected JLabel bevelHeightLabel;
    
    /**
     * Shows the bevel height slider value. A committed value reaches the slider through
     * syncBevelHeight.
     */
    public JFormattedTextField bevelHeightField;
    
    /**
     * Covers -500..500. loadFromModel rounds the stored bevelHeight into this range.
     */
    protected JSlider bevelHeightSlider;
    
    protected JLabel bevelSoftnessLabel;
    
    /**
     * Shows the bevel softness slider value. A committed value reaches the slider through
     * syncBevelSoftness.
     */
    public JFormattedTextField bevelSoftnessField;
    
    /**
     * Keeps the default range 0..100. loadFromModel rounds bevelSoftness into it.
     */
    protected JSlider bevelSoftnessSlider;
    
    /**
     * Swatch button for the SOLIDSTROKE card. actionPerformed seeds its colour chooser from
     * strokeSolidFill.
     */
    protected JButton strokeSolidButton;
    
    /**
     * Painter behind strokeSolidButton's icon.
     */
    protected RectanglePainter strokeSolidPainter;
    
    /**
     * Swatch button for the GRADIENTSTROKE card. Its chooser is seeded from the parsed
     * strokeGradientFill string.
     */
    protected JButton strokeGradientButton;
    
    /**
     * Painter whose paint is the stroke gradient scaled to the 40x40 swatch.
     */
    protected RectanglePainter strokeGradientPainter;
    
    /**
     * Edge colour button of the NEONSTROKE card, stored as strokeNeonEdgeFill.
     */
    protected JButton neonEdgeButton;
    
    /**
     * Painter behind the neon edge swatch.
     */
    protected RectanglePainter neonEdgePainter;
    
    /**
     * Centre colour button of the NEONSTROKE card, stored as strokeNeonCenterFill.
     */
    protected JButton neonCenterButton;
    
    /**
     * Painter behind the neon centre swatch.
     */
    protected RectanglePainter neonCenterPainter;
    
    /**
     * Colour button of the GLOWSTROKE card, stored as strokeGlowFill.
     */
    protected JButton glowButton;
    
    /**
     * Painter behind the glow swatch.
     */
    protected RectanglePainter glowPainter;
    
    /* Shadow related members */
    protected JCheckBox shadowEnabledBox;
    
    protected JLabel shadowOpacityLabel;
    
    /**
     * ShadowOpacityListener echoes the slider here. Its committed value reaches the slider through
     * syncShadowOpacity.
     */
    public JFormattedTextField shadowOpacityField;
    
    /**
     * Percent slider in the default range 0..100. ShadowOpacityListener stores value / 100 as
     * shadowopacity.
     */
    protected JSlider shadowOpacitySlider;
    
    /**
     * Integer model from -25 to 25. ShadowOffsetXListener reads it through Number.intValue and
     * stores offsetx with an undo edit on every change.
     */
    public JSpinner shadowOffsetXSpinner;
    
    /**
     * Vertical counterpart of shadowOffsetXSpinner, written to offsety by ShadowOffsetYListener.
     */
    public JSpinner shadowOffsetYSpinner;
    
    protected JLabel shadowBlurLabel;
    
    /**
     * ShadowBlurListener writes the slider value here, with 0 shown as 1. syncShadowBlur checks
     * typed values against 1..50.
     */
    public JFormattedTextField shadowBlurField;
    
    /**
     * Range 0..50. The label at 0 is replaced to read 1, and ShadowBlurListener stores 0 as 1.
     */
    protected JSlider shadowBlurSlider;
    
    /**
     * Opens a colour chooser seeded from the three shadow channel properties.
     */
    protected JButton shadowColorButton;
    
    /**
     * Painter behind the shadow colour swatch, set from shadowred, shadowgreen and shadowblue.
     */
    protected RectanglePainter shadowPainter;
    
    /* Shape related members */
    
    protected JCheckBox shapeEnabledBox;
    
    protected JLabel shapeTypeLabel;
    
    /**
     * Offers ARC, SHEAR and WAVE. The choice is stored by name() as shapeType and names the
     * shapeCards card to show.
     */
    protected JComboBox shapeTypeCombo;
    
    /**
     * CardLayout holder whose cards are registered under the SHAPE_TYPE constant names.
     */
    protected JPanel shapeCards;
    
    protected JLabel arcAngleLabel;
    
    /**
     * Holds the arc angle in hundredths, the same units as the slider.
     */
    public JFormattedTextField arcAngleField;
    
    /**
     * Range 0..620 in hundredths of the stored shapeArcAngle, so a slider value of 155 stands for
     * 1.55.
     */
    protected JSlider arcAngleSlider;
    
    /**
     * Uses a toggle button model, so it keeps its selected state. ArcDownListener handles its
     * clicks.
     */
    public JButton arcDownButton;
    
    protected JLabel shearXLabel;
    
    /**
     * Horizontal shear in hundredths. syncShearX moves the slider to a committed value.
     */
    public JFormattedTextField shearXField;
    
    /**
     * Range -100..100. ShearXListener stores value / 100.0 as shapeShearX, so 25 becomes 0.25.
     */
    protected JSlider shearXSlider;
    
    protected JLabel shearYLabel;
    
    /**
     * Vertical shear in hundredths, pushed to the slider by syncShearY.
     */
    public JFormattedTextField shearYField;
    
    /**
     * Range -100..100. ShearYListener stores value / 100.0 as shapeShearY.
     */
    protected JSlider shearYSlider;
    
    private JLabel waveHeightLabel;
    
    /**
     * Wave height in slider units. syncWaveHeight moves the slider to a committed value.
     */
    protected JFormattedTextField waveHeightField;
    
    /**
     * Range -100..100. loadFromModel sets it straight from shapeWaveHeight.
     */
    private JSlider waveHeightSlider;
    
    /**
     * One handler instance added to every colour and image button built below.
     */
    private ButtonMouseHandler buttonMouseHandler;

    /**
     * Injected by ResourceInjector in the constructor and used as the foreground of every label,
     * field border and button here.
     */
    @InjectedResource(key="TextArtControls.labelColor")
    public Color labelColor;

    /**
     * Injected together with labelColor and applied to each label, field, combo and button the
     * builders create.
     */
    @InjectedResource(key="TextArtControls.labelFont")
    public Font labelFont;

    /**
     * host is cast to MainFrame by several builders, so it must be a MainFrame.
     */
    public TextArtControls (final AppFrame host,
            final ListCellRenderer fontRenderer) {
        // Both fields are assigned before injection and building, because buildMainPanel reads
        // host and buildFontPanel installs fontRenderer.
        this.host = host;
        this.fontRenderer = fontRenderer;
        // Resources must be injected before anything is built, because every builder reads
        // labelFont and labelColor.
        ResourceInjector.get().inject(true, new Object[]{this});
        
        // Created before building starts, because the colour and image buttons register this
        // instance as their mouse listener while they are built.
        buttonMouseHandler = new ButtonMouseHandler(this);

        // If building fails, the error is reported and the panel is left empty. Fields that were
        // never built stay null.
        try {
            // Layout and opacity are set inside the try, so an exception from any builder,
            // including a failed MainFrame cast, is caught and reported.
            setLayout (new BorderLayout());
            setOpaque (false);
            // Building the main panel also builds every option view and so assigns every control
            // field. applyTarget and loadFromModel depend on that having finished.
            add (buildMainPanel(), BorderLayout.CENTER);
        } catch (final Exception e) {
            // After a failure here, the later calls to applyTarget can meet null fields, since the
            // constructor gives no other sign that building failed.
            ErrorReporter.report (e);
        }
    }

    /**
     * Lays out the main column on a GridBagLayout with one component per row: add button at row 0,
     * then the text label, text area, opacity row, opacity slider, rotation row, rotation slider
     * and section panel at rows 1 to 7.
     */
    protected JPanel buildMainPanel() {
        // Each component below sets its own gridy, and leaving gridx at its default puts each one
        // at the start of its row.
        final JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setOpaque(false);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // HTML text breaks the caption over two centred lines.
        addButton = new JButton ("<html><center>Add<br>Headline</center></html>");
        // The look pattern used for every button here: with the custom look only the content fill
        // is turned off, and otherwise opacity and border painting are switched off so only the
        // icons show.
        if (UiUtils.useCustomLook()) {
            addButton.setContentAreaFilled(false);
        } else {
            addButton.setOpaque (false);
            addButton.setBorderPainted (false);
        }
        addButton.setIcon(UiUtils.getIcon("CP_addTextArt"));
        addButton.setRolloverIcon(UiUtils.getIcon("CP_addTextArtOver"));
        addButton.setPressedIcon(UiUtils.getIcon("CP_addTextArtPressed"));
        addButton.setIconTextGap (2);
        addButton.setFont (labelFont);
        addButton.setForeground (labelColor);
        // Text above the icon and centred, the same placement as the other icon buttons.
        addButton.setVerticalTextPosition (AbstractButton.TOP);
        addButton.setHorizontalTextPosition (AbstractButton.CENTER);
        // This cast requires host to be a MainFrame. Another AppFrame throws ClassCastException,
        // which the constructor reports.
        addButton.setMargin (((MainFrame) host).getButtonMargin());
        addButton.setFocusPainted (false);
        // ADD_TEXT_ART command together with AddTextListener, so this button does not go through
        // actionPerformed.
        addButton.setActionCommand (ActionRegistry.ADD_TEXT_ART);
        addButton.addActionListener(new AddTextListener(this));
        final GridBagConstraints gbcAdd = new GridBagConstraints();
        gbcAdd.anchor = GridBagConstraints.CENTER;
        // A 10-pixel bottom inset separates the button from the text label.
        gbcAdd.insets = new Insets(0, 0, 10, 0);
        mainPanel.add(addButton, gbcAdd);
        
        final JLabel textLabel = new JLabel(Messages.getString("TextArt.textLabel"));
        textLabel.setFont(labelFont);
        textLabel.setForeground(labelColor);
        final GridBagConstraints gbcTextLabel = new GridBagConstraints();
        gbcTextLabel.gridy = 1;
        gbcTextLabel.anchor = GridBagConstraints.CENTER;
        gbcTextLabel.insets = new Insets(0, 0, 2, 0);
        mainPanel.add(textLabel, gbcTextLabel);
        
        textListener = createTextListener();
        // The text area gets a DefaultStyledDocument of its own, separate from the target's
        // document. Only plain text is copied between them.
        textArea = new JTextArea(new DefaultStyledDocument());
        // Attached at once, so text typed later reaches the DocumentChangeListener. applyTarget
        // and loadFromModel detach and re-attach this same instance.
        textArea.getDocument().addDocumentListener(textListener);
        final JScrollPane scroll = new JScrollPane(textArea);
        // Preferred size of 200 by 35 pixels. fill HORIZONTAL lets the grid cell widen it.
        scroll.setPreferredSize(new Dimension(200, 35));
        final GridBagConstraints gbcTextArea = new GridBagConstraints();
        gbcTextArea.gridy = 2;
        gbcTextArea.anchor = GridBagConstraints.WEST;
        gbcTextArea.insets = new Insets(0, 0, 10, 0);
        gbcTextArea.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(scroll, gbcTextArea);
        
        final JLabel opaLabel = new JLabel ("Opacity");
        opaLabel.setFont (labelFont);
        opaLabel.setForeground (labelColor);
        // The opacity text field
        final NumberFormat format = NumberFormat.getIntegerInstance();
        // Caps the displayed integer digits at three, enough for values up to 100 and down to
        // -180.
        format.setMaximumIntegerDigits(3);
        // rotationField below reuses this same format instance.
        opacityField = new JFormattedTextField(format);
        
        opacityField.setBorder (BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(labelColor, 1),
                BorderFactory.createEmptyBorder (2, 2, 2, 2)));
        opacityField.setHorizontalAlignment(JTextField.CENTER);
        // Starts at 100 to match the slider's starting value. loadFromModel overwrites both.
        opacityField.setValue(new Integer(100));
        opacityField.setFont (labelFont);
        opacityField.setForeground (labelColor);
        opacityField.addFocusListener(new FieldFocusListener(this));
        // With this panel as the action listener, Enter in the field runs actionPerformed, which
        // calls syncOpacity.
        opacityField.addActionListener(this);
        opacityField.addKeyListener(new FieldKeyListener(this));
        final Box opaBox = Box.createHorizontalBox();
        opaBox.add (opaLabel);
        opaBox.add (Box.createHorizontalGlue ());
        // A fixed 70-pixel strut keeps the label and field apart even when the glue gets no space.
        opaBox.add (Box.createHorizontalStrut (70));
        opaBox.add (opacityField);
        final GridBagConstraints gbcOpa = new GridBagConstraints();
        gbcOpa.gridy = 3;
        // EAST anchor puts the opacity row against the right edge of its cell.
        gbcOpa.anchor = GridBagConstraints.EAST;
        mainPanel.add(opaBox, gbcOpa);
        // end opacity text field
        opacitySlider = UiUtils.useCustomLook() ? new TickSlider() : new JSlider();
        opacitySlider.setOpaque (false);
        // With the default range of 0..100, the slider value is the opacity percent.
        opacitySlider.setValue (100);
        // Minor ticks every 5 and major ticks every 10 across 0..100.
        opacitySlider.setMajorTickSpacing (10);
        opacitySlider.setMinorTickSpacing (5);
        opacitySlider.setSnapToTicks (false);
        opacitySlider.setPaintLabels (true);
        opacitySlider.setPaintTicks (true);
        // Not focusable, so focus traversal skips the slider and moves between the text fields.
        opacitySlider.setFocusable (false);
        // The factory receives the slider, the label font and 20.
        host.getControlFactory ().setSliderLabels(opacitySlider, labelFont, 20);
        // OpacityChangeListener writes each move into opacityField and writes imageopacity with
        // one undo edit once the drag ends.
        opacitySlider.addChangeListener(new OpacityChangeListener(this));
        final GridBagConstraints gbcOpacitySlider = new GridBagConstraints();
        gbcOpacitySlider.gridy = 4;
        gbcOpacitySlider.anchor = GridBagConstraints.WEST;
        gbcOpacitySlider.insets = new Insets(0, 0, 10, 0);
        gbcOpacitySlider.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(opacitySlider, gbcOpacitySlider);

        // begin rotation text field
        final JLabel rotLabel = new JLabel ("Rotation");
        rotLabel.setFont (labelFont);
        rotLabel.setForeground (labelColor);
        // The rotation text field
        rotationField = new JFormattedTextField(format);
        rotationField.setBorder (BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(labelColor, 1),
                BorderFactory.createEmptyBorder (2, 2, 2, 2)));
        rotationField.setHorizontalAlignment(JTextField.CENTER);
        rotationField.setValue(new Integer(0));
        rotationField.setFont (labelFont);
        rotationField.setForeground (labelColor);
        // Uses RotationFocusListener instead of FieldFocusListener. Losing focus commits the text
        // and posts an action event, so leaving the field turns the slider.
        rotationField.addFocusListener(new RotationFocusListener(this));
        // Enter reaches actionPerformed, which calls syncRotation.
        rotationField.addActionListener(this);
        rotationField.addKeyListener(new FieldKeyListener(this));
        // Both fields go to matchSizes in one call, after each holds its starting value.
        UiUtils.matchSizes(new JComponent [] {opacityField, rotationField});
        final Box rotBox = Box.createHorizontalBox();
        rotBox.add (rotLabel);
        rotBox.add (Box.createHorizontalGlue ());
        rotBox.add (Box.createHorizontalStrut (70));
        rotBox.add (rotationField);
        final GridBagConstraints gbcRot = new GridBagConstraints();
        gbcRot.gridy = 5;
        gbcRot.anchor = GridBagConstraints.EAST;
        mainPanel.add(rotBox, gbcRot);
        // end rotation text field
        rotationSlider = UiUtils.useCustomLook() ? new TickSlider() : new JSlider();
        // Major ticks every 45 degrees and minor every 15 over the final -180..180 range.
        rotationSlider.setMajorTickSpacing (45);
        rotationSlider.setMinorTickSpacing (15);
        rotationSlider.setSnapToTicks (false);
        // The value is set before the range. 0 is valid in both the default and the final range,
        // so it survives the change to -180..180.
        rotationSlider.setValue (0);
        rotationSlider.setMaximum (180);
        rotationSlider.setMinimum (-180);
        rotationSlider.setPaintTicks (true);
        rotationSlider.setPaintLabels (true);
        rotationSlider.setOpaque (false);
        rotationSlider.setFocusable (false);
        // Same factory call as for opacity, here with 90.
        host.getControlFactory ().setSliderLabels(rotationSlider, labelFont, 90);
        // RotationChangeListener echoes moves into rotationField and writes rotation with an undo
        // edit once the drag ends.
        rotationSlider.addChangeListener(new RotationChangeListener(this));
        final GridBagConstraints gbcRotSlider = new GridBagConstraints();
        gbcRotSlider.gridy = 6;
        gbcRotSlider.anchor = GridBagConstraints.WEST;
        gbcRotSlider.insets = new Insets(0, 0, 10, 0);
        gbcRotSlider.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(rotationSlider, gbcRotSlider);
        
        // Section panel with an empty title label, the host's control factory and 4 passed in. It
        // shows one option view at a time, picked by thumbnail.
        final GalleryPanel sectionPanel = new TextArtSectionPanel(this, new JLabel(),
                host.getControlFactory(), 4);
        
        // The font, stroke, shadow and shape views call buildFontPanel, buildStrokePanel,
        // buildShadowPanel and buildShapePanel from their constructors. The fields those builders
        // assign are therefore set from here on.
        final FontOptionsPanel fontPanel = new FontOptionsPanel(this, host);
        final FillOptionsPanel fillPanel = new FillOptionsPanel(this, host);
        final StrokeOptionsPanel strokePanel = new StrokeOptionsPanel(this, host);
        final BevelOptionsPanel bevelPanel = new BevelOptionsPanel(this, host);
        final ShadowOptionsPanel shadowPanel = new ShadowOptionsPanel(this, host);
        final ShapeOptionsPanel shapePanel = new ShapeOptionsPanel(this, host);
        
        // All six views go to matchSizes in one call, before the font view is measured below.
        UiUtils.matchSizes(new JComponent [] {fontPanel, fillPanel, strokePanel, 
                bevelPanel, shadowPanel, shapePanel});
        // The section panel takes the font panel's preferred size, measured after matchSizes, plus
        // 50 pixels of height.
        final Dimension size = fontPanel.getPreferredSize();
        size.height += 50;
        sectionPanel.setPreferredSize(size);
        // Each thumbnail pairs a view with its icon, a short name and a hint text. They are added
        // in the order font, fill, stroke, bevel, shadow, shape.
        sectionPanel.addThumbnail(fontPanel,
                UiUtils.getIcon("CP_textArtFont"),
                "font","Click to show font options");
        sectionPanel.addThumbnail(fillPanel,
                UiUtils.getIcon("CP_textArtFill"),
                "fill","Click to show fill options");
        sectionPanel.addThumbnail(strokePanel,
                UiUtils.getIcon("CP_textArtStroke"),
                "stroke","Click to show stroke options");
        sectionPanel.addThumbnail(bevelPanel,
                UiUtils.getIcon("CP_textArtBevel"),
                "bevel","Click to show bevel options");
        sectionPanel.addThumbnail(shadowPanel,
                UiUtils.getIcon("CP_textArtShadow"),
                "shadow","Click to show shadow options");
        sectionPanel.addThumbnail(shapePanel,
                UiUtils.getIcon("CP_textArtShape"),
                "shape","Click to show shape options");
        // The font options are the first thumbnail and are shown initially.
        sectionPanel.selectTab (0);
        final GridBagConstraints gbcGallery = new GridBagConstraints();
        gbcGallery.gridy = 7;
        gbcGallery.anchor = GridBagConstraints.WEST;
        // fill HORIZONTAL lets the section panel take the full width of the column.
        gbcGallery.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(sectionPanel, gbcGallery);
        
        return mainPanel;
    }
    
    /**
     * Selects all the text so that typing replaces it. Focus is requested after the selection is
     * made.
     */
    public final void selectText() {
        textArea.selectAll();
        // requestFocusInWindow can fail, for example when the window does not have focus. The text
        // stays selected in that case.
        textArea.requestFocusInWindow();
    }

    /**
     * Any page change, a null page included, clears the target and disables the editing controls.
     * The page argument itself is not read.
     */
    public final void updateForProject(final Page page) {
        // Passing null makes applyTarget return false, so target becomes null and the text area is
        // emptied.
        applyTarget(null);
    }

    /**
     * Points the panel at item and enables the controls only when item is a TextArtObject and the
     * open project is writable. Returns that decision; false leaves target null. The add button
     * depends only on the project state.
     */
    public boolean applyTarget (final PageObject item) {

        // locked means read-only. It starts true, so with no open project every control is disabled,
        // including the add button.
        boolean locked = true;
        if (AppContext.instance.getCanvas().getOpenProject() != null) {
            locked = AppContext.instance.getCanvas ().getOpenProject().isLocked ();
        }
        // item != null is implied by the instanceof test, so the result is true only for an
        // unlocked project with a TextArtObject. For example, a locked project with text art
        // selected gives false.
        final boolean enableControls = (!locked && (item != null)) && (item instanceof TextArtObject);
        
        // The add button ignores item, so an unlocked project with a non-text object selected
        // still lets the user add new text art.
        addButton.setEnabled((!locked));
        
        // Every control below follows the same flag, whatever its section's own enable box says.
        // loadFromModel then narrows each section with enableFillControls and its siblings.
        textArea.setEnabled(enableControls);
        fontCombo.setEnabled(enableControls);
        sizeCombo.setEnabled(enableControls);
        lineSpacingSpinner.setEnabled(enableControls);
        boldToggle.setEnabled(enableControls);
        italicToggle.setEnabled(enableControls);
        
        opacitySlider.setEnabled(enableControls);
        rotationSlider.setEnabled(enableControls);
        
        opacityField.setEnabled(enableControls);
        rotationField.setEnabled(enableControls);
        
        // Only the enabled state of the box changes here. Its checked state is set by
        // loadFromModel.
        fillEnabledBox.setEnabled(enableControls);
        fillTypeCombo.setEnabled(enableControls);
        fillTypeLabel.setEnabled(enableControls);
        fillOpacitySlider.setEnabled(enableControls);
        fillOpacityField.setEnabled(enableControls);
        solidChangeButton.setEnabled(enableControls);
        gradientChangeButton.setEnabled(enableControls);
        imageChangeButton.setEnabled(enableControls);
        imagePositionButton.setEnabled(enableControls);
        // The texture table is switched together with the fill controls.
        textureTable.setEnabled(enableControls);
        
        strokeEnabledBox.setEnabled(enableControls);
        strokeFillCombo.setEnabled(enableControls);
        strokeStyleLabel.setEnabled(enableControls);
        strokeOpacityLabel.setEnabled(enableControls);
        strokeOpacityField.setEnabled(enableControls);
        strokeOpacitySlider.setEnabled(enableControls);
        strokeWidthLabel.setEnabled(enableControls);
        strokeWidthField.setEnabled(enableControls);
        strokeWidthSlider.setEnabled(enableControls);
        
        // The bevel group starts here. The stroke colour buttons toggled right after it belong to
        // the stroke cards.
        bevelEnabledBox.setEnabled(enableControls);
        bevelShapeCombo.setEnabled(enableControls);
        bevelShapeLabel.setEnabled(enableControls);
        bevelHeightField.setEnabled(enableControls);
        bevelHeightLabel.setEnabled(enableControls);
        bevelHeightSlider.setEnabled(enableControls);
        bevelSoftnessLabel.setEnabled(enableControls);
        bevelSoftnessField.setEnabled(enableControls);
        bevelSoftnessSlider.setEnabled(enableControls);
        strokeSolidButton.setEnabled(enableControls);
        strokeGradientButton.setEnabled(enableControls);
        neonEdgeButton.setEnabled(enableControls);
        neonCenterButton.setEnabled(enableControls);
        glowButton.setEnabled(enableControls);
        
        // The shadow offset spinners and colour button follow the same flag as the shadow sliders.
        shadowEnabledBox.setEnabled(enableControls);
        shadowOpacityLabel.setEnabled(enableControls);
        shadowOpacityField.setEnabled(enableControls);
        shadowOpacitySlider.setEnabled(enableControls);
        shadowOffsetXSpinner.setEnabled(enableControls);
        shadowOffsetYSpinner.setEnabled(enableControls);
        shadowBlurLabel.setEnabled(enableControls);
        shadowBlurField.setEnabled(enableControls);
        shadowBlurSlider.setEnabled(enableControls);
        shadowColorButton.setEnabled(enableControls);
        
        // Arc, shear and wave controls are switched together, whichever shape card is visible.
        shapeEnabledBox.setEnabled(enableControls);
        shapeTypeCombo.setEnabled(enableControls);
        arcAngleLabel.setEnabled(enableControls);
        arcAngleField.setEnabled(enableControls);
        arcAngleSlider.setEnabled(enableControls);
        arcDownButton.setEnabled(enableControls);
        shearXLabel.setEnabled(enableControls);
        shearXField.setEnabled(enableControls);
        shearXSlider.setEnabled(enableControls);
        shearYLabel.setEnabled(enableControls);
        shearYField.setEnabled(enableControls);
        shearYSlider.setEnabled(enableControls);
        waveHeightLabel.setEnabled(enableControls);
        waveHeightField.setEnabled(enableControls);
        waveHeightSlider.setEnabled(enableControls);

        // target is assigned only after the controls are toggled. On the disabled path it is
        // cleared before the text is emptied.
        if (enableControls) {
            // enableControls already required item to be a TextArtObject, so this cast cannot
            // fail.
            target = (TextArtObject)item;
        } else {
            target = null;
            // The listener is detached while the text is cleared, so emptying the area is not
            // passed on as a text edit.
            detachTextListener();
            // Only the text area is cleared. The former target's document keeps its text.
            textArea.setText("");
            attachTextListener();
        }
        // loadFromModel reads this value to decide whether to go on loading properties.
        return enableControls;
    }

    /**
     * Builds the font view: the family combo, the size combo and line spacing spinner side by
     * side, and the bold and italic toggles, stacked in a vertical BoxLayout. It assigns
     * fontCombo, sizeCombo, lineSpacingSpinner, boldToggle and italicToggle.
     */
    protected JPanel buildFontPanel() {
        final JPanel fontPanel = new JPanel();
        fontPanel.setOpaque(false);
        fontPanel.setLayout(new BoxLayout(fontPanel, BoxLayout.Y_AXIS));
        fontPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        final JLabel fontLabel = new JLabel("Select Font");
        fontLabel.setFont(labelFont);
        fontLabel.setForeground(labelColor);
        final Box fontLabelBox = Box.createHorizontalBox();
        // LEFT_ALIGNMENT on every row keeps BoxLayout from offsetting rows that have different
        // alignments.
        fontLabelBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        fontLabelBox.add(Box.createHorizontalGlue());
        fontLabelBox.add(fontLabel);
        fontLabelBox.add(Box.createHorizontalGlue());
        fontPanel.add(fontLabelBox);
        // A stored family missing from this list is not selected, because a non-editable combo
        // ignores setSelectedItem for items outside its model.
        fontCombo = new JComboBox(UiUtils.getFontFamilies());
        fontCombo.setRenderer(fontRenderer);
        // actionPerformed recognises fontCombo by its source, not by this command, and passes the
        // whole event to ActionRegistry.
        fontCombo.setActionCommand("Font Style");
        fontCombo.setOpaque(false);
        fontCombo.setFocusable(false);
        // A saved font name from preferences is used when present. The same name sets the
        // prototype value, so the combo is sized to it.
        String fontName = Preferences.getInstance().get("fontName");
        if (fontName == null) {
            fontName = "Arial";
        }
        // The prototype is the saved or default name, so the combo's width comes from that one
        // string rather than from the longest family.
        fontCombo.setPrototypeDisplayValue (fontName);
        // If there is no previous selection then select Arial by default.
        fontCombo.setSelectedItem(fontName);
        fontCombo.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        // The listener is added after setSelectedItem, so the starting selection sends no action
        // event to this panel.
        fontCombo.addActionListener(this);
        fontPanel.add(Box.createVerticalStrut(2));
        fontPanel.add(fontCombo);
        final JLabel sizeLabel = new JLabel("Size");
        sizeLabel.setFont (labelFont);
        sizeLabel.setForeground(labelColor);
        final Box sizeLabelBox = Box.createHorizontalBox();
        sizeLabelBox.add(sizeLabel);
        // The size choices come from a message string that UiUtils.splitList breaks into separate
        // entries.
        final String[] fontSizeStrings = UiUtils.splitList (
                Messages.getString("FontSizes"));
        sizeCombo = new JComboBox(fontSizeStrings);
        sizeCombo.setOpaque (false);
        sizeCombo.setRequestFocusEnabled (false);
        // Editable, so any size can be typed. actionPerformed parses the typed text with
        // Integer.parseInt.
        sizeCombo.setEditable (true);
        sizeCombo.addActionListener(this);
        sizeCombo.setFont (labelFont);
        sizeCombo.setForeground (labelColor);
        Dimension dimension = sizeCombo.getPreferredSize ();
        // The size combo is made 60 pixels narrower than its computed preferred width.
        dimension.width -= 60;
        sizeCombo.setPreferredSize (dimension);
        // A separate renderer right-aligns the listed sizes.
        final DefaultListCellRenderer renderer = new DefaultListCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        sizeCombo.setRenderer(renderer);
        final Component editorComponent = sizeCombo.getEditor ().getEditorComponent ();
        // The editor is right-aligned to match the right-aligned list renderer. The instanceof
        // check covers editors that are not text fields.
        if (editorComponent instanceof JTextField) {
            ((JTextField)editorComponent).setHorizontalAlignment (
                    SwingConstants.RIGHT);
        }
        final Box sizeBox = Box.createVerticalBox();
        sizeBox.add(sizeLabelBox);
        sizeBox.add(Box.createVerticalStrut(2));
        sizeBox.add(sizeCombo);
        final JLabel lineSpacingLabel = new JLabel("Line Spacing");
        lineSpacingLabel.setFont (labelFont);
        lineSpacingLabel.setForeground(labelColor);
        final Box lineSpacingLabelBox = Box.createHorizontalBox();
        lineSpacingLabelBox.add(lineSpacingLabel);
        // Line spacing is a Float from -10 to 10 in steps of 0.1, shown with one decimal place.
        final SpinnerNumberModel spModel = new SpinnerNumberModel(new Float(0),
                new Float(-10), new Float(10), new Float(0.1));
        lineSpacingSpinner = new JSpinner(spModel);
        // The 0.0 pattern shows one decimal place, which suits the 0.1 step.
        lineSpacingSpinner.setEditor(new JSpinner.NumberEditor(lineSpacingSpinner,
                "0.0"));
        lineSpacingSpinner.setOpaque(false);
        lineSpacingSpinner.setFocusable(false);
        lineSpacingSpinner.getEditor().setFocusable(false);
        lineSpacingSpinner.getEditor().setFont (labelFont);
        lineSpacingSpinner.getEditor().setForeground (labelColor);
        // LineSpacingListener casts the value to Float, so the model must hold Floats, as its
        // Float bounds and step make it.
        lineSpacingSpinner.addChangeListener(new LineSpacingListener(this));
        Dimension prefSize = lineSpacingSpinner.getPreferredSize();
        // The spinner is made 10 pixels narrower than computed. Setting the maximum to the same
        // size stops BoxLayout from stretching it.
        prefSize.width -= 10;
        lineSpacingSpinner.setPreferredSize(prefSize);
        lineSpacingSpinner.setMaximumSize(prefSize);
        final Box lineSizeBox = Box.createVerticalBox();
        lineSizeBox.add(lineSpacingLabelBox);
        lineSizeBox.add(Box.createVerticalStrut(2));
        lineSizeBox.add(lineSpacingSpinner);
        // Glue on both sides centres the size and line spacing pair in the row.
        final Box sizeLineBox = Box.createHorizontalBox();
        sizeLineBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        sizeLineBox.add(Box.createHorizontalGlue());
        sizeLineBox.add (sizeBox);
        sizeLineBox.add(Box.createHorizontalStrut(20));
        sizeLineBox.add(lineSizeBox);
        sizeLineBox.add(Box.createHorizontalGlue());
        fontPanel.add(Box.createVerticalStrut(10));
        fontPanel.add (sizeLineBox);
        
        final JLabel styleLabel = new JLabel("Style");
        styleLabel.setFont(labelFont);
        styleLabel.setForeground(labelColor);
        final Box styleLabelBox = Box.createHorizontalBox();
        styleLabelBox.add(styleLabel);
        boldToggle = new JToggleButton ();
        if (UiUtils.useCustomLook()) {
            boldToggle.setContentAreaFilled(false);
        } else {
            boldToggle.setOpaque(false);
            boldToggle.setBorderPainted(false);
        }
        boldToggle.setIcon(UiUtils.getIcon("CP_textArtBold"));
        boldToggle.setRolloverIcon(UiUtils.getIcon("CP_textArtBoldOver"));
        // The selected and pressed states share the pressed icon, so a selected toggle keeps
        // looking held down.
        boldToggle.setSelectedIcon(UiUtils.getIcon("CP_textArtBoldPressed"));
        boldToggle.setPressedIcon(UiUtils.getIcon("CP_textArtBoldPressed"));
        boldToggle.setFocusable(false);
        boldToggle.setFocusPainted(false);
        // actionPerformed matches bold by this command, so the command must stay equal to
        // ActionRegistry.BOLD.
        boldToggle.setActionCommand(ActionRegistry.BOLD);
        boldToggle.addActionListener(this);
        boldToggle.setMargin(((MainFrame) host).getButtonMargin());
        italicToggle = new JToggleButton ();
        if (UiUtils.useCustomLook()) {
            italicToggle.setContentAreaFilled(false);
        } else {
            italicToggle.setOpaque(false);
            italicToggle.setBorderPainted(false);
        }
        italicToggle.setIcon(UiUtils.getIcon("CP_textArtItalic"));
        italicToggle.setRolloverIcon(UiUtils.getIcon("CP_textArtItalicOver"));
        italicToggle.setSelectedIcon(UiUtils.getIcon("CP_textArtItalicPressed"));
        italicToggle.setPressedIcon(UiUtils.getIcon("CP_textArtItalicPressed"));
        italicToggle.setFocusable(false);
        italicToggle.setFocusPainted(false);
        // Italic is matched in actionPerformed through ActionRegistry.ITALIC in the same way.
        italicToggle.setActionCommand(ActionRegistry.ITALIC);
        italicToggle.addActionListener(this);
        italicToggle.setMargin(((MainFrame) host).getButtonMargin());
        // The two toggles are matched in size after both have their icons.
        UiUtils.matchSizes(new JComponent [] {boldToggle, italicToggle});
        final JPanel boldItalicPanel = new JPanel(new GridBagLayout());
        boldItalicPanel.setOpaque (false);
        final GridBagConstraints gbcBold = new GridBagConstraints();
        gbcBold.anchor = GridBagConstraints.NORTHEAST;
        gbcBold.weighty = 1;
        // Each toggle gets half the spare width. The NORTHEAST and NORTHWEST anchors pull them
        // together at the centre of the row.
        gbcBold.weightx = 0.5;
        boldItalicPanel.add (boldToggle, gbcBold);
        final GridBagConstraints gbcItalic = new GridBagConstraints();
        gbcItalic.anchor = GridBagConstraints.NORTHWEST;
        gbcItalic.weightx = 0.5;
        gbcItalic.weighty = 1;
        boldItalicPanel.add (italicToggle, gbcItalic);
        
        final Box styleBox = Box.createVerticalBox();
        styleBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        styleBox.add(styleLabelBox);
        styleBox.add(boldItalicPanel);
        fontPanel.add(Box.createVerticalStrut(10));
        fontPanel.add (styleBox);
        fontPanel.add (Box.createVerticalGlue());
        return fontPanel;
    }
    
    /**
     * Builds the stroke view: an enable box, the style combo, one card per stroke type, and width
     * and opacity each as a field over a slider. The view is returned inside a GridBag holder that
     * keeps it at the top and stretches it across.
     */
    protected JPanel buildStrokePanel() {
        final JPanel strokePanel = new JPanel();
        strokePanel.setOpaque(false);
        strokePanel.setLayout(new BoxLayout(strokePanel, BoxLayout.Y_AXIS));
        strokePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        // checkbox
        strokeEnabledBox = new JCheckBox("Enable Stroke");
        // Set before the item listener is added, so this call fires no event.
        strokeEnabledBox.setSelected(false);
        strokeEnabledBox.setForeground(labelColor);
        strokeEnabledBox.setFont(labelFont);
        strokeEnabledBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        strokeEnabledBox.setOpaque(false);
        // StrokeEnableListener passes the checked state to enableStrokeControls.
        strokeEnabledBox.addItemListener(new StrokeEnableListener(this));
        // combo box
        strokeStyleLabel = new JLabel("Stroke Style:");
        strokeStyleLabel.setFont(labelFont);
        strokeStyleLabel.setForeground(labelColor);
        // The array order is the order of the drop-down list.
        strokeFillCombo = new JComboBox(
                new STROKE_FILL_TYPE[] {
                        STROKE_FILL_TYPE.SOLIDSTROKE,
                        STROKE_FILL_TYPE.GRADIENTSTROKE,
                        STROKE_FILL_TYPE.NEONSTROKE,
                        STROKE_FILL_TYPE.GLOWSTROKE
                });
        strokeFillCombo.setOpaque(false);
        strokeFillCombo.setEditable(false);
        strokeFillCombo.setFont(labelFont);
        strokeFillCombo.setForeground(labelColor);
        strokeFillCombo.addActionListener(this);
        // StrokeTypeRenderer shows Solid, Gradient, Neon and Glow instead of the constant names.
        strokeFillCombo.setRenderer(new StrokeTypeRenderer(this));
        final Box strokeTypeRow = Box.createHorizontalBox();
        strokeTypeRow.setAlignmentX (JComponent.LEFT_ALIGNMENT);
        strokeTypeRow.add(strokeStyleLabel);
        strokeTypeRow.add (Box.createHorizontalStrut(5));
        strokeTypeRow.add(strokeFillCombo);
        // stroke width text field
        strokeWidthLabel = new JLabel("Stroke Width");
        strokeWidthLabel.setForeground(labelColor);
        strokeWidthLabel.setFont(labelFont);
        final NumberFormat format = NumberFormat.getIntegerInstance();
        format.setMaximumIntegerDigits(3);
        // strokeOpacityField below shares this format instance.
        strokeWidthField = new JFormattedTextField(format);
        strokeWidthField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(labelColor, 1),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        strokeWidthField.setHorizontalAlignment(JTextField.CENTER);
        // Starts at 100 to match the slider. loadFromModel replaces it with the stored width.
        strokeWidthField.setValue(new Integer(100));
        strokeWidthField.setFont(labelFont);
        strokeWidthField.setForeground(labelColor);
        strokeWidthField.addFocusListener(new FieldFocusListener(this));
        strokeWidthField.addActionListener(this);
        strokeWidthField.addKeyListener(new FieldKeyListener(this));
        final Box strokeWidthBox = Box.createHorizontalBox();
        strokeWidthBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        strokeWidthBox.add(Box.createHorizontalGlue());
        strokeWidthBox.add(strokeWidthLabel);
        strokeWidthBox.add(Box.createHorizontalStrut(50));
        strokeWidthBox.add(strokeWidthField);
        // stroke width slider
        strokeWidthSlider = UiUtils.useCustomSliders() ? new TickSlider() : new JSlider();
        strokeWidthSlider.setOpaque(false);
        // The range stays at the default 0..100, so a stored width above 100 is clamped on load.
        strokeWidthSlider.setValue(100);
        strokeWidthSlider.setMajorTickSpacing(20);
        strokeWidthSlider.setMinorTickSpacing(5);
        strokeWidthSlider.setPaintLabels(true);
        strokeWidthSlider.setPaintTicks(true);
        strokeWidthSlider.setFocusable(false);
        strokeWidthSlider.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        host.getControlFactory().setSliderLabels(strokeWidthSlider, labelFont, 20);
        // StrokeWidthListener writes the value as a double string, so 12 is stored as 12.0.
        strokeWidthSlider.addChangeListener(new StrokeWidthListener(this));
        // stroke opacity field 
        strokeOpacityLabel = new JLabel("Stroke Opacity");
        strokeOpacityLabel.setForeground(labelColor);
        strokeOpacityLabel.setFont(labelFont);
        strokeOpacityField = new JFormattedTextField(format);
        strokeOpacityField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(labelColor, 1),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        strokeOpacityField.setHorizontalAlignment(JTextField.CENTER);
        strokeOpacityField.setValue(new Integer(100));
        strokeOpacityField.setFont(labelFont);
        strokeOpacityField.setForeground(labelColor);
        strokeOpacityField.addFocusListener(new FieldFocusListener(this));
        strokeOpacityField.addActionListener(this);
        strokeOpacityField.addKeyListener(new FieldKeyListener(this));
        // The opacity field is measured while it shows 100, and the width field is then given the
        // same fixed size.
        Dimension fieldSize = strokeOpacityField.getPreferredSize();
        strokeOpacityField.setPreferredSize(fieldSize);
        strokeOpacityField.setMaximumSize(fieldSize);
        strokeOpacityField.setMinimumSize(fieldSize);
        // The width field takes the size measured from the opacity field while it shows 100.
        strokeWidthField.setPreferredSize(fieldSize);
        strokeWidthField.setMaximumSize(fieldSize);
        strokeWidthField.setMinimumSize(fieldSize);
        final Box strokeOpacityBox = Box.createHorizontalBox();
        strokeOpacityBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        strokeOpacityBox.add(Box.createHorizontalGlue());
        strokeOpacityBox.add(strokeOpacityLabel);
        strokeOpacityBox.add(Box.createHorizontalStrut(45));
        strokeOpacityBox.add(strokeOpacityField);
        
        strokeOpacitySlider = UiUtils.useCustomSliders() ? new TickSlider() : new JSlider();
        strokeOpacitySlider.setOpaque(false);
        // Starts at 100, fully opaque, until loadFromModel sets the stored opacity.
        strokeOpacitySlider.setValue(100);
        strokeOpacitySlider.setMajorTickSpacing(20);
        strokeOpacitySlider.setMinorTickSpacing(5);
        strokeOpacitySlider.setPaintLabels(true);
        strokeOpacitySlider.setPaintTicks(true);
        strokeOpacitySlider.setFocusable(false);
        strokeOpacitySlider.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        host.getControlFactory().setSliderLabels(strokeOpacitySlider, labelFont, 20);
        // StrokeOpacityListener stores value / 100 as a float string, so 45 becomes 0.45.
        strokeOpacitySlider.addChangeListener(new StrokeOpacityListener(this));
        
        // Each build call below also assigns the swatch button and painter fields for its stroke
        // type.
        strokeCards = new JPanel(new CardLayout());
        strokeCards.setOpaque(false);
        strokeCards.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        // Cards are registered under the enum names, and loadFromModel and the stroke-type handler
        // show them by name(). A new stroke type needs a card with the matching name.
        strokeCards.add(buildSolidStrokePanel(), 
                STROKE_FILL_TYPE.SOLIDSTROKE.name());
        strokeCards.add(buildGradientStrokePanel(), 
                STROKE_FILL_TYPE.GRADIENTSTROKE.name());
        strokeCards.add(buildNeonPanel(), 
                STROKE_FILL_TYPE.NEONSTROKE.name());
        strokeCards.add(buildGlowPanel(), 
                STROKE_FILL_TYPE.GLOWSTROKE.name());
        // Top-to-bottom order: check box, style row, cards, width row and slider, opacity row and
        // slider.
        strokePanel.add(strokeEnabledBox);
        strokePanel.add(Box.createVerticalStrut(10));
        strokePanel.add(strokeTypeRow);
        strokePanel.add(Box.createVerticalStrut(10));
        strokePanel.add(strokeCards);
        strokePanel.add(Box.createVerticalStrut(10));
        strokePanel.add(strokeWidthBox);
        strokePanel.add(strokeWidthSlider);
        strokePanel.add(Box.createVerticalStrut(10));
        strokePanel.add(strokeOpacityBox);
        strokePanel.add(strokeOpacitySlider);
        // create a side-to-side holder for the strokePanel
        final JPanel strokePanelHolder = new JPanel(new GridBagLayout());
        strokePanelHolder.setOpaque (false);
        final GridBagConstraints gbcStroke = new GridBagConstraints();
        gbcStroke.anchor = GridBagConstraints.NORTH;
        gbcStroke.fill = GridBagConstraints.HORIZONTAL;
        gbcStroke.weighty = 1;
        // weighty 1 with a NORTH anchor keeps the content at its preferred height at the top of
        // the holder, while fill HORIZONTAL stretches it across.
        gbcStroke.weightx = 1;
        strokePanelHolder.add (strokePanel, gbcStroke);
        return strokePanelHolder;
    }
    
    /**
     * Card for SOLIDSTROKE: one Change Color button whose 40x40 icon is drawn by
     * strokeSolidPainter.
     */
    protected JPanel buildSolidStrokePanel() {
        final JPanel solidStrokePanel = new JPanel(new GridBagLayout());
        solidStrokePanel.setOpaque(false);
        solidStrokePanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.WHITE),
                        "Solid Color Options"), 
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        // button to change solid stroke color
        strokeSolidButton = new JButton("Change Color");
        if (UiUtils.useCustomLook()) {
            strokeSolidButton.setContentAreaFilled(false);
        } else {
            strokeSolidButton.setOpaque(false);
            strokeSolidButton.setBorderPainted(false);
        }
        strokeSolidButton.setIconTextGap(2);
        strokeSolidButton.setFont(labelFont);
        strokeSolidButton.setForeground(labelColor);
        strokeSolidButton.setVerticalTextPosition(AbstractButton.TOP);
        strokeSolidButton.setHorizontalTextPosition(AbstractButton.CENTER);
        strokeSolidButton.setMargin(((MainFrame) host).getButtonMargin());
        strokeSolidButton.setFocusPainted(false);
        // Clicks go to actionPerformed, which opens a colour chooser seeded from strokeSolidFill.
        strokeSolidButton.addActionListener(this);
        // buttonMouseHandler is created in the constructor before any builder runs, so it is set
        // by now.
        strokeSolidButton.addMouseListener(buttonMouseHandler);
        // A corner arc of 12 is used for both width and height of every swatch painter.
        final int arcSize = 12;
        final boolean heightSameAsWidth = true;
        // The swatch shows the class default colour until loadFromModel or the colour dialog sets
        // the object's own colour.
        strokeSolidPainter = new RectanglePainter(0, 0, 0, 0, arcSize, arcSize, 
                heightSameAsWidth, TextArtObject.DEFAULT_SOLID_FILL_COLOR, 0f, null);
        // The icon keeps this painter, so later setFillPaint calls change the button's swatch
        // without a new icon.
        final PainterIcon painterIcon = new PainterIcon(swatchSize);
        painterIcon.setPainter(strokeSolidPainter);
        strokeSolidButton.setIcon(painterIcon);
        final GridBagConstraints gbcImage = new GridBagConstraints();
        gbcImage.gridheight = 2;
        solidStrokePanel.add(strokeSolidButton, gbcImage);
        return solidStrokePanel;
    }
    
    /**
     * Card for GRADIENTSTROKE: one Change Gradient button whose icon shows the default gradient
     * until loadFromModel or the chooser replaces it.
     */
    protected JPanel buildGradientStrokePanel() {
        final JPanel gradientStrokePanel = new JPanel(new GridBagLayout());
        gradientStrokePanel.setOpaque(false);
        gradientStrokePanel.setBorder(BorderFactory.createCompoundBorder(
               BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.WHITE),
                       "Gradient Color Options"), 
               BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        strokeGradientButton = new JButton("Change Gradient");
        if (UiUtils.useCustomLook()) {
            strokeGradientButton.setContentAreaFilled(false);
        } else {
            strokeGradientButton.setOpaque(false);
            strokeGradientButton.setBorderPainted(false);
        }
        strokeGradientButton.setIconTextGap(2);
        strokeGradientButton.setFont(labelFont);
        strokeGradientButton.setForeground(labelColor);
        strokeGradientButton.setVerticalTextPosition (AbstractButton.TOP);
        strokeGradientButton.setHorizontalTextPosition (AbstractButton.CENTER);
        strokeGradientButton.setMargin(((MainFrame) host).getButtonMargin());
        strokeGradientButton.setFocusPainted(false);
        strokeGradientButton.addActionListener(this);
        strokeGradientButton.addMouseListener(buttonMouseHandler);
        final int arcSize = 12;
        final boolean heightSameAsWidth = true;
        // The default gradient is scaled to the 40x40 swatch bounds before painting.
        final Paint paint = UiUtils.scalePaint(TextArtObject.DEFAULT_GRADIENT_FILL, new Rectangle(
                0, 0, swatchSize.width, swatchSize.height));
        // The painter is given the scaled paint, not the raw default gradient.
        strokeGradientPainter = new RectanglePainter(0, 0, 0, 0, arcSize, arcSize, 
                heightSameAsWidth, paint, 0f, null);
        final PainterIcon painterIcon = new PainterIcon(swatchSize);
        painterIcon.setPainter(strokeGradientPainter);
        strokeGradientButton.setIcon(painterIcon);
        final GridBagConstraints gbcImage = new GridBagConstraints();
        gradientStrokePanel.add(strokeGradientButton, gbcImage);
        return gradientStrokePanel;
    }
    
    /**
     * Card for NEONSTROKE with edge and centre colour buttons side by side. The centre button is
     * in column 1 with a 20-pixel left inset.
     */
    protected JPanel buildNeonPanel() {
        final JPanel neonPanel = new JPanel(new GridBagLayout());
        neonPanel.setOpaque(false);
        neonPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.WHITE),
                        "Neon Options"), 
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        neonEdgeButton = new JButton("Edge Color");
        if (UiUtils.useCustomLook()) {
            neonEdgeButton.setContentAreaFilled(false);
        } else {
            neonEdgeButton.setOpaque(false);
            neonEdgeButton.setBorderPainted(false);
        }
        neonEdgeButton.setIconTextGap(2);
        neonEdgeButton.setFont(labelFont);
        neonEdgeButton.setForeground(labelColor);
        neonEdgeButton.setVerticalTextPosition(AbstractButton.TOP);
        neonEdgeButton.setHorizontalTextPosition(AbstractButton.CENTER);
        neonEdgeButton.setMargin(((MainFrame) host).getButtonMargin());
        neonEdgeButton.setFocusPainted(false);
        neonEdgeButton.addActionListener(this);
        neonEdgeButton.addMouseListener(buttonMouseHandler);
        final int arcSize = 12;
        final boolean heightSameAsWidth = true;
        // The edge swatch starts from the class default edge colour.
        neonEdgePainter = new RectanglePainter(0, 0, 0, 0, arcSize, arcSize, 
                heightSameAsWidth, TextArtObject.DEFAULT_STROKE_NEON_EDGE_FILL, 0f, null);
        final PainterIcon edgeIcon1 = new PainterIcon(swatchSize);
        edgeIcon1.setPainter(neonEdgePainter);
        neonEdgeButton.setIcon(edgeIcon1);
        GridBagConstraints gbcImage = new GridBagConstraints();
        neonPanel.add(neonEdgeButton, gbcImage);
        neonCenterButton = new JButton("Center Color");
        if (UiUtils.useCustomLook()) {
            neonCenterButton.setContentAreaFilled(false);
        } else {
            neonCenterButton.setOpaque(false);
            neonCenterButton.setBorderPainted(false);
        }
        neonCenterButton.setIconTextGap(2);
        neonCenterButton.setFont(labelFont);
        neonCenterButton.setForeground(labelColor);
        neonCenterButton.setVerticalTextPosition(AbstractButton.TOP);
        neonCenterButton.setHorizontalTextPosition(AbstractButton.CENTER);
        neonCenterButton.setMargin(((MainFrame) host).getButtonMargin());
        neonCenterButton.setFocusPainted(false);
        neonCenterButton.addActionListener(this);
        neonCenterButton.addMouseListener(buttonMouseHandler);
        // The centre swatch starts from the class default centre colour.
        neonCenterPainter = new RectanglePainter(0, 0, 0, 0, arcSize, arcSize, 
                heightSameAsWidth, TextArtObject.DEFAULT_STROKE_NEON_CENTER_FILL, 0f, null);
        final PainterIcon edgeIcon2 = new PainterIcon(swatchSize);
        edgeIcon2.setPainter(neonCenterPainter);
        neonCenterButton.setIcon(edgeIcon2);
        gbcImage = new GridBagConstraints();
        gbcImage.gridx = 1;
        gbcImage.insets = new Insets(0, 20, 0, 0);
        neonPanel.add(neonCenterButton, gbcImage);
        // Edge and centre buttons are passed to matchSizes together.
        UiUtils.matchSizes(new JButton [] { neonEdgeButton, neonCenterButton });
        
        return neonPanel;
    }
    
    /**
     * Card for GLOWSTROKE with a single glow colour button.
     */
    protected JPanel buildGlowPanel() {
        final JPanel glowPanel = new JPanel(new GridBagLayout());
        glowPanel.setOpaque(false);
        glowPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.WHITE),
                        "Glow Options"), 
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        glowButton = new JButton("Glow Color");
        if (UiUtils.useCustomLook()) {
            glowButton.setContentAreaFilled(false);
        } else {
            glowButton.setOpaque(false);
            glowButton.setBorderPainted(false);
        }
        glowButton.setIconTextGap(2);
        glowButton.setFont(labelFont);
        glowButton.setForeground(labelColor);
        glowButton.setVerticalTextPosition(AbstractButton.TOP);
        glowButton.setHorizontalTextPosition(AbstractButton.CENTER);
        glowButton.setMargin(((MainFrame) host).getButtonMargin());
        glowButton.setFocusPainted(false);
        glowButton.addActionListener(this);
        glowButton.addMouseListener(buttonMouseHandler);
        final int arcSize = 12;
        final boolean heightSameAsWidth = true;
        // The swatch starts from the class default glow colour until loadFromModel or the chooser
        // sets the object's own.
        glowPainter = new RectanglePainter(0, 0, 0, 0, arcSize, arcSize, 
                heightSameAsWidth, TextArtObject.DEFAULT_STROKE_GLOW_FILL, 0f, null);
        final PainterIcon glowIcon = new PainterIcon(swatchSize);
        glowIcon.setPainter(glowPainter);
        glowButton.setIcon(glowIcon);
        final GridBagConstraints gbcImage = new GridBagConstraints();
        glowPanel.add(glowButton, gbcImage);
        
        return glowPanel;
    }
    
    /**
     * Card for the ARC shape: an angle field over a slider, both in hundredths of shapeArcAngle,
     * and an Arc Down toggle. loadFromModel fills both from the stored angle times 100.
     */
    protected JPanel buildArcPanel() {
        final JPanel arcPanel = new JPanel(new GridBagLayout());
        arcPanel.setOpaque(false);
        arcPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.WHITE),
                        "Arc Options"), 
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        arcAngleLabel = new JLabel("Angle");
        arcAngleLabel.setFont(labelFont);
        arcAngleLabel.setForeground(labelColor);
        final NumberFormat format = NumberFormat.getIntegerInstance();
        format.setMaximumIntegerDigits(3);
        // This builder makes its own three-digit integer format rather than sharing one with
        // another panel.
        arcAngleField = new JFormattedTextField(format);
        arcAngleField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(labelColor, 1),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        arcAngleField.setHorizontalAlignment(JTextField.CENTER);
        // The field is first given -100, the widest value it holds, and its preferred size is
        // taken from that text. The size is then fixed before the real starting value goes in, so
        // later values do not resize the field.
        arcAngleField.setValue(new Integer(-100));
        arcAngleField.setFont(labelFont);
        arcAngleField.setForeground(labelColor);
        arcAngleField.addFocusListener(new FieldFocusListener(this));
        arcAngleField.addKeyListener(new FieldKeyListener(this));
        final Dimension fieldSize = arcAngleField.getPreferredSize();
        arcAngleField.setPreferredSize(fieldSize);
        arcAngleField.setMaximumSize(fieldSize);
        arcAngleField.setMinimumSize(fieldSize);
        arcAngleField.setValue(new Integer(100));
        // The action listener is added after the final starting value is in, and Enter then
        // reaches syncArcAngle.
        arcAngleField.addActionListener(this);
        final Box angleBox = Box.createHorizontalBox();
        angleBox.add(arcAngleLabel);
        angleBox.add(Box.createHorizontalGlue());
        angleBox.add(Box.createHorizontalStrut(60));
        angleBox.add(arcAngleField);
        final GridBagConstraints gbcAngleBox = new GridBagConstraints();
        gbcAngleBox.gridy = 0;
        gbcAngleBox.anchor = GridBagConstraints.EAST;
        arcPanel.add(angleBox, gbcAngleBox);
        arcAngleSlider = UiUtils.useCustomLook() ? new TickSlider() : new JSlider();
        arcAngleSlider.setOpaque(false);
        // Only the maximum is raised. The minimum stays at 0, and the angle is kept in hundredths.
        arcAngleSlider.setMaximum(620);
        arcAngleSlider.setValue(100);
        // Minor ticks every 31 and major ticks every 155, so the majors divide 0..620 into four
        // equal spans.
        arcAngleSlider.setMajorTickSpacing(155);
        arcAngleSlider.setMinorTickSpacing(31);
        arcAngleSlider.setSnapToTicks(false);
        arcAngleSlider.setPaintLabels(true);
        arcAngleSlider.setPaintTicks(true);
        arcAngleSlider.setFocusable(false);
        host.getControlFactory().setSliderLabels(arcAngleSlider, labelFont, 155);
        // The lowest label reads 1 instead of 0
        final JLabel zeroLabel = (JLabel) arcAngleSlider.getLabelTable().get(new Integer(0));
        // A label must be stored at key 0, or setText here throws NullPointerException.
        zeroLabel.setText("1");
        arcAngleSlider.addChangeListener(new ArcAngleListener(this));
        final GridBagConstraints gbcArcAngleSlider = new GridBagConstraints();
        gbcArcAngleSlider.gridy = 1;
        gbcArcAngleSlider.anchor = GridBagConstraints.WEST;
        gbcArcAngleSlider.insets = new Insets(0, 0, 10, 0);
        gbcArcAngleSlider.fill = GridBagConstraints.HORIZONTAL;
        arcPanel.add(arcAngleSlider, gbcArcAngleSlider);
        // createButton must return a JXButton or the cast fails. The toggle model lets the button
        // keep the pressed state that loadFromModel sets from shapeArcDown.
        arcDownButton = (JXButton)host.getControlFactory().createButton("Arc Down");
        arcDownButton.setModel(new JToggleButton.ToggleButtonModel());
        arcDownButton.setIcon(UiUtils.getIcon("CP_textArtArcDown"));
        arcDownButton.setIconTextGap(2);
        arcDownButton.setFont(labelFont);
        arcDownButton.setForeground(labelColor);
        arcDownButton.setVerticalTextPosition (AbstractButton.TOP);
        arcDownButton.setHorizontalTextPosition (AbstractButton.CENTER);
        arcDownButton.setMargin(((MainFrame) host).getButtonMargin());
        // ArcDownListener, not actionPerformed, handles this button.
        arcDownButton.addActionListener(new ArcDownListener(this));
        ((JXButton)arcDownButton).setBackgroundPainter (host.getControlFactory ().createDefaultButtonPainter(
                arcDownButton.getPreferredSize ().height));
        final GridBagConstraints arcDownGBC = new GridBagConstraints();
        arcDownGBC.gridy = 2;
        arcPanel.add(arcDownButton, arcDownGBC);

        return arcPanel;
    }
    
    /**
     * Card for the SHEAR shape: X and Y magnitude, each a field over a -100..100 slider.
     * ShearXListener and ShearYListener store value / 100.0, so 25 becomes 0.25.
     */
    protected JPanel buildShearPanel() {
        final JPanel shearPanel = new JPanel(new GridBagLayout());
        shearPanel.setOpaque(false);
        shearPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.WHITE),
                        "Shear Options"), 
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        shearXLabel = new JLabel("X Magnitude");
        shearXLabel.setFont(labelFont);
        shearXLabel.setForeground(labelColor);
        final NumberFormat format = NumberFormat.getIntegerInstance();
        format.setMaximumIntegerDigits(3);
        shearXField = new JFormattedTextField(format);
        shearXField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(labelColor, 1),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        shearXField.setHorizontalAlignment(JTextField.CENTER);
        // Same sizing step as the arc field: measure at -100, fix the size, then set 100. The Y
        // field below repeats it.
        shearXField.setValue(new Integer(-100));
        shearXField.setFont(labelFont);
        shearXField.setForeground(labelColor);
        shearXField.addFocusListener(new FieldFocusListener(this));
        shearXField.addKeyListener(new FieldKeyListener(this));
        final Dimension fieldSize = shearXField.getPreferredSize();
        shearXField.setPreferredSize(fieldSize);
        shearXField.setMaximumSize(fieldSize);
        shearXField.setMinimumSize(fieldSize);
        shearXField.setValue(new Integer(100));
        shearXField.addActionListener(this);
        final Box shearXBox = Box.createHorizontalBox();
        shearXBox.add(shearXLabel);
        shearXBox.add(Box.createHorizontalGlue());
        shearXBox.add(Box.createHorizontalStrut(42));
        shearXBox.add(shearXField);
        final GridBagConstraints gbcShearXBox = new GridBagConstraints();
        gbcShearXBox.gridy = 0;
        gbcShearXBox.anchor = GridBagConstraints.EAST;
        shearPanel.add(shearXBox, gbcShearXBox);
        shearXSlider = UiUtils.useCustomLook() ? new TickSlider() : new JSlider();
        shearXSlider.setOpaque(false);
        // Only the minimum is lowered, so the slider covers -100..100 in hundredths of shear.
        shearXSlider.setMinimum(-100);
        shearXSlider.setMajorTickSpacing(50);
        shearXSlider.setMinorTickSpacing(10);
        shearXSlider.setSnapToTicks(false);
        shearXSlider.setPaintLabels(true);
        shearXSlider.setPaintTicks(true);
        shearXSlider.setFocusable(false);
        host.getControlFactory().setSliderLabels(shearXSlider, labelFont, 50);
        // ShearXListener echoes into shearXField and writes shapeShearX once the drag ends.
        shearXSlider.addChangeListener(new ShearXListener(this));
        final GridBagConstraints gbcShearXSlider = new GridBagConstraints();
        gbcShearXSlider.gridy = 1;
        gbcShearXSlider.anchor = GridBagConstraints.WEST;
        gbcShearXSlider.insets = new Insets(0, 0, 10, 0);
        gbcShearXSlider.fill = GridBagConstraints.HORIZONTAL;
        shearPanel.add(shearXSlider, gbcShearXSlider);
        shearYLabel = new JLabel("Y Magnitude");
        shearYLabel.setFont(labelFont);
        shearYLabel.setForeground(labelColor);
        // The Y field reuses the X field's format instance.
        shearYField = new JFormattedTextField(format);
        shearYField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(labelColor, 1),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        shearYField.setHorizontalAlignment(JTextField.CENTER);
        shearYField.setValue(new Integer(-100));
        shearYField.setFont(labelFont);
        shearYField.setForeground(labelColor);
        shearYField.addFocusListener(new FieldFocusListener(this));
        shearYField.addKeyListener(new FieldKeyListener(this));
        final Dimension fieldSizeShearY = shearYField.getPreferredSize();
        shearYField.setPreferredSize(fieldSizeShearY);
        shearYField.setMaximumSize(fieldSizeShearY);
        shearYField.setMinimumSize(fieldSizeShearY);
        shearYField.setValue(new Integer(100));
        shearYField.addActionListener(this);
        final Box shearYBox = Box.createHorizontalBox();
        shearYBox.add(shearYLabel);
        shearYBox.add(Box.createHorizontalGlue());
        shearYBox.add(Box.createHorizontalStrut(42));
        shearYBox.add(shearYField);
        final GridBagConstraints gbcShearYBox = new GridBagConstraints();
        gbcShearYBox.gridy = 2;
        gbcShearYBox.anchor = GridBagConstraints.EAST;
        shearPanel.add(shearYBox, gbcShearYBox);
        shearYSlider = UiUtils.useCustomLook() ? new TickSlider() : new JSlider();
        shearYSlider.setOpaque(false);
        // Same -100..100 range as the X slider.
        shearYSlider.setMinimum(-100);
        shearYSlider.setMajorTickSpacing(50);
        shearYSlider.setMinorTickSpacing(10);
        shearYSlider.setSnapToTicks(false);
        shearYSlider.setPaintLabels(true);
        shearYSlider.setPaintTicks(true);
        shearYSlider.setFocusable(false);
        host.getControlFactory().setSliderLabels(shearYSlider, labelFont, 50);
        // ShearYListener stores value / 100.0 as shapeShearY.
        shearYSlider.addChangeListener(new ShearYListener(this));
        final GridBagConstraints gbcShearYSlider = new GridBagConstraints();
        gbcShearYSlider.gridy = 3;
        gbcShearYSlider.anchor = GridBagConstraints.WEST;
        gbcShearYSlider.insets = new Insets(0, 0, 10, 0);
        gbcShearYSlider.fill = GridBagConstraints.HORIZONTAL;
        shearPanel.add(shearYSlider, gbcShearYSlider);

        return shearPanel;
    }

    /**
     * Card for the WAVE shape: one height field over a -100..100 slider, with WaveHeightListener
     * handling slider moves.
     */
    protected JPanel buildWavePanel() {
        final JPanel wavePanel = new JPanel(new GridBagLayout());
        wavePanel.setOpaque(false);
        wavePanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.WHITE),
                        "Wave Options"), 
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        waveHeightLabel = new JLabel("Wave Height");
        waveHeightLabel.setFont(labelFont);
        waveHeightLabel.setForeground(labelColor);
        final NumberFormat format = NumberFormat.getIntegerInstance();
        format.setMaximumIntegerDigits(3);
        waveHeightField = new JFormattedTextField(format);
        waveHeightField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(labelColor, 1),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        waveHeightField.setHorizontalAlignment(JTextField.CENTER);
        // Same sizing step as the arc field, so the field fits a minus sign and three digits.
        waveHeightField.setValue(new Integer(-100));
        waveHeightField.setFont(labelFont);
        waveHeightField.setForeground(labelColor);
        waveHeightField.addFocusListener(new FieldFocusListener(this));
        waveHeightField.addKeyListener(new FieldKeyListener(this));
        final Dimension fieldSizeWaveHeight = waveHeightField.getPreferredSize();
        waveHeightField.setPreferredSize (fieldSizeWaveHeight);
        waveHeightField.setMaximumSize (fieldSizeWaveHeight);
        waveHeightField.setMinimumSize (fieldSizeWaveHeight);
        waveHeightField.setValue(new Integer(100));
        waveHeightField.addActionListener(this);
        final Box waveBox = Box.createHorizontalBox();
        waveBox.add(waveHeightLabel);
        waveBox.add(Box.createHorizontalGlue ());
        waveBox.add(Box.createHorizontalStrut (42));
        waveBox.add(waveHeightField);
        final GridBagConstraints gbcWaveBox = new GridBagConstraints();
        gbcWaveBox.gridy = 0;
        // The NORTHEAST anchor here, together with weighty 1 on the slider row below, keeps both
        // rows at the top when the card is taller than its content.
        gbcWaveBox.anchor = GridBagConstraints.NORTHEAST;
        wavePanel.add(waveBox, gbcWaveBox);
        waveHeightSlider = UiUtils.useCustomLook() ? new TickSlider() : new JSlider();
        waveHeightSlider.setOpaque(false);
        // Wave height covers -100..100 and is stored without scaling.
        waveHeightSlider.setMinimum(-100);
        waveHeightSlider.setMajorTickSpacing(50);
        waveHeightSlider.setMinorTickSpacing(10);
        waveHeightSlider.setSnapToTicks(false);
        waveHeightSlider.setPaintLabels(true);
        waveHeightSlider.setPaintTicks(true);
        waveHeightSlider.setFocusable(false);
        host.getControlFactory().setSliderLabels(waveHeightSlider, labelFont, 50);
        waveHeightSlider.addChangeListener(new WaveHeightListener(this));
        final GridBagConstraints gbcWaveHeightSlider = new GridBagConstraints();
        gbcWaveHeightSlider.gridy = 1;
        gbcWaveHeightSlider.anchor = GridBagConstraints.NORTHWEST;
        // This row takes all the spare height, so the space collects below the slider.
        gbcWaveHeightSlider.weighty = 1;
        gbcWaveHeightSlider.insets = new Insets(0, 0, 10, 0);
        gbcWaveHeightSlider.fill = GridBagConstraints.HORIZONTAL;
        wavePanel.add(waveHeightSlider, gbcWaveHeightSlider);

        return wavePanel;
    }
    
    /**
     * Builds the bevel view: an enable box, the shape combo, and height and softness each as a
     * field over a slider, returned inside the same kind of top-anchored holder as the stroke
     * view.
     */
    protected JPanel buildBevelPanel() {
        final JPanel bevelPanel = new JPanel();
        bevelPanel.setOpaque(false);
        bevelPanel.setLayout(new BoxLayout(bevelPanel, BoxLayout.Y_AXIS));
        bevelPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        // bevel enable checkbox
        bevelEnabledBox = new JCheckBox("Enable Bevel");
        // Set before the item listener is added, so no event fires here.
        bevelEnabledBox.setSelected(false);
        bevelEnabledBox.setForeground(labelColor);
        bevelEnabledBox.setFont(labelFont);
        bevelEnabledBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        bevelEnabledBox.setOpaque(false);
        bevelEnabledBox.addItemListener(new BevelEnableListener(this));
        // bevel style combo box
        bevelShapeLabel = new JLabel("Bevel Shape:");
        bevelShapeLabel.setFont(labelFont);
        bevelShapeLabel.setForeground(labelColor);
        // The array order is the order of the drop-down list. The choice is stored by name().
        bevelShapeCombo = new JComboBox(
                new BEVEL_SHAPE[] {
                        BEVEL_SHAPE.NORMAL,
                        BEVEL_SHAPE.OUTER,
                        BEVEL_SHAPE.INNER,
                        BEVEL_SHAPE.PILLOW,
                        BEVEL_SHAPE.UP,
                        BEVEL_SHAPE.DOWN
                });
        bevelShapeCombo.setOpaque(false);
        bevelShapeCombo.setEditable(false);
        bevelShapeCombo.setFont(labelFont);
        bevelShapeCombo.setForeground(labelColor);
        bevelShapeCombo.addActionListener(this);
        // BevelShapeRenderer is given this panel, as the other renderers are.
        bevelShapeCombo.setRenderer(new BevelShapeRenderer(this));
        final Box styleBox = Box.createHorizontalBox();
        styleBox.setAlignmentX (JComponent.LEFT_ALIGNMENT);
        styleBox.add(bevelShapeLabel);
        styleBox.add (Box.createHorizontalStrut(5));
        styleBox.add(bevelShapeCombo);
        // bevel height text field
        bevelHeightLabel = new JLabel("Bevel Height");
        bevelHeightLabel.setForeground(labelColor);
        bevelHeightLabel.setFont(labelFont);
        final NumberFormat format = NumberFormat.getIntegerInstance();
        format.setMaximumIntegerDigits(3);
        // bevelSoftnessField below shares this format.
        bevelHeightField = new JFormattedTextField(format);
        bevelHeightField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(labelColor, 1),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        bevelHeightField.setHorizontalAlignment(JTextField.CENTER);
        // The height field is measured while it shows -100, and the softness field then gets the
        // same fixed size. The height field keeps -100 until loadFromModel runs.
        bevelHeightField.setValue(new Integer(-100));
        bevelHeightField.setFont(labelFont);
        bevelHeightField.setForeground(labelColor);
        bevelHeightField.addFocusListener(new FieldFocusListener(this));
        bevelHeightField.addActionListener(this);
        bevelHeightField.addKeyListener(new FieldKeyListener(this));
        final Box bevelHeightBox = Box.createHorizontalBox();
        bevelHeightBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        bevelHeightBox.add(Box.createHorizontalGlue());
        bevelHeightBox.add(bevelHeightLabel);
        bevelHeightBox.add(Box.createHorizontalStrut(42));
        bevelHeightBox.add(bevelHeightField);
        // bevel height slider
        bevelHeightSlider = UiUtils.useCustomSliders() ? new TickSlider() : new JSlider();
        bevelHeightSlider.setOpaque(false);
        // Bevel height covers -500..500. The class default is truncated to int for the initial
        // position.
        bevelHeightSlider.setMinimum(-500);
        bevelHeightSlider.setMaximum(500);
        // The cast drops any fraction toward zero, so a default of -3.7 would start the slider at
        // -3.
        bevelHeightSlider.setValue((int)TextArtObject.DEFAULT_BEVEL_HEIGHT);
        // Major ticks fall at -500, -250, 0, 250 and 500.
        bevelHeightSlider.setMajorTickSpacing(250);
        bevelHeightSlider.setMinorTickSpacing(50);
        bevelHeightSlider.setPaintLabels(true);
        bevelHeightSlider.setPaintTicks(true);
        bevelHeightSlider.setFocusable(false);
        bevelHeightSlider.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        host.getControlFactory().setSliderLabels(bevelHeightSlider, labelFont, 250);
        bevelHeightSlider.addChangeListener(new BevelHeightListener(this));
        // bevel softness field
        bevelSoftnessLabel = new JLabel("Bevel Softness");
        bevelSoftnessLabel.setForeground(labelColor);
        bevelSoftnessLabel.setFont(labelFont);
        bevelSoftnessField = new JFormattedTextField(format);
        bevelSoftnessField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(labelColor, 1),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        bevelSoftnessField.setHorizontalAlignment(JTextField.CENTER);
        bevelSoftnessField.setValue(new Integer(100));
        bevelSoftnessField.setFont(labelFont);
        bevelSoftnessField.setForeground(labelColor);
        bevelSoftnessField.addFocusListener(new FieldFocusListener(this));
        bevelSoftnessField.addActionListener(this);
        bevelSoftnessField.addKeyListener(new FieldKeyListener(this));
        // Despite its name, this size comes from the height field and is applied to both bevel
        // fields.
        final Dimension fieldSizeBevelSoftness = bevelHeightField.getPreferredSize();
        bevelHeightField.setPreferredSize(fieldSizeBevelSoftness);
        bevelHeightField.setMaximumSize(fieldSizeBevelSoftness);
        bevelHeightField.setMinimumSize(fieldSizeBevelSoftness);
        bevelSoftnessField.setPreferredSize(fieldSizeBevelSoftness);
        bevelSoftnessField.setMaximumSize(fieldSizeBevelSoftness);
        bevelSoftnessField.setMinimumSize(fieldSizeBevelSoftness);
        final Box bevelSoftnessBox = Box.createHorizontalBox();
        bevelSoftnessBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        bevelSoftnessBox.add(Box.createHorizontalGlue());
        bevelSoftnessBox.add(bevelSoftnessLabel);
        bevelSoftnessBox.add(Box.createHorizontalStrut (40));
        bevelSoftnessBox.add(bevelSoftnessField);
        // bevel softness slider
        bevelSoftnessSlider = UiUtils.useCustomSliders() ? new TickSlider() : new JSlider();
        bevelSoftnessSlider.setOpaque(false);
        // Starts at 100 in the default 0..100 range. loadFromModel rounds bevelSoftness into that
        // range.
        bevelSoftnessSlider.setValue(100);
        bevelSoftnessSlider.setMajorTickSpacing(20);
        bevelSoftnessSlider.setMinorTickSpacing(5);
        bevelSoftnessSlider.setPaintLabels(true);
        bevelSoftnessSlider.setPaintTicks(true);
        bevelSoftnessSlider.setFocusable(false);
        bevelSoftnessSlider.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        host.getControlFactory().setSliderLabels(bevelSoftnessSlider, labelFont, 20);
        bevelSoftnessSlider.addChangeListener(new BevelSoftnessListener(this));
        // add all the components to the panel
        bevelPanel.add(bevelEnabledBox);
        bevelPanel.add(Box.createVerticalStrut(10));
        bevelPanel.add(styleBox);
        bevelPanel.add(Box.createVerticalStrut(10));
        bevelPanel.add(bevelHeightBox);
        bevelPanel.add(bevelHeightSlider);
        bevelPanel.add(Box.createVerticalStrut(10));
        bevelPanel.add(bevelSoftnessBox);
        bevelPanel.add(bevelSoftnessSlider);
        // create a side-to-side holder for the bevelPanel
        final JPanel bevelPanelHolder = new JPanel(new GridBagLayout());
        bevelPanelHolder.setOpaque(false);
        final GridBagConstraints gbcBevelPanel = new GridBagConstraints();
        gbcBevelPanel.anchor = GridBagConstraints.NORTH;
        gbcBevelPanel.weighty = 1;
        gbcBevelPanel.fill = GridBagConstraints.HORIZONTAL;
        gbcBevelPanel.weightx = 1;
        bevelPanelHolder.add(bevelPanel, gbcBevelPanel);
        return bevelPanelHolder;
    }
    
    /**
     * Builds the shadow view: an enable box, a row with the colour button and the two offset
     * spinners, then blur and opacity each as a field over a slider, inside a top-anchored holder.
     */
    protected JPanel buildShadowPanel() {
        final JPanel shadowPanel = new JPanel();
        shadowPanel.setOpaque(false);
        shadowPanel.setLayout(new BoxLayout(shadowPanel, BoxLayout.Y_AXIS));
        shadowPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        // shadow enable checkbox
        shadowEnabledBox = new JCheckBox("Enable Shadow");
        shadowEnabledBox.setForeground(labelColor);
        shadowEnabledBox.setFont(labelFont);
        shadowEnabledBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        shadowEnabledBox.setOpaque(false);
        // ShadowEnableListener passes the checked state to enableShadowControls.
        shadowEnabledBox.addItemListener(new ShadowEnableListener(this));

        // button to change color
        shadowColorButton = new JButton("Shadow Color");
        if (UiUtils.useCustomLook()) {
            shadowColorButton.setContentAreaFilled(false);
        } else {
            shadowColorButton.setOpaque(false);
            shadowColorButton.setBorderPainted(false);
        }
        shadowColorButton.setIconTextGap(2);
        shadowColorButton.setFont(labelFont);
        shadowColorButton.setForeground(labelColor);
        shadowColorButton.setVerticalTextPosition(AbstractButton.TOP);
        shadowColorButton.setHorizontalTextPosition(AbstractButton.CENTER);
        shadowColorButton.setMargin(((MainFrame) host).getButtonMargin());
        shadowColorButton.setFocusPainted(false);
        shadowColorButton.addActionListener(this);
        shadowColorButton.addMouseListener(buttonMouseHandler);
        final int arcSize = 12;
        final boolean heightSameAsWidth = true;
        // The shadow swatch starts from the solid fill default colour. loadFromModel replaces it
        // with the colour made from shadowred, shadowgreen and shadowblue.
        shadowPainter = new RectanglePainter(0, 0, 0, 0, arcSize, arcSize, 
                heightSameAsWidth, TextArtObject.DEFAULT_SOLID_FILL_COLOR, 0f, null);
        final PainterIcon painterIcon = new PainterIcon(swatchSize);
        painterIcon.setPainter(shadowPainter);
        shadowColorButton.setIcon(painterIcon);

        // offset spinners
        final JLabel xOffsetLabel = new JLabel("X offset:");
        xOffsetLabel.setFont(labelFont);
        xOffsetLabel.setForeground(labelColor);
        final Box xOffsetLabelBox = Box.createHorizontalBox();
        xOffsetLabelBox.add(xOffsetLabel);
        // Shadow offsets are whole units from -25 to 25.
        final SpinnerNumberModel spModelX = new SpinnerNumberModel(
                new Integer(0), new Integer(-25), new Integer(25), 
                new Integer(1));
        // The Integer model matches ShadowOffsetXListener, which reads the value through
        // Number.intValue.
        shadowOffsetXSpinner = new JSpinner(spModelX);
        shadowOffsetXSpinner.setOpaque(false);
        shadowOffsetXSpinner.setFocusable(false);
        shadowOffsetXSpinner.getEditor().setFocusable(false);
        shadowOffsetXSpinner.getEditor().setFont(labelFont);
        shadowOffsetXSpinner.getEditor().setForeground(labelColor);
        // Every change, arrow clicks included, posts an undo edit and stores offsetx, unless the
        // registry is updating.
        shadowOffsetXSpinner.addChangeListener(new ShadowOffsetXListener(this));
        Dimension prefSize = shadowOffsetXSpinner.getPreferredSize();
        // Five pixels narrower than computed, and the maximum is set to the same size so the row
        // does not stretch it.
        prefSize.width -= 5;
        shadowOffsetXSpinner.setPreferredSize(prefSize);
        shadowOffsetXSpinner.setMaximumSize(prefSize);
        final Box xOffset = Box.createHorizontalBox();
        xOffset.add(xOffsetLabelBox);
        xOffset.add(Box.createHorizontalStrut(2));
        xOffset.add(shadowOffsetXSpinner);

        final JLabel yOffsetLabel = new JLabel("Y offset:");
        yOffsetLabel.setFont(labelFont);
        yOffsetLabel.setForeground(labelColor);
        final Box yOffsetLabelBox = Box.createHorizontalBox();
        yOffsetLabelBox.add(yOffsetLabel);
        final SpinnerNumberModel spModelY = new SpinnerNumberModel(
                new Integer(0), new Integer(-25), new Integer(25), 
                new Integer(1));
        shadowOffsetYSpinner = new JSpinner(spModelY);
        shadowOffsetYSpinner.setOpaque(false);
        shadowOffsetYSpinner.setFocusable(false);
        shadowOffsetYSpinner.getEditor().setFocusable(false);
        shadowOffsetYSpinner.getEditor().setFont(labelFont);
        shadowOffsetYSpinner.getEditor().setForeground(labelColor);
        // ShadowOffsetYListener stores offsety with its own undo edit on each change.
        shadowOffsetYSpinner.addChangeListener(new ShadowOffsetYListener(this));
        prefSize = shadowOffsetYSpinner.getPreferredSize();
        prefSize.width -= 5;
        shadowOffsetYSpinner.setPreferredSize(prefSize);
        shadowOffsetYSpinner.setMaximumSize(prefSize);
        final Box yOffset = Box.createHorizontalBox();
        yOffset.add(yOffsetLabelBox);
        yOffset.add(Box.createHorizontalStrut(2));
        yOffset.add(shadowOffsetYSpinner);
        final Box offsetBox = Box.createVerticalBox();
        offsetBox.add(xOffset);
        offsetBox.add(Box.createVerticalStrut (10));
        offsetBox.add(yOffset);
        final Box colorOffsetOpaqueBox = Box.createHorizontalBox();
        colorOffsetOpaqueBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        colorOffsetOpaqueBox.add(Box.createHorizontalGlue());
        // The colour button and the two offset spinners share one row centred by glue.
        colorOffsetOpaqueBox.add(shadowColorButton);
        colorOffsetOpaqueBox.add(Box.createHorizontalStrut(20));
        colorOffsetOpaqueBox.add(offsetBox);
        colorOffsetOpaqueBox.add(Box.createHorizontalGlue());

        // blur 
        shadowBlurLabel = new JLabel("Shadow Blur");
        shadowBlurLabel.setForeground(labelColor);
        shadowBlurLabel.setFont(labelFont);
        final NumberFormat format = NumberFormat.getIntegerInstance();
        format.setMaximumIntegerDigits(3);
        shadowBlurField = new JFormattedTextField(format);
        shadowBlurField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(labelColor, 1),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        shadowBlurField.setHorizontalAlignment(JTextField.CENTER);
        // DEFAULT_SHADOW_BLUR is an int and is boxed to Integer for the field.
        shadowBlurField.setValue(TextArtObject.DEFAULT_SHADOW_BLUR);
        shadowBlurField.setFont(labelFont);
        shadowBlurField.setForeground(labelColor);
        shadowBlurField.addFocusListener(new FieldFocusListener(this));
        shadowBlurField.addActionListener(this);
        shadowBlurField.addKeyListener(new FieldKeyListener(this));
        final Box shadowBlurBox = Box.createHorizontalBox();
        shadowBlurBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        shadowBlurBox.add(Box.createHorizontalGlue());
        shadowBlurBox.add(shadowBlurLabel);
        shadowBlurBox.add(Box.createHorizontalStrut(45));
        shadowBlurBox.add(shadowBlurField);
        // shadow blur slider
        shadowBlurSlider = UiUtils.useCustomSliders() ? new TickSlider() : new JSlider();
        shadowBlurSlider.setOpaque(false);
        // The blur slider spans 0..50, but syncShadowBlur accepts only 1..50, which is why the
        // lowest label is changed to read 1.
        shadowBlurSlider.setMaximum(50);
        // The default blur is set after the maximum is raised to 50, so a default above 100 cannot
        // occur and a default up to 50 is kept.
        shadowBlurSlider.setValue(TextArtObject.DEFAULT_SHADOW_BLUR);
        shadowBlurSlider.setMajorTickSpacing(10);
        shadowBlurSlider.setMinorTickSpacing(5);
        shadowBlurSlider.setPaintLabels(true);
        shadowBlurSlider.setPaintTicks(true);
        shadowBlurSlider.setFocusable(false);
        shadowBlurSlider.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        host.getControlFactory().setSliderLabels(shadowBlurSlider, labelFont, 10);
        // The lowest label reads 1 instead of 0
        final JLabel blurZeroLabel = (JLabel) shadowBlurSlider.getLabelTable().get(new Integer(0));
        blurZeroLabel.setText("1");
        // ShadowBlurListener raises a slider value of 0 to 1 before showing or storing it, in line
        // with the relabelled end.
        shadowBlurSlider.addChangeListener(new ShadowBlurListener(this));
        
        // shadow opacity
        shadowOpacityLabel = new JLabel("Shadow Opacity");
        shadowOpacityLabel.setForeground(labelColor);
        shadowOpacityLabel.setFont(labelFont);
        // The default opacity is converted to a rounded percent, so 0.456 becomes 46.
        final int value = Math.round(100 * TextArtObject.DEFAULT_SHADOW_OPACITY);
        shadowOpacityField = new JFormattedTextField(format);
        shadowOpacityField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(labelColor, 1),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        shadowOpacityField.setHorizontalAlignment(JTextField.CENTER);
        // 100 is set first only to measure the field's width. The blur field gets the same size,
        // and the real default percent replaces 100 afterwards.
        shadowOpacityField.setValue(100);
        shadowOpacityField.setFont(labelFont);
        shadowOpacityField.setForeground(labelColor);
        shadowOpacityField.addFocusListener(new FieldFocusListener(this));
        shadowOpacityField.addActionListener(this);
        shadowOpacityField.addKeyListener(new FieldKeyListener(this));
        final Dimension prefSize2 = shadowOpacityField.getPreferredSize();
        shadowOpacityField.setPreferredSize(prefSize2);
        shadowOpacityField.setMaximumSize(prefSize2);
        shadowOpacityField.setMinimumSize(prefSize2);
        shadowBlurField.setPreferredSize(prefSize2);
        shadowBlurField.setMaximumSize(prefSize2);
        shadowBlurField.setMinimumSize(prefSize2);
        shadowOpacityField.setValue(value);
        final Box shadowOpacityBox = Box.createHorizontalBox();
        shadowOpacityBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        shadowOpacityBox.add(Box.createHorizontalGlue());
        shadowOpacityBox.add(shadowOpacityLabel);
        shadowOpacityBox.add(Box.createHorizontalStrut(37));
        shadowOpacityBox.add(shadowOpacityField);
        // shadow opacity slider
        shadowOpacitySlider = UiUtils.useCustomSliders() ? new TickSlider() : new JSlider();
        shadowOpacitySlider.setOpaque(false);
        // Slider and field start at the same rounded default percent.
        shadowOpacitySlider.setValue(value);
        shadowOpacitySlider.setMajorTickSpacing(20);
        shadowOpacitySlider.setMinorTickSpacing(5);
        shadowOpacitySlider.setPaintLabels(true);
        shadowOpacitySlider.setPaintTicks(true);
        shadowOpacitySlider.setFocusable(false);
        shadowOpacitySlider.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        host.getControlFactory().setSliderLabels(shadowOpacitySlider, labelFont, 20);
        // ShadowOpacityListener stores value / 100 as shadowopacity, so 46 is saved as 0.46.
        shadowOpacitySlider.addChangeListener(new ShadowOpacityListener(this));
        
        // add components to shadow panel 
        shadowPanel.add(shadowEnabledBox);
        shadowPanel.add(Box.createVerticalStrut (10));
        shadowPanel.add(colorOffsetOpaqueBox);
        shadowPanel.add(Box.createVerticalStrut (10));
        shadowPanel.add(shadowBlurBox);
        shadowPanel.add(shadowBlurSlider);
        shadowPanel.add(Box.createVerticalStrut(10));
        shadowPanel.add(shadowOpacityBox);
        shadowPanel.add(shadowOpacitySlider);
        // create a side-to-side holder for the shadowPanel
        final JPanel shadowPanelHolder = new JPanel(new GridBagLayout());
        shadowPanelHolder.setOpaque(false);
        final GridBagConstraints gbcShadowPanel = new GridBagConstraints();
        gbcShadowPanel.anchor = GridBagConstraints.NORTH;
        gbcShadowPanel.weighty = 1;
        gbcShadowPanel.fill = GridBagConstraints.HORIZONTAL;
        gbcShadowPanel.weightx = 1;
       
        shadowPanelHolder.add(shadowPanel, gbcShadowPanel);
        return shadowPanelHolder;
    }
    
    /**
     * Builds the shape view: an enable box, the shape type combo and one card per shape type,
     * inside a top-anchored holder.
     */
    protected JPanel buildShapePanel() {
        final JPanel shapePanel = new JPanel();
        shapePanel.setOpaque(false);
        shapePanel.setLayout(new BoxLayout(shapePanel, BoxLayout.Y_AXIS));
        shapePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        // shape enable checkbox
        shapeEnabledBox = new JCheckBox("Enable Shape");
        // Set before the item listener is added, so no event fires here.
        shapeEnabledBox.setSelected(false);
        shapeEnabledBox.setForeground(labelColor);
        shapeEnabledBox.setFont(labelFont);
        shapeEnabledBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        shapeEnabledBox.setOpaque(false);
        shapeEnabledBox.addItemListener(new ShapeEnableListener(this));
        // shape type combo
        shapeTypeLabel = new JLabel("Shape Type:");
        shapeTypeLabel.setFont(labelFont);
        shapeTypeLabel.setForeground(labelColor);
        // The array order is the order of the drop-down list. The choice is stored by name() as
        // shapeType.
        shapeTypeCombo = new JComboBox(
                new SHAPE_TYPE[] {
                        SHAPE_TYPE.ARC,
                        SHAPE_TYPE.SHEAR,
                        SHAPE_TYPE.WAVE
                });
        shapeTypeCombo.setOpaque(false);
        shapeTypeCombo.setEditable(false);
        shapeTypeCombo.setFont(labelFont);
        shapeTypeCombo.setForeground(labelColor);
        shapeTypeCombo.addActionListener(this);
        // ShapeTypeCellRenderer is given this panel.
        shapeTypeCombo.setRenderer(new ShapeTypeCellRenderer(this));
        final Box shapeTypeBox = Box.createHorizontalBox();
        shapeTypeBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        shapeTypeBox.add(shapeTypeLabel);
        shapeTypeBox.add(Box.createHorizontalStrut(5));
        shapeTypeBox.add(shapeTypeCombo);
        
        shapeCards = new JPanel(new CardLayout());
        shapeCards.setOpaque(false);
        shapeCards.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        // Card names must match SHAPE_TYPE names for the same reason as the stroke cards.
        shapeCards.add(buildArcPanel(), SHAPE_TYPE.ARC.name());
        // Each card builder also assigns that card's label, field and slider fields.
        shapeCards.add(buildShearPanel(), SHAPE_TYPE.SHEAR.name());
        shapeCards.add(buildWavePanel(), SHAPE_TYPE.WAVE.name());
        
        shapePanel.add(shapeEnabledBox);
        shapePanel.add(Box.createVerticalStrut(10));
        shapePanel.add(shapeTypeBox);
        shapePanel.add(Box.createVerticalStrut(10));
        shapePanel.add(shapeCards);
       
        // create a side-to-side holder for the shapePanel
        final JPanel shapePanelHolder = new JPanel(new GridBagLayout());
        shapePanelHolder.setOpaque(false);
        final GridBagConstraints gbcBevelPanel = new GridBagConstraints();
        gbcBevelPanel.anchor = GridBagConstraints.NORTH;
        gbcBevelPanel.weighty = 1;
        gbcBevelPanel.fill = GridBagConstraints.HORIZONTAL;
        gbcBevelPanel.weightx = 1;
        
        shapePanelHolder.add(shapePanel, gbcBevelPanel);
        return shapePanelHolder;
    }

    /**
     * Builds the fill view: an enable box, the fill type combo, one card per fill type, and the
     * fill opacity field over its slider, inside a top-anchored holder.
     */
    protected JPanel buildFillPanel() {
        final JPanel fillPanel = new JPanel();
        fillPanel.setOpaque(false);
        fillPanel.setLayout(new BoxLayout(fillPanel, BoxLayout.Y_AXIS));
        fillPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        fillEnabledBox = new JCheckBox("Enable Fill");
        // Fill starts enabled, while stroke, bevel and shape start disabled, until loadFromModel
        // applies the object's own flags.
        fillEnabledBox.setSelected(true);
        fillEnabledBox.setForeground(labelColor);
        fillEnabledBox.setFont(labelFont);
        fillEnabledBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        fillEnabledBox.setOpaque(false);
        fillEnabledBox.addItemListener(new FillEnableListener(this));
        fillTypeLabel = new JLabel("Fill Type:");
        fillTypeLabel.setFont(labelFont);
        fillTypeLabel.setForeground(labelColor);
        // The array order is the order of the drop-down list.
        fillTypeCombo = new JComboBox(new FILL_TYPE[] {
                FILL_TYPE.SOLIDFILL,
                FILL_TYPE.GRADIENTFILL,
                FILL_TYPE.IMAGEFILL,
                FILL_TYPE.TEXTUREFILL
        });
        fillTypeCombo.setOpaque(false);
        fillTypeCombo.setEditable(false);
        fillTypeCombo.setFont(labelFont);
        fillTypeCombo.setForeground(labelColor);
        fillTypeCombo.addActionListener(this);
        // FillTypeRenderer receives this panel as the other renderers do.
        fillTypeCombo.setRenderer (new FillTypeRenderer (this));
        final Box fillTypeBox = Box.createHorizontalBox();
        fillTypeBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        fillTypeBox.add(fillTypeLabel);
        fillTypeBox.add(Box.createHorizontalStrut (5));
        fillTypeBox.add(fillTypeCombo);
        
        fillOpacityLabel = new JLabel("Fill Opacity");
        fillOpacityLabel.setForeground(labelColor);
        fillOpacityLabel.setFont(labelFont);
        final NumberFormat format = NumberFormat.getIntegerInstance();
        format.setMaximumIntegerDigits(3);
        fillOpacityField = new JFormattedTextField(format);
        fillOpacityField.setBorder (BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder (labelColor, 1), 
                BorderFactory.createEmptyBorder (2, 2, 2, 2)));
        fillOpacityField.setHorizontalAlignment (JTextField.CENTER);
        // Starts at 100 to match the slider.
        fillOpacityField.setValue (new Integer (100));
        fillOpacityField.setFont (labelFont);
        fillOpacityField.setForeground (labelColor);
        fillOpacityField.addFocusListener (new FieldFocusListener (this));
        fillOpacityField.addActionListener (this);
        fillOpacityField.addKeyListener (new FieldKeyListener (this));
        // Only the minimum and maximum sizes are fixed here, so the box layout neither grows nor
        // shrinks the field.
        final Dimension fieldSize = fillOpacityField.getPreferredSize ();
        fillOpacityField.setMaximumSize (fieldSize);
        fillOpacityField.setMinimumSize (fieldSize);
        final Box fillOpacityBox = Box.createHorizontalBox();
        fillOpacityBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        fillOpacityBox.add(Box.createHorizontalGlue());
        fillOpacityBox.add(fillOpacityLabel);
        fillOpacityBox.add(Box.createHorizontalStrut(45));
        fillOpacityBox.add(fillOpacityField);

        fillOpacitySlider = UiUtils.useCustomSliders() ? new TickSlider() : new JSlider();
        fillOpacitySlider.setOpaque(false);
        // Starts at 100, fully opaque, in the default 0..100 range.
        fillOpacitySlider.setValue(100);
        fillOpacitySlider.setMajorTickSpacing(20);
        fillOpacitySlider.setMinorTickSpacing(5);
        fillOpacitySlider.setPaintLabels(true);
        fillOpacitySlider.setPaintTicks(true);
        fillOpacitySlider.setFocusable(false);
        fillOpacitySlider.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        host.getControlFactory().setSliderLabels(fillOpacitySlider, labelFont, 20);
        fillOpacitySlider.addChangeListener(new FillOpacityListener(this));
        fillCards = new JPanel(new CardLayout());
        fillCards.setOpaque(false);
        fillCards.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        // Card names must match FILL_TYPE names, which loadFromModel and the fill-type handler
        // show.
        fillCards.add (buildSolidFillPanel(), FILL_TYPE.SOLIDFILL.name());
        // Assigns gradientChangeButton and gradientFillPainter as it builds the card.
        fillCards.add (buildGradientFillPanel(), FILL_TYPE.GRADIENTFILL.name());
        // Assigns imageChangeButton, imagePositionButton and imagePainter as it builds the card.
        fillCards.add (buildImageFillPanel(), FILL_TYPE.IMAGEFILL.name());
        // Assigns textureTable and registers both of its selection listeners.
        fillCards.add (buildTexturePanel (), FILL_TYPE.TEXTUREFILL.name());
        fillPanel.add(fillEnabledBox);
        fillPanel.add(Box.createVerticalStrut (10));
        fillPanel.add(fillTypeBox);
        fillPanel.add(Box.createVerticalStrut(10));
        fillPanel.add(fillCards);
        fillPanel.add(Box.createVerticalStrut(10));
        fillPanel.add(fillOpacityBox);
        fillPanel.add(fillOpacitySlider);
        final JPanel fillPanelHolder = new JPanel(new GridBagLayout());
        fillPanelHolder.setOpaque(false);
        final GridBagConstraints gbcFillPanel = new GridBagConstraints();
        gbcFillPanel.anchor = GridBagConstraints.NORTH;
        gbcFillPanel.fill = GridBagConstraints.HORIZONTAL;
        gbcFillPanel.weighty = 1;
        gbcFillPanel.weightx = 1;
        fillPanelHolder.add(fillPanel, gbcFillPanel);
        return fillPanelHolder;
    }
    
    /**
     * Card for SOLIDFILL: one Change Color button whose swatch is drawn by solidFillPainter.
     */
    protected JPanel buildSolidFillPanel() {
        final JPanel solidFillPanel = new JPanel(new GridBagLayout());
        solidFillPanel.setOpaque(false);
        solidFillPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(
                        BorderFactory.createLineBorder(Color.WHITE),
                        "Solid Color Options"), 
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        // button to change solid fill color
        solidChangeButton = new JButton("Change Color");
        if (UiUtils.useCustomLook()) {
            solidChangeButton.setContentAreaFilled(false);
        } else {
            solidChangeButton.setOpaque(false);
            solidChangeButton.setBorderPainted(false);
        }
        solidChangeButton.setIconTextGap(2);
        solidChangeButton.setFont(labelFont);
        solidChangeButton.setForeground(labelColor);
        solidChangeButton.setVerticalTextPosition(AbstractButton.TOP);
        solidChangeButton.setHorizontalTextPosition(AbstractButton.CENTER);
        solidChangeButton.setMargin(((MainFrame) host).getButtonMargin());
        solidChangeButton.setFocusPainted(false);
        solidChangeButton.addActionListener(this);
        solidChangeButton.addMouseListener(buttonMouseHandler);
        final int arcSize = 12;
        final boolean heightSameAsWidth = true;
        // The swatch starts from the class default fill colour.
        solidFillPainter = new RectanglePainter(0, 0, 0, 0, arcSize, arcSize, 
                heightSameAsWidth, TextArtObject.DEFAULT_SOLID_FILL_COLOR, 0f, null);
        final PainterIcon painterIcon = new PainterIcon(swatchSize);
        painterIcon.setPainter(solidFillPainter);
        solidChangeButton.setIcon(painterIcon);
        final GridBagConstraints gbcImage = new GridBagConstraints();
        solidFillPanel.add(solidChangeButton, gbcImage);
        return solidFillPanel;
    }
    
    /**
     * Card for GRADIENTFILL: one Change Gradient button showing the default gradient scaled to the
     * swatch.
     */
    protected JPanel buildGradientFillPanel() {
        final JPanel gradientFillPanel = new JPanel(new GridBagLayout());
        gradientFillPanel.setOpaque(false);
        gradientFillPanel.setBorder(BorderFactory.createCompoundBorder(
               BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.WHITE),
                       "Gradient Color Options"), 
               BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        gradientChangeButton = new JButton("Change Gradient");
        if (UiUtils.useCustomLook()) {
            gradientChangeButton.setContentAreaFilled(false);
        } else {
            gradientChangeButton.setOpaque(false);
            gradientChangeButton.setBorderPainted(false);
        }
        gradientChangeButton.setIconTextGap(2);
        gradientChangeButton.setFont(labelFont);
        gradientChangeButton.setForeground(labelColor);
        gradientChangeButton.setVerticalTextPosition (AbstractButton.TOP);
        gradientChangeButton.setHorizontalTextPosition (AbstractButton.CENTER);
        gradientChangeButton.setMargin(((MainFrame) host).getButtonMargin());
        gradientChangeButton.setFocusPainted(false);
        gradientChangeButton.addActionListener(this);
        gradientChangeButton.addMouseListener(buttonMouseHandler);
        final int arcSize = 12;
        final boolean heightSameAsWidth = true;
        // Scaled to the 40x40 rectangle, the same scaling loadFromModel and the chooser use.
        final Paint paint = UiUtils.scalePaint(TextArtObject.DEFAULT_GRADIENT_FILL, new Rectangle(
                0, 0, swatchSize.width, swatchSize.height));
        gradientFillPainter = new RectanglePainter(0, 0, 0, 0, arcSize, arcSize, 
                heightSameAsWidth, paint, 0f, null);
        final PainterIcon painterIcon = new PainterIcon(swatchSize);
        painterIcon.setPainter(gradientFillPainter);
        gradientChangeButton.setIcon(painterIcon);
        final GridBagConstraints gbcImage = new GridBagConstraints();
        gradientFillPanel.add(gradientChangeButton, gbcImage);
        return gradientFillPanel;
    }
    
    /**
     * Card for IMAGEFILL: a Change Image button spanning two rows in column 0, and a Current Image
     * label above an 80x80 preview in column 1, each with a 35-pixel left inset.
     */
    protected JPanel buildImageFillPanel() {
        final JPanel imageFillPanel = new JPanel(new GridBagLayout());
        imageFillPanel.setOpaque(false);
        imageFillPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.WHITE),
                        "Image Options"), 
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        imageChangeButton = new JButton("<html><center>Change<br>Image</center></html>");
        if (UiUtils.useCustomLook()) {
            imageChangeButton.setContentAreaFilled(false);
        } else {
            imageChangeButton.setOpaque(false);
            imageChangeButton.setBorderPainted(false);
        }
        imageChangeButton.setIcon(UiUtils.getIcon("CP_textArtImage"));
        imageChangeButton.setIconTextGap (2);
        imageChangeButton.setFont(labelFont);
        imageChangeButton.setForeground(labelColor);
        imageChangeButton.setVerticalTextPosition (AbstractButton.TOP);
        imageChangeButton.setHorizontalTextPosition (AbstractButton.CENTER);
        imageChangeButton.setMargin(((MainFrame) host).getButtonMargin());
        imageChangeButton.setFocusPainted(false);
        // Clicks reach actionPerformed, which calls chooseImageFile.
        imageChangeButton.addActionListener(this);
        imageChangeButton.addMouseListener(buttonMouseHandler);
        final GridBagConstraints gbcImage = new GridBagConstraints();
        gbcImage.gridheight = 2;
        imageFillPanel.add(imageChangeButton, gbcImage);
        
        imagePositionButton = new JButton("<html><center>Position</center></html>");
        GridBagConstraints gbcImagePosition = new GridBagConstraints();
        gbcImagePosition.anchor = GridBagConstraints.WEST;
        gbcImagePosition.gridx = 1;
        final JLabel currentImageLabel = new JLabel("Current Image");
        currentImageLabel.setFont(labelFont);
        currentImageLabel.setForeground(labelColor);
        final GridBagConstraints gbcCurrentImageLabel = new GridBagConstraints();
        gbcCurrentImageLabel.gridx = 1;
        gbcCurrentImageLabel.insets = new Insets(0, 35, 0, 0);
        imageFillPanel.add(currentImageLabel, gbcCurrentImageLabel);
        // JXPanel painted by imagePainter, so giving the painter a new image changes the preview.
        final JXPanel imagePositionNone = new JXPanel();
        imagePositionNone.setOpaque(false);
        imagePainter = new ImagePainter();
        // The image is drawn from the top of the preview area.
        imagePainter.setVerticalAlignment(VerticalAlignment.TOP);
        // The preview is twice the swatch size, 80x80, the same size loadTextureImage scales to.
        final Dimension imageDim = new Dimension(swatchSize.width << 1,
                swatchSize.height << 1);
        imagePositionNone.setBackgroundPainter(imagePainter);
        imagePositionNone.setPreferredSize(imageDim);
        imagePositionNone.setMaximumSize(imageDim);
        imagePositionNone.setMinimumSize(imageDim);
        gbcImagePosition = new GridBagConstraints();
        gbcImagePosition.gridx = 1;
        gbcImagePosition.gridy = 1;
        gbcImagePosition.insets = new Insets(0, 35, 0, 0);
        imageFillPanel.add(imagePositionNone, gbcImagePosition);
        
        return imageFillPanel;
    }
    
    /**
     * Card for TEXTUREFILL: a 3x3 table of filter icons. A click on a cell applies that filter
     * through valueChanged.
     */
    protected JPanel buildTexturePanel() {
        final JPanel texturePanel = new JPanel(new GridBagLayout());
        texturePanel.setOpaque(false);
        texturePanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.WHITE),
                        "Texture Options"), 
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        
        // Nine icons, one for each TEXTURE_FILTER handled in selectTextureCell.
        final ImageIcon brushedMetalIcon = UiUtils.getIcon("CP_textArtMetalIcon");
        final ImageIcon causticsIcon = UiUtils.getIcon("CP_textArtCausticsIcon");
        final ImageIcon cellularIcon = UiUtils.getIcon("CP_textArtCellularIcon");
        final ImageIcon checkIcon = UiUtils.getIcon("CP_textArtCheckIcon");
        final ImageIcon fbmIcon = UiUtils.getIcon("CP_textArtFBMIcon");
        final ImageIcon plasmaIcon = UiUtils.getIcon("CP_textArtPlasmaIcon");
        final ImageIcon scratchIcon = UiUtils.getIcon("CP_textArtScratchIcon");
        final ImageIcon textureIcon = UiUtils.getIcon("CP_textArtTextureIcon");
        final ImageIcon woodIcon = UiUtils.getIcon("CP_textArtWoodIcon");

        // Row and column order here fixes the mapping used by selectTextureCell and
        // textureFilterAt. Reordering an icon means changing both.
        final Vector<ImageIcon> vc1 = new Vector<ImageIcon>();
        vc1.add(brushedMetalIcon);
        vc1.add(causticsIcon);
        vc1.add(cellularIcon);
        final Vector<ImageIcon> vc2 = new Vector<ImageIcon>();
        vc2.add(checkIcon);
        vc2.add(fbmIcon);
        vc2.add(plasmaIcon);
        final Vector<ImageIcon> vc3 = new Vector<ImageIcon>();
        // The third row is texture, scratch, wood, which differs from the order of the icon
        // variables above. It matches TEXTUREFILTER at (2,0) and SCRATCHFILTER at (2,1).
        vc3.add(textureIcon);
        vc3.add(scratchIcon);
        vc3.add(woodIcon);
        
        final Vector<Vector<ImageIcon>> data = new Vector<Vector<ImageIcon>>();
        data.add(vc1);
        data.add(vc2);
        data.add(vc3);
        // One blank column name per icon in the first row. Every row must hold that many icons.
        final Vector<String> columns = new Vector<String>();
        // The loop counts vc1, so three blank column names are made.
        for (int i = 0; i < vc1.size(); i++) {
            columns.add("");
        }
        
        // TextureTable is given this panel, the icon rows and the blank column names.
        textureTable = new TextureTable (this, data, columns);
        textureTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Single selection with cell selection turned on, so one cell at a time is chosen.
        textureTable.setCellSelectionEnabled(true);
        // Rows and columns are sized from the brushed-metal icon, so the other icons are expected
        // to share its size.
        textureTable.setRowHeight(brushedMetalIcon.getIconHeight());
        // Auto-resize is off so columns keep the icon width instead of stretching to the panel.
        textureTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Every column gets the brushed-metal icon's width as its preferred width.
        for (int i = 0; i < vc1.size(); i++) {
            textureTable.getColumnModel().getColumn(i)
                .setPreferredWidth(brushedMetalIcon.getIconWidth());
        }
        // The renderer is registered for ImageIcon cells.
        textureTable.setDefaultRenderer(ImageIcon.class,
                new TextureCellRenderer(this));
        // Both selection models are listened to. Moving to another cell in the same row changes
        // only the column selection, and the row listener alone would miss it.
        textureTable.getSelectionModel().addListSelectionListener(this);
        textureTable.getColumnModel().getSelectionModel()
            .addListSelectionListener(this);
        final GridBagConstraints gbcTable = new GridBagConstraints();
        gbcTable.fill = GridBagConstraints.BOTH;
        texturePanel.add(textureTable, gbcTable);
        
        return texturePanel;
    }
    
    /**
     * Selects the single cell for a filter. Passing false for both toggle and extend replaces any
     * previous selection. A filter with no case leaves the selection unchanged.
     */
    protected void selectTextureCell(TEXTURE_FILTER filter) {
        // A null filter throws NullPointerException at this switch.
        switch (filter) {
            case BRUSHEDMETALFILTER:
                // changeSelection with both flags false clears the old selection and selects only
                // this cell. The selection models then fire valueChanged.
                textureTable.changeSelection(0, 0, false, false);
                break;
            case CAUSTICSFILTER:
                textureTable.changeSelection(0, 1, false, false);
                break;
            case CELLULARFILTER:
                textureTable.changeSelection(0, 2, false, false);
                break;
            case CHECKFILTER:
                textureTable.changeSelection(1, 0, false, false);
                break;
            case FBMFILTER:
                textureTable.changeSelection(1, 1, false, false);
                break;
            case PLASMAFILTER:
                textureTable.changeSelection(1, 2, false, false);
                break;
            case TEXTUREFILTER:
                textureTable.changeSelection(2, 0, false, false);
                break;
            case SCRATCHFILTER:
                textureTable.changeSelection(2, 1, false, false);
                break;
            case WOODFILTER:
                textureTable.changeSelection(2, 2, false, false);
                break;
        }
    }
    
    /**
     * Inverse of selectTextureCell; the two must stay in step with the icon order in
     * buildTexturePanel. Returns null for any cell outside the 3x3 grid, including -1 when nothing
     * is selected.
     */
    protected static TEXTURE_FILTER textureFilterAt(int row, int column) {
        // Starts as null, so any row and column pair not listed returns null.
        TEXTURE_FILTER filter = null;
        
        if (row == 0 && column == 0) {
            filter = TEXTURE_FILTER.BRUSHEDMETALFILTER;
        } else if (row == 0 && column == 1) {
            filter = TEXTURE_FILTER.CAUSTICSFILTER;
        } else if (row == 0 && column == 2) {
            filter = TEXTURE_FILTER.CELLULARFILTER;
        } else if (row == 1 && column == 0) {
            filter = TEXTURE_FILTER.CHECKFILTER;
        } else if (row == 1 && column == 1) {
            filter = TEXTURE_FILTER.FBMFILTER;
        } else if (row == 1 && column == 2) {
            filter = TEXTURE_FILTER.PLASMAFILTER;
        } else if (row == 2 && column == 0) {
            filter = TEXTURE_FILTER.TEXTUREFILTER;
        } else if (row == 2 && column == 1) {
            filter = TEXTURE_FILTER.SCRATCHFILTER;
        } else if (row == 2 && column == 2) {
            filter = TEXTURE_FILTER.WOODFILTER;
        }
        
        // valueChanged applies nothing when this is null.
        return filter;
    }
    
    /**
     * Enables or disables the fill controls. When the change comes from the user, it also posts an
     * undo edit, stores fillEnabled, marks the page modified and repaints. target must be set on
     * that path.
     */
    protected void enableFillControls(final boolean enable) {
        // The controls are switched before the updating check, so loadFromModel gets the change on
        // screen without a model write.
        fillTypeCombo.setEnabled(enable);
        fillOpacitySlider.setEnabled(enable);
        fillOpacityField.setEnabled(enable);
        fillTypeLabel.setEnabled(enable);
        fillOpacityLabel.setEnabled(enable);
        solidChangeButton.setEnabled(enable);
        gradientChangeButton.setEnabled(enable);
        imageChangeButton.setEnabled(enable);
        imagePositionButton.setEnabled(enable);
        textureTable.setEnabled(enable);
        // Inside loadFromModel the method stops here. From the enable box, the rest runs.
        if (ActionRegistry.instance.isUpdating()) {
            // If the control state is being updated then don't alter the model.
            return;
        }
        // The edit is posted before the property changes, and it carries the old value, the
        // opposite of the one then set.
        if (enable) {
            // This path uses AppContext's undo support and canvas, while the slider listeners use
            // host's.
            AppContext.instance.getUndoSupport().postEdit(
                    new Undo_PropertyEdit(target, "Enable Fill", "fillEnabled", false));
        } else {
            AppContext.instance.getUndoSupport().postEdit(
                    new Undo_PropertyEdit(target, "Enable Fill", "fillEnabled", true));
        }
        // Written after the edit is posted, so undoing restores the opposite flag.
        target.setPropertyValueBoolean("fillEnabled", enable);
        target.getParentComponent().redraw = true;
        AppContext.instance.getCanvas ().refresh();
        // Command states are refreshed after the repaint request.
        AppContext.instance.setCommandStates();
    }
    
    /**
     * Stroke counterpart of enableFillControls, writing strokeEnabled. target must be set unless
     * updating.
     */
    protected void enableStrokeControls(final boolean enable) {
        // All stroke colour buttons are switched together, whichever stroke card is showing.
        strokeFillCombo.setEnabled(enable);
        strokeOpacitySlider.setEnabled(enable);
        strokeOpacityField.setEnabled(enable);
        strokeStyleLabel.setEnabled(enable);
        strokeOpacityLabel.setEnabled(enable);
        strokeWidthLabel.setEnabled(enable);
        strokeWidthField.setEnabled(enable);
        strokeWidthSlider.setEnabled(enable);
        strokeSolidButton.setEnabled(enable);
        strokeGradientButton.setEnabled(enable);
        neonEdgeButton.setEnabled(enable);
        neonCenterButton.setEnabled(enable);
        glowButton.setEnabled(enable);
        // Same updating check as the fill version. Inside loadFromModel only the controls change.
        if (ActionRegistry.instance.isUpdating()) {
            // If the control state is being updated then don't alter the model.
            return;
        }
        if (enable) {
            AppContext.instance.getUndoSupport().postEdit(new Undo_PropertyEdit(target,
                    "Enable Stroke",
                    "strokeEnabled", false));
        } else {
            AppContext.instance.getUndoSupport().postEdit(new Undo_PropertyEdit(target,
                    "Enable Stroke",
                    "strokeEnabled", true));
        }
        // The stored flag follows the box, and the posted edit holds the opposite value.
        target.setPropertyValueBoolean("strokeEnabled", enable);
        target.getParentComponent().redraw = true;
        AppContext.instance.getCanvas().refresh();
        AppContext.instance.setCommandStates();
    }
    
    /**
     * Bevel counterpart of enableFillControls, writing bevelEnabled. target must be set unless
     * updating.
     */
    public final void enableBevelControls(final boolean enable) {
        // The bevel combo, fields, sliders and labels are switched together.
        bevelShapeCombo.setEnabled(enable);
        bevelShapeLabel.setEnabled(enable);
        bevelHeightField.setEnabled(enable);
        bevelHeightLabel.setEnabled(enable);
        bevelHeightSlider.setEnabled(enable);
        bevelSoftnessLabel.setEnabled(enable);
        bevelSoftnessField.setEnabled(enable);
        bevelSoftnessSlider.setEnabled(enable);
        // Inside loadFromModel the method stops here, without posting an edit.
        if (ActionRegistry.instance.isUpdating()) {
            // If the control state is being updated then don't alter the model.
            return;
        }
        if (enable) {
            AppContext.instance.getUndoSupport().postEdit(new Undo_PropertyEdit(target,
                    "Enable Bevel",
                    "bevelEnabled", false));
        } else {
            AppContext.instance.getUndoSupport().postEdit(new Undo_PropertyEdit(target,
                    "Enable Bevel",
                    "bevelEnabled", true));
        }
        // The stored flag follows the box, and the posted edit holds the opposite value.
        target.setPropertyValueBoolean("bevelEnabled", enable);
        target.getParentComponent().redraw = true;
        AppContext.instance.getCanvas().refresh();
        AppContext.instance.setCommandStates();
    }
    
    /**
     * Shadow counterpart of enableFillControls. Its model property is named "shadow", not
     * "shadowEnabled".
     */
    public final void enableShadowControls(final boolean enable) {
        // The colour button and both offset spinners are switched with the sliders.
        shadowOpacityLabel.setEnabled(enable);
        shadowOpacityField.setEnabled(enable);
        shadowOpacitySlider.setEnabled(enable);
        shadowOffsetXSpinner.setEnabled(enable);
        shadowOffsetYSpinner.setEnabled(enable);
        shadowBlurLabel.setEnabled(enable);
        shadowBlurField.setEnabled(enable);
        shadowBlurSlider.setEnabled(enable);
        shadowColorButton.setEnabled(enable);
        // Inside loadFromModel the method stops here, without posting an edit.
        if (ActionRegistry.instance.isUpdating()) {
            // If the control state is being updated then don't alter the model.
            return;
        }
        if (enable) {
            AppContext.instance.getUndoSupport().postEdit(new Undo_PropertyEdit(target,
                    "Enable Shadow",
                    "shadow", false));
        } else {
            AppContext.instance.getUndoSupport().postEdit(new Undo_PropertyEdit(target,
                    "Enable Shadow",
                    "shadow", true));
        }
        // Property name "shadow", the same name loadFromModel reads.
        target.setPropertyValueBoolean("shadow", enable);
        target.getParentComponent().redraw = true;
        AppContext.instance.getCanvas().refresh();
        AppContext.instance.setCommandStates();
    }
    
    /**
     * Shape counterpart of enableFillControls, writing shapeEnabled. It covers the arc, shear and
     * wave controls together, whichever card is showing.
     */
    public final void enableShapeControls(final boolean enable) {
        // The combo and every control on all three shape cards are switched.
        shapeTypeCombo.setEnabled(enable);
        arcAngleLabel.setEnabled(enable);
        arcAngleField.setEnabled(enable);
        arcAngleSlider.setEnabled(enable);
        arcDownButton.setEnabled(enable);
        shearXLabel.setEnabled(enable);
        shearXField.setEnabled(enable);
        shearXSlider.setEnabled(enable);
        shearYLabel.setEnabled(enable);
        shearYField.setEnabled(enable);
        shearYSlider.setEnabled(enable);
        waveHeightLabel.setEnabled(enable);
        waveHeightField.setEnabled(enable);
        waveHeightSlider.setEnabled(enable);
        // Inside loadFromModel the method stops here, without posting an edit.
        if (ActionRegistry.instance.isUpdating()) {
            // If the control state is being updated then don't alter the model.
            return;
        }
        if (enable) {
            AppContext.instance.getUndoSupport().postEdit(new Undo_PropertyEdit(target,
                    "Enable Shape",
                    "shapeEnabled", false));
        } else {
            AppContext.instance.getUndoSupport().postEdit(new Undo_PropertyEdit(target,
                    "Enable Shape",
                    "shapeEnabled", true));
        }
        // The stored flag follows the box, and the posted edit holds the opposite value.
        target.setPropertyValueBoolean("shapeEnabled", enable);
        target.getParentComponent().redraw = true;
        AppContext.instance.getCanvas().refresh();
        AppContext.instance.setCommandStates();
    }
    
    private void detachTextListener() {
        // Removes the exact instance added in buildMainPanel. Callers pair this with
        // attachTextListener around each programmatic setText.
        textArea.getDocument().removeDocumentListener(textListener);
    }

    private void attachTextListener() {
        // Adds the listener to the document the text area holds at the time of the call.
        textArea.getDocument().addDocumentListener(textListener);
    }

    /**
     * Copies every property of the selected text-art object into the controls. It also attaches
     * the object's document to the ActionRegistry style actions.
     */
    public final void loadFromModel(final PageObject item) {
        // Only apply this form if item can be controlled by it.
        final boolean success = applyTarget(item);
        // A false result means target is null and the controls are disabled, so nothing else may
        // be loaded.
        if (!success) {
            return;
        }
        // The registry is kept in a local so the finally block resets the same instance.
        final ActionRegistry actionRegistry = ActionRegistry.instance;
        // Every handler in this class returns early while the registry reports updating, so the
        // setValue and setSelected calls below do not write back into the model or post undo
        // edits. Everything between here and the matching setUpdating(false) runs with those
        // handlers muted. The finally resets the flag on every way out, a lookup that throws on a
        // stored value included, or every control would stay inert.
        actionRegistry.setUpdating(true);
        try {
        // Rotation
        final int rotation = target.getPropertyValueInt("rotation");
        // The slider clamps and the field does not copy it back, so a stored 200 leaves the slider
        // at 180 while the field shows 200.
        rotationSlider.setValue(rotation);
        rotationField.setValue(new Integer(rotation));
        // Set opacity
        float opacity = (float) target.getPropertyValueDouble("imageopacity");
        // getDoubleProperty runs before the presence check, and its result is replaced when the
        // property is missing. An absent imageopacity therefore shows as fully opaque. A negative
        // stored value also shows as 100.
        if (target.getPropertyValue("imageopacity") == null) {
            // This default is not written into the object, so the property stays missing.
            opacity = 1f;
        }
        // Zero itself passes this test, so a stored 0 shows as 0 rather than 100.
        if (opacity >= 0) {
            // Opacity is stored as a fraction and shown as a percent. The cast truncates, so 0.4
            // becomes 40 and 0.999 becomes 99.
            opacitySlider.setValue((int) (opacity * 100f));
        } else {
            // A negative stored fraction shows as fully opaque.
            opacitySlider.setValue(100);
        }
        // The field copies the slider, not the model, so both show the value after the slider has
        // clamped it into 0..100. For example, a stored 1.5 becomes 150, the slider stops at 100,
        // and the field shows 100.
        opacityField.setValue(new Integer(opacitySlider.getValue()));
        // Set the document
        final DefaultStyledDocument doc = target.getDocument();
        // Art without a document skips the text copy, and the font, bold and italic steps read an
        // empty attribute set.
        if (doc != null) {
            try {
                // Detached as in applyTarget, so loading the text is not seen as a text edit.
                detachTextListener();
                textArea.setText(doc.getText(0, doc.getLength()));
                attachTextListener();
            } catch (final Exception e) {
                // A failed getText is reported, and loading goes on with the registry attachment
                // and the remaining properties.
                ErrorReporter.report (e);
            }
            actionRegistry.attach(target, doc);
        } else {
            // With no document, the registry is still attached to the target, with null for the
            // document.
            actionRegistry.attach(target, null);
        }
        // Font family; art with no document has no font, bold or italic to show
        final AttributeSet set = doc != null ? doc.getCharacterElement (0).getAttributes ()
                : SimpleAttributeSet.EMPTY;
        // The first character's attributes stand for the whole text, so styling elsewhere in the
        // text is not shown.
        final String font = (String) set.getAttribute (StyleConstants.FontFamily);
        if (font != null) {
            // setSelectedItem fires an action event, which actionPerformed drops while updating.
            fontCombo.setSelectedItem (font);
        }
        final Object bold = set.getAttribute(StyleConstants.Bold);
        if (bold != null) {
            // StyleConstants.Bold values are Boolean objects, so this cast holds for attributes
            // set through StyleConstants.
            boldToggle.setSelected((Boolean)bold);
        }
        final Object italic = set.getAttribute(StyleConstants.Italic);
        if (italic != null) {
            italicToggle.setSelected((Boolean)italic);
        }
        // The size comes from the object's text attributes, not from the document. It is an
        // Integer, so the size handler's non-String branch is the one that accepts it.
        final Object size = target.getAttributeSet().getAttribute(StyleConstants.FontSize);
        if (size != null) {
            // The editable combo accepts an Integer missing from its String list and shows it as
            // the selection.
            sizeCombo.setSelectedItem(size);
        }
        final boolean fillEnabled = target.getPropertyValueBoolean("fillEnabled");
        // setSelected changes the state only when it differs from the box's current state.
        fillEnabledBox.setSelected (fillEnabled);
        // Because updating is true here, this call only enables or disables the fill controls. It
        // posts no undo edit and does not touch fillEnabled. The same holds for the stroke, bevel,
        // shadow and shape calls further down.
        enableFillControls(fillEnabled);
        // No presence check here, unlike imageopacity, so a missing fillOpacity gives whatever
        // getPropertyValueDouble returns.
        final float fill = (float)target.getPropertyValueDouble("fillOpacity");
        if (fill >= 0) {
            // Truncated like the main opacity, so 0.755 shows as 75.
            fillOpacitySlider.setValue ((int) (fill * 100f));
        } else {
            fillOpacitySlider.setValue (100);
        }
        // The field copies the slider after any clamp, so both show the same number.
        fillOpacityField.setValue (new Integer (
                fillOpacitySlider.getValue ()));
        // Enum.valueOf needs the stored text to be an exact constant name. A missing property
        // throws NullPointerException and an unknown name throws IllegalArgumentException. Both
        // escape this method.
        final FILL_TYPE type = FILL_TYPE.valueOf(
                target.getPropertyValue ("fillType"));
        // The selection change fires an action event, which is ignored while updating.
        fillTypeCombo.setSelectedItem (type);
        ((CardLayout)fillCards.getLayout ()).show (fillCards, 
                type.name ());
        // Only the active fill type's swatch is refreshed. The other swatches keep what they last
        // showed.
        switch (type) {
            case SOLIDFILL:
                // solidFill is read as an int here, while the colour button reads the same
                // property through Color.decode.
                final int argb = target.getPropertyValueInt("solidFill");
                // Color(int) ignores the top byte, so the swatch is always drawn opaque whatever
                // alpha the stored ARGB value carries.
                final Color color = new Color(argb);
                solidFillPainter.setFillPaint (color);
                break;
            case GRADIENTFILL:
                final String key = target.getPropertyValue("gradientFill");
                // The stored string is parsed into a gradient, the reverse of the gradientToString
                // calls used when saving.
                final MultipleGradientPaint gradient = UiUtils.parseGradient(key);
                // Scaled to the 40x40 swatch rectangle before being set.
                final Paint paint = UiUtils.scalePaint(gradient, new Rectangle(0, 0,
                        swatchSize.width, swatchSize.height));
                gradientFillPainter.setFillPaint(paint);
                break;
            case IMAGEFILL:
                // A null result leaves the preview on its previous image. The fill-type handler,
                // in contrast, clears the preview on null.
                final BufferedImage image = loadTextureImage ();
                if (image != null) {
                    imagePainter.setImage(image);
                }
                break;
            case TEXTUREFILL:
                // textureFill holds a class name such as the one BrushedMetalFilter.class.getName
                // returns.
                final String className = target.getPropertyValue("textureFill");
                try {
                    // textureFill holds a fully qualified class name. Its simple name,
                    // upper-cased, must equal a TEXTURE_FILTER constant; for example
                    // BrushedMetalFilter becomes BRUSHEDMETALFILTER. If either lookup fails, the
                    // error is reported, the texture cell is left as it was, and loading continues
                    // with the stroke settings.
                    final Class<?> clazz = Class.forName (className);
                    final TEXTURE_FILTER filter = TEXTURE_FILTER.valueOf(
                           clazz.getSimpleName().toUpperCase());
                    // changeSelection fires valueChanged, which does nothing here because updating
                    // is still true.
                    selectTextureCell(filter);
                } catch (final Exception e) {
                    // After a failed lookup the error is reported and the switch is left, with the
                    // texture table's selection unchanged.
                    ErrorReporter.report (e);
                    break;
                }
                break;
        }
        
        final boolean strokeEnabled = target.getPropertyValueBoolean("strokeEnabled");
        // setSelected fires an item event only when the state changes. StrokeEnableListener then
        // calls enableStrokeControls, and the explicit call below covers the case where no event
        // fired.
        strokeEnabledBox.setSelected(strokeEnabled);
        // updating is true, so this only sets the enabled state of the stroke controls.
        enableStrokeControls(strokeEnabled);
        // Same truncating percent conversion and negative fallback as fill opacity.
        final float stroke = (float)target.getPropertyValueDouble("strokeOpacity");
        if (stroke >= 0) {
            strokeOpacitySlider.setValue((int)(stroke * 100f));
        } else {
            strokeOpacitySlider.setValue(100);
        }
        strokeOpacityField.setValue(
                new Integer(strokeOpacitySlider.getValue()));
        // valueOf needs strokeFillType to hold an exact constant name. A missing or unknown name
        // throws out of this method, and the finally still resets updating.
        final STROKE_FILL_TYPE strokeType = STROKE_FILL_TYPE
                .valueOf(target.getPropertyValue("strokeFillType"));
        // The selection change is ignored by actionPerformed while updating.
        strokeFillCombo.setSelectedItem(strokeType);
        ((CardLayout)strokeCards.getLayout()).show(strokeCards, 
                strokeType.name());
        // Only the colours of the active stroke type are read. A NEONSTROKE object refreshes both
        // neon swatches.
        switch (strokeType) {
            case SOLIDSTROKE:
                // Read as an int ARGB value, the same way the fill-type switch reads solidFill.
                final int argb1 = target.getPropertyValueInt("strokeSolidFill");
                final Color solidColor = new Color(argb1);
                strokeSolidPainter.setFillPaint(solidColor);
                break;
            case GRADIENTSTROKE:
                // The gradient string is parsed and scaled exactly as for the fill gradient.
                final String key1 = target.getPropertyValue("strokeGradientFill");
                final MultipleGradientPaint gradient1 = UiUtils.parseGradient(key1);
                final Paint paint1 = UiUtils.scalePaint(gradient1, new Rectangle(0, 0,
                        swatchSize.width, swatchSize.height));
                strokeGradientPainter.setFillPaint(paint1);
                break;
            case NEONSTROKE:
                // Neon stores its edge and centre colours as two separate int properties.
                final int argb2 = target.getPropertyValueInt("strokeNeonEdgeFill");
                final Color edgeColor = new Color(argb2);
                neonEdgePainter.setFillPaint(edgeColor);
                final int argb3 = target.getPropertyValueInt("strokeNeonCenterFill");
                final Color centerColor = new Color(argb3);
                neonCenterPainter.setFillPaint(centerColor);
                break;
            case GLOWSTROKE:
                // Glow has one colour, read as an int like the neon colours.
                final int argb4 = target.getPropertyValueInt("strokeGlowFill");
                final Color glowColor = new Color(argb4);
                glowPainter.setFillPaint(glowColor);
                break;
        }
        final double strokeWidth = target.getPropertyValueDouble("strokeWidth");
        // The stroke width is truncated to whole slider units, so 2.7 shows as 2. The slider keeps
        // its default 0..100 range and clamps anything outside it.
        strokeWidthSlider.setValue((int)strokeWidth);
        // The field copies the slider after its clamp, so a stored 150 shows 100 in both.
        strokeWidthField.setValue(new Integer(strokeWidthSlider.getValue()));
        final boolean bevelEnabled = target.getPropertyValueBoolean("bevelEnabled");
        bevelEnabledBox.setSelected(bevelEnabled);
        // updating is true, so this call only switches the bevel controls.
        enableBevelControls(bevelEnabled);
        // valueOf needs an exact BEVEL_SHAPE name in bevelShape.
        final BEVEL_SHAPE shape = BEVEL_SHAPE.valueOf(
                target.getPropertyValue("bevelShape"));
        // The selection change is ignored by actionPerformed while updating.
        bevelShapeCombo.setSelectedItem(shape);
        float bevel = (float)target.getPropertyValueDouble("bevelHeight");
        // Bevel values are rounded, not truncated, so 12.5 shows as 13. The height slider clamps
        // into -500..500.
        bevelHeightSlider.setValue(Math.round(bevel));
        // The field shows the clamped slider value, so a stored 800 shows as 500.
        bevelHeightField.setValue(bevelHeightSlider.getValue());
        // The same local is reused for softness, which the slider clamps into its default 0..100
        // range.
        bevel = (float)target.getPropertyValueDouble("bevelSoftness");
        bevelSoftnessSlider.setValue(Math.round(bevel));
        bevelSoftnessField.setValue(bevelSoftnessSlider.getValue());
        final boolean shadowEnabled = target.getPropertyValueBoolean("shadow");
        shadowEnabledBox.setSelected(shadowEnabled);
        // updating is true, so this call only switches the shadow controls.
        enableShadowControls(shadowEnabled);
        // Shadow opacity differs from the other opacities on two points. A missing property uses
        // the class default, and a negative value shows as 0 rather than 100.
        if (target.getPropertyValue("shadowopacity") != null) {
            // Read only when the property is present, so the class default is used otherwise.
            float shadow = (float)target.getPropertyValueDouble("shadowopacity");
            if (shadow < 0) {
                shadow = 0f;
            }
            // Truncated, so 0.459 shows as 45.
            shadowOpacitySlider.setValue((int)(shadow * 100f));
        } else {
            shadowOpacitySlider.setValue(Math.round(100 *
                        TextArtObject.DEFAULT_SHADOW_OPACITY));
        }
        // The field copies the slider value after any clamp.
        shadowOpacityField.setValue(new Integer(
                shadowOpacitySlider.getValue()));
        // SpinnerNumberModel.setValue does not check the model's bounds, so a stored offset
        // outside -25..25 is shown as it is.
        final int offsetX = target.getPropertyValueInt("offsetx");
        // The spinner's change event reaches ShadowOffsetXListener, which returns at once while
        // updating.
        shadowOffsetXSpinner.setValue(offsetX);
        final int offsetY = target.getPropertyValueInt("offsety");
        // The Y offset follows the same rules as the X offset.
        shadowOffsetYSpinner.setValue(offsetY);
        // The blur is taken from the model only when the property exists; otherwise the default
        // blur is shown.
        int blur = TextArtObject.DEFAULT_SHADOW_BLUR;
        if (target.getPropertyValue("blur") != null) {
            blur = target.getPropertyValueInt("blur");
        }
        // The slider accepts a stored 0 and shows it, below the 1 that ShadowBlurListener and
        // syncShadowBlur keep to.
        shadowBlurSlider.setValue(blur);
        shadowBlurField.setValue(new Integer(shadowBlurSlider.getValue()));
        // The three channels are read as separate int properties.
        final int sRed = target.getPropertyValueInt("shadowred");
        final int sGreen = target.getPropertyValueInt("shadowgreen");
        final int sBlue = target.getPropertyValueInt("shadowblue");
        // The shadow colour is kept as three separate channel properties with no alpha.
        // Color(int,int,int) throws IllegalArgumentException if any stored channel lies outside
        // 0..255.
        final Color shadowColor = new Color(sRed, sGreen, sBlue);
        // The swatch shows the shadow colour without alpha.
        shadowPainter.setFillPaint(shadowColor);
        final boolean shapeEnabled = target.getPropertyValueBoolean("shapeEnabled");
        shapeEnabledBox.setSelected(shapeEnabled);
        // updating is true, so this call only switches the shape controls.
        enableShapeControls(shapeEnabled);
        // valueOf needs an exact SHAPE_TYPE name in shapeType.
        final SHAPE_TYPE shapeType = SHAPE_TYPE.valueOf(
                target.getPropertyValue("shapeType"));
        // The selection change is ignored while updating.
        shapeTypeCombo.setSelectedItem(shapeType);
        ((CardLayout)shapeCards.getLayout()).show(shapeCards, 
                shapeType.name());
        // Only the chosen shape type's values are loaded. The other cards keep what they showed
        // before.
        switch (shapeType) {
            case ARC:
                float angle = (float)target.getPropertyValueDouble("shapeArcAngle");
                // The arc angle is stored unscaled and shown times 100, so 1.55 becomes 155. The
                // slider clamps the result into 0..620.
                int angleInt = (int)(angle * 100f);
                // With updating true, the slider's change event writes nothing back into the
                // model.
                arcAngleSlider.setValue(angleInt);
                arcAngleField.setValue(arcAngleSlider.getValue());
                // setSelected on the toggle model fires no action event, so ArcDownListener is not
                // called.
                arcDownButton.setSelected(target.getPropertyValueBoolean("shapeArcDown"));
                break;
            case SHEAR:
                double shearX = target.getPropertyValueDouble("shapeShearX");
                // Shear is stored as a fraction and shown times 100, so -0.3 becomes -30 on a
                // slider limited to -100..100.
                shearXSlider.setValue((int)(shearX * 100));
                // For example, a stored 0.257 gives 25 in both slider and field.
                shearXField.setValue(shearXSlider.getValue());
                final double shearY = target.getPropertyValueDouble("shapeShearY");
                // Vertical shear uses the same scaling and truncation as horizontal shear.
                shearYSlider.setValue((int)(shearY * 100));
                shearYField.setValue(shearYSlider.getValue());
                break;
            case WAVE:
                // Wave height is stored in slider units, so no scaling is applied.
                final int waveHeight = target.getPropertyValueInt("shapeWaveHeight");
                // The slider clamps into -100..100, and the field shows the clamped value.
                waveHeightSlider.setValue(waveHeight);
                waveHeightField.setValue(waveHeightSlider.getValue());
                break;
        }
        } finally {
            // Handlers respond to user input again from here on.
            actionRegistry.setUpdating(false);
        }
    }

    /**
     * Resolves textImageFile against the project's root folder and loads it scaled to twice the
     * swatch size, 80x80. Returns null when the property is missing, the file does not exist, or
     * loading throws. The exception is reported in that last case.
     */
    private BufferedImage loadTextureImage () {
        // Stays null for every failure path, so callers only need a null check.
        BufferedImage bi = null;
        // The stored path is relative and is resolved against the project folder below.
        final String imageRelPath = target.getPropertyValue ("textImageFile");
        File imageFile = null;
        if (imageRelPath != null) {
            // The folder comes from the project that owns the target's parent page.
            final ProjectUtils projectFolder = ProjectUtils.getCurrentProject(target.getParentComponent()).projUtils;
            final String folderAbsolutePath = projectFolder.getProjectObjectFolder();
            // new File(parent, child) joins the folder and the stored relative path.
            imageFile = new File(folderAbsolutePath, imageRelPath);
        }
        // A missing property leaves imageFile null, and a missing file is skipped the same way,
        // neither one reported.
        if ((imageFile != null) && imageFile.exists ()) {
            try {
                // Shifting left by one doubles 40 to 80 on both sides.
                bi = ImageLoader.loadScaled (imageFile.getAbsolutePath (),
                        swatchSize.width << 1, swatchSize.height << 1);
            } catch (final Exception e) {
                // A loading exception is reported, and null is returned.
                ErrorReporter.report(e);
            }
        }
        return bi;
    }

    /**
     * Makes a new DocumentChangeListener on each call. buildMainPanel keeps the one instance in
     * textListener.
     */
    protected final DocumentListener createTextListener() {
        final DocumentListener listener = new DocumentChangeListener(this);

        return listener;
    }

    /**
     * Pushes the typed opacity into the slider. The slider's change listener handles the rest. The
     * comparison avoids a change event when nothing moved. JSlider clamps to its range, so a typed
     * 150 leaves the slider at 100.
     */
    protected final void syncOpacity() {
        // getValue returns the last committed value, so text not yet committed is not used.
        final Number number = (Number)opacityField.getValue();
        if (opacitySlider.getValue() != number.intValue()) {
            // setValue fires the slider's change event with getValueIsAdjusting false, so
            // OpacityChangeListener writes imageopacity with one undo edit.
            opacitySlider.setValue(number.intValue());
        }
    }

    /**
     * Same pattern for fill opacity, with a slider range of 0..100.
     */
    protected final void syncFillOpacity() {
        // The committed fill opacity percent is compared with the slider first.
        final Number number = (Number)fillOpacityField.getValue ();
        if (fillOpacitySlider.getValue () != number.intValue ()) {
            // The slider's own change listener then handles the model update.
            fillOpacitySlider.setValue (number.intValue ());
        }
    }

    /**
     * Same pattern for stroke opacity, with a slider range of 0..100.
     */
    protected final void syncStrokeOpacity() {
        // The committed stroke opacity percent is compared with the slider first.
        final Number number = (Number)strokeOpacityField.getValue();
        if (strokeOpacitySlider.getValue() != number.intValue()) {
            // StrokeOpacityListener then stores the fraction, so 60 becomes 0.6.
            strokeOpacitySlider.setValue(number.intValue());
        }
    }
    
    /**
     * Same pattern for stroke width, with the slider's default range of 0..100.
     */
    protected final void syncStrokeWidth() {
        // The committed stroke width is compared with the slider first.
        final Number number = (Number)strokeWidthField.getValue();
        if (strokeWidthSlider.getValue() != number.intValue()) {
            // StrokeWidthListener then stores the clamped width as a double string.
            strokeWidthSlider.setValue(number.intValue());
        }
    }
    
    /**
     * Same pattern for bevel height, with a slider range of -500..500.
     */
    protected final void syncBevelHeight() {
        // The committed bevel height is compared with the slider first.
        final Number number = (Number)bevelHeightField.getValue();
        if (bevelHeightSlider.getValue() != number.intValue()) {
            // A typed -700 is clamped to -500 by the slider.
            bevelHeightSlider.setValue(number.intValue());
        }
    }
    
    /**
     * Same pattern for bevel softness, with the slider's default range of 0..100.
     */
    protected final void syncBevelSoftness() {
        // The committed bevel softness is compared with the slider first.
        final Number number = (Number)bevelSoftnessField.getValue();
        if (bevelSoftnessSlider.getValue() != number.intValue()) {
            // A typed 150 stops at the slider's maximum of 100.
            bevelSoftnessSlider.setValue(number.intValue());
        }
    }
    
    /**
     * Same pattern for shadow opacity, with the slider's default range of 0..100.
     */
    protected final void syncShadowOpacity() {
        // The committed shadow opacity percent is compared with the slider first.
        final Number number = (Number)shadowOpacityField.getValue();
        if (shadowOpacitySlider.getValue() != number.intValue()) {
            // ShadowOpacityListener then stores value / 100 as shadowopacity.
            shadowOpacitySlider.setValue(number.intValue());
        }
    }
    
    /**
     * This is the only sync that validates its input. Blur must lie in 1..50 even though the
     * slider's minimum is 0. For example, a typed 0 shows the message and moves the slider to 1,
     * and a typed 80 moves it to 50.
     */
    protected final void syncShadowBlur() {
        final Number number = (Number)shadowBlurField.getValue();
        // The range check runs only when the typed number differs from the slider.
        if (shadowBlurSlider.getValue() != number.intValue()) {
            final int value = number.intValue();
            if (value < 1 || value > 50) {
                // A JXLabel with line wrap lets the message wrap inside the dialog.
                final JXLabel label = new JXLabel(
                        "The shadow blur must be a value between 1 and 50.");
                label.setLineWrap(true);
                // The dialog is parented on the host frame and shown before the slider moves.
                JOptionPane.showMessageDialog(host.getFrame(), label,
                   "Invalid Input", JOptionPane.PLAIN_MESSAGE);
                if (value < 1) {
                    // Moving the slider fires ShadowBlurListener, which echoes 1 into the field
                    // and stores it.
                    shadowBlurSlider.setValue(1);
                } else if (value > 50) {
                    // Likewise 50 is echoed into the field and stored.
                    shadowBlurSlider.setValue(50);
                }
                // After a clamp the method returns here, so the out-of-range number never reaches
                // the slider.
                return;
            }
            // An in-range value is applied to the slider.
            shadowBlurSlider.setValue(number.intValue());
        }
    }
    
    /**
     * Same pattern for wave height, with a slider range of -100..100.
     */
    protected final void syncWaveHeight() {
        // The committed wave height is compared with the slider first.
        final Number number = (Number)waveHeightField.getValue();
        if (waveHeightSlider.getValue() != number.intValue()) {
            // The slider clamps to -100..100 and its listener stores the result.
            waveHeightSlider.setValue(number.intValue());
        }
    }
    
    /**
     * Same pattern for arc angle, in hundredths, with a slider range of 0..620.
     */
    protected final void syncArcAngle() {
        // The committed angle is in the same hundredths that loadFromModel gets from the angle
        // times 100.
        final Number number = (Number)arcAngleField.getValue();
        if (arcAngleSlider.getValue() != number.intValue()) {
            // A typed 700 stops at the slider's maximum of 620.
            arcAngleSlider.setValue(number.intValue());
        }
    }
    
    /**
     * Same pattern for horizontal shear, in hundredths, with a slider range of -100..100.
     */
    protected final void syncShearX() {
        // The committed horizontal shear is compared with the slider first.
        final Number number = (Number)shearXField.getValue();
        if (shearXSlider.getValue() != number.intValue()) {
            // ShearXListener then stores value / 100.0, so a typed -30 becomes -0.3.
            shearXSlider.setValue(number.intValue());
        }
    }
    
    /**
     * Same pattern for vertical shear, in hundredths, with a slider range of -100..100.
     */
    protected final void syncShearY() {
        // The committed vertical shear is compared with the slider first.
        final Number number = (Number)shearYField.getValue();
        if (shearYSlider.getValue() != number.intValue()) {
            // ShearYListener then stores value / 100.0 as shapeShearY.
            shearYSlider.setValue(number.intValue());
        }
    }
    
    /**
     * Records the previous texture class name for undo, then stores the class name for the chosen
     * filter. The caller must ensure target is not null.
     */
    protected final void applyTextureFilter(final TEXTURE_FILTER filter) {
        // This may be null when no texture was stored. It goes to the undo edit as it is.
        final String currentEffect = target.getPropertyValue ("textureFill");
        host.getUndoSupport().postEdit(
                new Undo_PropertyEdit(target, "Texture Fill", 
                        "textureFill", currentEffect));
        // getFilterClassName supplies the class name that loadFromModel later turns back into a
        // filter through Class.forName and the upper-cased simple name.
        target.setPropertyValue("textureFill", target.getFilterClassName(filter));
        target.getParentComponent().redraw = true;
        host.setCommandStates();
        // The command states and canvas are refreshed through host, as in the slider listeners.
        host.getCanvas().refresh();
    }
    
    /**
     * Asks for an image, copies it into the project root folder and makes it the fill image.
     * Returns false when the dialog is cancelled or yields no files, which makes actionPerformed
     * skip its tail.
     */
    private boolean chooseImageFile() {
        // Stays false unless the dialog is approved with files.
        boolean success = false;
        // The cast requires the dialog manager to return an ImageFileDialog.
        final ImageFileDialog dlog =
            (ImageFileDialog) host.getDialogManager().getThumbnailChooserDialog(host.getFrame(), true);
        dlog.setLocationRelativeTo(host.getFrame());
        dlog.setVisible(true);
        final FileImageTracker[] dsfiles = dlog.getSelectedFiles();
        // An approved dialog must return at least one file, since index 0 is read below.
        if (dlog.approved && dsfiles != null) {
            // The wait cursor covers the copy and the preview load, and the default cursor is
            // restored at the end of this block.
            host.getCanvas ().setCursor (Cursor.getPredefinedCursor (
                    Cursor.WAIT_CURSOR));
            // Only the first selected file is used.
            final String path = dsfiles[0].getPath();
            final File selectedFile = new File(path);
            final ProjectUtils projectFolder =
                ProjectUtils.getCurrentProject(target.getParentComponent()).projUtils;
            // The copy keeps the original file name and goes into the root folder of the page's
            // project.
            final File dstFile = new File(
                    FileNames.join(projectFolder.getProjectObjectFolder(), FileNames.getFileName(path)));
            // Stays null if the copy throws, which keeps the object unchanged below.
            String dstFilePath = null;
            try {
                // The path copyInto returns, not dstFile's path, is the one stored afterwards.
                dstFilePath = ImageLoader.copyInto (
                    selectedFile.getAbsolutePath (),
                    dstFile.getAbsolutePath ());
                // The source file is recorded only after the copy call has returned.
                target.copyHiresFile (selectedFile);
            } catch (final Throwable t) {
                // Throwable is caught, so errors as well as exceptions from the copy are reported
                // here and then skipped.
                ErrorReporter.reportWithMessage (t, "An error was encountered while" +
                    "copying the image to the " +
                    Messages.getString("Common.project") +
                    " objects folder");
            }
            // The object changes only when the copy produced a path. An undo edit is posted only
            // if there was a previous image, so choosing the very first image leaves no undo
            // entry.
            if (dstFilePath != null) {
                // Read before the new value is set, so the undo edit holds the previous image.
                final String imageFile = target.getPropertyValue ("textImageFile");
                if (imageFile != null) {
                    host.getUndoSupport ().postEdit(
                            new Undo_PropertyEdit (target, "Image Fill",
                                    "textImageFile", imageFile));
                }
                // Stores the path that copyInto returned.
                target.setPropertyValue("textImageFile", dstFilePath);
                // The placement offsets are removed so the new image starts from the default
                // position rather than the old image's.
                target.removeProperty ("xOffset");
                target.removeProperty ("yOffset");
                target.removeProperty ("wOffset");
                target.removeProperty ("hOffset");
                target.setInitFlag(false);
                // The preview reloads from the newly stored path, scaled to the 80x80 preview
                // size.
                final BufferedImage image = loadTextureImage ();
                if (image != null) {
                    // The preview changes only when the new image loads.
                    imagePainter.setImage(image);
                }
            }
            // success is true even when the copy failed, because the dialog was approved.
            // actionPerformed then still runs its shared tail.
            success = true;
            // Report the added image
            ((MainFrame)host).trackEvent(AnalyticsTag.IMAGE_ADDED,
                    dlog.getSourceFile().getAbsolutePath(), dlog.getSourceName());
            // The default cursor is restored after the analytics call.
            host.getCanvas ().setCursor (Cursor.getDefaultCursor ());
        }
        return success;
    }
    
    /**
     * Same pattern for rotation, with a slider range of -180..180.
     */
    protected final void syncRotation() {
        // The committed rotation is compared with the slider first.
        final Number number = (Number)rotationField.getValue();
        if (rotationSlider.getValue() != number.intValue()) {
            // RotationChangeListener then stores the clamped angle, so a typed 200 stops at 180.
            rotationSlider.setValue(number.intValue());
        }
    }
    
    /**
     * This is the one action handler for all fields, combos and buttons. It dispatches on the
     * event source, except for bold and italic, which match on the action command. It is ignored
     * while the registry is updating, so programmatic setSelectedItem or setValue calls do not
     * write into the model. Branches that change a property post an undo edit holding the old
     * value first, then set the new one. Branches that return early skip the shared tail.
     */
    public void actionPerformed(final ActionEvent ie) {
        // Checked once for every event, before the source is examined.
        if (ActionRegistry.instance.isUpdating()) {
            // If the call happens as a result of the control state
            // being updated then don't alter the model.
            return;
        }
        // Handle font family change
        if (ie.getSource().equals(this.fontCombo)) {
            // The registry applies the new family to the document text first. The family is then
            // also stored in the object's default text attributes.
            ActionRegistry.instance.actionPerformed(ie);
            // Now load it into the model
            final AttributeSet currentSet = target.getAttributeSet();
            // StyleContext.removeAttribute and addAttribute return new sets and leave the current
            // one unchanged, so the result must be passed to setAttributeSet.
            final StyleContext context =
                    StyleContext.getDefaultStyleContext();
            AttributeSet newSet = context.removeAttribute(currentSet,
                    StyleConstants.FontFamily);
            newSet = context.addAttribute(newSet, StyleConstants.FontFamily,
                    (String) this.fontCombo.getSelectedItem ());
            // The object's default attributes now carry the new family as well as the document
            // text.
            target.setAttributeSet(newSet);
        } else if (ie.getSource().equals(sizeCombo)) {
            // sizeCombo fires for list selections and for typed entries.
            final AttributeSet currentSet = target.getAttributeSet();
            final StyleContext context =
                StyleContext.getDefaultStyleContext();
            AttributeSet newSet = context.removeAttribute(currentSet, 
                StyleConstants.FontSize);
            int size = 0;
            Object o = sizeCombo.getSelectedItem();
            // The size combo is editable, so typed text arrives as a String. parseInt throws
            // NumberFormatException on blank or non-numeric entries such as "12pt". The Integer
            // branch covers sizes put in by loadFromModel from the text attributes.
            if (o instanceof String) {
                // A NumberFormatException from here leaves actionPerformed before any attribute is
                // stored.
                size = Integer.parseInt((String)o);
            } else {
                size = (Integer)sizeCombo.getSelectedItem();
            }
            // The size is stored twice: as a StyleConstants.FontSize Integer and as a
            // TextAttribute.SIZE Float, for example 24 and 24.0.
            newSet = context.addAttribute(newSet, StyleConstants.FontSize, 
                size);
            newSet = context.addAttribute(newSet, TextAttribute.SIZE, Float.valueOf(size));
            target.setAttributeSet(newSet);
            final DefaultStyledDocument doc = target.getDocument();
            // The same document is set back after the attribute change.
            target.setDocument(doc);
            // Re-measure the text lines with the new size
            String text = textArea.getText ();
            // The alternation tries "\r\n" first, so a Windows line break counts once. For
            // example, "a\r\nb" splits into two lines, not three.
            String lines[] = text.split ("\r\n|\r|\n");
            // The object's bounds are re-measured from the current text so the box fits the new
            // font size.
            final Rectangle rect = target.getTextScaledBounds (lines);
            // The new bounds take effect before the shared tail repaints.
            target.setObjectRect(rect);
        } else if (ie.getActionCommand().contentEquals(ActionRegistry.BOLD)) {
            final DefaultStyledDocument doc = target.getDocument();
            // For an empty document end is 0 and the restyle below is skipped.
            final int end = doc.getLength();
            // With an empty document only the default text attributes below change. The toggle
            // state is still recorded even with no characters to restyle.
            if (end > 0) {
                // The whole text is restyled with replace set to false, so only Bold changes and
                // other character attributes stay.
                if (boldToggle.isSelected()) {
                    doc.setCharacterAttributes(0, end, 
                            ActionRegistry.instance.getAttributes(ActionRegistry.BOLD), 
                            false);
                } else {
                    doc.setCharacterAttributes(0, end, 
                            ActionRegistry.instance.getAttributes(ActionRegistry.NOT_BOLD), 
                            false);
                }
                target.setDocument(doc);
                // The layout is refreshed after the document is set back.
                target.refreshLayout(false);
            }
            final AttributeSet currentSet = target.getAttributeSet();
            final StyleContext context =
                    StyleContext.getDefaultStyleContext();
            AttributeSet newSet = context.removeAttribute(currentSet, 
                    StyleConstants.Bold);
            // Boolean.TRUE or Boolean.FALSE is stored, matching the Boolean that loadFromModel
            // casts.
            newSet = context.addAttribute(newSet, StyleConstants.Bold, 
                    (boldToggle.isSelected()) ? Boolean.TRUE : Boolean.FALSE);
            target.setAttributeSet(newSet);
        } else if (ie.getActionCommand().contentEquals(ActionRegistry.ITALIC)) {
            final DefaultStyledDocument doc = target.getDocument();
            // The restyle is skipped for art without a document, while the default attributes
            // below are still updated.
            if (doc != null) {
                final int end = doc.getLength();
                if (end > 0) {
                    if (italicToggle.isSelected()) {
                        // Same merge with replace set to false, so only Italic changes.
                        doc.setCharacterAttributes(0, end,
                            ActionRegistry.instance.getAttributes(ActionRegistry.ITALIC),
                            false);
                    } else {
                        doc.setCharacterAttributes(0, end,
                            ActionRegistry.instance.getAttributes(ActionRegistry.NOT_ITALIC),
                            false);
                    }
                    target.setDocument(doc);
                    target.refreshLayout(false);
                }
            }
            final AttributeSet currentSet = target.getAttributeSet();
            final StyleContext context =
                    StyleContext.getDefaultStyleContext();
            AttributeSet newSet = context.removeAttribute(currentSet, 
                    StyleConstants.Italic);
            // Boolean.TRUE or Boolean.FALSE is stored, matching the Boolean that loadFromModel
            // casts.
            newSet = context.addAttribute(newSet, StyleConstants.Italic, 
                    (italicToggle.isSelected()) ? Boolean.TRUE : Boolean.FALSE);
            target.setAttributeSet(newSet);
        } else if (ie.getSource().equals(opacityField)) {
            // The sync branches only move a slider. The slider listener posts the edit, and the
            // shared tail here then marks the project dirty too.
            syncOpacity();
        } else if (ie.getSource().equals(rotationField)) {
            // The rotation sync follows the same slider-first pattern.
            syncRotation();
        } else if (ie.getSource().equals(fillOpacityField)) {
            // The fill opacity sync follows the same slider-first pattern.
            syncFillOpacity();
        } else if (ie.getSource().equals(solidChangeButton)) {
            boolean changeProperty = false;
            // The stored text is kept only to decode the starting colour.
            final String oldPropertyValue = target.getPropertyValue ("solidFill");
            // Color.decode parses the stored string as a decimal, 0x/# hex or octal integer. A
            // null solidFill property throws here before the dialog opens.
            final Color oldColor = Color.decode(oldPropertyValue);
            // The chooser gets the current colour and the object's text.
            final ColorChooserDialog dlog = 
                host.getDialogManager().createColorChooser(host.getFrame(), "Choose Fill Color", 
                oldColor, textArea.getText());
            dlog.setVisible(true);
            // The modified flag is set after the dialog closes, whether or not a colour was chosen.
            if (!target.modified) {
                target.modified = true;
            }
            // null means the dialog closed without a choice.
            final Color color = dlog.getColor();
            if (color != null) {
                // The undo value is the decimal string of the old RGB value, so opaque white gives
                // -1.
                host.getUndoSupport ().postEdit (new Undo_PropertyEdit (target,
                        "Fill Color", "solidFill", 
                        Integer.toString(oldColor.getRGB())));
                // Stored as an int RGB value that carries the chosen colour's alpha.
                target.setPropertyValueInt("solidFill", color.getRGB());
                // The painter gets the chosen Color directly.
                solidFillPainter.setFillPaint(color);
                changeProperty = true;
            }
            // A cancelled dialog returns here, so the page is not marked modified and the canvas
            // is not repainted.
            if (!changeProperty) {
                // Returns before the shared tail, so nothing else happens when no colour was
                // picked.
                return;
            }
        } else if (ie.getSource().equals(gradientChangeButton)) {
            boolean changeProperty = false;
            final String oldPropertyValue =
                target.getPropertyValue("gradientFill");
            // The parsed gradient seeds the chooser and also supplies the undo value.
            final MultipleGradientPaint oldPaint =
                UiUtils.parseGradient(oldPropertyValue);
            final ColorChooserDialog dlog =
                host.getDialogManager().createGradientChooser(host.getFrame(),
                        "Choose Gradient Color", oldPaint, textArea.getText());
            // Switched to gradient mode before it is shown.
            dlog.useGradientMode();
            dlog.setVisible(true);
            if (!target.modified) {
                target.modified = true;
            }
            // null means the dialog closed without a choice.
            Paint paint = dlog.getPaint();
            if (paint != null) {
                host.getUndoSupport().postEdit(
                        new Undo_PropertyEdit (target,
                            "Gradient Fill", "gradientFill",
                            UiUtils.gradientToString(oldPaint)));
                // The gradient property only holds gradients. If the chooser hands back a plain
                // Color, the old gradient is kept, and the undo edit above is still posted.
                if (paint instanceof Color) {
                    paint = oldPaint;
                }
                final MultipleGradientPaint newPaint =
                        (MultipleGradientPaint)paint;
                // The stored string is built before scaling, so the property holds the unscaled
                // gradient and only the swatch gets the 40x40 version.
                target.setPropertyValue("gradientFill", UiUtils.gradientToString(newPaint));
                paint = UiUtils.scalePaint(paint, new Rectangle (0, 0, 
                        swatchSize.width, swatchSize.height));
                // Only the swatch gets the scaled paint.
                gradientFillPainter.setFillPaint(paint);
                changeProperty = true;
            }
            if (!changeProperty) {
                return;
            }
        } else if (ie.getSource().equals(fillTypeCombo)) {
            // The try covers the Class.forName and enum lookups in the texture case. On failure
            // the error is reported and the tail is skipped. The undo edit and the new fillType
            // value set before the failure stay in place.
            try {
                // The old fillType may be null. It goes into the undo edit as it is.
                final String currentState = target.getPropertyValue ("fillType");
                host.getUndoSupport ().postEdit (
                    new Undo_PropertyEdit (target, "Fill Type",
                        "fillType", currentState));
                final FILL_TYPE fillType = (FILL_TYPE)fillTypeCombo.getSelectedItem();
                // The new type is stored before the case-specific defaults are filled in.
                target.setPropertyValue("fillType", fillType.name ());
                switch (fillType) {
                    case SOLIDFILL:
                        // A missing colour property is first filled with the class default, so the
                        // object and the swatch agree from then on.
                        if (target.getPropertyValue ("solidFill") == null) {
                            // The default is stored as an int RGB value.
                            target.setPropertyValueInt("solidFill", TextArtObject.DEFAULT_SOLID_FILL_COLOR.getRGB ());
                        }
                        final int argb = target.getPropertyValueInt("solidFill");
                        Color color = new Color(argb);
                        // The swatch gets the colour read back from the property.
                        solidFillPainter.setFillPaint(color);
                        break;
                    case GRADIENTFILL:
                        // A missing gradient is filled from the object's default gradient paint.
                        if (target.getPropertyValue ("gradientFill") == null) {
                            // Build the object default from its default string repr.
                            target.setPropertyValue("gradientFill", 
                                    UiUtils.gradientToString(target.getDefaultGradientPaint()));
                        }
                        String key = target.getPropertyValue ("gradientFill");
                        MultipleGradientPaint gradient = UiUtils.parseGradient(key);
                        final Paint paint =
                            UiUtils.scalePaint (gradient, new Rectangle (0, 0,
                                    swatchSize.width, swatchSize.height));
                        // The scaled gradient goes to the swatch painter.
                        gradientFillPainter.setFillPaint(paint);
                        break;
                    case IMAGEFILL:
                        // The preview is loaded from textImageFile as it stands. No new image is
                        // asked for here.
                        final BufferedImage image = loadTextureImage ();
                        if (image != null) {
                            imagePainter.setImage(image);
                        } else {
                            // The preview is cleared when there is no loadable image, so a
                            // previous object's picture is not left showing.
                            imagePainter.setImage(null);
                        }
                        break;
                    case TEXTUREFILL:
                        // A missing texture is filled with the brushed-metal default.
                        if (target.getPropertyValue ("textureFill") == null) {
                            // A missing texture defaults to the brushed-metal filter class.
                            target.setPropertyValue("textureFill", 
                                    BrushedMetalFilter.class.getName());
                        }
                        String className =
                            target.getPropertyValue ("textureFill");
                        // Throws ClassNotFoundException for an unknown name, which the catch below
                        // reports.
                        final Class<?> clazz = Class.forName (className);
                        final String name = clazz.getSimpleName ().toUpperCase ();
                        // The upper-cased simple name is logged at debug level.
                        log.debug (name);
                        final TEXTURE_FILTER filter = TEXTURE_FILTER.valueOf(
                           clazz.getSimpleName ().toUpperCase ());
                        // Unlike in loadFromModel, updating is false here, so the selection change
                        // reaches valueChanged.
                        selectTextureCell (filter);
                        break;
                }
                ((CardLayout)fillCards.getLayout()).show(fillCards, 
                    fillType.name ());
            } catch (final Exception exception) {
                // Returning here skips the card switch as well as the shared tail.
                ErrorReporter.report (exception);
                return;
            }
        } else if (ie.getSource().equals(imageChangeButton)) {
            // chooseImageFile returns false only when no file was approved. A failed copy still
            // returns true.
            if (!chooseImageFile()) {
                return;
            }
        } else if (ie.getSource().equals(imagePositionButton)) {
            // Stays false unless an accepted dialog applies changes.
            boolean imageEdited = false;
            final String imageFile = target.getPropertyValue ("textImageFile");
            if (imageFile != null) {
                final ProjectUtils projectFolder = ProjectUtils.getCurrentProject(target.getParentComponent ()).projUtils;
                final String path = projectFolder.getProjectObjectFolder ();
                final File file = new File (path, imageFile);
                // A stored name whose file is gone skips the dialog.
                if (file.exists ()) {
                    // The position dialog opens only when the stored image file is still present
                    // in the project folder. Otherwise nothing changes and the tail is skipped.
                    final TextImageDialog dialog = new TextImageDialog (
                        AppContext.instance.getFrame(), target);
                    // The dialog is placed relative to the canvas.
                    dialog.setLocationRelativeTo (
                            AppContext.instance.getCanvas());
                    dialog.setVisible (true);
                    // Changes are applied only when the dialog was accepted. The dialog is
                    // disposed either way.
                    if (dialog.accepted) {
                        // Changes are applied before the dialog is disposed.
                        dialog.applyChanges ();
                        imageEdited = true;
                    }
                    // Disposed whether or not it was accepted.
                    dialog.dispose ();
                }
            }
            // Returns before the shared tail when nothing was edited.
            if (!imageEdited) {
                return;
            }
        } else if (ie.getSource().equals(strokeFillCombo)) {
            // The old stroke type may be null. It goes into the undo edit as it is.
            final String currentState = target.getPropertyValue ("strokeFillType");
            host.getUndoSupport().postEdit(
                    new Undo_PropertyEdit(target, "Stroke Fill", 
                            "strokeFillType", currentState));
            final STROKE_FILL_TYPE strokeType = 
                (STROKE_FILL_TYPE)strokeFillCombo.getSelectedItem();
            // The type is stored before the case-specific defaults are written.
            target.setPropertyValue("strokeFillType", strokeType.name());
            switch (strokeType) {
                case SOLIDSTROKE:
                    // Each stroke type writes its default colour into the object when none is
                    // stored, so the swatch matches what the object will draw.
                    if (target.getPropertyValue("strokeSolidFill") == null) {
                        // The default colour is stored as an int RGB value.
                        target.setPropertyValueInt("strokeSolidFill", TextArtObject.DEFAULT_SOLID_FILL_COLOR.getRGB ());
                    }
                    final int argb = target.getPropertyValueInt("strokeSolidFill");
                    Color color = new Color(argb);
                    strokeSolidPainter.setFillPaint(color);
                    break;
                case GRADIENTSTROKE:
                    // A missing stroke gradient is filled from the object's default gradient
                    // paint.
                    if (target.getPropertyValue ("strokeGradientFill") == null) {
                        // Build the object default from its default string repr.
                        target.setPropertyValue("strokeGradientFill",
                            UiUtils.gradientToString(target.getDefaultGradientPaint()));
                    }
                    String key = target.getPropertyValue ("strokeGradientFill");
                    MultipleGradientPaint gradient = UiUtils.parseGradient(key);
                    final Paint paint =
                        UiUtils.scalePaint (gradient, new Rectangle (0, 0,
                                swatchSize.width, swatchSize.height));
                    // The scaled gradient goes to the stroke gradient swatch.
                    strokeGradientPainter.setFillPaint(paint);
                    break;
                case NEONSTROKE:
                    // Neon needs two colours. Each one missing is written back with its default so
                    // later getIntProperty reads find a value.
                    Color edge = TextArtObject.DEFAULT_STROKE_NEON_EDGE_FILL;
                    // Presence is checked on the raw string before the int read.
                    final String edgeVal = target.getPropertyValue("strokeNeonEdgeFill");
                    if (edgeVal != null) {
                        edge = new Color(target.getPropertyValueInt("strokeNeonEdgeFill"));
                    } else {
                        target.setPropertyValueInt("strokeNeonEdgeFill", edge.getRGB());
                    }
                    // The edge swatch shows either the stored colour or the default just written.
                    neonEdgePainter.setFillPaint(edge);
                    
                    Color center = TextArtObject.DEFAULT_STROKE_NEON_CENTER_FILL;
                    // The centre colour follows the same rule as the edge colour.
                    final String centerVal = target.getPropertyValue("strokeNeonCenterFill");
                    if (centerVal != null) {
                        center = new Color(target.getPropertyValueInt("strokeNeonCenterFill"));
                    } else {
                        target.setPropertyValueInt("strokeNeonCenterFill", center.getRGB());
                    }
                    neonCenterPainter.setFillPaint(center);
                    break;
                case GLOWSTROKE:
                    Color glow = TextArtObject.DEFAULT_STROKE_GLOW_FILL;
                    // The glow colour follows the same rule as the neon colours.
                    final String glowVal = target.getPropertyValue("strokeGlowFill");
                    if (glowVal != null) {
                        glow = new Color(target.getPropertyValueInt("strokeGlowFill"));
                    } else {
                        target.setPropertyValueInt("strokeGlowFill", glow.getRGB());
                    }
                    glowPainter.setFillPaint(glow);
                    break;
            }
            ((CardLayout)strokeCards.getLayout()).show(strokeCards, 
                strokeType.name());
        } else if (ie.getSource().equals(bevelShapeCombo)) {
            // The old bevel shape may be null. It goes into the undo edit as it is.
            final String currentState = target.getPropertyValue("bevelShape");
            host.getUndoSupport().postEdit(
                    new Undo_PropertyEdit(target, "Bevel Shape", "bevelShape", 
                            currentState));
            final BEVEL_SHAPE bevelType = (BEVEL_SHAPE)bevelShapeCombo
                .getSelectedItem();
            // Only the property changes here. No card or swatch is involved, and the shared tail
            // repaints.
            target.setPropertyValue("bevelShape", bevelType.name());
        } else if (ie.getSource().equals(bevelHeightField)) {
            // The bevel height sync follows the slider-first pattern.
            syncBevelHeight();
        } else if (ie.getSource().equals(bevelSoftnessField)) {
            // The bevel softness sync follows the slider-first pattern.
            syncBevelSoftness();
        } else if (ie.getSource().equals(strokeSolidButton)) {
            boolean changeProperty = false;
            final String oldPropertyValue = 
                target.getPropertyValue("strokeSolidFill");
            // Same rule as the solid fill: a null strokeSolidFill string throws inside
            // Color.decode.
            final Color oldColor = Color.decode(oldPropertyValue);
            // The chooser is seeded with the decoded stroke colour.
            final ColorChooserDialog dlog = 
                host.getDialogManager().createColorChooser(host.getFrame(), "Choose Stroke Color", 
                oldColor, textArea.getText());
            dlog.setVisible(true);
            if (!target.modified) {
                target.modified = true;
            }
            final Color color = dlog.getColor();
            // null means the dialog closed without a choice.
            if (color != null) {
                host.getUndoSupport().postEdit(new Undo_PropertyEdit(target,
                        "Stroke Color", "strokeSolidFill", 
                        Integer.toString(oldColor.getRGB())));
                // Stored as an int RGB value, with the painter updated to match.
                target.setPropertyValueInt("strokeSolidFill", color.getRGB());
                strokeSolidPainter.setFillPaint(color);
                changeProperty = true;
            }
            if (!changeProperty) {
                return;
            }
        } else if (ie.getSource().equals(strokeGradientButton)) {
            boolean changeProperty = false;
            final String oldPropertyValue =
                target.getPropertyValue("strokeGradientFill");
            // The parsed gradient seeds the chooser and also supplies the undo value.
            final MultipleGradientPaint oldPaint =
                UiUtils.parseGradient(oldPropertyValue);
            final ColorChooserDialog dlog =
                host.getDialogManager().createGradientChooser(host.getFrame(),
                        "Stroke Gradient Color", oldPaint, textArea.getText());
            dlog.useGradientMode();
            dlog.setVisible(true);
            if (!target.modified) {
                target.modified = true;
            }
            // null means the dialog closed without a choice.
            Paint paint = dlog.getPaint();
            if (paint != null) {
                host.getUndoSupport().postEdit(
                        new Undo_PropertyEdit(target,
                                "Stroke Gradient", "strokeGradientFill",
                                UiUtils.gradientToString(oldPaint)));
                // A plain Color falls back to the old stroke gradient, as in the fill gradient
                // branch.
                if (paint instanceof Color) {
                    paint = oldPaint;
                }
                final MultipleGradientPaint newPaint =
                        (MultipleGradientPaint)paint;
                // The property gets the unscaled gradient, and only the swatch gets the scaled
                // version below.
                target.setPropertyValue("strokeGradientFill", UiUtils.gradientToString(newPaint));
                paint = UiUtils.scalePaint(paint, new Rectangle(0, 0,
                        swatchSize.width, swatchSize.height));
                strokeGradientPainter.setFillPaint(paint);
                changeProperty = true;
            }
            if (!changeProperty) {
                return;
            }
        } else if (ie.getSource().equals(neonEdgeButton)) {
            boolean changeProperty = false;
            // Neon and glow colours are read as ints, not through Color.decode. Color(int) drops
            // any alpha in the stored value.
            final int oldPropertyValue = target.getPropertyValueInt("strokeNeonEdgeFill");
            // The old colour is built from the int value.
            final Color oldColor = new Color(oldPropertyValue);
            final ColorChooserDialog dlog = 
                host.getDialogManager().createColorChooser(host.getFrame(), "Choose Edge Color", 
                oldColor, textArea.getText());
            dlog.setVisible(true);
            if (!target.modified) {
                target.modified = true;
            }
            final Color color = dlog.getColor();
            // null means the dialog closed without a choice.
            if (color != null) {
                host.getUndoSupport().postEdit(new Undo_PropertyEdit(target,
                        "Stroke Edge", "strokeNeonEdgeFill", 
                        Integer.toString(oldColor.getRGB())));
                // The undo value above is the decimal string of the old RGB value.
                target.setPropertyValueInt("strokeNeonEdgeFill", color.getRGB());
                neonEdgePainter.setFillPaint(color);
                changeProperty = true;
            }
            if (!changeProperty) {
                return;
            }
        } else if (ie.getSource().equals(neonCenterButton)) {
            boolean changeProperty = false;
            final int oldPropertyValue = target.getPropertyValueInt("strokeNeonCenterFill");
            // The old colour is built from the int value.
            final Color oldColor = new Color(oldPropertyValue);
            final ColorChooserDialog dlog = 
                host.getDialogManager().createColorChooser(host.getFrame(), "Choose Center Color", 
                oldColor, textArea.getText());
            dlog.setVisible(true);
            if (!target.modified) {
                target.modified = true;
            }
            final Color color = dlog.getColor();
            // null means the dialog closed without a choice.
            if (color != null) {
                host.getUndoSupport().postEdit(new Undo_PropertyEdit(target,
                        "Stroke Center", "strokeNeonCenterFill", 
                        Integer.toString(oldColor.getRGB())));
                target.setPropertyValueInt("strokeNeonCenterFill", color.getRGB());
                neonCenterPainter.setFillPaint(color);
                changeProperty = true;
            }
            if (!changeProperty) {
                return;
            }
        } else if (ie.getSource().equals(glowButton)) {
            boolean changeProperty = false;
            final int oldPropertyValue = target.getPropertyValueInt("strokeGlowFill");
            // The old glow colour is built from the int value.
            final Color oldColor = new Color(oldPropertyValue);
            final ColorChooserDialog dlog = 
                host.getDialogManager().createColorChooser(host.getFrame(), "Choose Glow Color", 
                oldColor, textArea.getText());
            dlog.setVisible(true);
            if (!target.modified) {
                target.modified = true;
            }
            final Color color = dlog.getColor();
            // null means the dialog closed without a choice.
            if (color != null) {
                host.getUndoSupport().postEdit(new Undo_PropertyEdit(target,
                        "Stroke Glow", "strokeGlowFill", 
                        Integer.toString(oldColor.getRGB())));
                target.setPropertyValueInt("strokeGlowFill", color.getRGB());
                glowPainter.setFillPaint(color);
                changeProperty = true;
            }
            if (!changeProperty) {
                return;
            }
        } else if (ie.getSource().equals(shadowOpacityField)) {
            // The shadow opacity sync follows the slider-first pattern.
            syncShadowOpacity();
        } else if (ie.getSource().equals(shadowBlurField)) {
            // syncShadowBlur may show its message and clamp, and the shared tail still runs
            // afterwards.
            syncShadowBlur();
        } else if (ie.getSource().equals(shadowColorButton)) {
            boolean changeProperty = false;
            final int oldRed = target.getPropertyValueInt("shadowred");
            final int oldGreen = target.getPropertyValueInt("shadowgreen");
            final int oldBlue = target.getPropertyValueInt("shadowblue");
            // new Color(r, g, b) needs each channel in 0..255.
            final Color oldColor = new Color(oldRed, oldGreen, oldBlue);
            final ColorChooserDialog dlog = 
                host.getDialogManager().createColorChooser(host.getFrame(), "Choose Shadow Color", 
                oldColor, textArea.getText());
            dlog.setVisible(true);
            if (!target.modified) {
                target.modified = true;
            }
            final Color color = dlog.getColor();
            if (color != null) {
                // One edit holds all three channels, so a single undo restores the whole shadow
                // colour.
                final Undo_PropertyEdit edit1 = new Undo_PropertyEdit(
                        target, "Shadow Color", "shadowred", oldRed);
                edit1.addElement("shadowgreen", oldGreen);
                edit1.addElement("shadowblue", oldBlue);
                // Posted before any channel is overwritten, so it holds the three old values.
                host.getUndoSupport().postEdit(edit1);
                target.setPropertyValueInt("shadowred", color.getRed());
                target.setPropertyValueInt("shadowgreen", color.getGreen());
                target.setPropertyValueInt("shadowblue", color.getBlue());
                // The swatch shows the chosen colour.
                shadowPainter.setFillPaint(color);
                changeProperty = true;
            }
            if (!changeProperty) {
                return;
            }
        } else if (ie.getSource().equals(shapeTypeCombo)) {
            // The old shape type may be null. It goes into the undo edit as it is.
            final String currentState = target.getPropertyValue("shapeType");
            host.getUndoSupport().postEdit(
                    new Undo_PropertyEdit(target, "Shape Type", "shapeType", 
                            currentState));
            final SHAPE_TYPE shapeType = (SHAPE_TYPE)shapeTypeCombo
                .getSelectedItem();
            // The new type is stored before its values are loaded below.
            target.setPropertyValue("shapeType", shapeType.name());
            // Changing the shape type only reloads the controls from the stored values for that
            // type. No defaults are written into the object.
            switch (shapeType) {
                case ARC:
                    float angle = (float)target.getPropertyValueDouble("shapeArcAngle");
                    // Same scaling as loadFromModel, so a stored 2.0 becomes 200.
                    int angleInt = (int)(angle * 100f);
                    // updating is false here, so a changed value fires the slider's listeners,
                    // which loadFromModel's identical code does not.
                    arcAngleSlider.setValue(angleInt);
                    arcAngleField.setValue(arcAngleSlider.getValue());
                    arcDownButton.setSelected(target.getPropertyValueBoolean("shapeArcDown"));
                    break;
                case SHEAR:
                    double shearX = target.getPropertyValueDouble("shapeShearX");
                    // With updating false, a changed value fires ShearXListener, which posts its
                    // own undo edit and writes shapeShearX back as value / 100.0.
                    shearXSlider.setValue((int)(shearX * 100));
                    shearXField.setValue(shearXSlider.getValue());
                    final double shearY = target.getPropertyValueDouble("shapeShearY");
                    // ShearYListener likewise writes shapeShearY back when the value changes.
                    shearYSlider.setValue((int)(shearY * 100));
                    shearYField.setValue(shearYSlider.getValue());
                    break;
                case WAVE:
                    final int waveHeight = target.getPropertyValueInt("shapeWaveHeight");
                    // A changed value fires the wave slider's listener, since updating is false.
                    waveHeightSlider.setValue(waveHeight);
                    waveHeightField.setValue(waveHeightSlider.getValue());
                    break;
            }
            ((CardLayout)shapeCards.getLayout()).show(shapeCards, 
                shapeType.name());
        } else if (ie.getSource().equals(waveHeightField)) {
            // The wave height sync follows the slider-first pattern.
            syncWaveHeight();
        } else if (ie.getSource().equals(arcAngleField)) {
            // The arc angle sync follows the slider-first pattern.
            syncArcAngle();
        } else if (ie.getSource().equals(shearXField)) {
            // The horizontal shear sync follows the slider-first pattern.
            syncShearX();
        } else if (ie.getSource().equals(shearYField)) {
            // The vertical shear sync follows the slider-first pattern.
            syncShearY();
        } else if (ie.getSource().equals(strokeWidthField)) {
            // The stroke width sync follows the slider-first pattern.
            syncStrokeWidth();
        } else if (ie.getSource().equals(strokeOpacityField)) {
            // The stroke opacity sync follows the slider-first pattern.
            syncStrokeOpacity();
        }
        // Shared tail, reached by every branch that did not return. That includes the sync
        // branches, which only move a slider, and events from sources matched by no branch. It
        // marks the page and the album modified, refreshes action state and repaints the canvas.
        target.getParentComponent().redraw = true;
        // The shared tail calls setProjectDirty, while the slider listeners call setCommandStates.
        host.setProjectDirty();
        // The canvas repaints after the redraw flag is set.
        host.getCanvas().refresh();
    }

    /**
     * Maps a texture-table selection to its filter and applies it, except while controls are being
     * loaded.
     */
    public void valueChanged(final ListSelectionEvent lse) {
        // Selections made by selectTextureCell inside loadFromModel stop here.
        if (ActionRegistry.instance.isUpdating()) {
            return;
        }
        // Intermediate events during a drag are ignored. With nothing selected, row and column are
        // -1, textureFilterAt returns null, and nothing is applied.
        if (!lse.getValueIsAdjusting()) {
            // Row and column are read from the table, not from the event, so an event from either
            // selection model finds the current cell.
            final TEXTURE_FILTER selectedFilter = textureFilterAt(
                    textureTable.getSelectedRow(), textureTable.getSelectedColumn());
            // A null filter, from no selection or a cell outside the grid, applies nothing.
            if (selectedFilter != null) {
                // applyTextureFilter posts the undo edit and stores the new class name.
                applyTextureFilter(selectedFilter);
            }
        }
    }
}
