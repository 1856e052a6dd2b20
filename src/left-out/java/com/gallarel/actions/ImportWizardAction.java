/*
 * Runs a theme wizard that either starts a new project from a theme or adds theme pages to the
 * open one, then hands the wizard's results to a background task, and also fills empty image slots
 * in the model from a list of import sources. execute reads the "themeAdd" and "themeSettings"
 * action values, picks a branch controller and pages, and shows the wizard dialog with a progress
 * overlay as its glass pane. The finished and cancelled callbacks hide the dialog and record the
 * results that execute then reads. importImages advances the shared sourceIndex across calls and
 * stops early when stopRequested is set from another thread.
 */
package com.gallarel.actions;

import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.dlog.ProgressDialog;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.gallery.FeatureFlags;
import com.gallarel.framework.gallery.ProgressOverlay;
import com.gallarel.model.ImageObject;
import com.gallarel.model.MediaItem;
import com.gallarel.model.ModelLeaf;
import com.gallarel.model.ModelUtil;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.slideshow.ImageLoader;
import com.gallarel.util.BackgroundTask;
import com.gallarel.util.DisplayUtil;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileNames;
import com.gallarel.util.ImportSource;
import com.gallarel.util.Messages;
import com.gallarel.util.Preferences;
import com.gallarel.util.ProjectType;

import java.awt.Dimension;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;

