/*
 * Builds and runs a modal print dialog for the current project. It has a page-options view with a
 * live preview, and a setup view where the image size, orientation, image count, spacing and
 * margins are chosen. The printer job and page format are static and shared by every instance.
 * loadPageSettings loads them lazily from project settings, and savePrintSettings writes them
 * back. When a control changes, its listener leads into refreshLayout, updateImageCount and
 * updatePreview. These measure the page in inches, count how many images fit per row and column,
 * and hand a map of layout values to a background preview task. Margin spinners hold whole
 * thousandths of an inch, while the page format works in points, at 72 per inch.
 */
package com.gallarel.dlog;

import com.gallarel.app.actions.ActionRegistry;
import com.gallarel.app.actions.JpegQualityAction;
import com.gallarel.app.actions.PrinterSelectAction;
import com.gallarel.app.actions.SaveProjectAction;
import com.gallarel.framework.Application;
import com.gallarel.model.Project;
import com.gallarel.framework.ui.BaseDialog;
import com.gallarel.framework.ui.EdgeBorder;
import com.gallarel.framework.ui.Preferences;
import com.gallarel.imaging.preview.ImageRenderer;
import com.gallarel.model.Settings;
import com.gallarel.util.DialogKeyHandler;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileNameUtil;
import com.gallarel.util.Messages;
import com.gallarel.util.ProjectFormat;
import com.gallarel.util.UiUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.print.PrintService;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.RepaintManager;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * The dialog is its own ActionListener. Buttons and radio buttons carry action commands, mostly
 * localized message strings, and actionPerformed matches those same strings to decide what to do.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class PrintWizardDialog extends BaseDialog implements ActionListener
{
	// card indexes
	private static final int PRINTER_INDEX = 0;
	// showCard hands these indexes to ShowCardTask. buildButtonPanel uses them to pick a button
	// set, and only PAGES_INDEX and SETUP_INDEX return early with a layout of their own.
	private static final int SETUP_INDEX = 1;
	private static final int PAGES_INDEX = 2;
	private static final int SUMMARY_INDEX = 3;
	private static final int WELCOME_INDEX = 4;

	// dialog results
	private static final int RESULT_PRINT = 0;
	// result stays RESULT_INVALID until Print or Cancel sets it. The preview button also sets it
	// back to RESULT_INVALID before hiding the dialog, so a caller can tell a preview from a print
	// or a cancel.
	private static final int RESULT_CANCEL = 2;
	private static final int RESULT_INVALID = -1;

	// dialog states
	private static final int PRINTING = 1;
	// The constructor sets state to SETUP. While state equals PRINTING, Cancel starts a
	// CancelPrintTask on a new thread instead of hiding the dialog.
	private static final int SETUP = 2;

	// resolution option indexes
	private static final int DRAFT = 0;
	// Indexes into resolutionOptions. The constructor maps project resolutions 50, 100, 200 and
	// 300 to DRAFT through BEST, and selectSpanning removes the BETTER and BEST entries.
	private static final int GOOD = 1;
	private static final int BETTER = 2;
	private static final int BEST = 3;

	// axis options
	private static final int PAGE_WIDTH = 0;
	// Axis selector for countImagesPerAxis. PAGE_WIDTH counts images per row using horizontal
	// spacing; any other value counts images per column using vertical spacing.
	private static final int PAGE_HEIGHT = 1;

	// image dimension positions
	private static final int WIDTH_POS = 0;
	// Slots of the two-element inch array returned by imageDimensions.
	private static final int HEIGHT_POS = 1;

	// margin positions
	private static final int TOP_POS = 1;
	// Keys for marginValue and defaultMargin. They start at 1, and any other value makes both
	// methods fall through and return zero.
	private static final int LEFT_POS = 2;
	private static final int BOTTOM_POS = 3;
	private static final int RIGHT_POS = 4;

	// Constructing a MediaSize registers it in MediaSize's lookup table. MediaSize.findMedia and
	// getMediaSizeForName in currentMediaSize can therefore resolve these custom papers as well as
	// the standard ones.
	private static MediaSize fourBySixSize = new MediaSize(4f, 6f, MediaSize.INCH, CustomMediaSizeName.FOUR_BY_SIX);
	private static MediaSize threeByFiveSize = new MediaSize(3f, 5f, MediaSize.INCH, CustomMediaSizeName.THREE_BY_FIVE);
	private static MediaSize fiveByEightSize = new MediaSize(5f, 8f, MediaSize.INCH, CustomMediaSizeName.FIVE_BY_EIGHT);

	// Static initializers run in textual order, so this registration happens at class load,
	// between the fields above and below it; the instance itself is not kept.
	static
	{
		// registers the 5x7 size with MediaSize
		new MediaSize(5f, 7f, MediaSize.INCH, CustomMediaSizeName.FIVE_BY_SEVEN);
	}

	// Square sizes, listed when the project layout type is 1. The 12-inch side also bounds the
	// custom width and height spinners, the spacing spinners, and the initial margin spinner
	// maximum.
	private static MediaSize twelveSquareSize = new MediaSize(12f, 12f, MediaSize.INCH, CustomMediaSizeName.TWELVE_SQUARE);
	private static MediaSize tenSquareSize = new MediaSize(10f, 10f, MediaSize.INCH, CustomMediaSizeName.TEN_SQUARE);
	private static MediaSize eightSquareSize = new MediaSize(8f, 8f, MediaSize.INCH, CustomMediaSizeName.EIGHT_SQUARE);
	private static MediaSize sixSquareSize = new MediaSize(6f, 6f, MediaSize.INCH, CustomMediaSizeName.SIX_SQUARE);
	private static MediaSize fiveSquareSize = new MediaSize(5f, 5f, MediaSize.INCH, CustomMediaSizeName.FIVE_SQUARE);
	private static MediaSize fourSquareSize = new MediaSize(4f, 4f, MediaSize.INCH, CustomMediaSizeName.FOUR_SQUARE);
	private static MediaSize threeSquareSize = new MediaSize(3f, 3f, MediaSize.INCH, CustomMediaSizeName.THREE_SQUARE);
	// A 4.25 by 5.5 inch size, placed in the standard list between 4x6 and 3x5.
	private static MediaSize fourQuarterByFiveHalfSize = new MediaSize(4.25f, 5.5f, MediaSize.INCH, CustomMediaSizeName.FOUR_QUARTER_BY_FIVE_HALF);
	// Public outcome, read by the caller after the modal dialog hides.
	public int result = RESULT_INVALID;
	// Read once when the class loads. When it is false, spanCheck is never created, and every use
	// of spanCheck sits behind a test of this flag.
	private static final boolean spanningEnabled = Preferences.instance().get("EnablePrintSpanning");
	// startPrint replaces this with the value JpegQualityAction derives from the quality slider.
	protected Float jpegQuality = 0.8F;
	// resetPagesPrinted sets this back to zero.
	int pagesPrinted = 0;
	// When true, a real orientation change through the radio buttons also queues the setup card.
	boolean autoShowSetup = true;
	// The Pages command clears this. startPrint skips savePrintSettings while it is set.
	boolean savePending;
	File outputFile;
	int state;
	// ResourceInjector.inject in the constructor fills these three fields. textColor colours the
	// thumbnail slider, allowCustomize decides whether the setup button is visible, and
	// showPreviewButton adds the preview button on systems other than Linux.
	@InjectedResource(key = "common.textColor")
	private Color textColor;
	@InjectedResource(key = "Print.allowCustomize")
	private boolean allowCustomize;
	@InjectedResource(key = "Print.showPreviewButton")
	private boolean showPreviewButton;

	private JLabel widthLabel;
	private JLabel heightLabel;
	JPanel buttonPanel;
	JPanel optionsPanel;
	JPanel mainPanel;
	PrintPreviewPanel previewPanel;
	JPanel wizardPanel;
	WizardHeader headerPanel;
	ButtonGroup modeGroup;
	ButtonGroup orientationGroup;
	private JLabel paperSizeLabel;
	JLabel customWidthLabel;
	JLabel customHeightLabel;
	JSpinner customWidthSpinner;
	JSpinner customHeightSpinner;
	private JButton nextButton;
	private JButton previewButton;
	private JButton setupButton;
	PreviewCanvas previewCanvas;
	JComboBox sizeCombo;
	JCheckBox cropCheck;
	private JCheckBox spanCheck;
	JSpinner verticalSpaceSpinner;
	JSpinner horizontalSpaceSpinner;
	JComboBox imageCountCombo;
	JComboBox layoutCombo;
	JSpinner leftMarginSpinner;
	JSpinner rightMarginSpinner;
	JSpinner topMarginSpinner;
	JSpinner bottomMarginSpinner;
	JLabel leftLabel;
	JLabel rightLabel;
	JLabel topLabel;
	JLabel bottomLabel;
	JComboBox resolutionCombo;
	JRadioButton landscapeButton;
	JRadioButton portraitButton;
	JPanel cardPanel;
	ThumbnailSlider thumbnailSlider;
	JSlider qualitySlider;
	JSpinner qualitySpinner;
	// The listener instances are kept in fields so the same object can be removed and re-added
	// around programmatic value changes. removeChangeListener and removeActionListener match only
	// that same instance.
	SizeListener sizeChangeListener = new SizeListener(this);
	SpacingListener spacingListener = new SpacingListener(this);
	LayoutListener layoutListener = new LayoutListener(this);
	private SizeAction sizeAction = new SizeAction(this);
	MarginListener marginListener = new MarginListener(this);

	// reusables
	private static final Float zeroValue = new Float(0f);
	private static final Float quarterValue = new Float(0.25f);
	private static final Float eighthValue = new Float(0.125f);
	private static final Float hundredthValue = new Float(0.01f);

	// Entry 0 is a localized full-page label, not a MediaSize. updateStandardSizes therefore
	// starts its fit check at 1, and imageDimensions treats a selection that is not a MediaSize as
	// full page.
	private static final Object[] standardSizes = new Object[]
	{
		Messages.get("dialog.print.option.image.full"), MediaSize.NA.LETTER, MediaSize.NA.NA_8X10, fiveByEightSize, MediaSize.NA.NA_5X7, fourBySixSize, fourQuarterByFiveHalfSize, threeByFiveSize
	};

	// Same layout as standardSizes: a full-page label followed by square sizes from largest to
	// smallest.
	private static final Object[] squareSizes = new Object[]
	{
		Messages.get("dialog.print.option.image.full"), twelveSquareSize, tenSquareSize, eightSquareSize, sixSquareSize, fiveSquareSize, fourSquareSize, threeSquareSize
	};

	// countImagesPerAxis and imageDimensions spot the custom entry with an identity comparison
	// against Messages.get for the same key.
	private static final String[] centerOptions = new String[] {
		Messages.get("dialog.print.center.page"), Messages.get("dialog.print.center.vertical"), Messages.get("dialog.print.center.horizontal"), Messages.get("dialog.print.center.custom")
	};

	// Order matches the DRAFT, GOOD, BETTER and BEST indexes.
	private static final String[] resolutionOptions = new String[] {
		Messages.get("dialog.print.resolution.draft"), Messages.get("dialog.print.resolution.good"), Messages.get("dialog.print.resolution.better"), Messages.get("dialog.print.resolution.best")
	};

	// Shows at least two and at most three decimals followed by an inch mark: 8.5 becomes 8.50"
	// and 0.125 stays 0.125". inchesToThousandths depends on that trailing mark being exactly one
	// character.
	DecimalFormat inchFormat = new DecimalFormat("#0.00#\"");

	ImageRenderer imageRenderer;
	// Shared by all dialogs and by the static page-setup methods, and null until loadPageSettings
	// first runs.
	static PrinterJob printJob;
	static PageFormat pageFormat;
	// Set through markPageFormatDirty so that the next loadPageSettings call rebuilds the job and
	// the page format.
	private static boolean pageFormatDirty = false;
	// Fixed 460 by 460 size for the panel around the setup-card preview canvas; it is used as
	// preferred, minimum and maximum size.
	private static final Dimension previewMinSize = new Dimension(460, 460);

	// logging object
	static Logger log = Logger.getLogger(PrintWizardDialog.class);

	// Rebuilds the shared job and page format when they are marked dirty or not yet created. It
	// starts from the default page, overrides orientation, paper size and imageable area with any
	// values saved in project settings, then binds the saved printer by name and revalidates the
	// page for it. The job name is refreshed on every call, even when nothing is rebuilt.
	// Application.instance and its project are read at the start, so both must exist.
	private static void loadPageSettings()
	{
		if (pageFormatDirty || printJob == null)
		{
			printJob = PrinterJob.getPrinterJob();
			pageFormat = printJob.defaultPage();
			Project project = Application.instance.getProject();
			Settings projectSettings = project.settings;
			Paper paper = pageFormat.getPaper();
			// Holds the saved orientation when there is one. With nothing saved, the page keeps
			// its default orientation, unless the project layout type is 0, which forces
			// landscape.
			int orientation = PageFormat.LANDSCAPE;
			double paperWidth = 0d;
			double paperHeight = 0d;
			double printableX = 0d;
			double printableY = 0d;
			double printableWidth = 0d;
			double printableHeight = 0d;

			String val = (String) projectSettings.getString("printOrientation");
			if (val != null)
			{
				// The saved value is read again as an int, so it has to be one of the PageFormat
				// orientation constants that savePrintSettings stores.
				orientation = projectSettings.getInt("printOrientation");
				if (pageFormat.getOrientation() != orientation)
				{
					pageFormat.setOrientation(orientation);
				}
			}
			else
			// No setting saved
			if (ProjectFormat.getLayoutType() == 0)
			{
				pageFormat.setOrientation(PageFormat.LANDSCAPE);
			}
			// Each saved dimension overrides the default paper's value. A saved string that is not
			// a number makes Double.parseDouble throw, which ends the rebuild.
			val = projectSettings.getString("paperWidth");
			if (val != null)
			{
				paperWidth = Double.parseDouble(val);
			}
			else
			{
				paperWidth = paper.getWidth();
			}
			val = projectSettings.getString("paperHeight");
			if (val != null)
			{
				paperHeight = Double.parseDouble(val);
			}
			else
			{
				paperHeight = paper.getHeight();
			}
			val = projectSettings.getString("printableX");
			if (val != null)
			{
				printableX = Double.parseDouble(val);
			}
			else
			{
				printableX = paper.getImageableX();
			}
			val = projectSettings.getString("printableY");
			if (val != null)
			{
				printableY = Double.parseDouble(val);
			}
			else
			{
				printableY = paper.getImageableY();
			}
			val = projectSettings.getString("printableWidth");
			if (val != null)
			{
				printableWidth = Double.parseDouble(val);
			}
			else
			{
				printableWidth = paper.getImageableWidth();
			}
			val = projectSettings.getString("printableHeight");
			if (val != null)
			{
				printableHeight = Double.parseDouble(val);
			}
			else
			{
				printableHeight = paper.getImageableHeight();
			}
			// A paper size smaller than the printable area was stored in inches;
			// convert it to points.
			if (paperWidth < printableWidth)
			{
				// For example, a saved width of 8.5 with a printable width of 540 points becomes
				// 612 points.
				paperWidth *= 72;
			}
			if (paperHeight < printableHeight)
			{
				paperHeight *= 72;
			}
			// The imageable area is set after the size. setPaper is needed because getPaper
			// returns a copy, so edits to that copy do nothing until it is put back.
			paper.setSize(paperWidth, paperHeight);
			paper.setImageableArea(printableX, printableY, printableWidth, printableHeight);
			pageFormat.setPaper(paper);
			if (log.isDebugEnabled())
			{
				log.debug("Paper width: " + paper.getWidth());
				log.debug("Paper height: " + paper.getHeight());
				log.debug("Paper imageable x: " + paper.getImageableX());
				log.debug("Paper imageable y: " + paper.getImageableY());
				log.debug("Paper imageable width: " + paper.getImageableWidth());
				log.debug("Paper imageable height: " + paper.getImageableHeight());
				log.debug("Paper orientation: " + pageFormat.getOrientation());
			}

			try
			{
				// The printer is matched by exact name among the installed services. When no name
				// is saved or none matches, the job keeps its default service.
				String printerName = null;
				if (Application.instance != null)
				{
					printerName = Application.instance.getProject().settings.getString("printerName");
				}
				if (printerName != null)
				{
					PrintService[] services = PrinterJob.lookupPrintServices();
					for (PrintService service : services)
					{
						if (service.getName().compareTo(printerName) == 0)
						{
							printJob.setPrintService(service);
							// Re-validate the page format for the selected printer.
							pageFormat = printJob.validatePage(pageFormat);
							break;
						}
					}
				}
			}
			catch (PrinterException pe)
			{
				// If the service is rejected, the error is logged and the page format built above
				// is kept.
				ErrorReporter.log(pe);
			}
			// Cleared even when the printer lookup failed, so the next call does not rebuild
			// again.
			pageFormatDirty = false;
		}
		// The job name is the application name, a dash, and the project file name without its
		// extension; a project file holiday.ext gives "<AppName> - holiday".
		printJob.setJobName(Messages.get("AppName") + " - " + FileNameUtil.stripExtension(Application.instance.getProject().file.getName()));
	}

	// Shows the platform page dialog on the shared format. PrinterJob.pageDialog returns the same
	// object when the dialog is cancelled and a new one when it is accepted, so an identity check
	// tells OK from Cancel. An accepted format is validated for the printer and saved to the
	// project, and only then does the method return true.
	public static boolean showPageSetup()
	{
		if (pageFormatDirty || printJob == null)
		{
			loadPageSettings();
		}
		PageFormat currentFormat = pageFormat;
		PageFormat newFormat = printJob.pageDialog(pageFormat);
		if (newFormat != currentFormat)
		{
			// OK
			pageFormat = printJob.validatePage(newFormat);
			savePrintSettings();
			return true;
		}
		else
		{
			return false;
		}
	}

	// Lets the user pick a printer in a PrinterSelectDialog parented to the given dialog, or to
	// the main frame when the parent is null. A result of 0 counts as accept. Only a change of
	// service rebinds the job, revalidates the page format and saves the settings. The select
	// dialog is disposed afterwards.
	public static void showPrintDialog(JDialog parent)
	{
		if (pageFormatDirty || printJob == null)
		{
			loadPageSettings();
		}

		PrinterSelectDialog dialog;
		if (parent == null)
		{
			dialog = new PrinterSelectDialog(Application.instance.getMainFrame(), true);
		}
		else
		{
			dialog = new PrinterSelectDialog(parent, true);
		}
		dialog.setLocationRelativeTo(parent);
		dialog.setPrintService(printJob.getPrintService());
		dialog.setVisible(true);
		int result = dialog.result;
		if (result == 0)
		{
			PrintService service = dialog.getPrintService();
			if (!printJob.getPrintService().equals(service))
			{
				// Printer changed
				try
				{
					printJob.setPrintService(service);
					// Re-validate the page format for the selected printer.
					pageFormat = printJob.validatePage(pageFormat);
					savePrintSettings();
				}
				catch (PrinterException pe)
				{
					ErrorReporter.log(pe);
				}
			}
		}
		dialog.dispose();
	}

	// Marks the shared page settings for reloading, or clears that mark; loadPageSettings acts on
	// it at its next call.
	public static void markPageFormatDirty(boolean value)
	{
		pageFormatDirty = value;
	}

	/**
	 * Creates the print dialog and lays out its panels.
	 */
	public PrintWizardDialog(Frame parent)
	{
		// Builds a modal dialog titled with the application name. Page settings load first because
		// almost every control below reads pageFormat. Resources are injected next so
		// allowCustomize, showPreviewButton and textColor are set before the buttons and slider
		// read them. Any failure while building is reported, and the dialog is then left partly
		// built.
		super(parent, Messages.get("AppName"), true);
		try
		{
			loadPageSettings();
			PrintWizardDialog dialog = this;
			ResourceInjector.get().inject(new Object[] { dialog });

			////////////////////////////
			// Header panel
			////////////////////////////
			String msg = Messages.get("dialog.print.header.pages");

			log.debug("Creating header...");
			dialog.headerPanel = new WizardHeader(Messages.get("dialog.print.title.pages"), msg, new ImageIcon(dialog.getClass().getResource("/images/dlg/printer.png")));
			dialog.getContentPane().add(dialog.headerPanel, BorderLayout.NORTH);

			////////////////////////////
			// The buttons at the bottom
			////////////////////////////
			dialog.buttonPanel = dialog.buildButtonPanel(PAGES_INDEX);
			dialog.getContentPane().add(dialog.buttonPanel, BorderLayout.SOUTH);

			// The buttons exist only after buildButtonPanel runs, which is why the renderer is
			// created after the button panel; it receives the next, setup and preview buttons.
			dialog.imageRenderer = new ImageRenderer(dialog.nextButton, dialog.setupButton, dialog.previewButton);
			dialog.imageRenderer.setBusy(false);
			dialog.mainPanel = new JPanel(new BorderLayout());

			////////////
			// PAGES  //
			////////////
			PrintWizardDialog s2 = dialog;

			// "Paper" Panel
			{
				// Paper panel: a name row plus a width and height row, all filled by
				// updatePaperInfo.
				JPanel panel = new JPanel(new GridBagLayout());
				panel.setBorder(BorderFactory.createTitledBorder(Messages.get("dialog.print.label.paper")));

				JLabel paperSizeTitleLabel = new JLabel(Messages.get("dialog.print.label.papersize"));
				GridBagConstraints c1 = new GridBagConstraints();
				c1.anchor = GridBagConstraints.WEST;
				c1.insets = new Insets(0, 3, 5, 5);
				panel.add(paperSizeTitleLabel, c1);

				JLabel paperSizeLabel = new JLabel();
				s2.paperSizeLabel = paperSizeLabel;

				c1 = new GridBagConstraints();
				c1.gridx = 1;
				c1.gridy = 0;
				c1.gridwidth = 3;
				c1.insets = new Insets(0, 0, 5, 0);
				c1.anchor = GridBagConstraints.WEST;
				c1.weightx = 0.5;
				panel.add(paperSizeLabel, c1);

				Box wh = Box.createHorizontalBox();
				wh.add(new JLabel(Messages.get("dialog.print.label.width")));
				wh.add(Box.createHorizontalStrut(5));
				s2.widthLabel = new JLabel();
				wh.add(s2.widthLabel);
				wh.add(Box.createHorizontalStrut(15));
				wh.add(new JLabel(Messages.get("dialog.print.label.height")));
				wh.add(Box.createHorizontalStrut(5));
				s2.heightLabel = new JLabel();
				wh.add(s2.heightLabel);

				// Must run after paperSizeLabel, widthLabel and heightLabel are assigned above,
				// because it writes to all three.
				s2.updatePaperInfo();
				c1 = new GridBagConstraints();
				c1.gridx = 0;
				c1.gridy = 2;
				c1.anchor = GridBagConstraints.SOUTHWEST;
				c1.gridwidth = 2;
				c1.weightx = 0.5;
				c1.insets = new Insets(0, 3, 0, 0);
				panel.add(wh, c1);

				// "Resolution" Panel
				JPanel rPanel = new JPanel(new GridBagLayout());
				rPanel.setBorder(BorderFactory.createTitledBorder(Messages.get("dialog.print.resolution.title")));

				JLabel rLabel = new JLabel(Messages.get("dialog.print.resolution.label"));
				c1 = new GridBagConstraints();
				c1.gridx = 0;
				c1.gridy = 0;
				c1.anchor = GridBagConstraints.WEST;
				c1.insets = new Insets(0, 3, 5, 5);
				rPanel.add(rLabel, c1);

				s2.resolutionCombo = new JComboBox(resolutionOptions);
				// Any other project resolution leaves the combo on its first entry, Draft, which a
				// JComboBox selects by default.
				switch (ProjectFormat.getResolution())
				{
					case 50:
					{
						s2.resolutionCombo.setSelectedItem(resolutionOptions[DRAFT]);
						break;
					}
					case 100:
					{
						s2.resolutionCombo.setSelectedItem(resolutionOptions[GOOD]);
						break;
					}
					case 200:
					{
						s2.resolutionCombo.setSelectedItem(resolutionOptions[BETTER]);
						break;
					}
					case 300:
					{
						s2.resolutionCombo.setSelectedItem(resolutionOptions[BEST]);
						break;
					}
					default:
					{
						break;
					}
				}
				// The action is attached only after the initial selection, so restoring the saved
				// resolution does not trigger ResolutionAction.
				s2.resolutionCombo.setAction(new ResolutionAction(s2));
				c1 = new GridBagConstraints();
				c1.gridx = 1;
				c1.gridy = 0;
				c1.ipadx = 10;
				c1.weightx = 0.5;
				c1.anchor = GridBagConstraints.WEST;
				c1.insets = new Insets(0, 0, 5, 0);
				rPanel.add(s2.resolutionCombo, c1);

				// "Quality" panel
				JPanel qPanel = new JPanel(new BorderLayout());
				qPanel.setBorder(BorderFactory.createTitledBorder(Messages.get("dialog.print.quality.title")));
				// buildQualityPanel also stores qualitySlider and qualitySpinner, which startPrint
				// reads later.
				qPanel.add(s2.buildQualityPanel(), BorderLayout.CENTER);

				JPanel innerPanel = new JPanel(new GridBagLayout());
				innerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));

				c1 = new GridBagConstraints();
				c1.fill = GridBagConstraints.HORIZONTAL;
				c1.weightx = 1;
				c1.insets = new Insets(10, 0, 0, 0);
				innerPanel.add(panel, c1);

				c1 = new GridBagConstraints();
				c1.gridy = 1;
				c1.fill = GridBagConstraints.HORIZONTAL;
				c1.weightx = 1;
				c1.insets = new Insets(20, 0, 0, 0);
				innerPanel.add(rPanel, c1);

				c1 = new GridBagConstraints();
				c1.gridy = 2;
				c1.fill = GridBagConstraints.HORIZONTAL;
				c1.anchor = GridBagConstraints.NORTH;
				c1.weightx = 1;
				c1.weighty = 1;
				c1.insets = new Insets(20, 0, 0, 0);
				innerPanel.add(qPanel, c1);

				// The inner panel becomes the right-hand options column of the pages view.
				s2.optionsPanel = innerPanel;

			}
			dialog.mainPanel.add(dialog.optionsPanel, BorderLayout.EAST);
			// The preview panel draws with the shared renderer. Its property changes go to
			// PreviewPropertyListener, and its getPrintableImages length caps the image count in
			// updateImageCount.
			dialog.previewPanel = new PrintPreviewPanel(dialog.imageRenderer);
			dialog.previewPanel.addPropertyChangeListener(new PreviewPropertyListener(dialog));
			dialog.mainPanel.add(dialog.previewPanel, BorderLayout.CENTER);

			////////////////////////
			// SETUP Wizard Card  //
			////////////////////////
			PrintWizardDialog s3 = dialog;
			// The setup view: a card panel of controls on the left and a scaled page preview on
			// the right.
			JPanel setupPanel = new JPanel();
			setupPanel.setLayout(new BorderLayout());

			JPanel innerPanel = new JPanel(new GridBagLayout());
			JLabel stepTitle = createSectionLabel(Messages.get("dialog.print.label.step1"));
			Font normalFont = stepTitle.getFont();
			// One focus listener is shared by every spinner text field on the setup card.
			SpinnerFocusListener fl = new SpinnerFocusListener(s3);

			GridBagConstraints c2 = new GridBagConstraints();
			c2.gridwidth = 2;
			c2.anchor = GridBagConstraints.WEST;
			c2.fill = GridBagConstraints.HORIZONTAL;
			c2.insets = new Insets(0, 0, 5, 0);
			innerPanel.add(stepTitle, c2);

			// Visible Image Size
			s3.modeGroup = new ButtonGroup();
			JRadioButton stdSizeCheck = new JRadioButton(Messages.get("dialog.print.radio.standard"));
			stdSizeCheck.setActionCommand(Messages.get("dialog.print.radio.standard"));
			s3.modeGroup.add(stdSizeCheck);
			// Standard sizes is the initial mode, so the custom spinners below start disabled.
			s3.modeGroup.setSelected(stdSizeCheck.getModel(), true);
			stdSizeCheck.addActionListener(s3);
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 1;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 10, 1, 0);
			innerPanel.add(stdSizeCheck, c2);

			// Layout type 1 starts from the square list. updateStandardSizes replaces the model
			// straight away with only the sizes that fit the page.
			s3.sizeCombo = ProjectFormat.getLayoutType() == 1
				? new JComboBox(squareSizes)
				: new JComboBox(standardSizes);
			s3.updateStandardSizes();
			// SizeAction is attached only after the list is filtered and a size is selected, so
			// setting up the combo does not trigger it.
			s3.sizeCombo.setRenderer(new MediaSizeRenderer(s3));
			s3.sizeCombo.setAction(s3.sizeAction);
			c2 = new GridBagConstraints();
			c2.gridx = 1;
			c2.gridy = 1;
			c2.fill = GridBagConstraints.HORIZONTAL;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 5, 1, 120);
			innerPanel.add(s3.sizeCombo, c2);

			JLabel infoLabel = new JLabel(Messages.get("dialog.print.label.info"));
			Font f = infoLabel.getFont();
			infoLabel.setFont(f.deriveFont(f.getSize2D() - 1));
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 2;
			c2.gridwidth = 2;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 50, 5, 0);
			innerPanel.add(infoLabel, c2);

			// Custom size selection
			JRadioButton customCheck = new JRadioButton(Messages.get("dialog.print.radio.custom"));
			customCheck.setActionCommand(Messages.get("dialog.print.radio.custom"));
			s3.modeGroup.add(customCheck);
			customCheck.addActionListener(s3);
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 3;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 10, 8, 0);
			innerPanel.add(customCheck, c2);

			JPanel customPanel = new JPanel(new GridBagLayout());
			s3.customWidthLabel = new JLabel(Messages.get("dialog.print.label.width"));
			s3.customWidthLabel.setEnabled(false);
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 0;
			c2.anchor = GridBagConstraints.EAST;
			c2.insets = new Insets(0, 0, 0, 5);
			customPanel.add(s3.customWidthLabel, c2);
			// The custom size spinners run from 0.25 to 12 inches in quarter-inch steps and start
			// at 12. updateCustomSizes lowers the maximum to the printable area when custom mode
			// is turned on.
			Float minWidth = new Float(0.25);
			Float maxWidth = new Float(twelveSquareSize.getX(MediaSize.INCH));
			s3.customWidthSpinner = new JSpinner(new SpinnerNumberModel(maxWidth, minWidth, maxWidth, quarterValue));
			JSpinner.NumberEditor editor = new JSpinner.NumberEditor(s3.customWidthSpinner, "#0.00#\"");
			s3.customWidthSpinner.setEditor(editor);
			s3.customWidthSpinner.addChangeListener(s3.sizeChangeListener);
			s3.customWidthSpinner.setEnabled(false);
			editor.getTextField().addFocusListener(fl);
			editor.getTextField().addKeyListener(new CustomWidthKeyListener(s3));
			c2 = new GridBagConstraints();
			c2.gridx = 1;
			c2.gridy = 0;
			c2.ipadx = 10;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 0, 0, 10);
			customPanel.add(s3.customWidthSpinner, c2);
			s3.customHeightLabel = new JLabel(Messages.get("dialog.print.label.height"));
			s3.customHeightLabel.setEnabled(false);
			c2 = new GridBagConstraints();
			c2.gridx = 2;
			c2.gridy = 0;
			c2.anchor = GridBagConstraints.EAST;
			c2.insets = new Insets(0, 0, 0, 5);
			customPanel.add(s3.customHeightLabel, c2);
			Float maxHeight = new Float(twelveSquareSize.getY(MediaSize.INCH));
			// The height spinner reuses minWidth as its minimum, so both custom spinners share the
			// 0.25-inch floor.
			s3.customHeightSpinner = new JSpinner(new SpinnerNumberModel(maxHeight, minWidth, maxHeight, quarterValue));
			editor = new JSpinner.NumberEditor(s3.customHeightSpinner, "#0.00#\"");
			s3.customHeightSpinner.setEditor(editor);
			s3.customHeightSpinner.addChangeListener(s3.sizeChangeListener);
			s3.customHeightSpinner.setEnabled(false);
			editor.getTextField().addFocusListener(fl);
			editor.getTextField().addKeyListener(new CustomHeightKeyListener(s3));
			c2 = new GridBagConstraints();
			c2.gridx = 3;
			c2.gridy = 0;
			c2.ipadx = 10;
			c2.anchor = GridBagConstraints.WEST;
			customPanel.add(s3.customHeightSpinner, c2);
			// Row counter for the rest of the grid. Later rows use ++y, so the optional span row
			// pushes every row after it down by one.
			int y = 3;
			c2 = new GridBagConstraints();
			c2.gridx = 1;
			c2.gridy = 3;
			c2.insets = new Insets(0, 0, 8, 0);
			c2.anchor = GridBagConstraints.WEST;
			innerPanel.add(customPanel, c2);

			s3.cropCheck = new JCheckBox(Messages.get("dialog.print.checkbox.crop"));
			s3.cropCheck.addActionListener(s3);
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = ++y;
			c2.gridwidth = 2;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 10, 8, 0);
			innerPanel.add(s3.cropCheck, c2);

			// The span checkbox exists only when the EnablePrintSpanning preference was set at
			// class load.
			if (spanningEnabled)
			{
				s3.spanCheck = new JCheckBox(Messages.get("dialog.print.checkbox.span"));
				s3.spanCheck.addActionListener(s3);
				c2 = new GridBagConstraints();
				c2.gridx = 0;
				c2.gridy = ++y;
				c2.gridwidth = 2;
				c2.anchor = GridBagConstraints.WEST;
				c2.insets = new Insets(0, 10, 20, 0);
				innerPanel.add(s3.spanCheck, c2);
			}
			stepTitle = createSectionLabel(Messages.get("dialog.print.label.step2"));
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = ++y;
			c2.gridwidth = 2;
			c2.fill = GridBagConstraints.HORIZONTAL;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 0, 5, 0);
			innerPanel.add(stepTitle, c2);

			s3.orientationGroup = new ButtonGroup();
			s3.landscapeButton = new JRadioButton(Messages.get("dialog.print.radio.landscape"));
			s3.landscapeButton.addActionListener(s3);
			s3.orientationGroup.add(s3.landscapeButton);
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = ++y;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 10, 20, 0);
			innerPanel.add(s3.landscapeButton, c2);

			s3.portraitButton = new JRadioButton(Messages.get("dialog.print.radio.portrait"));
			s3.portraitButton.addActionListener(s3);
			s3.orientationGroup.add(s3.portraitButton);
			// Portrait is selected first and then replaced by landscape when the page format says
			// so. ButtonGroup.setSelected does not fire action events, so actionPerformed is not
			// run here.
			s3.orientationGroup.setSelected(s3.portraitButton.getModel(), true);
			if (pageFormat.getOrientation() == PageFormat.LANDSCAPE)
			{
				s3.orientationGroup.setSelected(s3.landscapeButton.getModel(), true);
			}
			c2 = new GridBagConstraints();
			c2.gridx = 1;
			c2.gridy = y;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 0, 20, 0);
			innerPanel.add(s3.portraitButton, c2);

			stepTitle = createSectionLabel(Messages.get("dialog.print.label.step3"));
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = ++y;
			c2.gridwidth = 2;
			c2.fill = GridBagConstraints.HORIZONTAL;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 0, 5, 0);
			innerPanel.add(stepTitle, c2);

			// Starts with the single choice 1; updateImageCount refills it with 1 up to the number
			// of images that fit.
			s3.imageCountCombo = new JComboBox(new Integer[] { 1 });
			s3.imageCountCombo.setAction(s3.layoutListener);
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = ++y;
			c2.gridwidth = 1;
			c2.ipadx = 15;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 10, 5, 0);
			innerPanel.add(s3.imageCountCombo, c2);

			final JButton contactSheetsButton = new JButton(Messages.get("PrintWizardDialog.ContactSheet"));
			// The contact sheet listener gets the custom radio button as well as the dialog.
			contactSheetsButton.addActionListener(new ContactSheetListener(s3, customCheck));
			c2 = new GridBagConstraints();
			c2.gridx = 1;
			c2.gridy = y;
			c2.gridwidth = 1;
			c2.anchor = GridBagConstraints.EAST;
			c2.insets = new Insets(0, 10, 5, 15);
			innerPanel.add(contactSheetsButton, c2);

			JPanel spacingPanel = new JPanel(new GridBagLayout());
			JLabel vSpaceLabel = new JLabel(Messages.get("dialog.print.space.vertical"));
			c2 = new GridBagConstraints();
			c2.gridx = 1;
			c2.gridy = 0;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 0, 5, 0);
			spacingPanel.add(vSpaceLabel, c2);
			// Spacing spinners run from zero to the 12-inch maximum in eighth-inch steps.
			// updateImageCount turns them on only when more than one image is chosen.
			s3.verticalSpaceSpinner = new JSpinner(new SpinnerNumberModel(zeroValue, zeroValue, maxHeight, eighthValue));
			editor = new JSpinner.NumberEditor(s3.verticalSpaceSpinner, "#0.00#\"");
			s3.verticalSpaceSpinner.setEditor(editor);
			s3.verticalSpaceSpinner.addChangeListener(s3.spacingListener);
			editor.getTextField().addFocusListener(fl);
			editor.getTextField().addKeyListener(new VerticalSpaceKeyListener(s3));
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 0;
			c2.anchor = GridBagConstraints.EAST;
			c2.insets = new Insets(0, 0, 5, 5);
			spacingPanel.add(s3.verticalSpaceSpinner, c2);

			JLabel hSpaceLabel = new JLabel(Messages.get("dialog.print.space.horizontal"));
			c2 = new GridBagConstraints();
			c2.gridx = 1;
			c2.gridy = 1;
			c2.anchor = GridBagConstraints.WEST;
			spacingPanel.add(hSpaceLabel, c2);
			s3.horizontalSpaceSpinner = new JSpinner(new SpinnerNumberModel(zeroValue, zeroValue, maxWidth, eighthValue));
			editor = new JSpinner.NumberEditor(s3.horizontalSpaceSpinner, "#0.00#\"");
			s3.horizontalSpaceSpinner.setEditor(editor);
			s3.horizontalSpaceSpinner.addChangeListener(s3.spacingListener);
			editor.getTextField().addFocusListener(fl);
			editor.getTextField().addKeyListener(new HorizontalSpaceKeyListener(s3));
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 1;
			c2.anchor = GridBagConstraints.EAST;
			c2.insets = new Insets(0, 0, 0, 5);
			spacingPanel.add(s3.horizontalSpaceSpinner, c2);

			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = ++y;
			c2.gridwidth = 2;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 25, 20, 0);
			innerPanel.add(spacingPanel, c2);

			stepTitle = createSectionLabel(Messages.get("dialog.print.label.step4"));
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = ++y;
			c2.gridwidth = 2;
			c2.fill = GridBagConstraints.HORIZONTAL;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 0, 5, 0);
			innerPanel.add(stepTitle, c2);

			s3.layoutCombo = new JComboBox(centerOptions);
			s3.layoutCombo.setAction(new CenterAction(s3));
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = ++y;
			c2.gridwidth = 2;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 10, 5, 0);
			innerPanel.add(s3.layoutCombo, c2);

			// /////////////////
			// MARGIN PANEL
			// /////////////////
			JPanel marginPanel = new JPanel(new GridBagLayout());
			s3.leftLabel = new JLabel(Messages.get("Item_Left"));
			s3.leftLabel.setFont(normalFont);
			s3.leftLabel.setEnabled(false);
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 0;
			c2.insets = new Insets(0, 0, 0, 2);
			marginPanel.add(s3.leftLabel, c2);
			// 12 inches becomes 12000 thousandths, the starting maximum for all four margin
			// spinners until updateMargins sets the real bounds.
			Integer hWidthMax = s3.inchesToThousandths(maxWidth.floatValue());
			s3.leftMarginSpinner = new JSpinner();
			SpinnerNumberModel hModel = (SpinnerNumberModel) s3.leftMarginSpinner.getModel();
			hModel.setMinimum(s3.inchesToThousandths(zeroValue.floatValue()));
			hModel.setMaximum(hWidthMax);
			hModel.setValue(s3.inchesToThousandths(zeroValue.floatValue()));
			// The step is 10 thousandths, that is 0.01 inch. The spinner starts disabled, and
			// marginValue then reports its minimum instead of its value.
			hModel.setStepSize(s3.inchesToThousandths(hundredthValue.floatValue()));
			MarginEditor marginEditor = new MarginEditor(s3, s3.leftMarginSpinner);
			s3.leftMarginSpinner.setEditor(marginEditor);
			s3.leftMarginSpinner.addChangeListener(s3.marginListener);
			s3.leftMarginSpinner.setEnabled(false);
			marginEditor.getTextField().addFocusListener(fl);
			marginEditor.getTextField().addKeyListener(new LeftMarginKeyListener(s3));
			c2 = new GridBagConstraints();
			c2.gridx = 1;
			c2.gridy = 0;
			marginPanel.add(s3.leftMarginSpinner, c2);

			s3.rightMarginSpinner = new JSpinner();
			hModel = (SpinnerNumberModel) s3.rightMarginSpinner.getModel();
			hModel.setMinimum(s3.inchesToThousandths(zeroValue.floatValue()));
			hModel.setMaximum(hWidthMax);
			hModel.setValue(s3.inchesToThousandths(zeroValue.floatValue()));
			hModel.setStepSize(s3.inchesToThousandths(hundredthValue.floatValue()));
			marginEditor = new MarginEditor(s3, s3.rightMarginSpinner);
			s3.rightMarginSpinner.setEditor(marginEditor);
			s3.rightMarginSpinner.addChangeListener(s3.marginListener);
			s3.rightMarginSpinner.setEnabled(false);
			marginEditor.getTextField().addFocusListener(fl);
			marginEditor.getTextField().addKeyListener(new RightMarginKeyListener(s3));
			c2 = new GridBagConstraints();
			c2.gridx = 3;
			c2.gridy = 0;
			marginPanel.add(s3.rightMarginSpinner, c2);
			s3.rightLabel = new JLabel(Messages.get("Item_Right"));
			s3.rightLabel.setFont(normalFont);
			s3.rightLabel.setEnabled(false);
			c2 = new GridBagConstraints();
			c2.gridx = 4;
			c2.gridy = 0;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 4, 0, 0);
			marginPanel.add(s3.rightLabel, c2);

			JPanel vMarginPanel = new JPanel(new GridBagLayout());
			s3.topMarginSpinner = new JSpinner();
			SpinnerNumberModel vModel = (SpinnerNumberModel) s3.topMarginSpinner.getModel();
			vModel.setMinimum(s3.inchesToThousandths(zeroValue.floatValue()));
			// The vertical margin spinners start with the same 0 to 12000 bounds; updateMargins
			// replaces them with bounds taken from the page height.
			vModel.setMaximum(hWidthMax);
			vModel.setValue(s3.inchesToThousandths(zeroValue.floatValue()));
			vModel.setStepSize(s3.inchesToThousandths(hundredthValue.floatValue()));
			marginEditor = new MarginEditor(s3, s3.topMarginSpinner);
			s3.topMarginSpinner.setEditor(marginEditor);
			s3.topMarginSpinner.addChangeListener(s3.marginListener);
			s3.topMarginSpinner.setEnabled(false);
			marginEditor.getTextField().addFocusListener(fl);
			marginEditor.getTextField().addKeyListener(new TopMarginKeyListener(s3));
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 1;
			c2.insets = new Insets(0, 0, 5, 0);
			vMarginPanel.add(s3.topMarginSpinner, c2);
			s3.topLabel = new JLabel(Messages.get("Item_Top"));
			s3.topLabel.setFont(normalFont);
			s3.topLabel.setEnabled(false);
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 0;
			c2.insets = new Insets(0, 0, 2, 0);
			vMarginPanel.add(s3.topLabel, c2);
			s3.bottomMarginSpinner = new JSpinner();
			vModel = (SpinnerNumberModel) s3.bottomMarginSpinner.getModel();
			vModel.setMinimum(s3.inchesToThousandths(zeroValue.floatValue()));
			vModel.setMaximum(hWidthMax);
			vModel.setValue(s3.inchesToThousandths(zeroValue.floatValue()));
			vModel.setStepSize(s3.inchesToThousandths(hundredthValue.floatValue()));
			marginEditor = new MarginEditor(s3, s3.bottomMarginSpinner);
			s3.bottomMarginSpinner.setEditor(marginEditor);
			s3.bottomMarginSpinner.addChangeListener(s3.marginListener);
			s3.bottomMarginSpinner.setEnabled(false);
			marginEditor.getTextField().addFocusListener(fl);
			marginEditor.getTextField().addKeyListener(new BottomMarginKeyListener(s3));
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 2;
			vMarginPanel.add(s3.bottomMarginSpinner, c2);
			s3.bottomLabel = new JLabel(Messages.get("Item_Bottom"));
			s3.bottomLabel.setFont(normalFont);
			s3.bottomLabel.setEnabled(false);
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 3;
			c2.insets = new Insets(2, 0, 0, 0);
			vMarginPanel.add(s3.bottomLabel, c2);

			c2 = new GridBagConstraints();
			c2.gridx = 2;
			c2.gridy = 0;
			c2.insets = new Insets(0, 5, 0, 5);
			marginPanel.add(vMarginPanel, c2);
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = ++y;
			c2.gridwidth = 2;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 30, 5, 0);
			innerPanel.add(marginPanel, c2);
			// Must run after all four margin spinners exist, because it reads and resets each of
			// their models.
			s3.updateMargins();

			JPanel gutterPanel = new JPanel(new GridBagLayout());
			JCheckBox gutterCheck = new JCheckBox(Messages.get("dialog.print.checkbox.gutter"));
			gutterCheck.setEnabled(false);
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 0;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(3, 0, 5, 5);
			gutterPanel.add(gutterCheck, c2);

			gutterPanel.setVisible(false);
			JSpinner gutterSpinner = new JSpinner();
			gutterSpinner.setEnabled(false);
			c2 = new GridBagConstraints();
			c2.gridx = 1;
			c2.gridy = 0;
			c2.ipadx = 20;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 0, 5, 5);
			gutterPanel.add(gutterSpinner, c2);

			JLabel inchLabel = new JLabel(Messages.get("dialog.print.label.inch"));
			inchLabel.setEnabled(false);
			c2 = new GridBagConstraints();
			c2.gridx = 2;
			c2.gridy = 0;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 0, 5, 0);
			gutterPanel.add(inchLabel, c2);

			JRadioButton gutterRadioRight = new JRadioButton(Messages.get("dialog.print.radio.facing.right"));
			gutterRadioRight.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			gutterRadioRight.setEnabled(false);
			gutterRadioRight.setMargin(new Insets(0, 0, 0, 0));
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 1;
			c2.gridwidth = 3;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 10, 5, 0);
			gutterPanel.add(gutterRadioRight, c2);
			JRadioButton gutterRadioLeft = new JRadioButton(Messages.get("dialog.print.radio.facing.left"));
			gutterRadioLeft.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			gutterRadioLeft.setEnabled(false);
			gutterRadioLeft.setMargin(new Insets(0, 0, 0, 0));
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 2;
			c2.gridwidth = 3;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(0, 10, 0, 0);
			gutterPanel.add(gutterRadioLeft, c2);
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = ++y;
			c2.gridwidth = 2;
			c2.anchor = GridBagConstraints.NORTHWEST;
			c2.weightx = 0.5;
			c2.weighty = 0.5;
			c2.insets = new Insets(0, 30, 0, 0);
			innerPanel.add(gutterPanel, c2);

			// The left side is a CardLayout keyed by the names "setup" and "contact".
			s3.cardPanel = new JPanel(new CardLayout());
			s3.cardPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("controlShadow")),
				BorderFactory.createEmptyBorder(10, 15, 10, 15)));
			s3.cardPanel.add(innerPanel, "setup");

			PrintWizardDialog s4 = s3;
			JPanel thumbnailPanel = new JPanel(new GridBagLayout());
			JLabel titleLabel = createSectionLabel(Messages.get("PrintWizardDialog.ThumbnailSize"));
			c2 = new GridBagConstraints();
			c2.gridwidth = 2;
			c2.anchor = GridBagConstraints.WEST;
			c2.fill = GridBagConstraints.HORIZONTAL;
			c2.insets = new Insets(0, 0, 5, 0);
			thumbnailPanel.add(titleLabel, c2);
			titleLabel = new JLabel(Messages.get("PrintWizardDialog.Size"));
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 1;
			c2.anchor = GridBagConstraints.NORTHEAST;
			c2.insets = new Insets(0, 10, 0, 0);
			thumbnailPanel.add(titleLabel, c2);
			// The label keys show that the slider counts hundredths of an inch: 150 is 1.5 inches,
			// and a major tick every 50 is half an inch. Snapping to ticks keeps it on those
			// half-inch steps.
			s4.thumbnailSlider = new ThumbnailSlider(s4, 1.5f, 4.0f, 1.5f);
			s4.thumbnailSlider.setMajorTickSpacing(50);
			s4.thumbnailSlider.setPaintTicks(true);
			s4.thumbnailSlider.setSnapToTicks(true);
			Dictionary labels = new Hashtable();
			labels.put(new Integer(400), new JLabel("4.0\""));
			labels.put(new Integer(350), new JLabel("3.5\""));
			labels.put(new Integer(300), new JLabel("3.0\""));
			labels.put(new Integer(250), new JLabel("2.5\""));
			labels.put(new Integer(200), new JLabel("2.0\""));
			labels.put(new Integer(150), new JLabel("1.5\""));
			s4.thumbnailSlider.setLabelTable(labels);
			s4.thumbnailSlider.setPaintLabels(true);
			s4.thumbnailSlider.setForeground(s4.textColor);
			s4.thumbnailSlider.addChangeListener(new ThumbnailSizeListener(s4));
			c2 = new GridBagConstraints();
			c2.gridx = 1;
			c2.gridy = 1;
			c2.anchor = GridBagConstraints.WEST;
			thumbnailPanel.add(s4.thumbnailSlider, c2);
			final JButton backButton = new JButton(Messages.get("PrintWizardDialog.Back"), new ImageIcon(s4.getClass()
				.getResource("/images/dlg/leftarrow.png")));
			backButton.addActionListener(new ThumbnailBackListener(s4));
			c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 2;
			c2.anchor = GridBagConstraints.NORTHWEST;
			c2.gridwidth = 2;
			c2.weightx = 0.5;
			c2.weighty = 0.5;
			c2.insets = new Insets(20, 0, 0, 0);
			thumbnailPanel.add(backButton, c2);

			s3.cardPanel.add(thumbnailPanel, "contact");
			setupPanel.add(s3.cardPanel, BorderLayout.WEST);

			// The preview area is locked to previewMinSize, so the canvas inside is scaled to fit
			// it rather than growing the dialog.
			final JPanel canvasPanel = new JPanel(new GridBagLayout());
			canvasPanel.setPreferredSize(previewMinSize);
			canvasPanel.setMinimumSize(previewMinSize);
			canvasPanel.setMaximumSize(previewMinSize);
			canvasPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 1, 0, 0, Color.WHITE), BorderFactory.createEmptyBorder(30, 15, 30, 15)));
			// CanvasResizeListener gets the drop-shadow panel as well, so it can react when the
			// canvas is resized, for example when the orientation swaps its width and height.
			s3.previewCanvas = new PreviewCanvas(s3, null);
			s3.previewCanvas.setBorder(BorderFactory.createLineBorder(UIManager.getColor("controlShadow"), 1));
			s3.previewCanvas.setBackground(Color.WHITE);
			JPanel shadowPanel = new JPanel(new BorderLayout());
			shadowPanel.setBorder(new DropShadowBorder());
			shadowPanel.add(s3.previewCanvas, BorderLayout.CENTER);
			s3.previewCanvas.addComponentListener(new CanvasResizeListener(s3, shadowPanel));
			canvasPanel.add(shadowPanel, new GridBagConstraints());
			setupPanel.add(canvasPanel, BorderLayout.CENTER);

			// Starts the first background preview layout once every control it reads has been
			// built.
			s3.updatePreview();
			// The setup view is only stored in wizardPanel; the content pane gets only the pages
			// view here.
			dialog.wizardPanel = setupPanel;
			dialog.getContentPane().add(dialog.mainPanel, BorderLayout.CENTER);
			dialog.state = SETUP;
			dialog.pack();
			dialog.setLocationRelativeTo(dialog.getParent());
			dialog.setResizable(false);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t);
		}
	}

	// Dispatches on the action command. Most commands are localized messages, so each button's
	// command and the string compared here come from the same Messages key. The preview button is
	// matched last, by its source, because its command is only its label text.
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals(Messages.get("Cancel")))
		{
			// While printing, Cancel leaves the dialog open and cancels the job on a separate
			// thread.
			if (state != PRINTING)
			{
				result = RESULT_CANCEL;
				setVisible(false);
			}
			else
			{
				new Thread(new CancelPrintTask(this)).start();
			}
		}
		else if (e.getActionCommand().equals("Pages"))
		{
			savePending = false;
			showCard(PAGES_INDEX);
		}
		else if (e.getActionCommand().equals("Printer"))
		{
			showCard(PRINTER_INDEX);
		}
		else if (e.getActionCommand().equals("Summary"))
		{
			showCard(SUMMARY_INDEX);
		}
		else if (e.getActionCommand().equals("Welcome"))
		{
			showCard(WELCOME_INDEX);
		}
		else if (e.getActionCommand().equals(Messages.get("Print")))
		{
			// If the preview panel is not ready to print, the click is ignored and the dialog
			// stays open.
			if (previewPanel.isReadyToPrint())
			{
				result = RESULT_PRINT;
				setVisible(false);
			}
		}
		else if (e.getActionCommand().equals(Messages.get("dialog.print.button.setup")))
		{
			// The setup panel tree is revalidated before the setup card is queued.
			UiUtil.revalidateTree(wizardPanel);
			showCard(SETUP_INDEX);
		}
		else if (e.getActionCommand().equals(Messages.get("dialog.print.radio.landscape")))
		{
			// Acts only on a real change. The margins are recomputed first. The canvas then swaps
			// its preferred width and height, so 310 by 400 becomes 400 by 310, and its parent is
			// repainted at once instead of waiting for the repaint queue.
			if (pageFormat.getOrientation() != PageFormat.LANDSCAPE)
			{
				pageFormat.setOrientation(PageFormat.LANDSCAPE);
				updateMargins();
				RepaintManager rep = RepaintManager.currentManager(previewCanvas);
				previewCanvas.setSize(new Dimension(previewCanvas.getPreferredSize().height, previewCanvas.getPreferredSize().width));
				rep.markCompletelyDirty((JComponent) previewCanvas.getParent());
				rep.paintDirtyRegions();
				if (autoShowSetup)
				{
					showCard(SETUP_INDEX);
				}
			}
		}
		else if (e.getActionCommand().equals(Messages.get("dialog.print.radio.portrait")))
		{
			if (pageFormat.getOrientation() != PageFormat.PORTRAIT)
			{
				pageFormat.setOrientation(PageFormat.PORTRAIT);
				updateMargins();
				RepaintManager rep = RepaintManager.currentManager(previewCanvas);
				previewCanvas.setSize(new Dimension(previewCanvas.getPreferredSize().height, previewCanvas.getPreferredSize().width));
				rep.markCompletelyDirty((JComponent) previewCanvas.getParent());
				rep.paintDirtyRegions();
				if (autoShowSetup)
				{
					showCard(SETUP_INDEX);
				}
			}
		}
		else if (e.getActionCommand().equals(Messages.get("dialog.print.radio.standard")))
		{
			// Standard mode turns on the size list and turns off the custom fields. It then
			// refilters the list and resets the count to one image without triggering
			// layoutListener, and refreshLayout then recounts and redraws.
			sizeCombo.setEnabled(true);
			customWidthLabel.setEnabled(false);
			customWidthSpinner.setEnabled(false);
			customHeightLabel.setEnabled(false);
			customHeightSpinner.setEnabled(false);
			updateStandardSizes();
			imageCountCombo.removeActionListener(layoutListener);
			imageCountCombo.setSelectedIndex(0);
			imageCountCombo.addActionListener(layoutListener);
			refreshLayout();
		}
		else if (e.getActionCommand().equals(Messages.get("dialog.print.radio.custom")))
		{
			// Custom mode is the mirror image: updateCustomSizes caps and seeds the spinners from
			// the printable area before the layout is refreshed.
			sizeCombo.setEnabled(false);
			customWidthLabel.setEnabled(true);
			customWidthSpinner.setEnabled(true);
			customHeightLabel.setEnabled(true);
			customHeightSpinner.setEnabled(true);
			updateCustomSizes();
			imageCountCombo.removeActionListener(layoutListener);
			imageCountCombo.setSelectedIndex(0);
			imageCountCombo.addActionListener(layoutListener);
			refreshLayout();
		}
		else if (e.getActionCommand().equals(Messages.get("dialog.print.checkbox.crop")))
		{
			// Crop and span exclude each other: ticking one while the other is on clears the other
			// before the preview is redrawn.
			if (spanningEnabled && cropCheck.isSelected() &&
				spanCheck.isSelected())
			{
				spanCheck.setSelected(false);
			}
			updatePreview();
		}
		else if (e.getActionCommand().equals(Messages.get("dialog.print.checkbox.span")))
		{
			if (spanningEnabled && cropCheck.isSelected() &&
				spanCheck.isSelected())
			{
				cropCheck.setSelected(false);
			}
			updatePreview();
		}
		else if (e.getActionCommand().equals(Messages.get("Item_PrintSetup")))
		{
			// Reached from the pages view's left button, which carries this command whatever its
			// label says.
			PageSetupTask pageSetupTask = new PageSetupTask(this, mainPanel);
			pageSetupTask.start();
		}
		else if (e.getSource() == previewButton)
		{
			// The preview task is started before the dialog hides, with result set to
			// RESULT_INVALID so the caller does not treat the close as a print.
			PreviewTask previewTask = new PreviewTask(this, mainPanel);
			previewTask.start();
			result = RESULT_INVALID;
			setVisible(false);
		}
	}

	// Used around programmatic changes to the custom size spinners so SizeListener does not react
	// to them. Each remove must be followed by addSizeListeners; adding twice without a remove
	// registers the listener twice.
	final void removeSizeListeners()
	{
		customWidthSpinner.removeChangeListener(sizeChangeListener);
		customHeightSpinner.removeChangeListener(sizeChangeListener);
	}

	final void addSizeListeners()
	{
		customWidthSpinner.addChangeListener(sizeChangeListener);
		customHeightSpinner.addChangeListener(sizeChangeListener);
	}

	// Rebuilds the size list from the full standard or square list. It keeps the full-page entry
	// plus every size that fits the printable area for the current orientation. The previous size
	// is restored if it survived, otherwise the first entry is selected. With no previous
	// MediaSize, it selects the size matching the project image, when there is one.
	final void updateStandardSizes()
	{
		Object currentSize = sizeCombo.getSelectedItem();
		MediaPrintableArea printable = printableArea();
		float w = printable.getWidth(MediaPrintableArea.INCH);
		float h = printable.getHeight(MediaPrintableArea.INCH);
		// The printable area comes from the unrotated paper, so for landscape the width and height
		// are swapped to describe the page as turned.
		if (pageFormat.getOrientation() == PageFormat.LANDSCAPE)
		{
			w = printable.getHeight(MediaPrintableArea.INCH);
			h = printable.getWidth(MediaPrintableArea.INCH);
		}
		log.debug(new Float(w));
		log.debug(new Float(h));
		DefaultComboBoxModel model = null;
		if (ProjectFormat.getLayoutType() == 1)
		{
			model = new DefaultComboBoxModel(squareSizes);
		}
		else
		{
			model = new DefaultComboBoxModel(standardSizes);
		}
		for (int i = 1; i < model.getSize(); i++)
		{
			MediaSize size = (MediaSize) model.getElementAt(i);
			log.debug("Checking if standard media size " + size.toString(MediaSize.INCH, "in.") + " will fit in print area...");
			// Layout type 0 checks each size turned sideways. For a printable area of 8 by 10.5,
			// an 8x10 size is dropped because 10 exceeds 8. Other layout types check it upright
			// and keep it, since 8 is not over 8 and 10 is not over 10.5.
			if (ProjectFormat.getLayoutType() == 0)
			{
				if ((size.getX(MediaSize.INCH) > h) || (size.getY(MediaSize.INCH) > w))
				{
					log.debug("It will not, removing from standard size list...");
					// Stepping i back makes the loop look at the element that moved into the
					// removed slot.
					model.removeElementAt(i--);
				}
			}
			else
			{
				if ((size.getX(MediaSize.INCH) > w) || (size.getY(MediaSize.INCH) > h))
				{
					log.debug("It will not, removing from standard size list...");
					model.removeElementAt(i--);
				}
			}
		}
		sizeCombo.setModel(model);
		log.debug("size combo count: " + model.getSize());
		if (currentSize instanceof MediaSize)
		{
			int index = model.getIndexOf(currentSize);
			// getIndexOf gives -1 for a size that was filtered out. Index 0 is the full-page
			// label, so only a positive index means the old size survived.
			if (index > 0)
			{
				sizeCombo.setSelectedItem(currentSize);
			}
			else
			{
				sizeCombo.setSelectedIndex(0);
			}
		}
		else
		{
			MediaSize size = findStandardMediaSize();
			if (size != null)
			{
				sizeCombo.setSelectedItem(size);
			}
		}
	}

	// Caps the custom spinners at the printable width and height for the current orientation. A
	// spinner is reset when it is over the new cap, or while it is still disabled. It takes the
	// matching side of the standard size equal to the project image when that side is strictly
	// smaller than the cap, otherwise the cap. For example, with a 5x7 project image and an 8 by
	// 10.5 area, it becomes 5 by 7.
	final void updateCustomSizes()
	{
		MediaPrintableArea printable = printableArea();
		float w = printable.getWidth(MediaPrintableArea.INCH);
		float h = printable.getHeight(MediaPrintableArea.INCH);
		if (pageFormat.getOrientation() == PageFormat.LANDSCAPE)
		{
			w = printable.getHeight(MediaPrintableArea.INCH);
			h = printable.getWidth(MediaPrintableArea.INCH);
		}
		MediaSize mediaSize = findStandardMediaSize();
		SpinnerNumberModel wModel = null;
		SpinnerNumberModel hModel = null;
		removeSizeListeners();
		wModel = (SpinnerNumberModel) customWidthSpinner.getModel();
		hModel = (SpinnerNumberModel) customHeightSpinner.getModel();
		Float mw = new Float(w);
		Float mh = new Float(h);
		// SpinnerNumberModel.setMaximum does not clamp the current value, which is why the value
		// is checked and reset right after.
		wModel.setMaximum(mw);

		if ((((Float) wModel.getValue()).compareTo(mw) > 0) || !customWidthSpinner.isEnabled())
		{
			if ((mediaSize != null) && ((mediaSize.getX(MediaSize.INCH) < mw)))
			{
				wModel.setValue(mediaSize.getX(MediaSize.INCH));
			}
			else
			{
				wModel.setValue(mw);
			}
		}
		hModel.setMaximum(mh);
		if ((((Float) hModel.getValue()).compareTo(mh) > 0) || !customHeightSpinner.isEnabled())
		{
			if ((mediaSize != null) && ((mediaSize.getY(MediaSize.INCH) < mh)))
			{
				hModel.setValue(mediaSize.getY(MediaSize.INCH));
			}
			else
			{
				hModel.setValue(mh);
			}
		}
		addSizeListeners();
	}

	// Turns the paper size from points into inches and asks MediaSize.findMedia for the closest
	// registered size. Letter paper of 612 by 792 points gives 8.5 by 11 inches. A null name gives
	// a null result, which updatePaperInfo handles.
	private MediaSize currentMediaSize()
	{
		Paper paper = pageFormat.getPaper();
		float w = (float) paper.getWidth();
		w /= 72;
		float h = (float) paper.getHeight();
		h /= 72;
		log.debug("Paper width: " + (float) pageFormat.getPaper().getWidth() + " height: " + (float) pageFormat.getPaper()
			.getHeight());
		MediaSizeName mediaSizeName = MediaSize.findMedia(w, h, MediaSize.INCH);
		if (mediaSizeName != null)
		{
			return MediaSize.getMediaSizeForName(mediaSizeName);
		}
		else
		{
			return null;
		}
	}

	// Counts how many images fit along one axis. With a custom layout it uses the full paper
	// length minus both margins, otherwise the printable length. When more than two bare images
	// fit, the spacing is scaled by (n-2)/(n-1). Take 8 inches, 2-inch images and 0.5 spacing: 4
	// bare images fit, so the spacing becomes 0.5 - 0.5/3, about 0.333, and (int)(8 / 2.333) gives
	// 3. With 3.5-inch images, only 2 fit bare, so the full 0.25 spacing stays and 8 / 3.75 gives
	// 2.
	private int countImagesPerAxis(int option)
	{
		MediaSize paperSize = currentMediaSize();
		MediaPrintableArea printable = printableArea();
		float paperWidth = paperSize.getX(MediaPrintableArea.INCH);
		float paperHeight = paperSize.getY(MediaPrintableArea.INCH);
		float w = printable.getWidth(MediaPrintableArea.INCH);
		float h = printable.getHeight(MediaPrintableArea.INCH);
		// The paper and the printable area are both taken unrotated, so for landscape each pair is
		// swapped to match the page as printed.
		if (pageFormat.getOrientation() == PageFormat.LANDSCAPE)
		{
			paperWidth = paperSize.getY(MediaPrintableArea.INCH);
			paperHeight = paperSize.getX(MediaPrintableArea.INCH);
			w = printable.getHeight(MediaPrintableArea.INCH);
			h = printable.getWidth(MediaPrintableArea.INCH);
		}
		float[] dims = imageDimensions();
		int images = 0;
		float hSpace = 0;
		if (option == PAGE_WIDTH)
		{
			// A disabled spacing spinner counts as zero spacing whatever value it holds.
			if (horizontalSpaceSpinner.isEnabled())
			{
				hSpace = ((Float) horizontalSpaceSpinner.getValue()).floatValue();
			}
			log.debug("Horizontal spacing: " + hSpace);
			if (layoutCombo.getSelectedItem() == Messages.get("dialog.print.center.custom"))
			{
				float marginWidth = marginValue(LEFT_POS) + marginValue(RIGHT_POS);
				int test = (int) ((paperWidth - marginWidth) / dims[WIDTH_POS]);
				float adjustedSpace = hSpace;
				if (test > 2)
				{
					adjustedSpace = hSpace - hSpace / (test - 1);
				}
				images = (int) ((paperWidth - marginWidth) / (dims[WIDTH_POS] + adjustedSpace));
				log.debug("Calculating horizontal images with paper width: " + paperWidth + " - margin width: " + marginWidth +
					" / image width: " + dims[WIDTH_POS] + " + horizontal space: " + hSpace);
			}
			else
			{
				int test = (int) (w / dims[WIDTH_POS]);
				float adjustedSpace = hSpace;
				if (test > 2)
				{
					adjustedSpace = hSpace - hSpace / (test - 1);
				}
				images = (int) (w / (dims[WIDTH_POS] + adjustedSpace));
				log.debug("Calculating horizontal images with paper width: " + w + ", image width: " + dims[WIDTH_POS] +
					" + horizontal space: " + hSpace);
			}
			log.debug("Horizontal images: " + images);
		}
		else
		{
			float vSpace = 0.0f;
			if (verticalSpaceSpinner.isEnabled())
			{
				vSpace = ((Float) verticalSpaceSpinner.getValue()).floatValue();
			}
			log.debug("Vertical spacing: " + vSpace);
			if (layoutCombo.getSelectedItem() == Messages.get("dialog.print.center.custom"))
			{
				// The vertical branch mirrors the horizontal one, using the top and bottom margins
				// and the image height.
				float marginHeight = marginValue(TOP_POS) + marginValue(BOTTOM_POS);
				int test = (int) ((paperHeight - marginHeight) / dims[HEIGHT_POS]);
				float adjustedSpace = vSpace;
				if (test > 2)
				{
					adjustedSpace = vSpace - vSpace / (test - 1);
				}
				images = (int) ((paperHeight - marginHeight) / (dims[HEIGHT_POS] + adjustedSpace));
				log.debug("Calculating vertical images with paper height: " + paperHeight + " - margin height: " + marginHeight +
					" / image height: " + dims[HEIGHT_POS] + " + vertical space: " + vSpace);
			}
			else
			{
				int test = (int) (h / dims[HEIGHT_POS]);
				float adjustedSpace = vSpace;
				if (test > 2)
				{
					adjustedSpace = vSpace - vSpace / (test - 1);
				}
				images = (int) (h / (dims[HEIGHT_POS] + adjustedSpace));
				log.debug("Calculating vertical images with paper height: " + h + ", image height: " + dims[HEIGHT_POS] +
					" + vertical space: " + vSpace);
			}
			log.debug("Vertical images: " + images);
		}
		return images;
	}

	// The card switch is queued on the event thread, so it runs after the current event has been
	// fully handled.
	private void showCard(int index)
	{
		SwingUtilities.invokeLater(new ShowCardTask(this, index));
	}

	// Runs when updateImageCount finds that no image fits. It warns the user, with one message
	// when only the full-page entry is listed and another otherwise. It then tries a smaller size,
	// zeroes and disables the spacing, and resets the count to one. If still nothing fits, it
	// switches to custom mode.
	final void handleUnsupportedLayout()
	{
		if (sizeCombo.isEnabled() && sizeCombo.getItemCount() == 1)
		{
			JOptionPane.showMessageDialog(this, Messages.get("PrintWizardDialog.NoImageForCurrentMargins"),
				Messages.get("PrintWizardDialog.Warning"), JOptionPane.WARNING_MESSAGE);
		}
		else
		{
			JOptionPane.showMessageDialog(this, Messages.get("PrintWizardDialog.CurrentSettingsNotForOrientation"),
				Messages.get("PrintWizardDialog.Warning"), JOptionPane.WARNING_MESSAGE);
		}
		float w = (float) pageFormat.getImageableWidth();
		w /= 72;
		float h = (float) pageFormat.getImageableHeight();
		h /= 72;
		log.debug("Printable width " + w + " and height " + h);
		// The shorter printable side limits the next size: a 7.5 by 10 inch area gives 7.5.
		float tile = 0f;
		if (w <= h)
		{
			tile = w;
		}
		else
		{
			tile = h;
		}
		MediaSize newMedia = null;
		// In standard mode it picks the first size after the current one whose height is below
		// that limit. If none is, the last size checked stays in newMedia and is selected anyway.
		// With no entries after the current one, the selection is not changed.
		if (sizeCombo.isEnabled())
		{
			// Find the next size whose height fits the printable area
			for (int i = (sizeCombo.getSelectedIndex() + 1); i < sizeCombo.getItemCount(); i++)
			{
				newMedia = (MediaSize) sizeCombo.getItemAt(i);
				log.debug("Checking current media " + newMedia.toString(MediaSize.INCH, "in."));
				log.debug("Checking if " + newMedia.getY(MediaSize.INCH) + " is < " + tile);
				if (newMedia.getY(MediaSize.INCH) < tile)
				{
					log.debug("It is...");
					break;
				}
			}
			if (newMedia != null)
			{
				// SizeAction is detached so that choosing the smaller size does not start another
				// layout pass from inside this one.
				sizeCombo.removeActionListener(sizeAction);
				PrintWizardDialog.this.sizeCombo.setSelectedItem(newMedia);
				sizeCombo.addActionListener(sizeAction);
			}
		}
		else
		{
			// In custom mode, layout type 0 clamps the custom height to the printable width; other
			// layout types clamp the custom width to the printable height.
			removeSizeListeners();
			if (ProjectFormat.getLayoutType() == 0)
			{
				if ((Float) customHeightSpinner.getValue() > w)
				{
					customHeightSpinner.setValue(new Float(w));
				}
			}
			else
			{
				if ((Float) customWidthSpinner.getValue() > h)
				{
					customWidthSpinner.setValue(new Float(h));
				}
			}
			addSizeListeners();
		}
		PrintWizardDialog s2 = this;
		verticalSpaceSpinner.removeChangeListener(s2.spacingListener);
		s2.horizontalSpaceSpinner.removeChangeListener(s2.spacingListener);
		// Spacing is zeroed with spacingListener detached, so the reset does not trigger a layout
		// pass.
		s2.verticalSpaceSpinner.setValue(zeroValue);
		s2.horizontalSpaceSpinner.setValue(zeroValue);
		s2.verticalSpaceSpinner.addChangeListener(s2.spacingListener);
		s2.horizontalSpaceSpinner.addChangeListener(s2.spacingListener);
		verticalSpaceSpinner.setEnabled(false);
		horizontalSpaceSpinner.setEnabled(false);
		// The count goes back to one image without firing layoutListener before the recount below.
		imageCountCombo.removeActionListener(layoutListener);
		imageCountCombo.setSelectedIndex(0);
		imageCountCombo.addActionListener(layoutListener);
		try
		{
			updateImageCount();
		}
		catch (IllegalArgumentException pe)
		{
			// No image fits with the current settings; switch to a custom size
			for (Enumeration e = modeGroup.getElements(); e.hasMoreElements();)
			{
				AbstractButton element = (AbstractButton) e.nextElement();
				// doClick runs the custom branch of actionPerformed, which calls refreshLayout
				// again. The isSelected check keeps this from clicking again once custom mode is
				// already on.
				if (element.getActionCommand().contentEquals(Messages.get("dialog.print.radio.custom")) && !element.isSelected())
				{
					element.doClick();
				}
			}
		}
	}

	// Shows the paper name, width and height. The name is looked up in Messages using the media
	// name as key; when the lookup throws or gives null, MediaSize.toString in inches is used
	// instead. Letter shows 8.50" by 11.00". With no matching size, the name is blank and both
	// sizes show 0.
	final void updatePaperInfo()
	{
		String sizeName = null;
		MediaSize mediaSize = currentMediaSize();
		if (mediaSize != null)
		{
			try
			{
				sizeName = Messages.get(mediaSize.getMediaSizeName().toString());
			}
			catch (Throwable t)
			{
			}
			paperSizeLabel.setText(sizeName == null ? mediaSize.toString(MediaSize.INCH, "") : sizeName);
			widthLabel.setText(inchFormat.format(mediaSize.getX(MediaSize.INCH)));
			heightLabel.setText(inchFormat.format(mediaSize.getY(MediaSize.INCH)));
		}
		else
		{
			paperSizeLabel.setText("");
			widthLabel.setText("0");
			heightLabel.setText("0");
		}
	}

	// Resets the four margin spinners, in thousandths of an inch, from the current page format.
	// Each minimum is the printer's hard margin and each value is the current margin. Take Letter
	// at 612 by 792 points with the imageable area at 72,72 and 468 by 648. Left and top become
	// 1000, right 8500 - 7500 = 1000, and bottom 11000 - 10000 = 1000, with maximums of 7500
	// across and 10000 down.
	final void updateMargins()
	{
		float pageWidth = (float) pageFormat.getWidth();
		Integer milspageWidth = inchesToThousandths(pageWidth / 72);
		float pageHeight = (float) pageFormat.getHeight();
		Integer milspageHeight = inchesToThousandths(pageHeight / 72);
		float printableWidth = (float) pageFormat.getImageableWidth();
		Integer milsPrintableWidth = inchesToThousandths(printableWidth / 72);
		float printableHeight = (float) pageFormat.getImageableHeight();
		Integer milsPrintableHeight = inchesToThousandths(printableHeight / 72);
		float printableX = (float) pageFormat.getImageableX();
		Integer milsPrintableX = inchesToThousandths(printableX / 72);
		float printableY = (float) pageFormat.getImageableY();
		Integer milsPrintableY = inchesToThousandths(printableY / 72);
		// defaultPage works on a copy of the format. Its imageable area is widened to the whole
		// paper, and validatePage then shrinks it to what the printer can reach, which gives the
		// hard margins used as minimums.
		PageFormat printablePage = printJob.defaultPage(pageFormat);
		Paper p = printablePage.getPaper();
		p.setImageableArea(0.0, 0.0, p.getWidth(), p.getHeight());
		printablePage.setPaper(p);
		PageFormat vaildated = printJob.validatePage(printablePage);
		PrintWizardDialog s2 = this;
		// All four listeners are detached while the models change, so MarginListener sees none of
		// these resets.
		topMarginSpinner.removeChangeListener(s2.marginListener);
		s2.leftMarginSpinner.removeChangeListener(s2.marginListener);
		s2.bottomMarginSpinner.removeChangeListener(s2.marginListener);
		s2.rightMarginSpinner.removeChangeListener(s2.marginListener);
		SpinnerNumberModel topModel = (SpinnerNumberModel) topMarginSpinner.getModel();
		SpinnerNumberModel hModelLeft = (SpinnerNumberModel) leftMarginSpinner.getModel();
		// hModelRight holds the bottom spinner's model and vModelRight holds the right spinner's
		// model.
		SpinnerNumberModel hModelRight = (SpinnerNumberModel) bottomMarginSpinner.getModel();
		SpinnerNumberModel vModelRight = (SpinnerNumberModel) rightMarginSpinner.getModel();
		// The maximum across is the far edge of the imageable area: X plus its width, in
		// thousandths.
		int hMarginMax = milsPrintableX.intValue() + milsPrintableWidth.intValue();
		log.debug("Margin width max " + hMarginMax);
		int vMarginMax = milsPrintableY.intValue() + milsPrintableHeight.intValue();
		log.debug("Margin height max " + vMarginMax);
		float val = (float) vaildated.getImageableY();
		Integer hModelMin = inchesToThousandths(val / 72);
		topModel.setMinimum(hModelMin);
		topModel.setMaximum(new Integer(vMarginMax));
		topModel.setValue(milsPrintableY);
		val = (float) vaildated.getImageableX();
		hModelMin = inchesToThousandths(val / 72);
		hModelLeft.setMinimum(hModelMin);
		hModelLeft.setMaximum(new Integer(hMarginMax));
		hModelLeft.setValue(milsPrintableX);
		// The current bottom margin is the page height minus the bottom edge of the imageable
		// area.
		int maxMarginBottom = milspageHeight.intValue() - vMarginMax;
		// the imageable area's X and Y are the upper-left corner of the validated full page,
		// so the bottom margin is derived from the height
		val = (float) (vaildated.getHeight() - (vaildated.getImageableY() + vaildated.getImageableHeight()));
		hModelMin = inchesToThousandths(val / 72);
		hModelRight.setMinimum(hModelMin);
		hModelRight.setMaximum(new Integer(vMarginMax));
		// The bottom spinner's value is set after its minimum and maximum, so a bound in force
		// from an earlier page does not get in the way of the new value.
		hModelRight.setValue(new Integer(maxMarginBottom));

		int maxMarginRight = milspageWidth.intValue() - hMarginMax;

		// the right margin is derived from the width in the same way
		val = (float) (vaildated.getWidth() - (vaildated.getImageableX() + vaildated.getImageableWidth()));
		hModelMin = inchesToThousandths(val / 72);
		vModelRight.setMinimum(hModelMin);
		vModelRight.setMaximum(new Integer(hMarginMax));
		// The right margin is the page width minus the right edge of the imageable area; with the
		// Letter example above it is 1000.
		vModelRight.setValue(new Integer(maxMarginRight));

		topMarginSpinner.addChangeListener(s2.marginListener);
		s2.leftMarginSpinner.addChangeListener(s2.marginListener);
		s2.bottomMarginSpinner.addChangeListener(s2.marginListener);
		s2.rightMarginSpinner.addChangeListener(s2.marginListener);
	}

	// Builds the text "wholes.ddd", with the remainder padded to three digits, and parses it. For
	// example, 1250 gives "1.250", which is 1.25, and 5 gives "0.005". Text that fails to parse
	// gives zero.
	private static Float thousandthsToInches(Integer value)
	{
		int wholes = value.intValue() / 1000;
		int dec = value.intValue() % 1000;
		String decString = String.valueOf(dec);
		if (dec < 10)
		{
			decString = "00" + decString;
		}
		else if (dec < 100)
		{
			decString = "0" + decString;
		}
		decString = wholes + "." + decString;
		if (log.isDebugEnabled())
		{
			log.debug("Converting " + value + " to float " + decString);
		}
		Float newFloat = zeroValue;
		try
		{
			newFloat = Float.valueOf(decString);
		}
		catch (NumberFormatException nfe)
		{
		}
		return newFloat;
	}

	// Formats the value with inchFormat, drops the trailing inch mark, turns the locale's decimal
	// separator into a point, then multiplies by 1000 and truncates. So 8.5 becomes "8.50"" and
	// then 8500, and 0.1234 is rounded by the format to 0.123, giving 123.
	private Integer inchesToThousandths(float value)
	{
		Integer newInteger = null;
		float value2 = value;
		PrintWizardDialog s3 = this;
		String s = s3.inchFormat.format(value2);
		s = s.substring(0, s.length() - 1).replace(s3.inchFormat.getDecimalFormatSymbols().getDecimalSeparator(), '.');
		value2 = Float.valueOf(s).floatValue();
		value2 *= 1000;
		newInteger = new Integer((int) value2);
		if (log.isDebugEnabled())
		{
			log.debug("Converting float " + value + " to Integer " + newInteger);
		}
		return newInteger;
	}

	// The preview is always 400 pixels on its long page side, and the width follows the paper's
	// aspect. For Letter, 400 × 8.5/11 is 309.09, which Dimension.setSize rounds up to 310 by 400.
	// In landscape the two are swapped.
	private Dimension previewSize()
	{
		Dimension previewSize = new Dimension();
		MediaSize pageSize = currentMediaSize();
		float width = pageSize.getX(MediaSize.INCH);
		float height = pageSize.getY(MediaSize.INCH);
		float ratio = width / height;
		float previewHeight = 400f;
		float previewWidth = previewHeight * ratio;
		previewSize.setSize(previewWidth, previewHeight);
		if (pageFormat.getOrientation() == PageFormat.LANDSCAPE)
		{
			previewSize.setSize(previewHeight, previewWidth);
		}
		log.debug("Preview size width: " + previewSize.getWidth());
		log.debug("Preview size height: " + previewSize.getHeight());
		return previewSize;
	}

	// Splits the images into rows of the per-row count. For 5 images at 2 per row, that is 3 rows
	// with 1 in the last row. When all images fit in one row, the last row holds them all.
	final int lastRowCount()
	{
		int images = imageCount();
		log.debug("Number of images to display: " + images);
		int hCount = countImagesPerAxis(PAGE_WIDTH);
		log.debug("Images per row: " + hCount);
		int rows = 0;
		if (hCount > 0)
		{
			rows = (int) Math.ceil((double) images / hCount);
		}
		log.debug("Number of rows: " + rows);
		int lastRowCount = (images > hCount) ? (images - (hCount * (rows - 1))) : images;
		log.debug("Number of images in last row: " + lastRowCount);
		return lastRowCount;
	}

	// Zero when not even one image fits across the page.
	final int numRows()
	{
		int hCount = countImagesPerAxis(PAGE_WIDTH);
		int rows = (hCount > 0) ? (int) Math.ceil((double) imageCount() / hCount) : 0;
		return rows;
	}

	// Collects everything the preview layout needs into a map read by PreviewLayoutTask, then
	// starts that task. Paper and printable values are in points, while image sizes, margins and
	// spacing are in inches. The counts come from the same methods that fill the image-count
	// combo.
	final void updatePreview()
	{
		imageDimensions();
		Container contentPane = getContentPane();
		Map userData = new HashMap();
		PrintWizardDialog s2 = this;
		userData.put("previewSize", s2.previewSize());
		float[] imageDims = s2.imageDimensions();
		userData.put("imageWidth", new Float(imageDims[WIDTH_POS]));
		userData.put("imageHeight", new Float(imageDims[HEIGHT_POS]));
		userData.put("printableWidth", new Float((float) pageFormat.getImageableWidth()));
		userData.put("printableHeight", new Float((float) pageFormat.getImageableHeight()));
		userData.put("printableX", new Float((float) pageFormat.getImageableX()));
		userData.put("printableY", new Float((float) pageFormat.getImageableY()));
		userData.put("paperWidth", new Float((float) pageFormat.getWidth()));
		userData.put("paperHeight", new Float((float) pageFormat.getHeight()));
		userData.put("previewSize", s2.previewSize());
		userData.put("hSpaceSpinner", s2.horizontalSpaceSpinner.getValue());
		userData.put("vSpaceSpinner", s2.verticalSpaceSpinner.getValue());
		userData.put("imagesPerPage", new Integer(s2.imageCount()));
		userData.put("imagesPerRow", new Integer(s2.countImagesPerAxis(PAGE_WIDTH)));
		userData.put("numRows", new Integer(s2.numRows()));
		userData.put("lastRowCount", new Integer(s2.lastRowCount()));
		userData.put("layoutCombo", s2.layoutCombo.getSelectedItem());
		userData.put("marginTop", new Float(s2.marginValue(TOP_POS)));
		userData.put("marginBottom", new Float(s2.marginValue(BOTTOM_POS)));
		userData.put("marginLeft", new Float(s2.marginValue(LEFT_POS)));
		userData.put("marginRight", new Float(s2.marginValue(RIGHT_POS)));
		PreviewLayoutTask filler = new PreviewLayoutTask(this, contentPane, userData);
		filler.start();
	}

	// Fills the image-count combo with 1 up to n, where n is images per row times images per
	// column, capped at the length of previewPanel.getPrintableImages(). If n is zero it throws
	// IllegalArgumentException before touching the combo, and callers catch that to run
	// handleUnsupportedLayout. The old choice is kept unless it is now above n, in which case n is
	// selected: 2 across and 3 down with 8 chosen before selects 6.
	final void updateImageCount()
	{
		Integer currentValue = (Integer) imageCountCombo.getSelectedItem();
		log.debug("Current # of images: " + currentValue);
		int h = countImagesPerAxis(PAGE_WIDTH);
		log.debug("h count " + h);
		int v = countImagesPerAxis(PAGE_HEIGHT);
		log.debug("v count " + v);
		int count = h * v;
		log.debug("total images " + count);
		if (count == 0)
		{
			throw new IllegalArgumentException();
		}
		int[] maxPrintableImages = previewPanel.getPrintableImages();
		if (count > maxPrintableImages.length)
		{
			count = maxPrintableImages.length;
		}
		imageCountCombo.removeAllItems();
		for (int i = 1; i <= count; i++)
		{
			imageCountCombo.addItem(new Integer(i));
		}
		imageCountCombo.removeActionListener(layoutListener);
		if (currentValue.intValue() > 1 && count < currentValue.intValue())
		{
			imageCountCombo.setSelectedItem(new Integer(count));
		}
		else
		{
			imageCountCombo.setSelectedItem(currentValue);
		}
		imageCountCombo.addActionListener(layoutListener);
		// With one image, spacing makes no difference. It is zeroed only when several images were
		// chosen before, and both spinners are disabled, which countImagesPerAxis reads as zero
		// spacing.
		if (imageCountCombo.getSelectedIndex() == 0)
		{
			if (currentValue.intValue() > 1)
			{
				horizontalSpaceSpinner.removeChangeListener(spacingListener);
				verticalSpaceSpinner.removeChangeListener(spacingListener);
				horizontalSpaceSpinner.setValue(zeroValue);
				verticalSpaceSpinner.setValue(zeroValue);
				horizontalSpaceSpinner.addChangeListener(spacingListener);
				verticalSpaceSpinner.addChangeListener(spacingListener);
			}
			verticalSpaceSpinner.setEnabled(false);
			horizontalSpaceSpinner.setEnabled(false);
		}
		else
		{
			verticalSpaceSpinner.setEnabled(true);
			horizontalSpaceSpinner.setEnabled(true);
		}
	}

	// Builds the bottom button row for a card. The next, preview and setup buttons are created on
	// the first call and reused afterwards, keeping their listeners, while the back, cancel and
	// printer buttons are new on each call. The pages and setup cards return their own layouts;
	// the other indexes share the common row at the end.
	final JPanel buildButtonPanel(int index)
	{
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager
			.getColor("controlShadow")), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		if (nextButton == null)
		{
			nextButton = new JButton();
			nextButton.addActionListener(this);
			new DialogKeyHandler(this);
		}
		nextButton.setText(Messages.get("Next") + " >");
		if (previewButton == null)
		{
			previewButton = new JButton(Messages.get("PrintWizardDialog.Preview"));
			previewButton.addActionListener(this);
		}
		JButton backButton = new JButton("< " + Messages.get("Back"));
		backButton.addActionListener(this);
		JButton cancelButton = new JButton(Messages.get("Cancel"));
		cancelButton.addActionListener(this);

		if (setupButton == null)
		{
			setupButton = new JButton(Messages.get("dialog.print.button.setup"));
			setupButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
			setupButton.addActionListener(this);
			setupButton.setVisible(allowCustomize);
		}
		// Printer selection button driven by the registered PrinterSelectAction, shown without an
		// icon. Only Mac places it in the pages row, but it is included in the size matching
		// either way.
		JButton printSetupButton = new JButton(ActionRegistry.get(PrinterSelectAction.class));
		printSetupButton.setIcon(null);

		switch (index)
		{
			case WELCOME_INDEX:
			{
				backButton.setEnabled(false);
				nextButton.setActionCommand("Printer");
				break;
			}
			case PRINTER_INDEX:
			{
				backButton.setEnabled(true);
				backButton.setActionCommand("Welcome");
				nextButton.setActionCommand("Pages");
				break;
			}
			case PAGES_INDEX:
			{
				backButton.setEnabled(true);
				if (UiUtil.isMac())
				{
					backButton.setText(Messages.get("Item_PageSetup"));
				}
				else
				{
					backButton.setText(Messages.get("Item_PrintSetup"));
				}
				// The left button's label depends on the platform, but its command always opens
				// the page setup task.
				backButton.setActionCommand(Messages.get("Item_PrintSetup"));
				nextButton.setText(Messages.get("OK"));
				nextButton.setActionCommand(Messages.get("Print"));
				buttonPanel.add(backButton);
				if (UiUtil.isMac())
				{
					buttonPanel.add(Box.createHorizontalStrut(5));
					buttonPanel.add(printSetupButton);
				}
				buttonPanel.add(Box.createHorizontalStrut(5));
				// Each group of buttons is given one common size, so the row lines up whichever
				// buttons are visible.
				UiUtil.equalizeSizes(new JComponent[] { backButton, printSetupButton, setupButton });
				UiUtil.equalizeSizes(new JComponent[] { cancelButton, nextButton, previewButton });
				buttonPanel.add(setupButton);
				buttonPanel.add(Box.createHorizontalGlue());
				buttonPanel.add(cancelButton);
				if (!UiUtil.isLinux() && showPreviewButton)
				{
					buttonPanel.add(Box.createHorizontalStrut(5));
					buttonPanel.add(previewButton);
				}
				buttonPanel.add(Box.createHorizontalStrut(5));
				buttonPanel.add(nextButton);
				return buttonPanel;
			}
			case SETUP_INDEX:
			{
				// The setup card's OK button sends "Pages", which clears savePending and returns
				// to the pages view.
				JButton okButton = new JButton(Messages.get("OK"));
				okButton.setActionCommand("Pages");
				UiUtil.equalizeSizes(new JComponent[] { okButton, cancelButton });
				okButton.addActionListener(this);
				buttonPanel.add(Box.createHorizontalGlue());
				buttonPanel.add(cancelButton);
				buttonPanel.add(Box.createHorizontalStrut(5));
				buttonPanel.add(okButton);
				return buttonPanel;
			}
			case SUMMARY_INDEX:
			{
				nextButton.setActionCommand(Messages.get("Print"));
				backButton.setActionCommand("Pages");
				nextButton.setText(Messages.get("Print"));
				break;
			}
			default:
			{
				break;
			}
		}
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(backButton);
		buttonPanel.add(Box.createHorizontalStrut(15));
		buttonPanel.add(cancelButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(nextButton);
		return buttonPanel;
	}

	// Builds the JPEG quality slider and spinner, both starting at the project's saved quality or
	// 80. The slider keeps its default 0 to 100 range, with labels every 20 points. Each label
	// gets a percent sign, and the 80 label also gets an arrow and a localized recommendation.
	private JPanel buildQualityPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		// Default to recommended quality = 80
		int quality = 80;
		Settings settings = Application.instance.getProject().settings;
		String q = settings.getString("jpegQuality");
		if (q != null)
		{
			quality = settings.getInt("jpegQuality");
		}
		qualitySlider = new JSlider();
		qualitySlider.setValue(quality);
		qualitySlider.setMajorTickSpacing(20);
		qualitySlider.setMinorTickSpacing(5);
		qualitySlider.setPaintLabels(true);
		qualitySlider.setPaintTicks(true);
		qualitySlider.setFocusable(false);
		// createStandardLabels returns a Hashtable of JLabels keyed by slider value, so the labels
		// can be edited in place and then installed as the label table.
		Hashtable dict = (Hashtable) qualitySlider.createStandardLabels(20);
		Collection labels = dict.values();
		for (Iterator iter = labels.iterator(); iter.hasNext();)
		{
			JLabel label = (JLabel) iter.next();
			if (label.getText().contentEquals("80"))
			{
				label.setText("<html><p align=\"center\">80%<br>&#8593;<br>" +
					Messages.get("PrintWizardDialog.Recommended") + "</p></html>");
			}
			else
			{
				label.setText(label.getText() + "%");
			}
		}
		qualitySlider.setLabelTable(dict);
		qualitySlider.addChangeListener(new QualitySliderListener(this));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 1;
		c.weighty = 1;
		panel.add(qualitySlider, c);
		qualitySpinner = new JSpinner();
		// The spinner runs from 0 to 100 in steps of 1, matching the slider's range.
		qualitySpinner.setModel(new SpinnerNumberModel(0, 0, 100, 1));
		qualitySpinner.setValue(quality);
		qualitySpinner.addChangeListener(new QualitySpinnerListener(this));
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weighty = 1;
		c.insets = new Insets(0, 5, 0, 5);
		panel.add(qualitySpinner, c);
		return panel;
	}

	// Section headings are bold labels on an opaque band that is a shade brighter than the
	// look-and-feel "activeCaptionBorder" colour.
	private static JLabel createSectionLabel(String title)
	{
		JLabel label = new JLabel(title);
		Font font = label.getFont();
		font = font.deriveFont(Font.BOLD);
		label.setFont(font);
		label.setBackground(UIManager.getColor("activeCaptionBorder").brighter());
		label.setOpaque(true);
		label.setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 2));
		return label;
	}

	// Finds the listed size equal to the project image at 300 pixels per inch, using exact float
	// comparisons. Square images are matched on side length. Wider images are matched turned
	// sideways, because the sizes are stored upright: 2100 by 1500 pixels is 7 by 5 inches and
	// matches 5x7. Returns null when nothing matches exactly, for example 1000 pixels giving 3.333
	// inches.
	private MediaSize findStandardMediaSize()
	{
		MediaSize size = null;
		Dimension imageSize = ProjectFormat.getImageSize();
		Point2D.Float newVal = new Point2D.Float(imageSize.width / 300f, imageSize.height / 300f);
		log.debug(newVal);
		if (newVal.x == newVal.y)
		{
			for (Object obj : squareSizes)
			{
				if (obj instanceof MediaSize)
				{
					MediaSize candidate = (MediaSize) obj;
					log.debug("Checking if " + candidate.toString(MediaSize.INCH, "in.") + " equals " + newVal.x);
					if (candidate.getX(MediaSize.INCH) == newVal.x)
					{
						return candidate;
					}
				}
			}
		}
		else if (newVal.x > newVal.y)
		{
			// A landscape image matches when the size's width equals the image height and the
			// size's height equals the image width.
			for (Object obj : standardSizes)
			{
				if (obj instanceof MediaSize)
				{
					MediaSize candidate = (MediaSize) obj;
					log.debug("Checking if " + candidate.toString(MediaSize.INCH, "in.") + " equals " + newVal.x);
					if ((candidate.getX(MediaSize.INCH) == newVal.y) && (candidate.getY(MediaSize.INCH) == newVal.x))
					{
						return candidate;
					}
				}
			}
		}
		else
		{
			for (Object obj : standardSizes)
			{
				if (obj instanceof MediaSize)
				{
					MediaSize candidate = (MediaSize) obj;
					log.debug("Checking if " + candidate.toString(MediaSize.INCH, "in.") + " equals " + newVal.x);
					if ((candidate.getX(MediaSize.INCH) == newVal.x) && (candidate.getY(MediaSize.INCH) == newVal.y))
					{
						return candidate;
					}
				}
			}
		}
		return size;
	}

	// Returns a margin in inches. An enabled spinner gives the chosen value, while a disabled one
	// gives its minimum, which updateMargins set to the printer's hard margin.
	final float marginValue(int position)
	{
		float val = 0.0f;
		SpinnerNumberModel model;
		switch (position)
		{
			case TOP_POS:
			{
				if (topMarginSpinner.isEnabled())
				{
					val = thousandthsToInches((Integer) topMarginSpinner.getValue());
				}
				else
				{
					model = (SpinnerNumberModel) topMarginSpinner.getModel();
					val = thousandthsToInches((Integer) model.getMinimum());
				}
				log.debug("Top margin " + val);
				break;
			}
			case BOTTOM_POS:
			{
				if (bottomMarginSpinner.isEnabled())
				{
					val = thousandthsToInches((Integer) bottomMarginSpinner.getValue());
				}
				else
				{
					model = (SpinnerNumberModel) bottomMarginSpinner.getModel();
					val = thousandthsToInches((Integer) model.getMinimum());
				}
				log.debug("Bottom margin " + val);
				break;
			}
			case LEFT_POS:
			{
				if (leftMarginSpinner.isEnabled())
				{
					val = thousandthsToInches((Integer) leftMarginSpinner.getValue());
				}
				else
				{
					model = (SpinnerNumberModel) leftMarginSpinner.getModel();
					val = thousandthsToInches((Integer) model.getMinimum());
				}
				log.debug("Left margin " + val);
				break;
			}
			case RIGHT_POS:
			{
				if (rightMarginSpinner.isEnabled())
				{
					val = thousandthsToInches((Integer) rightMarginSpinner.getValue());
				}
				else
				{
					model = (SpinnerNumberModel) rightMarginSpinner.getModel();
					val = thousandthsToInches((Integer) model.getMinimum());
				}
				log.debug("Right margin " + val);
				break;
			}
		}
		return val;
	}

	// Returns the target image size in inches. Custom mode reads the two spinners. Standard mode
	// uses the chosen MediaSize, or for the full-page entry either the printable area or, with
	// custom centering, the paper minus the margins. Layout type 0 then swaps width and height.
	public final float[] imageDimensions()
	{
		float[] values = new float[2];
		MediaPrintableArea printable = printableArea();
		values[WIDTH_POS] = printable.getWidth(MediaPrintableArea.INCH);
		values[HEIGHT_POS] = printable.getHeight(MediaPrintableArea.INCH);
		if (sizeCombo.isEnabled())
		{
			Object obj = sizeCombo.getSelectedItem();
			if (obj instanceof MediaSize)
			{
				MediaSize current = (MediaSize) obj;
				values[WIDTH_POS] = current.getX(MediaSize.INCH);
				values[HEIGHT_POS] = current.getY(MediaSize.INCH);
			}
			else
			{
				// Custom centering measures the paper minus the margin spinner values and returns
				// at once, skipping the layout type 0 swap further down. For landscape it first
				// turns the paper for layout types 0 and 1.
				if (layoutCombo.getSelectedItem() == Messages.get("dialog.print.center.custom"))
				{
					MediaSize paperSize = currentMediaSize();
					float paperWidth = paperSize.getX(MediaSize.INCH);
					float paperHeight = paperSize.getY(MediaSize.INCH);
					if (((ProjectFormat.getLayoutType() == 0)
						|| (ProjectFormat.getLayoutType() == 1)) &&
						(pageFormat.getOrientation() == PageFormat.LANDSCAPE))
					{
						paperWidth = paperSize.getY(MediaSize.INCH);
						paperHeight = paperSize.getX(MediaSize.INCH);
					}
					float marginWidth = thousandthsToInches((Integer) leftMarginSpinner.getValue())
						+ thousandthsToInches((Integer) rightMarginSpinner.getValue());
					float marginHeight = thousandthsToInches((Integer) topMarginSpinner.getValue())
						+ thousandthsToInches((Integer) bottomMarginSpinner.getValue());
					log.debug("h margin: " + marginWidth);
					log.debug("v margin: " + marginHeight);
					values[WIDTH_POS] = paperWidth - marginWidth;
					values[HEIGHT_POS] = paperHeight - marginHeight;
					return values;
				}
				else if ((ProjectFormat.getLayoutType() == 1) &&
					(pageFormat.getOrientation() == PageFormat.LANDSCAPE))
				{
					// Full-page square layouts in landscape turn the printable area to match the
					// page.
					values[WIDTH_POS] = printable.getHeight(MediaPrintableArea.INCH);
					values[HEIGHT_POS] = printable.getWidth(MediaPrintableArea.INCH);
				}
			}
			if (ProjectFormat.getLayoutType() == 0)
			{
				float tmp = values[WIDTH_POS];
				values[WIDTH_POS] = values[HEIGHT_POS];
				values[HEIGHT_POS] = tmp;
			}
		}
		else
		{
			values[WIDTH_POS] = ((Float) customWidthSpinner.getValue()).floatValue();
			values[HEIGHT_POS] = ((Float) customHeightSpinner.getValue()).floatValue();
			// Cuts the value to three decimals, so 4.2567 becomes 4.256, in line with the
			// thousandths the margin spinners use.
			values[WIDTH_POS] = (int) (values[WIDTH_POS] * 1000) / 1000f;
			values[HEIGHT_POS] = (int) (values[HEIGHT_POS] * 1000) / 1000f;
		}
		log.debug("image width: " + values[WIDTH_POS]);
		log.debug("image height: " + values[HEIGHT_POS]);
		return values;
	}

	// Gives 1 while the combo has no selection, which happens while updateImageCount refills it.
	public final int imageCount()
	{
		Object cSelection = imageCountCombo.getSelectedItem();
		return cSelection != null ? ((Integer) cSelection).intValue() : 1;
	}

	public final boolean isCropped()
	{
		return cropCheck.isSelected();
	}

	public final boolean isSpanSelected()
	{
		if (spanningEnabled)
		{
			if (spanCheck.isSelected())
			{
				return true;
			}
		}
		return false;
	}

	// A preview skips the system print dialog, and a cancelled print dialog does nothing.
	// Otherwise the slider's quality becomes jpegQuality through JpegQualityAction, settings are
	// saved unless a save is pending, and a PrintTask owned by the main frame runs the job.
	public final void startPrint(boolean preview)
	{
		if (preview || printJob.printDialog())
		{
			Map parms = new HashMap();
			parms.put("Quality", qualitySlider.getValue());
			ActionRegistry.get(JpegQualityAction.class);
			jpegQuality = JpegQualityAction.toQuality(parms);
			if (!savePending)
			{
				PrintWizardDialog.savePrintSettings();
			}
			PrintTask printer = new PrintTask(this, Application.instance.getMainFrame(), preview);
			printer.start();
		}
	}

	// Reads the imageable area from the paper, in points, and divides by 72 to get inches. The
	// paper is not rotated, so callers swap width and height themselves for landscape.
	final MediaPrintableArea printableArea()
	{
		Paper paper = pageFormat.getPaper();
		MediaPrintableArea printableArea = new MediaPrintableArea(
			(float) paper.getImageableX() / 72,
			(float) paper.getImageableY() / 72,
			(float) paper.getImageableWidth() / 72,
			(float) paper.getImageableHeight() / 72,
			MediaPrintableArea.INCH);
		log.debug("Printable area " + printableArea.toString(MediaPrintableArea.INCH, "in."));
		return printableArea;
	}

	final void refreshLayout()
	{

		try
		{
			// If no image fits, the fallback may change the size or the mode before the preview
			// redraws below.
			updateImageCount();
		}
		catch (IllegalArgumentException pe)
		{
			// No image fits with the current settings
			handleUnsupportedLayout();
		}
		updatePreview();
	}

	// stores printer and page settings into
	// the project settings
	private static void savePrintSettings()
	{
		// Paper values are stored in points, which loadPageSettings reads back unchanged. A
		// project that has a name is then saved through SaveProjectAction; an untitled one keeps
		// the values only in its settings.
		Project project = Application.instance.getProject();
		Settings projectSettings = project.settings;
		projectSettings.putString("printerName", printJob.getPrintService().getName());
		projectSettings.putInt("printOrientation", pageFormat.getOrientation());
		Paper paper = pageFormat.getPaper();
		projectSettings.putDouble("paperWidth", paper.getWidth());
		projectSettings.putDouble("paperHeight", paper.getHeight());
		projectSettings.putDouble("printableX", paper.getImageableX());
		projectSettings.putDouble("printableY", paper.getImageableY());
		projectSettings.putDouble("printableWidth", paper.getImageableWidth());
		projectSettings.putDouble("printableHeight", paper.getImageableHeight());
		if (!project.untitled)
		{
			SaveProjectAction saveAction = ActionRegistry.get(SaveProjectAction.class);
			saveAction.perform();
		}
	}

	public final void selectSpanning()
	{
		// With spanning on, the resolution list loses Better and Best and Good is selected.
		// Nothing in this class puts the removed entries back.
		if (spanningEnabled)
		{
			spanCheck.setSelected(true);
			resolutionCombo.removeItem(resolutionOptions[BETTER]);
			resolutionCombo.removeItem(resolutionOptions[BEST]);
			resolutionCombo.setSelectedItem(resolutionOptions[GOOD]);
		}
	}

	public final void selectCrop()
	{
		cropCheck.setSelected(true);
	}

	static void showPagesCard(PrintWizardDialog dialog, int index)
	{
		// Always queues the pages card.
		dialog.showCard(PAGES_INDEX);
	}

	// selects the orientation button matching the page format without firing its action
	static void syncOrientationButtons(PrintWizardDialog dialog)
	{
		dialog.landscapeButton.removeActionListener(dialog);
		dialog.portraitButton.removeActionListener(dialog);
		if (pageFormat.getOrientation() == PageFormat.PORTRAIT)
		{
			dialog.orientationGroup.setSelected(dialog.portraitButton.getModel(), true);
		}
		else
		{
			dialog.orientationGroup.setSelected(dialog.landscapeButton.getModel(), true);
		}
		dialog.landscapeButton.addActionListener(dialog);
		dialog.portraitButton.addActionListener(dialog);
	}

	static JPanel getSummaryPanel(PrintWizardDialog dialog)
	{
		return null;
	}

	static Float toInches(PrintWizardDialog dialog, Integer value)
	{
		return thousandthsToInches(value);
	}

	// 72 points per inch, so 612 points is 8.5 inches.
	static float pointsToInches(PrintWizardDialog dialog, float points)
	{
		return points / 72.0f;
	}

	// margin in thousandths of an inch taken from the page format's imageable area
	static Integer defaultMargin(PrintWizardDialog dialog, int position)
	{
		// Works out one page margin in thousandths of an inch from the imageable area, in the same
		// way as updateMargins. For Letter with the area at 72,72 and 468 by 648 points, the
		// bottom margin is 11000 - (1000 + 9000) = 1000. An unknown position gives 0.
		Integer margin = 0;
		Integer milsPageWidth = dialog.inchesToThousandths((float) pageFormat.getWidth() / 72.0f);
		Integer milsPageHeight = dialog.inchesToThousandths((float) pageFormat.getHeight() / 72.0f);
		Integer milsPrintableWidth = dialog.inchesToThousandths((float) pageFormat.getImageableWidth() / 72.0f);
		Integer milsPrintableHeight = dialog.inchesToThousandths((float) pageFormat.getImageableHeight() / 72.0f);
		Integer milsPrintableX = dialog.inchesToThousandths((float) pageFormat.getImageableX() / 72.0f);
		Integer milsPrintableY = dialog.inchesToThousandths((float) pageFormat.getImageableY() / 72.0f);
		int hMarginMax = milsPrintableX.intValue() + milsPrintableWidth.intValue();
		int vMarginMax = milsPrintableY.intValue() + milsPrintableHeight.intValue();
		switch (position)
		{
			case TOP_POS:
				margin = milsPrintableY;
				break;
			case LEFT_POS:
				margin = milsPrintableX;
				break;
			case BOTTOM_POS:
				margin = milsPageHeight.intValue() - vMarginMax;
				break;
			case RIGHT_POS:
				margin = milsPageWidth.intValue() - hMarginMax;
				break;
			default:
				break;
		}
		return margin;
	}

	static float inchesToPoints(PrintWizardDialog dialog, float inches)
	{
		// 72 points per inch, so 8.5 inches is 612 points.
		return inches * 72.0f;
	}

	static int resetPagesPrinted(PrintWizardDialog dialog, int count)
	{
		dialog.pagesPrinted = 0;
		return 0;
	}

	// size of one image cell, fitted to the project's aspect ratio
	static Dimension fitImageSize(PrintWizardDialog dialog, float[] dims)
	{
		// Fits a cell of the project's aspect ratio inside dims, or around it when crop or span is
		// on. With an aspect of 1.5 and dims of 6 by 8 (ratio 0.75), a plain fit gives 6 by 4, and
		// crop gives 12 by 8, filling the height and overflowing the width. Layout type 1 always
		// gives a square cell, using the width or the height.
		double ratio = dims[WIDTH_POS] / dims[HEIGHT_POS];
		Dimension size = new Dimension();
		if (ProjectFormat.getLayoutType() == 1)
		{
			if (ratio <= ProjectFormat.getAspectRatio())
			{
				if (!dialog.cropCheck.isSelected() && !dialog.isSpanSelected())
				{
					size.setSize(dims[WIDTH_POS], dims[WIDTH_POS]);
				}
				else
				{
					size.setSize(dims[HEIGHT_POS], dims[HEIGHT_POS]);
				}
			}
			else
			{
				if (!dialog.cropCheck.isSelected() && !dialog.isSpanSelected())
				{
					size.setSize(dims[HEIGHT_POS], dims[HEIGHT_POS]);
				}
				else
				{
					size.setSize(dims[WIDTH_POS], dims[WIDTH_POS]);
				}
			}
		}
		else if (ratio <= ProjectFormat.getAspectRatio())
		{
			// When the area is no wider than the aspect, a plain fit keeps the full width and cuts
			// the height, while crop or span keeps the full height and widens.
			if (!dialog.cropCheck.isSelected() && !dialog.isSpanSelected())
			{
				size.setSize(dims[WIDTH_POS], dims[WIDTH_POS] / ProjectFormat.getAspectRatio());
			}
			else
			{
				size.setSize(dims[HEIGHT_POS] * ProjectFormat.getAspectRatio(), dims[HEIGHT_POS]);
			}
		}
		else
		{
			// When the area is wider than the aspect, the choices are reversed: a plain fit keeps
			// the height and crop or span keeps the width.
			if (!dialog.cropCheck.isSelected() && !dialog.isSpanSelected())
			{
				size.setSize(dims[HEIGHT_POS] * ProjectFormat.getAspectRatio(), dims[HEIGHT_POS]);
			}
			else
			{
				size.setSize(dims[WIDTH_POS], dims[WIDTH_POS] / ProjectFormat.getAspectRatio());
			}
		}
		return size;
	}

	static int imagesPerRow(PrintWizardDialog dialog, int option)
	{
		return dialog.countImagesPerAxis(PAGE_WIDTH);
	}

	static Integer toThousandths(PrintWizardDialog dialog, float value)
	{
		return dialog.inchesToThousandths(value);
	}

	static JLabel createImageLabel(PrintWizardDialog dialog, Rectangle bounds, Dimension previewSize, int index)
	{
		log.debug("Creating image with bounds " + bounds);
		log.debug("Preview size: " + previewSize);
		JLabel label = new JLabel();
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setBorder(new EdgeBorder(EdgeBorder.ALL_EDGES, 1, UIManager.getColor("controlShadow")));
		label.setBounds(bounds);
		Rectangle cropBounds = null;
		// Crop and span preview only the middle of the image. A rectangle the size of the label,
		// centred in the preview, is scaled into the image's coordinate space of
		// ProjectFormat.IMAGE_WIDTH by 600.
		if (dialog.cropCheck.isSelected() || dialog.isSpanSelected())
		{
			Rectangle imageRect = new Rectangle(0, 0, ProjectFormat.IMAGE_WIDTH, 600);
			Rectangle previewRect = new Rectangle(0, 0, previewSize.width, previewSize.height);
			// For a 400 by 300 preview and a 300 by 300 label, the crop starts at x 50 and y 0.
			int cropX = (previewSize.width - bounds.width) / 2;
			int cropY = (previewSize.height - bounds.height) / 2;
			Rectangle cropRect = new Rectangle(cropX, cropY, bounds.width, bounds.height);
			double scaleX = imageRect.getWidth() / previewRect.getWidth();
			double scaleY = imageRect.getHeight() / previewRect.getHeight();
			double scale;
			// Images at least as wide as they are tall use the smaller of the two scale factors;
			// tall ones use the larger. Both axes get the same factor, so the crop keeps its
			// shape.
			if (ProjectFormat.getAspectRatio() >= 1.0)
			{
				scale = Math.min(scaleX, scaleY);
			}
			else
			{
				scale = Math.max(scaleX, scaleY);
			}
			AffineTransform scaleInstance = AffineTransform.getScaleInstance(scale, scale);
			Shape shape = scaleInstance.createTransformedShape(cropRect);
			cropBounds = shape.getBounds();
		}
		// The renderer makes the icon for this image index at the label's size. The crop bounds
		// are null when crop and span are both off.
		label.setIcon(dialog.imageRenderer.createIcon(index, bounds.width, bounds.height, cropBounds, true));
		return label;
	}
}
