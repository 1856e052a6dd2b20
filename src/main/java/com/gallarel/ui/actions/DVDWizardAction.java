/*
 * Runs the DVD Video wizard after a series of checks, each of which can stop the action. Limited
 * trial runs are sent to registration instead. The run ends with a message when DVD output is
 * disabled, and with an offer to open a download page when the external burning tools are missing.
 * Projects using MIDI audio ask for confirmation first. A saved project gets a branching wizard in
 * a dialog whose finished and cancelled callbacks set or clear wizardData. Once the dialog
 * returns, doAction applies the chosen slide duration and passes the wizard data to
 * DVDBurner.createDisc.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.DVDBurner;
import com.gallarel.dlog.wizard.BookSummary;
import com.gallarel.dlog.wizard.DVDOptions;
import com.gallarel.dlog.wizard.ExportLocation;
import com.gallarel.dlog.wizard.SRWizardPage;
import com.gallarel.dlog.wizard.WizardWelcome;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.licensing.ProductKey;
import com.gallarel.renderer.ExportJpegImagesWorker;
import com.gallarel.renderer.WebApp;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXLabel;
import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;

public class DVDWizardAction 
		extends ApplicationAction 
		implements WizardResultReceiver 
{
	private ImageIcon dvdIcon;
    /**
     * Filled by finished and cleared by cancelled. doAction reads it after the dialog returns, and
     * a null value means nothing is burned.
     */
    protected Map<String,Object> wizardData;
    protected JDialog dialog;
    /**
     * Kept so that finished can save the export folder the user last browsed to in the ISO
     * location page.
     */
    protected ExportLocation location;
    /** The wizard data key of the burn choice that Brancher follows. */
    protected String burnRadioKey = "dvdBurnRadio";
    
    @InjectedResource(key="common.panelBackground")
   	private Color panelBackground ; 

    public DVDWizardAction()
	{
		this("DVD Video Wizard");
	}

	public DVDWizardAction(String name)
	{
		super(name);
		// This runs before the icon lookup. An icon lookup failure is only logged, which leaves
		// dvdIcon null as the menu icon.
		ResourceInjector.get().inject(true, this);

		try
		{
			dvdIcon = Utility.injectIcon("MB_dvd");
		} 
		catch (Throwable t)
		{
			ErrorHandler.logError(t);
		}
		putValue(Action.SMALL_ICON, dvdIcon);
	}

	/**
	 * Empty hook, called after the wizard dialog is created and before it is shown. Subclasses can
	 * override it to adjust the dialog.
	 */
	public void doWithinAction(JDialog diag) {}
	
	@Override
	public int doAction()
	{
		//Limited trial versions are sent to registration instead of burning a DVD.
		if (Builder.getRunMode() == ProductKey.APP_TYPES.TRIAL
				&& FeatureMap.getInstance().get("LimitedTrial"))
		{
			Builder.mainDialog.getCommander().doRegister();
		}
		else //License validates DVD creation:
		{
			boolean enabled = FeatureMap.getInstance().get("EnableDVDOutput");
			if( ! enabled)
			{
				ImageIcon icon = null;
				try
				{
					icon = Utility.injectIcon("Header_dvd");
				}
				catch (Exception e)
				{
					ErrorHandler.handleError(e);
				}
				JOptionPane.showMessageDialog(
						Builder.mainDialog.getFrame(), 
						MessageFormat.format(Res.get("NoDVDsFromTrialMsg"),
								Res.get("AppName"),
								Res.get("VisitWebsite")),
						"", 
						JOptionPane.PLAIN_MESSAGE,
						icon);
				// Returns -1 when the action is blocked here or by the missing-tools check.
				// Declining the MIDI warning returns NO_OPTION. Every other path, including
				// registration and an unsaved project, returns OK_OPTION.
				return -1;
			}
			
			if( ! DVDBurner.haveExternalCodeFiles(true))
			{
				logger.debug("DVD burning executables were not found.");
				JXLabel label = Utility.getWrappedLabel( 
						MessageFormat.format(Res.get("MediaToolsNeeded.msg"),
								Res.get("MediaToolsNeeded.dvd"),
								Res.get("AppName")), 
					450);

				int selection = 
					JOptionPane.showOptionDialog(
						Builder.mainDialog.getFrame(), 
						label, 
						Res.get("MediaToolsNeeded.title"),
						JOptionPane.OK_CANCEL_OPTION, 
						JOptionPane.PLAIN_MESSAGE,
						null, //instead of icon,
						null, 
						null);
				// Either answer ends the action. OK only opens the download page first.
				if(selection == JOptionPane.OK_OPTION)
				{
					WebApp.launchWebPage(Res.get("MediaToolsNeeded.url"));
				}
				return -1;
			}
			
			AppCommander commander = Builder.mainDialog.getCommander();
			//MIDI warning check
			if (commander.projectUsesMidiAudio(commander.project)) 
			{
				if (JOptionPane.showConfirmDialog(
						Builder.mainDialog.getFrame(), 
						Res.get("ExportWithMidiWarning"),
						Res.get("Warning"), 
						JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) 
				{
					return JOptionPane.NO_OPTION;
				}
			}
			
			if(JpegWizardAction.isProjectSaved())
			{
				if(Builder.mainDialog.getCommander().projectDirty)
				{
					// A dirty project has its page button image saved before the wizard opens.
					Builder.mainDialog.getPageTable().savePageButtonImage();
				}
				Wizard wizard = createWizard();
				dialog = BookWizardAction.createDialog(wizard, this);	
				doWithinAction(dialog);
										
				dialog.setTitle((String)getValue(Action.NAME));
				dialog.setVisible(true);
				
				if(this.wizardData != null)
				{
					if(logger.isDebugEnabled())
					{
						Set<String> keys = wizardData.keySet();
						for(String key : keys)
						{
							Object val = wizardData.get(key);
							logger.debug("Key: " + key + " = " + val);
						}
					}
					Boolean burn = (Boolean)wizardData.get("dvdBurnRadio");
					String waitstr = (String)wizardData.get("waitDVDCombo");
					// Keeps the text before the first space as the number of seconds. For example,
					// a combo value of "7 sec" becomes 7, then 7000 ms.
					waitstr = waitstr.substring(0, waitstr.indexOf(' '));
					
					int waittime = Integer.valueOf(waitstr) * 1000;
					// The default of 5000 ms applies when the project has no
					// preview.SlideDuration. The property is written, and the project marked
					// dirty, only when the chosen time differs from it.
					int orig = 5000;
					String origValue = commander.project.getPropertyValue("preview.SlideDuration");
					if(origValue != null)
					{
						orig = commander.project.getPropertyValueInt("preview.SlideDuration");
					}
					
					if(waittime != orig)
					{
						commander.project.setPropertyValueInt("preview.SlideDuration", waittime);
						Builder.mainDialog.setProjectDirty();
					}
					File dir = null;
					Object o = wizardData.get("OutputDir");
					if(o != null)
					{
						dir = (File)o;
					}				
					Boolean loop = (Boolean)wizardData.get("loopDVDRB");					
					DVDBurner.createDisc(commander.project, dir, burn, loop, wizardData);
				}
				dialog.dispose();
			}
		}
		return JOptionPane.OK_OPTION;
	}
	public Wizard createWizard()
	{				
		String welcomeText = Res.get("wizard.dvd.welcome");
		BufferedImage img = null;
		try
		{
			img = Utility.injectImage("DLG_dvdWelcome");
		} catch (Exception e) {
			ErrorHandler.logError(e);
		}
		WizardPage pages[];
		Wizard wiz;

		WizardWelcome welcome = new WizardWelcome(img, welcomeText);
		DVDOptions options = new DVDOptions();		
		// The location page is kept in a field, so finished can save the chosen export folder to
		// Prefs.exportDir. The same folder seeds the chooser below on the next run.
		location = new ExportLocation(ExportJpegImagesWorker.ExportType.ISO);		
		BookSummary dvdsum = new BookSummary(ExportJpegImagesWorker.ExportType.DVD);
		BookSummary isosum = new BookSummary(ExportJpegImagesWorker.ExportType.ISO);
		
		//Set the last folder the user saved the iso to:
		File file = new File(Prefs.getInstance().exportDir);
		location.getChooser().setCurrentDirectory(file);
		
		// The welcome and options pages are always shown. The burn choice made on the options page
		// then picks the DVD branch, which is one summary page, or the ISO branch, which is the
		// location page plus a summary.
		pages = new SRWizardPage[2]; //Both DVD & ISO wizard
		pages[0] = welcome;
		pages[1] = options;
		
		SRWizardPage[] dvdpages = new SRWizardPage[]{dvdsum};
		SRWizardPage[] isopages = new SRWizardPage[]{location, isosum};
		Brancher brancher = new Brancher(pages, dvdpages, isopages);		
		wiz = brancher.createWizard();

		return wiz;
		
	}
	
	/**
	 * Sets the common panel background color on each wizard page.
	 * 
	 * @param wizardPages - array of <code>SRWizardPage</code> pages.
	 */
	protected void setWizardPageBackgroundColor(SRWizardPage[] wizardPages)
	{		
		for(SRWizardPage wPage : wizardPages)
		{
			wPage.setWizardPageBackgroundColor(panelBackground);
		}
	}
		
	public void finished(Object wizardData)
	{
		// Hiding the dialog lets doAction continue past setVisible(true) with the collected data.
		this.wizardData = (Map<String,Object>)wizardData;
		if(location != null)
		{
			Prefs.getInstance().exportDir = location.getChooser().getCurrentDirectory().toString();
		}
		dialog.setVisible(false);		
	}
    /**
     * Clearing wizardData makes doAction skip disc creation and only dispose the dialog.
     */
    public void cancelled(Map settings)
    {
    	dialog.setVisible(false);
    	wizardData = null;
    }
	
    public class Brancher extends WizardBranchController
	{
		private Wizard dvdWizard;
		private Wizard isoWizard;
		/**
		 * Both branch wizards are built once here and reused each time the burn choice is
		 * consulted.
		 */
		public Brancher(WizardPage[] wiz, WizardPage[] dvd, WizardPage[] iso)
		{
			super(wiz);
			dvdWizard = WizardPage.createWizard(dvd);
			isoWizard = WizardPage.createWizard(iso);
		}
		/**
		 * TRUE under burnRadioKey selects the DVD summary page. Any other non-null value selects the ISO location and
		 * summary pages. Null means no choice yet, so there are no further steps.
		 */
		public Wizard getWizardForStep(String arg0, Map params)
		{
			Object o = params.get(burnRadioKey);
			if(o != null)
			{
				if(Boolean.TRUE.equals(o))
				{
					return dvdWizard;
				}
				return isoWizard;
			}
			return null;
		}		
	}
}
