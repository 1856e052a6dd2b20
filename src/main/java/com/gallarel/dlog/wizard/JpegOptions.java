/*
 * Builds the export wizard page where the user picks one of four output sizes and, when the crop
 * feature is on, per-edge crop margins with a live preview. Each radio button carries one of the
 * values 300, 200, 100 or 50 as its action command. Its label shows the maximum print size scaled
 * by that value over 300. allowNext turns the selected command into the "Resolution" setting. The
 * four margin spinners repaint the shared CropPreview, which reads their values back by spinner
 * name and draws the page image set by setPageImage with those margins cut away.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.dlog.WizardDialogInterfaceImpl;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXLabel;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class JpegOptions extends SRWizardPage
{
    protected ButtonGroup optionsButtonGroup;
    /**
     * Kept as fields so the large-project check, getSelectedResolution and setSelectedResolution
     * can address each choice directly; all four share optionsButtonGroup, so at most one is
     * selected.
     */
    protected JRadioButton largeSizeRadio;
    protected JRadioButton mediumSizeRadio;
    protected JRadioButton smallSizeRadio;
    protected JRadioButton webSizeRadio;
    protected JXLabel header;
    /**
     * Assigned only inside getCropPanel, so it stays null when the crop feature is off, yet
     * setPageImage and PreviewRepaintListener dereference it.
     */
    protected CropPreview preview;

    public JpegOptions()
    {
        // Any exception while building goes to ErrorHandler.handleError, which can leave the page
        // only partly built.
        try
        {
            setWizardPageBackgroundColor(Color.WHITE);
            initComponents();

        } catch (Exception e)
        {
            ErrorHandler.handleError(e);
        }
    }

    protected void initComponents()
    {
        setLayout(new BorderLayout());

        header = Utility.getWrappedLabel(Res.get("dialog.export.header.options"), 550);
        header.setFont(headerFont);
        header.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        add(header, BorderLayout.NORTH);

        add(createOptionsPanel(), BorderLayout.CENTER);
    }

    public JPanel createOptionsPanel()
    {
        JPanel pnlOptions = new JPanel(new GridBagLayout());
        // With this pattern the computed pixel counts are printed with no fraction digits.
        DecimalFormat fmt = new DecimalFormat("####");

        optionsButtonGroup = new ButtonGroup();
        JLabel lbl = new JLabel(Res.get("dialog.export.options.label"));
        lbl.setFont(headerFont);
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        gbc.insets = new Insets(10, 50, 10, 0);
        pnlOptions.add(lbl, gbc);

        JRadioButton rb;
        String text;
        String pixels = " (" + Res.get("Pixels") + ")";

        float largeWidth, largeHeight, mediumWidth, mediumHeight;
        float smallWidth, smallHeight, webWidth, webHeight;

        Dimension maxPrintSize = ProjectDefines.getMaxPrintSize();

        // Dividing by 300 and multiplying back by each size value scales the maximum print size
        // proportionally; for a 3000 x 2400 maximum, wRatio is 10 and hRatio is 8, giving 3000 x
        // 2400, 2000 x 1600, 1000 x 800 and 500 x 400.
        float wRatio = maxPrintSize.width / 300f;
        float hRatio = maxPrintSize.height / 300f;

        largeWidth = wRatio * 300;
        largeHeight = hRatio * 300;

        mediumWidth = wRatio * 200;
        mediumHeight = hRatio * 200;

        smallWidth = wRatio * 100;
        smallHeight = hRatio * 100;

        webWidth = wRatio * 50;
        webHeight = hRatio * 50;

        // Element order must match the {0}, {1} and {2} placeholders in format: size name, width,
        // height.
        String[] sizeValues = new String[]{"Large", fmt.format(largeWidth), fmt.format(largeHeight) };
        String[] mediumValues = new String[]{"Medium", fmt.format(mediumWidth), fmt.format(mediumHeight) };
        String[] smallValues = new String[]{"Small", fmt.format(smallWidth), fmt.format(smallHeight) };
        String[] webValues = new String[]{"Web / Email", fmt.format(webWidth), fmt.format(webHeight) };

        String format = "{0} - {1} x {2}";

        text = Utility.format(format, sizeValues);
        text += pixels;
        rb = new JRadioButton(text); //large would be preselected with the bottom statement
        rb.setFont(headerFont);
        // The action command is what allowNext parses with Integer.parseInt, so it must stay an
        // integer string and agree with the values tested in getSelectedResolution.
        rb.setActionCommand("300");
        rb.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rb.setMargin(new Insets(0, 0, 0, 0));
        optionsButtonGroup.add(rb);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 60, 10, 0);
        pnlOptions.add(rb, gbc);
        largeSizeRadio = rb;


        text = Utility.format(format, mediumValues);
        text += pixels;
        rb = new JRadioButton(text);
        rb.setFont(headerFont);
        rb.setActionCommand("200");
        optionsButtonGroup.add(rb);
        rb.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rb.setMargin(new Insets(0, 0, 0, 0));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 60, 10, 0);
        pnlOptions.add(rb, gbc);
        mediumSizeRadio = rb;

        text = Utility.format(format, smallValues);
        text += pixels;
        rb = new JRadioButton(text);
        rb.setFont(headerFont);
        rb.setActionCommand("100");
        optionsButtonGroup.add(rb);
        rb.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rb.setMargin(new Insets(0, 0, 0, 0));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 60, 10, 0);
        pnlOptions.add(rb, gbc);
        smallSizeRadio = rb;

        text = Utility.format(format, webValues);
        text += pixels;
        rb = new JRadioButton(text);
        rb.setFont(headerFont);
        rb.setActionCommand("50");
        optionsButtonGroup.add(rb);
        rb.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rb.setMargin(new Insets(0, 0, 0, 0));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.weighty = .5;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // Only the last row gets weighty and a north anchor, so spare vertical space falls below
        // it instead of spreading the rows apart.
        gbc.insets = new Insets(0, 60, 0, 0);
        pnlOptions.add(rb, gbc);
        webSizeRadio = rb;

        // For large project types the two biggest sizes are disabled and Small is preselected;
        // otherwise Large is. Either way one button is selected, so getSelection in allowNext is
        // not null.
        if(ProjectDefines.isLargeProjectType())
        {
            largeSizeRadio.setEnabled(false);
            mediumSizeRadio.setEnabled(false);
            optionsButtonGroup.setSelected(smallSizeRadio.getModel(), true);
        }
        else
        {
            optionsButtonGroup.setSelected(largeSizeRadio.getModel(), true);
        }

        // The crop panel, and with it the preview and its listeners, is added only when this
        // feature flag is true.
        if(FeatureMap.getInstance().get("AllowCropOnJpegExport") == true)
        {
            JPanel cropPanel = getCropPanel();
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 5;
            gbc.weighty = .5;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(30, 20, 0, 0);
            pnlOptions.add(cropPanel, gbc);
        }
        return pnlOptions;
    }

    /**
     * Large (300) is the fallback, so 300 is returned whenever none of the other three is
     * selected.
     */
    public int getSelectedResolution()
    {
        int resolution = 300;
        if (mediumSizeRadio.isSelected())
        {
            resolution = 200;
        }
        else if (smallSizeRadio.isSelected())
        {
            resolution = 100;
        }
        else if (webSizeRadio.isSelected())
        {
            resolution = 50;
        }
        return resolution;
    }

    /**
     * Checks run in order, so a value that cannot be honoured drops through: 300 with Large
     * disabled selects Small because 300 >= 100, and so does any other value from 100 up, such as
     * 150. 50 selects Web; values below 100 other than 50 change nothing.
     */
    public void setSelectedResolution(int resolution)
    {
        if (resolution == 300 && largeSizeRadio.isEnabled())
        {
            largeSizeRadio.setSelected(true);
        }
        else if (resolution == 200 && mediumSizeRadio.isEnabled())
        {
            mediumSizeRadio.setSelected(true);
        }
        else if (resolution >= 100)
        {
            smallSizeRadio.setSelected(true);
        }
        else if (resolution == 50)
        {
            webSizeRadio.setSelected(true);
        }
    }

    /**
     * Builds four margin spinners laid out around the preview, with a shared focus listener and a
     * shared change listener.
     */
    protected JPanel getCropPanel()
    {
        String cropPatten = "#0.00#";
        SelectAllOnFocus selectListener = new SelectAllOnFocus();
        PreviewRepaintListener changeListener = new PreviewRepaintListener();

        // A null layout means every child is placed by its setBounds call; the fixed 500 x 200
        // preferred size keeps the parent GridBagLayout from collapsing the panel.
        JPanel panel = new JPanel(null);
        panel.setPreferredSize(new Dimension(500, 200));

        JXLabel text = Utility.getWrappedLabel("Choose optional margin / crop settings. These values will be used to crop each exported page. Default is 0 inches.", 550);
        text.setFont(headerFont);
        text.setBounds(0, 0, 500, 45);

        JLabel topLabel = new JLabel(Res.get("Item_Top"));
        topLabel.setHorizontalAlignment(JLabel.RIGHT);
        topLabel.setBounds(85, 55, 40, 14);

        // Each margin is a Float from 0 to 2 in steps of 0.05, starting at 0. CropPreview accepts
        // only Float values, so the model type must stay Float.
        SpinnerNumberModel topModel = new SpinnerNumberModel(new Float(0), new Float(0), new Float(2), new Float(.05));
        JSpinner topMarginSpinner = new JSpinner(topModel);
        // The spinner names match the keys CropPreview passes to getWizardData, which is how the
        // preview reads the current margins.
        topMarginSpinner.setName("topCropMargin");
        topMarginSpinner.setBounds(125, 50, 70, 24);
        JSpinner.NumberEditor topEditor = new JSpinner.NumberEditor(topMarginSpinner, cropPatten);
        topEditor.getTextField().addFocusListener(selectListener);
        topMarginSpinner.addChangeListener(changeListener);
        topMarginSpinner.setEditor(topEditor);
        
        JLabel topInchesLabel = new JLabel("Inches");
        topInchesLabel.setBounds(198, 55, 50, 14);

        JLabel leftLabel = new JLabel(Res.get("Item_Left"));
        leftLabel.setHorizontalAlignment(JLabel.RIGHT);
        leftLabel.setBounds(0, 105, 40, 14);

        SpinnerNumberModel leftModel = new SpinnerNumberModel(new Float(0), new Float(0), new Float(2), new Float(.05));
        JSpinner leftMarginSpinner = new JSpinner(leftModel);
        leftMarginSpinner.setName("leftCropMargin");
        leftMarginSpinner.setBounds(40, 100, 70, 24);
        JSpinner.NumberEditor leftEditor = new JSpinner.NumberEditor(leftMarginSpinner, cropPatten);        
        leftEditor.getTextField().addFocusListener(selectListener);
        leftMarginSpinner.addChangeListener(changeListener);
        leftMarginSpinner.setEditor(leftEditor);

        JLabel leftInchesLabel = new JLabel("Inches");
        leftInchesLabel.setBounds(113, 105, 50, 14);

        JLabel bottomLabel = new JLabel(Res.get("Item_Bottom"));
        bottomLabel.setHorizontalAlignment(JLabel.RIGHT);
        bottomLabel.setBounds(75, 155, 50, 14);

        
        SpinnerNumberModel bottomModel = new SpinnerNumberModel(new Float(0), new Float(0), new Float(2), new Float(.05));
        JSpinner bottomMarginSpinner = new JSpinner(bottomModel);
        bottomMarginSpinner.setName("bottomCropMargin");
        bottomMarginSpinner.setBounds(125, 150, 70, 24);
        JSpinner.NumberEditor bottomEditor = new JSpinner.NumberEditor(bottomMarginSpinner, cropPatten);        
        bottomEditor.getTextField().addFocusListener(selectListener);
        bottomMarginSpinner.addChangeListener(changeListener);
        bottomMarginSpinner.setEditor(bottomEditor);

        JLabel bottomInchesLabel = new JLabel("Inches");
        bottomInchesLabel.setBounds(198, 155, 50, 14);

        JLabel rightLabel = new JLabel(Res.get("Item_Right"));
        rightLabel.setHorizontalAlignment(JLabel.RIGHT);
        rightLabel.setBounds(170, 105, 40, 14);

        SpinnerNumberModel rightModel = new SpinnerNumberModel(new Float(0), new Float(0), new Float(2), new Float(.05));
        JSpinner rightMarginSpinner = new JSpinner(rightModel);
        rightMarginSpinner.setName("rightCropMargin");
        rightMarginSpinner.setBounds(210, 100, 70, 24);
        JSpinner.NumberEditor rightEditor = new JSpinner.NumberEditor(rightMarginSpinner, cropPatten);
        rightEditor.getTextField().addFocusListener(selectListener);
        rightMarginSpinner.addChangeListener(changeListener);
        rightMarginSpinner.setEditor(rightEditor);
        
        JLabel rightInchesLabel = new JLabel("Inches");
        rightInchesLabel.setBounds(283, 105, 50, 14);

        // The 160 x 160 bounds match the size requested in setPageImage and the centring
        // arithmetic in CropPreview.
        preview = new CropPreview();
        preview.setBounds(335, 40, 160, 160);

        panel.add(text);
        panel.add(topLabel);
        panel.add(topMarginSpinner);
        panel.add(topInchesLabel);
        panel.add(leftLabel);
        panel.add(leftMarginSpinner);
        panel.add(leftInchesLabel);
        panel.add(bottomLabel);
        panel.add(bottomMarginSpinner);
        panel.add(bottomInchesLabel);
        panel.add(rightLabel);
        panel.add(rightMarginSpinner);
        panel.add(rightInchesLabel);
        panel.add(preview);
        return panel;
    }

    /**
     * A negative index clears the preview image; otherwise a 160 x 160 rendering of that page is
     * fetched. Any failure, including an image that is not a BufferedImage, is only logged and
     * leaves the previous image in place.
     */
    public void setPageImage(final int index)
    {
        try
        {
            if(index >= 0)
            {
                WizardDialogInterfaceImpl wdi = new WizardDialogInterfaceImpl(new JButton());
                ImageIcon imgIcon = wdi.getPageImage(index, 160, 160, null, false);
                preview.image = (BufferedImage)imgIcon.getImage();                
            }
            else
            {
                preview.image = null;
            }
       }
        catch(Exception ex)
        {
            ErrorHandler.logError(ex);
        }
    }

    /**
     * Stores the selected action command as an Integer under "Resolution" and always lets the
     * wizard move on.
     */
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard)
    {
        String option = optionsButtonGroup.getSelection().getActionCommand();
        settings.put("Resolution", Integer.parseInt(option));
        return WizardPanelNavResult.PROCEED;
    }

    public static String getDescription()
    {
        return Res.get("dialog.export.title.options");
    }

    /**
     * Draws the current page image with the four margins removed, redrawn whenever a margin
     * spinner changes.
     */
    final class CropPreview extends JPanel
    {
        private BufferedImage image = null;

        @Override
        public final void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            
            float topMargin = 0;
            float leftMargin = 0;
            float bottomMargin = 0;
            float rightMargin = 0;

            // A missing value or one that is not a Float leaves that margin at 0.
            Object value = getWizardData("topCropMargin");
            if(value != null && value instanceof Float)
            {
                topMargin = (Float)value;
            }

            value = getWizardData("leftCropMargin");
            if(value != null && value instanceof Float)
            {
                leftMargin = (Float)value;
            }

            value = getWizardData("bottomCropMargin");
            if(value != null && value instanceof Float)
            {
                bottomMargin = (Float)value;
            }

            value = getWizardData("rightCropMargin");
            if(value != null && value instanceof Float)
            {
                rightMargin = (Float)value;
            }

            if(image != null)
            {
                //size for bounds is 160 x 160;
                Dimension maxPrintSize = ProjectDefines.getMaxPrintSize();
                // Ratios convert full-size pixels to preview pixels, so a margin in inches becomes
                // margin × 300 × ratio preview pixels.
                float widthRatio = (float)image.getWidth() / (float)maxPrintSize.width;
                float heightRatio = (float)image.getHeight() / (float)maxPrintSize.height;

                // Example: maximum width 2400 and a 160-pixel-wide preview give widthRatio 0.0667,
                // so a 0.5 left margin crops round(0.5 × 300 × 0.0667) = 10 pixels.
                int topCrop = Math.round(topMargin * 300.0f * heightRatio);
                int leftCrop = Math.round(leftMargin * 300.0f * widthRatio);
                // Height and width are what remains after subtracting the bottom or right margin
                // from the full size and then the top or left crop already taken.
                int heightCrop = Math.round(image.getHeight() - (bottomMargin * 300.0f * heightRatio)) - topCrop;
                int widthCrop = Math.round(image.getWidth() - (rightMargin * 300.0f * widthRatio)) - leftCrop;
                // Margins that meet or overlap leave nothing to draw, so only the cleared
                // background is painted; this also keeps getSubimage from receiving a non-positive
                // size.
                if(widthCrop <= 0 || heightCrop <= 0)
                {
                    return;
                }

                BufferedImage previewImage = image.getSubimage(leftCrop, topCrop, widthCrop, heightCrop);

                //need to add the position of the image
                int xPos = leftCrop + (160 - image.getWidth()) / 2;
                int yPos = topCrop + (160 - image.getHeight()) / 2;

                // xPos and yPos centre the uncropped image in the 160 square and then shift by the
                // crop offset, so the kept region stays where it sat in the full image.
                g.drawImage(previewImage, xPos, yPos, null);
            }
        }
    }

    /**
     * Shared by all four spinner text fields, so the cast to JTextField must hold for every field
     * it is attached to.
     */
    final class SelectAllOnFocus implements FocusListener {

        @Override
        public final void focusLost(final FocusEvent event) { }

        @Override
        public final void focusGained(final FocusEvent event) {

            // selectAll is queued to run after the current focus event has been dispatched.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public final void run() {
                    ((JTextField) event.getSource()).selectAll();
                }
            });
        }
    }

    /**
     * Shared by all four spinners; any margin change just triggers a repaint, because the preview
     * pulls the values itself.
     */
    final class PreviewRepaintListener implements ChangeListener
    {
        @Override
        public final void stateChanged(final ChangeEvent event)
        {
            preview.repaint();
        }
    }
    
}
