/*
 * Exports the project as a movie through a four-page wizard. execute first checks the movie
 * feature flag and the external rendering tools, returning -1 after a message when either is
 * missing, then runs the wizard only when JpegExportAction.isAvailable allows it. finished stores
 * the wizard's settings and hides the dialog, cancelled clears them, and after the dialog closes
 * execute starts a MovieCreationTask when settings were stored.
 */
package com.gallarel.actions;

import com.gallarel.dlog.wizard.LocationPage;
import com.gallarel.dlog.wizard.MovieOptionsPage;
import com.gallarel.dlog.wizard.SummaryPage;
import com.gallarel.dlog.wizard.WelcomePanel;
import com.gallarel.framework.AppContext;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.framework.ProjectContext;
import com.gallarel.framework.gallery.FeatureFlags;
import com.gallarel.renderer.ExportJpegImagesWorker.ExportType;
import com.gallarel.slideshow.Browser;
import com.gallarel.slideshow.SlideshowBuilder;
import com.gallarel.util.BackgroundTask;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.jdesktop.swingx.JXLabel;
import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;

public class MovieExportAction extends AbstractAppAction implements
		WizardResultReceiver {
	/**
	 * Loaded in the constructor; a failed load is logged and leaves the icon null.
	 */
	private ImageIcon shareIcon;
	ImageIcon headerIcon;
	ImageIcon successIcon;
	/**
	 * Holds the wizard's result map between finished and the check in execute; null after a
	 * cancel.
	 */
	protected Map exportSettings;
	private JDialog dialog;

	public MovieExportAction() {
		this("Movie Export Wizard");
	}

	private MovieExportAction(String name) {
		super(name);
		try {
			shareIcon = UiUtils.loadIcon("MB_shareMovie");
			headerIcon = UiUtils.loadIcon("Header_movie");
			successIcon = UiUtils.loadIcon("DLG_movieSuccess");
		} catch (Throwable e) {
			ErrorReporter.log(e);
		}
		putValue(SMALL_ICON, shareIcon);
	}

	@Override
	public final int execute() {
		return execute(false);
	}

	/**
	 * With oniPod the options page offers the iPod output instead of the quality choice.
	 */
	final int execute(boolean oniPod) {
		// The flag value is unboxed here, so it is expected to be present in FeatureFlags.
		Boolean enabled = (Boolean) FeatureFlags.getInstance().get(
				"EnableMovieOutput");
		if (!enabled) {
			String message = Messages.getString("NoMoviesFromTrialMsg");
			String name = Messages.getString("AppName");
			String website = Messages.getString("VisitWebsite");
			Object[] msg = new Object[] { name, website };
			// Fills the message with the application name and the website text.
			message = MessageFormat.format(message, msg);
			JOptionPane.showMessageDialog(AppContext.instance.getFrame(),
					message, Messages.getString("AppName"),
					JOptionPane.PLAIN_MESSAGE, headerIcon);
			return -1;
		}
		if (!SlideshowBuilder.toolsInstalled()) {
			if (logger.isDebugEnabled()) {
				logger
						.debug("Movie rendering executables were not found.");
			}
			Object[] msg = new Object[] { Messages.getString("MediaToolsNeeded.movie"), Messages.getString("AppName")};
			String message = MessageFormat.format(Messages.getString("MediaToolsNeeded.msg"), msg);
			JXLabel label = UiUtils.createWrappedLabel(message, 450);
			// OK opens the tools download page; either choice ends the export with -1.
			int code = JOptionPane.showOptionDialog(AppContext.instance.getFrame(),
					label, Messages.getString("MediaToolsNeeded.title"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
					null, null, null);
			if (code == JOptionPane.OK_OPTION) {
				Browser.open(Messages.getString("MediaToolsNeeded.url"));
			}
			return -1;
		}
		// When unavailable, execute returns 0 without showing any wizard.
		if (JpegExportAction.isAvailable()) {
			ProjectContext context = AppContext.instance.getProjectContext();
			// A dirty project is saved before the wizard runs.
			if (context.projectDirty) {
				ActionFactory.get(SaveAction.class).execute();
			}
			Wizard wizard = buildWizard(oniPod);
			MovieExportAction self = this;
			Wizard w = wizard;
			JDialog dialog = BookAction.createDialog(w, self, null);
			this.dialog = dialog;
			this.dialog.setTitle((String) this.getValue("Name"));
			this.dialog.setVisible(true);
			if (exportSettings != null) {
				if (logger.isDebugEnabled()) {
					Set keys = exportSettings.keySet();
					for (Iterator iter = keys.iterator(); iter.hasNext();) {
						Object key = iter.next();
						Object value = exportSettings.get(key);
						logger.debug("Key: " + key + " = "
								+ value);
					}
				}
				BackgroundTask task = new MovieCreationTask(self,
						AppContext.instance.getFrame(), exportSettings);
				task.start();
			}
			this.dialog.dispose();
		}
		return 0;
	}

	public void finished(Object o) {
		exportSettings = (Map) o;
		dialog.setVisible(false);
	}

	public void cancelled(Map map) {
		exportSettings = null;
		dialog.setVisible(false);
	}

	/**
	 * The welcome image is optional: a load failure is ignored and the panel is built with a null
	 * image.
	 */
	static Wizard buildWizard(boolean oniPod) {
		String welcomeText = Messages.getString("wizard.movie.welcome");
		BufferedImage img = null;
		try {
			img = UiUtils.loadImage("DLG_movieWelcome");
		} catch (Exception e) {

		}
		WelcomePanel panel = new WelcomePanel(img, welcomeText);

		Wizard wizard = WizardPage.createWizard(new WizardPage[] {
				// the order of these instances reflects the order
				// of presentation
				panel, new MovieOptionsPage(oniPod),
				new LocationPage(ExportType.MOVIE),
				new SummaryPage(ExportType.MOVIE) });
		return wizard;
	}
}
