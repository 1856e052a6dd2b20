/*
 * Runs the calendar export wizard and then starts a background worker that writes the chosen
 * calendar pages as JPEG images. The flow follows the book wizard action, whose createDialog and
 * getPageNumberOrder it reuses. doAction shows the dialog, finished or cancelled store the
 * settings and hide it, and a completed run gets fixed export values added before the worker
 * starts. Unlike the book wizard, the pages form one linear sequence with no branch.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.wizard.BookSummary;
import com.gallarel.dlog.wizard.CalendarSorter;
import com.gallarel.dlog.wizard.CalendarType;
import com.gallarel.dlog.wizard.ExportLocation;
import com.gallarel.dlog.wizard.JpegQuality;
import com.gallarel.dlog.wizard.PageChooser;
import com.gallarel.dlog.wizard.WizardWelcome;
import com.gallarel.framework.Builder;
import com.gallarel.renderer.ExportJpegImagesWorker;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;
import com.gallarel.util.Utility;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;

public class CalendarWizardAction extends ApplicationAction implements WizardResultReceiver 
{
	/**
	 * Filled by finished and cleared by cancelled; doAction exports only when it is non-null after
	 * the dialog closes.
	 */
	private Map<String, Object> wizardData;
	private JDialog dialog;

	
	@InjectedResource(key = "CP_shareCalendar")
	private ImageIcon shareCalendarIcon;
	@InjectedResource(key = "CP_shareCalendarPressed")
	private ImageIcon shareCalendarPressedIcon;
	@InjectedResource(key = "CP_shareCalendarRollover")
	private ImageIcon shareCalendarRolloverIcon;
	@InjectedResource(key = "MB_calendar")
	private ImageIcon calendarMenuIcon;
	
	
	
	public CalendarWizardAction() {
		this("Calendar Wizard");
	}
	
	public CalendarWizardAction(String text)
	{
		super(text);
		ResourceInjector.get("images").inject(true, this);
		putValue("SwingLargeIconKey", shareCalendarIcon);
		putValue("PressedIconKey", shareCalendarPressedIcon);
		putValue("RolloverIconKey", shareCalendarRolloverIcon);
		putValue(SMALL_ICON, calendarMenuIcon);
	}

	/**
	 * Empty hook called after the dialog is created and before it is shown.
	 */
	public void doWithinAction(JDialog dlog)
	{
	}

	public int doAction()
	{
		// Missing fonts or an unsaved project end the action before any wizard appears.
		if (!JpegWizardAction.checkForMissingFonts()) return 0;

		if (Builder.mainDialog.getCommander().projectDirty)
		{
			Builder.mainDialog.getPageTable().savePageButtonImage();
		}

		if (JpegWizardAction.isProjectSaved() == false)
		{

			return 0;
		}

		Wizard wizard = createWizard();

		if (wizard == null)
		{
			return 0;
		}

		dialog = BookWizardAction.createDialog(wizard, this);

		doWithinAction(dialog);

		// doAction reads wizardData right after this call, relying on it returning only once
		// finished or cancelled hides the dialog.
		dialog.setVisible(true);

		if (wizardData != null)
		{

			JFrame frame = Builder.mainDialog.getFrame();
			String upload = Res.get("dialog.share.option.calendar.url.upload");

			File outdir = (File)wizardData.get("OutputDir");
			if (!outdir.exists())
			{
				logger.debug("Creating calendar output dir: " + outdir.getAbsolutePath());
				outdir.mkdirs();
			}

			wizardData.put("zip", false);//This is no longer an option
			wizardData.put("URL", upload);
			// The export type is always CALENDAR here, and the resolution is fixed at 300.
			wizardData.put("ExportType", ExportJpegImagesWorker.ExportType.CALENDAR);
			wizardData.put("Resolution", new Integer(300));
			JpegWizardAction action = (JpegWizardAction)ActionFactory.getAction(JpegWizardAction.class);
			// Compression and page order are computed by the JPEG and book wizard actions obtained
			// from ActionFactory.
			wizardData.put("Compression", new Float(action.getCompression(wizardData)));
			BookWizardAction bookAction = (BookWizardAction)ActionFactory.getAction(BookWizardAction.class);
			wizardData.put("PageOrder", bookAction.getPageNumberOrder(wizardData));

			if (logger.isDebugEnabled())
			{
				Set<String> s = wizardData.keySet();
				for (String key : s)
				{
					Object val = wizardData.get(key);
					logger.debug("Key: " + key + " = " + val);
				}
			}

			//Deselect any selected object before exporting
			Builder.mainDialog.getCanvas().setSelectedObject(null);
			
			// getExportWorker can be overridden to supply another worker for the same settings.
			SwingWorkerVariant exportWorker = getExportWorker(frame, wizardData);
			exportWorker.start();
		}
		dialog.dispose();
		return 0;
	}

	protected SwingWorkerVariant getExportWorker(Component parent, Map wizardData)
	{
		return new ExportJpegImagesWorker(parent, wizardData);
	}

	public void finished(Object settings)
	{
		wizardData = (Map<String, Object>)settings;
		dialog.setVisible(false);
	}

	public void cancelled(Map settings)
	{
		dialog.setVisible(false);
		wizardData = null;
	}

	/**
	 * Builds the calendar export wizard.
	 */
	public Wizard createWizard()
	{
		String msg = Res.get("dialog.share.option.calendar.description");

		// The description's placeholder is filled with the calendar URL info text.
		final String formatted = MessageFormat.format(msg, Res.get("dialog.share.option.calendar.url.info"));
		BufferedImage welcome = null;
		
		// A failed image lookup is ignored, and the welcome page then gets a null image.
		try 
		{
			welcome = Utility.injectImage("DLG_calendarWelcome");
		}
		catch (Exception e)
		{}
		
		WizardPage welcomePage = new WizardWelcome(welcome, formatted);

		WizardPage chooser =
			new PageChooser(ExportJpegImagesWorker.ExportType.CALENDAR);

		WizardPage types = new CalendarType();
		
		WizardPage sorter = new CalendarSorter();


		WizardPage jpegQuality = new JpegQuality();
		WizardPage exportLocation = new ExportLocation(ExportJpegImagesWorker.ExportType.CALENDAR);
		WizardPage summary = new BookSummary(ExportJpegImagesWorker.ExportType.CALENDAR);

		
		
		// Pages run in this fixed order, and the wizard takes its title from the action's name.
		WizardPage[] pages = { welcomePage, chooser, types, sorter, jpegQuality, exportLocation, summary };

		return WizardPage.createWizard((String)getValue(NAME), pages);
	}
}
