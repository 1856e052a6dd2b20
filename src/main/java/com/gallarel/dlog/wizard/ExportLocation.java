package com.gallarel.dlog.wizard;

import com.gallarel.framework.Builder;
import com.gallarel.renderer.ExportJpegImagesWorker;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.InvalidCharacterKeyAdapter;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXLabel;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
	Provides the ability to browse for the output location for an export, and verifies the
	output location before the wizard moves on.

	Also includes a <code>JTextField</code> and a <code>JLabel</code> allowing for 
	an export file name to be set.
 */
public class ExportLocation extends SRWizardPage {
	// intialize the logger to print debugging statements
	private static Logger logger = Logger.getLogger ( ExportLocation.class );

	/**
	 * The file chooser initialized and set up by this class
	 */
	protected JFileChooser chooser;

	/**
	 * Key name for the location the export will be written to.
	 */
	public static final String OUTPUT_KEY="OutputDir";
	/**
	 * Fixed at construction; it picks the header text, the chooser filters and selection mode, and
	 * how the output name is built.
	 */
	protected ExportJpegImagesWorker.ExportType type;
	protected JXLabel header;
	protected JTextField nameFld;

	protected UsableFileFilter isoFilter = new UsableFileFilter(new String[]{"iso"}, "ISO (*.iso)");
	protected UsableFileFilter movFilter = new UsableFileFilter(new String[]{"mov"}, "MOV (*.mov)");
	protected UsableFileFilter dvFilter = new UsableFileFilter(new String[]{"dv"}, "DV (*.dv)");

	/**
	 * Constructor for the default type of export - {@link com.gallarel.renderer.ExportJpegImagesWorker.ExportType#CALENDAR}
	 */
	public ExportLocation() {
		this(ExportJpegImagesWorker.ExportType.CALENDAR);
	}
	
	public ExportLocation (ExportJpegImagesWorker.ExportType type) {
		super();
		this.type = type;
		try {
			setWizardPageBackgroundColor(Color.WHITE);
			initComponents();
		}
		catch (Exception ex) {
			// Setup failures are reported here instead of thrown, so the page can exist partly
			// built.
			ErrorHandler.handleError(ex);
		}
	}
	
	/**
	 * Initialize the layout of the export location browser. According to the type of export chosen,
	 * the name of the header and the location options will differ.
	 */
	protected void initComponents() {
		String str = null;
		setLayout(new BorderLayout(0, 5));

		switch (type) {
			case CALENDAR:
				str = Res.get("dialog.export.header.location.calendar");
				break;
			case JPEG:
				str = Res.get("dialog.export.header.location");
				break;
			case TRADINGCARD:
			case GREETINGCARD:
			case POSTCARD:
				str = Res.get("dialog.export.header.location.card");
				break;
			case ISO:
				str = Res.get("dialog.export.header.location.iso");
				break;
			case INTERACTIVE_ISO:
				str = Res.get("wizard.interactive.iso.location");
				break;
			case RIVETBOUND:
				str = Res.get("dialog.export.header.location.swatchbook");
				break;
			case PHOTOBOOK:
				str = Res.get("dialog.export.header.location.photobook");
				break;
			case MOVIE:
				str = Res.get("wizard.movie.location");
				break;
			case PRINTSERVICE:
				str = Res.get("dialog.export.header.location.professional");
				break;
			case JOURNAL:
				str = Res.get("dialog.export.header.location.journal");
				break;
			case BOARDBOOK:
				str = Res.get("dialog.export.header.location.boardbook");
				break;
			default:
				break;
		}

		// A type with no case above leaves str null.
		header = Utility.getWrappedLabel(str, -1);
		header.setFont(headerFont);
		header.setBorder(BorderFactory.createEmptyBorder(0,10,0,10));
		add(header, BorderLayout.NORTH);

		nameFld = new JTextField();
		nameFld.setName("fileName");
		nameFld.addKeyListener(new InvalidCharacterKeyAdapter(nameFld));
		nameFld.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Deferred so the selection is applied after Swing finishes its own focus
				// handling, which could otherwise reset it.
				SwingUtilities.invokeLater(new Runnable() {			
					public void run() {
						nameFld.selectAll();
					}
				});
			}
			
