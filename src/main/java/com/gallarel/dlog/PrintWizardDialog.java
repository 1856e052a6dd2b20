/*
 * A print wizard dialog that collects which pages to print, the printer and paper options, and an
 * image layout (size, orientation, images per page, spacing, margins). It then hands the result to
 * a PrintWorker. The page-selection view is shown first. The setup view is swapped into the
 * content pane by switchView(1), and Cancel there undoes the setup edits from a snapshot. State is
 * shared through PrintWorker's static print job and page format, the printPropertiesMap, and the
 * Swing controls themselves. The size, spacing and margin listeners are removed and re-added
 * around every programmatic value change so that one adjustment does not cascade into another.
 * Print and Cancel only record OPTION and hide the dialog; process() gathers the current settings
 * into a fresh map and starts the print or preview.
 */
package com.gallarel.dlog;

import com.gallarel.dlog.printing.NotificationMap;
import com.gallarel.dlog.printing.PrintPreviewPanel;
import com.gallarel.dlog.wizard.JpegQuality;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.Project;
import com.gallarel.printing.MixerMediaSize;
import com.gallarel.printing.PicEventListener;
import com.gallarel.printing.PicWrapper;
import com.gallarel.printing.PrintWorker;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.JpegWizardAction;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.MsgDlgWithCheckBox;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.RunProcess;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.SwingWorkerVariant;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class PrintWizardDialog extends FadeDialog implements PicEventListener, ActionListener {
	
	/**
	 * Extra media sizes in inches, width first, each tied to a MixerMediaSize name. The square
	 * ones from NA_12x12 down to NA_3x3 make up contactSheetSizes, and the rectangular ones join
	 * the platform's letter and 8x10 sizes in standardSizes.
	 */
	public static final MediaSize NA_4x6 = new MediaSize(4.0f, 6.0f, MediaSize.INCH, MixerMediaSize.NA_4x6); //$NON-NLS-1$
	public static final MediaSize NA_3x5 = new MediaSize(3.0f, 5.0f, MediaSize.INCH, MixerMediaSize.NA_3x5); //$NON-NLS-1$
	public static final MediaSize NA_5x8 = new MediaSize(5.0f, 8.0f, MediaSize.INCH, MixerMediaSize.NA_5x8); //$NON-NLS-1$
	public static final MediaSize NA_5x7 = new MediaSize(5.0f, 7.0f, MediaSize.INCH, MixerMediaSize.NA_5x7); //$NON-NLS-1$
	public static final MediaSize NA_12x12 = new MediaSize(12.0f, 12.0f, MediaSize.INCH, MixerMediaSize.SB_12x12); //$NON-NLS-1$
	public static final MediaSize NA_10x10 = new MediaSize(10.0f, 10.0f, MediaSize.INCH, MixerMediaSize.SB_10x10); //$NON-NLS-1$
	public static final MediaSize NA_8x8 = new MediaSize(8.0f, 8.0f, MediaSize.INCH, MixerMediaSize.SB_8x8); //$NON-NLS-1$
	public static final MediaSize NA_6x6 = new MediaSize(6.0f, 6.0f, MediaSize.INCH, MixerMediaSize.SB_6x6); //$NON-NLS-1$
	public static final MediaSize NA_5x5 = new MediaSize(5.0f, 5.0f, MediaSize.INCH, MixerMediaSize.SB_5x5); //$NON-NLS-1$
	public static final MediaSize NA_4x4 = new MediaSize(4.0f, 4.0f, MediaSize.INCH, MixerMediaSize.SB_4x4); //$NON-NLS-1$
	public static final MediaSize NA_3x3 = new MediaSize(3.0f, 3.0f, MediaSize.INCH, MixerMediaSize.SB_3x3); //$NON-NLS-1$
	public static final MediaSize NA_4_25x5_5 = new MediaSize(4.25f, 5.5f, MediaSize.INCH, MixerMediaSize.NA_4_25x5_5); //$NON-NLS-1$
	/**
	 * Result code read by the caller once the dialog is hidden. It is 0 after Print, 2 after
	 * Cancel from a view other than setup, and -1 when the preview button closes the dialog or
	 * nothing was chosen.
	 */
	public int OPTION = -1;
	/**
	 * Read once when the class loads. When it is false, spanCheckBox is never created, so every
	 * use of spanCheckBox is guarded by this flag first.
	 */
	private final static boolean spanningEnabled = FeatureMap.getInstance()
			.get("EnablePrintSpanning");
	/**
	 * Cleared while Cancel restores the setup snapshot. Restoring can flip the orientation radios,
	 * and their handler must not reopen the setup view while this happens.
	 */
	private boolean switchViewEnabled = true;
	/**
	 * Maps each printer name to its service, sorted by name because it is a TreeMap.
	 * getPrinterNames rebuilds it, and onPrinterChanged uses it to turn the combo's selected text
	 * back into a PrintService.
	 */
	protected TreeMap<String, PrintService> printServiceMap;
	/**
	 * Layout state shared with other components, seeded with defaults by createPropertiesMap.
	 * Listeners keep the spacing flags and selected pages current in it, and
	 * calculateImagesAlongEdge reads the spacing flags back from it.
	 */
	protected NotificationMap<String, Object> printPropertiesMap;
	/**
	 * Which view is showing: 0 printer, 1 setup, 2 page selection, 4 welcome. View 3 (summary)
	 * leaves it unchanged. Cancel treats 1 differently from the others.
	 */
	private int currentView;
	private JComboBox printerCombo;
	private JLabel widthLabel;
	private JLabel heightLabel;
	protected JPanel buttonPanel;
	private JPanel printerPanel;
	private JPanel contentPanel;
	protected PageSelectionPanel pageSelectionPanel;

	private JPanel setupPanel;
	DialogHeaderPanel headerPanel;
	ButtonGroup sizeModeGroup;
	private ButtonGroup orientationGroup;
	private JLabel paperSizeLabel;
	JLabel customWidthLabel;
	JLabel customHeightLabel;
	JSpinner customWidthSpinner;
	JSpinner customHeightSpinner;
	private JButton nextButton;
	private JButton backButton;
	protected JButton previewButton;
	protected JButton setupButton;
	protected PrintPreviewPanel previewPanel;
	JComboBox imageSizeCombo;
	private JCheckBox cropCheckBox;
	private JCheckBox spanCheckBox;
	JSpinner verticalSpaceSpinner;
	JSpinner horizontalSpaceSpinner;
	JComboBox imagesPerPageCombo;
	JComboBox layoutCombo;
	JSpinner leftMarginSpinner;
	JSpinner rightMarginSpinner;
	JSpinner topMarginSpinner;
	JSpinner bottomMarginSpinner;
	JLabel leftMarginLabel;
	JLabel rightMarginLabel;
	JLabel topMarginLabel;
	JLabel bottomMarginLabel;
	private JSpinner copiesSpinner;
	private JComboBox resolutionCombo;
	private JRadioButton landscapeButton;
	private JRadioButton portraitButton;
	JPanel cardPanel;
	ThumbnailSlider thumbnailSlider;
	private JSlider qualitySlider;
	private JSpinner qualitySpinner;
	/**
	 * Replaced in process() by the value JpegWizardAction computes from the quality slider before
	 * it is put into the print map.
	 */
	protected Float compression = 0.8f;
	/**
	 * The listener and action instances are kept in fields so the exact same objects can be
	 * removed and re-added around programmatic changes. A new instance could not be removed later.
	 */
	SizeChangeListener sizeListener = new SizeChangeListener();
	SpaceChangeListener spaceListener = new SpaceChangeListener();
	ImagesPerPageAction imagesPerPageAction = new ImagesPerPageAction();
	private RefreshPreviewAction refreshAction = new RefreshPreviewAction();
	MarginChangeListener marginListener = new MarginChangeListener();
	/**
	 * Spinner steps in inches: 1/4 for custom image size, 1/8 for spacing, and 1/100 for margins.
	 * Margin spinners hold Integers, so marginStep goes through PrintWorker.convertToInteger
	 * before use.
	 */
	private static final Float sizeStep = new Float(0.25f);
	private static final Float spaceStep = new Float(0.125f);
	private static final Float marginStep = new Float(0.01f);
	/**
	 * Index 0 is a localized label for the full printable area rather than a MediaSize. Code that
	 * walks this list starts at index 1 or checks instanceof.
	 */
	private final static Object[] standardSizes = { Res
			.get("dialog.print.option.image.full"), MediaSize.NA.LETTER, //$NON-NLS-1$
			MediaSize.NA.NA_8X10, NA_5x8, MediaSize.NA.NA_5X7, NA_4x6,
			NA_4_25x5_5, NA_3x5 };

	/**
	 * Same shape as standardSizes: a full-area label first, then square sizes from largest to
	 * smallest.
	 */
	private final static Object[] contactSheetSizes = { Res
			.get("dialog.print.option.image.full"), NA_12x12, NA_10x10, //$NON-NLS-1$
			NA_8x8, NA_6x6, NA_5x5, NA_4x4, NA_3x3 };

	/**
	 * Index 0 is centered, 1 vertical, 2 horizontal, and 3 custom margins. LayoutAction enables
	 * the margin spinners only for index 3. getPreviewParams and process compare the combo's
	 * selection to these exact String instances with ==, which works because the combo was built
	 * from this array.
	 */
	public static final String[] LAYOUT_OPTIONS = {
			Res.get("dialog.print.center.page"),
			Res.get("dialog.print.center.vertical"),
			Res.get("dialog.print.center.horizontal"),
			Res.get("dialog.print.center.custom") };

	/**
	 * The combo index maps to 50, 100, 200 or 300 in QualityAction, and createPrinterPanel maps
	 * those values back to the index.
	 */
	private final static String[] resolutionOptions = {
			Res.get("dialog.print.resolution.draft"), //$NON-NLS-1$
			Res.get("dialog.print.resolution.good"), //$NON-NLS-1$
			Res.get("dialog.print.resolution.better"), Res.get("dialog.print.resolution.best") }; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Formats inches with two or three decimals and a trailing inch mark, for example 8.5 becomes
	 * 8.50".
	 */
	protected DecimalFormat decimalFormat = new DecimalFormat("#0.00#\""); //$NON-NLS-1$
	protected WizardDialogInterface wizardInterface;
	protected PicWrapper picWrapper;
	/**
	 * The printer properties process started from the Properties button. It is set back to null
	 * when the process has finished, and on Windows it is destroyed if it is still running when
	 * the window closes.
	 */
	private Process printerProcess;
	/**
	 * Starts at 300 so the printer panel preselects the last resolution option; QualityAction
	 * overwrites it.
	 */
	private int resolution;
	private static Logger log = Logger.getLogger(PrintWizardDialog.class);
	/**
	 * These three fields are filled by ResourceInjector.inject at the start of initComponents.
	 * Before that they keep the Java defaults of null and false.
	 */
	@InjectedResource(key = "common.textColor")
	private Color textColor;
	@InjectedResource(key = "Print.allowCustomize")
	private boolean allowCustomize;
	@InjectedResource(key = "Print.showPreviewButton")
	private boolean showPreviewButton;

	/**
	 * The order matters. The labels and properties map must exist before initComponents builds the
	 * printer panel, and PrintWorker's print service must be set up before its print job is read.
	 * The picWrapper calls run only when the wrapper reports it is ok. For envelope projects, the
	 * first page size whose name starts with "Envelope" is selected at the end.
	 */
	public PrintWizardDialog(Frame frame) throws Throwable {
		super(frame, Res.get("dialog.print.title.pages"), true); //$NON-NLS-1$
		this.printerCombo = new JComboBox();
		this.printerCombo.setActionCommand("printerChanged");
		this.paperSizeLabel = new JLabel();
		this.widthLabel = new JLabel();
		this.heightLabel = new JLabel();
		// Set before initComponents so createPrinterPanel preselects the matching resolution
		// entry.
		this.resolution = 300;
		this.printPropertiesMap = createPropertiesMap();
		// Has to run before PrintWorker.getPrintJob is used here and in initComponents.
		PrintWorker.initPrintService();
		this.picWrapper = new PicWrapper();
		if (picWrapper.isOk()) {
			picWrapper.addPicEventListener(this);
			PrintService curPrintService = PrintWorker.getPrintJob()
					.getPrintService();
			if (curPrintService != null) {
				// Gathers printer information (a no-op outside macOS) before the wrapper is told
				// about the printer. onPrinterChanged uses the same order.
				collectMacPrinterInfo(curPrintService.getName());
				picWrapper.printerChanged(curPrintService.getName());
			}
			// Rebuilds the page format from the wrapper's paper size. previewPanel does not exist
			// yet, so previewSize in the map keeps its default here.
			adjustPageFormat();
		}
		printPropertiesMap.put("picWrapper", picWrapper);
		initComponents();
		Project project;
		// The project is fetched only when the wrapper is ok, because of the short-circuit &&. The
		// project variable is assigned inside the condition.
		if (picWrapper.isOk()
				&& (project = Builder.mainDialog.getCommander().getProject())
						.getProjectType() == ProjectDefines.ProjectType.ENVELOPE) {
			int n = picWrapper.getPageSizesCombo().getModel().getSize();
			for (int i = 0; i < n; i++) {
				String elem = (String) picWrapper.getPageSizesCombo()
						.getModel().getElementAt(i);
				// The first matching entry wins, and the return ends the constructor, since
				// nothing else follows the loop.
				if (elem.startsWith("Envelope")) {
					picWrapper.getPageSizesCombo().setSelectedItem(elem);
					return;
				}
			}
		}

	}

	/**
	 * Default layout values, in the units the preview panel reads. Paper width and height are 612
	 * x 792, a letter page in 1/72 inch. The 0.56 inch margins give printableX = 0.56 * 72 = 40.32
	 * and printableWidth = 612 - 2 * 40.32 = 531.36, which is 7.38 inches: the default imageWidth.
	 * Likewise 711.36 / 72 gives the 9.88 inch imageHeight.
	 */
	protected NotificationMap<String, Object> createPropertiesMap() {
		HashMap<String, Object> backingMap = new HashMap<String, Object>();
		backingMap.put("previewSize", new Dimension(310, 400)); //$NON-NLS-1$
		backingMap.put("imageWidth", new Float(7.38f)); //$NON-NLS-1$
		backingMap.put("imageHeight", new Float(9.88f)); //$NON-NLS-1$
		backingMap.put("imageSize", new float[] { 7.38f, 9.88f }); //$NON-NLS-1$
		backingMap.put("paperHeight", new Float(792f)); //$NON-NLS-1$
		backingMap.put("paperWidth", new Float(612f)); //$NON-NLS-1$
		backingMap.put("printableHeight", new Float(711.36f)); //$NON-NLS-1$
		backingMap.put("printableWidth", new Float(531.36f)); //$NON-NLS-1$
		backingMap.put("imagesPerRow", new Integer(1)); //$NON-NLS-1$
		backingMap.put("marginLeft", new Float(0.56f)); //$NON-NLS-1$
		backingMap.put("marginRight", new Float(0.56f)); //$NON-NLS-1$
		backingMap.put("marginTop", new Float(0.56f)); //$NON-NLS-1$
		backingMap.put("marginBottom", new Float(0.56f)); //$NON-NLS-1$
		backingMap.put("printableX", new Float(40.32f)); //$NON-NLS-1$
		backingMap.put("printableY", new Float(40.32f)); //$NON-NLS-1$
		backingMap.put("numRows", new Integer(1)); //$NON-NLS-1$
		backingMap.put("isCropped", Boolean.TRUE); //$NON-NLS-1$
		backingMap.put("imagesPerPage", new Integer(1)); //$NON-NLS-1$
		backingMap.put("lastRowCount", new Integer(1)); //$NON-NLS-1$
		backingMap.put("horizontalSpace", new Float(0.00f)); //$NON-NLS-1$
		backingMap.put("horizontalSpaceEnabled", Boolean.FALSE); //$NON-NLS-1$

		backingMap.put("verticalSpace", new Float(0.00f)); //$NON-NLS-1$
		backingMap.put("verticalSpaceEnabled", Boolean.FALSE); //$NON-NLS-1$
		backingMap.put("isSpanning", Boolean.FALSE); //$NON-NLS-1$
		backingMap.put("layoutCentered", Boolean.TRUE);
		backingMap.put("layoutVertical", Boolean.FALSE);
		backingMap.put("layoutHorizontal", Boolean.FALSE);
		backingMap.put("layoutCustom", Boolean.FALSE);
		backingMap.put("Quality", JpegQuality.DEFAULT_QUALITY);
		backingMap.put("compression", new Float(1));
		backingMap.put("copies", new Integer(1));
		backingMap.put("resolution", new Integer(300));
		// Holds null when the album print size matches no entry in the size lists.
		backingMap.put("albumMediaSize", findMatchingMediaSize());
		return new NotificationMap<String, Object>(backingMap);
	}

	/**
	 * On Windows, closing the window also stops a printer properties process that is still
	 * running. Process.exitValue throws while the process is alive, so the catch branch is the one
	 * that destroys it.
	 */
	@Override
	protected void initDialog() {
		super.initDialog();
		if (Utility.isWindowsOS()) {
			addWindowListener(new WindowAdapter() {
				@Override
				public final void windowClosing(WindowEvent evnt) {
					if (printerProcess != null) {
						try {
							printerProcess.exitValue();
							printerProcess = null;
						} catch (Throwable t) {
							log.debug("Printer properties process not dead, stopping it..."); //$NON-NLS-1$
							printerProcess.destroy();
							printerProcess = null;
						}
					}
				}
			});
		}
	}

	/**
	 * Builds the header, the button panel for the page-selection view, the page list with the
	 * printer panel beside it, and the setup panel. The setup panel is a card panel with "setup"
	 * and "contact" cards plus a live preview. Only the page-selection content is added to the
	 * dialog here; switchView(1) swaps the setup panel in later.
	 */
	protected void initComponents() throws Throwable {
		// Injection must come first, because textColor, allowCustomize and showPreviewButton are
		// read below and in createButtonPanel.
		ResourceInjector.get().inject(this);
		log.debug("Creating header..."); //$NON-NLS-1$
		this.headerPanel = new DialogHeaderPanel(
				Res.get("dialog.print.title.pages"),
				Res.get("dialog.print.header.pages"),
				new ImageIcon(getClass().getResource(
						"/images/dlg/printer.png")));
		getContentPane().add(this.headerPanel, BorderLayout.NORTH);
		// createButtonPanel creates nextButton, setupButton and previewButton on first use, so it
		// must run before WizardDialogInterfaceImpl receives them.
		this.buttonPanel = createButtonPanel(2);
		getContentPane().add(this.buttonPanel, BorderLayout.SOUTH);
		this.wizardInterface = new WizardDialogInterfaceImpl(this.nextButton,
				this.setupButton, this.previewButton);
		// Print stays disabled until the page list reports at least one selected page.
		this.wizardInterface.setNextEnabled(false);
		this.contentPanel = new JPanel(new BorderLayout());
		this.printerPanel = createPrinterPanel(PrintWorker.getPrintJob()
				.getPrintService());
		this.contentPanel.add(this.printerPanel, BorderLayout.EAST);
		this.pageSelectionPanel = new PageSelectionPanel(this.wizardInterface);
		this.pageSelectionPanel.showFlipButtons = FeatureMap.getInstance().get(
				"AllowFlipMirrorInPrint");
		this.pageSelectionPanel.setMinimumSize(this.pageSelectionPanel
				.getPreferredSize());
		this.pageSelectionPanel
				.addPropertyChangeListener(new PropertyChangeListener() {
					@Override
					public final void propertyChange(PropertyChangeEvent evnt) {
						// When the page list finishes loading or its selection changes, Print is
						// enabled only for a non-empty selection and the selected page numbers are
						// copied into the shared map.
						if (evnt.getPropertyName().contentEquals("listComplete")) {
							PrintWizardDialog.this.wizardInterface
									.setNextEnabled(PrintWizardDialog.this.pageSelectionPanel
											.getSelectionCount() != 0);
							PrintWizardDialog.this.printPropertiesMap
									.put("selectedPageNumbers",
											PrintWizardDialog.this.pageSelectionPanel
													.getSelectedPageNumbers());
						}
						if (evnt.getPropertyName().contentEquals("selectionChanged")) {
							PrintWizardDialog.this.wizardInterface
									.setNextEnabled(PrintWizardDialog.this.pageSelectionPanel
											.getSelectionCount() != 0);
							PrintWizardDialog.this.printPropertiesMap
									.put("selectedPageNumbers",
											PrintWizardDialog.this.pageSelectionPanel
													.getSelectedPageNumbers());
						}
					}
				});
		this.printPropertiesMap.put("pageSelectionPanel",
				this.pageSelectionPanel);
		this.contentPanel.add(this.pageSelectionPanel, BorderLayout.CENTER);
		this.setupPanel = new JPanel();
		this.setupPanel.setLayout(new BorderLayout());

		JPanel topPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c;
		JLabel stepOneLabel = createStepLabel(Res
				.get("dialog.print.label.step1"));
		Font labelFont = stepOneLabel.getFont();
		FocusListener inchFocusListener = new InchSuffixFocusListener();
		c = new GridBagConstraints();
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 5, 0);
		topPanel.add(stepOneLabel, c);
		this.sizeModeGroup = new ButtonGroup();
		JRadioButton standardRadio = new JRadioButton(
				Res.get("dialog.print.radio.standard")); //$NON-NLS-1$
		standardRadio.setActionCommand(Res.get("dialog.print.radio.standard")); //$NON-NLS-1$
		this.sizeModeGroup.add(standardRadio);
		// Standard mode starts selected, which matches the custom size controls being created
		// disabled below.
		this.sizeModeGroup.setSelected(standardRadio.getModel(), true);
		standardRadio.addActionListener(this);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 1, 0);
		topPanel.add(standardRadio, c);
		// Orientation SQUARE starts with the square contact-sheet sizes; adjustStandardImageSizes then
		// drops the sizes that don't fit.
		this.imageSizeCombo = ProjectDefines.getOrientation() == ProjectDefines.SQUARE ? new JComboBox(
				contactSheetSizes) : new JComboBox(standardSizes);
		// Replaces the combo's model with the sizes that fit the current printable area and picks
		// the selection.
		adjustStandardImageSizes(this.imageSizeCombo);
		this.imageSizeCombo.setRenderer(new ImageSizeComboBoxRenderer());
		// setAction makes every selection change in the combo run refreshPreview.
		this.imageSizeCombo.setAction(this.refreshAction);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 5, 1, 120);
		topPanel.add(this.imageSizeCombo, c);
		JLabel label = new JLabel(Res.get("dialog.print.label.info")); //$NON-NLS-1$
		Font labelfont = label.getFont();
		label.setFont(labelfont.deriveFont(labelfont.getSize2D() - 1));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 50, 5, 0);
		topPanel.add(label, c);
		final JRadioButton customRadio = new JRadioButton(
				Res.get("dialog.print.radio.custom")); //$NON-NLS-1$
		customRadio.setActionCommand(Res.get("dialog.print.radio.custom")); //$NON-NLS-1$
		this.sizeModeGroup.add(customRadio);
		customRadio.addActionListener(this);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 3;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 8, 0);
		topPanel.add(customRadio, c);
		JPanel sizePanel = new JPanel(new GridBagLayout()); // for width and
		// height labels & spinners
		this.customWidthLabel = new JLabel(Res.get("dialog.print.label.width")); //$NON-NLS-1$
		this.customWidthLabel.setEnabled(false);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(0, 0, 0, 5);
		sizePanel.add(this.customWidthLabel, c);
		// Custom sizes range from 0.25 to 12 inches (the width of NA_12x12) in 0.25 steps and
		// start at 12. The model holds Floats, which getImageSize casts back.
		Float min = new Float(.25); // width spinner
		Float max = new Float(NA_12x12.getX(MediaSize.INCH));
		this.customWidthSpinner = new JSpinner(new SpinnerNumberModel(max, //for
				// width
				// spinner
				min, max, sizeStep));
		JSpinner.NumberEditor widthEditor = new JSpinner.NumberEditor(
				this.customWidthSpinner,
				"#0.00#\""); //$NON-NLS-1$
		this.customWidthSpinner.setEditor(widthEditor);
		this.customWidthSpinner.addChangeListener(this.sizeListener);
		this.customWidthSpinner.setEnabled(false);
		widthEditor.getTextField().addFocusListener(inchFocusListener);
		// Enter commits the typed text at once. The formatted text field sits inside the editor,
		// which sits inside the spinner, hence the two getParent calls. The commit fires the
		// spinner's change listeners.
		widthEditor.getTextField().addKeyListener(new KeyAdapter() {
			@Override
			public final void keyPressed(KeyEvent evnt) {
				try {
					JSpinner spinner = (JSpinner) ((JFormattedTextField) evnt
							.getSource()).getParent().getParent();
					if (evnt.getKeyCode() == KeyEvent.VK_ENTER) {
						spinner.commitEdit();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.ipadx = 10;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 10);
		sizePanel.add(this.customWidthSpinner, c);
		this.customHeightLabel = new JLabel(
				Res.get("dialog.print.label.height")); //$NON-NLS-1$
		this.customHeightLabel.setEnabled(false);
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 0;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(0, 0, 0, 5);
		sizePanel.add(this.customHeightLabel, c);
		min = new Float(.25);
		max = new Float(NA_12x12.getY(MediaSize.INCH));
		this.customHeightSpinner = new JSpinner(
				new SpinnerNumberModel(max, min, max, sizeStep));
		JSpinner.NumberEditor heightEditor = new JSpinner.NumberEditor(
				this.customHeightSpinner,
				"#0.00#\""); //$NON-NLS-1$
		this.customHeightSpinner.setEditor(heightEditor);
		this.customHeightSpinner.addChangeListener(this.sizeListener);
		this.customHeightSpinner.setEnabled(false);
		heightEditor.getTextField().addFocusListener(inchFocusListener);
		heightEditor.getTextField().addKeyListener(new KeyAdapter() {
			@Override
			public final void keyPressed(KeyEvent evnt) {
				try {
					JSpinner spinner = (JSpinner) ((JFormattedTextField) evnt
							.getSource()).getParent().getParent();
					if (evnt.getKeyCode() == KeyEvent.VK_ENTER) {
						spinner.commitEdit();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 0;
		c.ipadx = 10;
		c.anchor = GridBagConstraints.WEST;
		sizePanel.add(this.customHeightSpinner, c);
		// Row 3 is the custom-size row. Each later row uses ++row, so the optional span row shifts
		// everything below it down by one.
		int row = 3;
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 3;
		c.insets = new Insets(0, 0, 8, 0);
		c.anchor = GridBagConstraints.WEST;
		topPanel.add(sizePanel, c);
		this.cropCheckBox = new JCheckBox(
				Res.get("dialog.print.checkbox.crop")); //$NON-NLS-1$
		this.cropCheckBox.addActionListener(this);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = ++row;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 8, 0);
		topPanel.add(this.cropCheckBox, c);
		// The span checkbox exists only when the print spanning feature is on.
		if (spanningEnabled) {
			this.spanCheckBox = new JCheckBox(
					Res.get("dialog.print.checkbox.span")); //$NON-NLS-1$
			this.spanCheckBox.addActionListener(this);
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = ++row;
			c.gridwidth = 2;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 10, 20, 0);
			topPanel.add(this.spanCheckBox, c);
		}

		JLabel stepTwoLabel = createStepLabel(Res
				.get("dialog.print.label.step2")); //$NON-NLS-1$
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = ++row;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 5, 0);
		topPanel.add(stepTwoLabel, c);
		this.orientationGroup = new ButtonGroup();
		this.landscapeButton = new JRadioButton(
				Res.get("dialog.print.radio.landscape")); //$NON-NLS-1$
		this.landscapeButton.addActionListener(this);
		this.orientationGroup.add(this.landscapeButton);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = ++row;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 20, 0);
		topPanel.add(this.landscapeButton, c);
		this.portraitButton = new JRadioButton(
				Res.get("dialog.print.radio.portrait")); //$NON-NLS-1$
		this.portraitButton.addActionListener(this);
		this.orientationGroup.add(this.portraitButton);
		// Portrait is selected first, and landscape replaces it when the current page format is
		// already landscape. ButtonGroup.setSelected does not fire the radios' action listeners.
		this.orientationGroup.setSelected(this.portraitButton.getModel(), true);
		if (PrintWorker.getPageFormat().getOrientation() == PageFormat.LANDSCAPE) {
			this.orientationGroup.setSelected(this.landscapeButton.getModel(),
					true);
		}
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 20, 0);
		topPanel.add(this.portraitButton, c);

		JLabel stepThreeLabel = createStepLabel(Res
				.get("dialog.print.label.step3")); //$NON-NLS-1$
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = ++row;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 5, 0);
		topPanel.add(stepThreeLabel, c);
		// Starts with the single choice 1; updateImagesPerPageChoices refills it whenever sizes,
		// spacing or margins change.
		this.imagesPerPageCombo = new JComboBox(new Integer[] { new Integer(1) });
		this.imagesPerPageCombo.setAction(this.imagesPerPageAction);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = ++row;
		c.gridwidth = 1;
		c.ipadx = 15;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 5, 0);
		topPanel.add(this.imagesPerPageCombo, c);
		JButton contactSheetButton = new JButton(
				Res.get("PrintWizardDialog.ContactSheet"));
		// Switches to the contact-sheet card and marks the custom size radio through the group
		// model. Selecting through the model does not run this dialog's actionPerformed for that
		// radio.
		contactSheetButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sizeModeGroup.setSelected(customRadio.getModel(), true);
				((CardLayout) cardPanel.getLayout()).show(cardPanel, "contact");
			}

		});
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(0, 10, 5, 15);
		topPanel.add(contactSheetButton, c);
		JPanel spacePanel = new JPanel(new GridBagLayout()); // for the spacing
		// labels & spinners
		JLabel verticalLabel = new JLabel(Res.get("dialog.print.space.vertical")); //$NON-NLS-1$
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 5, 0);
		spacePanel.add(verticalLabel, c);
		// max is now the 12 inch height from the custom height spinner, so spacing starts at 0
		// with that upper bound in 1/8 inch steps. switchView(1) narrows the bound to the
		// printable area.
		this.verticalSpaceSpinner = new JSpinner(new SpinnerNumberModel(
				PrintWorker.ZERO, PrintWorker.ZERO, max, spaceStep));
		JSpinner.NumberEditor verticalSpaceEditor = new JSpinner.NumberEditor(
				this.verticalSpaceSpinner,
				"#0.00#\""); //$NON-NLS-1$
		this.verticalSpaceSpinner.setEditor(verticalSpaceEditor);
		this.verticalSpaceSpinner.addChangeListener(this.spaceListener);
		verticalSpaceEditor.getTextField().addFocusListener(
				inchFocusListener);
		verticalSpaceEditor.getTextField().addKeyListener(new KeyAdapter() {
			@Override
			public final void keyPressed(KeyEvent evnt) {
				try {
					JSpinner spinner = (JSpinner) ((JFormattedTextField) evnt
							.getSource()).getParent().getParent();
					if (evnt.getKeyCode() == KeyEvent.VK_ENTER) {
						spinner.commitEdit();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(0, 0, 5, 5);
		spacePanel.add(this.verticalSpaceSpinner, c);
		JLabel horizontalLabel = new JLabel(Res.get("dialog.print.space.horizontal")); //$NON-NLS-1$
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST;
		spacePanel.add(horizontalLabel, c);
		this.horizontalSpaceSpinner = new JSpinner(new SpinnerNumberModel(
				PrintWorker.ZERO, PrintWorker.ZERO, max, spaceStep));
		JSpinner.NumberEditor horizontalSpaceEditor = new JSpinner.NumberEditor(
				this.horizontalSpaceSpinner,
				"#0.00#\""); //$NON-NLS-1$
		this.horizontalSpaceSpinner.setEditor(horizontalSpaceEditor);
		this.horizontalSpaceSpinner.addChangeListener(this.spaceListener);
		horizontalSpaceEditor.getTextField().addFocusListener(
				inchFocusListener);
		horizontalSpaceEditor.getTextField().addKeyListener(new KeyAdapter() {
			@Override
			public final void keyPressed(KeyEvent evnt) {
				try {
					JSpinner spinner = (JSpinner) ((JFormattedTextField) evnt
							.getSource()).getParent().getParent();
					if (evnt.getKeyCode() == KeyEvent.VK_ENTER) {
						spinner.commitEdit();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(0, 0, 0, 5);
		spacePanel.add(this.horizontalSpaceSpinner, c);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = ++row;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 25, 20, 0);
		topPanel.add(spacePanel, c);
		JLabel stepFourLabel = createStepLabel(Res
				.get("dialog.print.label.step4")); //$NON-NLS-1$
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = ++row;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 5, 0);
		topPanel.add(stepFourLabel, c);
		this.layoutCombo = new JComboBox(LAYOUT_OPTIONS);
		this.layoutCombo.setAction(new LayoutAction());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = ++row;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 5, 0);
		topPanel.add(this.layoutCombo, c);
		JPanel marginPanel = new JPanel(new GridBagLayout());// main
		// margins
		// panel
		this.leftMarginLabel = new JLabel(Res.get("Item_Left"));
		this.leftMarginLabel.setFont(labelFont);
		this.leftMarginLabel.setEnabled(false);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 0, 0, 2);
		marginPanel.add(this.leftMarginLabel, c);
		// Margin spinners use Integer models (values converted by PrintWorker.convertToInteger)
		// and MarginNumberEditor displays them as inches. The bounds set here are temporary;
		// adjustMargins replaces them below.
		Integer leftMax = PrintWorker.convertToInteger(max);
		this.leftMarginSpinner = new JSpinner();
		SpinnerNumberModel leftModel = (SpinnerNumberModel) this.leftMarginSpinner
				.getModel();
		leftModel.setMinimum(PrintWorker.convertToInteger(PrintWorker.ZERO));
		leftModel.setMaximum(leftMax);
		leftModel.setValue(PrintWorker.convertToInteger(PrintWorker.ZERO));
		leftModel.setStepSize(PrintWorker.convertToInteger(marginStep));
		MarginNumberEditor leftEditor = new MarginNumberEditor(this.leftMarginSpinner);
		this.leftMarginSpinner.setEditor(leftEditor);
		this.leftMarginSpinner.addChangeListener(this.marginListener);
		this.leftMarginSpinner.setEnabled(false);
		leftEditor.getTextField().addFocusListener(inchFocusListener);
		leftEditor.getTextField().addKeyListener(new KeyAdapter() {
			@Override
			public final void keyPressed(KeyEvent evnt) {
				try {
					JSpinner spinner = (JSpinner) ((JFormattedTextField) evnt
							.getSource()).getParent().getParent();
					if (evnt.getKeyCode() == KeyEvent.VK_ENTER) {
						spinner.commitEdit();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		marginPanel.add(this.leftMarginSpinner, c);
		this.rightMarginSpinner = new JSpinner();
		SpinnerNumberModel rightModel = (SpinnerNumberModel) this.rightMarginSpinner
				.getModel();
		Integer rightMax = PrintWorker.convertToInteger(max);
		rightModel.setMinimum(PrintWorker.convertToInteger(PrintWorker.ZERO));
		rightModel.setMaximum(rightMax);
		rightModel.setValue(PrintWorker.convertToInteger(PrintWorker.ZERO));
		rightModel.setStepSize(PrintWorker.convertToInteger(marginStep));
		MarginNumberEditor rightEditor = new MarginNumberEditor(
				this.rightMarginSpinner);
		this.rightMarginSpinner.setEditor(rightEditor);
		this.rightMarginSpinner.addChangeListener(this.marginListener);
		this.rightMarginSpinner.setEnabled(false);
		rightEditor.getTextField().addFocusListener(inchFocusListener);
		rightEditor.getTextField().addKeyListener(new KeyAdapter() {
			@Override
			public final void keyPressed(KeyEvent evnt) {
				try {
					JSpinner spinner = (JSpinner) ((JFormattedTextField) evnt
							.getSource()).getParent().getParent();
					if (evnt.getKeyCode() == KeyEvent.VK_ENTER) {
						spinner.commitEdit();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 0;
		marginPanel.add(this.rightMarginSpinner, c);
		this.rightMarginLabel = new JLabel(Res.get("Item_Right")); //$NON-NLS-1$
		this.rightMarginLabel.setFont(labelFont);
		this.rightMarginLabel.setEnabled(false);
		c = new GridBagConstraints();
		c.gridx = 4;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 4, 0, 0);
		marginPanel.add(this.rightMarginLabel, c);
		// top margin
		JPanel tbPanel = new JPanel(new GridBagLayout()); // nested panel for
		// top and
		// bottom
		// margins
		this.topMarginSpinner = new JSpinner();
		SpinnerNumberModel topModel = (SpinnerNumberModel) this.topMarginSpinner
				.getModel();
		Integer topMax = PrintWorker.convertToInteger(max);
		topModel.setMinimum(PrintWorker.convertToInteger(PrintWorker.ZERO));
		topModel.setMaximum(topMax);
		topModel.setValue(PrintWorker.convertToInteger(PrintWorker.ZERO));
		topModel.setStepSize(PrintWorker.convertToInteger(marginStep));
		MarginNumberEditor topEditor = new MarginNumberEditor(this.topMarginSpinner);
		this.topMarginSpinner.setEditor(topEditor);
		this.topMarginSpinner.addChangeListener(this.marginListener);
		this.topMarginSpinner.setEnabled(false);
		topEditor.getTextField().addFocusListener(inchFocusListener);
		topEditor.getTextField().addKeyListener(new KeyAdapter() {
			@Override
			public final void keyPressed(KeyEvent evnt) {
				try {
					JSpinner spinner = (JSpinner) ((JFormattedTextField) evnt
							.getSource()).getParent().getParent();
					if (evnt.getKeyCode() == KeyEvent.VK_ENTER) {
						spinner.commitEdit();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(0, 0, 5, 0);
		tbPanel.add(this.topMarginSpinner, c);
		this.topMarginLabel = new JLabel(Res.get("Item_Top")); //$NON-NLS-1$
		this.topMarginLabel.setFont(labelFont);
		this.topMarginLabel.setEnabled(false);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 0, 2, 0);
		tbPanel.add(this.topMarginLabel, c);
		// bottom margin
		this.bottomMarginSpinner = new JSpinner();
		SpinnerNumberModel bottomModel = (SpinnerNumberModel) this.bottomMarginSpinner
				.getModel();
		Integer bottomMax = PrintWorker.convertToInteger(max);
		bottomModel
				.setMinimum(PrintWorker.convertToInteger(PrintWorker.ZERO));
		bottomModel.setMaximum(bottomMax);
		bottomModel.setValue(PrintWorker.convertToInteger(PrintWorker.ZERO));
		bottomModel.setStepSize(PrintWorker.convertToInteger(marginStep));
		MarginNumberEditor bottomEditor = new MarginNumberEditor(
				this.bottomMarginSpinner);
		this.bottomMarginSpinner.setEditor(bottomEditor);
		this.bottomMarginSpinner.addChangeListener(this.marginListener);
		this.bottomMarginSpinner.setEnabled(false);
		bottomEditor.getTextField().addFocusListener(inchFocusListener);
		bottomEditor.getTextField().addKeyListener(new KeyAdapter() {
			@Override
			public final void keyPressed(KeyEvent evnt) {
				try {
					JSpinner spinner = (JSpinner) ((JFormattedTextField) evnt
							.getSource()).getParent().getParent();
					if (evnt.getKeyCode() == KeyEvent.VK_ENTER) {
						spinner.commitEdit();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		tbPanel.add(this.bottomMarginSpinner, c);
		this.bottomMarginLabel = new JLabel(Res.get("Item_Bottom")); //$NON-NLS-1$
		this.bottomMarginLabel.setFont(labelFont);
		this.bottomMarginLabel.setEnabled(false);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 3;
		c.insets = new Insets(2, 0, 0, 0);
		tbPanel.add(this.bottomMarginLabel, c);
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 0;
		c.insets = new Insets(0, 5, 0, 5);
		marginPanel.add(tbPanel, c);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = ++row;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 30, 5, 0);
		topPanel.add(marginPanel, c);
		// Runs after all four margin spinners exist, so their ranges and values come from the
		// current page format.
		adjustMargins();// for initial values;
		JPanel gutterPanel = new JPanel(new GridBagLayout());
		JCheckBox gutterCheckBox = new JCheckBox(
				Res.get("dialog.print.checkbox.gutter")); //$NON-NLS-1$
		gutterCheckBox.setEnabled(false);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(3, 0, 5, 5);
		gutterPanel.add(gutterCheckBox, c);
		gutterPanel.setVisible(false);
		JSpinner gutterSpinner = new JSpinner();
		gutterSpinner.setEnabled(false);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.ipadx = 20;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 5, 5);
		gutterPanel.add(gutterSpinner, c);
		JLabel gutterLabel = new JLabel(Res.get("dialog.print.label.inch")); //$NON-NLS-1$
		gutterLabel.setEnabled(false);
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 5, 0);
		gutterPanel.add(gutterLabel, c);
		JRadioButton facingRightButton = new JRadioButton(
				Res.get("dialog.print.radio.facing.right")); //$NON-NLS-1$
		facingRightButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		facingRightButton.setEnabled(false);
		facingRightButton.setMargin(new Insets(0, 0, 0, 0));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 5, 0);
		gutterPanel.add(facingRightButton, c);
		JRadioButton facingLeftButton = new JRadioButton(
				Res.get("dialog.print.radio.facing.left")); //$NON-NLS-1$
		facingLeftButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		facingLeftButton.setEnabled(false);
		facingLeftButton.setMargin(new Insets(0, 0, 0, 0));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 0);
		gutterPanel.add(facingLeftButton, c);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = ++row;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 0.5;
		c.weighty = 0.5;
		c.insets = new Insets(0, 30, 0, 0);
		topPanel.add(gutterPanel, c);

		// Holds the "setup" card (sizes, orientation, layout, margins) and the "contact" card
		// (thumbnail size). The contact-sheet button and the contact card's back button switch
		// between them.
		this.cardPanel = new JPanel(new CardLayout());
		this.cardPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager
						.getColor("controlShadow")), BorderFactory
						.createEmptyBorder(10, 15, 10, 15)));

		this.cardPanel.add(topPanel, "setup");
		JPanel contactPanel = new JPanel(new GridBagLayout());
		JLabel titleLabel = createStepLabel(Res
				.get("PrintWizardDialog.ThumbnailSize")); //$NON-NLS-1$
		c = new GridBagConstraints();
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 5, 0);
		contactPanel.add(titleLabel, c);
		JLabel sizeLabel = new JLabel(Res.get("PrintWizardDialog.Size"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.insets = new Insets(0, 10, 0, 0);
		contactPanel.add(sizeLabel, c);
		// Values are stored in hundredths of an inch, so the slider runs from 150 to 400. Major
		// ticks every 50 mean half-inch steps, and snapping keeps the value on them.
		this.thumbnailSlider = new ThumbnailSlider(1.5f, 4.0f, 1.5f);
		this.thumbnailSlider.setMajorTickSpacing(50);
		this.thumbnailSlider.setPaintTicks(true);
		this.thumbnailSlider.setSnapToTicks(true);
		// Label keys are slider values in hundredths, so 250 is labelled 2.5".
		Hashtable labelTable = new Hashtable();
		labelTable.put(new Integer(400), new JLabel("4.0\""));
		labelTable.put(new Integer(350), new JLabel("3.5\""));
		labelTable.put(new Integer(300), new JLabel("3.0\""));
		labelTable.put(new Integer(250), new JLabel("2.5\""));
		labelTable.put(new Integer(200), new JLabel("2.0\""));
		labelTable.put(new Integer(150), new JLabel("1.5\""));
		this.thumbnailSlider.setLabelTable(labelTable);
		this.thumbnailSlider.setPaintLabels(true);
		this.thumbnailSlider.setForeground(this.textColor);
		this.thumbnailSlider.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				thumbnailSlider.setToolTipText(Float.toString(thumbnailSlider
						.getInches()));
			}
		});
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST;
		contactPanel.add(this.thumbnailSlider, c);
		// A local button for the contact card only. It is not the backButton field used by the
		// wizard's button bar.
		JButton backButton = new JButton(Res.get("PrintWizardDialog.Back"),
				new ImageIcon(getClass().getResource(
						"/images/dlg/leftarrow.png")));
		backButton.addActionListener(new ActionListener() {
			@Override
			public final void actionPerformed(ActionEvent evnt) {
				((CardLayout) cardPanel.getLayout()).show(cardPanel, "setup");
			}
		});
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridwidth = 2;
		c.weightx = 0.5;
		c.weighty = 0.5;
		c.insets = new Insets(20, 0, 0, 0);
		contactPanel.add(backButton, c);
		this.cardPanel.add(contactPanel, "contact");
		this.setupPanel.add(this.cardPanel, BorderLayout.WEST);

		// The preview is redrawn from getPreviewParams on every layout change, and previewSize is
		// only pushed into the map once this panel exists.
		this.previewPanel = new PrintPreviewPanel(this.wizardInterface,
				this.pageSelectionPanel);
		this.previewPanel
				.setBorder(BorderFactory.createCompoundBorder(BorderFactory
						.createMatteBorder(0, 1, 0, 0, Color.WHITE),
						BorderFactory.createEmptyBorder(10, 10, 0, 10)));
		this.setupPanel.add(this.previewPanel, BorderLayout.CENTER);

		getContentPane().add(this.contentPanel, BorderLayout.CENTER);

		// The page-selection content is what is shown first, so Cancel from here closes the dialog
		// instead of restoring setup edits.
		this.currentView = 2;
		pack();
		setLocationRelativeTo(getParent());
		setResizable(false);

	}

	/**
	 * Handles the actions of the dialog's buttons, radio buttons, check boxes
	 * and the printer combo.
	 */
	public void actionPerformed(ActionEvent evnt) {
		// Outside the setup view, Cancel closes the dialog with OPTION 2. In setup, it returns to
		// page selection and restores the snapshot recorded when setup opened. switchView queues
		// its own work, so the restore runs before the view actually changes, and
		// switchViewEnabled stays false during the restore.
		if (evnt.getActionCommand().equals(Res.get("Cancel"))) {
			if (this.currentView != 1) {
				this.OPTION = 2;
				setVisible(false);
				return;
			}
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public final void run() {
					PrintWizardDialog.this.switchView(2);
					PrintWizardDialog.this.switchViewEnabled = false;
					Utility
							.applyLastStateSnapshot(PrintWizardDialog.this.setupPanel);
					PrintWizardDialog.this.switchViewEnabled = true;
				}
			});
		} else if (evnt.getActionCommand().equals("Pages"))
			switchView(2);
		else if (evnt.getActionCommand().equals("Printer"))
			switchView(0);
		else if (evnt.getActionCommand().equals("Summary"))
			switchView(3);
		else if (evnt.getActionCommand().equals("Welcome")) {
			// The Pages, Printer, Summary and Welcome commands come from the button commands that
			// createButtonPanel assigns for each view.
			switchView(4);
		} else if (evnt.getActionCommand().equals(Res.get("Print"))) {
			this.OPTION = 0;
			setVisible(false);
		} else if (evnt.getActionCommand().equals(
				Res.get("dialog.print.button.setup"))) { //$NON-NLS-1$
			// The setup panel's state is recorded before it opens, so Cancel in setup can put
			// every control back.
			Utility.recordStateSnapshot(this.setupPanel);
			switchView(1);
		} else if (evnt.getActionCommand().equals(
				Res.get("dialog.print.radio.landscape"))) { //$NON-NLS-1$
			// PageFormat.LANDSCAPE is 0, so this acts only when the orientation actually changes.
			// Margins are recomputed for the rotated page, and setup is re-entered so sizes,
			// spacing limits and the preview follow the new orientation.
			PageFormat format = PrintWorker.getPageFormat();
			if (format.getOrientation() != 0) {
				format.setOrientation(PageFormat.LANDSCAPE);
				adjustMargins();
				if (this.switchViewEnabled)
					switchView(1);
			}
		} else if (evnt.getActionCommand().equals(
				Res.get("dialog.print.radio.portrait"))) { //$NON-NLS-1$
			// PageFormat.PORTRAIT is 1; the same steps as the landscape branch in the other
			// direction.
			PageFormat format = PrintWorker.getPageFormat();
			if (format.getOrientation() != 1) {
				format.setOrientation(PageFormat.PORTRAIT);
				adjustMargins();
				if (this.switchViewEnabled)
					switchView(1);
			}
		} else if (evnt.getActionCommand().equals(
				Res.get("dialog.print.radio.standard"))) { //$NON-NLS-1$
			// Standard mode enables the size combo and disables the custom controls. Images per
			// page goes back to 1 with its action removed, so the preview is refreshed once by
			// refreshPreview and not also by the combo.
			this.imageSizeCombo.setEnabled(true);
			this.customWidthLabel.setEnabled(false);
			this.customWidthSpinner.setEnabled(false);
			this.customHeightLabel.setEnabled(false);
			this.customHeightSpinner.setEnabled(false);
			adjustStandardImageSizes(this.imageSizeCombo);
			this.imagesPerPageCombo.removeActionListener(this.imagesPerPageAction);
			this.imagesPerPageCombo.setSelectedIndex(0);
			this.imagesPerPageCombo.addActionListener(this.imagesPerPageAction);
			refreshPreview();
		} else if (evnt.getActionCommand().equals(
				Res.get("dialog.print.radio.custom"))) { //$NON-NLS-1$
			// Custom mode enables the width and height spinners and lets adjustCustomImageSize fit
			// their values to the printable area before images per page is reset.
			this.imageSizeCombo.setEnabled(false);
			this.customWidthLabel.setEnabled(true);
			this.customWidthSpinner.setEnabled(true);
			this.customHeightLabel.setEnabled(true);
			this.customHeightSpinner.setEnabled(true);
			adjustCustomImageSize();
			this.imagesPerPageCombo.removeActionListener(this.imagesPerPageAction);
			this.imagesPerPageCombo.setSelectedIndex(0);
			this.imagesPerPageCombo.addActionListener(this.imagesPerPageAction);
			refreshPreview();
		} else if (evnt.getActionCommand().equals(
				Res.get("dialog.print.checkbox.crop"))) { //$NON-NLS-1$
			// Crop and span cannot both be on: ticking crop clears span here, and ticking span
			// clears crop in the next branch.
			if (spanningEnabled && this.cropCheckBox.isSelected()
					&& this.spanCheckBox.isSelected()) {
				this.spanCheckBox.setSelected(false);
			}
			this.previewPanel.updatePreview(getContentPane(),
					getPreviewParams());
		} else if (evnt.getActionCommand().equals(
				Res.get("dialog.print.checkbox.span"))) { //$NON-NLS-1$
			if (spanningEnabled && this.cropCheckBox.isSelected()
					&& this.spanCheckBox.isSelected()) {
				this.cropCheckBox.setSelected(false);
			}
			this.previewPanel.updatePreview(getContentPane(),
					getPreviewParams());
		} else if (evnt.getActionCommand().equals(Res.get("Item_PrintSetup"))) { //$NON-NLS-1$
			// Runs the printer's page setup off the event thread. If it succeeds, the size labels
			// are refreshed and the orientation radio is synced with the new format. Their
			// listeners are removed meanwhile, so the sync does not re-run the orientation
			// branches. Margins are then recomputed, with the glass pane shown during the update.
			SwingWorkerVariant worker = new SwingWorkerVariant(
					this.contentPanel) {
				private boolean pageSetupOk = false;

				public void doNonUILogic() throws RuntimeException {
					this.pageSetupOk = PrintWorker.pageSetup();
				}

				public void doUIUpdateLogic() throws RuntimeException {
					if (this.pageSetupOk) {
						getGlassPane().setVisible(true);
						PrintWizardDialog.this.updateSizeLabels();
						PrintWizardDialog.this.landscapeButton
								.removeActionListener(PrintWizardDialog.this);
						PrintWizardDialog.this.portraitButton
								.removeActionListener(PrintWizardDialog.this);
						if (PrintWorker.getPageFormat().getOrientation() == PageFormat.PORTRAIT)
							PrintWizardDialog.this.orientationGroup
									.setSelected(
											PrintWizardDialog.this.portraitButton
													.getModel(), true);
						else {
							PrintWizardDialog.this.orientationGroup
									.setSelected(
											PrintWizardDialog.this.landscapeButton
													.getModel(), true);
						}
						PrintWizardDialog.this.landscapeButton
								.addActionListener(PrintWizardDialog.this);
						PrintWizardDialog.this.portraitButton
								.addActionListener(PrintWizardDialog.this);

						PrintWizardDialog.this.adjustMargins();
						getGlassPane().setVisible(false);
					}
				}

			};
			worker.start();
		} else if (evnt.getSource() == this.previewButton) {
			SwingWorkerVariant worker = new SwingWorkerVariant(
					getContentPane()) {
				protected void doNonUILogic() throws RuntimeException {
					PrintWizardDialog.this.process(true);
				}

				protected void doUIUpdateLogic() throws RuntimeException {
				}
			};
			worker.start();
			OPTION = -1;
			setVisible(false);
		} else if (evnt.getActionCommand().contentEquals("printerChanged"))
			onPrinterChanged(evnt);
		else if (evnt.getActionCommand().contentEquals(Res.get("Item_Properties")))
			propertiesButtonActionPerformed(evnt);
	}

	/**
	 * pageSizeChanged and borderlessChanged are wrapper callbacks; both rebuild the page format
	 * from the wrapper's paper size and borderless setting.
	 */
	public void pageSizeChanged() {
		adjustPageFormat();
	}

	public void borderlessChanged() {
		adjustPageFormat();
	}

	public void mediaTypeChanged() {
		// The alert is tied to one media type value that differs by platform. It is shown later
		// through invokeLater so the callback returns first.
		if (picWrapper.getMediaType() == (Utility.isMacOS() ? 76 : 335)) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					new MsgDlgWithCheckBox(PrintWizardDialog.this, Res
							.get("dialog.print.cd.premium.alert"), Res
							.get("dialog.print.cd.premium.alert.title"),
							"PremiumCDPrintKey", false, 400);
				}
			});
		}
		// The null checks cover callbacks that arrive from the constructor before initComponents
		// has built these components.
		if (this.setupButton != null && this.pageSelectionPanel != null)
			this.setupButton
					.setEnabled(this.pageSelectionPanel.getSelectionCount() != 0);
	}

	/**
	 * A wrapper callback that needs no action here.
	 */
	public void numberOfCopiesChanged() {
	}

	protected void adjustPageFormat() {
		// Only printers the wrapper supports drive the page format from its paper size; for others
		// the current format is kept.
		if (!picWrapper.isSupportedPrinter()) {
			return;
		}
		PrinterJob job = PrintWorker.getPrintJob();
		PageFormat oldFormat = PrintWorker.getPageFormat();
		// Starts from the job's default page for the old format. The paper is then replaced with
		// the wrapper's size, converted by PrintWorker.convertToPixels, and the imageable area
		// covers the whole sheet.
		PageFormat newFormat = job.defaultPage(oldFormat);
		Paper paper = new Paper();
		paper.setSize(
				PrintWorker.convertToPixels((float) picWrapper.getPaperWidth()),
				PrintWorker.convertToPixels((float) picWrapper
						.getPaperHeight()));
		paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
		newFormat.setPaper(paper);
		// Without borderless printing, validatePage shrinks the imageable area to what the printer
		// can reach. With it, the full-sheet area set just above is kept.
		if (!picWrapper.getBorderlessCheck(null).isSelected()) {
			newFormat = job.validatePage(newFormat);
		}
		// Keeps the user's orientation, because the validated or default page may come back with
		// another one.
		newFormat.setOrientation(oldFormat.getOrientation());
		PrintWorker.setPageFormat(newFormat);
		if (this.previewPanel != null)
			this.printPropertiesMap.put("previewSize", getPreviewSize());
		Project project;
		// Envelope projects switch to the last layout option (custom margins). setSelectedIndex
		// runs LayoutAction, which enables the margin spinners. layoutCombo is null when this runs
		// from the constructor.
		if ((project = Builder.mainDialog.getCommander().getProject())
				.getProjectType() == ProjectDefines.ProjectType.ENVELOPE
				&& layoutCombo != null) {
			layoutCombo.setSelectedIndex(LAYOUT_OPTIONS.length - 1);
			adjustMargins();
		}
	}

	/**
	 * removeSizeListeners and addSizeListeners are always used as a pair around programmatic
	 * changes to the custom size spinners.
	 */
	final void removeSizeListeners() {
		this.customWidthSpinner.removeChangeListener(this.sizeListener);
		this.customHeightSpinner.removeChangeListener(this.sizeListener);
	}

	final void addSizeListeners() {
		this.customWidthSpinner.addChangeListener(this.sizeListener);
		this.customHeightSpinner.addChangeListener(this.sizeListener);
	}

	/**
	 * Rebuilds the size list for the current printable area in inches, with width and height
	 * swapped in landscape. It starts from contactSheetSizes when the aspect ratio is 1, and from
	 * standardSizes otherwise. Each size that does not fit is removed. The album size
	 * (getMaxPrintSize divided by 300) is appended as an "Album Size" entry when no examined entry
	 * equals it. Finally a selection is restored or chosen.
	 */
	public void adjustStandardImageSizes(JComboBox standardImageCB) {
		MediaPrintableArea available = null;
		float pWidth = 0.0F;
		float pHeight = 0.0F;
		Object pastSelection = standardImageCB.getSelectedItem();
		// determine printable area according to current settings
		PageFormat pf = PrintWorker.getPageFormat();
		// The printable area depends on the wrapper's borderless checkbox.
		available = PrintWorker.getPrintableArea(picWrapper.getBorderlessCheck(
				null).isSelected());
		pWidth = available.getWidth(MediaPrintableArea.INCH);
		pHeight = available.getHeight(MediaPrintableArea.INCH);
		if (pf.getOrientation() == PageFormat.LANDSCAPE) {
			pWidth = available.getHeight(MediaPrintableArea.INCH);
			pHeight = available.getWidth(MediaPrintableArea.INCH);
		}
		log.debug(pWidth);
		log.debug(pHeight);
		DefaultComboBoxModel comboModel;
		if (ProjectDefines.getAspectRatio() == 1) {
			comboModel = new DefaultComboBoxModel(contactSheetSizes);
		} else {
			comboModel = new DefaultComboBoxModel(standardSizes);
		}
		Dimension defaultSize = ProjectDefines.getMaxPrintSize();
		float albumMaxX = defaultSize.width / 300f;
		float albumMaxY = defaultSize.height / 300f;
		// With an aspect ratio above 1 the album dimensions are swapped, so the album comparison
		// and the fit test below use the same axis order.
		if (ProjectDefines.getAspectRatio() > 1) {
			float temp = albumMaxX;
			albumMaxX = albumMaxY;
			albumMaxY = temp;
		}
		boolean albumOptionIsInList = false;

		// Index 0 is the full-area label, so the walk starts at 1.
		for (int size = 1; size < comboModel.getSize(); size++) {
			// default for size > 0 is scale for full
			MediaSize current = (MediaSize) comboModel.getElementAt(size);
			log.debug("Checking if standard media size "
					+ current.toString(MediaSize.INCH, "in.")
					+ " will fit in print area...");
			// For an aspect ratio above 1 each size is tested rotated: its width against the
			// printable height and its height against the printable width. For example, 8x10 on a
			// 10.5 x 8 printable landscape area fits because 8 <= 8 and 10 <= 10.5.
			if (ProjectDefines.getAspectRatio() > 1) {
				if (current.getX(MediaSize.INCH) > pHeight
						|| current.getY(MediaSize.INCH) > pWidth) {
					log
							.debug("It will not, removing from standard size list...");
					// The post-decrement makes the loop look at the same index again, which now
					// holds the next entry.
					comboModel.removeElementAt(size--);
				}
			} else {
				if (current.getX(MediaSize.INCH) > pWidth
						|| current.getY(MediaSize.INCH) > pHeight) {
					log
							.debug("It will not, removing from standard size list...");
					comboModel.removeElementAt(size--);
				}
			}
			// The match needs exact float equality. For example, an album of 2400 x 3000 gives 8.0
			// x 10.0, which equals NA_8X10.
			if (current.getX(MediaSize.INCH) == albumMaxX
					&& current.getY(MediaSize.INCH) == albumMaxY) {
				albumOptionIsInList = true;
			}
		}
		// The added album entry also becomes the previous selection, so it ends up selected below.
		if (!albumOptionIsInList) {
			MixerMediaSize customMixer = new MixerMediaSize("Album Size");
			MediaSize albumSize = new MediaSize(albumMaxX, albumMaxY,
					MediaSize.INCH, customMixer);
			comboModel.addElement(albumSize);
			pastSelection = albumSize;
		}
		standardImageCB.setModel(comboModel);
		log.debug("size combo count: " + comboModel.getSize());
		// A previous MediaSize stays selected if it is still in the list past index 0; otherwise
		// the full-area entry is chosen. If the previous selection was the full label or null, the
		// size matching the album is selected, when there is one.
		if (pastSelection instanceof MediaSize) {
			int checkIndex = comboModel.getIndexOf(pastSelection);
			if (checkIndex > 0) {
				standardImageCB.setSelectedItem(pastSelection);
			} else {
				standardImageCB.setSelectedIndex(0);
			}
		} else {
			MediaSize matchingSize = findMatchingMediaSize();
			if (matchingSize != null) {
				standardImageCB.setSelectedItem(matchingSize);
			}
		}
	}

	/**
	 * Caps the custom width and height spinners at the printable area, swapped in landscape. It
	 * resets a value when the value exceeds its cap or the spinner is disabled, that is, when not
	 * in custom mode. The reset value is the album's matching size if that is smaller than the
	 * cap, and the cap otherwise. For example, a disabled width spinner on a 7.5 inch printable
	 * width with a matching 5x7 album gets 5.0.
	 */
	protected void adjustCustomImageSize() {
		MediaSize size;
		float pWidth = 0.0F;
		float pHeight = 0.0F;
		// determine printable area according to current settings
		PageFormat pf = PrintWorker.getPageFormat();
		MediaPrintableArea available = PrintWorker.getPrintableArea(picWrapper
				.getBorderlessCheck(null).isSelected());
		pWidth = available.getWidth(MediaPrintableArea.INCH);
		pHeight = available.getHeight(MediaPrintableArea.INCH);
		if (pf.getOrientation() == PageFormat.LANDSCAPE) {
			pWidth = available.getHeight(MediaPrintableArea.INCH);
			pHeight = available.getWidth(MediaPrintableArea.INCH);
		}
		size = findMatchingMediaSize();
		// The size listener would otherwise run updateImagesPerPageChoices and refresh the preview
		// for each intermediate value.
		removeSizeListeners(); // don't throw change events during value
		// manipulation
		SpinnerNumberModel widthModel = (SpinnerNumberModel) this.customWidthSpinner
				.getModel();
		SpinnerNumberModel heightModel = (SpinnerNumberModel) this.customHeightSpinner
				.getModel();
		Float width = new Float(pWidth);
		Float height = new Float(pHeight);
		widthModel.setMaximum(width);
		// The models hold Floats, so the values can be compared with Float.compareTo directly.
		if (((Float) widthModel.getValue()).compareTo(width) > 0
				|| !this.customWidthSpinner.isEnabled()) {
			if (size == null || size.getX(MediaSize.INCH) >= width.floatValue()) {
				widthModel.setValue(width);
			} else {
				widthModel.setValue(size.getX(MediaSize.INCH));
			}
		}
		heightModel.setMaximum(height);
		if (((Float) heightModel.getValue()).compareTo(height) > 0
				|| !this.customHeightSpinner.isEnabled()) {
			if (size == null || size.getY(MediaSize.INCH) >= height.floatValue()) {
				heightModel.setValue(height);
			} else {
				heightModel.setValue(size.getY(MediaSize.INCH));
			}
		}
		addSizeListeners(); // done manipulating, now listeners again
	}

	/**
	 * Returns how many images fit across (edge 0) or down (any other edge), using paper and
	 * printable sizes swapped in landscape and the image size from getImageSize. Spacing counts
	 * only when the shared map says it is enabled. The centered layout uses the paper minus the
	 * margins from getMarginInches; the other layouts use the printable extent. A result of 0
	 * means the image does not fit, and updateImagesPerPageChoices turns that into an exception.
	 */
	public int calculateImagesAlongEdge(int edge) {
		MediaSize paper = PrintWorker.getSelectedMediaSize();
		MediaPrintableArea available = PrintWorker.getPrintableArea(picWrapper
				.getBorderlessCheck(null).isSelected());
		float paperWidth = paper.getX(MediaSize.INCH);
		float paperHeight = paper.getY(MediaSize.INCH);
		float pWidth = available.getWidth(MediaPrintableArea.INCH);
		float pHeight = available.getHeight(MediaPrintableArea.INCH);
		if (PrintWorker.getPageFormat().getOrientation() == PageFormat.LANDSCAPE) {
			paperWidth = paper.getY(MediaSize.INCH);
			paperHeight = paper.getX(MediaSize.INCH);
			pWidth = available.getHeight(MediaPrintableArea.INCH);
			pHeight = available.getWidth(MediaPrintableArea.INCH);
		}
		// imageSize[0] is the width and imageSize[1] the height, in inches.
		float[] imageSize = getImageSize();
		int maxImages = 0;
		if (edge == 0) // width
		{
			float hospace = 0.0f;
			boolean enabled = false;
			if (enabled = ((Boolean) this.printPropertiesMap.get("horizontalSpaceEnabled"))
					.booleanValue())
				hospace = ((Float) this.printPropertiesMap
						.get("horizontalSpace")).floatValue();
			log.debug("Horizontal spacing: " + hospace);
			if (((Boolean) this.printPropertiesMap.get("layoutCentered"))
					.booleanValue()) {
				float margins = getMarginInches(2) + getMarginInches(4);
				int newImageCountWithoutSpacing = (int) ((paperWidth - margins) / imageSize[0]);
				float adjustedSpace = hospace;
				// With more than two images the space is reduced by space/(n-1). Worked example:
				// 8.5 inch paper, 0.5 + 0.5 margins, 2 inch images and 0.25 spacing. That gives n
				// = 3, adjusted space 0.125, and 7.5 / 2.125 = 3.53, so 3 images.
				if (newImageCountWithoutSpacing > 2) {
					// decrease space because of possible rounding error
					adjustedSpace = hospace - (hospace / (newImageCountWithoutSpacing - 1));
				}
				maxImages = (int) ((paperWidth - margins) / (imageSize[0] + adjustedSpace));
				log.debug("Calculating horizontal images with paper width: "
						+ paperWidth + " - margin width: " + margins
						+ " / image width: " + imageSize[0]
						+ " + horizontal space: " + hospace);
			} else {
				int newImageCountWithoutSpacing = (int) (pWidth / imageSize[0]);
				float adjustedSpace = hospace;
				if (newImageCountWithoutSpacing > 2) {
					// decrease space because of possible rounding error
					adjustedSpace = hospace - (hospace / (newImageCountWithoutSpacing - 1));
				}
				// the space only lies between images, so one less space
				// than images is needed
				maxImages = (int) (pWidth / (imageSize[0] + adjustedSpace));
				log.debug("Calculating horizontal images with paper width: "
						+ pWidth + ", image width: " + imageSize[0]
						+ " + horizontal space: " + hospace);

			}
			log.debug("Horizontal images: " + maxImages);
		} else {
			float vertspace = 0.0f;
			boolean enabled = false;
			if (enabled = ((Boolean) this.printPropertiesMap
					.get("verticalSpaceEnabled")).booleanValue())
				vertspace = ((Float) this.printPropertiesMap
						.get("verticalSpace")).floatValue();
			log.debug("Vertical spacing: " + vertspace);
			// Same calculation as the width branch on the vertical axis, using the top and bottom
			// margins.
			if (((Boolean) this.printPropertiesMap.get("layoutCentered"))
					.booleanValue()) {
				float margins = getMarginInches(1) + getMarginInches(3);
				int newImageCountWithoutSpacing = (int) ((paperHeight - margins) / imageSize[1]);
				float adjustedSpace = vertspace;
				if (newImageCountWithoutSpacing > 2) {
					// decrease space because of possible rounding error
					adjustedSpace = vertspace - (vertspace / (newImageCountWithoutSpacing - 1));
				}
				maxImages = (int) ((paperHeight - margins) / (imageSize[1] + adjustedSpace));
				log
						.debug("Calculating vertical images with paper height: "
								+ paperHeight + " - margin height: " + margins
								+ " / image height: " + imageSize[1]
								+ " + vertical space: " + vertspace);
			} else {
				int newImageCountWithoutSpacing = (int) (pHeight / imageSize[1]);
				float adjustedSpace = vertspace;
				if (newImageCountWithoutSpacing > 2) {
					// decrease space because of possible rounding error
					adjustedSpace = vertspace - (vertspace / (newImageCountWithoutSpacing - 1));
				}
				maxImages = (int) (pHeight / (imageSize[1] + adjustedSpace));
				log
						.debug("Calculating vertical images with paper height: "
								+ pHeight + ", image height: " + imageSize[1]
								+ " + vertical space: " + vertspace);
			}
			log.debug("Vertical images: " + maxImages);
		}
		return maxImages;
	}

	/**
	 * Queues the view change on the event thread. The button panel is replaced with one built for
	 * the target view and the centre content is swapped. On entry, the setup view recomputes
	 * margins, size lists, spacing limits, images-per-page choices and the preview. The summary
	 * view changes only the buttons. Every view ends with pack and re-centring over the owner.
	 */
	protected void switchView(final int view) {
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				Container content = PrintWizardDialog.this.getContentPane();
				// A new button panel is built for each view, so the button commands and labels
				// always match the view being shown.
				content.remove(PrintWizardDialog.this.buttonPanel);
				PrintWizardDialog.this.buttonPanel = PrintWizardDialog.this
						.createButtonPanel(view);
				content
						.add(PrintWizardDialog.this.buttonPanel,
								BorderLayout.SOUTH);
				switch (view) {
				case 0: // printer
					// the welcome panel is never created
					content.remove((Component) null);
					content.remove(PrintWizardDialog.this.contentPanel);
					content.add(PrintWizardDialog.this.printerPanel,
							BorderLayout.CENTER);

					PrintWizardDialog.this.headerPanel.setTitle(Res
							.get("dialog.print.title.options"));
					PrintWizardDialog.this.headerPanel
							.setMessage(Res.get("dialog.print.header.options.mac"));
					content.add(PrintWizardDialog.this.headerPanel,
							BorderLayout.NORTH);
					PrintWizardDialog.this.currentView = 0;
					// Next is forced on in the printer view, since that view needs no page
					// selection.
					if (!PrintWizardDialog.this.wizardInterface.isNextEnabled()) {
						PrintWizardDialog.this.wizardInterface
								.setNextEnabled(true);
					}
					break;
				case 1: // setup
					content.remove(PrintWizardDialog.this.contentPanel);
					content.add(PrintWizardDialog.this.setupPanel,
							BorderLayout.CENTER);

					PrintWizardDialog.this.headerPanel.setTitle(Res
							.get("dialog.print.title.setup"));
					PrintWizardDialog.this.headerPanel
							.setMessage(Res.get("dialog.print.header.setup"));

					// Margins come first, so the margin spinners hold the current format's values
					// before the size lists, the custom sizes and the image counts read them
					// through getMarginInches.
					PrintWizardDialog.this.adjustMargins();
					PrintWizardDialog.this
							.adjustStandardImageSizes(PrintWizardDialog.this.imageSizeCombo);
					PrintWizardDialog.this.adjustCustomImageSize();
					MediaPrintableArea available = PrintWorker
							.getPrintableArea(PrintWizardDialog.this.picWrapper
									.getBorderlessCheck(null).isSelected());
					float max = available
							.getWidth(MediaPrintableArea.INCH);
					Float pWidth = new Float(max);
					max = available.getHeight(MediaPrintableArea.INCH);
					Float pHeight = new Float(max);
					// Spacing listeners are off while the limits change, so a clamped value does
					// not run the space handler and its warning.
					PrintWizardDialog.this.verticalSpaceSpinner
							.removeChangeListener(PrintWizardDialog.this.spaceListener);
					PrintWizardDialog.this.horizontalSpaceSpinner
							.removeChangeListener(PrintWizardDialog.this.spaceListener);
					SpinnerNumberModel verticalModel = (SpinnerNumberModel) PrintWizardDialog.this.verticalSpaceSpinner
							.getModel();
					SpinnerNumberModel horizontalModel = (SpinnerNumberModel) PrintWizardDialog.this.horizontalSpaceSpinner
							.getModel();

					// The spacing limits are the unswapped printable width and height. A value
					// above a new limit is pulled down to it.
					horizontalModel.setMaximum(pWidth);
					if (((Float) horizontalModel.getValue())
							.compareTo(pWidth) > 0) {
						horizontalModel.setValue(pWidth);
					}
					verticalModel.setMaximum(pHeight);
					if (((Float) verticalModel.getValue())
							.compareTo(pHeight) > 0) {
						verticalModel.setValue(pHeight);
					}
					// Thrown when not even one image fits; handleImageSizeProblem warns and
					// shrinks the layout.
					try {
						PrintWizardDialog.this.updateImagesPerPageChoices();
					} catch (IllegalArgumentException e) {
						PrintWizardDialog.this.handleImageSizeProblem();
					}
					PrintWizardDialog.this.previewPanel.updatePreview(
							PrintWizardDialog.this.getContentPane(),
							PrintWizardDialog.this.getPreviewParams());
					PrintWizardDialog.this.verticalSpaceSpinner
							.addChangeListener(PrintWizardDialog.this.spaceListener);
					PrintWizardDialog.this.horizontalSpaceSpinner
							.addChangeListener(PrintWizardDialog.this.spaceListener);
					PrintWizardDialog.this.currentView = 1;
					break;
				case 2: // page selection
					content.remove(PrintWizardDialog.this.printerPanel);
					content.remove(PrintWizardDialog.this.setupPanel);
					content.add(PrintWizardDialog.this.contentPanel,
							BorderLayout.CENTER);

					PrintWizardDialog.this.headerPanel.setTitle(Res
							.get("dialog.print.title.pages"));
					PrintWizardDialog.this.headerPanel
							.setMessage(Res.get("dialog.print.header.pages"));
					// Print goes back to disabled if no pages are selected when returning to this
					// view.
					if (PrintWizardDialog.this.pageSelectionPanel
							.getSelectionCount() == 0) {
						PrintWizardDialog.this.wizardInterface
								.setNextEnabled(false);
					}
					PrintWizardDialog.this.currentView = 2;
					break;
				// The summary view changes only the buttons and leaves currentView as it was.
				case 3: // summary
					break;
				case 4: // Welcome
					content.remove(PrintWizardDialog.this.headerPanel);
					content.remove(PrintWizardDialog.this.printerPanel);
					content.add((Component) null, BorderLayout.CENTER);
					PrintWizardDialog.this.currentView = 4;
					if (!PrintWizardDialog.this.wizardInterface.isNextEnabled()) {
						PrintWizardDialog.this.wizardInterface
								.setNextEnabled(true);
					}
					break;
				}
				// The swapped panels have different preferred sizes, so the dialog is resized and
				// re-centred.
				PrintWizardDialog.this.pack();
				PrintWizardDialog.this
						.setLocationRelativeTo(PrintWizardDialog.this
								.getOwner());
			}
		});
	}

	/**
	 * Acts only when the chosen service differs from the job's current one. It sets the service on
	 * the job and, when the wrapper is ok, collects printer information and tells the wrapper. A
	 * non-zero wrapper code becomes a PrinterException, which is handed to ErrorHandler together
	 * with errors from setPrintService. Envelope projects then get an envelope page size, and the
	 * printer panel is rebuilt.
	 */
	private void onPrinterChanged(ActionEvent evnt) {
		PrintService curPrintService = null;
		PrinterJob printerJob = PrintWorker.getPrintJob();
		String selectedName = (String) ((JComboBox) evnt.getSource())
				.getSelectedItem();
		curPrintService = printerJob.getPrintService();
		// The lookup uses the name shown in the combo, which is a key of printServiceMap.
		PrintService prevService = this.printServiceMap.get(selectedName);
		if (curPrintService == null || !curPrintService.equals(prevService)) {
			try {
				printerJob.setPrintService(prevService);
				if (picWrapper.isOk()) {
					collectMacPrinterInfo(selectedName);
					int error;
					if ((error = picWrapper.printerChanged(selectedName)) != 0) {
						throw new PrinterException(
								"PIC wrapper ecountered an error.\n"
										+ "Error code: " + error);
					}
					Project project;
					if ((project = Builder.mainDialog.getCommander()
							.getProject()).getProjectType() == ProjectDefines.ProjectType.ENVELOPE) {
						int n = picWrapper.getPageSizesCombo().getModel()
								.getSize();
						for (int i = 0; i < n; i++) {
							String elem = (String) picWrapper
									.getPageSizesCombo().getModel()
									.getElementAt(i);
							if (elem.startsWith("Envelope")) {
								picWrapper.getPageSizesCombo().setSelectedItem(
										elem);
								break;
							}
						}
					}
					// Runs only after the wrapper accepted the printer, because the rebuilt panel
					// depends on whether the printer is supported.
					updateUIForNewPrinter();
				}
			} catch (PrinterException e) {
				ErrorHandler.handleError(e);
			}
		}
	}

	/**
	 * Rebuilds the printer panel on the event thread, because its contents (the wrapper's combos
	 * or the generic panels) depend on isSupportedPrinter. The print-setup button is usable only
	 * for printers the wrapper does not support.
	 */
	protected void updateUIForNewPrinter() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setupButton
						.setEnabled(pageSelectionPanel.getSelectionCount() != 0);
				contentPanel.remove(printerPanel);
				printerPanel = createPrinterPanel(PrintWorker.getPrintJob()
						.getPrintService());
				contentPanel.add(printerPanel, BorderLayout.EAST);
				contentPanel.validate();
				// backButton is the field reassigned by the latest createButtonPanel call, so this
				// reaches the button currently shown.
				backButton.setEnabled(!picWrapper.isSupportedPrinter());
				pack();
				setLocationRelativeTo(getOwner());
			}
		});
	}

	/**
	 * On macOS, runs an external collector for the printer and waits for it behind a wait dialog,
	 * so the wrapper has the printer's data before printerChanged. Failures are only logged.
	 */
	private void collectMacPrinterInfo(final String printerName) {
		if (Utility.isMacOS()) {
			RunProcess runProcess = new RunProcess() {
				@Override
				public void runThisProcess() {
					try {
						log
								.debug("Launching open PicInfoCollector.");
						String currentPath = new File(Utility.getToolsDir(),
								"Java/PicInfoCollector.app/Contents/MacOS/PICInfoCollector")
								.getAbsolutePath();
						// The path and the printer name go in separate argv entries, so a name
						// containing spaces reaches the tool as a single argument.
						String[] argv = new String[] { currentPath, printerName }; //$NON-NLS-1$
						Process process = Runtime.getRuntime()
								.exec(argv);
						process.waitFor();
						log.debug("PicInfoCollector is done.");
					} catch (Exception ex) {
						log
								.debug("Exception while verifying Mac printers.",
										ex);
					}
				}
			};
			RunProcessWithWaitDialog runBusy = new RunProcessWithWaitDialog(
					runProcess,
					"<html>Printer information is being collected. <br>"
							+ "This may take a few minutes to process. Please wait.</html>",
					"");
			runBusy.doProcessWithDialog();
		}
	}

	/**
	 * On a worker thread, stops any earlier properties window process, starts the Windows printer
	 * properties UI for the selected printer and waits for it. The field is cleared when the
	 * process ends. The Properties button that triggers this is added to the panel only on
	 * Windows.
	 */
	protected void propertiesButtonActionPerformed(final ActionEvent evnt) {
		SwingWorkerVariant worker = new SwingWorkerVariant(this) {
			protected void doNonUILogic() {
				if (PrintWizardDialog.this.printerProcess != null) {
					PrintWizardDialog.this.printerProcess.destroy();
				}
				String selected = (String) PrintWizardDialog.this.printerCombo
						.getSelectedItem();
				try {
					PrintWizardDialog.this.printerProcess = Runtime.getRuntime().exec(
							"rundll32 printui.dll,PrintUIEntry /e /n\""
									+ selected + "\"");
					try {
						PrintWizardDialog.this.printerProcess.waitFor();
						PrintWizardDialog.this.printerProcess = null;
					} catch (InterruptedException e) {
						ErrorHandler.logError(e);
					}
				} catch (IOException e) {
					ErrorHandler.handleError(e);
				}
			}

			protected void doUIUpdateLogic() throws RuntimeException {
			}
		};
		worker.start();
	}

	/**
	 * Called when not even one image fits. It shows a warning that depends on whether only the
	 * full-area size is left. It then shrinks the layout: a smaller standard size, or a clamped
	 * custom size. Spacing is reset to zero and disabled, images per page goes to 1, and the
	 * choices are recomputed.
	 */
	public void handleImageSizeProblem() {
		// A single entry in an enabled size combo means only the full-area label is left and no
		// standard size fits.
		if (this.imageSizeCombo.isEnabled()
				&& this.imageSizeCombo.getItemCount() == 1) {
			JOptionPane.showMessageDialog(this, Res
					.get("PrintWizardDialog.NoImageForCurrentMargins"), //$NON-NLS-1$
					Res.get("PrintWizardDialog.Warning"), //$NON-NLS-1$
					JOptionPane.WARNING_MESSAGE);
		} else {
			JOptionPane
					.showMessageDialog(
							this,
							Res
									.get("PrintWizardDialog.CurrentSettingsNotForOrientation"), //$NON-NLS-1$
							Res.get("PrintWizardDialog.Warning"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
		}
		float pWidth = PrintWorker
				.convertToInches((float) PrintWorker.getPageFormat()
						.getImageableWidth());
		float pHeight = PrintWorker
				.convertToInches((float) PrintWorker.getPageFormat()
						.getImageableHeight());
		log.debug("Printable width " + pWidth + " and height " + pHeight);
		// The shorter printable side, for example 8 on an 8 x 10.5 area; the next standard size
		// must have a height below it.
		float printableEdge = (pWidth <= pHeight) ? pWidth : pHeight; // the
		// shorter printable dimension
		MediaSize current = null;
		if (this.imageSizeCombo.isEnabled()) {
			current = null;
			// Walks the entries after the current selection. If none has a height below the
			// shorter side, current is left at the last entry examined, and that entry is still
			// selected. refreshAction is removed around the change so the preview is not redrawn
			// before the rest of the reset.
			for (int size = this.imageSizeCombo.getSelectedIndex() + 1; size < this.imageSizeCombo
					.getItemCount(); size++) // start after the current
			// selection and move down
			{
				current = (MediaSize) this.imageSizeCombo.getItemAt(size);
				log.debug("Checking current media "
						+ current.toString(MediaSize.INCH, "in."));
				log.debug("Checking if " + current.getY(MediaSize.INCH)
						+ " is < " + printableEdge);
				if (current.getY(MediaSize.INCH) < printableEdge) {
					log.debug("It is...");
					break;
				}
			}
			if (current != null) {
				this.imageSizeCombo.removeActionListener(this.refreshAction);
				this.imageSizeCombo.setSelectedItem(current);
				this.imageSizeCombo.addActionListener(this.refreshAction);
			}
		} else {
			removeSizeListeners(); // don't throw change events during
			// value manipulation
			if (ProjectDefines.getOrientation() == ProjectDefines.LANDSCAPE) {
				// For landscape projects the height is clamped to the printable width, and for
				// others the width to the printable height.
				Float height = (Float) this.customHeightSpinner.getValue();
				if (height.floatValue() > pWidth) {
					this.customHeightSpinner.setValue(new Float(pWidth));
				}
			} else {
				Float width = (Float) this.customWidthSpinner.getValue();
				if (width.floatValue() > pHeight) {
					this.customWidthSpinner.setValue(new Float(pHeight));
				}
			}
			addSizeListeners(); // done manipulating, now listeners again
		}

		// reset horizontal and vertical space to 0
		this.verticalSpaceSpinner
				.removeChangeListener(this.spaceListener);
		// Both spacing listeners are off while the values go to zero, so the zeroing does not
		// re-enter updateImagesPerPageChoices.
		this.horizontalSpaceSpinner
				.removeChangeListener(this.spaceListener);
		this.verticalSpaceSpinner.setValue(PrintWorker.ZERO);
		this.printPropertiesMap.put("verticalSpace",
				this.verticalSpaceSpinner.getValue());
		this.horizontalSpaceSpinner.setValue(PrintWorker.ZERO);
		this.printPropertiesMap.put("horizontalSpace",
				this.horizontalSpaceSpinner.getValue());
		this.verticalSpaceSpinner.addChangeListener(this.spaceListener);
		this.horizontalSpaceSpinner.addChangeListener(this.spaceListener);
		this.verticalSpaceSpinner.setEnabled(false);
		this.printPropertiesMap.put("verticalSpaceEnabled",
				this.verticalSpaceSpinner.isEnabled());
		this.horizontalSpaceSpinner.setEnabled(false);
		this.printPropertiesMap.put("horizontalSpaceEnabled",
				this.horizontalSpaceSpinner.isEnabled());
		// Images per page goes back to 1 without running its action, because the preview refresh
		// comes from the caller.
		this.imagesPerPageCombo.removeActionListener(this.imagesPerPageAction);
		this.imagesPerPageCombo.setSelectedIndex(0);
		this.imagesPerPageCombo.addActionListener(this.imagesPerPageAction);
		try {
			updateImagesPerPageChoices();
		} catch (IllegalArgumentException e) {
			// If nothing fits even after the reset, clicking the custom radio runs
			// actionPerformed's custom branch. Its refreshPreview can come back here if the custom
			// size still does not fit.
			Enumeration buttons = this.sizeModeGroup.getElements();
			while (buttons.hasMoreElements()) {
				AbstractButton modeButton = (AbstractButton) buttons
						.nextElement();
				if (modeButton.getActionCommand().contentEquals(
						Res.get("dialog.print.radio.custom")))
					modeButton.doClick();
			}
		}
	}

	/**
	 * The paper name comes from Res, keyed by the media size name. It falls back to the dimensions
	 * string when Res throws or returns null, and shows an empty name with 0 x 0 when no media
	 * size is selected.
	 */
	private void updateSizeLabels() {
		MediaSize size;
		String paperSizeName = null;
		if ((size = PrintWorker.getSelectedMediaSize()) != null) {
			try {
				paperSizeName = Res.get(size.getMediaSizeName().toString());
			} catch (Throwable t) {
			}
			this.paperSizeLabel
					.setText((paperSizeName != null) ? paperSizeName : size
							.toString(MediaSize.INCH, ""));
			this.widthLabel.setText(this.decimalFormat.format(size
					.getX(MediaSize.INCH)));
			this.heightLabel.setText(this.decimalFormat.format(size
					.getY(MediaSize.INCH)));
		} else {
			this.paperSizeLabel.setText("");
			this.widthLabel.setText("0");
			this.heightLabel.setText("0");
		}
	}

	/**
	 * Reads the current format's size and imageable area in inches, stored through
	 * PrintWorker.convertToInteger, and builds a full-sheet default page. That page is validated
	 * against the printer unless borderless is on. Right and bottom edges are derived, and the
	 * current margins plus the printer's minimums go to adjustMarginControls.
	 */
	protected void adjustMargins() {
		PageFormat oldFormat = PrintWorker.getPageFormat();
		boolean borderless = picWrapper.getBorderlessCheck(null).isSelected();
		// envelopes are measured in reverse landscape, then set to landscape
		Project prj;
		// Envelope projects are measured in reverse landscape and then switched to landscape
		// before the new page is built.
		if ((prj = Builder.mainDialog.getCommander().getProject())
				.getProjectType() == ProjectDefines.ProjectType.ENVELOPE) {
			oldFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
		}
		Integer paperWidth = PrintWorker
				.convertToInteger(PrintWorker
						.convertToInches((float) oldFormat.getWidth()));
		Integer paperHeight = PrintWorker.convertToInteger(PrintWorker
				.convertToInches((float) oldFormat.getHeight()));
		Integer printableWidth = PrintWorker.convertToInteger(PrintWorker
				.convertToInches((float) oldFormat.getImageableWidth()));
		Integer printableHeight = PrintWorker.convertToInteger(PrintWorker
				.convertToInches((float) oldFormat.getImageableHeight()));
		Integer printableX = PrintWorker.convertToInteger(PrintWorker
				.convertToInches((float) oldFormat.getImageableX()));
		Integer printableY = PrintWorker.convertToInteger(PrintWorker
				.convertToInches((float) oldFormat.getImageableY()));
		if (prj.getProjectType() == ProjectDefines.ProjectType.ENVELOPE) {
			oldFormat.setOrientation(PageFormat.LANDSCAPE);
		}
		PrinterJob printerJob = PrintWorker.getPrintJob();
		PageFormat newPageFormat = printerJob.defaultPage(oldFormat);
		Paper newPaper = newPageFormat.getPaper();
		// The full sheet is made imageable first, so validatePage can shrink it to the printer's
		// reachable area.
		newPaper.setImageableArea(0, 0, newPaper.getWidth(), newPaper
				.getHeight());
		newPageFormat.setPaper(newPaper);
		// With borderless printing the whole sheet is printable: the origin is 0, and width and
		// height are swapped in landscape.
		if (borderless) {
			printableX = printableY = 0;
			printableWidth = PrintWorker.convertToInteger(PrintWorker
					.convertToInches((float) newPaper.getWidth()));
			printableHeight = PrintWorker.convertToInteger(PrintWorker
					.convertToInches((float) newPaper.getHeight()));
			if (oldFormat.getOrientation() == PageFormat.LANDSCAPE) {
				Integer temp = printableWidth;
				printableWidth = printableHeight;
				printableHeight = temp;
			}
		} else {
			// validatePage may change orientation, so the old orientation is put back.
			newPageFormat = printerJob.validatePage(newPageFormat);
			// set the new page format back to the old orientation
			newPageFormat.setOrientation(oldFormat.getOrientation());
		}
		// Despite their names, printableVertical is the right edge (x + width) and
		// printableHorizontal is the bottom edge (y + height). For example, an imageable x of 0.25
		// and width 8 put the right edge at 8.25.
		int printableVertical = printableX.intValue()
				+ printableWidth.intValue();
		log.debug("Margin width max " + printableVertical);
		int printableHorizontal = printableY.intValue()
				+ printableHeight.intValue();
		log.debug("Margin height max " + printableHorizontal);
		adjustMarginControls(paperWidth, paperHeight, printableX, printableY,
				printableVertical, printableHorizontal, newPageFormat);
	}

	/**
	 * For each margin spinner, the minimum is the printer's margin on that side from the validated
	 * page, the maximum is the opposite edge, and the value is the current margin. For example, on
	 * 11 inch paper with the imageable area starting at 0.5 and 10 high, the bottom edge is 10.5
	 * and the bottom value is 0.5. All values are in PrintWorker's integer units.
	 */
	protected void adjustMarginControls(final Integer paperWidth,
			final Integer paperHeight, final Integer printableX,
			final Integer printableY, final int printableVertical,
			final int printableHorizontal, final PageFormat newPageFormat) {
		// set x,y margin maxs to printable width and height
		// remove listeners so the change events don't trigger with the change
		// of a maximum setting
		this.topMarginSpinner.removeChangeListener(this.marginListener);
		// The margin listener would otherwise validate and rewrite the page format for each bound
		// being set.
		this.leftMarginSpinner.removeChangeListener(this.marginListener);
		this.bottomMarginSpinner.removeChangeListener(this.marginListener);
		this.rightMarginSpinner.removeChangeListener(this.marginListener);
		SpinnerNumberModel topModel = (SpinnerNumberModel) this.topMarginSpinner
				.getModel();
		SpinnerNumberModel leftModel = (SpinnerNumberModel) this.leftMarginSpinner
				.getModel();
		SpinnerNumberModel bottomModel = (SpinnerNumberModel) this.bottomMarginSpinner
				.getModel();
		SpinnerNumberModel rightModel = (SpinnerNumberModel) this.rightMarginSpinner
				.getModel();
		topModel
				.setMinimum(PrintWorker.convertToInteger(PrintWorker
						.convertToInches((float) newPageFormat.getImageableY())));
		topModel.setMaximum(new Integer(printableHorizontal));
		topModel.setValue(printableY);
		leftModel
				.setMinimum(PrintWorker.convertToInteger(PrintWorker
						.convertToInches((float) newPageFormat.getImageableX())));
		leftModel.setMaximum(new Integer(printableVertical));
		leftModel.setValue(printableX);
		// The bottom margin is the paper height minus the bottom edge of the imageable area.
		int printedPaperHeight = paperHeight.intValue() - printableHorizontal;
		bottomModel
				.setMinimum(PrintWorker
						.convertToInteger(PrintWorker
								.convertToInches((float) (newPageFormat
										.getHeight() - (newPageFormat
										.getImageableY() + newPageFormat
										.getImageableHeight())))));
		bottomModel.setMaximum(new Integer(printableHorizontal));
		bottomModel.setValue(new Integer(printedPaperHeight));
		// The right margin is the paper width minus the right edge of the imageable area.
		int printedPaperWidth = paperWidth.intValue() - printableVertical;
		rightModel
				.setMinimum(PrintWorker
						.convertToInteger(PrintWorker
								.convertToInches((float) (newPageFormat
										.getWidth() - (newPageFormat
										.getImageableX() + newPageFormat
										.getImageableWidth())))));
		rightModel.setMaximum(new Integer(printableVertical));
		rightModel.setValue(new Integer(printedPaperWidth));
		// add change listeners back
		this.topMarginSpinner.addChangeListener(this.marginListener);
		this.leftMarginSpinner.addChangeListener(this.marginListener);
		this.bottomMarginSpinner.addChangeListener(this.marginListener);
		this.rightMarginSpinner.addChangeListener(this.marginListener);
	}

	/**
	 * Keeps the preview height from the panel and derives the width from the paper's aspect ratio,
	 * swapping them in landscape. Dimension.setSize(double, double) rounds up: letter paper (8.5 x
	 * 11) at a height of 400 gives 400 * 8.5 / 11 = 309.09, stored as 310.
	 */
	protected Dimension getPreviewSize() {
		Dimension previewSize = new Dimension();
		MediaSize size;
		float pWidth = 0;
		float pHeight = 0;
		size = PrintWorker.getSelectedMediaSize();
		pWidth = size.getX(MediaSize.INCH);
		pHeight = size.getY(MediaSize.INCH);
		float previewHeight = this.previewPanel.getPreviewHeight();
		float previewWidth = previewHeight * (pWidth / pHeight);
		previewSize.setSize(previewWidth, previewHeight);
		if (PrintWorker.getPageFormat().getOrientation() == PageFormat.LANDSCAPE) {
			previewSize.setSize(previewHeight, previewWidth);
		}
		log.debug("Preview size width: " + previewSize.getWidth());
		log.debug("Preview size height: " + previewSize.getHeight());
		return previewSize;
	}

	/**
	 * Rows are ceil(images per page / images per row), and the last row holds whatever the full
	 * rows leave. For example, 7 images with 3 per row give 3 rows and 1 in the last row. When
	 * nothing fits per row, the row count is 0.
	 */
	protected int getLastRowImageCount() {
		int rowCount;
		int lastRowImageCount;
		int numberOfImagesPerPage;
		numberOfImagesPerPage = getNumberOfImagesPerPage();
		log.debug("Number of images to display: " + numberOfImagesPerPage);
		int imagesPerRow = calculateImagesAlongEdge(0);
		log.debug("Images per row: " + imagesPerRow);
		rowCount = imagesPerRow > 0 ? (int) Math.ceil((double) numberOfImagesPerPage
				/ (double) imagesPerRow) : 0;
		log.debug("Number of rows: " + rowCount);
		lastRowImageCount = (numberOfImagesPerPage > imagesPerRow) ? numberOfImagesPerPage
				- (imagesPerRow * (rowCount - 1))
				: numberOfImagesPerPage;
		log.debug("Number of images in last row: " + lastRowImageCount);
		return lastRowImageCount;
	}

	/**
	 * Same row count as getLastRowImageCount: ceil(images per page / images across), or 0 when
	 * nothing fits across.
	 */
	private int getRowCount() {
		int rowCount;
		int imagesHere = calculateImagesAlongEdge(0);
		rowCount = imagesHere > 0 ? (int) Math
				.ceil((double) getNumberOfImagesPerPage()
						/ (double) imagesHere) : 0;
		return rowCount;
	}

	/**
	 * Builds a fresh parameter map for the preview from the current controls, not from
	 * printPropertiesMap. Page measures come from PageFormat in 1/72 inch, while image sizes,
	 * spacing and margins are in inches.
	 */
	final Map<String, Object> getPreviewParams() {
		PageFormat format = PrintWorker.getPageFormat();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("previewSize", getPreviewSize()); //$NON-NLS-1$
		float[] sizes = getImageSize();
		parameters.put("imageWidth", new Float(sizes[0])); //$NON-NLS-1$
		parameters.put("imageHeight", new Float(sizes[1])); //$NON-NLS-1$
		// Borderless printing on a supported printer makes the whole page printable, starting at
		// 0,0.
		if (picWrapper.isSupportedPrinter()
				&& picWrapper.getBorderlessCheck(null).isSelected()) {
			parameters.put("printableWidth",
					new Float((float) format.getWidth()));
			parameters.put("printableHeight", new Float((float) format
					.getHeight()));
			parameters.put("printableX", new Float(0.0F));
			parameters.put("printableY", new Float(0.0F));
		} else {
			parameters.put("printableWidth", new Float((float) format
					.getImageableWidth()));
			parameters.put("printableHeight", new Float((float) format
					.getImageableHeight()));
			parameters.put("printableX", new Float((float) format
					.getImageableX()));
			parameters.put("printableY", new Float((float) format
					.getImageableY()));
		}
		parameters.put("paperWidth", new Float((float) format.getWidth()));
		parameters.put("paperHeight", new Float((float) format.getHeight()));
		parameters.put("previewSize", getPreviewSize()); //$NON-NLS-1$
		parameters.put("horizontalSpace", this.horizontalSpaceSpinner.getValue());
		parameters.put("verticalSpace", this.verticalSpaceSpinner.getValue());
		parameters.put("imagesPerPage", new Integer(getNumberOfImagesPerPage()));
		parameters.put("imagesPerRow", new Integer(calculateImagesAlongEdge(0)));
		parameters.put("numRows", new Integer(getRowCount()));
		parameters.put("lastRowCount", new Integer(getLastRowImageCount()));
		// Each layout flag is a reference comparison with the LAYOUT_OPTIONS strings the combo was
		// built from.
		parameters.put("layoutCentered",
				this.layoutCombo.getSelectedItem() == LAYOUT_OPTIONS[0] ? Boolean.TRUE
						: Boolean.FALSE);
		parameters.put("layoutVertical",
				this.layoutCombo.getSelectedItem() == LAYOUT_OPTIONS[1] ? Boolean.TRUE
						: Boolean.FALSE);
		parameters.put("layoutHorizontal",
				this.layoutCombo.getSelectedItem() == LAYOUT_OPTIONS[2] ? Boolean.TRUE
						: Boolean.FALSE);
		parameters.put("layoutCustom",
				this.layoutCombo.getSelectedItem() == LAYOUT_OPTIONS[3] ? Boolean.TRUE
						: Boolean.FALSE);
		// Margins are read through getMarginInches, so a disabled spinner reports the printer's
		// minimum instead of its value.
		parameters.put("marginTop", new Float(getMarginInches(1)));
		parameters.put("marginBottom", new Float(getMarginInches(3)));
		parameters.put("marginLeft", new Float(getMarginInches(2)));
		parameters.put("marginRight", new Float(getMarginInches(4)));
		parameters.put("isCropped", new Boolean(isCropped()));
		parameters.put("isSpanning", new Boolean(isSpanning()));
		return parameters;
	}

	/**
	 * The capacity is the images across times the images down. A capacity of 0 throws
	 * IllegalArgumentException, which every caller here catches. Capacity is capped at the number
	 * of selected pages, and the combo is refilled with 1..total without firing its action. For
	 * example, 3 across by 4 down with 5 pages selected gives choices 1 to 5, and an earlier
	 * choice of 8 becomes 5.
	 */
	final void updateImagesPerPageChoices() throws IllegalArgumentException {
		Integer currNumSelected;
		// An empty combo returns null; 1 is assumed then.
		if ((currNumSelected = (Integer) this.imagesPerPageCombo
				.getSelectedItem()) == null) {
			currNumSelected = new Integer(1);
		}
		log.debug("Current # of images: " + currNumSelected);
		int fitWidth = calculateImagesAlongEdge(0);
		log.debug("h count " + fitWidth);
		int fitHeight = calculateImagesAlongEdge(1);
		log.debug("v count " + fitHeight);
		int total = fitWidth * fitHeight;
		log.debug("total images " + total);
		if (total == 0) {
			throw new IllegalArgumentException();
		}
		int[] selectedPageNumbers;
		if (total > (selectedPageNumbers = this.pageSelectionPanel
				.getSelectedPageNumbers()).length) {
			total = selectedPageNumbers.length;
		}
		this.imagesPerPageCombo
				.removeActionListener(this.imagesPerPageAction);
		this.imagesPerPageCombo.removeAllItems();
		for (int i = 1; i <= total; i++)
			this.imagesPerPageCombo.addItem(new Integer(i));
		// The earlier choice is kept when it still fits. When it is out of range, the last valid
		// count is selected instead.
		if (currNumSelected.intValue() > 1 && total < currNumSelected.intValue())
			this.imagesPerPageCombo.setSelectedItem(new Integer(total));
		else {
			this.imagesPerPageCombo.setSelectedItem(currNumSelected);
		}
		this.imagesPerPageCombo.addActionListener(this.imagesPerPageAction);
		// One image per page disables spacing. When the earlier choice was more than one, both
		// spacings also drop to zero so a stale gap does not distort the single image. With an
		// empty combo the index is -1 and spacing is enabled.
		if (this.imagesPerPageCombo.getSelectedIndex() == 0) {
			// reset horizontal and vertical space to 0; prevents distortion on
			// new print option
			if (currNumSelected.intValue() > 1) {
				this.horizontalSpaceSpinner
						.removeChangeListener(this.spaceListener);
				this.verticalSpaceSpinner
						.removeChangeListener(this.spaceListener);
				this.horizontalSpaceSpinner.setValue(PrintWorker.ZERO);
				this.printPropertiesMap.put("horizontalSpace",
						this.horizontalSpaceSpinner.getValue());
				this.verticalSpaceSpinner.setValue(PrintWorker.ZERO);
				this.printPropertiesMap.put("verticalSpace",
						this.verticalSpaceSpinner.getValue());
				this.horizontalSpaceSpinner
						.addChangeListener(this.spaceListener);
				this.verticalSpaceSpinner
						.addChangeListener(this.spaceListener);
			}
			// done resetting for cleaner display
			this.verticalSpaceSpinner.setEnabled(false);
			this.printPropertiesMap.put("verticalSpaceEnabled",
					this.verticalSpaceSpinner.isEnabled());
			this.horizontalSpaceSpinner.setEnabled(false);
			this.printPropertiesMap.put("horizontalSpaceEnabled",
					this.horizontalSpaceSpinner.isEnabled());
		} else {
			this.verticalSpaceSpinner.setEnabled(true);
			this.printPropertiesMap.put("verticalSpaceEnabled",
					this.verticalSpaceSpinner.isEnabled());
			this.horizontalSpaceSpinner.setEnabled(true);
			this.printPropertiesMap.put("horizontalSpaceEnabled",
					this.horizontalSpaceSpinner.isEnabled());
		}
	}

	/**
	 * Builds a new bar for the given view. nextButton, previewButton and setupButton are created
	 * once and reused, while the back and cancel buttons are new on each call. The back and next
	 * commands route clicks through actionPerformed for that view.
	 */
	private JPanel createButtonPanel(int viewNumber) {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel
				.setBorder(BorderFactory
						.createCompoundBorder(BorderFactory
								.createMatteBorder(1, 0, 0, 0, UIManager
										.getColor("controlShadow")),
								BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		// These buttons persist across bars because wizardInterface and other code hold references
		// to them.
		if (this.nextButton == null) {
			this.nextButton = new JButton();
			this.nextButton.addActionListener(this);
			new SetDialogDefault(this);
		}
		this.nextButton.setText(Res.get("Next") + " >");
		if (this.previewButton == null) {
			this.previewButton = new JButton(Res
					.get("PrintWizardDialog.Preview"));
			this.previewButton.addActionListener(this);
		}
		// A new back button each call, assigned to the field, so code that reads backButton later
		// reaches the one currently shown.
		this.backButton = new JButton("< " + Res.get("Back"));
		this.backButton.addActionListener(this);
		JButton cancelButton = new JButton(Res.get("Cancel"));
		cancelButton.addActionListener(this);
		if (this.setupButton == null) {
			this.setupButton = new JButton(Res
					.get("dialog.print.button.setup")) {

				public void paint(Graphics g) {
					super.paint(g);
					Graphics2D g2 = (Graphics2D) g;
					g2.setColor(Color.RED);
					g2.setPaintMode();
				}
			};
			this.setupButton.setAlignmentX(LEFT_ALIGNMENT);
			this.setupButton.addActionListener(this);
			this.setupButton.setVisible(allowCustomize);
		}
		switch (viewNumber) {
		case 0: // printers
			this.backButton.setEnabled(true);
			this.backButton.setActionCommand("Welcome");
			this.nextButton.setActionCommand("Pages");
			break;
		// The setup bar has only Cancel and an OK that returns to page selection. Cancel's
		// behaviour in setup depends on currentView being 1.
		case 1: // setup
			JButton okButton = new JButton(Res.get("OK"));
			okButton.setActionCommand("Pages");
			Utility.equalSizes(new JComponent[] { okButton, cancelButton });
			okButton.addActionListener(this);
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(cancelButton);
			buttonPanel.add(Box.createHorizontalStrut(5));
			buttonPanel.add(okButton);
			return buttonPanel;
		// The page-selection bar turns Next into Print. Back becomes the print-setup button,
		// enabled only for printers the wrapper does not support; its label differs on Windows
		// Vista, but its command stays the same.
		case 2: // pages
			this.nextButton.setText(Res.get("Print"));
			this.nextButton.setActionCommand(Res.get("Print"));
			this.backButton.setEnabled(!picWrapper.isSupportedPrinter());
			if (Utility.isWindowsVista()) {
				this.backButton.setText(Res.get("Item_PageSetup"));
			} else {
				this.backButton.setText(Res.get("Item_PrintSetup"));
			}
			this.backButton.setActionCommand(Res.get("Item_PrintSetup"));
			buttonPanel.add(this.backButton);
			buttonPanel.add(Box.createHorizontalStrut(5));
			Utility.equalSizes(new JComponent[] {
					this.backButton,
					this.setupButton });
			Utility.equalSizes(new JComponent[] {
					cancelButton,
					this.nextButton,
					this.previewButton });
			buttonPanel.add(this.setupButton);
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(cancelButton);
			// The preview button is added only when the injected resource allows it.
			if (showPreviewButton) {
				buttonPanel.add(Box.createHorizontalStrut(5));
				buttonPanel.add(this.previewButton);
			}
			buttonPanel.add(Box.createHorizontalStrut(5));
			buttonPanel.add(this.nextButton);
			return buttonPanel;
		// The summary bar keeps the common layout below with Print and Back to pages.
		case 3: // summary
			this.nextButton.setActionCommand(Res.get("Print"));
			this.backButton.setActionCommand("Pages");
			this.nextButton.setText(Res.get("Print"));
			break;
		// The welcome bar disables Back and points Next at the printer view.
		case 4: // Welcome screen
			this.backButton.setEnabled(false);
			this.nextButton.setActionCommand("Printer");
			break;
		}
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(this.backButton);
		buttonPanel.add(Box.createHorizontalStrut(15));
		buttonPanel.add(cancelButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(this.nextButton);
		return buttonPanel;
	}

	/**
	 * Builds the panel with the printer, paper, resolution, copies and
	 * quality options.
	 * 
	 * @param currentPrintService
	 *            the printer to preselect, may be null
	 * @return the constructed panel
	 */
	private JPanel createPrinterPanel(PrintService currentPrintService) {
		JPanel printerPanel = new JPanel(new BorderLayout(0, 5));
		printerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder(Res.get("dialog.print.label.printer")),
				BorderFactory.createEmptyBorder(0, 3, 5, 5)));
		String[] printers = getPrinterNames();
		int selectedIndex = 0;
		// Looks for the printer combo entry whose name equals the service's name; without a
		// service, the first printer is preselected.
		if (currentPrintService != null && currentPrintService.getName() != null) {
			for (; selectedIndex < printers.length; selectedIndex++)
				if (printers[selectedIndex].contentEquals(currentPrintService
						.getName()))
					break;
		}
		// The listener is off while the model is replaced, so building the panel does not run
		// onPrinterChanged.
		this.printerCombo.removeActionListener(this);
		this.printerCombo.setModel(new DefaultComboBoxModel(printers));
		if (printers.length > 0)
			this.printerCombo.setSelectedIndex(selectedIndex);
		this.printerCombo.addActionListener(this);
		printerPanel.add(this.printerCombo, BorderLayout.CENTER);
		JButton propertiesButton = new JButton(
				Res.get("Item_Properties"));
		propertiesButton.setActionCommand(Res.get("Item_Properties"));
		propertiesButton.addActionListener(this);
		Box buttonBox = Box.createHorizontalBox();
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(propertiesButton);
		// The Properties button is placed only on Windows, where propertiesButtonActionPerformed
		// launches the Windows printer UI.
		if (Utility.isWindowsOS()) {
			printerPanel.add(buttonBox, BorderLayout.SOUTH);
		}
		JPanel pageSizePanel = new JPanel(new GridBagLayout());
		pageSizePanel.setBorder(BorderFactory.createTitledBorder(Res
				.get("dialog.print.label.paper")));
		JLabel paperSizeCaption = new JLabel(
				Res.get("dialog.print.label.papersize"));
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 3, 5, 5);
		pageSizePanel.add(paperSizeCaption, c);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 3;
		c.insets = new Insets(0, 0, 5, 0);
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0.5;
		pageSizePanel.add(this.paperSizeLabel, c);
		Box sizeLabelsBox = Box.createHorizontalBox();
		sizeLabelsBox.add(new JLabel(Res.get("dialog.print.label.width")));
		sizeLabelsBox.add(Box.createHorizontalStrut(5));
		sizeLabelsBox.add(this.widthLabel);
		sizeLabelsBox.add(Box.createHorizontalStrut(15));
		sizeLabelsBox.add(new JLabel(Res.get("dialog.print.label.height")));
		sizeLabelsBox.add(Box.createHorizontalStrut(5));
		sizeLabelsBox.add(this.heightLabel);
		updateSizeLabels();
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.anchor = GridBagConstraints.SOUTHWEST;
		c.gridwidth = 2;
		c.weightx = 0.5;
		c.insets = new Insets(0, 3, 0, 0);
		pageSizePanel.add(sizeLabelsBox, c);

		JPanel resolutionPanel = new JPanel(new GridBagLayout());
		resolutionPanel.setBorder(BorderFactory.createTitledBorder(Res
				.get("dialog.print.resolution.title")));
		JLabel resolutionLabel = new JLabel(
				Res.get("dialog.print.resolution.label"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 3, 5, 5);
		resolutionPanel.add(resolutionLabel, c);
		this.resolutionCombo = new JComboBox(resolutionOptions);
		// Preselects the resolution entry matching the resolution field; values other than 50,
		// 100, 200 and 300 leave the combo's default.
		switch (this.resolution) {
		case 50: // draft
			this.resolutionCombo.setSelectedItem(resolutionOptions[0]);
			break;
		case 100: // good
			this.resolutionCombo.setSelectedItem(resolutionOptions[1]);
			break;
		case 200: // better
			this.resolutionCombo.setSelectedItem(resolutionOptions[2]);
			break;
		case 300: // best
			this.resolutionCombo.setSelectedItem(resolutionOptions[3]);
			break;
		default:
			break;
		}
		this.resolutionCombo.setAction(new QualityAction());
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.ipadx = 10;
		c.weightx = 0.5;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 5, 0);
		resolutionPanel.add(this.resolutionCombo, c);

		JPanel qualityPanel = new JPanel(new BorderLayout());
		qualityPanel.setBorder(BorderFactory.createTitledBorder(Res
				.get("dialog.print.quality.title")));
		qualityPanel.add(createQualityPanel(), BorderLayout.CENTER);

		JPanel featuresPanel = new JPanel(new GridBagLayout());
		featuresPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
		GridBagConstraints contentBoxConstraints = new GridBagConstraints();
		contentBoxConstraints.fill = GridBagConstraints.HORIZONTAL;
		contentBoxConstraints.weightx = 1;
		contentBoxConstraints.insets = new Insets(10, 0, 0, 0);
		featuresPanel.add(printerPanel, contentBoxConstraints);

		// Unsupported printers get the generic paper, resolution, copies and quality panels.
		// Supported printers get the wrapper's page-size and media-type combos, borderless
		// checkbox and copies field instead. copiesSpinner is created only in this branch, which
		// is why process checks it for null.
		if (!picWrapper.isSupportedPrinter()) {
			contentBoxConstraints = new GridBagConstraints();
			contentBoxConstraints.gridy = 1;
			contentBoxConstraints.fill = GridBagConstraints.HORIZONTAL;
			contentBoxConstraints.weightx = 1;
			contentBoxConstraints.insets = new Insets(5, 0, 0, 0);
			featuresPanel.add(pageSizePanel, contentBoxConstraints);
			contentBoxConstraints = new GridBagConstraints();
			contentBoxConstraints.gridy = 2;
			contentBoxConstraints.fill = GridBagConstraints.HORIZONTAL;
			contentBoxConstraints.weightx = 1;
			contentBoxConstraints.insets = new Insets(5, 0, 0, 0);
			featuresPanel.add(resolutionPanel, contentBoxConstraints);
			contentBoxConstraints = new GridBagConstraints();
			contentBoxConstraints.gridy = 3;
			contentBoxConstraints.fill = GridBagConstraints.HORIZONTAL;
			contentBoxConstraints.anchor = GridBagConstraints.NORTH;
			contentBoxConstraints.weightx = 1;
			contentBoxConstraints.insets = new Insets(5, 0, 0, 0);
			featuresPanel.add(createCopiesPanel(), contentBoxConstraints);
			contentBoxConstraints = new GridBagConstraints();
			contentBoxConstraints.gridy = 4;
			contentBoxConstraints.fill = GridBagConstraints.HORIZONTAL;
			contentBoxConstraints.anchor = GridBagConstraints.NORTH;
			contentBoxConstraints.weightx = 1;
			contentBoxConstraints.weighty = 1;
			contentBoxConstraints.insets = new Insets(5, 0, 0, 0);
			featuresPanel.add(qualityPanel, contentBoxConstraints);
		} else {
			JPanel pageSizeComboPanel = new JPanel(new BorderLayout());
			pageSizeComboPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder("Paper Size"),
					BorderFactory.createEmptyBorder(0, 3, 5, 5)));
			pageSizeComboPanel.add(picWrapper.getPageSizesCombo(),
					BorderLayout.CENTER);
			contentBoxConstraints = new GridBagConstraints();
			contentBoxConstraints.gridy = 1;
			contentBoxConstraints.fill = GridBagConstraints.HORIZONTAL;
			contentBoxConstraints.weightx = 1;
			featuresPanel.add(pageSizeComboPanel, contentBoxConstraints);
			JPanel mediaTypeComboPanel = new JPanel(new BorderLayout());
			mediaTypeComboPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder("Media Type"),
					BorderFactory.createEmptyBorder(0, 3, 5, 5)));
			mediaTypeComboPanel.add(picWrapper.getMediaTypesCombo(),
					BorderLayout.CENTER);
			contentBoxConstraints = new GridBagConstraints();
			contentBoxConstraints.gridy = 2;
			contentBoxConstraints.fill = GridBagConstraints.HORIZONTAL;
			contentBoxConstraints.weightx = 1;
			featuresPanel.add(mediaTypeComboPanel, contentBoxConstraints);
			JPanel printBorderlessPanel = new JPanel(new BorderLayout());
			printBorderlessPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder("Borderless"),
					BorderFactory.createEmptyBorder(0, 3, 5, 5)));
			printBorderlessPanel.add(picWrapper
					.getBorderlessCheck("Print borderless"));
			JPanel copiesPanel = new JPanel(new FlowLayout(5));
			copiesPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder("Copies"),
					BorderFactory.createEmptyBorder(0, 3, 5, 5)));
			copiesPanel.add(new JLabel("Number of copies:"));
			JFormattedTextField copiesField = picWrapper.getCopiesField();
			Dimension size = copiesField.getPreferredSize();
			// The copies field is at least 40 wide, whatever its preferred width.
			size.width = (size.width < 40) ? 40 : size.width;
			copiesField.setPreferredSize(size);
			copiesPanel.add(copiesField);
			JPanel checkPanel = new JPanel();
			checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.X_AXIS));
			checkPanel.add(printBorderlessPanel);
			checkPanel.add(Box.createHorizontalStrut(5));
			checkPanel.add(copiesPanel);
			contentBoxConstraints = new GridBagConstraints();
			contentBoxConstraints.gridy = 3;
			contentBoxConstraints.fill = GridBagConstraints.HORIZONTAL;
			contentBoxConstraints.weightx = 1;
			featuresPanel.add(checkPanel, contentBoxConstraints);
			contentBoxConstraints = new GridBagConstraints();
			contentBoxConstraints.gridy = 4;
			contentBoxConstraints.fill = GridBagConstraints.HORIZONTAL;
			contentBoxConstraints.weightx = 1;
			featuresPanel.add(resolutionPanel, contentBoxConstraints);
			contentBoxConstraints = new GridBagConstraints();
			contentBoxConstraints.gridy = 5;
			contentBoxConstraints.fill = GridBagConstraints.HORIZONTAL;
			contentBoxConstraints.anchor = GridBagConstraints.NORTH;
			contentBoxConstraints.weightx = 1;
			contentBoxConstraints.weighty = 1;
			featuresPanel.add(qualityPanel, contentBoxConstraints);
		}
		return featuresPanel;
	}

	/**
	 * The slider and spinner run from 0 to 100. The starting value is the project's jpegQuality
	 * property when set, and the default quality otherwise. Each control copies its value into the
	 * other; setting an equal value fires no change event, so the mirroring stops after one round.
	 */
	protected JPanel createQualityPanel() {
		JPanel qualityPanel = new JPanel(new GridBagLayout());
		int sliderValue = JpegQuality.DEFAULT_QUALITY;
		Project project;
		if ((project = Builder.mainDialog.getCommander().project)
				.getPropertyValue("jpegQuality") != null) {
			sliderValue = project.getPropertyValueInt("jpegQuality");
		}
		this.qualitySlider = new JSlider();
		qualitySlider.setValue(sliderValue);
		qualitySlider.setMajorTickSpacing(20);
		qualitySlider.setMinorTickSpacing(5);
		qualitySlider.setPaintLabels(true);
		qualitySlider.setPaintTicks(true);
		qualitySlider.setFocusable(false);
		// Standard labels every 20 get a percent sign, and the 80 label becomes a two-line label
		// marked as recommended.
		Hashtable labelTable = qualitySlider.createStandardLabels(20);
		for (Iterator iterator = labelTable.values().iterator(); iterator
				.hasNext();) {
			JLabel elem = (JLabel) iterator.next();
			if (elem.getText().contentEquals("80")) {
				elem
						.setText("<html><p align=\"center\">80%<br>&#8593;<br>"
								+ Res.get("PrintWizardDialog.Recommended")
								+ "</p></html>");
			} else {
				elem.setText(elem.getText() + "%");
			}
		}
		qualitySlider.setLabelTable(labelTable);
		qualitySlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				qualitySpinner.setValue(qualitySlider.getValue());
			}
		});
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints2.weightx = 1.0D;
		gridBagConstraints2.weighty = 1;
		qualityPanel.add(qualitySlider, gridBagConstraints2);
		qualitySpinner = new JSpinner();
		qualitySpinner.setModel(new SpinnerNumberModel(0, 0, 100, 1));
		qualitySpinner.setValue(sliderValue);
		qualitySpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				qualitySlider.setValue((Integer) qualitySpinner.getValue());
			}
		});
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 2;
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints3.weighty = 1;
		gridBagConstraints3.insets = new Insets(0, 5, 0, 5);
		qualityPanel.add(qualitySpinner, gridBagConstraints3);
		return qualityPanel;
	}

	/**
	 * Copies from 1 to 9999, starting at 1.
	 */
	protected JPanel createCopiesPanel() {
		JPanel copiesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		copiesPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("Copies"), BorderFactory.createEmptyBorder(
				0, 3, 5, 5)));
		copiesPanel.add(new JLabel("Number of copies:"));
		copiesSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 9999, 1));
		copiesPanel.add(copiesSpinner);
		return copiesPanel;
	}

	/**
	 * The bold, shaded heading used for each numbered step and the thumbnail size title.
	 */
	private static JLabel createStepLabel(String text) {
		JLabel label = new JLabel(text);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setBackground(UIManager.getColor("activeCaptionBorder")
				.brighter());
		label.setOpaque(true);
		label.setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 2));
		return label;
	}

	/**
	 * Converts the album's maximum print size to inches by dividing by 300 and finds an exact
	 * match. A square album is matched by width against the contact-sheet sizes. A landscape album
	 * is matched against the standard sizes rotated, because those sizes are stored portrait. A
	 * portrait album must match exactly. For example, 3000 x 2400 gives 10 x 8, which matches
	 * NA_8X10. Returns null when nothing matches.
	 */
	private MediaSize findMatchingMediaSize() {
		MediaSize matchingSize = null;
		Dimension albumSize = ProjectDefines.getMaxPrintSize();
		Point2D.Float albumPrintSizeInches = new Point2D.Float(albumSize.width
				/ 300.0F,
				albumSize.height
						/ 300.0F);
		log.debug(albumPrintSizeInches);
		if (albumPrintSizeInches.x == albumPrintSizeInches.y) { // square
			for (Object option : contactSheetSizes) {
				if (option instanceof MediaSize) {
					MediaSize mediaSize = (MediaSize) option;
					log.debug("Checking if "
							+ mediaSize.toString(MediaSize.INCH, "in.")
							+ " equals " + albumPrintSizeInches.x);
					if (mediaSize.getX(MediaSize.INCH) == albumPrintSizeInches.x) {
						matchingSize = mediaSize;
						break;
					}
				}
			}
		} else if (albumPrintSizeInches.x > albumPrintSizeInches.y) { // landscape
			for (Object option : standardSizes) {
				if (option instanceof MediaSize) {
					MediaSize mediaSize = (MediaSize) option;
					log.debug("Checking if "
							+ mediaSize.toString(MediaSize.INCH, "in.")
							+ " equals " + albumPrintSizeInches.x);
					if (mediaSize.getX(MediaSize.INCH) == albumPrintSizeInches.y
							&& mediaSize.getY(MediaSize.INCH) == albumPrintSizeInches.x) {
						matchingSize = mediaSize;
						break;
					}
				}
			}
		} else { // portrait
			for (Object option : standardSizes) {
				if (option instanceof MediaSize) {
					MediaSize mediaSize = (MediaSize) option;
					log.debug("Checking if "
							+ mediaSize.toString(MediaSize.INCH, "in.")
							+ " equals " + albumPrintSizeInches.x);
					if (mediaSize.getX(MediaSize.INCH) == albumPrintSizeInches.x
							&& mediaSize.getY(MediaSize.INCH) == albumPrintSizeInches.y) {
						matchingSize = mediaSize;
						break;
					}
				}
			}
		}
		return matchingSize;
	}

	/**
	 * Clears all four layout flags and then sets the one matching the text. Text matching none
	 * leaves all four false.
	 */
	protected void setLayout(String layout) {
		this.printPropertiesMap.put("layoutCentered", Boolean.FALSE);
		this.printPropertiesMap.put("layoutVertical", Boolean.FALSE);
		this.printPropertiesMap.put("layoutHorizontal", Boolean.FALSE);
		this.printPropertiesMap.put("layoutCustom", Boolean.FALSE);
		if (layout.contentEquals(LAYOUT_OPTIONS[0])) {
			this.printPropertiesMap.put("layoutCentered", Boolean.TRUE);
		} else if (layout.contentEquals(LAYOUT_OPTIONS[1])) {
			this.printPropertiesMap.put("layoutVertical", Boolean.TRUE);
		} else if (layout.contentEquals(LAYOUT_OPTIONS[2])) {
			this.printPropertiesMap.put("layoutHorizontal", Boolean.TRUE);
		} else if (layout.contentEquals(LAYOUT_OPTIONS[3])) {
			this.printPropertiesMap.put("layoutCustom", Boolean.TRUE);
		}
	}

	/**
	 * Side codes are 1 top, 2 left, 3 bottom, 4 right. An enabled spinner gives its value; a
	 * disabled one (any preset layout) gives its model minimum, the printer's margin for that
	 * side. An unknown code gives 0.
	 */
	private float getMarginInches(int margin) {
		Float marginInInches = new Float(0f);
		SpinnerNumberModel model;
		switch (margin) {
		case 1: // top
			if (this.topMarginSpinner.isEnabled()) {
				marginInInches = PrintWorker.convertToFloat((Integer) this.topMarginSpinner.getValue());
			} else {
				model = (SpinnerNumberModel) this.topMarginSpinner.getModel();
				marginInInches = PrintWorker.convertToFloat((Integer) model.getMinimum());
			}
			log.debug("Top margin " + marginInInches);
			break;
		case 2: // left
			if (this.leftMarginSpinner.isEnabled()) {
				marginInInches = PrintWorker.convertToFloat((Integer) this.leftMarginSpinner.getValue());
			} else {
				model = (SpinnerNumberModel) this.leftMarginSpinner.getModel();
				marginInInches = PrintWorker.convertToFloat((Integer) model.getMinimum());
			}
			log.debug("Left margin " + marginInInches);
			break;
		case 3: // bottom
			if (this.bottomMarginSpinner.isEnabled()) {
				marginInInches = PrintWorker.convertToFloat((Integer) this.bottomMarginSpinner.getValue());
			} else {
				model = (SpinnerNumberModel) this.bottomMarginSpinner.getModel();
				marginInInches = PrintWorker.convertToFloat((Integer) model.getMinimum());
			}
			log.debug("Bottom margin " + marginInInches);
			break;
		case 4: // right
			if (this.rightMarginSpinner.isEnabled()) {
				marginInInches = PrintWorker.convertToFloat((Integer) this.rightMarginSpinner.getValue());
			} else {
				model = (SpinnerNumberModel) this.rightMarginSpinner.getModel();
				marginInInches = PrintWorker.convertToFloat((Integer) model.getMinimum());
			}
			log.debug("Right margin " + marginInInches);
			break;
		}
		return marginInInches.floatValue();
	}

	/**
	 * Returns the image size in inches. A selected standard size comes first. For the "full"
	 * entry, the custom layout uses paper minus margins and returns early; otherwise the printable
	 * area is used, swapped for orientation SQUARE in landscape. Orientation LANDSCAPE then swaps width and
	 * height. Custom spinner values are cut to three decimals, so 3.14159 becomes 3.141. CDDVD
	 * projects with CD media selected on a supported printer always get a fixed square size.
	 */
	public float[] getImageSize() {
		float[] size = new float[2];
		MediaPrintableArea pArea = PrintWorker
				.getPrintableArea(this.picWrapper.getBorderlessCheck(null)
						.isSelected());
		size[0] = pArea.getWidth(MediaPrintableArea.INCH);
		size[1] = pArea.getHeight(MediaPrintableArea.INCH);
		// The standard size combo is enabled only in standard mode; the custom branch reads the
		// spinners.
		if (this.imageSizeCombo.isEnabled()) {
			Object currentSizeObject;
			if ((currentSizeObject = this.imageSizeCombo.getSelectedItem()) instanceof MediaSize) {
				MediaSize currentSize = (MediaSize) currentSizeObject;
				size[0] = currentSize.getX(MediaSize.INCH);
				size[1] = currentSize.getY(MediaSize.INCH);
			} else if (this.layoutCombo.getSelectedItem() == Res
					.get("dialog.print.center.custom")) {
				MediaSize media = PrintWorker.getSelectedMediaSize();
				float mediaWidth = media.getX(MediaSize.INCH);
				float mediaHeight = media.getY(MediaSize.INCH);
				if ((ProjectDefines.getOrientation() == ProjectDefines.LANDSCAPE || ProjectDefines
						.getOrientation() == ProjectDefines.SQUARE)
						&& PrintWorker.getPageFormat().getOrientation() == PageFormat.LANDSCAPE) {
					mediaWidth = media.getY(MediaSize.INCH);
					mediaHeight = media.getX(MediaSize.INCH);
				}
				float hspace = PrintWorker
						.convertToFloat((Integer) this.leftMarginSpinner
								.getValue())
						+ PrintWorker
								.convertToFloat((Integer) this.rightMarginSpinner
										.getValue());
				float vspace = PrintWorker
						.convertToFloat((Integer) this.topMarginSpinner
								.getValue())
						+ PrintWorker
								.convertToFloat((Integer) this.bottomMarginSpinner
										.getValue());
				log.debug("h margin: " + hspace);
				log.debug("v margin: " + vspace);
				size[0] = mediaWidth - hspace;
				size[1] = mediaHeight - vspace;
				return size;
			} else if (ProjectDefines.getOrientation() == ProjectDefines.SQUARE
					&& PrintWorker.getPageFormat().getOrientation() == PageFormat.LANDSCAPE) {
				size[0] = pArea.getHeight(MediaPrintableArea.INCH);
				size[1] = pArea.getWidth(MediaPrintableArea.INCH);
			}
			if (ProjectDefines.getOrientation() == ProjectDefines.LANDSCAPE) {
				float temp = size[0];
				size[0] = size[1];
				size[1] = temp;
			}
		} else {
			size[0] = ((Float) this.customWidthSpinner.getValue()).floatValue();
			size[1] = ((Float) this.customHeightSpinner.getValue())
					.floatValue();
			size[0] = ((int) (size[0] * 1000.0F)) / 1000f;
			size[1] = ((int) (size[1] * 1000.0F)) / 1000f;
		}
		if (Builder.mainDialog.getCommander().getProject().getProjectType() == ProjectDefines.ProjectType.CDDVD
				&& picWrapper.isCDPrintSupported()
				&& picWrapper.isCDMediaSelected()) {
			size[0] = size[1] = 4.724f;
		}

		log.debug("image width: " + size[0]);
		log.debug("image height: " + size[1]);
		return size;
	}

	public int getNumberOfImagesPerPage() {
		Object itemsPerPage;
		// An empty combo counts as one image per page.
		if ((itemsPerPage = this.imagesPerPageCombo.getSelectedItem()) != null) {
			return ((Integer) itemsPerPage).intValue();
		}
		return 1;
	}

	public boolean isCropped() {
		return this.cropCheckBox.isSelected();
	}

	/**
	 * The feature flag is checked first because spanCheckBox is null when spanning is disabled.
	 */
	public boolean isSpanning() {
		if (spanningEnabled && this.spanCheckBox.isSelected()) {
			return true;
		}
		return false;
	}

	/**
	 * Collects the current controls into a new map rather than printPropertiesMap and starts a
	 * PrintWorker with the preview flag. From the preview button it runs on a worker thread.
	 * Spacing is 0 whenever its spinner is disabled, and copies are sent only when the generic
	 * copies spinner exists.
	 */
	public void process(boolean preview) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The compression handed to the print worker comes from the quality slider, not the
		// spinner; the two are kept equal by their listeners.
		params.put("Quality", qualitySlider.getValue());
		compression = ((JpegWizardAction) ActionFactory
				.getAction(JpegWizardAction.class)).getCompression(params);
		// The print properties are saved before the map is built and the worker starts.
		PrintWorker.savePrintProperties();
		HashMap printMap = new HashMap();
		printMap.put("picWrapper", this.picWrapper);
		if (this.copiesSpinner != null) {
			printMap.put("copies", (Integer) this.copiesSpinner.getValue());
		}
		printMap.put("pageSelectionPanel", this.pageSelectionPanel);
		printMap.put("imageSize", getImageSize());
		printMap.put("imagesPerPage", new Integer(getNumberOfImagesPerPage()));
		printMap.put("marginTop", new Float(getMarginInches(1)));
		printMap.put("marginLeft", new Float(getMarginInches(2)));
		printMap.put("marginBottom", new Float(getMarginInches(3)));
		printMap.put("marginRight", new Float(getMarginInches(4)));
		printMap.put("imagesPerRow", new Integer(calculateImagesAlongEdge(0)));
		printMap.put("lastRowCount", new Integer(getLastRowImageCount()));
		printMap.put("layoutCentered",
				this.layoutCombo.getSelectedItem() == LAYOUT_OPTIONS[0] ? Boolean.TRUE
						: Boolean.FALSE);
		printMap.put("layoutVertical",
				this.layoutCombo.getSelectedItem() == LAYOUT_OPTIONS[1] ? Boolean.TRUE
						: Boolean.FALSE);
		printMap
				.put("layoutHorizontal",
						this.layoutCombo.getSelectedItem() == LAYOUT_OPTIONS[2] ? Boolean.TRUE
								: Boolean.FALSE);
		printMap.put("layoutCustom",
				this.layoutCombo.getSelectedItem() == LAYOUT_OPTIONS[3] ? Boolean.TRUE
						: Boolean.FALSE);
		printMap.put("verticalSpace", this.verticalSpaceSpinner.isEnabled() ? ((Float) this.verticalSpaceSpinner.getValue()).floatValue() : 0.0F);
		printMap.put("horizontalSpace", this.horizontalSpaceSpinner.isEnabled() ? ((Float) this.horizontalSpaceSpinner.getValue()).floatValue() : 0.0F);
		printMap.put("compression", compression);
		printMap.put("numRows", new Integer(getRowCount()));
		printMap.put("isSpanning", new Boolean(isSpanning()));
		printMap.put("isCropped", new Boolean(isCropped()));
		printMap.put("resolution", new Integer(this.resolution));
		PrintWorker pw = new PrintWorker(Builder.mainDialog.getFrame(),
				printMap, preview);
		pw.start();
	}

	/**
	 * Rebuilds the name-to-service map from every available service and returns the names in
	 * sorted order. A repeated name keeps only the last service with that name.
	 */
	public String[] getPrinterNames() {
		if (this.printServiceMap == null) {
			this.printServiceMap = new TreeMap<String, PrintService>();
		} else {
			this.printServiceMap.clear();
		}
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null,
				new HashPrintRequestAttributeSet());
		for (PrintService currentService : services) {
			this.printServiceMap.put(currentService.getName(), currentService);
		}
		return this.printServiceMap.keySet().toArray(new String[services.length]);
	}

	public void enablePrint(boolean enable) {
		this.wizardInterface.setNextEnabled(enable);
	}

	/**
	 * Recomputes the images-per-page choices, shrinking the layout through handleImageSizeProblem
	 * when nothing fits, and then redraws the preview from the current controls.
	 */
	protected void refreshPreview() {
		try {
			updateImagesPerPageChoices();
		} catch (IllegalArgumentException ex) {
			handleImageSizeProblem();
		}
		this.previewPanel.updatePreview(getContentPane(), getPreviewParams());
	}

	/**
	 * Only with spanning enabled: ticks span, removes the two highest resolution options, and
	 * selects the second.
	 */
	public void setProjectAsLarge() {
		if (spanningEnabled) {
			this.spanCheckBox.setSelected(true);
			this.resolutionCombo.removeItem(resolutionOptions[2]);
			this.resolutionCombo.removeItem(resolutionOptions[3]);
			this.resolutionCombo.setSelectedItem(resolutionOptions[1]);
		}
	}

	public void setProjectAsDefaultToCrop() {
		this.cropCheckBox.setSelected(true);
	}

	/*
	 * The names some callers use: result is OPTION once the modal dialog has closed, selectCrop is
	 * setProjectAsDefaultToCrop, startPrint is process, and showPrintDialog picks the printer.
	 */
	public int result = -1;

	/**
	 * OPTION is copied into result after every call, including the setVisible(false) calls made by
	 * the Print, Cancel and preview handlers.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		result = OPTION;
	}

	public void selectCrop() {
		setProjectAsDefaultToCrop();
	}

	public void startPrint(boolean preview) {
		process(preview);
	}

	public static void showPrintDialog(javax.swing.JDialog parent) {
		PrintWorker.vistaPrinterSetup(parent);
	}

	/**
	 * Puts the inch mark back when the text loses focus, because the editors' "#0.00#\"" pattern
	 * expects that suffix.
	 */
	final class InchSuffixFocusListener implements FocusListener {

		public final void focusGained(FocusEvent evnt) {
		}

		public final void focusLost(FocusEvent evnt) {
			if ((evnt.getSource() instanceof JFormattedTextField)) {
				JFormattedTextField field = (JFormattedTextField) evnt
						.getSource();
				String text = field.getText();
				if (!text.endsWith("\"")) {
					field.setText(text + "\"");
				}
			}
		}

	}

	/**
	 * A formatter for margin spinners whose models hold Integers. It reports the bounds as Floats
	 * in inches so typed Float values are range-checked in the same unit. The setters pass values
	 * to the model unchanged.
	 */
	final class FloatSpinnerFormatter extends NumberFormatter {
		private final SpinnerNumberModel model;

		FloatSpinnerFormatter(SpinnerNumberModel model, NumberFormat format) {
			super(format);
			this.model = model;
			setValueClass(Float.class);
		}

		public final void setMinimum(Comparable minimum) {
			this.model.setMinimum(minimum);
		}

		public final Comparable<?> getMinimum() {
			return PrintWorker.convertToFloat((Integer) this.model.getMinimum());
		}

		public final void setMaximum(Comparable maximum) {
			this.model.setMaximum(maximum);
		}

		public final Comparable<?> getMaximum() {
			return PrintWorker.convertToFloat((Integer) this.model.getMaximum());
		}
	}

	/**
	 * Shows an Integer margin model as inches with the inch-mark pattern. Model changes are
	 * converted to Float for display, and typed Floats are converted back to Integer. The column
	 * count comes from the longer of the formatted bounds.
	 */
	public class MarginNumberEditor extends JSpinner.NumberEditor {

		public MarginNumberEditor(JSpinner spinner) {
			super(spinner, "#0.00#\"");
			SpinnerNumberModel model = (SpinnerNumberModel) spinner.getModel();
			NumberFormatter formatter = new FloatSpinnerFormatter(model,
					PrintWizardDialog.this.decimalFormat);
			DefaultFormatterFactory factory = new DefaultFormatterFactory(
					formatter);
			JFormattedTextField ftf = getTextField();
			ftf.setFormatterFactory(factory);
			try {
				String maxString = formatter
						.valueToString(PrintWorker.convertToFloat((Integer) model.getMinimum()));
				String minString = formatter
						.valueToString(PrintWorker.convertToFloat((Integer) model.getMaximum()));
				ftf.setColumns(Math.max(maxString.length(), minString.length()));
			} catch (ParseException e) {
				// keep the default column count
			}
			// The initial display value is converted from the model's Integer, because the field's
			// value class is Float.
			ftf.setValue(PrintWorker.convertToFloat((Integer) spinner.getValue())); // set
			// initial
			// value
		}

		/**
		 * Model changes normally arrive as Integers and are converted; a Float is shown as is.
		 */
		public void stateChanged(ChangeEvent e) {
			JSpinner spinner = (JSpinner) e.getSource();
			Object value;
			if ((value = spinner.getValue()) instanceof Integer) {
				getTextField().setValue(
						PrintWorker.convertToFloat((Integer) value));
			} else {
				getTextField().setValue((Float) value);
			}

		}

		/**
		 * When the field commits a value, it is written back to the spinner as an Integer. If that
		 * throws IllegalArgumentException, the field is set back to the spinner's previous value.
		 */
		public void propertyChange(PropertyChangeEvent e) {
			JSpinner spinner;
			if ((spinner = getSpinner()) == null)
				return;
			Object source = e.getSource();
			String name = e.getPropertyName();

			if ((source instanceof JFormattedTextField) && "value".equals(name)) {

				Float lastValue = PrintWorker.convertToFloat((Integer) spinner.getValue());

				// Try to set the new value, if parsing fails, keep the old one.
				try {
					spinner.setValue(PrintWorker
							.convertToInteger((Float) (getTextField().getValue())));
				} catch (IllegalArgumentException iae) {
					log.debug(iae);
					try {
						((JFormattedTextField) source).setValue(lastValue);
					} catch (IllegalArgumentException iae2) {

					}

				}
			}
		}

	}

	/**
	 * Shows each MediaSize as "width in. x height in.", swapped when the aspect ratio is above 1
	 * to match the rotated fit test. For example, NA_8X10 then shows as "10.0 in. x 8.0 in.". The
	 * full-area label is shown as text.
	 */
	public class ImageSizeComboBoxRenderer extends BasicComboBoxRenderer {

		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setFont(list.getFont());
			String text = "";
			if (value instanceof MediaSize) {
				MediaSize size = (MediaSize) value;
				float x = size.getX(MediaSize.INCH);
				float y = size.getY(MediaSize.INCH);
				if (ProjectDefines.getAspectRatio() > 1) {
					text = y + " in. x " + x + " in.";
				} else {
					text = x + " in. x " + y + " in.";
				}
			} else {
				text = value.toString();
			}
			setText(text);
			return this;
		}
	}

	/**
	 * Spacing matters only with more than one image, so the first choice (one image) disables both
	 * spacing spinners and the others enable them. The enabled flags go into the shared map for
	 * calculateImagesAlongEdge, and the preview is then redrawn.
	 */
	final class ImagesPerPageAction extends AbstractAction {

		public final void actionPerformed(ActionEvent evnt) {
			log.debug("Images per page changed...");
			if (PrintWizardDialog.this.imagesPerPageCombo.getSelectedIndex() == 0) {
				PrintWizardDialog.this.verticalSpaceSpinner.setEnabled(false);
				PrintWizardDialog.this.printPropertiesMap.put(
						"verticalSpaceEnabled",
						PrintWizardDialog.this.verticalSpaceSpinner.isEnabled());
				PrintWizardDialog.this.horizontalSpaceSpinner.setEnabled(false);
				PrintWizardDialog.this.printPropertiesMap.put(
						"horizontalSpaceEnabled",
						PrintWizardDialog.this.horizontalSpaceSpinner.isEnabled());
			} else {
				PrintWizardDialog.this.verticalSpaceSpinner.setEnabled(true);
				PrintWizardDialog.this.printPropertiesMap.put(
						"verticalSpaceEnabled",
						PrintWizardDialog.this.verticalSpaceSpinner.isEnabled());
				PrintWizardDialog.this.horizontalSpaceSpinner.setEnabled(true);
				PrintWizardDialog.this.printPropertiesMap.put(
						"horizontalSpaceEnabled",
						PrintWizardDialog.this.horizontalSpaceSpinner.isEnabled());
			}
			PrintWizardDialog.this.previewPanel.updatePreview(
					PrintWizardDialog.this.getContentPane(),
					PrintWizardDialog.this.getPreviewParams());
		}
	}

	/**
	 * Rechecks the images-per-page choices after a spacing change. If nothing would fit, it warns
	 * which direction is too wide and puts back the value from the spinner's editor field, with
	 * this listener removed during the reset. The preview is refreshed either way.
	 */
	final class SpaceChangeListener implements ChangeListener {

		public final void stateChanged(ChangeEvent evnt) {
			log.debug("Adjusting image space...");
			JSpinner spinner = (JSpinner) evnt.getSource();
			try {
				PrintWizardDialog.this.updateImagesPerPageChoices();
			} catch (IllegalArgumentException e) {
				JFormattedTextField tf;

				Object origVal = (tf = ((JSpinner.NumberEditor) spinner
						.getEditor()).getTextField()).getValue();
				String bad = spinner.equals(PrintWizardDialog.this.verticalSpaceSpinner) ? Res
						.get("PrintWizardDialog.Vertical") : Res
						.get("PrintWizardDialog.Horizontal");
				JOptionPane.showMessageDialog(
						PrintWizardDialog.this,
						Utility
								.formatRes(
										"PrintWizardDialog.NoAdditionalBetweenImages",
										bad),
						Res.get("PrintWizardDialog.Warning"),
						JOptionPane.WARNING_MESSAGE);
				spinner.removeChangeListener(PrintWizardDialog.this.spaceListener);
				spinner.setValue(origVal);
				spinner.addChangeListener(PrintWizardDialog.this.spaceListener);
			}
			PrintWizardDialog.this.refreshPreview();
		}
	}

	/**
	 * The custom width and height counterpart of SpaceChangeListener. It warns with the name of
	 * the dimension that no longer fits inside the current margins and restores the editor's value
	 * the same way.
	 */
	final class SizeChangeListener implements ChangeListener {

		public final void stateChanged(ChangeEvent evnt) {
			JSpinner spinner = (JSpinner) evnt.getSource();
			try {
				PrintWizardDialog.this.updateImagesPerPageChoices();
			} catch (IllegalArgumentException e) {
				JFormattedTextField tf;
				Object origVal = (tf = ((JSpinner.NumberEditor) spinner
						.getEditor()).getTextField()).getValue();
				String bad = spinner.equals(PrintWizardDialog.this.customHeightSpinner) ? Res
						.get("PrintWizardDialog.Height") : Res
						.get("PrintWizardDialog.Width");
				JOptionPane.showMessageDialog(
						PrintWizardDialog.this,
						Utility.formatRes(
										"PrintWizardDialog.NoAdditionWithCurrentMargin",
										bad),
						Res.get("PrintWizardDialog.Warning"),
						JOptionPane.WARNING_MESSAGE);
				spinner.removeChangeListener(PrintWizardDialog.this.sizeListener);
				spinner.setValue(origVal);
				spinner.addChangeListener(PrintWizardDialog.this.sizeListener);
			}
			PrintWizardDialog.this.refreshPreview();
		}
	}

	final class MarginChangeListener implements ChangeListener {

		/**
		 * Returns the current page format's margin for a side (1 top, 2 left, 3 bottom, 4 right)
		 * in the spinners' integer units. Bottom and right come from the paper size minus the
		 * imageable edge. This is the value a rejected spinner goes back to.
		 */
		private Integer marginFor(int margin) {
			Integer marginToReturn = new Integer(0);
			PageFormat format = PrintWorker.getPageFormat();
			Integer paperWidth = PrintWorker
					.convertToInteger(PrintWorker
							.convertToInches((float) format.getWidth()));
			Integer paperHeight = PrintWorker
					.convertToInteger(PrintWorker
							.convertToInches((float) format.getHeight()));
			Integer printableWidth = PrintWorker
					.convertToInteger(PrintWorker
							.convertToInches((float) format
									.getImageableWidth()));
			Integer printableHeight = PrintWorker
					.convertToInteger(PrintWorker
							.convertToInches((float) format
									.getImageableHeight()));
			Integer printableX = PrintWorker.convertToInteger(PrintWorker
					.convertToInches((float) format.getImageableX()));
			Integer printableY = PrintWorker.convertToInteger(PrintWorker
					.convertToInches((float) format.getImageableY()));
			int printableVertical = printableX.intValue()
					+ printableWidth.intValue();
			int printableHorizontal = printableY.intValue()
					+ printableHeight.intValue();
			switch (margin) {
			case 1: // top
				marginToReturn = printableY;
				break;
			case 2: // left
				marginToReturn = printableX;
				break;
			case 3: // bottom
				marginToReturn = new Integer(paperHeight.intValue()
						- printableHorizontal);
				break;
			case 4: // right
				marginToReturn = new Integer(paperWidth.intValue()
						- printableVertical);
				break;
			}
			return marginToReturn;
		}

		/**
		 * Rejects a margin that would leave 0.10 inch or less between it and the opposite margin,
		 * resetting the spinner. Otherwise it writes the margin into the paper's imageable area
		 * and stores the paper back. It then refits the standard and custom sizes and refreshes
		 * the preview. Example: on 11 inch paper with a 5 inch bottom margin, a 6 inch top leaves
		 * 0, so the top is reset.
		 */
		public final void stateChanged(ChangeEvent evnt) {
			if (!(evnt.getSource() instanceof JSpinner)) {
				return;
			}
			JSpinner spinner = (JSpinner) evnt.getSource();
			if (spinner.equals(PrintWizardDialog.this.topMarginSpinner)) // top
			{
				float marginVal = PrintWorker.convertToFloat((Integer) spinner.getValue());
				float paperHeight = PrintWorker.convertToInches((float) PrintWorker
						.getPageFormat().getHeight());
				log.debug("paper height " + paperHeight);
				Float bottom = PrintWorker.convertToFloat(marginFor(3));
				log.debug("bottom " + bottom);
				// paper height minus top and bottom margin
				float val = paperHeight - (marginVal + bottom.floatValue());
				log.debug("val " + val);
				if (val <= 0.10F) {
					resetSpinner(spinner);
					return;
				}
			} else if (spinner.equals(PrintWizardDialog.this.bottomMarginSpinner)) {
				float marginVal = PrintWorker.convertToFloat((Integer) spinner.getValue());
				// paper height minus top and bottom margin
				float spaceLeft = PrintWorker.convertToInches((float) PrintWorker
						.getPageFormat().getHeight())
						- (PrintWorker.convertToFloat(marginFor(1)) + marginVal);
				if (spaceLeft <= 0.10F) {
					resetSpinner(spinner);
					return;
				}
			} else if (spinner.equals(PrintWizardDialog.this.leftMarginSpinner)) // left
			{
				float marginVal = PrintWorker.convertToFloat((Integer) spinner.getValue());
				// paper width minus left and right margin
				float spaceLeft = PrintWorker.convertToInches((float) PrintWorker
						.getPageFormat().getWidth())
						- (marginVal + PrintWorker.convertToFloat(marginFor(4)));
				if (spaceLeft <= 0.10F) {
					resetSpinner(spinner);
					return;
				}
			} else // right
			{
				float marginVal = PrintWorker.convertToFloat((Integer) spinner.getValue());
				// paper width minus left and right margin
				float spaceLeft = PrintWorker.convertToInches((float) PrintWorker
						.getPageFormat().getWidth())
						- (PrintWorker.convertToFloat(marginFor(2)) + marginVal);
				if (spaceLeft <= 0.10F) {
					resetSpinner(spinner);
					return;
				}
			}

			// The new margin converted to the units Paper uses for its imageable area.
			float currentVal = PrintWorker
					.convertToPixels(PrintWorker.convertToFloat((Integer) ((SpinnerNumberModel) spinner
							.getModel()).getValue()));

			// PageFormat.getPaper returns a copy, so the changes below take effect only through
			// the setPaper call after the branches.
			Paper paper = PrintWorker.getPageFormat().getPaper();
			if (spinner == PrintWizardDialog.this.topMarginSpinner) {
				float pairedSide = PrintWorker
						.convertToPixels(PrintWorker.convertToFloat((Integer) PrintWizardDialog.this.bottomMarginSpinner
								.getValue()));
				// Paper coordinates are portrait. In landscape, the top and bottom margins
				// therefore change the imageable x and width, and the left and right margins
				// change y and height.
				if (PrintWorker.getPageFormat().getOrientation() == PageFormat.PORTRAIT) {
					double height = paper.getHeight()
							- (currentVal + pairedSide);
					paper.setImageableArea(paper.getImageableX(), currentVal,
							paper.getImageableWidth(), height);
				} else {
					double width = paper.getWidth()
							- (currentVal + pairedSide);
					paper.setImageableArea(currentVal, paper.getImageableY(),
							width, paper.getImageableHeight());
				}
			} else if (spinner == PrintWizardDialog.this.leftMarginSpinner) {
				float pairedSide = PrintWorker
						.convertToPixels(PrintWorker.convertToFloat((Integer) PrintWizardDialog.this.rightMarginSpinner
								.getValue()));
				if (PrintWorker.getPageFormat().getOrientation() == PageFormat.PORTRAIT) {
					double width = paper.getWidth() - (currentVal + pairedSide);
					paper.setImageableArea(currentVal, paper.getImageableY(),
							width, paper.getImageableHeight());
				} else {
					double height = paper.getHeight()
							- (currentVal + pairedSide);
					paper.setImageableArea(paper.getImageableX(), currentVal,
							paper.getImageableWidth(), height);
				}
			} else if (spinner == PrintWizardDialog.this.bottomMarginSpinner) {
				float pairedSide = PrintWorker
						.convertToPixels(PrintWorker.convertToFloat((Integer) PrintWizardDialog.this.topMarginSpinner
								.getValue()));
				if (PrintWorker.getPageFormat().getOrientation() == PageFormat.PORTRAIT) {
					double height = paper.getHeight()
							- (currentVal + pairedSide);
					paper.setImageableArea(paper.getImageableX(), paper
							.getImageableY(), paper.getImageableWidth(),
							height);
				} else {
					double width = paper.getWidth() - (currentVal + pairedSide);
					paper.setImageableArea(paper.getImageableX(), paper
							.getImageableY(), width, paper.getImageableHeight());
				}
			} else {
				float pairedSide = PrintWorker
						.convertToPixels(PrintWorker.convertToFloat((Integer) PrintWizardDialog.this.leftMarginSpinner
								.getValue()));
				if (PrintWorker.getPageFormat().getOrientation() == PageFormat.PORTRAIT) {
					double width = paper.getWidth() - (currentVal + pairedSide);
					paper.setImageableArea(paper.getImageableX(), paper
							.getImageableY(), width, paper.getImageableHeight());
				} else {
					double height = paper.getHeight()
							- (currentVal + pairedSide);
					paper.setImageableArea(paper.getImageableX(), paper
							.getImageableY(), paper.getImageableWidth(),
							height);
				}
			}

			// Margins change the printable area, so the size lists, custom limits and image counts
			// are rebuilt from it.
			PrintWorker.getPageFormat().setPaper(paper); // new margin layout
			PrintWizardDialog.this.adjustStandardImageSizes(PrintWizardDialog.this.imageSizeCombo);
			PrintWizardDialog.this.adjustCustomImageSize();
			PrintWizardDialog.this.refreshPreview();
		}

		/**
		 * Sets the spinner back to the page format's current margin with this listener removed, so
		 * the reset is not checked again.
		 */
		private void resetSpinner(JSpinner spinner) {
			spinner
					.removeChangeListener(PrintWizardDialog.this.marginListener);
			if (spinner.equals(PrintWizardDialog.this.topMarginSpinner)) // top
			{
				spinner.setValue(marginFor(1));
			} else if (spinner.equals(PrintWizardDialog.this.leftMarginSpinner)) // left
			{
				spinner.setValue(marginFor(2));
			} else if (spinner.equals(PrintWizardDialog.this.bottomMarginSpinner)) // bottom
			{
				spinner.setValue(marginFor(3));
			} else // right
			{
				spinner.setValue(marginFor(4));
			}
			spinner.addChangeListener(PrintWizardDialog.this.marginListener);
		}
	}

	final class LayoutAction extends AbstractAction {

		public final void actionPerformed(ActionEvent evnt) {
			// The three preset layouts restore the printer-derived margins and lock the margin
			// controls; only the custom layout (index 3) unlocks them. The layout flags and the
			// preview follow.
			if (PrintWizardDialog.this.layoutCombo.getSelectedIndex() < 3) {
				PrintWizardDialog.this.adjustMargins();
				PrintWizardDialog.this.topMarginSpinner.setEnabled(false);
				PrintWizardDialog.this.topMarginLabel.setEnabled(false);
				PrintWizardDialog.this.leftMarginSpinner.setEnabled(false);
				PrintWizardDialog.this.leftMarginLabel.setEnabled(false);
				PrintWizardDialog.this.bottomMarginSpinner.setEnabled(false);
				PrintWizardDialog.this.bottomMarginLabel.setEnabled(false);
				PrintWizardDialog.this.rightMarginSpinner.setEnabled(false);
				PrintWizardDialog.this.rightMarginLabel.setEnabled(false);
			} else {
				PrintWizardDialog.this.topMarginSpinner.setEnabled(true);
				PrintWizardDialog.this.topMarginLabel.setEnabled(true);
				PrintWizardDialog.this.leftMarginSpinner.setEnabled(true);
				PrintWizardDialog.this.leftMarginLabel.setEnabled(true);
				PrintWizardDialog.this.bottomMarginSpinner.setEnabled(true);
				PrintWizardDialog.this.bottomMarginLabel.setEnabled(true);
				PrintWizardDialog.this.rightMarginSpinner.setEnabled(true);
				PrintWizardDialog.this.rightMarginLabel.setEnabled(true);
			}
			PrintWizardDialog.this.setLayout((String) PrintWizardDialog.this.layoutCombo.getSelectedItem());
			PrintWizardDialog.this.refreshPreview();
		}
	}

	/**
	 * Maps the resolution combo index to the value process sends as "resolution": 50, 100, 200 or
	 * 300. Any other index leaves the field unchanged.
	 */
	final class QualityAction extends AbstractAction {

		public final void actionPerformed(ActionEvent evnt) {
			switch (PrintWizardDialog.this.resolutionCombo.getSelectedIndex()) {
			case 0: // draft
				PrintWizardDialog.this.resolution = 50;
				break;
			case 1: // good
				PrintWizardDialog.this.resolution = 100;
				break;
			case 2: // better
				PrintWizardDialog.this.resolution = 200;
				break;
			case 3: // best
				PrintWizardDialog.this.resolution = 300;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The image size combo's action, so any size selection recomputes the images-per-page choices
	 * and redraws the preview.
	 */
	final class RefreshPreviewAction extends AbstractAction {

		public final void actionPerformed(ActionEvent evnt) {
			PrintWizardDialog.this.refreshPreview();
		}
	}

	/**
	 * A JSlider that stores inches as hundredths, because JSlider works with ints. For example,
	 * (int) (1.5 * 100) gives 150, and getInches turns 275 back into 2.75. The tooltip is set here
	 * and kept current by the listener in initComponents.
	 */
	final class ThumbnailSlider extends JSlider {

		public ThumbnailSlider(float min, float max, float val) {
			setMinimum((int) (min * 100));
			setMaximum((int) (max * 100));
			setValue((int) (val * 100));
			this.setToolTipText(Float.toString(val));
		}

		public final float getInches() {
			return getValue() / (float) 100;
		}
	}
}
