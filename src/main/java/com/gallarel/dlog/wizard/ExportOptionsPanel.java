/*
 * Builds the resolution step of the export wizard: a wrapped header on top and, below it, a bold
 * label over four radio buttons in one ButtonGroup. Each button is labelled with the pixel size it
 * produces for the current page size. Each button's action command holds its resolution number,
 * 300, 200, 100 or 50, and allowNext parses the selected one into the wizard data under
 * Resolution. Small displays get the two larger options disabled and Small preselected; otherwise
 * Large starts selected.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.util.DisplayUtil;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jdesktop.swingx.JXLabel;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/*******************************************************************************
 * A panel for selecting export resolution.
 */
public final class ExportOptionsPanel extends StyledWizardPage
{

  //--------------------------------------------------------------------------
  private ButtonGroup optionGroup;
  /**
   * These buttons carry their resolution as action-command text, so allowNext reads it from the
   * group's selected model.
   */
  private JRadioButton largeOption;
  private JRadioButton mediumOption;
  private JRadioButton smallOption;
  private JRadioButton webOption;
  private JXLabel headerLabel;

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Constructor for the export-option page.
   */
  public ExportOptionsPanel()
  {
    try
    {
      setPanelColor(Color.WHITE);

      setLayout(new BorderLayout());

      headerLabel = new JXLabel(Messages.get("dialog.export.header.options"));
      headerLabel.setFont(headerFont);
      headerLabel.setForegroundPainter(null);
      headerLabel.setLineWrap(true);
      headerLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
      // Wrapped header lines are limited to 550 pixels.
      headerLabel.setMaxLineSpan(550);

      add(headerLabel, BorderLayout.NORTH);

      // Main panel for the options.
      final JPanel exportOptionsPanel;

      exportOptionsPanel = new JPanel(new GridBagLayout());
      // The pattern prints a whole number without grouping separators, rounding away any fraction.
      final DecimalFormat df = new DecimalFormat("####");

      final String pixelsSuffix;
      pixelsSuffix = " (" + Messages.get("Pixels") + ")";
      optionGroup = new ButtonGroup();
      final String headerText = Messages.get("dialog.export.options.label");

      // Header label
      final JLabel optionsLabel;
      optionsLabel = new JLabel(headerText);
      optionsLabel.setFont(headerFont);
      // The header font is applied first so the bold variant derives from it rather than from the
      // label's default font.
      optionsLabel.setFont(optionsLabel.getFont().deriveFont(Font.BOLD));

      // gridx and gridy stay RELATIVE, so this label takes the first row above the options placed
      // at rows 1 to 4.
      GridBagConstraints gbc0 = new GridBagConstraints();
      gbc0.anchor = GridBagConstraints.WEST;
      gbc0.weightx = 1.0;
      gbc0.insets = new Insets(10, 50, 10, 0);

      exportOptionsPanel.add(optionsLabel, gbc0);

      // Resolution settings
      String largeOptionName;
      String mediumOptionName;
      String smallOptionName;
      String webOptionName;

      Dimension pageSize = DisplayUtil.getPageSize();
      float maxWidth = pageSize.width;
      float maxHeight = pageSize.height;
      // Dividing by 300 makes each option's size resolution/300 of the page size: Large equals the
      // page size, Medium two thirds, Small one third, Web one sixth. Example: an 1800 by 1200
      // page gives factors 6 and 4, so Large 1800 x 1200, Medium 1200 x 800, Small 600 x 400, Web
      // 300 x 200.
      final float wfactor = maxWidth / 300;
      final float hfactor = maxHeight / 300;

      final String[] largeArgs =
        {
          "Large",
          df.format(300 * wfactor), df.format(300 * hfactor)
        };
      final String[] mediumArgs =
        {
          "Medium",
          df.format(200 * wfactor), df.format(200 * hfactor)
        };
      final String[] smallArgs =
        {
          "Small",
          df.format(100 * wfactor), df.format(100 * hfactor)
        };
      final String[] webArgs =
        {
          "Web / Email",
          df.format(50 * wfactor), df.format(50 * hfactor)
        };

      // Placeholders 0, 1 and 2 take the option name, width and height from each argument array,
      // and the pixels suffix is appended after.
      final String optionPattern = "{0} - {1} x {2}";
      largeOptionName = UiUtils.formatMessage(optionPattern, largeArgs)
          + pixelsSuffix;
      mediumOptionName = UiUtils.formatMessage(optionPattern, mediumArgs)
          + pixelsSuffix;
      smallOptionName = UiUtils.formatMessage(optionPattern, smallArgs)
          + pixelsSuffix;
      webOptionName = UiUtils.formatMessage(optionPattern, webArgs)
          + pixelsSuffix;

      largeOption = new JRadioButton(largeOptionName);
      largeOption.setFont(headerFont);
      // The action command must stay a plain integer string, because allowNext passes it to
      // Integer.parseInt.
      largeOption.setActionCommand(String.valueOf(300));
      // An empty border and zero margin remove the button's own padding, so the GridBag insets
      // alone set the spacing.
      largeOption.setBorder(BorderFactory.createEmptyBorder(0,
          0, 0, 0));
      largeOption.setMargin(new Insets(0, 0, 0, 0));
      optionGroup.add(largeOption);

      GridBagConstraints gbcOption1 = new GridBagConstraints();
      gbcOption1.gridx = 0;
      gbcOption1.gridy = 1;
      gbcOption1.anchor = GridBagConstraints.WEST;
      // A left inset of 60 against the label's 50 indents the options under the label.
      gbcOption1.insets = new Insets(0, 60, 10, 0);
      exportOptionsPanel.add(largeOption, gbcOption1);

      mediumOption = new JRadioButton(mediumOptionName);
      mediumOption.setFont(headerFont);
      mediumOption.setActionCommand(String.valueOf(200));
      optionGroup.add(mediumOption);
      mediumOption.setBorder(BorderFactory.createEmptyBorder(
          0, 0, 0, 0));
      mediumOption.setMargin(new Insets(0, 0, 0, 0));

      GridBagConstraints gbcOption2 = new GridBagConstraints();
      gbcOption2.gridx = 0;
      gbcOption2.gridy = 2;
      gbcOption2.anchor = GridBagConstraints.WEST;
      gbcOption2.insets = new Insets(0, 60, 10, 0);
      exportOptionsPanel.add(mediumOption, gbcOption2);

      smallOption = new JRadioButton(smallOptionName);
      smallOption.setFont(headerFont);
      smallOption.setActionCommand(String.valueOf(100));
      optionGroup.add(smallOption);
      smallOption.setBorder(BorderFactory.createEmptyBorder(0,
          0, 0, 0));
      smallOption.setMargin(new Insets(0, 0, 0, 0));

      GridBagConstraints gbcOption3 = new GridBagConstraints();
      gbcOption3.gridx = 0;
      gbcOption3.gridy = 3;
      gbcOption3.anchor = GridBagConstraints.WEST;
      gbcOption3.insets = new Insets(0, 60, 10, 0);
      exportOptionsPanel.add(smallOption, gbcOption3);

      webOption = new JRadioButton(webOptionName);
      webOption.setFont(headerFont);
      webOption.setActionCommand(String.valueOf(50));
      optionGroup.add(webOption);
      webOption.setBorder(BorderFactory.createEmptyBorder(0,
          0, 0, 0));
      webOption.setMargin(new Insets(0, 0, 0, 0));

      GridBagConstraints gbcOption4 = new GridBagConstraints();
      gbcOption4.gridx = 0;
      gbcOption4.gridy = 4;
      // Only the last row has vertical weight, so spare height collects there; NORTHWEST keeps the
      // button at the top of that cell, holding the list up under the label.
      gbcOption4.weighty = 0.5;
      gbcOption4.anchor = GridBagConstraints.NORTHWEST;
      gbcOption4.insets = new Insets(0, 60, 0, 0);
      exportOptionsPanel.add(webOption, gbcOption4);

      // Small displays lose the Large and Medium choices and start on Small; other displays start
      // on Large.
      if (DisplayUtil.isSmallDisplay())
      {
        // Disable resolutions that won't fit on a small screen.
        largeOption.setEnabled(false);
        mediumOption.setEnabled(false);
        optionGroup.setSelected(smallOption.getModel(), true);
      }
      else
      {
        optionGroup.setSelected(largeOption.getModel(), true);
      }

      // Adds the export resolution panel to the main panel.
      add(exportOptionsPanel, BorderLayout.CENTER);
    }
    catch (Exception ex)
    {
      ErrorReporter.report(ex);
    }
  }

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Called at exit of panel.
   *
   * @param stepLabel Name of this step
   * @param settings Settings object that is never actually used.
   * @param wizard The overall wizard used to navigate between steps.
   *
   * @return Always PROCEED.
   */
  public final WizardPanelNavResult allowNext(final String stepLabel, Map settings,
      final Wizard wizard)
  {
    // Reads the selected button's action command, for example "200" for Medium, and stores it as
    // an Integer under Resolution before letting the wizard move on.
    final String command = optionGroup.getSelection().getActionCommand();

    // Save the resolution for later
    putWizardData("Resolution", Integer.parseInt(command));
    return WizardPanelNavResult.PROCEED;
  }

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Returns a short (single-word) description for the page. Used in the wizard
   * panel tree display.
   *
   * @return Page name.
   */
  public static String getDescription()
  {
    return Messages.get("dialog.export.title.options");
  }
}
