/*
 * Runs the photo book export wizard and, when it finishes, starts a background worker that writes
 * the chosen pages as JPEG images. doAction checks fonts and saving, then builds the wizard and a
 * dialog for it. It shows the dialog and reads wizardData right after, so it relies on setVisible
 * returning only once finished or cancelled hides the dialog. The wizard's settings map is then
 * completed with fixed export values and a page order from getPageNumberOrder before the worker
 * starts. createDialog and getPageNumberOrder are also used by the calendar wizard action.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.wizard.BookCoverOptions;
import com.gallarel.dlog.wizard.BookCoverType;
import com.gallarel.dlog.wizard.BookPageSorter;
import com.gallarel.dlog.wizard.BookSummary;
import com.gallarel.dlog.wizard.BookWelcome;
import com.gallarel.dlog.wizard.ExportLocation;
import com.gallarel.dlog.wizard.JpegQuality;
import com.gallarel.dlog.wizard.PageChooser;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.Project;
import com.gallarel.renderer.ExportJpegImagesWorker;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;

public class BookWizardAction extends ApplicationAction implements WizardResultReceiver
{

	/**
	 * Set by finished and cleared by cancelled; it is non-null after the dialog closes only when
	 * the wizard completed.
	 */
	protected Map<String, Object> wizardData;

	protected JDialog dialog;

	@InjectedResource(key = "CP_shareBook")
	private ImageIcon shareBookIcon;

	@InjectedResource(key = "CP_shareBookPressed")
	private ImageIcon shareBookPressedIcon;

	@InjectedResource(key = "CP_shareBookRollover")
	private ImageIcon shareBookRolloverIcon;

	@InjectedResource(key = "MB_book")
	private ImageIcon bookMenuIcon;

	public BookWizardAction()
	{
		this(Res.get("dialog.share.option.book.title"));
	}

	public BookWizardAction(String str)
	{
		super(str);
		ResourceInjector.get("images").inject(true, this);
		putValue("SwingLargeIconKey", shareBookIcon);
		putValue("PressedIconKey", shareBookPressedIcon);
		putValue("RolloverIconKey", shareBookRolloverIcon);
		putValue(SMALL_ICON, bookMenuIcon);
	}

	/**
	 * Empty hook called once the dialog exists, before its title is set and before it is shown.
	 */
	public void doWithinAction(JDialog dlog)
	{
	}

	public int doAction()
	{
		// Each check below stops the action with no wizard shown.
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

		dialog = createDialog(wizard, this);

		doWithinAction(dialog);

		String title = (String) getValue(NAME);
		dialog.setTitle(title);

		// Cleared so that only a finished call during this run leaves data to export.
		wizardData = null;
		dialog.setVisible(true);

		if (wizardData != null)
		{

			JFrame frame = Builder.mainDialog.getFrame();
			String upload = Res.get("dialog.share.option.book.url.upload");

			// OutputDir comes from the wizard as a File, and missing folders are created before
			// export.
			File outdir = (File) wizardData.get("OutputDir");
			if (!outdir.exists())
			{
				logger.debug("Creating jpeg output dir: " + outdir.getAbsolutePath());
				outdir.mkdirs();
			}

			wizardData.put("zip", false);//This is no longer an option
			wizardData.put("URL", upload);
			// ExportType defaults to PHOTOBOOK only when no wizard page supplied one.
			if (wizardData.get("ExportType") == null)
			{
				wizardData.put("ExportType", ExportJpegImagesWorker.ExportType.PHOTOBOOK);
			}
			wizardData.put("Resolution", new Integer(300));
			JpegWizardAction action = (JpegWizardAction) ActionFactory
			        .getAction(JpegWizardAction.class);
			wizardData.put("Compression", new Float(action.getCompression(wizardData)));
			wizardData.put("PageOrder", getPageNumberOrder(wizardData));

			// With the BooksCanShowCovers feature on, the project's cover setting overrides
			// whatever PhotoRadioButton value the wizard recorded.
			if (FeatureMap.getInstance().get("BooksCanShowCovers"))
			{
				Project proj = Builder.mainDialog.getCommander().getProject();
				boolean photocover = !proj.getPropertyValueBoolean("bookHasNonPhotoCover");
				wizardData.put("PhotoRadioButton", new Boolean(photocover));
			}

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

			// getExportWorker can be overridden to supply a different worker for the same
			// settings.
			SwingWorkerVariant exportWorker = getExportWorker(frame, wizardData);
			exportWorker.start();
		}
		// The dialog is disposed whether the wizard finished or was cancelled.
		dialog.dispose();
		return 0;
	}

	protected SwingWorkerVariant getExportWorker(Component parent, Map wizardData)
	{
		return new ExportJpegImagesWorker(parent, wizardData);
	}

	public Wizard createWizard()
	{
		// The first four pages always run. Brancher then continues with the photo cover pages,
		// which add cover options, or with the shorter non-photo list. The quality, location and
		// summary page instances are shared by both lists.
		WizardPage welcome = new BookWelcome();
		WizardPage chooser = new PageChooser(ExportJpegImagesWorker.ExportType.PHOTOBOOK);
		WizardPage cover = new BookCoverType();
		WizardPage sort = new BookPageSorter();
		WizardPage coverOptions = new BookCoverOptions();
		WizardPage jpegQuality = new JpegQuality();
		WizardPage exportLocation = new ExportLocation(ExportJpegImagesWorker.ExportType.PHOTOBOOK);
		WizardPage summary = new BookSummary(ExportJpegImagesWorker.ExportType.PHOTOBOOK);

		WizardPage[] mainPages = new WizardPage[] { welcome, chooser, cover, sort };
		WizardPage[] photoPages = new WizardPage[] { coverOptions, jpegQuality, exportLocation,
		        summary };
		WizardPage[] nonPhotoPages = new WizardPage[] { jpegQuality, exportLocation, summary };
		Brancher prod = new Brancher(mainPages, photoPages, nonPhotoPages);
		Wizard wiz = prod.createWizard();

		return wiz;
	}

	/**
	 * Takes wizard information and returns an array of ints (size = number of pages) with values corresponding to
	 * the order of pages to export to jpegs.
	 * @param data A map of the result data.
	 * @return An ordered array of the pages for export.
	 */
	public int[] getPageNumberOrder(Map<String, Object> data)
	{
		int[] ret = null;

		// There are two input forms. With no Order:0 key the Page:n flags are used in page order;
		// otherwise the Order:n entries give an explicit order.
		Object o = data.get("Order:0");
		if (o == null)
		{
			// Page keys start at 1 and are read until the first missing one. The first pass only
			// counts TRUE flags to size the array; for example, Page:1=TRUE, Page:2=FALSE,
			// Page:3=TRUE gives [1, 3].
			int count = 0;
			int i = 0;
			Object cdata = data.get("Page:" + ++i);
			while(cdata != null)
			{
				if (cdata.equals(Boolean.TRUE))
				{
					count++;
				}
				cdata = data.get("Page:" + ++i);
			}

			ret = new int[count];

			i = 0;
			int k = 0;
			cdata = data.get("Page:" + ++i);
			while(cdata!= null)
			{
				if (cdata.equals(Boolean.TRUE))
				{
					ret[k++] = i;
				}
				cdata = data.get("Page:" + ++i);
			}

		}
		else
		{
			// The loop also counts the first missing key, hence the decrement after it; with
			// Order:0 to Order:2 present, count ends at 3.
			int count = 0;
			boolean done = false;
			while(!done)
			{
				Object chk = data.get("Order:" + count++);
				if (chk == null)
				{
					done = true;
				}
			}
			count--;
			ret = new int[count];
			for (int i = 0; i < count; i++)
			{
				o = data.get("Order:" + i);

				if (o != null)
				{
					// Order values are strings. Non-negative ones are shifted to 1-based page
					// numbers and negative ones are kept as they are; for example, Order:0="2",
					// Order:1="0" gives [3, 1].
					int num = Integer.valueOf((String) o);
					if (num >= 0)
					{
						num++;
					}

					ret[i] = num;
				}
			}
		}
		return ret;

	}

	public void finished(Object settings)
	{
		// Hiding the dialog lets the setVisible call in doAction return, and doAction then reads
		// this map.
		wizardData = (Map<String, Object>) settings;
		dialog.setVisible(false);
	}

	public void cancelled(Map settings)
	{
		// Hiding the dialog returns control to doAction, where the null data skips the export.
		dialog.setVisible(false);
		wizardData = null;
	}

	public static JDialog createDialog(final Wizard w, WizardResultReceiver rec)
	{
		return createDialog(w, rec, null);
	}

	public static JDialog createDialog(final Wizard w, WizardResultReceiver rec, Map settings)
	{
		// create the dialog
		final FadeDialog dialog = new FadeDialog(Builder.mainDialog.getFrame(), true);
		dialog.setTitle(w.getTitle());
		// install the wizard in that dialog
		if (UIManager.get("wizard.sidebar.image") == null)
		{
			JpegWizardAction action = (JpegWizardAction)ActionFactory.getAction(JpegWizardAction.class);
			action.setSidebarImage();
		}
		// Tree.font is switched to the label font only while the wizard UI is built and is
		// restored afterwards, so the wizard's components pick it up without changing the default
		// for later trees. nb.errorColor stays set.
		final Font treeFont = UIManager.getFont("Tree.font");
		UIManager.put("Tree.font", UIManager.getFont("Label.font"));
		UIManager.put("nb.errorColor", new ColorUIResource(Color.RED));
		WizardDisplayer.installInContainer(dialog.getContentPane(), BorderLayout.CENTER, w, null,
		        settings, rec);
		UIManager.put("Tree.font", treeFont);
		dialog.pack();
		// center the dialog
		dialog.setLocationRelativeTo(Builder.mainDialog.getFrame());
		// Closing the window goes through the listener below instead of hiding the dialog
		// directly.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter()
		{
			public final void windowClosing(final WindowEvent e)
			{
				if (!(e.getWindow() instanceof JDialog)) return;
				JDialog jd = (JDialog) e.getWindow();
				// A close request is ignored while the wizard is busy, and the dialog only closes
				// if the wizard agrees to cancel.
				if (w.isBusy()) return;
				if (w.cancel(null))
				{
					jd.setVisible(false);
					jd.dispose();
				}
			}
		});
		return dialog;
	}

	/**
	 * Chooses the wizard that follows the main pages, based on the PhotoRadioButton setting.
	 */
	public class Brancher extends WizardBranchController
	{
		private Wizard mainWizard;
		private Wizard fallbackWizard = null;

		public Brancher(WizardPage[] mainPages, WizardPage[] photoPages, WizardPage[] nonPhotoPages)
		{
			super(mainPages);
			mainWizard = WizardPage.createWizard(photoPages);
			if (nonPhotoPages != null)
			{
				fallbackWizard = WizardPage.createWizard(nonPhotoPages);
			}
		}

		public Wizard getWizardForStep(String step, Map settings)
		{
			// No setting, or TRUE, selects the photo page wizard. FALSE selects the non-photo one,
			// unless none was given, in which case the photo wizard is used.
			Object obj = settings.get("PhotoRadioButton");
			if (null != obj)
			{
				return Boolean.TRUE.equals(obj) || fallbackWizard == null ? mainWizard
				        : fallbackWizard;
			}
			else
			{
				return mainWizard;
			}
		}
	}
}
