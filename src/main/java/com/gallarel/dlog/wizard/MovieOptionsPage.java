/*
 * Builds a Swing wizard page for movie export settings, choosing one of two layouts in the
 * constructor from a single flag. Both layouts fill a white mainPanel through nested
 * GridBagLayouts and add it to the page as their last step. Both read the current project's
 * preview.SlideDuration through AppContext to preselect an entry in a combo filled from the
 * localized DurationTimes list. The full layout puts three quality radio buttons with HTML
 * descriptions, grouped in qualityGroup, above a separator and the interval row. The iPod layout
 * shows only a heading and the interval row, and records its mode in wizard data.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.util.UiUtils;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;
import com.gallarel.framework.AppContext;
import com.gallarel.model.Project;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.UIManager;

/**
 * Wizard page for movie export options: a quality choice and the slide interval, or the interval
 * alone for iPod output.
 */
public final class MovieOptionsPage extends  StyledWizardPage
{
    /**
     * Groups the high, medium and web buttons so selecting one clears the others. After
     * construction it is the page's only reference to those buttons, which are otherwise local
     * variables.
     */
    private ButtonGroup qualityGroup;

    public MovieOptionsPage()
    {
        // Passing false gives the full layout with the three quality choices.
        this(false);
    }

    /**
     * With oniPod, the page shows only the slide interval, sets "movieiPodRadio" to TRUE and
     * returns early, so qualityGroup stays null. Any Throwable during construction is reported,
     * and the page keeps whatever was added so far.
     */
    public MovieOptionsPage(boolean oniPod)
    {
        super();
        try {
            this.setPanelColor(Color.WHITE);
            
            // Default slide time in milliseconds, used when the project has no
            // preview.SlideDuration.
            int slideTime = 5000;

            if (oniPod) {
                // The page gets its own GridBagLayout so mainPanel, added at the end of the branch
                // with fill BOTH and full weights, stretches to the page's size.
                this.setLayout(new GridBagLayout());
        
                JPanel mainPanel = new JPanel(new GridBagLayout());
                mainPanel.setBackground(Color.WHITE);
                // Both branches request the same 570 x 415 preferred size, so the page asks for
                // the same room whichever layout is used.
                mainPanel.setPreferredSize(new Dimension(570, 415));
                // If the look and feel has no RadioButton.font, deriveFont throws and construction
                // stops here.
                Font font = UIManager.getFont("RadioButton.font");
                Font boldFont = font.deriveFont(Font.BOLD, 14f);

                JPanel iPodPanel = new JPanel(new GridBagLayout());
                iPodPanel.setOpaque(false);
                GridBagConstraints gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                // iPodPanel goes in row 1 and row 0 stays empty. Its full weights plus the
                // NORTHWEST anchor keep it in the top-left corner, 35 px in from the left.
                gridBagConstraints.gridy = 1;
                gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
                gridBagConstraints.insets = new Insets(10, 35, 0, 0);
                gridBagConstraints.weightx = 1d;
                gridBagConstraints.weighty = 1d;
                mainPanel.add(iPodPanel, gridBagConstraints);

                // The heading is the iPod text and the setting text joined by one space, both
                // looked up through Messages.
                JLabel iPodLabel = new JLabel(Messages.get("dialog.share.option.movie.iPod") + " " +
                                              Messages.get("dialog.share.movie.settingLbl"));
                iPodLabel.setFont(boldFont);
                // These constraints keep the default relative cell, so the heading, added first,
                // takes cell 0,0 of iPodPanel above the interval label in row 1.
                GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
                gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
                gridBagConstraints2.insets = new Insets(0, 0, 0, 0);
                iPodPanel.add(iPodLabel, gridBagConstraints2);

                GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
                gridBagConstraints3.gridx = 0;
                gridBagConstraints3.gridy = 1;
                gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
                gridBagConstraints3.insets = new Insets(10, 10, 0, 0);
                JLabel label = new JLabel(Messages.get("dialog.share.movie.intervalLbl"));
                iPodPanel.add(label, gridBagConstraints3);
                
                // The project context and its project are dereferenced directly. A null here
                // throws, and the catch reports it before mainPanel is added to the page.
                Project project = AppContext.getProjectContext().project;
                // Only a present value replaces the default. When the key is absent, slideTime
                // stays at 5000 ms.
                if(project.getPropertyValue("preview.SlideDuration")!=null){
                    slideTime = project.getPropertyValueInt("preview.SlideDuration");
                }
                String options = Messages.get("DurationTimes");
                // The comma-separated DurationTimes message becomes the combo's items. With an
                // empty list the clamp below still yields index 0, so the lookup throws and the
                // catch reports it.
                String durations[] = UiUtils.splitCsv(options);
                
                JComboBox waitCombo = new JComboBox(durations);

                waitCombo.setName("waitMovieCombo");
                waitCombo.setOpaque(false);
                // The combo cannot take keyboard focus, but it can still be changed with the
                // mouse.
                waitCombo.setFocusable(false);
                // DurationTimes entry i is taken to be i + 2 seconds. So 5000 ms selects index 3,
                // and 5500 ms also selects index 3 because the division truncates. Times under
                // 2000 ms or past the end of the list select the first or last entry.
                waitCombo.setSelectedItem(durations[Math.max(0, Math.min(durations.length - 1, (slideTime/1000)-2))]);
                GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
                gridBagConstraints4.gridx = 1;
                gridBagConstraints4.gridy = 1;
                gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
                // The combo sits in column 1 beside the interval label in column 0 of the same
                // row. ipadx widens it by 10 px beyond its preferred width.
                gridBagConstraints4.ipadx = 10;
                gridBagConstraints4.insets = new Insets(7, 5, 3, 5);
                iPodPanel.add(waitCombo, gridBagConstraints4);

                GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
                gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
                gridBagConstraints5.fill = GridBagConstraints.BOTH;
                gridBagConstraints5.weightx = 1;
                gridBagConstraints5.weighty = 1;
                // The page receives mainPanel only here. Any exception raised earlier in the
                // branch leaves the page without it.
                this.add(mainPanel,gridBagConstraints5);
                
                // Set only in this branch; the full layout never writes this key.
                putWizardData("movieiPodRadio",Boolean.TRUE);
                // Returning skips the full layout below. Without it, the page would receive a
                // second mainPanel and a second interval combo.
                return;
            }
            // Full layout: rows 0 to 5 alternate quality button and description, row 6 holds the
            // separator and row 7 the interval settings.
            this.setLayout(new GridBagLayout());
        
            JPanel mainPanel = new JPanel(new GridBagLayout());
            mainPanel.setBackground(Color.WHITE);
            mainPanel.setPreferredSize(new Dimension(570, 415));
            Font font = UIManager.getFont("RadioButton.font");
            Font boldFont = font.deriveFont(Font.BOLD, 14f);

            // qualityGroup exists only in the non-iPod layout.
            qualityGroup = new ButtonGroup();
            // Each button's label and action command come from separate Messages lookups of the
            // same key.
            JRadioButton highQualityButton = new JRadioButton(Messages.get("dialog.share.option.movie.high"));
            // Action commands are the localized labels, so the selected command is
            // locale-dependent text.
            highQualityButton.setActionCommand(Messages.get("dialog.share.option.movie.high"));
            highQualityButton.setName("movieHighRadio");
            highQualityButton.setFont(boldFont);
            highQualityButton.setOpaque(false);
            qualityGroup.add(highQualityButton);
            // A fresh GridBagConstraints is built before each add, so no setting carries over from
            // the previous component. This first one keeps the default cell, which puts the high
            // button in row 0.
            GridBagConstraints grid_bag = new GridBagConstraints();
            grid_bag.anchor = GridBagConstraints.WEST;
            grid_bag.insets = new Insets(0, 10, 0, 0);
            mainPanel.add(highQualityButton, grid_bag);

            // The descriptions are read-only, non-opaque HTML panes, so the white panel shows
            // through.
            JEditorPane highDescription = 
                new JEditorPane("text/html", Messages.get("dialog.share.option.movie.high.description"));
            highDescription.setOpaque(false);
            highDescription.setEditable(false);
            grid_bag = new GridBagConstraints();
            grid_bag.gridx = 0;
            grid_bag.gridy = 1;
            grid_bag.anchor = GridBagConstraints.NORTHWEST;
            grid_bag.fill = GridBagConstraints.BOTH;
            // Each description takes a weight of 0.5, so the three share spare space evenly.
            grid_bag.weighty = 0.5d;
            grid_bag.weightx = 0.5d;
            // The 35 px left inset indents each description under its button, which has a 10 px
            // inset.
            grid_bag.insets = new Insets(0, 35, 0, 0);
            mainPanel.add(highDescription, grid_bag);

            JRadioButton mediumQualityButton = new JRadioButton(Messages.get("dialog.share.option.movie.medium"));
            mediumQualityButton.setActionCommand(Messages.get("dialog.share.option.movie.medium"));
            mediumQualityButton.setName("movieMediumRadio");
            mediumQualityButton.setFont(boldFont);
            mediumQualityButton.setOpaque(false);
            qualityGroup.add(mediumQualityButton);
            grid_bag = new GridBagConstraints();
            grid_bag.gridx = 0;
            grid_bag.gridy = 2;
            grid_bag.anchor = GridBagConstraints.WEST;
            // The medium button uses the same 10 px inset and WEST anchor as the other two
            // buttons, so all three line up.
            grid_bag.insets = new Insets(0, 10, 0, 0);
            mainPanel.add(mediumQualityButton, grid_bag);
        
            JEditorPane mediumDescription = 
                new JEditorPane("text/html", Messages.get("dialog.share.option.movie.medium.description"));
            mediumDescription.setOpaque(false);
            mediumDescription.setEditable(false);
            grid_bag = new GridBagConstraints();
            grid_bag.gridx = 0;
            grid_bag.gridy = 3;
            grid_bag.anchor = GridBagConstraints.NORTHWEST;
            grid_bag.fill = GridBagConstraints.BOTH;
            grid_bag.weighty = 0.5d;
            grid_bag.weightx = 0.5d;
            grid_bag.insets = new Insets(0, 35, 0, 0);
            mainPanel.add(mediumDescription, grid_bag);

            JRadioButton webQualityButton = new JRadioButton(Messages.get("dialog.share.option.movie.web"));
            webQualityButton.setActionCommand(Messages.get("dialog.share.option.movie.web"));
            webQualityButton.setName("movieWebRadio");
            webQualityButton.setFont(boldFont);
            webQualityButton.setOpaque(false);
            qualityGroup.add(webQualityButton);
            grid_bag = new GridBagConstraints();
            grid_bag.gridx = 0;
            grid_bag.gridy = 4;
            grid_bag.anchor = GridBagConstraints.WEST;
            grid_bag.insets = new Insets(0, 10, 0, 0);
            mainPanel.add(webQualityButton, grid_bag);

            JEditorPane webDescription = 
                new JEditorPane("text/html", Messages.get("dialog.share.option.movie.web.description"));
            webDescription.setOpaque(false);
            webDescription.setEditable(false);
            grid_bag = new GridBagConstraints();
            grid_bag.gridx = 0;
            grid_bag.gridy = 5;
            grid_bag.anchor = GridBagConstraints.NORTHWEST;
            grid_bag.fill = GridBagConstraints.BOTH;
            grid_bag.weighty = 0.5d;
            grid_bag.weightx = 0.5d;
            grid_bag.insets = new Insets(0, 35, 0, 0);
            mainPanel.add(webDescription, grid_bag);

            // Medium quality is the default selection.
            qualityGroup.setSelected(mediumQualityButton.getModel(), true);

            // Row 6 separates the quality choices from the interval settings in row 7.
            JSeparator sep = new JSeparator();
            grid_bag = new GridBagConstraints();
            grid_bag.gridx = 0;
            grid_bag.gridy = 6;
            grid_bag.anchor = GridBagConstraints.WEST;
            // HORIZONTAL fill stretches the separator across column 0 without giving it any extra
            // height.
            grid_bag.fill = GridBagConstraints.HORIZONTAL;
            grid_bag.insets = new Insets(0, 0, 0, 0);
            mainPanel.add(sep, grid_bag);

            JPanel bottomPanel = new JPanel(new GridBagLayout());
            bottomPanel.setOpaque(false);
            // Row weights are 0.5 for each description row and 1 for this row. Spare height
            // therefore splits 0.5 : 0.5 : 0.5 : 1, so this row gets 2/5 and each description row
            // 1/5.
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 7;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.insets = new Insets(10, 35, 0, 0);
            gridBagConstraints.weightx = 1d;
            gridBagConstraints.weighty = 1d;
            mainPanel.add(bottomPanel, gridBagConstraints);

            // Unlike the iPod heading, this label shows only the setting text, with no prefix.
            JLabel movieLabel = new JLabel(Messages.get("dialog.share.movie.settingLbl"));
            movieLabel.setFont(boldFont);
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints2.insets = new Insets(0, 0, 0, 0);
            bottomPanel.add(movieLabel, gridBagConstraints2);

            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridx = 0;
            gridBagConstraints3.gridy = 1;
            gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints3.insets = new Insets(10, 10, 0, 0);
            JLabel label = new JLabel(Messages.get("dialog.share.movie.intervalLbl"));
            bottomPanel.add(label, gridBagConstraints3);
            
            // Same interval setup as the iPod branch: the project's preview.SlideDuration
            // overrides the default.
            Project project = AppContext.getProjectContext().project;
            if(project.getPropertyValue("preview.SlideDuration")!=null){
                slideTime = project.getPropertyValueInt("preview.SlideDuration");
            }
            String options = Messages.get("DurationTimes");
            String durations[] = UiUtils.splitCsv(options);
            
            // This combo is built independently of the one in the iPod branch, because only one
            // branch runs for a given page.
            JComboBox waitCombo = new JComboBox(durations);

            // Both layouts name the interval combo waitMovieCombo.
            waitCombo.setName("waitMovieCombo");
            waitCombo.setOpaque(false);
            waitCombo.setFocusable(false);
            // Same index rule as above: entry i means i + 2 seconds, and out-of-range times are clamped.
            waitCombo.setSelectedItem(durations[Math.max(0, Math.min(durations.length - 1, (slideTime/1000)-2))]);
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 1;
            gridBagConstraints4.gridy = 1;
            gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints4.ipadx = 10;
            gridBagConstraints4.insets = new Insets(7, 5, 3, 5);
            bottomPanel.add(waitCombo, gridBagConstraints4);


            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints5.fill = GridBagConstraints.BOTH;
            gridBagConstraints5.weightx = 1;
            gridBagConstraints5.weighty = 1;
            // As in the iPod branch, mainPanel fills the page with full weights. It is added last,
            // after every child has been placed.
            this.add(mainPanel,gridBagConstraints5);
        }
        catch (Throwable exception)
        {
            ErrorReporter.report(exception);
        }
    }

    /**
     * The method is static, so the label can be read without building the page. The text is fixed
     * English rather than a Messages lookup.
     */
    public static String getDescription() { return "Movie Options"; }
}
