/*
 * Builds a wizard page for choosing a book spine's color, text, text color and font, placed with
 * absolute pixel bounds around a small preview of back cover, spine and front cover. The swatch
 * buttons, parsed from the injected customColors resource, and the More Colors dialog both store
 * the chosen color as an RGB int under "SpineColor" in the wizard data map, and refreshPreview
 * reads it back. refreshPreview runs on every renderingPage call. When "PhotoRadioButton" is true
 * it fills the cover previews from the project pages named by the "Order:N" entries; otherwise it
 * paints everything a fixed brown. validateContents requires spine text unless the no-text box is
 * checked.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.dlog.ColorChooserDialog;
import com.gallarel.util.UiUtils;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;
import com.gallarel.util.DisplayUtil;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.gallery.FeatureFlags;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicButtonUI;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXLabel;

public final class SpineOptionsPage extends StyledWizardPage
    implements FocusListener
{
    private JLabel backCoverLabel = new JLabel();
    private JLabel frontCoverLabel = new JLabel();
    /**
     * Package-visible because ColorSwatchListener sets its background directly. Its background is
     * the spine color shown in the preview.
     */
    JPanel spinePanel;
    private JLabel backCaptionLabel = new JLabel();
    private JLabel frontCaptionLabel = new JLabel();
    private JLabel spineTextLabel = new JLabel();
    JTextField spineTextField = new JTextField();
    JCheckBox noSpineTextCheckBox = new JCheckBox();
    private JLabel spineColorLabel = new JLabel();
    /**
     * Holds one button per parsed custom color. ColorSwatchListener repaints it after a pick.
     */
    JPanel swatchPanel;
    private JButton moreColorsButton = new JButton();
    private JLabel spineTextColorLabel = new JLabel();
    private ButtonGroup textColorGroup = new ButtonGroup();
    JRadioButton blackTextRadio = new JRadioButton();
    JRadioButton whiteTextRadio = new JRadioButton();
    JComboBox spineFontCombo;
    JComboBox spineFontSizeCombo;
    Color spineColor = Color.BLACK;
    
    public SpineOptionsPage()
    {
        super();
        // A layout failure is only printed, so the page is still constructed even if some
        // components were never added.
        try
        {
            this.setPanelColor(Color.WHITE);
            buildLayout();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        // invokeLater runs the task on the event thread after the constructor has returned, not
        // during construction.
        SwingUtilities.invokeLater(new PreviewRefreshTask(this));

    }

    /**
     * Filled by ResourceInjector in buildLayout. It is a '|'-separated list of entries, each split
     * by UiUtils.splitCsv into red, green, blue and an optional tooltip.
     */
    @InjectedResource(key="CustomColorPanel.customColors")
    private String customColors;
    
    private void buildLayout()
    {
        // Injection has to come before the swatch loop below, because that loop reads
        // customColors.
        ResourceInjector.get().inject(this);
        // With a null layout, every child appears only where its own setBounds call puts it.
        this.setLayout(null);

        // Title
        JXLabel title = new JXLabel();
        title.setFont(headerFont);
        title.setLineWrap(true);
        title.setForegroundPainter(null);
        title.setBounds(15, -1, 550, 55);
        title.setVerticalAlignment(JLabel.TOP);

        String info = "" +
            "<html>Choose the color and text for the spine of your cover. " +
            " A maximum of 70" +
            " characters (including blank spaces) is available." +
            "  Book binding options will be determined online. " +
            "<br><b>Note:</b> Spine and spine text are not proportionate " +
            "to actual book size.</html>";
        title.setText(info);

        // The spine preview is 19 px wide and 173 px tall at x 256. Both cover labels are
        // positioned relative to it.
        spinePanel = new VerticalTextPanel(this);
        spinePanel.setBorder(BorderFactory.createLineBorder(Color.black));
        spinePanel.setBounds(256, 60, 19, 173);
        spinePanel.setOpaque(true);
        spinePanel.setBackground(Color.WHITE);
        StyledWizardPage.exemptFromTransparency(spinePanel);

        frontCoverLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        // The front cover starts 1 px right of the spine and is 164 px tall, with its width scaled
        // by the aspect ratio. For example, a ratio of 0.75 gives a width of 123 px at x = 256 +
        // 19 + 1 = 276.
        frontCoverLabel.setBounds(spinePanel.getX() + spinePanel.getWidth() + 1, 64, (int)(164.0 * DisplayUtil.getAspectRatio()), 164);
        frontCoverLabel.setOpaque(true);

        backCoverLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        // The back cover mirrors the front on the left of the spine. With the same 0.75 example it
        // starts at x = 256 - 123 - 1 = 132, so it ends 1 px before the spine.
        backCoverLabel.setBounds(spinePanel.getX() - frontCoverLabel.getWidth() - 1, 64, frontCoverLabel.getWidth(), 164);
        backCoverLabel.setOpaque(true);

        backCaptionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        backCaptionLabel.setText("Back Cover");
        // Captions sit at y 229, just under the covers, which run from y 64 for 164 px. Each
        // caption copies its cover's x and width so it stays centered under it.
        backCaptionLabel.setBounds(backCoverLabel.getX(), 229, backCoverLabel.getWidth(), 18);

        frontCaptionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        frontCaptionLabel.setText("Front Cover");
        frontCaptionLabel.setBounds(frontCoverLabel.getX(), 229, frontCoverLabel.getWidth(), 18);

        spineTextLabel.setText("Spine Text:");
        spineTextLabel.setBounds(10, 311, 89, 18);

        spineTextField.setBounds(100, 308, 265, 28);
        spineTextField.setName("SpineText");
        spineTextField.addKeyListener(new RepaintOnKeyListener(this));

        noSpineTextCheckBox.setText("No spine text");
        noSpineTextCheckBox.setBounds(380, 311, 160, 20);
        noSpineTextCheckBox.setName("NoSpineText");
        noSpineTextCheckBox.setFocusable(false);
        noSpineTextCheckBox.addChangeListener(new EnableToggleListener(this));

        spineColorLabel.setText("Spine Color:");
        spineColorLabel.setBounds(10, 266, 89, 18);

        ColorSwatchListener swatchListener = new ColorSwatchListener(this);
   
        swatchPanel = new JPanel();
        // Zero rows with 24 columns lets the grid add rows as buttons arrive, 24 buttons per row.
        swatchPanel.setLayout(new GridLayout(0,24,0,0));
        // Without the resource, the panel stays empty and gets zero height below.
        if (customColors != null && customColors.length() > 0) 
        {
            Border border = BorderFactory.createLineBorder(Color.BLACK, 1);
            // One border, one size and one UI instance are shared by every swatch button.
            Dimension d = new Dimension(10,10);
            BasicButtonUI ui = new BasicButtonUI();

            if (customColors != null && customColors.length() > 0) 
            {
                StringTokenizer st = new StringTokenizer(customColors, "|");
                while(st.hasMoreTokens()) 
                {
                    String colorInfo = st.nextToken();
                    String[] values = UiUtils.splitCsv(colorInfo);
                                        
                    // A non-numeric channel makes parseInt throw NumberFormatException, and a
                    // value outside 0-255 makes Color throw IllegalArgumentException. Fewer than
                    // three fields throws ArrayIndexOutOfBoundsException. Each of these leaves
                    // buildLayout for the constructor's catch, so the components after this point
                    // are never added.
                    Color c = new Color(Integer.parseInt(values[0]),
                                        Integer.parseInt(values[1]),
                                        Integer.parseInt(values[2]));                                        

                    JButton button = new JButton();
                    button.setUI(ui);
                    button.setBorder(border);
                    // The background holds the color that ColorSwatchListener reads on click. The
                    // foreground matches it, so no contrasting color is drawn.
                    button.setBackground(c);
                    button.setForeground(c);
                    button.setPreferredSize(d);
                    button.setContentAreaFilled(false);
                    button.setFocusable(false);
                    button.setOpaque(true);
                    button.setMargin(new Insets(0, 0, 0, 0));
                    button.addActionListener(swatchListener);
                    // A fourth field, when present, becomes the swatch's tooltip.
                    if (values.length > 3) 
                    {
                        button.setToolTipText(values[3]);
                    }
                    StyledWizardPage.exemptFromTransparency(button);
                    swatchPanel.add(button);
                }
            }
        }

        // Each swatch row is 12 px high. For example, 30 colors give ceil(30 / 24.0) = 2 rows, so
        // a height of 24 px.
        int rows = (int)Math.ceil(swatchPanel.getComponentCount()/24.0) * 12;
        swatchPanel.setBounds(100, 260, 265, rows);

        moreColorsButton.setBounds(371, 261, 127, 28);
        moreColorsButton.setText("More Colors");
        moreColorsButton.setFocusable(false);
        moreColorsButton.addActionListener(new PreviewActionListener(this));

        spineTextColorLabel.setText("Spine Text Color:");
        spineTextColorLabel.setBounds(10, 355, 115, 18);
        blackTextRadio.setText("Black");
        blackTextRadio.setBounds(134, 353, 87, 22);
        blackTextRadio.setName("SpineBlackText");
        blackTextRadio.setFocusable(false);
        // Only the black radio gets a listener. Because both radios share textColorGroup,
        // selecting white also deselects black, so this listener sees both choices.
        blackTextRadio.addChangeListener(new ColorToggleListener(this));
        blackTextRadio.setSelected(true);

        whiteTextRadio.setText("White");
        whiteTextRadio.setBounds(237, 353, 87, 22);
        whiteTextRadio.setName("SpineWhiteText");
        whiteTextRadio.setFocusable(false);

        JLabel spineFontLabel = new JLabel("Spine Font:");
        spineFontLabel.setBounds(10, 392, 80, 18);
        String[] fonts = 
        {  "Arial",
           "Arial Black",
           "Comic Sans MS",
           "Courier New",
           "Georgia",
           "Impact",
           "Times New Roman",
           "Verdana"
        };
        // A generic combo is assigned to the raw-typed field, so items read back from it are plain
        // Objects.
        spineFontCombo = new JComboBox<>(fonts);

        spineFontCombo.setBounds(100, 392, 170, 24);
        spineFontCombo.setName("SpineFont");
        spineFontCombo.setFocusable(false);
        spineFontCombo.setSelectedItem("Arial");

        JLabel spineFontSizeLabel = new JLabel("Size:");
        spineFontSizeLabel.setBounds(290, 392, 30, 18);
        
        String[] sizes = { "6", "7", "8", "9", "10", "11", "12", "14", "16", "18", "20"};
        spineFontSizeCombo = new JComboBox<>(sizes);
        spineFontSizeCombo.setBounds(330, 392, 70, 24);
        spineFontSizeCombo.setName("SpineFontSize");
        spineFontSizeCombo.setFocusable(false);
        spineFontSizeCombo.setSelectedItem("12");

        this.add(title);
        this.add(backCoverLabel);
        this.add(frontCoverLabel);
        this.add(spinePanel);

        this.add(frontCaptionLabel);
        this.add(spineTextLabel);
        this.add(spineTextField);
        this.add(noSpineTextCheckBox);
        this.add(moreColorsButton);
        this.add(spineColorLabel);

        this.add(spineTextColorLabel);
        this.add(swatchPanel);

        this.add(blackTextRadio);
        this.add(whiteTextRadio);

        this.add(backCaptionLabel);

        // When the flag is set, the font combos are still built but never added, so they keep
        // their Arial and 12 defaults.
        if ( !FeatureFlags.getInstance().get("DisableSpineFontOptions"))
        {
            this.add(spineFontLabel);
            this.add(spineFontCombo);
            this.add(spineFontSizeLabel);
            this.add(spineFontSizeCombo);
        }

        this.textColorGroup.add(blackTextRadio);
        this.textColorGroup.add(whiteTextRadio);
        
        // The page listens to its own focus, so whenever it gains focus it hands focus on to the
        // spine text field.
        this.addFocusListener(this);

        // The document is replaced last, after the key listener was attached. setDocument swaps
        // out the field's existing document and any text it held.
        spineTextField.setDocument(new LimitedTextDocument(this));
    }
        
    @Override
    protected final void renderingPage()
    {
        // The superclass step runs first, then the preview is rebuilt from the current wizard data
        // each time the page is rendered.
        super.renderingPage();
        refreshPreview();
    }

    public final void focusGained(FocusEvent e)
    {
        spineTextField.requestFocus();
        // With all the text selected, typing replaces the existing spine text.
        spineTextField.selectAll();
    }

    public final void focusLost(FocusEvent e)
    {
    }

    final void refreshPreview()
    {
        boolean enableSpineColor = false;
        // Covers come from page images only when the value is exactly Boolean.TRUE. Null or any
        // other value takes the brown fallback.
        Object value = getWizardData("PhotoRadioButton");
        if (value != null &&
            value.equals(Boolean.TRUE))
        {
            ImageIcon icon;

            Object obj = getWizardData("Order:0");
            // "Order:0" must hold a numeric String. A missing or non-numeric entry throws
            // NumberFormatException out of refreshPreview.
            int order = Integer.valueOf((String)obj).intValue();
            icon = loadPageImage(order);
            frontCoverLabel.setIcon(icon);

            // find the last page, which is shown as the back cover
            int i = 1;
            Object src = getWizardData("Order:" + i);
            // Scans Order:1, Order:2 and so on until a key is missing. For example, with keys 0 to
            // 5 present, the loop stops at i = 6 and the decrement gives 5. If Order:1 is absent,
            // i becomes 0 and the front page is reused as the back cover.
            while (src != null) 
            {
                src = getWizardData("Order:" + (++i));
            }
            
            i -= 1;
            order = Integer.valueOf((String)getWizardData("Order:" + i)).intValue();
            icon = loadPageImage(order);
            backCoverLabel.setIcon(icon);

            obj = getWizardData("SpineColor");
            // With no stored color, the spine shows white.
            if (obj == null) 
            {
                spinePanel.setBackground(Color.WHITE);
            }
            else 
            {
                // The value is the RGB int stored by a swatch or by chooseSpineColor. new
                // Color(int) ignores its alpha byte.
                int color = ((Integer)obj).intValue();
                spinePanel.setBackground(new Color(color));
            }
            enableSpineColor = true;
        }
        else
        {
            // Icons are cleared so the opaque labels show their brown background instead.
            frontCoverLabel.setIcon(null);
            backCoverLabel.setIcon(null);
            Color customBrown =  new Color(191, 175, 124);
            backCoverLabel.setBackground(customBrown);
            frontCoverLabel.setBackground(customBrown);
            spinePanel.setBackground(customBrown);
        }

        // The color controls are enabled only in the photo branch.
        moreColorsButton.setEnabled(enableSpineColor);
        swatchPanel.setEnabled(enableSpineColor);
    }

    private ImageIcon loadPageImage(int order)
    {
        // A negative order gives a blank white image the size of the front cover label instead of
        // a page.
        if (order < 0)
        {
            BufferedImage bi = new BufferedImage(frontCoverLabel.getWidth(), frontCoverLabel.getHeight(),
                                                 BufferedImage.TYPE_3BYTE_BGR);
            Graphics g = bi.getGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, bi.getWidth(), bi.getHeight());

            return new ImageIcon(bi);           
        }

        ImageIcon icon = null;
        // A single Page is replaced by its parent, so order indexes the parent's sub-components.
        ProjectComponent page = AppContext.getCanvas().getCurrentRendering();
        if (page instanceof Page) {
            page = page.getParent();
        }

        Project project = ProjectUtils.getCurrentProject(page);
        String projectDir = project.projUtils.getProjectObjectFolder();

        // An out-of-range order throws IndexOutOfBoundsException here, outside the try below.
        Page leaf = (Page)page.getSubComponents().get(order);
        String pageImage = leaf.getPropertyValue("pageimage");
        try 
        {
            Image image;
            // The page's "pageimage" property is resolved against the project object folder.
            String pageImagePath = projectDir + File.separator + pageImage;
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            // Toolkit.createImage returns without reading the file; the pixels load later.
            image = toolkit.createImage(pageImagePath);

            // Both covers use the front label's size, since the back label copies its width and
            // height.
            Image scaledImage = image.getScaledInstance(frontCoverLabel.getWidth(), frontCoverLabel.getHeight(),
                                                        Image.SCALE_FAST);
            if (scaledImage != null) 
            {
                image = scaledImage;
            }

            icon = new ImageIcon(image);
        } 
        catch (Exception ex)
        {
            // On failure the error is reported and a null icon is returned, which clears the
            // label's icon.
            ErrorReporter.report(ex);
        }
        return icon;
    }

    /**
     * Returns null when the page is valid, and the message otherwise. Whitespace-only text counts
     * as entered text.
     */
    protected final String validateContents(Component component, Object object)
    {
        String message = null;

        String text = "You must either enter spine text or check the \"No spine text\" box.";
        if (!noSpineTextCheckBox.isSelected() &&
            spineTextField.getText().length() < 1)
        {
            message = text;
        }

        return message;
    }

    public static String getDescription() { return "Book Spine Options"; }

    public final void chooseSpineColor()
    {
        // The dialog opens with the current spine color preselected.
        ColorChooserDialog ccd =
            new ColorChooserDialog(this,
                                   Messages.get("Choose_Text_Color"),
                                   this.spinePanel.getBackground(),
                                   null);
                      
        ccd.setVisible(true);
        // A null color leaves the spine preview and the wizard data unchanged.
        if (ccd.getColor() != null) 
        {
            Color color = ccd.getColor();
            spinePanel.setBackground(color);
            this.swatchPanel.repaint();
            // Stores the color the same way ColorSwatchListener does, so refreshPreview reads
            // either source alike.
            Map data = getWizardDataMap();
            String elem = "SpineColor";
            data.remove(elem);
            data.put(elem, Integer.valueOf(color.getRGB()));
        }
    }
}
