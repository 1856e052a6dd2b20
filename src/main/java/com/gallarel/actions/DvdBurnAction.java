/*
 * Runs the DVD video wizard: it checks a feature flag and that burning tools exist, warns about
 * MIDI audio, then builds a branching wizard, shows it and hands the chosen settings to DVDBurner.
 * The wizard reports back through the WizardResultReceiver methods, which store or clear results
 * and hide wizardDialog, so execute reads them once setVisible returns. A disabled flag or missing
 * tools return CLOSED_OPTION, declining the MIDI warning returns NO_OPTION, and every other path
 * returns YES_OPTION.
 */
package com.gallarel.actions;

import com.gallarel.dlog.DVDBurner;
import com.gallarel.dlog.wizard.DvdOptionsPage;
import com.gallarel.dlog.wizard.LocationPage;
import com.gallarel.dlog.wizard.StyledWizardPage;
import com.gallarel.dlog.wizard.SummaryPage;
import com.gallarel.dlog.wizard.WelcomePanel;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.Application;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ProjectContext;
import com.gallarel.framework.gallery.FeatureFlags;
import com.gallarel.model.Project;
import com.gallarel.renderer.ExportJpegImagesWorker.ExportType;
import com.gallarel.slideshow.Browser;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXLabel;
import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.Wizard;

/**
 * This is the DVD Video Wizard.
 */
public class DvdBurnAction extends AbstractAppAction implements WizardResultReceiver
{
	private ImageIcon icon;
	/**
	 * Wizard settings keyed by control name; set by finished and cleared by cancelled.
	 */
	private Map results;

	@InjectedResource(key = "common.panelBackground")
	private Color panelBackground;

	private JDialog wizardDialog;

	public DvdBurnAction()
	{
		this("DVD Video Wizard");
	}
	

	private DvdBurnAction(String name)
	{
		super(name);
		// Injection runs in the constructor, so panelBackground is filled in before the action is
		// used.
		ResourceInjector.get().inject(true, this);

		try
		{
			// A failed icon load is logged and the action keeps a null small icon.
			icon = UiUtils.loadIcon("MB_dvd");
		}
		catch(Throwable e)
		{
			ErrorReporter.log(e);
		}

		putValue(SMALL_ICON, icon);
	}


