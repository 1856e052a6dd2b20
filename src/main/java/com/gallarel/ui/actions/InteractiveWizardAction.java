package com.gallarel.ui.actions;

import com.gallarel.book.PageNavigator;
import com.gallarel.dlog.wizard.BookSummary;
import com.gallarel.dlog.wizard.ExportLocation;
import com.gallarel.dlog.wizard.OutputOptionsPage;
import com.gallarel.dlog.wizard.SRWizardPage;
import com.gallarel.dlog.wizard.WizardWelcome;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.licensing.ProductKey;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.renderer.ExportJpegImagesWorker;
import com.gallarel.security.EncryptProjectFile;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.netbeans.spi.wizard.Wizard;

/**
 * Shares the project on a disc through the disc wizard, under the interactive CD name. The disc
 * holds the book file that the viewer opens (the project XML encrypted by EncryptProjectFile,
 * named like the project) and the project's object, background and navigation folders beside it.
 */
@SuppressWarnings("serial")
public class InteractiveWizardAction extends DVDWizardAction {

    public InteractiveWizardAction() {
        super(Res.get("Item_Share_CD"));
        burnRadioKey = "cdBurnRadio";
    }

    @Override
    public int doAction() {
        //Limited trial versions are sent to registration instead of making a disc.
        if (Builder.getRunMode() == ProductKey.APP_TYPES.TRIAL
                && FeatureMap.getInstance().get("LimitedTrial")) {
            Builder.mainDialog.getCommander().doRegister();
        }
        else if (FeatureMap.getInstance().get(FeatureMap.ENABLEINTERACTIVEOUTPUT)
                && JpegWizardAction.isProjectSaved()) {
            AppCommander commander = Builder.mainDialog.getCommander();
            if (commander.projectDirty) {
                Builder.mainDialog.getPageTable().savePageButtonImage();
            }
            dialog = BookWizardAction.createDialog(createWizard(), this);
            doWithinAction(dialog);
            dialog.setTitle((String)getValue(Action.NAME));
            // Returns once the wizard has closed; finished() or cancelled() set wizardData.
            dialog.setVisible(true);

            if (wizardData != null) {
                String name = FileUtils.getFileNameExtensionRemoved(commander.projectFile.getName());
                File folder;
                if (Boolean.TRUE.equals(wizardData.get(burnRadioKey))) {
                    folder = new File(FileUtils.getTempDir(), name);
                }
                else {
                    // The location page names an .iso file; the disc folder takes its name.
                    File output = (File)wizardData.get(ExportLocation.OUTPUT_KEY);
                    folder = new File(output.getParentFile(), FileUtils.getFileNameExtensionRemoved(output.getName()));
                }
                try {
                    writeDiscFolder(commander.project, folder, name);
                    if (Boolean.TRUE.equals(wizardData.get(burnRadioKey))) {
                        // DVDBurner burns DVD-Video only (movie, VIDEO_TS); it has no data disc mode.
                        logger.error("No burner for a data disc: the interactive disc folder is left in " + folder);
                        JOptionPane.showMessageDialog(Builder.mainDialog.getFrame(),
                                "No disc was burned. The interactive disc folder is in " + folder.getAbsolutePath(),
                                (String)getValue(Action.NAME), JOptionPane.WARNING_MESSAGE);
                    }
                }
                catch (Exception e) {
                    ErrorHandler.handleError(e);
                }
            }
            dialog.dispose();
        }
        else {
            return -1;
        }
        return JOptionPane.OK_OPTION;
    }

    /**
     * Writes into the folder what the viewer opens: the encrypted book file, name plus the project
     * extension, and copies of the project's folders that the pages name their files in (with the
     * page images), under the names ProjectUtils resolves them by from the book file's folder. A
     * project without navigation art gets the default set of Components first.
     */
    public static void writeDiscFolder(Project project, File folder, String name) throws Exception {
        folder.mkdirs();
        savePageImages(project, project.projUtils.getProjectObjectFolder());
        if (!new File(project.projUtils.getProjectNavigationFolder()).isDirectory()) {
            PageNavigator.installNavigationSet(project, null);
        }
        String[] projectFolders = { project.projUtils.getProjectObjectFolder(),
                project.projUtils.getProjectBackgroundsFolder(), project.projUtils.getProjectNavigationFolder() };
        for (String from : projectFolders) {
            if (new File(from).isDirectory()) {
                FileUtils.copyDirectoryStructure(from, new File(folder, new File(from).getName()).getPath());
            }
        }
        EncryptProjectFile.encryptProjectFile(project, new File(folder, name + Res.get("project_ext")));
    }

    /**
     * The viewer draws each page from its "pageimage" file, so every page is rendered for the
     * compile (without the editor's link outlines) into the objects folder here; a page that has no
     * PNG of its own yet gets one.
     */
    private static void savePageImages(ProjectComponent component, String objPath) {
        for (ProjectComponent child : component.getSubComponents()) {
            if (child instanceof Page) {
                String image = child.getPropertyValue("pageimage");
                if (image == null || !image.endsWith(".png")) {
                    child.setPropertyValue("pageimage", new File(FileUtils.generateFilename(objPath, "b.png")).getName());
                }
                child.redraw = true;
                ((Page)child).savePageImage(new File(objPath, child.getPropertyValue("pageimage")).getAbsolutePath(), true);
                child.redraw = false;
            }
            else {
                savePageImages(child, objPath);
            }
        }
    }

    @Override
    public Wizard createWizard() {
        BufferedImage img = null;
        try {
            img = Utility.injectImage("DLG_dvdWelcome");
        } catch (Exception e) {
            ErrorHandler.logError(e);
        }

        // Kept in the field so finished() can store the chooser's last folder in Prefs.
        location = new ExportLocation(ExportJpegImagesWorker.ExportType.INTERACTIVE_ISO);
        location.getChooser().setCurrentDirectory(new File(Prefs.getInstance().exportDir));

        SRWizardPage[] pages = { new WizardWelcome(img, Res.get("wizard.interactive.welcome")), new OutputOptionsPage() };
        SRWizardPage[] cdpages = { new BookSummary(ExportJpegImagesWorker.ExportType.INTERACTIVE) };
        SRWizardPage[] isopages = { location, new BookSummary(ExportJpegImagesWorker.ExportType.INTERACTIVE_ISO) };
        return new Brancher(pages, cdpages, isopages).createWizard();
    }
}
