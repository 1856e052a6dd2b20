/*
 * Builds the wizard page for the JPEG quality level, shown as a 0 to 100 slider and a spinner that
 * mirror each other through change listeners. The starting value is the current project's
 * "jpegQuality" property if set, otherwise DEFAULT_QUALITY, which the constructor may first
 * override from the "DefaultJpegQuality" resource. getSelectedQuality and setSelectedQuality work
 * through the slider alone, and its listener updates the spinner.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.framework.Builder;
import com.gallarel.model.Project;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXLabel;

public class JpegQuality extends SRWizardPage {

    /**
     * Static and rewritten by each constructor whose resource is present, so the value is shared
     * by every instance.
     */
    public static int DEFAULT_QUALITY = 100;

    protected JSpinner qualitySpinner;
    protected JSlider qualitySlider;

    public JpegQuality() {
        try {

            // A value starting with "[MISSING" is treated as an absent resource and keeps the
            // built-in default.
            String resQuality = Res.get("DefaultJpegQuality");
            if (resQuality != null && !resQuality.startsWith("[MISSING"))
            {
                // A non-numeric resource makes parseInt throw, which jumps to handleError and
                // skips initComponents, so the page is left unbuilt.
                DEFAULT_QUALITY = Integer.parseInt(resQuality);
            }
           
            setWizardPageBackgroundColor(Color.WHITE);
            initComponents();

        } catch (Exception e) {
            ErrorHandler.handleError(e);
        }
    }

    protected void initComponents() {
        setLayout(new BorderLayout());

        JXLabel header = Utility.getWrappedLabel(Res.get("wizard.jpeg.quality.header"), -1);
        header.setFont(headerFont);
        header.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        add(header, BorderLayout.NORTH);

        add(createQualityPanel(), BorderLayout.CENTER);
    }

    public JPanel createQualityPanel() {
        JPanel pnlOptions = new JPanel(new GridBagLayout());
        pnlOptions.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));

        JLabel lbl = new JLabel();
        lbl.setText("Quality Level:");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weighty = 1;
        gbc.insets = new Insets(5, 20, 0, 5);
        pnlOptions.add(lbl, gbc);

        int quality = DEFAULT_QUALITY;

        // The project property wins over the default only when it is not null.
        Project currentProject = Builder.mainDialog.getCommander().project;
        if (currentProject.getPropertyValue("jpegQuality") != null) {
            quality = currentProject.getPropertyValueInt("jpegQuality");
        }

        qualitySlider = new JSlider();
        qualitySlider.setName("Quality");
        // The value is set before the change listener is added. That listener touches qualitySpinner,
        // which is only created further down.
        qualitySlider.setValue(quality);
        qualitySlider.setMajorTickSpacing(10);
        qualitySlider.setMinorTickSpacing(5);
        qualitySlider.setPaintLabels(true);
        qualitySlider.setPaintTicks(true);
        qualitySlider.setFocusable(false);

        // Labels are produced for 0, 10, … 100 on the default 0 to 100 slider range; 80, 90 and
        // 100 get multi-line HTML markers and all others just gain a percent sign.
        Hashtable labels = qualitySlider.createStandardLabels(10);
        Collection col = labels.values();

        for (Object item : col) {
            JLabel label = (JLabel) item;
            String text = label.getText();
            if (text.contentEquals("80")) {
                label.setText("<html><p align=\"center\">80%<br>|</p></html>");
            }
            else if (text.contentEquals("90")) {
                label.setText("<html><p align=\"center\">90%<br><br>Recommended</p></html>");
            }
            else if (text.contentEquals("100")) {
                label.setText("<html><p align=\"center\">100%<br>|</p></html>");
            }
            else {
                label.setText(text += "%");
            }
        }
        qualitySlider.setLabelTable(labels);
        Dimension sizer = qualitySlider.getPreferredSize();
        // Extra 150 pixels of width spread the labels so the multi-line HTML texts do not crowd
        // each other.
        sizer.width += 150;
        qualitySlider.setPreferredSize(sizer);

        // Slider and spinner update each other, and the loop ends because setting an unchanged
        // value fires no further change event.
        qualitySlider.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                qualitySpinner.setValue(qualitySlider.getValue());
            }
        });

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1;
        gbc.weighty = 1;
        pnlOptions.add(qualitySlider, gbc);

        qualitySpinner = new JSpinner();
        // The range 0 to 100 matches the slider, so values passed between the two controls are
        // never clamped differently.
        qualitySpinner.setModel(new SpinnerNumberModel(0, 0, 100, 1));
        qualitySpinner.setValue(quality);
        qualitySpinner.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                qualitySlider.setValue((Integer) qualitySpinner.getValue());
            }
        });

        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weighty = 1;
        gbc.insets = new Insets(0, 5, 0, 20);
        pnlOptions.add(qualitySpinner, gbc);

        return pnlOptions;
    }

    /**
     * The slider is the value read back; the spinner only mirrors it.
     */
    public int getSelectedQuality() {
        return qualitySlider.getValue();
    }

    /**
     * Setting the slider also updates the spinner through the slider's change listener.
     */
    public void setSelectedQuality(int quality) {
        qualitySlider.setValue(quality);
    }

    public static String getDescription() {
        return Res.get("wizard.jpeg.quality.title");
    }
}
