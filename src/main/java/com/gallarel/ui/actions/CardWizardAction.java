/*
 * Runs the card export wizard and starts a JPEG export from its answers. After the font and save
 * checks pass, doAction picks an export type from the project type and the maximum print size. It
 * then builds a six-page wizard, shows it, and adds fixed export settings to the wizard's result
 * map before handing that map to a background worker. The action is also the wizard's result
 * receiver: finished stores the result map and hides the dialog, and cancelled hides it and clears
 * the map. doAction reads wizardResults right after setVisible returns. Subclasses can adjust the
 * dialog through doWithinAction and replace the worker through getExportWorker.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.wizard.BookSummary;
import com.gallarel.dlog.wizard.CardSorter;
import com.gallarel.dlog.wizard.ExportLocation;
import com.gallarel.dlog.wizard.JpegQuality;
import com.gallarel.dlog.wizard.PageChooser;
import com.gallarel.dlog.wizard.SRWizardPage;
import com.gallarel.dlog.wizard.WizardWelcome;
import com.gallarel.framework.Builder;
import com.gallarel.renderer.ExportJpegImagesWorker;
import com.gallarel.renderer.ExportJpegImagesWorker.ExportType;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.ProjectDefines.ProjectType;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;
import com.gallarel.util.Utility;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;

public class CardWizardAction extends ApplicationAction implements WizardResultReceiver {

	/**
	 * Assigned by finished and set to null by cancelled; when it is null after the dialog closes,
	 * no export is started.
	 */
	private Map<String, Object> wizardResults;
	private JDialog wizardDialog;
	/**
	 * Remains null if loading the icon throws, in which case SMALL_ICON is set to null.
	 */
	private ImageIcon cardIcon;		
	
	/**
	 * Chosen in doAction before createWizard runs, because every wizard page except the welcome
	 * page is built with it. If the project has no projectType property, the value from an earlier
	 * run is kept.
	 */
	protected ExportType exportType;

	public CardWizardAction() {
		this("Card Wizard");
	}
	
	public CardWizardAction(String name) {
		super(name);

		try {
			// Any failure is printed and swallowed so the action can still be constructed without
			// its icon.
			cardIcon = Utility.injectIcon("MB_card");
		} catch (Throwable t) {
			t.printStackTrace();
		}
		putValue(SMALL_ICON, cardIcon);
	}
	
	/**
	 * Empty hook that doAction calls with the new dialog before it is shown; subclasses override
	 * it to adjust the dialog.
	 */
	public void doWithinAction(JDialog dlg) {
	}
	

	/*
	 * The following section implements the Wizard. Some Wizard logic
	 * is here and some is in the derived classes.
	 */
	
	public int doAction() {
		if (JpegWizardAction.checkForMissingFonts() == true) {
			// When the project is dirty, the page button image is saved before the isProjectSaved
			// check.
			if (Builder.mainDialog.getCommander().projectDirty)			
				Builder.mainDialog.getPageTable().savePageButtonImage();
			if (JpegWizardAction.isProjectSaved() == true) {
				String typeStr = Builder.mainDialog.getCommander().project.getPropertyValue("projectType");
				if (typeStr != null) {
					// valueOf throws IllegalArgumentException for a string that is not a
					// ProjectType constant name.
					ProjectType type = ProjectType.valueOf(typeStr);
					if (type == ProjectType.POSTCARD) {
						exportType = ExportType.POSTCARD;
						Dimension max = ProjectDefines.getMaxPrintSize();
						// A postcard project becomes a trifold card only when its maximum print
						// size exactly matches one of these four width/height pairs. Any other
						// size stays POSTCARD, and every other project type becomes GREETINGCARD.
						// For example, 3600 by 2775 gives TRIFOLDCARD, but 2775 by 3600 stays
						// POSTCARD because each pair is compared in order.
						if (max.width == 3600 && max.height == 2775 ||
						    max.width == 4500 && max.height == 2100 ||
						    max.width == 3150 && max.height == 1462 ||
						    max.width == 4387 && max.height == 1050)
						{
							exportType = ExportType.TRIFOLDCARD;
						}
					}
					else
						exportType = ExportType.GREETINGCARD;
				}
				// createWizard passes exportType to its pages, so it must run after the type is
				// chosen above.
				Wizard wizard = createWizard();
				if (wizard != null) {
					wizardDialog = BookWizardAction.createDialog(wizard, this);
					doWithinAction(wizardDialog);
					wizardDialog.setVisible(true);
					// Because cancelled sets wizardResults to null, a cancelled wizard skips the
					// whole export block.
					if (wizardResults != null) {
						JFrame parent = Builder.mainDialog.getFrame();
						String URLStr = Res.get("dialog.share.option.card.url.upload");
						File outputDir = (File) wizardResults.get("OutputDir");
						// The output folder taken from the wizard results is created together with
						// any missing parent folders before the worker writes to it.
						if (!outputDir.exists()) {
							logger.debug("Creating greeting card output dir: " + outputDir.getAbsolutePath());						
							outputDir.mkdirs();
						}
						// Fixed settings are merged into the same map the worker receives: no zip,
						// the upload URL from resources, the chosen export type and a resolution
						// of 200.
						wizardResults.put("zip", Boolean.FALSE);
						wizardResults.put("URL", URLStr);
						wizardResults.put("ExportType", exportType);
						wizardResults.put("Resolution", 200);
						// Compression and page order are derived by the JPEG wizard action's
						// helpers from this wizard's results, so both exports share that logic.
						JpegWizardAction jwa = (JpegWizardAction) ActionFactory.getAction(JpegWizardAction.class);
						wizardResults.put("Compression", jwa.getCompression(wizardResults));
						wizardResults.put("PageOrder", jwa.getPageNumbers(wizardResults));
						
						// Logs every result key and value, but only when debug logging is enabled.
						if (logger.isDebugEnabled()) {
							Set<String> keys = wizardResults.keySet();
							for (String s : keys) {
								Object value = wizardResults.get(s);
								logger.debug("Key: " + s + " = " + value);						
							}			
						}
						// Unselect anything selected before exporting
						Builder.mainDialog.getCanvas().setSelectedObject(null);
						// The worker runs asynchronously, so doAction returns without waiting for
						// the export to finish.
						SwingWorkerVariant swv = getExportWorker(parent, wizardResults);
						swv.start();					
					}
					// The dialog is disposed whether the wizard finished or was cancelled.
					wizardDialog.dispose();
				}
			}		
		}		

		// Always returns 0, whichever path was taken.
		return 0;
	}

	/**
	 * Overridable factory; the default renders JPEG images from the result map, with parent as the
	 * owner component.
	 */
	protected SwingWorkerVariant getExportWorker(Component parent, Map map) {
		return new ExportJpegImagesWorker(parent, map);		
	}
	
    /**
     * Wizard completion callback. It stores the results and hides the dialog, which lets doAction
     * continue past setVisible.
     */
    public void finished(Object results) {
        wizardResults = (Map<String, Object>) results;
    	wizardDialog.setVisible(false);
    }
	
	/**
	 * Cancel callback. It hides the dialog and clears the results so that doAction starts no
	 * export.
	 */
	public void cancelled(Map wizardSettings) {
		wizardDialog.setVisible(false);
		wizardResults = null;
	}
	
	/**
	 * The welcome text is the card description resource with the info URL filled into its
	 * placeholder. The wizard title is this action's NAME value.
	 */
	public Wizard createWizard() {
	
    	// Modify message to include the appropriate URL
    	String msg = MessageFormat.format(Res.get("dialog.share.option.card.description"), 
    			Res.get("dialog.share.option.card.url.info"));

		BufferedImage image = null;
		try {
			image = Utility.injectImage("DLG_cardwelcome");
		} catch (Exception e) {}		
		// If loading the welcome image throws, the exception is ignored and the welcome page
		// receives a null image.
		WizardWelcome welcome = new WizardWelcome(image, msg);	
		
    	PageChooser chooser = new PageChooser(exportType);
    	CardSorter cardSorter = new CardSorter(exportType);
    	JpegQuality quality = new JpegQuality();
    	ExportLocation location = new ExportLocation(exportType);
    	BookSummary choices = new BookSummary(exportType);

    	// The order of this array is the order in which the wizard shows its pages.
    	SRWizardPage [] settings = {welcome, chooser, cardSorter, quality, location, choices};

    	String title = (String) getValue(NAME);
		return WizardPage.createWizard(title, settings);
	}		
	
}
