/*
 * Lets the user pick the layout for a new page, either from a folder of page templates shown by
 * their .jpg or .png previews (photo mode) or from the pages of a theme project loaded from a
 * folder or a .stz archive. The constructor settles the source, lays out the list, preview,
 * quantity spinner and buttons, then fills the list. Each settled selection reloads the preview
 * and enables OK only when a name is selected. Leading list slots, counted by blankPageCount,
 * stand for a blank page, so list index i maps to theme page i - blankPageCount. After the modal
 * dialog closes, callers check success and then read getSelectedTemplateAsPage or
 * getSelectedTemplate, and getQuantity.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageTemplate;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ImageComponent;
import com.gallarel.util.Prefs;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TemplateSelector extends FadeDialog {
	private JList list = new JList();
	private ImageComponent preview = new ImageComponent();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	/**
	 * Either a folder or, for a theme, the path of a .stz archive; populateList and
	 * list_valueChanged branch on which it is.
	 */
	private String templateDir;
	public JLabel pageNameField = new JLabel();
	private JSpinner quantitySpinner;
	/**
	 * Theme project loaded by populateList. It stays null in photo mode or when loading fails, and
	 * then theme entries get no preview and yield no page.
	 */
	private Project project = null;
	/**
	 * The constructor may switch this on when the project theme cannot be used, so later code must
	 * read this field rather than the constructor argument.
	 */
	private boolean	usePhotos = false;
	/**
	 * Set only by the OK button; Cancel and closing the window leave it false.
	 */
	public boolean success = false;
	   
	/**
	 * Number of leading blank-page entries in the list: 1, or 0 when the DisableBlankNewPage
	 * feature is set. Every index mapping in this class subtracts it.
	 */
	private int blankPageCount = 1;
	
	// CONSTRUCTORS

	public TemplateSelector(Frame frame, boolean usePhotos) {
		this(frame, Res.get("TemplateSelect"), usePhotos);
	}

	// Construct the dialog
	public TemplateSelector(Frame frame, String title, boolean usePhotos) {
		// Any exception while building is printed and swallowed, so the dialog can still appear
		// partly built.
		super(frame, title, true);
		this.usePhotos = usePhotos;
		try {
			// get template directory
			if (usePhotos)
				templateDir = getDefaultTemplateDir();
			else {
				templateDir = Builder.mainDialog.getCommander().project.getPropertyValue("projectTheme");
				File check = templateDir == null ? null : new File(templateDir);
				// A theme is kept when it exists and is either a .stz file or a folder. For
				// example, an existing folder fails the outer test but passes the inner one and is
				// kept, while an existing file named theme.zip fails both tests and falls back to
				// the photo templates.
				if (templateDir == null || (!check.exists()) || (!templateDir.endsWith(".stz")))
					if (templateDir == null || (!check.exists()) || (!check.isDirectory())) {
						this.usePhotos = true;
						templateDir = getDefaultTemplateDir();
					}
			}

			// setup form components
			final TemplateSelector dialog = this;
			JScrollPane jScrollPane1 = new JScrollPane();
			GridBagLayout gridBagLayout2 = new GridBagLayout();

			// SET ATTRIBUTES
			dialog.setModal(true);

			// The size is set before the background thumbnail below is loaded, because that
			// thumbnail uses max(440, 410) = 440 pixels as its side.
			dialog.setSize(new Dimension(440, 410));

			dialog.addWindowListener(new WindowAdapter() {
				public final void windowOpened(WindowEvent e) {
					// populateList selects without scrolling, so the selected entry, such as a
					// remembered template far down the list, is brought into view once the window
					// opens.
					int index = dialog.list.getSelectedIndex();
					if (index >= 0)
						// scroll the selected cell into view
						dialog.list.scrollRectToVisible(dialog.list.getCellBounds(index, index));
				}
			});

			DialogHeaderPanel header = new DialogHeaderPanel(Res.get("TemplateSelect"), Res.get("TemplateDlgMessage"),
					new ImageIcon(this.getClass().getResource("/images/dlg/TemplateSelector.png")));
			// Widens a header that is 500 pixels or narrower to 550 pixels.
			if (header.getPreferredSize().width <= 500)
				header.setPreferredSize(new Dimension(550, header.getPreferredSize().height));

			if (FeatureMap.getInstance().get("DisableBlankNewPage"))
				blankPageCount = 0;

			// BUILD THE CONTENT OF THE PANEL
			JPanel content = new JPanel();
			content.setLayout(gridBagLayout2);

			// ADD THE COMPONENTS
			int previewWidth = 200;
			int previewHeight = 150;
			// The preview box follows the project shape: 200x150 for landscape, 150x150 for square
			// and 150x200 for portrait.
			if (ProjectDefines.getAspectRatio() == 1.0)
				previewWidth = 150;
			else if (ProjectDefines.getAspectRatio() < 1.0) {
				previewWidth = 150;
				previewHeight = 200;
			}
			preview.setBackground(Color.WHITE);
			preview.setBorder(BorderFactory.createEtchedBorder());
			preview.setPreferredSize(new Dimension(previewWidth, previewHeight));
			preview.setMinimumSize(new Dimension(previewWidth, previewHeight));
			preview.setMaximumSize(new Dimension(previewWidth, previewHeight));
			preview.setSize(previewWidth, previewHeight);
			preview.setFitInFlag(true);

			ProjectComponent currentRendering = Builder.mainDialog.getCanvas().getCurrentRendering();
			// A page shows its parent's background, so the lookup climbs one level when the
			// current rendering is a page.
			if (currentRendering instanceof Page)
				currentRendering = currentRendering.getParent();
			BackgroundObject background = null;
			if (currentRendering != null)
				background = currentRendering.getBackgroundObject();
			if (background != null) {
				int type = background.getPropertyValueInt("type");
				// solid
				if (type == 1) {
					Color color = new Color(background.getPropertyValueInt("fillColor"));
					preview.setBackground(color);
				} else {
					Project project = Builder.mainDialog.getCommander().project;
					String objectsDir = project.projUtils.getProjectObjectFolder();
					String imageName = background.getPropertyValue("fileName");
					String imagePath = objectsDir + File.separator + imageName;
					int side = Math.max(dialog.getWidth(), dialog.getHeight());
					BufferedImage image = ImageToolKit.getThumbnail(imagePath, side, side);
					if (image == null)
						image = ImageToolKit.loadImage(imagePath, 2, false);
					preview.setBackgroundImage(image);
				}
			}

			String previewTitle = Res.get("TemplateSelector.TemplatePreview");
			if (dialog.usePhotos)
				previewTitle = Res.get("TemplateSelector.PhotoPreview");

			JPanel previewPanel = new JPanel(new BorderLayout());
			previewPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), previewTitle,
					TitledBorder.LEFT, TitledBorder.TOP));
			previewPanel.add(preview, BorderLayout.CENTER);

			JLabel pageNameLbl = new JLabel();
			pageNameLbl.setText(Res.get("PageNumberLbl"));

			Box quantityBox = Box.createHorizontalBox();
			quantityBox.add(new JLabel(Res.get("Quantity")));
			quantityBox.add(Box.createHorizontalStrut(4));
			// Starts at 1 and allows 1 to 100 in steps of 1; getQuantity reads it back.
			quantitySpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
			quantitySpinner.setMaximumSize(new Dimension(56, 23));
			quantityBox.add(quantitySpinner);

			jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			jScrollPane1.getViewport().add(list, null);

			String listTitle = Res.get("TemplateSelector.AvailableTemplates");
			if (dialog.usePhotos)
				listTitle = Res.get("TemplateSelector.AvailablePhoto");

			JPanel listPanel = new JPanel(new BorderLayout());

			listPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), listTitle,
					TitledBorder.LEFT, TitledBorder.TOP));
			listPanel.add(jScrollPane1, BorderLayout.CENTER);

			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.addListSelectionListener(new ListSelectionListener() {
				public final void valueChanged(ListSelectionEvent e) {
					if (!e.getValueIsAdjusting())
						// to stop loading preview image twice:
						dialog.list_valueChanged(e);
				}
			});
			okButton.setText(Res.get("OK"));
			okButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					// The cast relies on list entries being strings, as populateList supplies.
					// Only photo mode remembers the choice, and populateList restores it on the
					// next photo-mode opening.
					Object selected = dialog.list.getSelectedValue();
					String name = (String) selected;
					if (dialog.usePhotos)
						Prefs.getInstance().setProperty("PageTemplate", name);
					dialog.success = true;
					dialog.setVisible(false);
				}
			});

			cancelButton.setText(Res.get("Cancel"));
			cancelButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					dialog.setVisible(false);
				}
			});

			// equal sizes
			Dimension d = dialog.cancelButton.getPreferredSize();
			dialog.okButton.setPreferredSize(d);
			dialog.okButton.setMaximumSize(d);
			dialog.okButton.setMinimumSize(d);

			// SetDefault button
			new SetDialogDefault(dialog, dialog.okButton);
			Utility.equalSizes(new JButton[] { dialog.cancelButton, dialog.okButton });

			// button panel
			Box buttonPanel = Box.createHorizontalBox();
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(dialog.cancelButton);
			buttonPanel.add(Box.createHorizontalStrut(6));
			buttonPanel.add(dialog.okButton);
			buttonPanel.add(Box.createHorizontalStrut(10));

			dialog.getContentPane().add(content, null);
			// The list spans columns 0-1 and rows 0-1, and the page-number label and field share
			// row 2. The preview and quantity sit in columns 2-3 on rows 1 and 2, and the buttons
			// span all four columns of row 3, pushed to the right.
			content.add(listPanel, new GridBagConstraints(0, 0, 2, 2, 1.0, 2.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(10, 10, 0, 0), 155, 55));
			content.add(pageNameLbl, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 2));
			content.add(pageNameField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 10), 40, 3));
			content.add(previewPanel, new GridBagConstraints(2, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(20, 10, 10, 10), 0, 0));
			content.add(quantityBox, new GridBagConstraints(2, 2, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
			content.add(buttonPanel, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));

			// POPULATE TEMPLATE LIST
			populateList(templateDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Centers the dialog horizontally and lifts it by an eighth of the spare height, then shows
	 * it. A 410-pixel dialog on a 768-pixel screen has 358 pixels to spare, so bump is 44 and the
	 * top lands at 179 - 44 = 135. Bumps under 10 pixels are dropped.
	 */
	public void centerScreen() {
		Dimension dim = getToolkit().getScreenSize();
		Rectangle abounds = getBounds();
		int bump = (dim.height - abounds.height) / 8;
		// adjustments for small screens
		if (bump < 10)
			bump = 0;
		setLocation((dim.width - abounds.width) / 2, (dim.height - abounds.height) / 2 - bump);
		// The dialog is modal, so this returns only after OK, Cancel or closing hides it.
		super.setVisible(true);
	}

	private static String getDefaultTemplateDir() {
		return getDefaultTemplateDir(Res.get("ComponentsDir"));
	}

	/**
	 * Builds componentsDir/TemplateDir/PageTemplateDir from resource strings. The square or
	 * portrait suffix is appended to the last name without a separator, and landscape projects
	 * keep the base folder.
	 */
	private static String getDefaultTemplateDir(String componentsDir) {
		String templateDir = componentsDir + File.separator + Res.get("TemplateDir") + File.separator
				+ Res.get("PageTemplateDir");
		if (ProjectDefines.getAspectRatio() == 1.0)
			templateDir += Res.get("Dir_Square");
		else if (ProjectDefines.getAspectRatio() < 1.0)
			templateDir += Res.get("Dir_Portrait");
		return templateDir;
	}

	/**
	 * The writable folder that Save auto page writes layouts to, for the project's shape.
	 */
	private static File getSavedTemplateDir() {
		return new File(getDefaultTemplateDir(Utility.getWritableComponentsDir()));
	}

	/**
	 * A listed template's file: in the template folder, or else among the saved layouts.
	 */
	private File getTemplateFile(String name, String extension) {
		// Only photo mode falls back to the saved layouts folder; in theme mode the returned file
		// may not exist.
		File file = new File(templateDir, name + extension);
		if (!file.exists() && usePhotos)
			file = new File(getSavedTemplateDir(), name + extension);
		return file;
	}

	/**
	 * Fills the list from themeDir. When the path does not exist, the list is left empty and no
	 * preview is loaded.
	 */
	private void populateList(String themeDir) {
		File dir = new File(themeDir);
		// A single slot, which only the blank entry fills when a theme cannot be loaded.
		String[] s = new String[1];
		if (dir.exists()) {
			if (dir.isDirectory()) {
				// PHOTOS
				if (usePhotos) {
					ExtensionFileFilter filter = new ExtensionFileFilter(".jpg", ".png");
					File[] templates = dir.listFiles(filter);
					// Layouts saved with Save auto page are listed too, from the writable folder it
					// writes them to.
					File[] saved = getSavedTemplateDir().listFiles(new ExtensionFileFilter(".png"));
					if (saved != null)
						templates = FileUtils.mergeFileArrays(templates, saved);
					// A name found in both folders, or as both .jpg and .png, gets one entry per
					// file.
					s = new String[templates.length + blankPageCount];
					if (blankPageCount > 0)
						s[0] = "  ";
					for (int i = 0; i < templates.length; i++)
						s[i + blankPageCount] = FileUtils.getFileNameExtensionRemoved(templates[i].getName());
					Arrays.sort(s, String.CASE_INSENSITIVE_ORDER);
					if (blankPageCount > 0)
						s[0] = Res.get("TemplateBlankPageName");
				} else {
					// THEMES
					File themeFolder = new File(themeDir);
					// A theme folder holds its project as an archive named after the folder with
					// .st1 added, for example Spring/Spring.st1.
					String zipFileName = themeFolder.getName() + ".st1";
					File zipFile = new File(themeFolder, zipFileName);
					try {
						// A failed load is ignored and leaves project null, so only the single
						// starting slot remains.
						project = ProjectUtils.createProjectFromZipFile(zipFile);
					} catch (Exception e) {
					}
					if (project != null) {
						// Pages come from the project's first sub-component and are listed in
						// their stored order after the blank slots. This keeps list index minus
						// blankPageCount equal to the page index.
						ProjectComponent projectSled = project.getSubComponents().get(0);
						s = new String[projectSled.getSubComponents().size() + blankPageCount];
						Iterator iterator = projectSled.getSubComponents().iterator();
						int index = blankPageCount;
						while (iterator.hasNext()) {
							Page page = (Page) iterator.next();
							s[index] = page.getName();
							index++;
						}
					}
					if (blankPageCount > 0)
						s[0] = Res.get("ThemeBlankPageName");
				}
			} else {
				try {
					// Here the theme path is the .stz archive itself.
					project = ProjectUtils.createProjectFromZipFile(dir);
				} catch (Exception e) {
				}
				if (project != null) {
					ProjectComponent projectSled = project.getSubComponents().get(0);
					s = new String[projectSled.getSubComponents().size() + blankPageCount];
					Iterator iterator = projectSled.getSubComponents().iterator();
					int index = blankPageCount;
					while (iterator.hasNext()) {
						Page page = (Page) iterator.next();
						s[index] = page.getName();
						index++;
					}
				}
			}
			// Every theme branch passes here, so this is the label index 0 finally shows when a
			// blank entry exists.
			if (blankPageCount > 0 && !usePhotos)
				s[0] = Res.get("ThemeBlankPageName");
			list.setListData(s);
			String lastPageTemplate = Prefs.getInstance().getProperty("PageTemplate");
			// Only photo mode restores the last choice. setSelectedValue changes nothing when that
			// name is no longer listed, which leaves no selection and OK disabled.
			if (lastPageTemplate != null && usePhotos)
				list.setSelectedValue(lastPageTemplate, false);
			else
				list.setSelectedIndex(0);
			// Called directly as well, so the preview and OK state are set even when the selection
			// calls fire no event.
			list_valueChanged(null);
		}
	}

	/**
	 * Loads the preview for the selected entry and enables OK only when a name is selected. The
	 * event is not read, so null is accepted.
	 */
	protected void list_valueChanged(ListSelectionEvent e) {
		Object selected = list.getSelectedValue();
		String name = (String) selected;
		String path = null;
		if (usePhotos) {
			// Photo previews are looked up as name.jpg in the template folder first. If that is
			// missing, name.png is tried in the template folder and then the saved layouts folder.
			path = this.templateDir + File.separator + name + ".jpg";
			// check for PNG, if no JPG found...
			File check = new File(path);
			if (!check.exists())
				path = getTemplateFile(name, ".png").getPath();
		} else {
			if (project != null) {
				ProjectComponent projectSled = project.getSubComponents().get(0);
				int index = list.getSelectedIndex();
				// skip the blank page entries
				if (index >= blankPageCount) {
					Page page = (Page) projectSled.getSubComponents().get(index - blankPageCount);
					String pageImageName = page.getPropertyValue("pageimage");
					// For a .stz theme, the image path points inside the archive with "!" after
					// the archive name. For a folder theme, it uses the loaded project's object
					// folder.
					if (templateDir.endsWith(".stz"))
						path = templateDir + "!" + File.separator + "objects" + File.separator + pageImageName;
					else
						path = project.projUtils.getProjectObjectFolder() + File.separator + pageImageName;
				}
			}
		}
		// The wait cursor covers the image load. Errors are reported through ErrorHandler, and the
		// cursor is restored either way.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// blank page
			if (list.getSelectedIndex() == blankPageCount - 1)
				preview.setImageFilePath(null);
			else
				preview.setImageFilePath(path);
		} catch (Throwable e2) {
			ErrorHandler.handleError(e2, this);
		}
		preview.repaint();
		setCursor(Cursor.getDefaultCursor());
		okButton.setEnabled(name != null);
	}

	/**
	 * Reads name.xml through getTemplateFile, so in photo mode it also finds saved layouts.
	 */
	public PageTemplate getSelectedTemplate() {
		String name = (String) list.getSelectedValue();
		File file = getTemplateFile(name, ".xml");
		return PageTemplate.importPageTemplateFromFile(file);
	}

	public Page getSelectedTemplateAsPage() {
		// empty page
		if (list.getSelectedIndex() < blankPageCount)
			return new Page();
		Page page = null;
		if (usePhotos) {
			String name = (String) list.getSelectedValue();
			File file = getTemplateFile(name, ".xml");
			page = PageTemplate.importPageFromPageTemplateFile(file);
		} else {
			if (project != null) {
				ProjectComponent projectSled = project.getSubComponents().get(0);
				int index = list.getSelectedIndex();
				// skip the blank page entries
				if (index >= blankPageCount) {
					Page themePage = (Page) projectSled.getSubComponents().get(index - blankPageCount);
					// The theme page is duplicated so that the loaded theme's own page is not
					// handed out. The object files the copy refers to are then imported from the
					// theme project into the current project.
					page = themePage.duplicatePage();
					// import associated object files
					Project currentProject = Builder.mainDialog.getCommander().project;
					currentProject.projUtils.importPageObjectFilesToProject(page, project);
				}
			}
		}
		// Null when a theme entry is chosen but the theme project failed to load.
		return page;
	}

	public int getQuantity() {
		SpinnerNumberModel spinModel = (SpinnerNumberModel) quantitySpinner.getModel();
		// Always between 1 and 100, the spinner's bounds.
		return spinModel.getNumber().intValue();
	}

	/**
	 * Accepts a file when any given extension equals, ignoring case, the extension
	 * FileUtils.getExtension reports for its name.
	 */
	final class ExtensionFileFilter implements FileFilter {
		private String extension[];

		ExtensionFileFilter(String... s) {
			extension = s;
		}

		public final boolean accept(File pathname) {
			for (int i = 0; i < extension.length; i++)
				if (extension[i].equalsIgnoreCase(FileUtils.getExtension(pathname.getName())))
					return true;
			return false;
		}
	}
}