			@Override
			public void focusLost(FocusEvent e) {
				// On leaving the field, the typed name is normalised for the export type and the
				// output location is republished, so wizard data follows the edit.
				SwingUtilities.invokeLater(new Runnable() {			
					public void run() {
						String origName = nameFld.getText();
						String adjName = adjustFilename(origName);
						// Only a changed name is written back, so an unchanged field fires no
						// extra document events.
						if (!adjName.contentEquals(origName)) {
							nameFld.setText(adjName);
						}

						putWizardData(OUTPUT_KEY, getChooserFolder());
					}
				});
			}
		});
		
		// Create the new file chooser for this class
		chooser = new JFileChooser();
		chooser.setControlButtonsAreShown(false);
		chooser.setMultiSelectionEnabled(false);
		setChooserFilter();
		FileUtils.hideFileNameHack(chooser,false);
		// Movie exports start in the saved movie folder; other types keep the chooser's default
		// directory.
		if (type == ExportJpegImagesWorker.ExportType.MOVIE){
			chooser.setCurrentDirectory(new File(Prefs.getInstance().movieDir));
		}
		chooser.addPropertyChangeListener(new PropertyChangeListener() {
			public final void propertyChange(PropertyChangeEvent evt) {
				// These strings are the values of JFileChooser.SELECTED_FILE_CHANGED_PROPERTY and
				// DIRECTORY_CHANGED_PROPERTY.
				if (evt.getPropertyName().contentEquals("SelectedFileChangedProperty")) {
					File theFile = null;

					// Only an existing regular file copies its name into the field; a directory or
					// a not-yet-existing name leaves the field alone.
					if (( (theFile=(File)evt.getNewValue() ) != null ) && theFile.isFile() ) {
						nameFld.setText(theFile.getName());
					}

					putWizardData(OUTPUT_KEY, getChooserFolder());
				}
				else if (evt.getPropertyName().contentEquals("directoryChanged")) {
					putWizardData(OUTPUT_KEY, getChooserFolder());
				}
				
			}
		});

		// ISO and movie exports also get a file name field above the chooser.
		if ((type == ExportJpegImagesWorker.ExportType.ISO ||
				type == ExportJpegImagesWorker.ExportType.INTERACTIVE_ISO) ||
				(type == ExportJpegImagesWorker.ExportType.MOVIE)) {
			JLabel fileLabel = new JLabel("File name:");
			Box boxA = Box.createHorizontalBox();
			boxA.add(Box.createHorizontalStrut(5));
			boxA.add(fileLabel);
			boxA.add(Box.createHorizontalStrut(5));
			boxA.add(nameFld);
			boxA.add(Box.createHorizontalStrut(200));

			Box boxB = Box.createVerticalBox();
			boxB.add(boxA);
			boxB.add(Box.createVerticalStrut(2));
			boxB.add(chooser);

			add(boxB, BorderLayout.CENTER);
		}
		else {
			add (chooser, BorderLayout.CENTER);
		}
	}

	/**
	 * Set a description on the summary panel for this screen.
	 * @return the description of this wizard page.
	 */
	public static String getDescription() {
		return Res.get("dialog.export.title.location");
	}
	
	/**
	 * Initialize the file chooser file filter with supported file types for the current export
	 * type, and assign the default file name derived from the currently open project's name.
	 */
	@Override
	protected void renderingPage() {
		super.renderingPage();

		setChooserFilter();

		// and force a default file name to the name of the currently open project file.
		nameFld.setText("");
		File outFile = getChooserFolder();
		nameFld.setText(outFile.getName());
		putWizardData(OUTPUT_KEY, outFile);
	}

	protected void recycle() {
		putWizardData(OUTPUT_KEY, getChooserFolder());
	}
	
	/**
	 * Runs at construction and again on each rendering, so the movie filter follows a quality
	 * change made on an earlier page.
	 */
	protected void setChooserFilter() {
		if (type == ExportJpegImagesWorker.ExportType.ISO ||
				type == ExportJpegImagesWorker.ExportType.INTERACTIVE_ISO) {
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.addChoosableFileFilter(isoFilter);
		}
		else if (type == ExportJpegImagesWorker.ExportType.MOVIE) {
			// Movies offer only the filter for the selected output quality.
			chooser.setAcceptAllFileFilterUsed(false);
			UsableFileFilter targetFilter = movFilter;

			// High quality exports DV; every other choice, or none, uses MOV, matching
			// adjustFilename.
			Object tmp = getWizardData("movieHighRadio");
			if (tmp!=null && tmp.equals(Boolean.TRUE))
				targetFilter = dvFilter;

			chooser.removeChoosableFileFilter(movFilter);
			chooser.removeChoosableFileFilter(dvFilter);
			chooser.addChoosableFileFilter(targetFilter);
		}
		else {
			// Every other type picks a folder; ISO and movie stay in the chooser's default file
			// mode, which getChooserFolder and handleNavigation branch on.
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
	}


	public WizardPanelNavResult allowNext (String stepName, Map wizardData, Wizard wiz) {
		return handleNavigation(wizardData);
	}

	public WizardPanelNavResult allowFinish (String stepName, Map wizardData, Wizard wiz) {
		return handleNavigation(wizardData);
	}
	
	/**
	 * Handles the behavior of navigating forward to another screen in the wizard flow. Check to see 
	 * if the selected destination already exists and prompt the user to delete it or its contents, or
	 * choose a different name.
	 * 
	 * @param wizardData The contents of the wizard when navigated forward
	 * @return if the navigation forward from this screen should be allowed to continue.
	 */
	protected WizardPanelNavResult handleNavigation (Map wizardData) {
		{
			// Without a main dialog no checks run and navigation always proceeds.
			if ( Builder.mainDialog != null ) {

				if (wizardData != null) {
					// Carry these options along to the postprocessors screen
					Object obj = wizardData.get("JpegRadioButton");
					if (obj != null ) putWizardData("JpegRadioButton", obj);
					obj = wizardData.get("PDFRadioButton");
					if (obj != null ) putWizardData("PDFRadioButton", obj);
					obj = wizardData.get("SVGRadioButton");
					if (obj != null ) putWizardData("SVGRadioButton", obj);
					obj = wizardData.get("PngRadioButton");
					if (obj != null ) putWizardData("PngRadioButton", obj);
				}

				// get file that is currently in the destination dialog box
				File outFile = getChooserFolder();
				// Stored both in page data and in the map passed in, so later steps see the same
				// location.
				putWizardData(OUTPUT_KEY, outFile );
				if (wizardData != null)
					wizardData.put(OUTPUT_KEY, outFile);
				logger.debug("Output folder: "+outFile);
				
				// Null when outFile is not an existing directory.
				File [] outFiles = outFile.listFiles();

				// if the selected file exists, or the selected folder has contents, ask if they should be removed
				if ( outFile.exists() && (outFile.isFile() || (outFiles != null && outFiles.length > 0))) {
					String title, msg;

					if (outFile.isDirectory()) {
						title = "Project Output Folder Exists";
						msg = "A \""+ outFile.getName() + "\" project ouput folder already exists.\n\n" +
								"Would you like to delete the contents of the existing output folder before exporting new pages?";
					} else {
						msg = "A \""+outFile.getName()+"\" file already exists in this location.\n\n"+
							"Would you like to delete the existing file before continuing?\n\n"+
							"If you choose No, you will have to enter a different file name or select a different " +
							"folder in order to continue.";
						title="ISO File Exists";
					}
					int proceed = JOptionPane.showConfirmDialog(this, Utility.getWrappedLabel(msg, 400), title,
							JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

					// Yes deletes and then proceeds.
					if(proceed ==  JOptionPane.YES_OPTION )
						FileUtils.deleteFiles(outFile);

					// For folders, No keeps the contents and proceeds; for files, No stays on the
					// page so another name must be chosen. Cancel or closing the dialog always
					// stays.
					if (chooser.getFileSelectionMode()==JFileChooser.DIRECTORIES_ONLY) {
						if (proceed==JOptionPane.CANCEL_OPTION || proceed==JOptionPane.CLOSED_OPTION ) {
							return WizardPanelNavResult.REMAIN_ON_PAGE;
						}					
					} else {
						if (proceed==JOptionPane.CANCEL_OPTION || proceed==JOptionPane.CLOSED_OPTION ||
								proceed == JOptionPane.NO_OPTION ) {
							return WizardPanelNavResult.REMAIN_ON_PAGE;
						}
					}
				}
			}
		}

		return WizardPanelNavResult.PROCEED;
	}

	/**
	 * @return The file chooser initialized and set up by this class
	 */
	public JFileChooser getChooser() {
		return chooser;
	}

	/**
	 * @return A file containing the export folder that the postprocessing activities should operate on.
	 */
	protected File getChooserFolder() {
		// A selected directory overrides the directory being browsed.
		File chooserFolder = chooser.getCurrentDirectory();
		File filePick;
		String fname;
		if ( (filePick = chooser.getSelectedFile()) != null  && filePick.isDirectory() )
			chooserFolder = filePick;
		// A folder typed into the chooser's folder name field overrides both.
		String typed = chooser.getUI() instanceof BasicFileChooserUI ? ((BasicFileChooserUI) chooser.getUI()).getFileName() : null;
		if ( chooser.getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY && typed != null && typed.length() > 0 )
			chooserFolder = new File(typed).isAbsolute() ? new File(typed) : new File(chooser.getCurrentDirectory(), typed);

		// strip the file name extension(s) of the currently open project file
		fname = FileUtils.getFileNameExtensionRemoved ( Builder.mainDialog.getCommander().projectFile.getName() );
		// Needs an open project with a project file. The name is stripped once more when the
		// remainder ends with the bundle extension, so a two-part extension is fully removed.
		if ( fname.endsWith(Res.get("supported.bundle_ext")) )
			fname = FileUtils.getFileNameExtensionRemoved(fname);

		// In folder mode the name is the project name plus a type suffix, e.g. project "Trip"
		// exported as CALENDAR gives folder "Trip_CALENDAR"; ISO and MOVIE add nothing.
		if ( chooser.getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY )
			switch (type) {
			case CALENDAR :
				// Declared in the switch block so the JPEG case below can reuse it; that case
				// assigns it before each read.
				Boolean chosen;
				fname += "_CALENDAR";
				break;
			case JOURNAL :
				fname += "_JOURNAL";
				break;
			case JPEG :
				String ext = "_JPEG";

				// Later checks win: SVG over PDF over PNG, and a false JPEG value alone means PNG.
				// E.g. JPEG false and PDF true gives "_PDF". A stored non-Boolean value here
				// throws ClassCastException.
				if ( ((chosen=(Boolean)getWizardData("JpegRadioButton")) != null ) && !chosen.equals(Boolean.TRUE) ) ext = "_PNG";
				if ( ((chosen=(Boolean)getWizardData("PngRadioButton")) != null ) && chosen.equals(Boolean.TRUE) ) ext = "_PNG";
				if ( ((chosen=(Boolean)getWizardData("PDFRadioButton")) != null ) && chosen.equals(Boolean.TRUE) ) ext = "_PDF";
				if ( ((chosen=(Boolean)getWizardData("SVGRadioButton")) != null ) && chosen.equals(Boolean.TRUE) ) ext = "_SVG";

				fname += ext;
				break;
			case ISO :
				break;
			case POSTCARD :
				fname += "_CARD";
				break;
			case GREETINGCARD :
				fname += "_CARD";
				break;
			case TRADINGCARD :
				fname += "_CARDS";
				break;
			case PHOTOBOOK :
				fname += "_PHOTOBOOK";
				break;
			case RIVETBOUND :
				fname += "_PHOTOBOOK";
				break;
			case BOARDBOOK :
				fname += "_PHOTOBOOK";
				break;
			case MOVIE :
				break;
			case PRINTSERVICE :
				fname += "_PAGES";
				break;
			default:
				break;
			}
		else {
			String enteredFile;
			// In file mode a typed name is used as is; an empty field falls back to the adjusted
			// project name.
			if ( ( enteredFile = nameFld.getText()).length() > 0 ) {
				fname = enteredFile;
			}
			else {
				fname = adjustFilename(fname);
			}
		}

		return new File(chooserFolder, fname);
	}

	protected String adjustFilename(String fname)
	{
		// An empty name is returned unchanged.
		if (fname.length() > 0) {
			switch (type) {
				case ISO:
					// "Trip" becomes "Trip_DVD.iso"; "Trip.iso" is kept.
					if (!fname.endsWith(".iso"))
						fname += "_DVD.iso";
					break;
				case INTERACTIVE_ISO:
					if (!fname.endsWith(".iso"))
						fname += ".iso";
					break;
				case MOVIE:
					String movieName = FileUtils.getFileNameExtensionRemoved(fname);
					// Strip any trailing quality settings
					int ind = movieName.lastIndexOf('_');
					// Everything from the last underscore is dropped, so "Trip_web.mov" and
					// "Trip_HD" both become "Trip" before the new quality suffix.
					if (ind != -1)
						movieName = movieName.substring(0, ind);

					Object movieQuality;
					// Flags are checked in the order HD, high, medium, web; with none set, fname
					// keeps the caller's text.
					movieQuality = getWizardData("movieHDRadio");
					Object movieQuality2 = getWizardData("movieHighRadio");
					Object movieQuality3 = getWizardData("movieMediumRadio");
					Object movieQuality4 = getWizardData("movieWebRadio");

					if (movieQuality != null && movieQuality.equals(Boolean.TRUE))
						fname = movieName + "_HD.mov";
					else if (movieQuality2 != null && movieQuality2.equals(Boolean.TRUE))
						fname = movieName + "_DVD.dv";
					else if (movieQuality3 != null && movieQuality3.equals(Boolean.TRUE))
						fname = movieName + "_computer.mov";
					else if (movieQuality4 != null && movieQuality4.equals(Boolean.TRUE))
						fname = movieName + "_web.mov";

					// The final extension follows only the high flag, so "Trip" with no quality
					// set becomes "Trip.mov".
					movieQuality = movieQuality2;
					if (movieQuality != null && movieQuality.equals(Boolean.TRUE)) {
						if (!fname.endsWith(".dv"))
							fname += ".dv";
					} else if (!fname.endsWith(".mov"))
						fname += ".mov";
					break;
				default:
					break;
			}
		}

		return fname;
	}

	protected String validateContents(Component comp, Object event) {
		// Only the name field is validated; other components always pass.
		if (comp != null && comp.equals(nameFld) && (nameFld.getText().length() == 0))
			return "The file name cannot be empty";

		return null;
	}
	
}
