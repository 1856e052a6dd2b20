/*
 * Exports chosen pages as trading-card JPEG images through a five-page wizard. doAction first
 * checks the project's aspect ratio and, for square or landscape projects, only offers a project
 * change. Otherwise it checks fonts and saving, builds the wizard dialog and shows it. finished
 * and cancelled store or clear wizardResult, which doAction reads once setVisible returns. It then
 * adds the fixed export settings to that same map and starts the worker from getExportWorker.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.wizard.BookSummary;
import com.gallarel.dlog.wizard.ExportLocation;
import com.gallarel.dlog.wizard.JpegQuality;
import com.gallarel.dlog.wizard.PageChooser;
import com.gallarel.dlog.wizard.SRWizardPage;
import com.gallarel.dlog.wizard.WizardWelcome;
import com.gallarel.framework.Builder;
import com.gallarel.renderer.ExportJpegImagesWorker;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;
import com.gallarel.util.Utility;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;

/**
 * Export to trading card images.
 */
@SuppressWarnings("serial")
public class TradingCardWizardAction extends ApplicationAction implements WizardResultReceiver {
	/**
	 * Set by finished and cleared by cancelled; doAction adds its hidden keys to this same map
	 * before handing it to the export worker.
	 */
	private Map<String, Object>	wizardResult;
	/**
	 * Created on each export run in doAction; finished and cancelled hide it, so it must exist
	 * before the wizard calls them.
	 */
	private JDialog				wizardDialog;
	private ImageIcon			tradingCardIcon;

	public TradingCardWizardAction() {
		this(Res.get("dialog.share.option.tradingcard"));
	}

	public TradingCardWizardAction(String name) {
		super(name);
		// A failed icon load is only printed, and the action is left with a null small icon.
		try {
			tradingCardIcon = Utility.injectIcon("MB_tradingcard");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		putValue("SmallIcon", tradingCardIcon);
	}

	/**
	 * Hook for subclasses to work with the wizard dialog before it is shown.
	 */
	public void doWithinAction(JDialog d) {
	}

	public int doAction() {
		// An aspect ratio of 1.0 (square) or more (landscape) never reaches the wizard; the user
		// can only choose to run the project change action.
		if (ProjectDefines.getAspectRatio() >= 1.0D) {
			int answer = JOptionPane.showConfirmDialog(Builder.mainDialog.getFrame(), Res.get("TradingCardConvertMsg"), Builder.mainDialog.getCommander().projectFile.getName(), JOptionPane.YES_NO_OPTION);
			if (answer == JOptionPane.YES_OPTION) {
				ActionFactory.getAction(ChangeProjectAction.class).doAction();
			}
		} else if (JpegWizardAction.checkForMissingFonts()) {
			// A dirty project saves its page button image before the save check below.
			if (Builder.mainDialog.getCommander().projectDirty) {
				Builder.mainDialog.getPageTable().savePageButtonImage();
			}
			if (JpegWizardAction.isProjectSaved()) {
				// Passing this as the receiver is what routes the wizard's finished or cancelled
				// call back to this instance.
				wizardDialog = BookWizardAction.createDialog(createWizard(), this);
				doWithinAction(wizardDialog);
				wizardDialog.setVisible(true);

				// Null here means the wizard was cancelled, so nothing is exported.
				if (wizardResult != null) {
					JFrame mdi = Builder.mainDialog.getFrame();
					String url = Res.get("dialog.share.option.tradingcard.url.upload");
					File mOutputDir;
					// Missing output folders, including parents, are created before the worker
					// writes into them.
					if (!(mOutputDir = ((File) wizardResult.get("OutputDir"))).exists()) {
						logger.debug("Creating trading card output dir: " + mOutputDir.getAbsolutePath());
						mOutputDir.mkdirs();
					}
					// Add in hidden values to the wizard
					// results.
					wizardResult.put("zip", false);
					wizardResult.put("URL", url);
					wizardResult.put("ExportType", ExportJpegImagesWorker.ExportType.TRADINGCARD);
					// Fixed export resolution of 200 dpi.
					wizardResult.put("Resolution", 200);

					// Retrieve the selected quality and page
					// numbers to export.
					JpegWizardAction app = (JpegWizardAction) ActionFactory.getAction(JpegWizardAction.class);
					// Compression and PageOrder are worked out by the JPEG wizard action from the
					// selections already in the map.
					wizardResult.put("Compression", app.getCompression(wizardResult));
					wizardResult.put("PageOrder", app.getPageNumbers(wizardResult));

					if (logger.isDebugEnabled()) {
						Set<String> keys = wizardResult.keySet();
						for (String key : keys) {
							Object obj = wizardResult.get(key);
							logger.debug("Key: " + key + " = " + obj);
						}
					}
					// Clear the canvas selection before exporting.
					Builder.mainDialog.getCanvas().setSelectedObject(null);
					// The worker receives the whole result map, hidden keys included, and runs
					// once start is called.
					SwingWorkerVariant w = getExportWorker(mdi, wizardResult);
					w.start();
				}
				// The dialog is disposed whether the wizard finished or was cancelled.
				wizardDialog.dispose();
			}
		}
		return 0;
	}

	/**
	 * Creates the worker that exports the images. Subclasses may override this.
	 * 
	 * @param mdi
	 * @param results
	 * @return the export worker
	 */
	protected SwingWorkerVariant getExportWorker(Component mdi, Map results) {
		// The default worker takes the owner component and the complete results map.
		return new ExportJpegImagesWorker(mdi, results);
	}

	@SuppressWarnings("unchecked")
	public void finished(Object result) {
		// The result is cast unchecked; doAction later reads OutputDir from it as a File.
		wizardResult = (Map<String, Object>) result;
		wizardDialog.setVisible(false);
	}

	public void cancelled(Map settings) {
		wizardDialog.setVisible(false);
		wizardResult = null;
	}

	/**
	 * Create a wizard using resource strings.
	 * 
	 * @return Wizard
	 */
	public Wizard createWizard() {
		// Create the Pages
		String welcomeStr = MessageFormat.format(Res.get("dialog.share.option.tradingcard.description"),
				Res.get("dialog.share.option.tradingcard.url.info"));
		BufferedImage bgImg = null;
		try {
			// If the image can't be loaded, bgImg stays null and the welcome page is built without
			// it.
			bgImg = Utility.injectImage("DLG_tradingwelcome");
		} catch (Exception e) {
			// Continue without the background image.
		}
		WizardWelcome pg1 = new WizardWelcome(bgImg, welcomeStr);
		PageChooser pg2 = new PageChooser(ExportJpegImagesWorker.ExportType.TRADINGCARD);
		JpegQuality pg3 = new JpegQuality();
		ExportLocation pg4 = new ExportLocation(ExportJpegImagesWorker.ExportType.TRADINGCARD);
		BookSummary pg5 = new BookSummary(ExportJpegImagesWorker.ExportType.TRADINGCARD);

		// The array order is the order in which the wizard shows its pages.
		SRWizardPage[] pages = { pg1, pg2, pg3, pg4, pg5 };
		// The wizard takes its title from this action's name.
		return WizardPage.createWizard((String) getValue(Action.NAME), pages);
	}
}