	@Override
	public final int execute()
	{
		boolean dvdProduction = FeatureFlags.getFlags().get("EnableDVDOutput");
		
		if (!dvdProduction)
		{
			Application frame = AppContext.instance;
			ImageIcon icon = null;

			try
			{
				icon = UiUtils.loadIcon("Header_dvd");
			}

			catch(Exception e)
			{
				ErrorReporter.report(e);
			}

			JOptionPane.showMessageDialog(frame.getFrame(),
				java.text.MessageFormat.format(Messages.get("NoDVDsFromTrialMsg"),
				Messages.get("AppName"), Messages.get("VisitWebsite")),
				"", JOptionPane.PLAIN_MESSAGE, icon);

			return JOptionPane.CLOSED_OPTION;
		}
		
		if (!DVDBurner.isBurnerAvailable())
		{
			logger.debug("DVD burning executables were not found.");

			JXLabel label = UiUtils.createWrappedLabel(MessageFormat.format(
				Messages.get("MediaToolsNeeded.msg"),
				Messages.get("MediaToolsNeeded.dvd"),
				Messages.get("AppName")), 450);

			int res = JOptionPane.showOptionDialog(AppContext.instance.getFrame(), label,
				Messages.get("MediaToolsNeeded.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
				null, null, null);

			if (res == JOptionPane.OK_OPTION)
				Browser.open(Messages.get("MediaToolsNeeded.url"));

			return JOptionPane.CLOSED_OPTION;
		}

		ProjectContext pc = AppContext.instance.getProjectContext();
		Project project = pc.project;

		if (pc.hasMidi(project))
		{
			int result = JOptionPane.showConfirmDialog(AppContext.instance.getFrame(),
				Messages.get("ExportWithMidiWarning"),
				Messages.get("Warning"), JOptionPane.YES_NO_OPTION);

			// Only NO stops here; closing the warning dialog goes on with the export.
			if (result == JOptionPane.NO_OPTION)
				return JOptionPane.NO_OPTION;
		}

		boolean gotJpeg = JpegExportAction.isAvailable();
		
		// When JPEG export is unavailable, nothing is shown and YES_OPTION is still returned.
		if (gotJpeg)
		{
			// A dirty project gets its page button image saved before the wizard is built.
			if (AppContext.instance.getProjectContext().projectDirty)
				((MainDialog) AppContext.instance).getPageTable().savePageButtonImage();
			
			Wizard wizard = createWizard();
			wizardDialog = BookAction.createDialog(wizard, this, null);
			wizardDialog.setTitle((String) getValue(NAME));
			wizardDialog.setVisible(true);
			
			if (results != null)
			{
				if (logger.isDebugEnabled())
				{
					Set keys = results.keySet();
					Iterator itr = keys.iterator();
					while (itr.hasNext())
					{
						String key = (String) itr.next();
						Object value = results.get(key);
						
						logger.debug("Key: " + key + " = " + value);
					}
				}

				Boolean burnDVD = (Boolean) results.get("dvdBurnRadio");
				Boolean loop = (Boolean) results.get("loopDVDRB");
				String duration = (String) results.get("waitDVDCombo");
				// The combo text is cut at its first space and read as whole seconds, so a value
				// such as "8 seconds" gives "8", then 8000 ms.
				duration = duration.substring(0, duration.indexOf(' '));
				int slideDuration = Integer.valueOf(duration).intValue() * 1000;

				// We set the slide display duration
				int existingDuration = 5000;
				// 5000 ms is assumed when the project stores no duration, so picking 5 seconds
				// then writes nothing and leaves the project clean.
				String sessionStr = project.getPropertyValue("preview.SlideDuration");
				if (sessionStr != null)
					existingDuration = project.getPropertyValueInt("preview.SlideDuration");

				if (slideDuration != existingDuration)
				{
					project.setPropertyValueInt("preview.SlideDuration", slideDuration);
					AppContext.instance.setProjectDirty();
				}

				File outputDir = null;
				Object object = results.get("OutputDir");
				// outputDir stays null when the settings hold no OutputDir entry.
				if (object != null)
					outputDir = (File) object;

				DVDBurner.showBurnDialog(project, outputDir, burnDVD.booleanValue(), loop.booleanValue(), results);
			}

			// The dialog is disposed whether the wizard finished or was cancelled.
			wizardDialog.dispose();
		}

		return JOptionPane.YES_OPTION;
	}


	/**
	 * The welcome and options pages come first; the branch controller then adds either the DVD
	 * summary page or the ISO location and summary pages. A failed welcome image load is logged
	 * and the panel gets a null image.
	 */
	private Wizard createWizard()
	{
		String welcomeText = Messages.get("wizard.dvd.welcome");
		BufferedImage image = null;

		try
		{
			image = UiUtils.loadImage("DLG_dvdWelcome");
		}

		catch(Exception e)
		{
			ErrorReporter.log(e);
		}

		WelcomePanel welcome = new WelcomePanel(image, welcomeText);
		StyledWizardPage[] basic = {welcome, new DvdOptionsPage()};
		StyledWizardPage[] dvd = {new SummaryPage(ExportType.DVD)};
		StyledWizardPage[] iso = {new LocationPage(ExportType.ISO), new SummaryPage(ExportType.ISO)};

		return new DvdWizardBranchController(this, basic, dvd, iso).createWizard();
	}
	

	/**
	 * Stores the settings map before hiding the dialog, so execute finds it once setVisible
	 * returns.
	 */
	public void finished(Object value)
	{
		results = (Map) value;
		wizardDialog.setVisible(false);
	}


	/**
	 * Clearing results makes execute skip the burn step.
	 */
	public void cancelled(Map settings)
	{
		wizardDialog.setVisible(false);
		results = null;
	}
}
