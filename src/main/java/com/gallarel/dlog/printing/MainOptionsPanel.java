/*
 * Builds the main options page of the print wizard. It covers printer choice, copies, page range,
 * paper size, media type, orientation, scale and image size. Some choices are forwarded to the
 * PrintWizardDialog's actionPerformed; others are written into, or announced through, the shared
 * NotificationMap under keys such as "copies", "isCropped", "presetImageSizeChanged" and
 * "mediaSizeChanged". The dialog pushes state back in through the public methods mediaSizeChanged,
 * orientationChanged, adjustCustomImageSizes, adjustCustomSizeForPrintSize, adjustPresetSize and
 * updateUIForNewPrinter. Three boolean guards are raised around programmatic updates so the
 * matching listeners do not re-announce a change that came from outside. Construction requires
 * "picWrapper" and "pageSelectionPanel" in the map, and PrintWorker must already have a print job,
 * page format and selected media size.
 */
package com.gallarel.dlog.printing;

import com.gallarel.dlog.PageSelectionPanel;
import com.gallarel.dlog.PrintWizardDialog;
import com.gallarel.printing.PicWrapper;
import com.gallarel.printing.PrintWorker;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.print.PrintService;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

/**
* Composite JPanel for use in the PrintWizardDialog.
*/
public class MainOptionsPanel extends javax.swing.JPanel
{
    private static Logger logger = Logger.getLogger(MainOptionsPanel.class);
    /**
     * Names offered in the printer combo, read from the dialog once at construction;
     * initComponents matches the print job's current service against them by exact name to pick
     * the initial selection.
     */
    private String[] printerNames;
    private PrintWizardDialog dialog;
    /**
     * Supplies the printer-specific controls (page sizes combo, media types combo, copies field,
     * borderless check) and decides, through isSupportedPrinter, which of the two control sets
     * this panel shows.
     */
    private PicWrapper picWrapper;
    private PageSelectionPanel pageSelectionPanel;

    /**
     * Pattern for the paper description label; {0} and {1} receive width and height already
     * formatted by decimalFormat, giving for example "8.5 by 11.0 inches" for a Letter sheet.
     */
    private String imageSizeFormat = "{0} by {1} inches";
    /**
     * The pattern #0.0# keeps one or two decimals. For example, 8.5 stays "8.5", 11 becomes
     * "11.0", and an A4 width of about 8.2677 inches becomes "8.27".
     */
    private DecimalFormat decimalFormat;
    /**
     * Maps each label shown in the paper size combo back to its MediaSizeName. It is filled in
     * loadMediaSizeNames and only ever added to, so labels from earlier printers remain; a
     * repeated label overwrites the earlier entry.
     */
    private HashMap<String, MediaSizeName> mediaSizeNamesByLabel;
    /**
     * Raised by mediaSizeChanged while it selects a paper label itself, so the paper combo
     * listener skips rebuilding the page format and firing mediaSizeChanged.
     */
    private boolean ignoreMediaChange = false;
    /**
     * Raised while code rewrites the width and height spinners, so their change listeners do not
     * fire customImageWidthChanged or customImageHeightChanged.
     */
    private boolean updatingCustomSize = false;
    /**
     * Raised by adjustPresetSize while it moves the preset combo, so neither the combo listener
     * nor the first ancestor event announces presetImageSizeChanged.
     */
    private boolean ignoreImageSizeChange = false;
    /**
     * Map shared with the dialog: it provides inputs such as "picWrapper", "pageSelectionPanel"
     * and "albumMediaSize" and receives this panel's settings and change notifications.
     */
    private NotificationMap<String, Object> properties;
    /**
     * Ensures the initial preset size is announced only on the first ancestorAdded event.
     */
    private boolean ancestorInitialized = false;