public class ImportWizardAction extends AbstractAppAction implements
		WizardResultReceiver {

	/**
	 * Polled by the importImages loop; volatile so that a write from another thread is seen by the
	 * thread running the import.
	 */
	protected volatile boolean stopRequested = false;
	/**
	 * Next unread position in importSources; importImages only ever advances it, so a later call
	 * resumes where the previous one stopped.
	 */
	protected int sourceIndex = 0;
	protected ImportSource[] importSources;
	protected com.gallarel.dlog.theme.ThemeSelectionPage firstPage;
	protected String themeDir;
	protected ProgressOverlay progressPanel;

	private JDialog dialog;
	/**
	 * Set by finished to the wizard's result map and cleared to null by cancelled.
	 */
	private Map results;
	private Map settings;
	/**
	 * Reset before the dialog is shown, so a finished flag left from an earlier run cannot start a
	 * task.
	 */
	private boolean wizardFinished = false;

	public ImportWizardAction() {
		super(Messages.getString("AppName"));
	}

	@Override
	public final int execute() {
		ImportWizardAction self = this;
		// A null "themeAdd" selects the new-project path, which first closes the current project;
		// a non-null value keeps the open project.
		Object addPage = self.getValue("themeAdd");
		Object objSettings = self.getValue("themeSettings");
		if (objSettings != null && (objSettings instanceof Map)) {
			self.settings = (Map) objSettings;
		}
		WizardBranchController branch;
		String themeDir = null;
		if (addPage != null) {
			// With the flag off and no settings supplied, settings are seeded with the open
			// project's type and display size; a missing projectType property simply leaves that
			// key out.
			if (!(Boolean) FeatureFlags.getInstance().get("EnableAllSizeImport") && self.settings == null) {
				self.settings = new HashMap();
				Project project = AppContext.app.getProjectContext().project;
				String type = project.getProperty("projectType");
				if (type != null) {
					self.settings.put("projectType", ProjectType.valueOf(type));
				}
				self.settings.put("projectSize", DisplayUtil.getProjectSize());
			}
		} else {
			// If the user cancels closing the current project, no wizard is shown.
			if (ActionFactory.get(CloseProjectAction.class).execute() == JOptionPane.CANCEL_OPTION) {
				return 0;
			}
			if (self.settings != null) {
				String shapeDir = (String) self.settings.get("themeShape");
				if (shapeDir != null) {
					themeDir = shapeDir;
				}
			}
			logger.debug("pThemeDir: " + themeDir);
			if (themeDir != null) {
				// A themeShape of X becomes the ComponentsDir message, the ThemesDir message and X
				// joined by File.separator.
				themeDir = Messages.getString("ComponentsDir") + File.separator
						+ Messages.getString("ThemesDir") + File.separator
						+ themeDir;
			}
		}
		self.themeDir = themeDir;
		ImportWizardAction ref = self;
		ref.firstPage = new com.gallarel.dlog.theme.ThemeSelectionPage();
		// The new-theme controller gets separate details pages for its two branches, while the add
		// controller shares one preloaded details page between both arrays.
		if (ref.getValue("themeAdd") == null) {
			branch = new ThemeBranchController(
					ref,
					new WizardPage[] { ref.firstPage },
					new WizardPage[] { new com.gallarel.dlog.theme.ThemeOptionsPage(),
							new com.gallarel.dlog.theme.ThemeDetailsPage() },
					new Class[] { com.gallarel.dlog.theme.ThemeShapePage.class,
							com.gallarel.dlog.theme.ThemeAddPage.class },
					new WizardPage[] { new com.gallarel.dlog.theme.ThemeDetailsPage() },
					new Class[] { com.gallarel.dlog.theme.ThemeAddPage.class });
		} else if (Boolean.TRUE.equals(ref.getValue("themeAdd"))) {
			com.gallarel.dlog.theme.ThemeDetailsPage details = new com.gallarel.dlog.theme.ThemeDetailsPage();
			// Loaded before it is handed to the controller, so the page already has its data when
			// first shown.
			details.load();
			branch = new ThemeAddBranchController(
					ref,
					new WizardPage[] { ref.firstPage },
					new WizardPage[] { new com.gallarel.dlog.theme.ThemeOptionsPage(), details },
					new Class[] { com.gallarel.dlog.theme.ThemeShapePage.class },
					new WizardPage[] { details },
					new Class[] { com.gallarel.dlog.theme.ThemeAddDetailsPage.class });
		} else {
			branch = null;
		}
		Wizard wizard = branch.createWizard();
		ref = self;
		if (ref.getValue("themeAdd") != null
				&& Boolean.TRUE.equals(ref.getValue("themeAdd"))) {
			if (ref.settings == null) {
				ref.settings = new HashMap();
			}
			// Marks the settings map so the dialog built below can tell it is adding to the open
			// project.
			ref.settings.put("themeAdd", Boolean.TRUE);
		}
		JDialog dialog = BookAction.createDialog(wizard, ref, ref.settings);
		dialog.setTitle((String) ref.getValue("Name"));
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		self.dialog = dialog;
		self.progressPanel = new ProgressOverlay(Messages
				.getString("Mix_BuildingListMsg"), 14);
		// Queued with invokeLater, so the task runs later on the event dispatch thread rather than
		// inside this call.
		SwingUtilities.invokeLater(new BuildingListTask(self));
		self.dialog.setGlassPane(self.progressPanel);
		self.wizardFinished = false;
		self.dialog.setVisible(true);
		// True only if finished ran before this check; after a cancel it stays false and no task
		// starts.
		if (self.wizardFinished) {
			if (logger.isDebugEnabled()) {
				Set keys = self.results.keySet();
				for (Iterator iter = keys.iterator(); iter.hasNext();) {
					String key = (String) iter.next();
					Object value = self.results.get(key);
					logger.debug("Key: " + key + " = " + value);
				}
			}
			BackgroundTask task = null;
			// A null addPage starts the theme import task, and TRUE starts the add task.
			if (addPage == null) {
				task = new ThemeImportTask(self, AppContext.app.getFrame(), self.results);
			} else if (Boolean.TRUE.equals(addPage)) {
				task = new ThemeAddTask(self, AppContext.app.getFrame(), self.results);
			}
			task.start();
		}
		self.dialog.dispose();
		if (addPage != null) {
			self.putValue("themeAdd", null);
		}
		// settings may be the very map passed in through "themeSettings", so clearing it also
		// empties the caller's map.
		if (self.settings != null) {
			self.putValue("themeSettings", null);
			self.settings.clear();
			self.settings = null;
		}
		return 0;
	}

	protected final void startImportThread() {
		progressPanel.start();
		// The import runs on a new thread, off the event dispatch thread, while the overlay shows
		// progress.
		Thread thread = new Thread(new ImportThreadTask(this));
		thread.start();
	}

	protected final void startExportThread() {
		progressPanel.start();
		Thread thread = new Thread(new ExportThreadTask(this));
		thread.start();
	}

	public void finished(Object o) {
		wizardFinished = true;
		results = (Map) o;
		dialog.setVisible(false);
	}

	/**
	 * wizardFinished is left false here, so execute starts no task after a cancel.
	 */
	public void cancelled(Map map) {
		dialog.setVisible(false);
		results = null;
	}

	/**
	 * Walks only the direct sub-pages of the given page, unlocking each and removing its sound,
	 * narration and original-file attributes. An image keeps its file attributes only when its
	 * fileName exists under the project folder resolved from the outer page; an image with no
	 * fileName at all also loses its crop and opacity attributes.
	 */
	protected static void stripMissingMedia(Page page) {
		for (Iterator iter = page.subPages.iterator(); iter.hasNext();) {
			Page subPage = (Page) iter.next();
			subPage.setLocked(false);
			subPage.removeAttribute("backgroundSound");
			subPage.removeAttribute("backgroundSoundName");
			subPage.removeAttribute("loop");
			subPage.removeAttribute("muteMusic");
			subPage.removeAttribute("originalFile");
			subPage.removeAttribute("pageNarration");
			subPage.removeAttribute("narrationOff");
			List items = subPage.items;
			for (Iterator itemIt = items.iterator(); itemIt.hasNext();) {
				MediaItem item = (MediaItem) itemIt.next();
				item.removeAttribute("originalFile");
				if (item instanceof ImageObject) {
					boolean strip = true;
					if (item.getAttribute("fileName") != null) {
						String path = ModelUtil.forPage(page).modelUtil
								.getProjectFolder();
						String name = item.getAttribute("fileName");
						File file = new File(path, name);
						if (file.exists()) {
							strip = false;
						}
					}
					if (strip) {
						item.removeAttribute("fileName");
						item.removeAttribute("hiresFileName");
						item.removeAttribute("sX");
						item.removeAttribute("sY");
						item.removeAttribute("sW");
						item.removeAttribute("sH");
						item.removeAttribute("imageopacity");
						item.removeAttribute("SubImage");
					}
				}
			}
		}
	}

	/**
	 * Each pass takes the next source, finds the first child ImageObject with no fileName, writes
	 * a preview and a high-resolution file into the project folder and points the image at them.
	 * It stops when sources run out, no empty image is left, or stopRequested is set. The result
	 * is totalSteps plus the images placed: with totalSteps 5, three sources and two empty images,
	 * two are filled, 7 is returned and the third source waits at sourceIndex 2. SneakyThrows lets
	 * the InterruptedException escape unchecked.
	 */
	@SneakyThrows
	protected final int importImages(ModelLeaf parent, ModelUtil modelUtil,
			ProgressDialog progress, int totalSteps) {
		int result = totalSteps;
		int gotSourceImages = importSources.length;
		ModelLeaf model = parent;
		List items = parent.children;
		int gotModelImages = items.size();
		boolean finished = false;
		File src;
		File tgt;
		ImportSource source;
		boolean copyCaptions = false;
		String prefCap;
		if ((prefCap = Preferences.getInstance().get("autoCaptions")) != null) {
			copyCaptions = Boolean.valueOf(prefCap).booleanValue();
		}
		while (!stopRequested && !finished) {
			if (sourceIndex < gotSourceImages) {
				ImageObject imgObj = null;
				source = importSources[sourceIndex];
				// Find corresponding model image
				for (int j = 0; j < gotModelImages && imgObj == null; j++) {
					// The scan restarts at index 0 each pass, and images filled earlier are
					// skipped because their fileName is set below.
					MediaItem item = (MediaItem) items.get(j);
					if (item.getAttribute("fileName") == null
							&& item instanceof ImageObject) {
						imgObj = (ImageObject) item;
					}
				}
				if (imgObj == null) {
					// Found no room left
					break;
				}
				src = new File(importSources[sourceIndex].getPath());
				progress.setStatus(src.getName(), Messages
						.getString("Mix_ImportingLbl"));
				progress.setProgress(result);
				// Post-increment: the bar shows the count before this image, then the counter
				// advances.
				progress.setValue(result++);
				progress.appendLog(Messages.getString("Mix_ImportingLbl") + " "
						+ src.getName() + "\n");
				// Reset Thread's interrupt flag to facilitate cancel
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}
				Thread.yield();
				File target = new File(FileNames.combine(modelUtil.getProjectFolder(),
						FileNames.sanitize(src.getName())));
				String previewLocation = null;
				try {
					previewLocation = ImageLoader.convertImage(src
							.getAbsolutePath(), target.getAbsolutePath(),
							21, source.getQuality());
					Dimension size;
					if ((size = ImageLoader.readDimension(src.getAbsolutePath())) != null) {
						imgObj.setAttribute("hires_Width", size.width);
						imgObj.setAttribute("hires_Height", size.height);
					}
				} catch (Throwable e) {
					// A failed preview conversion is reported and leaves previewLocation null, but
					// the image is still filled and the loop goes on.
					ErrorReporter.report(e,
							"Error copying image to project objects folder.",
							progress);
				}
				tgt = new File(FileNames.combine(modelUtil.getProjectFolder(),
						FileNames.sanitize(src.getName())));
				String hiresName = tgt.getName();
				// quality 0 means a plain copy of the source file
				if (source.getQuality() == 0) {
					FileNames.copy(src, tgt);
				} else {
					try {
						hiresName = ImageLoader.convertImage(src
								.getAbsolutePath(), tgt.getAbsolutePath(),
								21, source.getQuality(), false);
					} catch (Throwable e) {
						// A failed high-resolution conversion is only logged, and hiresName keeps
						// the target file's name.
						ErrorReporter.log(e);
					}
				}
				imgObj.setAttribute("fileName", previewLocation);
				imgObj.setAttribute("originalFile", src.getPath());
				imgObj.setAttribute("templateobj", true);
				imgObj.setAttribute("hiresFileName", hiresName);
				((ImageObject) imgObj).letterbox();
				sourceIndex++;
				// With the autoCaptions preference true, each imported image gets an item named by
				// the source file's base name.
				if (copyCaptions) {
					String name = FileNames.baseName(src.getName());
					AppContext.app.getProjectContext().addItem(parent, imgObj,
							name);
				}
			} else {
				finished = true;
			}
		}
		// Set even when nothing was imported.
		parent.dirty = true;
		return result;
	}

	/**
	 * Attaches an imported leaf to a page, giving it a fresh id when its id is
	 * already in use in the project.
	 */
	@SneakyThrows
	static ModelLeaf attachLeaf(ImportWizardAction action, Page page,
			ModelLeaf leaf, Project project) {
		// Thread.interrupted clears the flag as it tests it, so a cancelled import stops before
		// the leaf is attached; the short sleep also throws if an interrupt arrives during it.
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		Thread.sleep(10L);
		page.addLeaf(leaf);
		leaf.setPage(page);
		leaf.setSelected(false);
		String id = leaf.getProperty("id");
		Map ids = project.getIdMap();
		// A leaf whose id is already in the project's map gets a fresh one; either way the final
		// id is then registered.
		if (ids.get(id) != null) {
			id = project.createId();
			leaf.setProperty("id", id);
		}
		project.registerId(id);
		leaf.setModified(true);
		leaf.dirty = true;
		return leaf;
	}
}
