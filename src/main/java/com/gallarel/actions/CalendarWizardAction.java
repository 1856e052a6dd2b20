/*
 * Runs a calendar export wizard and, if the user finishes it, exports calendar JPEG images in the
 * background. execute checks the JPEG export conditions and shows the wizard dialog. It then reads
 * the map that finished stored, adds fixed export settings and starts an ExportJpegImagesWorker.
 * finished and cancelled are the wizard's callbacks: they set or clear the shared result field and
 * hide the dialog, and execute reads that field afterwards.
 */
package com.gallarel.actions;

import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ProjectContext;
import com.gallarel.renderer.ExportJpegImagesWorker;
import com.gallarel.renderer.ExportJpegImagesWorker.ExportType;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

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

public class CalendarWizardAction extends AbstractAppAction implements WizardResultReceiver
{

	/**
	 * Set by finished, cleared by cancelled; execute exports only when it is non-null after the
	 * dialog is shown.
	 */
	private Map result;
    /**
     * Kept in a field so the wizard callbacks can hide the dialog that execute created.
     */
    private JDialog wizardDialog;
    private ImageIcon icon;

    
	/**
	 * An icon that fails to load is ignored, leaving a null small icon.
	 */
	public CalendarWizardAction()
	{
		this("Calendar Wizard");
		try {
            icon = UiUtils.loadIcon("MB_calendar");
        } catch (Throwable t) {
        }
        putValue(SMALL_ICON, icon);
	}
	
	private CalendarWizardAction(String name)
	{
        super(name);
        try {
            icon = UiUtils.loadIcon("MB_calendar");
        } catch (Throwable t) {
        }
        putValue(SMALL_ICON, icon);
    }
    
	@Override
	public final int execute() 
	{
        // The same canExport and confirmExport checks that JpegExportAction uses gate the calendar
        // wizard; failing either returns 0 without showing it.
        if ( JpegExportAction.canExport() ) {
            ProjectContext project = AppContext.instance.getProject();
            // With unsaved project changes, the page button image is saved before the export is
            // confirmed and the wizard runs.
            if ( project.projectDirty ) {
                ((MainDialog) AppContext.instance).getPageTable().savePageButtonImage();
            }
            if ( JpegExportAction.confirmExport() ) {
            	
                    Wizard wizard = createWizard();
                    wizardDialog = BookAction.createWizardDialog(wizard, this, null);
                    wizardDialog.setVisible(true);
                    // Reaching this point with a result means finished ran while the dialog was
                    // shown.
                    if ( result != null ) {
                        
                        JFrame frame = AppContext.instance.getFrame();
                        // Static parameters for the URL upload process.
                        String url = Messages.get("dialog.share.option.calendar.url.upload");

                        // Static parameters related to the creation of the JPEGs themselves.
                        File outputFolder = (File) result.get("OutputDir");
                        // The chosen output folder and any missing parent folders are created
                        // before the export starts.
                        if ( !outputFolder.exists() ) {
                        	
                        	logger.debug("Creating calendar output dir: " + outputFolder.getAbsolutePath());
                        	outputFolder.mkdirs();
                        	
                        }
                        // Calendar exports are never zipped and always use the fixed upload URL,
                        // the CALENDAR export type and 300 as the resolution.
                        result.put("zip", false);
                        result.put("URL", url);
                        result.put("ExportType", ExportType.CALENDAR);
                        result.put("Resolution", Integer.valueOf(300));
                        ActionFactory.get(JpegExportAction.class);
                        // Compression and page order are derived from the map after the entries
                        // above have been added to it.
                        result.put("Compression", JpegExportAction.getCompression(result));

                        ActionFactory.get(BookAction.class);
                        result.put("PageOrder", BookAction.getPageOrder(result));


                        // At debug level, each entry of the finished settings map is logged as a
                        // key and value pair.
                        if (logger.isDebugEnabled()) {
                            Set keys = result.keySet();
                            for (Object key : keys) {
                                Object value = result.get(key);
                                logger.debug(new StringBuilder().append("Key: " + key + " = " + value).toString());
                            }
                        }
                        
                        // The canvas selection is cleared before the worker starts rendering
                        // pages.
                        AppContext.instance.getCanvas().setSelectedObject(null);
                        ExportJpegImagesWorker job = new ExportJpegImagesWorker(frame, result);
                        job.start();
                    }
                    // The dialog is disposed whether or not an export was started.
                    wizardDialog.dispose();
            }
        }
        return 0;
        
    }
	
	
	/**
	 * Stores the wizard's settings map, then hides the dialog so execute can continue.
	 */
	public void finished(Object result)
    {
        this.result = (Map)result;
        wizardDialog.setVisible(false);
    }


	/**
	 * Hides the dialog and clears any stored settings, so execute starts no export.
	 */
	public void cancelled(Map map) 
	{
       wizardDialog.setVisible(false);
       result = null;
		
	}
    

	/**
     * Builds a wizard.
     */
    private Wizard createWizard() {
    	
        // The description text has the calendar upload info message filled into its placeholder.
        String desc = MessageFormat.format(Messages.get("dialog.share.option.calendar.description"),
                Messages.get("dialog.share.option.calendar.url.info"));
        BufferedImage image = null;
        try {
            // If the welcome image fails to load, the welcome panel gets null.
            image = UiUtils.loadImage("DLG_calendarWelcome");
        } catch (Exception ex) {
        }
        WizardPage page1 = new com.gallarel.dlog.wizard.WelcomePanel(image, desc);
        WizardPage page2 = new com.gallarel.dlog.wizard.PageCountPage(ExportType.CALENDAR);
        WizardPage page3 = new com.gallarel.dlog.wizard.LayoutPage();
        WizardPage page4 = new com.gallarel.dlog.wizard.StylePage();
        WizardPage page5 = new com.gallarel.dlog.wizard.SpinnerSliderPair();
        WizardPage page6 = new com.gallarel.dlog.wizard.LocationPage(ExportType.CALENDAR);
        WizardPage page7 = new com.gallarel.dlog.wizard.SummaryPage(ExportType.CALENDAR);
        String title = (String) getValue(NAME);
        // The wizard shows the pages in array order, from welcome to summary, titled with this
        // action's name.
        return WizardPage.createWizard(title, new WizardPage[] {
			page1, page2, page3, page4, page5, page6, page7
		});
        
    }

}