    /** 
    * Creates new form MainOptionsPanel. 
    */ 
    public MainOptionsPanel(
        PrintWizardDialog dialog, final NotificationMap<String, Object> properties)
    {
        this.dialog = dialog;
        // Printer names must be read before initComponents, which builds the printer combo from
        // them.
        printerNames = this.dialog.getPrinterNames();
        this.properties = properties;
        // Both lookups are unchecked casts. The map must therefore hold a PicWrapper under
        // "picWrapper" and a PageSelectionPanel under "pageSelectionPanel", and initComponents
        // uses both.
        picWrapper = (PicWrapper)this.properties.get("picWrapper");
        pageSelectionPanel = 
            (PageSelectionPanel)this.properties.get("pageSelectionPanel");
        // When the page selection panel reports a selection that is not every page, the Range
        // radio is selected so the radios match. The reverse case is not handled, so selecting all
        // pages leaves Range selected. rangeRadio itself is created by initComponents below.
        pageSelectionPanel.addPropertyChangeListener(
            new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent e) 
                {
                    if (e.getPropertyName().contentEquals("selectionChanged"))
                    {
                        if (
                            pageSelectionPanel.getSelectionCount() != 
                            pageSelectionPanel.getPageCount() && 
                            !rangeRadio.isSelected())
                        {
                            rangeRadio.setSelected(true);
                        }
                    }
                }
            });
        decimalFormat = new DecimalFormat("#0.0#");
        mediaSizeNamesByLabel = new HashMap<String, MediaSizeName>();
        initComponents();
        // Hide Properties button on Mac OS
        if (Utility.isMacOS())
        {
            this.propertiesButton.setVisible(false);
        }
        // These calls must follow initComponents because they use the combos and spinners it
        // creates. Passing false to mediaSizeChanged selects the matching paper label without
        // letting the combo listener recompute the page format.
        MediaSize mediaSize = PrintWorker.getSelectedMediaSize();
        mediaSizeChanged(mediaSize, false); // Select media size combo item
        // The spinners start disabled, so this first call always resets them to the printable area
        // or to the smaller album size.
        adjustCustomImageSizes();
        // Sets which of the two control sets is visible for the printer chosen at startup.
        updateUIForNewPrinter();
        // The first time the panel is added to a displayed hierarchy, the current preset image
        // size is announced once so listeners receive an initial value. Later additions do nothing
        // because ancestorInitialized stays true.
        addAncestorListener(
            new AncestorListener()
            {
                public final void ancestorAdded(AncestorEvent event)
                {
                    if (ancestorInitialized == false)
                    {
                        // If adjustPresetSize is in the middle of an update, the announcement is
                        // skipped, and because the flag is still set it is not retried later.
                        if (ignoreImageSizeChange == false)
                        {
                            Object imageSizeItem = 
                                MainOptionsPanel.this.imageSizeCombo.
                                getSelectedItem();
                            properties.firePropertyChange(
                                "presetImageSizeChanged", null, imageSizeItem);
                        }
                        ancestorInitialized = true;
                    }
                }
                public final void ancestorRemoved(AncestorEvent event) {}
                public final void ancestorMoved(AncestorEvent event) {}
            }
        );
    } 

    /**
    * Update UI components when printer selections change.
    */
    public void updateUIForNewPrinter()
    {
        // The two control sets share the same rows. A supported printer uses picWrapper's copies
        // field, media type combo, borderless check and page sizes combo. Any other printer uses
        // the local copies spinner and the paper size combo with its description label.
        if (picWrapper.isSupportedPrinter())
        {
            // Show copies field
            copiesField.setVisible(true);
            Dimension copiesDim = copiesField.getPreferredSize();
            // Keeps the copies field at least 50 pixels wide. initComponents already set a floor
            // of 40, so a field between 40 and 49 pixels is widened here.
            if (copiesDim.width < 50)
            {
                copiesDim.width = 50;
                copiesField.setPreferredSize(copiesDim);
            }
            copiesSpinner.setVisible(false);
            // Show media type combo, borderless option, and page sizes combo
            mediaTypeLabel.setVisible(true);
            mediaTypeCombo.setVisible(true);
            borderlessCheck.setVisible(true);
            // Hide paper size combo and label
            paperSizeCombo.setVisible(false);
            paperSizeDescLabel.setVisible(false);
            pageSizesCombo.setVisible(true);
        }
        else
        {
            // Hide copies field
            copiesField.setVisible(false);
            copiesSpinner.setVisible(true);
            // Hide media type combo, borderless option and page sizes combo
            mediaTypeLabel.setVisible(false);
            mediaTypeCombo.setVisible(false);
            borderlessCheck.setVisible(false);
            // Show paper size combo and label
            paperSizeCombo.setVisible(true);
            paperSizeDescLabel.setVisible(true);
            pageSizesCombo.setVisible(false);
        }
        // The same 50-pixel floor applies to the page range field, in both modes.
        Dimension pageRangeDim = pageRangeField.getPreferredSize();
        if (pageRangeDim.width < 50)
        {
            pageRangeDim.width = 50;
            pageRangeField.setPreferredSize(pageRangeDim);
        }
    }

    /**
    * Load supported media size labels for the specified PrintService.
    *
    * @param printService PrintService instance to load labels for.
    * @return A String array of the localized MediaSize labels.
    */
    private String[] loadMediaSizeNames(PrintService printService)
    {
        // Labels are built in the order the service reports its media, and each label's
        // MediaSizeName is recorded so the paper combo listener can map a selection back to a
        // name.
        ArrayList<String> names = new ArrayList<String>();
        if (printService != null)
        {
            // Only MediaSizeName values become entries; other Media kinds, such as trays, are
            // skipped.
            Media[] supportedOne = (Media[])printService.
                getSupportedAttributeValues(Media.class, null, null);
            for (Media media : supportedOne)
            {
                if (media instanceof MediaSizeName)
                {
                    MediaSizeName mediaSizeName = (MediaSizeName)media;
                    String label = Res.get(mediaSizeName.toString());
                    // A resource lookup that begins with "[" is treated as having no localized
                    // text, and the name's own toString is shown instead. mediaSizeChanged applies
                    // the same rule, so its labels compare equal to these.
                    if (label.startsWith("["))
                    {
                        label = mediaSizeName.toString();
                    }
                    // Two media with the same label produce two combo entries but only one map
                    // entry, which is the later one.
                    names.add(label);
                    mediaSizeNamesByLabel.put(label, mediaSizeName);
                }                
            }
        }
        else
        {
            // With no print service, the result is an empty array and the dialog's Print action is
            // disabled; callers then install an empty paper combo model.
            dialog.enablePrint(false);
        }
        return names.toArray(new String[names.size()]);
    }
    
    /**
    * Adjust UI components for the new state of the current media size.
    *
    * @param mediaSize MediaSize instance with the new media selection 
    * attributes.
    * @param forceSelection Let the paper size combo's action listener 
    * process the new selection.
    */
    public void mediaSizeChanged(MediaSize mediaSize, boolean forceSelection)
    {
        // The label is derived with the same "[" fallback as loadMediaSizeNames, so it matches the
        // combo's entries.
        MediaSizeName mediaSizeName = mediaSize.getMediaSizeName();
        String mediaSizeLabel = Res.get(mediaSizeName.toString());
        if (mediaSizeLabel.startsWith("["))
        {
            mediaSizeLabel = mediaSizeName.toString();
        }
        // Generic printers: the paper size combo and its description label are kept in step with
        // the media size.
        if (!picWrapper.isSupportedPrinter())
        {
            int itemCount = paperSizeCombo.getItemCount();
            // An empty combo is left untouched, including its description label, which also avoids
            // casting a null selection.
            if (itemCount > 0)
            {
                if (!((String)paperSizeCombo.getSelectedItem()).contentEquals(
                    mediaSizeLabel))
                {
                    // Unless the caller forces it, ignoreMediaChange is raised around the
                    // selection so the combo listener does not rebuild the page format. The flag
                    // can be lowered right afterwards because setSelectedItem notifies its action
                    // listeners synchronously.
                    if (forceSelection == false)
                    {
                        ignoreMediaChange = true;
                    }
                    paperSizeCombo.setSelectedItem(mediaSizeLabel);
                    if (forceSelection == false)
                    {
                        ignoreMediaChange = false;
                    }
                }
                // The description is refreshed even when the selection was already correct. For
                // example, a Letter size gives "8.5 by 11.0 inches".
                paperSizeDescLabel.setText(MessageFormat.format(
                    imageSizeFormat, 
                    decimalFormat.format(mediaSize.getX(MediaSize.INCH)),
                    decimalFormat.format(mediaSize.getY(MediaSize.INCH))));

            }
        }
        else
        {
            // Supported printers: entries in the page sizes combo are matched by prefix, and the
            // first entry whose text begins with the label is selected. If the current entry
            // already begins with it, or no entry does, the selection stays. No guard is raised,
            // so the combo's own listeners run on a change.
            String comboListItem = (String)pageSizesCombo.getSelectedItem();
            if (!comboListItem.startsWith(mediaSizeLabel))
            {
                int itemIndex = 0;
                ComboBoxModel comboModel = pageSizesCombo.getModel();
                int itemCount = comboModel.getSize();
                for (itemIndex = 0; itemIndex < itemCount; itemIndex++)
                {
                    comboListItem = (String)comboModel.getElementAt(itemIndex);
                    if (comboListItem.startsWith(mediaSizeLabel))
                    {
                        pageSizesCombo.setSelectedIndex(itemIndex);
                        break;
                    }
                }
            }
        }
    }

    /**
    * Adjust UI components for the new state of the current page orientation.
    *
    * @param orientation Integer containing PageFormat.PORTRAIT or 
    * PageFormat.LANDSCAPE.
    */
    public void orientationChanged(int orientation)
    {
        // Any value other than PORTRAIT, including REVERSE_LANDSCAPE, selects the landscape
        // button. Selecting through the ButtonGroup model fires no action events, so the buttons'
        // listeners do not call back into the dialog.
        if (orientation == PageFormat.PORTRAIT)
        {
            orientationGroup.setSelected(portraitButton.getModel(), true);
        }
        else
        {
            orientationGroup.setSelected(landscapeButton.getModel(), true);
        }
    }

    /**
    * Update custom image size spinner fields with bounds adjusted to the
    * currently defined printable area and margins.
    */
    public void adjustCustomImageSizes()
    {
        // The printable area depends on the borderless choice held by picWrapper's check box.
        boolean isBorderless = picWrapper.getBorderlessCheck(null).isSelected();
        MediaPrintableArea pArea = PrintWorker.getPrintableArea(isBorderless);
        float printableAreaWidth = pArea.getWidth(MediaPrintableArea.INCH);
        float printableAreaHeight = pArea.getHeight(MediaPrintableArea.INCH);
        // The spinners use page terms, so in landscape the printable width and height are
        // exchanged. For example, an area 8 wide by 10.5 high becomes 10.5 wide by 8 high.
        if (PrintWorker.getPageFormat().getOrientation() == 
            PageFormat.LANDSCAPE)
        {
            // Swap width and height
            printableAreaWidth = pArea.getHeight(MediaPrintableArea.INCH);
            printableAreaHeight = pArea.getWidth(MediaPrintableArea.INCH);
        }
        // Get album media size
        MediaSize mediaSize = 
            (MediaSize)properties.get("albumMediaSize");
        // Raised so that the maximum and value changes below do not fire the spinners'
        // customImageWidthChanged or customImageHeightChanged announcements.
        updatingCustomSize = true;
        SpinnerNumberModel widthModel = 
            (SpinnerNumberModel)widthSpinner.getModel();
        SpinnerNumberModel heightModel =
            (SpinnerNumberModel)heightSpinner.getModel();
        // Values must stay Float, because the spinner listeners, enableCustomImageSize and
        // adjustCustomSizeForPrintSize cast getValue to Float.
        Float fittedWidth = new Float(printableAreaWidth);
        Float fittedHeight = new Float(printableAreaHeight);
        // Set maximum width
        widthModel.setMaximum(fittedWidth);
        // The value is reset when it exceeds the new maximum, or whenever the spinner is disabled
        // (preset mode or startup). The reset uses the album width if it is smaller than the
        // printable width, otherwise the printable width. For example, printable 10.5 with album 8
        // gives 8, and with album 12 gives 10.5.
        if (((Float)widthModel.getValue()).compareTo(fittedWidth) > 0 || 
            widthSpinner.isEnabled() == false)
        {
            boolean setMaximum = true;
            if (mediaSize != null)
            {
                if (mediaSize.getX(MediaSize.INCH) < fittedWidth)
                {
                    // Selected album size is smaller than printer
                    widthModel.setValue(mediaSize.getX(MediaSize.INCH));
                    setMaximum = false;
                }
            }
            if (setMaximum)
            {
                widthModel.setValue(fittedWidth);
            }
        }
        // Set maximum height
        heightModel.setMaximum(fittedHeight);
        // Height follows the same rule, compared against the album's height.
        if (((Float)heightModel.getValue()).compareTo(fittedHeight) > 0 ||
            heightSpinner.isEnabled() == false)
        {
            boolean setMaximum = true;
            if (mediaSize != null)
            {
                if (mediaSize.getY(MediaSize.INCH) < fittedHeight)
                {
                    // Selected album size is smaller than printer
                    heightModel.setValue(mediaSize.getY(MediaSize.INCH));
                    setMaximum = false;
                }
            }
            if (setMaximum)
            {
                heightModel.setValue(fittedHeight);
            }
        }
        // Lowered only after both spinners are settled, so user edits are announced again from
        // here on.
        updatingCustomSize = false;
    }

    /**
    * Return a boolean value to indicate whether preset image sizes are 
    * selected.
    *
    * @return A boolean value of true if the preset image size button is
    * selected. A boolean value of false if the custom image size button is
    * selected.
    */
    public boolean isPresetSize()
    {
        // Reflects the sizeModeGroup radios, which start with Presets selected.
        return presetsRadio.isSelected();
    }

    /**
    * Force custom image size fields to appropriate maximum.
    *
    * @param matWidth Maximum custom height for landscape project types.
    * @param matHeight Maximum custom width for portrait project types.
    */
    public void adjustCustomSizeForPrintSize(float matWidth, float matHeight)
    {
        // Raised so the clamping below does not fire customImageWidthChanged or
        // customImageHeightChanged.
        updatingCustomSize = true;
        // An aspect ratio above 1.0 caps the height spinner at matWidth; otherwise the width
        // spinner is capped at matHeight. For example, ratio 1.5, height 10 and matWidth 8 give a
        // height of 8, while a height of 7 is kept. Only one dimension is touched, and only
        // downwards.
        if (ProjectDefines.getAspectRatio() > 1.0)
        {
            // Landscape project type selected
            if (((Float)heightSpinner.getValue()).floatValue() > matWidth)
            {
                heightSpinner.setValue(new Float(matWidth));
            }
        }
        else
        {
            // Portrait project type selected
            if (((Float)widthSpinner.getValue()).floatValue() > matHeight)
            {
                widthSpinner.setValue(new Float(matHeight));
            }
        }
        updatingCustomSize = false;
    }

    /**
    * Automatically update the selection in the Preset Image Size combo box
    * so the current selection is the next size smaller than the print size.
    */
    public void adjustPresetSize(float height)
    {
        // The scan starts after the current selection (from index 0 if nothing is selected) and
        // stops at the first entry whose height in inches is below the given height. For example,
        // with heights 10, 7, 5 and 3.5, 10 selected and height 6, the entry 5 is chosen.
        MediaSize mediaSizeItem = null;
        for (int index = imageSizeCombo.getSelectedIndex() + 1;
            index < imageSizeCombo.getItemCount(); index++)
        {
            // Combo entries must be MediaSize objects for this cast, as filled by the dialog's
            // adjustStandardImageSizes.
            mediaSizeItem = 
                (MediaSize)imageSizeCombo.getItemAt(index);
            logger.debug("Checking current media " + 
                mediaSizeItem.toString(MediaSize.INCH, "in."));
            logger.debug("Checking if " + mediaSizeItem.getY(MediaSize.INCH) +
                " is < " + height);
            if (mediaSizeItem.getY(MediaSize.INCH) < height)
            {
                logger.debug("It is...");
                break;
            }
        }
        // If no later entry is smaller, the loop ends on the last entry, which is then selected.
        // If the current entry is already last, mediaSizeItem stays null and nothing changes.
        if (mediaSizeItem != null)
        {
            // Suppresses the combo listener's presetImageSizeChanged announcement for this
            // programmatic change.
            ignoreImageSizeChange = true;
            imageSizeCombo.setSelectedItem(mediaSizeItem);
            ignoreImageSizeChange = false;
        }
    }


    /** 
    * This method is called from within the constructor to initialize the 
    * form.
    */ 
    private void initComponents()
    {
        java.awt.GridBagConstraints gridBagConstraints;

        // Components are created or fetched first, then laid out in a GridBagLayout. Labels go in
        // column 0 and controls in column 1, with rows 0 to 7 holding printer, copies, pages,
        // paper size, media type, orientation, scale and image size.
        sizeModeGroup = new javax.swing.ButtonGroup();
        orientationGroup = new javax.swing.ButtonGroup();
        scaleGroup = new javax.swing.ButtonGroup();
        pageRangeGroup = new javax.swing.ButtonGroup();
        printerLabel = new javax.swing.JLabel();
        printerPanel = new javax.swing.JPanel();
        // The print job's current service, if it has a name, preselects that name in the printer
        // combo by exact match. When no name matches, index ends at printerNames.length and is not
        // used, so the combo keeps its default first entry.
        PrintService currentPrintService = 
            PrintWorker.getPrintJob().getPrintService();
        boolean currentPrintServiceFound = false;
        int index = 0;
        if ((currentPrintService != null) && 
            (currentPrintService.getName() != null)) 
        {
            // Determine index of current printer in printerNames[] array
            for (index = 0; index < printerNames.length; index++)
            {
                if (printerNames[index].contentEquals(
                    currentPrintService.getName()))
                {
                    currentPrintServiceFound = true;
                    break;
                }
            }
        }
        printerCombo = new JComboBox<>(new DefaultComboBoxModel(printerNames));
        if (currentPrintServiceFound)
        {
            printerCombo.setSelectedIndex(index);
        }
        // Fixed 5-pixel gap between the printer combo and the Properties button; it may stretch
        // vertically only.
        printerSpacer = new Box.Filler(
            new Dimension(5, 0), new Dimension(5, 0), 
            new Dimension(5, 32767));
        propertiesButton = new javax.swing.JButton();
        copiesLabel = new javax.swing.JLabel();
        pagesLabel = new javax.swing.JLabel();
        pagesPanel = new javax.swing.JPanel();
        allPagesRadio = new javax.swing.JRadioButton();
        rangeRadio = new javax.swing.JRadioButton();
        // The range field comes from the page selection panel rather than being built here.
        pageRangeField = pageSelectionPanel.createPageRangeField();
        selectPagesButton = new javax.swing.JButton();
        spacerPanel = new javax.swing.JPanel();
        paperSizeLabel = new javax.swing.JLabel();
        paperSizePanel = new javax.swing.JPanel();
        paperSizeCombo = new javax.swing.JComboBox<String>();
        // The page sizes combo, media types combo, copies field and borderless check below are
        // obtained from picWrapper, and this panel only sizes and places them.
        pageSizesCombo = picWrapper.getPageSizesCombo();
        paperSpacer = new Box.Filler(new Dimension(10, 0), new Dimension(10, 0), new Dimension(10, 32767));
        paperSizeDescLabel = new javax.swing.JLabel();
        orientationLabel = new javax.swing.JLabel();
        orientationPanel = new javax.swing.JPanel();
        portraitButton = new javax.swing.JToggleButton();
        orientationSpacer = new Box.Filler(new Dimension(10, 0), new Dimension(10, 0), new Dimension(10, 32767));
        landscapeButton = new javax.swing.JToggleButton();
        scaleLabel = new javax.swing.JLabel();
        scalePanel = new javax.swing.JPanel();
        actualSizeRadio = new javax.swing.JRadioButton();
        scaleToFitRadio = new javax.swing.JRadioButton();
        mediaTypeLabel = new javax.swing.JLabel();
        mediaTypeCombo = picWrapper.getMediaTypesCombo();
        copiesPanel = new javax.swing.JPanel();
        copiesSpinner = new javax.swing.JSpinner();
        copiesField = picWrapper.getCopiesField();
        Dimension copiesFieldSize = copiesField.getPreferredSize();
        // Applies a 40-pixel floor to the copies field width; updateUIForNewPrinter later raises
        // it to 50.
        copiesFieldSize.width = copiesFieldSize.width < 40 ? 40 : copiesFieldSize.width;
        copiesField.setPreferredSize(copiesFieldSize);
        copiesSpacer = new Box.Filler(new Dimension(60, 0), new Dimension(60, 0), new Dimension(60, 32767));
        borderlessCheck = picWrapper.getBorderlessCheck(null);
        imageSizeLabel = new javax.swing.JLabel();
        imageSizePanel = new javax.swing.JPanel();
        presetsRadio = new javax.swing.JRadioButton();
        customSizeRadio = new javax.swing.JRadioButton();
        imageSizeCombo = new javax.swing.JComboBox();
        // The dialog fills the preset size combo here, and refills it after each paper change in
        // the paper combo listener.
        dialog.adjustStandardImageSizes(imageSizeCombo);
        presetNoteLabel = new javax.swing.JLabel();
        customSizePanel = new javax.swing.JPanel();
        widthLabel = new javax.swing.JLabel();
        widthSpinner = new javax.swing.JSpinner();
        heightLabel = new javax.swing.JLabel();
        heightSpinner = new javax.swing.JSpinner();
        heightInchesLabel = new javax.swing.JLabel();
        widthInchesLabel = new javax.swing.JLabel();

        setLayout(new java.awt.GridBagLayout());

        printerLabel.setText("Printer: ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 5, 0, 5);
        add(printerLabel, gridBagConstraints);

        printerPanel.setLayout(new javax.swing.BoxLayout(printerPanel, javax.swing.BoxLayout.LINE_AXIS));

        // The dialog handles the printer change first, so the reload below reads whatever print
        // service the print job holds after that handling.
        printerCombo.setActionCommand("printerChanged");
        printerCombo.setMinimumSize(new java.awt.Dimension(200, 20));
        printerCombo.setPreferredSize(new java.awt.Dimension(200, printerCombo.getPreferredSize().height));
        printerCombo.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                dialog.actionPerformed(evt);
                // Installing a new model replaces the paper labels with those of the newly
                // selected service, or with none if there is no service.
                paperSizeCombo.setModel(new javax.swing.DefaultComboBoxModel<>(loadMediaSizeNames(PrintWorker.getPrintJob().getPrintService())));
                // Passing false re-selects the current media size in the fresh paper list without
                // triggering a page format rebuild.
                mediaSizeChanged(PrintWorker.getSelectedMediaSize(), false);
            }
        });
        printerPanel.add(printerCombo);

        printerPanel.add(printerSpacer);

        // MessageFormat.format with no arguments still applies MessageFormat quoting to the
        // resource text, for example collapsing a doubled apostrophe to one.
        propertiesButton.setText(MessageFormat.format(Res.get("Item_Properties"), new Object[] {}));
        propertiesButton.setActionCommand(MessageFormat.format(Res.get("Item_Properties"), new Object[] {}));
        propertiesButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // Pass the printerCombo as the event's source
                evt.setSource(printerCombo);
                dialog.actionPerformed(evt);
            }
        });
        printerPanel.add(propertiesButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 4, 0, 0);
        add(printerPanel, gridBagConstraints);

        copiesLabel.setText("Copies: ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 5);
        add(copiesLabel, gridBagConstraints);

        pagesLabel.setText("Pages: ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 5);
        add(pagesLabel, gridBagConstraints);

        pagesPanel.setLayout(new java.awt.GridBagLayout());

        pageRangeGroup.add(allPagesRadio);
        // All starts selected, and clicking it asks the page selection panel to select every page.
        allPagesRadio.setSelected(true);
        allPagesRadio.setText("All");
        allPagesRadio.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                pageSelectionPanel.selectAllPages(true);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        pagesPanel.add(allPagesRadio, gridBagConstraints);

        pageRangeGroup.add(rangeRadio);
        rangeRadio.setText("Range:");
        // The ItemListener fires on both selection and deselection, so choosing All also disables
        // the range field and the Select Pages button.
        rangeRadio.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                selectPagesButton.setEnabled(rangeRadio.isSelected());
                pageRangeField.setEnabled(rangeRadio.isSelected());
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        pagesPanel.add(rangeRadio, gridBagConstraints);

        // The range field starts with "1" and stays disabled until Range is chosen.
        pageRangeField.setText("1");
        pageRangeField.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        pagesPanel.add(pageRangeField, gridBagConstraints);

        selectPagesButton.setText("Select Pages");
        selectPagesButton.setEnabled(false);
        selectPagesButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                dialog.actionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(-2, 0, 0, 0);
        pagesPanel.add(selectPagesButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(pagesPanel, gridBagConstraints);

        spacerPanel.setLayout(new java.awt.GridBagLayout());

        // Row 8 spans both columns and carries all the weight, so extra space goes below the
        // controls instead of spreading them apart.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(spacerPanel, gridBagConstraints);

        paperSizeLabel.setText("Paper Size:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 5);
        add(paperSizeLabel, gridBagConstraints);

        paperSizePanel.setLayout(new javax.swing.BoxLayout(paperSizePanel, javax.swing.BoxLayout.LINE_AXIS));

        // Initial paper list for the print job's current service; the printer combo listener
        // replaces it on each printer change.
        paperSizeCombo.setModel(new javax.swing.DefaultComboBoxModel<>(loadMediaSizeNames(PrintWorker.getPrintJob().getPrintService())));
        paperSizeCombo.setMinimumSize(new java.awt.Dimension(200, 20));
        paperSizeCombo.setPreferredSize(new java.awt.Dimension(200, paperSizeCombo.getPreferredSize().height));
        paperSizeCombo.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // Skipped while mediaSizeChanged is selecting a label itself.
                if (ignoreMediaChange != true)
                {
                    // The previous media size is captured first, because it becomes the old value
                    // of the mediaSizeChanged event fired at the end.
                    MediaSize mediaSize = PrintWorker.getSelectedMediaSize();
                    String label = (String)((JComboBox)evt.getSource()).getSelectedItem();
                    // The selected label is mapped back to a MediaSizeName through the table
                    // filled by loadMediaSizeNames.
                    MediaSizeName mediaSizeName = mediaSizeNamesByLabel.get(label);
                    MediaSize newMediaSize = MediaSize.getMediaSizeForName(mediaSizeName);
                    if (newMediaSize != null)
                    {
                        // Updates the description label; the combo already shows this label, so no
                        // reselection happens.
                        mediaSizeChanged(newMediaSize, false);
                        // The new paper keeps the old paper's four margins. For example, with an
                        // old width of 612, imageable X of 36 and imageable width of 540, the left
                        // and right margins are both 36, so a new width of 842 gets an imageable
                        // width of 770.
                        float pageWidth = PrintWorker.convertToPixels(newMediaSize.getX(MediaSize.INCH));
                        float pageHeight = PrintWorker.convertToPixels(newMediaSize.getY(MediaSize.INCH));
                        PageFormat pf = PrintWorker.getPageFormat();
                        Paper paper = new Paper();
                        paper.setSize(pageWidth, pageHeight);
                        double margins[] = new double[4];
                        Paper oldPaper = pf.getPaper();
                        margins[0] = oldPaper.getImageableX();
                        margins[1] = oldPaper.getWidth() - (margins[0] + oldPaper.getImageableWidth());
                        margins[2] = oldPaper.getImageableY();
                        margins[3] = oldPaper.getHeight() - (margins[2] + oldPaper.getImageableHeight());
                        paper.setImageableArea(margins[0], margins[2], pageWidth - (margins[0] + margins[1]), pageHeight - (margins[2] + margins[3]));
                        PageFormat newPageFormat = PrintWorker.getPageFormat();
                        newPageFormat.setPaper(paper);
                        // Only when validatePage returns a different PageFormat object is it
                        // stored and the print properties saved.
                        PageFormat validPageFormat = PrintWorker.getPrintJob().validatePage(newPageFormat);
                        if (validPageFormat != newPageFormat)
                        {
                            PrintWorker.setPageFormat(validPageFormat);
                            PrintWorker.savePrintProperties();
                        }
                        // Preset image sizes are recomputed for the new paper.
                        dialog.adjustStandardImageSizes(imageSizeCombo);
                    }
                    else
                    {
                        // If no MediaSize is known for the chosen name, the description label is
                        // cleared.
                        paperSizeDescLabel.setText("");
                    }
                    // Fired in both branches, so listeners may receive a null new value.
                    properties.firePropertyChange("mediaSizeChanged", mediaSize, newMediaSize);
                }
            }
        });
        paperSizePanel.add(paperSizeCombo);

        pageSizesCombo.setMinimumSize(new java.awt.Dimension(200, 20));
        pageSizesCombo.setPreferredSize(new java.awt.Dimension(200, pageSizesCombo.getPreferredSize().height));
        paperSizePanel.add(pageSizesCombo);
        paperSizePanel.add(paperSpacer);

        // Placeholder text; the constructor's mediaSizeChanged call replaces it whenever the paper
        // list is not empty.
        paperSizeDescLabel.setText("8.5 by 11.0 inches");
        paperSizePanel.add(paperSizeDescLabel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 4, 0, 0);
        add(paperSizePanel, gridBagConstraints);

        orientationLabel.setText("Orientation:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 5);
        add(orientationLabel, gridBagConstraints);

        orientationPanel.setLayout(new javax.swing.BoxLayout(orientationPanel, javax.swing.BoxLayout.LINE_AXIS));

        orientationGroup.add(portraitButton);
        portraitButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/dlg/portraitOrientation.png")));
        portraitButton.setSelected(true);
        // The action command is the localized portrait text, which is how the dialog's
        // actionPerformed sees this button.
        portraitButton.setActionCommand(MessageFormat.format(Res.get("dialog.print.radio.portrait"), new Object[] {}));
        portraitButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // After the dialog handles the orientation, the current size mode is re-entered.
                // Preset mode re-announces the selected preset, while custom mode re-fits the
                // spinners to the rotated printable area and republishes the size.
                dialog.actionPerformed(evt);
                if (presetsRadio.isSelected())
                {
                    enablePresetImageSize();
                }
                else
                {
                    enableCustomImageSize();
                }
            }
        });

        orientationPanel.add(portraitButton);
        orientationPanel.add(orientationSpacer);

        orientationGroup.add(landscapeButton);
        landscapeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/dlg/landscapeOrientation.png")));
        landscapeButton.setActionCommand(MessageFormat.format(Res.get("dialog.print.radio.landscape"), new Object[] {}));
        landscapeButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // Same sequence as the portrait button, but the event carries the localized
                // landscape command.
                dialog.actionPerformed(evt);
                if (presetsRadio.isSelected())
                {
                    enablePresetImageSize();
                }
                else
                {
                    enableCustomImageSize();
                }
            }
        });

        orientationPanel.add(landscapeButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 4, 0, 0);
        add(orientationPanel, gridBagConstraints);

        scaleLabel.setText("Scale:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 5);
        add(scaleLabel, gridBagConstraints);

        scalePanel.setLayout(new javax.swing.BoxLayout(scalePanel, javax.swing.BoxLayout.Y_AXIS));

        scaleGroup.add(actualSizeRadio);
        actualSizeRadio.setSelected(true);
        actualSizeRadio.setText("Actual Size");
        actualSizeRadio.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // Actual Size stores isCropped as TRUE and Scale to Fit stores FALSE; no value is
                // written until one of them is clicked.
                properties.put("isCropped", Boolean.TRUE);
            }
        });

        scalePanel.add(actualSizeRadio);

        scaleGroup.add(scaleToFitRadio);
        scaleToFitRadio.setText("Scale to Fit");
        scaleToFitRadio.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                properties.put("isCropped", Boolean.FALSE);
            }
        });

        scalePanel.add(scaleToFitRadio);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(scalePanel, gridBagConstraints);

        mediaTypeLabel.setText("Media Type:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 5);
        add(mediaTypeLabel, gridBagConstraints);

        mediaTypeCombo.setMinimumSize(new java.awt.Dimension(200, 20));
        mediaTypeCombo.setPreferredSize(new java.awt.Dimension(200, mediaTypeCombo.getPreferredSize().height));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 4, 0, 0);
        add(mediaTypeCombo, gridBagConstraints);

        copiesPanel.setLayout(new javax.swing.BoxLayout(copiesPanel, javax.swing.BoxLayout.LINE_AXIS));

        // Copies range from 1 to 9999 in steps of 1, held as Integer values.
        copiesSpinner.setModel(new javax.swing.SpinnerNumberModel(1, 1, 9999, 1));
        copiesSpinner.setMinimumSize(new java.awt.Dimension(50, 20));
        copiesSpinner.setPreferredSize(new java.awt.Dimension(50, 20));
        JComponent editor = copiesSpinner.getEditor();
        JFormattedTextField editorField =
                (JFormattedTextField)editor.getComponent(0);
        DefaultFormatter formatter =
                (DefaultFormatter)editorField.getFormatter();
        // With commit-on-valid-edit, each valid keystroke commits, so the change listener updates
        // "copies" while the user types instead of only when focus leaves.
        formatter.setCommitsOnValidEdit(true);
        copiesSpinner.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                // Only the spinner writes "copies"; the copies field used for supported printers
                // is managed by picWrapper.
                properties.put("copies", copiesSpinner.getValue());
            }
        });

        copiesPanel.add(copiesSpinner);

        copiesPanel.add(copiesField);
        copiesPanel.add(copiesSpacer);

        borderlessCheck.setText("Borderless");
        copiesPanel.add(borderlessCheck);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 4, 0, 0);
        add(copiesPanel, gridBagConstraints);

        imageSizeLabel.setText("Image Size:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 5);
        add(imageSizeLabel, gridBagConstraints);

        imageSizePanel.setLayout(new java.awt.GridBagLayout());

        sizeModeGroup.add(presetsRadio);
        // Presets start selected, which matches the disabled spinners and labels set up below.
        presetsRadio.setSelected(true);
        presetsRadio.setText("Presets:");
        presetsRadio.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                enablePresetImageSize();
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        imageSizePanel.add(presetsRadio, gridBagConstraints);

        sizeModeGroup.add(customSizeRadio);
        customSizeRadio.setText("Custom:");
        customSizeRadio.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                enableCustomImageSize();
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 5);
        imageSizePanel.add(customSizeRadio, gridBagConstraints);

        // The renderer is an inner class of the dialog, created against this dialog instance.
        imageSizeCombo.setRenderer(dialog.new ImageSizeComboBoxRenderer());
        imageSizeCombo.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // Skipped while adjustPresetSize changes the selection.
                if (ignoreImageSizeChange != true)
                {
                    Object imageSizeItem = imageSizeCombo.getSelectedItem();
                    properties.firePropertyChange("presetImageSizeChanged",
                        null, imageSizeItem);
                }
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        imageSizePanel.add(imageSizeCombo, gridBagConstraints);

        presetNoteLabel.setFont(new java.awt.Font("Tahoma", 0, 10));
        presetNoteLabel.setText("for current project type");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        imageSizePanel.add(presetNoteLabel, gridBagConstraints);

        customSizePanel.setLayout(new java.awt.GridBagLayout());

        widthLabel.setText("Width:");
        widthLabel.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        customSizePanel.add(widthLabel, gridBagConstraints);

        // Width ranges from 0.25 to 12 inches in 0.25 steps and starts at 12;
        // adjustCustomImageSizes narrows the maximum to the printable area.
        widthSpinner.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(12.0f), Float.valueOf(0.25f), Float.valueOf(12.0f), Float.valueOf(0.25f)));
        widthSpinner.setEditor(new javax.swing.JSpinner.NumberEditor(widthSpinner, "#0.0#"));
        widthSpinner.setEnabled(false);
        widthSpinner.setMinimumSize(new java.awt.Dimension(50, 20));
        widthSpinner.setPreferredSize(new java.awt.Dimension(70, 20));
        widthSpinner.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                // Only user edits reach here, because programmatic rewrites raise
                // updatingCustomSize.
                if (updatingCustomSize != true)
                {
                    properties.firePropertyChange("customImageWidthChanged",
                        null, (Float)widthSpinner.getValue());
                }
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.ipady = 5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        customSizePanel.add(widthSpinner, gridBagConstraints);

        heightLabel.setText("Height:");
        heightLabel.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        customSizePanel.add(heightLabel, gridBagConstraints);

        // Same bounds as the width spinner; values must remain Float for the casts elsewhere.
        heightSpinner.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(12.0f), Float.valueOf(0.25f), Float.valueOf(12.0f), Float.valueOf(0.25f)));
        heightSpinner.setEditor(new javax.swing.JSpinner.NumberEditor(heightSpinner, "#0.0#"));
        heightSpinner.setEnabled(false);
        heightSpinner.setMinimumSize(new java.awt.Dimension(50, 20));
        heightSpinner.setPreferredSize(new java.awt.Dimension(70, 20));
        heightSpinner.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                // Height edits are announced separately, under customImageHeightChanged.
                if (updatingCustomSize != true)
                {
                    properties.firePropertyChange("customImageHeightChanged",
                        null, (Float)heightSpinner.getValue());
                }
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipady = 5;
        customSizePanel.add(heightSpinner, gridBagConstraints);

        widthInchesLabel.setText("inches");
        widthInchesLabel.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 4, 0);
        customSizePanel.add(widthInchesLabel, gridBagConstraints);

        heightInchesLabel.setText("inches");
        heightInchesLabel.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 1, 0);
        customSizePanel.add(heightInchesLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 0, 0, 0);
        imageSizePanel.add(customSizePanel, gridBagConstraints);

        // The image size block sits in row 7, column 1, beside the "Image Size:" label.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(imageSizePanel, gridBagConstraints);

    }

    /**
    * Prepare UI components for entry of preset image size.
    */
    private void enablePresetImageSize()
    {
        // Toggles the two control groups and always announces the selected preset, even when it
        // did not change, so the Presets radio and the orientation buttons both republish it.
        imageSizeCombo.setEnabled(true);
        presetNoteLabel.setEnabled(true);
        widthLabel.setEnabled(false);
        widthSpinner.setEnabled(false);
        widthInchesLabel.setEnabled(false);
        heightLabel.setEnabled(false);
        heightSpinner.setEnabled(false);
        heightInchesLabel.setEnabled(false);
        Object imageSizeItem = imageSizeCombo.getSelectedItem();
        properties.firePropertyChange("presetImageSizeChanged", null,
            imageSizeItem);
    }

    /**
    * Prepare UI components for entry of custom image size.
    */
    private void enableCustomImageSize()
    {
        // The spinners are enabled before adjustCustomImageSizes runs, so that call only pulls
        // values above the new maximum down and keeps smaller values the user entered.
        imageSizeCombo.setEnabled(false);
        presetNoteLabel.setEnabled(false);
        widthLabel.setEnabled(true);
        widthSpinner.setEnabled(true);
        widthInchesLabel.setEnabled(true);
        heightLabel.setEnabled(true);
        heightSpinner.setEnabled(true);
        heightInchesLabel.setEnabled(true);
        adjustCustomImageSizes();
        float width = (Float)widthSpinner.getValue();
        float height = (Float)heightSpinner.getValue();
        // The size is stored three ways: as separate width and height, and as a two-element array
        // holding width then height.
        float imageSize[] = new float[] { width, height };
        properties.put("imageWidth", width);
        properties.put("imageHeight", height);
        properties.put("imageSize", imageSize);
    }


    // Variables declaration
    private javax.swing.JRadioButton actualSizeRadio;
    /**
     * Taken from picWrapper; adjustCustomImageSizes reads the borderless choice through picWrapper
     * rather than through this field.
     */
    private javax.swing.JCheckBox borderlessCheck;
    private javax.swing.JRadioButton allPagesRadio;
    private javax.swing.JFormattedTextField copiesField;
    private javax.swing.JLabel copiesLabel;
    private javax.swing.JPanel copiesPanel;
    private javax.swing.JSpinner copiesSpinner;
    private javax.swing.JPanel customSizePanel;
    private javax.swing.JRadioButton customSizeRadio;
    /**
     * Raw type; entries are MediaSize objects supplied by the dialog and drawn by its
     * ImageSizeComboBoxRenderer.
     */
    private javax.swing.JComboBox imageSizeCombo;
    private javax.swing.JLabel imageSizeLabel;
    private javax.swing.JPanel imageSizePanel;
    private javax.swing.JLabel heightInchesLabel;
    private javax.swing.JLabel widthInchesLabel;
    private javax.swing.JToggleButton landscapeButton;
    private javax.swing.JComboBox mediaTypeCombo;
    private javax.swing.JLabel mediaTypeLabel;
    private javax.swing.ButtonGroup orientationGroup;
    private javax.swing.JLabel orientationLabel;
    private javax.swing.JPanel orientationPanel;
    private javax.swing.ButtonGroup pageRangeGroup;
    private javax.swing.JLabel pagesLabel;
    private javax.swing.JPanel pagesPanel;
    /**
     * Holds the label strings built by loadMediaSizeNames, which mediaSizeNamesByLabel maps back
     * to media names.
     */
    private javax.swing.JComboBox paperSizeCombo;
    private javax.swing.JLabel paperSizeDescLabel;
    private javax.swing.JPanel paperSizePanel;
    private javax.swing.JLabel paperSizeLabel;
    /**
     * Taken from picWrapper, with entries matched against media labels by prefix in
     * mediaSizeChanged.
     */
    private javax.swing.JComboBox pageSizesCombo;
    private javax.swing.JToggleButton portraitButton;
    private javax.swing.JLabel presetNoteLabel;
    private javax.swing.JRadioButton presetsRadio;
    private JLabel printerLabel;
    private JComboBox printerCombo;
    private JPanel printerPanel;
    private javax.swing.JButton propertiesButton;
    private javax.swing.JTextField pageRangeField;
    private javax.swing.JRadioButton rangeRadio;
    private javax.swing.ButtonGroup scaleGroup;
    private javax.swing.JLabel scaleLabel;
    private javax.swing.JPanel scalePanel;
    private javax.swing.JRadioButton scaleToFitRadio;
    private javax.swing.JButton selectPagesButton;
    private javax.swing.JLabel heightLabel;
    private javax.swing.JPanel spacerPanel;
    private javax.swing.ButtonGroup sizeModeGroup;
    private Box.Filler orientationSpacer;
    private Box.Filler printerSpacer;
    private Box.Filler copiesSpacer;
    private Box.Filler paperSpacer;
    private javax.swing.JLabel widthLabel;
    private javax.swing.JSpinner heightSpinner;
    /**
     * Both spinners hold Float values in inches, and only these two fire the custom image size
     * events.
     */
    private javax.swing.JSpinner widthSpinner;
    // End of variables declaration

}
