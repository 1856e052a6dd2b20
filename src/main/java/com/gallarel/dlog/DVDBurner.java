package com.gallarel.dlog;

import com.rocketdivision.jstarburn.DeviceInfo;
import com.rocketdivision.jstarburn.JStarBurnBurnerGrabber;
import com.rocketdivision.jstarburn.JStarBurnCallBack;
import com.rocketdivision.jstarburn.JStarBurnException;
import com.gallarel.framework.Builder;
import com.gallarel.model.Project;
import com.gallarel.renderer.RenderMovie;
import com.gallarel.ui.actions.MovieWizardAction;
import com.gallarel.util.BurnerUtility;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ParseProgressInterface;
import com.gallarel.util.Res;
import com.gallarel.util.ShellUtil;
import com.gallarel.util.SwingWorkerVariant;
import com.gallarel.util.Utility;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The legacy mode for CD/DVD burning. Uses ffmpeg and DVDAuthor for DVD
 * structure creation, mkisofs for image creation and hdiutil for burning on
 * OSX. Uses JStarburn for ISO creation on windows and loads a native library
 * (CDVDDevice) to record the disc.
 */
public class DVDBurner implements CancelListener, ParseProgressInterface, Runnable {

    /**
     * Starts as the project's object folder. run() replaces it with the DVD structure folder
     * returned by createDvdStructure, or null on failure, and createIsoImage and the Windows burn
     * then read it.
     */
    private File sourceFolder;

    /**
     * Destination for the image. createDisc passes the project object folder here unless an output
     * file was given for an image-only run.
     */
    private File outputFolder;

    /**
     * Path of the ISO image. It is fixed in the constructor, written by createIsoImage and read by
     * the hdiutil burn.
     */
    private File isoFile;

    /**
     * Offset on the overall bar that per-phase percentages are added to. run() sets it to each
     * phase start, and incrementOverallStep adds 100 per burn sub-step. Example: during encoding
     * it is 300, so 40 percent shows as 340.
     */
    private int overallProgressBase;

    /**
     * If True, burns to a disc otherwise creates an iso image in a folder.
     */
    private boolean burnDisc;

    /**
     * If True, will encode with a dvd menu, otherwise will just go direct to
     * playback.
     */
    private boolean withMenu = true;

    /**
     * Every step reports to this dialog. The constructor registers this burner as its cancel
     * listener, and the dialog also holds the running external process that cancelRequest
     * destroys.
     */
    private ProgressDialogInterface progressDialog;

    private Project project;

    /**
     * Comes from RenderMovie.getMovieLength and is the denominator for ffmpeg's time= value in
     * parseProgress. It stays 0 until buildMovie gets past rendering.
     */
    private int movieLength = 0;

    /**
     * Output of buildMovie, the exported DV movie. Null means rendering failed or threw.
     */
    private File movieFile;

    /**
     * Volatile because cancelRequest sets it on the dialog's thread while run() reads it on the
     * worker thread.
     */
    private volatile boolean cancelled = false;

    /**
     * Options for the burn, such as the device, erase, speed and verify
     * settings.
     */
    private Map<?, ?> options;

    /**
     * JStarBurn handle from BurnerUtility.attachToDevice, set by createIsoImage or burnDisc on
     * Windows. StarBurnCallBack reads it to ask whether a verify is needed, and releaseBurner
     * frees it.
     */
    private JStarBurnBurnerGrabber burnerGrabber;

    /**
     * Copied from the erase option in burnDisc. On the hdiutil path parseProgress also reads it,
     * to end indeterminate mode and re-enable cancel once writing starts after an erase.
     */
    private boolean eraseDisc = false;

    /**
     * Holds the last DRStatusStateKey value seen from hdiutil, so parseProgress acts only when the
     * state changes and ignores repeated lines.
     */
    protected String ProgressStateMac = "";

    /**
     * Static, so it holds the worker of the most recent createDisc call, and cancelRequest
     * interrupts whatever it refers to.
     */
    protected static SwingWorkerVariant burnWorker;

    // used to parse progress info
    public final static int PROGRESS_NONE = 0;

    /**
     * Tags handed to ShellUtil.execCommand together with a parser, and parseProgress switches on
     * them. PROGRESS_ISO marks mkisofs output, PROGRESS_BURN_MAC hdiutil output and PROGRESS_MPEG2
     * ffmpeg output.
     */
    public final static int PROGRESS_ISO = 1;

    public final static int PROGRESS_BURN_MAC = 3;

    public final static int PROGRESS_MPEG2 = 4;

    /**
     * Width and height passed to RenderMovie.buildProjectMovie in buildMovie.
     */
    private static int movieWidth = 100;

    private static int movieHeight = 200;

    /**
     * Phase starts on the overall progress scale, 100 units apart: encode at 300, DVD structure at
     * 400, image at 500 and burn at 600. This class sets no value below 300 itself; exportMovie
     * receives 300. The burn maximum of 700 or more leaves room for the write, verify and erase
     * sub-steps after 600.
     */
    private static int encodeProgressStart = 300;

    private static int dvdStructureProgressStart = 400;

    private static int imageProgressStart = 500;

    private static int burnProgressStart = 600;

    static Logger logger = Logger.getLogger(DVDBurner.class);

    static {
        // Loads the native library behind BurnDVDVideo, only on Windows. A missing library is
        // reported through ErrorHandler instead of failing class initialization.
        try {
            if (Utility.isWindowsOS()) {
                System.loadLibrary("CDVDDevice");
            }
        } catch (UnsatisfiedLinkError e) {
            ErrorHandler.handleError(e);
        }
    }

    /**
     * @param sourceFolder
     *            folder containing files to add to image
     * @param outputFolder
     *            location to copy/create image to
     * @param burnDisc
     *            true to burn to cd/dvd
     * @param withMenu
     *            let the dvd have a basic menu (dvd only)
     * @param progressDialog
     *            to report progress
     * @param options
     *            (pass whatever is needed)
     */
    protected DVDBurner(File sourceFolder, File outputFolder, Project project, boolean burnDisc, boolean withMenu, ProgressDialogInterface progressDialog, Map<?, ?> options) {
        // Registers for cancel events before any work starts, so a cancel at any point of the run
        // reaches cancelRequest.
        this.project = project;
        this.burnDisc = burnDisc;
        this.options = options;
        this.withMenu = withMenu;
        this.progressDialog = progressDialog;
        this.progressDialog.addCancelListener(this);
        this.sourceFolder = sourceFolder;
        logger.debug(this.sourceFolder.getAbsolutePath());
        this.outputFolder = outputFolder;
        logger.debug(this.outputFolder.getAbsolutePath());
        // An output path ending in .iso is used as the image file itself. Otherwise the image is
        // named after the parent of the source folder; for example, source /p/Album/obj with
        // output /out gives /out/Album_DVD.iso.
        if (outputFolder.getName().endsWith(".iso")) {
            this.isoFile = outputFolder;
        } else {

            this.isoFile = new File(this.outputFolder, this.sourceFolder.getParentFile().getName() + "_DVD.iso");
        }
        logger.debug(isoFile.getAbsolutePath());

        // if output folder does not exist, create it.
        isoFile.getParentFile().mkdirs();
        overallProgressBase = 0;
    }

    /**
     * Creates a progress dialog and runs the burn in a background worker.
     *
     * @param project
     *            to write to the disc or image
     * @param outputFile
     *            where to create the image when not burning
     * @param burnDisc
     *            true to use the hardware
     * @param withMenu
     *            let the dvd have a basic menu
     * @param options
     *            to pass along
     */
    public static void createDisc(Project project, File outputFile, boolean burnDisc, boolean withMenu, Map<?, ?> options) {

        // The project object folder is both the default output location and the initial
        // sourceFolder.
        File sourceFolder = new File(project.projUtils.getProjectObjectFolder());

        // A missing header icon is only logged, and the header is built with a null image.
        ImageIcon headerImage = null;
        try {
            headerImage = Utility.injectIcon("Header_dvd");
        } catch (Exception e) {
            ErrorHandler.logError(e);
        }

        // The subtitle differs for burning and for image creation; the image text is formatted
        // with the application name.
        DialogHeaderPanel headerPanel = new DialogHeaderPanel(Res.get("DVDBurner.Header.Title"),
                burnDisc ? Res.get("DVDBurner.Header") : MessageFormat.format(Res.get("DVDBurner.Header.iso"), Res.get("AppName")), headerImage);

        final ProgressDialog dialog = new ProgressDialog(Builder.mainDialog.getFrame(), Res.get("AppName"), headerPanel, false);

        // A burn keeps its working image in the project object folder. Only an image-only run with
        // a non-null outputFile writes elsewhere.
        File outputFolder = sourceFolder;
        if (!burnDisc && outputFile != null) {
            outputFolder = outputFile;
        }
        final DVDBurner burner = new DVDBurner(sourceFolder, outputFolder, project, burnDisc, withMenu, dialog, options);

        // doNonUILogic runs the blocking pipeline and then unregisters the burner from the dialog.
        // doUIUpdateLogic hides the dialog if it is showing and disposes it.
        burnWorker = new SwingWorkerVariant(Builder.mainDialog.getFrame()) {
            @Override
            protected final void doNonUILogic() {
                burner.run();
                dialog.removeCancelListener(burner);
            }

            @Override
            protected final void doUIUpdateLogic() {
                if (dialog.isVisible()) {
                    dialog.setVisible(false);
                }
                dialog.dispose();
            }
        };

        burnWorker.start();

        dialog.setVisible(true);
    }

    /**
     * Checks if the required CLI utilities are present
     *
     * @return true if the required files are present
     */
    public static boolean haveExternalCodeFiles(boolean burnDisc) {

        // True only when ffmpeg and dvdauthor exist in the tools folder and, on macOS, mkisofs as
        // well; other systems skip the mkisofs check.
        boolean isPresent = false;

        File toolsDir = Utility.getToolsDir();

        if (new File(toolsDir, RenderMovie.ffmpeg).exists()) {
            if (new File(toolsDir, RenderMovie.dvdauthor).exists()) {
                if (Utility.isMacOS()) {
                    if (new File(toolsDir, RenderMovie.mkisofs).exists()) {
                        isPresent = true;
                    }
                } else {
                    isPresent = true;
                }
            }
        }

        return isPresent;
    }

    /**
     * The check that haveExternalCodeFiles(true) makes: ffmpeg and dvdauthor, and mkisofs on macOS.
     */
    public static boolean isBurnerAvailable() {
        return haveExternalCodeFiles(true);
    }

    /**
     * Same as createDisc: videoMode burns a disc, otherwise an image goes to isoFile (or the
     * project object folder when null); useChapters gives the disc a menu.
     */
    public static void showBurnDialog(Project project, File isoFile, boolean videoMode, boolean useChapters, Map<?, ?> options) {
        // The arguments map one-to-one onto createDisc's.
        createDisc(project, isoFile, videoMode, useChapters, options);
    }

    /**
     * Call this to perform the (blocking) burn operation
     */
    @Override
    public void run() {
        // Steps:
        // 1) Render a dv movie to a folder
        // 2) Convert to mpeg2 movie. (Tools Dir)
        //   a) The mpeg2 conversion code will report progress. 
        // 3) Create a DVD structure. (Tools dir)
        //      The structure code will report indenterminate progress.
        // 4) Create the ISO (Tools dir) -- windows uses jstarburn
        // 5) Burn the disc

        if (burnDisc) { // we are going to burn the disc

            // The overall maximum is 700, plus 100 when verifying; Windows also adds 100 when
            // erasing. Example: a Windows burn with verify and erase has a maximum of 900, while
            // macOS shows erasing as indeterminate and never counts it.
            if (Utility.isMacOS()) {
                int totalWriteWork = 700;
                int optionalWriteWork = 100;
                Object verOpt;
                // Only an explicit Boolean TRUE counts; a missing key or any other value leaves
                // the base of 700.
                if ((verOpt = options.get("verifyCheck")) != null) {
                    if (verOpt.equals(Boolean.TRUE)) {
                        totalWriteWork += optionalWriteWork;
                    }
                }
                progressDialog.setOverallMaximum(totalWriteWork);

            } else {
                int totalWriteWork = 700;
                int optionalWriteWork = 100;
                Object verOpt;
                if ((verOpt = options.get("verifyCheck")) != null) {
                    if (verOpt.equals(Boolean.TRUE)) {
                        totalWriteWork += optionalWriteWork;
                    }
                }
                Object eraseOpt;
                // Erase is counted only here, on Windows, where burnDisc moves the overall base on
                // by one step after erasing.
                if ((eraseOpt = options.get(BurnerUtility.ERASE_DISC_KEY)) != null) {
                    if (eraseOpt.equals(Boolean.TRUE)) {
                        totalWriteWork += optionalWriteWork;
                    }
                }
                progressDialog.setOverallMaximum(totalWriteWork);
            }

            // Step 1
            buildMovie();
            // Cancel is checked before the null test, so a cancelled render ends silently instead
            // of showing an error.
            if (cancelled) {
                return;
            }
            // buildMovie leaves movieFile null on any failure, so the burn stops with the writing
            // error.
            if (movieFile == null) {
                showError(Res.get("WritingErrorMsg"), Res.get("WritingError"));
                return;
            }

            // Step 2
            progressDialog.echoOutput(Res.format("DVDBurner.Progress", Res.get("DVDBurner.Project")));
            progressDialog.echoOutput(Res.get("DoneWReturn"));
            // From here overallProgressBase follows the phase start, so ffmpeg progress lines map
            // onto the range 300 to 400.
            progressDialog.setOverallValue(encodeProgressStart);
            overallProgressBase = encodeProgressStart;
            progressDialog.echoOutput(Res.get("DVDBurner.EncodeMovieDVD"));
            // A failed encode returns null; createDvdStructure then returns null too, which
            // becomes the image error below.
            File mpeg2File = encodeToMpeg2(movieFile);

            // Step 3
            progressDialog.setOverallValue(dvdStructureProgressStart);
            overallProgressBase = dvdStructureProgressStart;
            progressDialog.echoOutput(Res.get("DoneWReturn"));
            logger.debug("Setting indeterminate progress...");
            // dvdauthor output is not parsed, so the bar is indeterminate for this step.
            progressDialog.setIndeterminate(true);
            progressDialog.echoOutput(Res.get("DVDBurner.CreatingDVDStructure"));
            // sourceFolder now points at the DVD folder, or is null, and the image and burn steps
            // read it.
            sourceFolder = createDvdStructure(mpeg2File);
            progressDialog.setIndeterminate(false);

            // Step 4
            progressDialog.echoOutput(Res.get("DoneWReturn"));
            progressDialog.setOverallValue(imageProgressStart);
            overallProgressBase = imageProgressStart;

            // Without a DVD folder the result is -1. With one, Windows counts it as success here
            // without making an image, because burnDisc writes the VIDEO_TS folder directly; macOS
            // builds the ISO that hdiutil needs.
            int fileCreateReturnVal = (sourceFolder == null) ? -1 : 0;
            // Windows implementation does not use user-visible working files,
            // it
            // just goes directly to burning. So we only need to do this for
            // macs.

            if (Utility.isMacOS() && sourceFolder != null) {
                fileCreateReturnVal = createIsoImage();
            }

            // Checked after image creation, so a cancelled mkisofs or JStarBurn run ends without
            // an error dialog.
            if (cancelled) {
                return;
            }

            // check result
            if (fileCreateReturnVal != 0) {

                // Error occured, bring up message on UI thread
                try {
                    // invokeAndWait shows the message on the event thread and holds the worker
                    // until the user dismisses it.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            JOptionPane.showMessageDialog(progressDialog.getJDialog(), Res.get("MsgErrorCreatingISO"), Res.get("ImageCreateErrorTitle"), JOptionPane.ERROR_MESSAGE);
                        }
                    });
                } catch (Exception e) {
                    logger.error(e);
                }
            } else {
                progressDialog.echoOutput(Res.get("DoneWReturn"));
                // Fills the current bar to show the image step as complete.
                progressDialog.setCurrentValue(progressDialog.getCurrentMaximum());

                // Burning phase
                progressDialog.setOverallValue(burnProgressStart);
                // burnDisc returns 0 for success and also when cancelled, so the cancel check
                // comes first and a cancelled burn shows nothing.
                int burnReturnVal = burnDisc();
                if (cancelled) {
                    return;
                }
                if (burnReturnVal != 0) {
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                JOptionPane.showMessageDialog(progressDialog.getJDialog(), Res.get("WritingErrorMsg"), Res.get("WritingError"), JOptionPane.ERROR_MESSAGE);
                            }
                        });
                    } catch (Exception e) {
                        logger.error(e);
                    }
                } else {
                    progressDialog.echoOutput(Res.get("DoneWReturn"));
                    progressDialog.setIndeterminate(false);
                    // Sets the overall bar to its maximum whichever sub-steps reported progress.
                    progressDialog.setOverallValue(progressDialog.getOverallMaximum());

                    // Only macOS ejects here, and options must then hold a MacRecorder under
                    // deviceInfo. The Windows path has already ejected inside burnDisc on success.
                    if (Utility.isMacOS()) {
                        BurnerUtility.MacRecorder recorderInfo = (BurnerUtility.MacRecorder) options.get("deviceInfo");
                        BurnerUtility.ejectDisc(recorderInfo);
                    }

                    // Show a message
                    try {
                        // The success icon is loaded from the system class path.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                JOptionPane.showMessageDialog(progressDialog.getJDialog(),
                                        Res.get("AlbumWrittenMsg"), Res.get("Success"),
                                        JOptionPane.INFORMATION_MESSAGE,
                                        new ImageIcon(ClassLoader
                                                .getSystemResource("images/dlg/cdwriter_success.png")));
                            }
                        });
                    } catch (Exception e) {
                        logger.error(e);
                    }
                }
            }
        } else { // Not burning a disc

            // The image path has no burn phase, so its maximum is 600 and its last phase starts at
            // 500.
            int totalWriteWork = 600;
            progressDialog.setOverallMaximum(totalWriteWork);

            // Step 1
            buildMovie();
            // Success is recorded before the cancel check; a cancelled run returns without any
            // dialog either way.
            boolean buildMovieSuccess = movieFile != null;
            if (cancelled) {
                return;
            }
            if (!buildMovieSuccess) {
                showError(Res.get("MsgErrorCreatingISO"), Res.get("ImageCreateErrorTitle"));
            }
            // After a failed build the error has already been shown, and run() falls through to
            // its end.
            if (buildMovieSuccess) {

                // Step 2
                progressDialog.echoOutput(Res.get("DoneWReturn"));
                progressDialog.setOverallValue(encodeProgressStart);
                overallProgressBase = encodeProgressStart;
                progressDialog.echoOutput(Res.get("DVDBurner.EncodeMovieDVD"));
                File mpeg2File = encodeToMpeg2(movieFile);

                // Step 3
                progressDialog.setOverallValue(dvdStructureProgressStart);
                overallProgressBase = dvdStructureProgressStart;
                progressDialog.echoOutput(Res.get("DoneWReturn"));
                logger.debug("Setting indeterminate progress...");
                progressDialog.setIndeterminate(true);
                progressDialog.echoOutput(Res.get("DVDBurner.CreatingDVDStructure"));
                sourceFolder = createDvdStructure(mpeg2File);
                progressDialog.setIndeterminate(false);

                // Step 4
                progressDialog.echoOutput(Res.get("DoneWReturn"));
                progressDialog.setOverallValue(imageProgressStart);
                overallProgressBase = imageProgressStart;
                // Here every platform builds an image: JStarBurn on Windows, using the deviceInfo
                // option, or mkisofs elsewhere.
                int fileCreateReturnVal = (sourceFolder == null) ? -1 : createIsoImage();

                if (cancelled) {
                    return;
                }

                if (fileCreateReturnVal != 0) {
                    // Error occured, bring up message on UI thread
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                JOptionPane.showMessageDialog(progressDialog.getJDialog(), Res.get("MsgErrorCreatingISO"), Res.get("ImageCreateErrorTitle"), JOptionPane.ERROR_MESSAGE);
                            }
                        });
                    } catch (Exception e) {
                        logger.error(e);
                    }
                } else {
                    progressDialog.echoOutput(Res.get("DoneWReturn"));
                    // Success!!
                    progressDialog.setCurrentValue(progressDialog.getCurrentMaximum());
                    // Both bars are filled before the success dialog appears.
                    progressDialog.setOverallValue(progressDialog.getOverallMaximum());

                    // Show a message
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                JOptionPane.showMessageDialog(progressDialog.getJDialog(),
                                        MessageFormat.format(Res.get("MsgISOSuccess"), Res.get("AppName")), Res.get("ImageSuccessTitle"),
                                        JOptionPane.INFORMATION_MESSAGE, new ImageIcon(ClassLoader
                                                .getSystemResource("images/dlg/cdwriter_success.png")));
                            }
                        });
                    } catch (Exception e) {
                        logger.error(e);
                    }
                }
            }
            // End buildMovieSucces check
        }
    }

    /**
     * Encodes into a mpeg2 track
     *
     * @param movie
     *            the movie to encode
     * @return the encoded mpeg2 file
     */
    private File encodeToMpeg2(File movie) {
        // The output is flatmovie.mpg beside the DV movie. An old copy is deleted first, because
        // ffmpeg asks before overwriting an existing file when -y is not given.
        File output = new File(movie.getParentFile(), "flatmovie.mpg");
        if (output.exists()) {
            output.delete();
        }
        progressDialog.setCurrentLabel(Res.get("DVDBurner.EncodeingDVDFormat"));
        logger.debug("Encoding to mpg2 format: " + output.getName());

        try {
            String exeToUse = new File(Utility.getToolsDir(), RenderMovie.ffmpeg).getAbsolutePath();
            int progressStep = 0;
            progressDialog.setCurrentValue(progressStep);
            // -target ntsc-dvd selects ffmpeg's NTSC DVD format. This burner is passed as the
            // parser with PROGRESS_MPEG2, so each ffmpeg status line reaches parseProgress. A
            // non-zero exit code returns null.
            int exitCode = ShellUtil.execCommand(new String[]{exeToUse, "-i",
                        movie.getAbsolutePath(), "-target", "ntsc-dvd",
                        "-sameq", output.getAbsolutePath()}, new StringBuffer(),
                    progressDialog, this, PROGRESS_MPEG2, false);
            if (exitCode != 0) {
                return null;
            }

            progressDialog.setCurrentValue(progressDialog.getCurrentMaximum());

        } catch (Exception e) {
            // Any exception during the run is logged and also yields null.
            ErrorHandler.logError(e);
            return null;
        }

        // A failed encode returns null above. Otherwise the target path is returned.
        return output;
    }

    /**
     * Step 1 of the burn and of the image: renders the album's movie and exports it as DV. On
     * failure, or when no movie was built, movieFile is null.
     */
    private void buildMovie() {
        try {
            // Render export the movie
            RenderMovie rm = new RenderMovie(project, progressDialog);
            rm.buildProjectMovie(movieWidth, movieHeight);
            movieFile = rm.getMovieFile();
            // Export is skipped when cancelled, which leaves movieFile at the rendered file; run()
            // checks cancelled before using it.
            if ((movieFile != null) && (!cancelled)) {

                // The export target is built from the name formatmovie inside the rendered movie's
                // folder.
                String strOutputFileNameWoExt = new File(
                        movieFile.getParentFile(), "formatmovie").getAbsolutePath();

                movieFile = rm.exportMovie(movieFile,
                        strOutputFileNameWoExt, MovieWizardAction.MOVIE_TYPE.DV, encodeProgressStart);
                movieLength = rm.getMovieLength();
                logger.debug("Done building movie");
            }
        } catch (Throwable t) {
            logger.error("Error building movie", t);
            movieFile = null;
        }
    }

    /**
     * Create a DVD structure in a folder named DVD in the folder where the
     * passed mpeg2 file is.
     *
     * @param movie
     * @return A File object pointing to the DVD structure
     */
    private File createDvdStructure(File movie) {
        // A failed encode arrives here as null and passes straight through as null.
        if (movie == null) {
            return null;
        }
        // The DVD folder sits next to the MPEG-2 file and is deleted first, so dvdauthor starts
        // from an empty structure.
        File destinationDirectory = new File(movie.getParentFile(), "DVD");
        if (destinationDirectory.exists()) {
            FileUtils.deleteDirectoryStructure(destinationDirectory);
        }
        progressDialog.setCurrentLabel(Res.get("DVDBurner.CreatingDVDStructureNoElipse"));
        logger.debug("Creating DVD Structure: " + destinationDirectory.getAbsolutePath());

        // With no parsed output the bar moves in fixed steps: 1 before the title run, 70 after it,
        // and the maximum after the table of contents.
        progressDialog.setCurrentValue(0);
        progressDialog.setCurrentMaximum(100);
        try {
            String exeToUse = new File(Utility.getToolsDir(), RenderMovie.dvdauthor).getAbsolutePath();

            progressDialog.setCurrentValue(1);

            String[] cmd = null;

            // Both variants author one title from the MPEG-2 file with NTSC 4:3 video into the DVD
            // folder; only the menu variant adds the post command after the title.
            if (withMenu) {
                cmd = new String[]{exeToUse, "-t", "-o",
                    destinationDirectory.getAbsolutePath(), "-v",
                    "ntsc+4:3", "-i", "post=jump chapter 1;", "-f",
                    movie.getAbsolutePath()};
            } else // without a menu just simply play.
            {
                cmd = new String[]{exeToUse, "-t", "-o",
                    destinationDirectory.getAbsolutePath(), "-v",
                    "ntsc+4:3", "-f", movie.getAbsolutePath()};
            }

            StringBuffer stdError = new StringBuffer();
            // No parser is passed (PROGRESS_NONE). A non-zero exit returns null, and stdError is
            // shared by both runs.
            if (ShellUtil.execCommand(cmd, stdError, progressDialog,
                    null, PROGRESS_NONE, false) != 0) {
                return null;
            }
            progressDialog.setCurrentValue(70);

            // Finalize the DVD structure
            cmd = new String[]{exeToUse, "-o", destinationDirectory.getAbsolutePath(), "-T"};

            // The second dvdauthor run with -T writes the table of contents for the title added
            // above, which completes the structure.
            if (ShellUtil.execCommand(cmd, stdError, progressDialog,
                    null, PROGRESS_NONE, false) != 0) {
                return null;
            }
            progressDialog.setCurrentValue(progressDialog.getCurrentMaximum());

        } catch (Exception e) {
            ErrorHandler.logError(e);
            return null;
        }

        return destinationDirectory;
    }

    /**
     * Creates the ISO image, with JStarBurn on windows or a (blocking) exec of
     * the mkisofs command otherwise
     *
     * @return the error code of the utility
     */
    private int createIsoImage() {
        // The volume label comes from the open project's file name through Builder.mainDialog, not
        // from the project field. The extension is removed and the label is cut to its first 32
        // characters, so a 40-character name keeps only the first 32.
        String volumeLabel = FileUtils.getFileNameExtensionRemoved(
                Builder.mainDialog.getCommander().projectFile.getName());
        if (volumeLabel.length() > 32) {
            volumeLabel = volumeLabel.substring(0, 32);
        }

        int exitValue = 0;

        StringBuffer stdError = new StringBuffer();

        // Platform check
        if (Utility.isWindowsOS()) {
            // Windows builds the image through JStarBurn, so options need a DeviceInfo under
            // deviceInfo even for an image-only run.
            exitValue = 0;

            // Using VSJstarBurn
            progressDialog.setCurrentLabel(Res.get("CreatingImage"));
            progressDialog.echoOutput(Res.get("CreatingISO"));

            DeviceInfo burnerInfo = (DeviceInfo) options.get("deviceInfo");

            try {

                // Get the dvdBurner object from JStarburn
                burnerGrabber = BurnerUtility.attachToDevice(burnerInfo, new StarBurnCallBack());

                burnerGrabber.CollisionDetectionDisabled(true);

                // Set volume name
                burnerGrabber.setFileTreeLabel(volumeLabel);

                // Add files from our destination folder
                for (File file : sourceFolder.listFiles()) {
                    // Each top-level entry of the DVD folder is added to the JStarBurn file tree.
                    burnerGrabber.addFile(file.getAbsolutePath());
                }

                // A cancel frees the device and returns 0; run() sees the flag right after this
                // and returns before looking at the result.
                if (cancelled) {
                    releaseBurner();
                    return exitValue;
                }

                // Make the image.
                burnerGrabber.saveTreeToImage(isoFile.getAbsolutePath());

                if (cancelled) {
                    releaseBurner();
                    return exitValue;
                }

                // On success the file tree is cleared and the device freed, and the return value
                // stays 0.
                burnerGrabber.resetFileTree();
                burnerGrabber.freeResources();

            } catch (JStarBurnException err) {
                // Set the error return code
                ErrorHandler.logError(err);
                // A JStarBurn failure frees the device and reports -1.
                releaseBurner();
                exitValue = -1;
            }
            return exitValue;
        } else {

            // -V sets the label, -dvd-video and -udf lay the image out for DVD-Video, -o names the
            // ISO, and the DVD folder is the source tree.
            progressDialog.setCurrentLabel(Res.get("CreatingImage"));
            progressDialog.echoOutput(Res.get("CreatingISO"));

            List<String> commands = new ArrayList<String>();
            commands.add(new File(Utility.getToolsDir(), RenderMovie.mkisofs).getAbsolutePath());

            commands.add("-V");
            commands.add(volumeLabel);

            commands.add("-dvd-video");
            commands.add("-udf");
            commands.add("-o");
            commands.add(isoFile.getAbsolutePath());

            commands.add(sourceFolder.getAbsolutePath());

            // More fudging with the sizes so that things stop bouncing
            JDialog bouncyDialog = progressDialog.getJDialog();
            // Grows the dialog by one pixel in each direction every time an image is made.
            bouncyDialog.setSize(bouncyDialog.getSize().width + 1, bouncyDialog.getSize().height + 1);

            // The mkisofs exit code is returned as is, and run() treats only 0 as success.
            exitValue = ShellUtil.execCommand(commands.toArray(new String[commands.size()]), stdError, progressDialog, null, PROGRESS_ISO, false);
        }

        return exitValue;

    }

    /**
     * Native burn from the CDVDDevice library. burnDisc passes the VIDEO_TS path, label,
     * application name, device name, 0, no eject, the verify flag, a CDVDDeviceCallBack for
     * progress and the logger, and treats true as a finished burn.
     */
    private native boolean BurnDVDVideo(String sourcefolder, String label, String appName, String burnerName, long buffer, boolean eject, boolean verify, Object updateInterface, Object logInterface);

    /**
     * Burns the DVD structure (windows) or the ISO image (mac) to the
     * recorder given in the options.
     *
     * @return 0 on success, otherwise an error code
     */
    private int burnDisc() {

        boolean verify = false;
        // Stays 0 unless the native call throws; a false result returns -1 directly.
        int burnResult = 0;

        // Platform test
        if (Utility.isWindowsOS()) {
            progressDialog.setCurrentValue(0);

            // On Windows deviceInfo must be a JStarBurn DeviceInfo; the other branch reads a
            // MacRecorder from the same key.
            Object existingOption = options.get("deviceInfo");
            DeviceInfo burnerInfo = (DeviceInfo) existingOption;

            try {
                // Initialize burner device
                burnerGrabber = BurnerUtility.attachToDevice(burnerInfo, new StarBurnCallBack());

                // If present, the erase option is read as a Boolean and kept in eraseDisc.
                existingOption = options.get(BurnerUtility.ERASE_DISC_KEY);
                if (existingOption != null) {
                    eraseDisc = ((Boolean) existingOption).booleanValue();
                }
                // erase disc if requested
                if (eraseDisc) {
                    progressDialog.setCurrentLabel(Res.get("ErasingDisc"));
                    progressDialog.echoOutput(Res.get("ErasingDisc"));
                    // eraseDisc(0) runs through JStarBurn, and StarBurnCallBack reports its
                    // progress as type 3. Afterwards the current bar resets and the overall base
                    // moves up one 100-unit step.
                    burnerGrabber.eraseDisc(0);
                    progressDialog.setCurrentValue(0);
                    incrementOverallStep();
                }

                // A cancel after erasing frees the device and returns 0.
                if (cancelled) {
                    releaseBurner();
                    return burnResult;
                }

                // Uses the same 32-character label rule as createIsoImage.
                String volumeLabel = FileUtils.getFileNameExtensionRemoved(
                        Builder.mainDialog.getCommander().projectFile.getName());
                if (volumeLabel.length() > 32) {
                    volumeLabel = volumeLabel.substring(0, 32);
                }
                boolean burned = false;
                try {

                    Object verifyCheck = options.get("verifyCheck");
                    if (verifyCheck != null) {
                        if (verifyCheck.equals(Boolean.TRUE)) {
                            verify = true;
                        }
                    }
                    // The device name loses its first four characters before it goes to the native
                    // burn.
                    String deviceName = burnerInfo.getDeviceName().substring(4);

                    // Burns the VIDEO_TS folder inside the DVD structure, joined with a Windows
                    // path separator. Eject is false because ejection happens below, after a
                    // successful burn.
                    burned = BurnDVDVideo(this.sourceFolder + "\\VIDEO_TS", volumeLabel, Res.get("AppName"), deviceName, 0, false, verify, new CDVDDeviceCallBack(), logger);
                } catch (Exception e) {
                    // An exception leaves burned false, so the code below frees the device and
                    // returns -1.
                    ErrorHandler.logError(e);
                    burnResult = -1;
                }

                if (cancelled) {
                    // A cancel during the native burn returns 0, skips eject and frees the device.
                    releaseBurner();
                    return 0;
                }

                if (burned) {

                    // On success the bar is filled, the disc ejected and the device freed, and
                    // burnResult stays 0.
                    progressDialog.setCurrentValue(progressDialog.getCurrentMaximum());
                    burnerGrabber.ejectDisc();
                    burnerGrabber.freeResources();
                } else {
                    // A failed native burn returns -1 without ejecting, and frees the device.
                    releaseBurner();
                    return -1;
                }

            } catch (JStarBurnException err) {
                ErrorHandler.logError(err);
                releaseBurner();
                return -1;
            }
            return burnResult;
        } else {

            // Builds an hdiutil burn command for the ISO that createIsoImage made.
            List<String> command = new ArrayList<String>();
            StringBuffer stdError = new StringBuffer();

            progressDialog.setCurrentValue(0);

            // If present, the erase option is read as a Boolean here too.
            Object existingOption = options.get(BurnerUtility.ERASE_DISC_KEY);
            if (existingOption != null) {
                eraseDisc = ((Boolean) existingOption).booleanValue();
            }
            BurnerUtility.MacRecorder burnerInfo = (BurnerUtility.MacRecorder) options.get("deviceInfo");

            command.add("hdiutil");

            command.add("burn");

            // With -erase, hdiutil erases before writing. Progress stays indeterminate and cancel
            // stays off until parseProgress sees the track-write state.
            if (eraseDisc) {
                command.add("-erase");
                progressDialog.setCurrentLabel(Res.get("ErasingDiscMac"));
                progressDialog.echoOutput(Res.get("ErasingDiscMac"));
                progressDialog.setIndeterminate(true);
                // Cancelling is not allowed while the disc is being erased.
                progressDialog.enableCancel(false);
            }

            // The speed option is used only when it is an ArrayList. Element 1 must be a String
            // with a one-character suffix; for example, 1234k is passed as 1234.
            existingOption = options.get("speedInKbps");
            if (existingOption != null) {
                if (existingOption instanceof ArrayList) {

                    ArrayList<?> speedList = (ArrayList<?>) existingOption;
                    String speedInKbps = (String) speedList.get(1);
                    // Strip the trailing unit identifier for hdiutil.
                    speedInKbps = speedInKbps.substring(0,
                            speedInKbps.length() - 1);
                    command.add("-speed");
                    command.add(speedInKbps);
                }
            }

            // Only an explicit FALSE adds -noverifyburn; a missing option leaves hdiutil to verify
            // by default.
            existingOption = options.get("verifyCheck");
            if (existingOption != null) {
                if (existingOption.equals(Boolean.FALSE)) {
                    command.add("-noverifyburn");
                }
            }

            // -puppetstrings makes hdiutil print machine-readable progress lines, which
            // parseProgress reads as PERCENT and state lines; -device takes the recorder's I/O
            // path.
            command.add("-verbose");
            command.add("-puppetstrings");
            command.add("-device");
            command.add(burnerInfo.getIOPath());
            command.add(isoFile.getAbsolutePath());

            // This burner is the parser and PROGRESS_BURN_MAC the tag, so each output line goes
            // through parseProgress.
            burnResult = ShellUtil.execCommand(command.toArray(
                    new String[command.size()]), stdError,
                    progressDialog,
                    this, PROGRESS_BURN_MAC, false);

            // A return of 134 after an erase is treated as success.
            if (burnResult == 134 && eraseDisc) {
                burnResult = 0;
            }

            command.clear();

        }
        return burnResult;
    }

    /**
     * Parse out the progress info from the given line
     *
     * @param line
     *            to use
     * @param whichUtility
     *            was used for the output that 'line' originated from
     */
    @Override
    public synchronized void parseProgress(String line, int whichUtility) {
        // Any NumberFormatException from the parsing below is logged, and that line is dropped.
        try {

            switch (whichUtility) {
                case PROGRESS_ISO:
                    // mkisofs progress lines start with a percentage: the text before '%' is
                    // parsed and truncated. Example: 45.32% done gives 45 on both bars.
                    String trimmedLine = line.trim();
                    int percentIndex = trimmedLine.indexOf('%');

                    if (percentIndex != -1) {
                        String percentComplete = trimmedLine.substring(0, percentIndex);

                        float percentCompleteFloat = Float.parseFloat(percentComplete);

                        progressDialog.setCurrentValue((int) percentCompleteFloat);
                        progressDialog.setOverallValue((int) percentCompleteFloat);

                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Looking for iso size in line: " + trimmedLine);
                        }
                        // A line containing extents is checked for a size between the first '('
                        // and the last space. A non-number throws to the outer catch and is only
                        // logged.
                        int sizeIndex = trimmedLine.indexOf("extents");
                        if (sizeIndex >= 0) {
                            String isoSize = trimmedLine.substring(trimmedLine.indexOf('(') + 1, trimmedLine.lastIndexOf(' '));

                            if (logger.isDebugEnabled()) {
                                logger.debug("iso size: " + isoSize);
                            }
                            // Check that the size is a number
                            Integer.parseInt(isoSize);

                        }
                    }
                    break;
                case PROGRESS_MPEG2:
                    // frame= 7 q=31.4 size=  1206kB time=0.3 bitrate=34110.6kbits/s
                    trimmedLine = line.trim();
                    // Only lines starting with frame carry progress, and the text after time= up
                    // to the next space is the elapsed seconds. Example: time=15.0 with
                    // movieLength 60 gives 25 percent, so the overall bar shows 325 with base 300.
                    if (trimmedLine.startsWith("frame")) {
                        int timeIndex = trimmedLine.indexOf("time=");
                        String timeString = trimmedLine.substring(timeIndex + "time=".length());
                        String currentTimeString = timeString.substring(0, timeString.indexOf(' '));
                        // A non-numeric time value is logged here, and the bars keep their
                        // previous values.
                        try {
                            float seconds = Float.parseFloat(currentTimeString);
                            int percentComplete = Math.round((seconds / movieLength) * 100);
                            logger.debug("mpeg encoding progress: " + percentComplete);
                            progressDialog.setCurrentValue(percentComplete);
                            progressDialog.setOverallValue(this.overallProgressBase + percentComplete);

                        } catch (NumberFormatException ex) {
                            logger.error(ex);
                        }
                    }
                    break;
                case PROGRESS_BURN_MAC:
                    trimmedLine = line.trim();
                    logger.debug(trimmedLine);

                    // State lines carry the state after the colon; DRStatusStateKey:
                    // DRStatusStateTrackWrite yields DRStatusStateTrackWrite. Each state is
                    // handled once until a different one arrives.
                    if (trimmedLine.startsWith("DRStatusStateKey")) {
                        int progressIndex = trimmedLine.indexOf(':');
                        String progressState = trimmedLine.substring(progressIndex + 1);
                        progressState = progressState.trim();
                        if (!this.ProgressStateMac.contentEquals(progressState)) {
                            // Entering track write moves the base up 100, from 500 to 600 on the
                            // first write, and resets the current bar. After an erase it also ends
                            // indeterminate mode and re-enables cancel.
                            if (progressState.contentEquals("DRStatusStateTrackWrite")) {
                            /*
                             * If this is the second burn of a combo erase/burn operation the return to
                             * determinate progress, otherwise we are erasing so we just have to wait.
                             */
                                if (eraseDisc) {
                                    this.progressDialog.echoOutput(Res.get("DoneWReturn"));
                                    this.progressDialog.setIndeterminate(false);
                                    this.progressDialog.enableCancel(true);
                                }
                                progressDialog.setCurrentLabel(Res.get("WritingDVD"));
                                progressDialog.echoOutput(Res.get("WritingDVD"));
                                incrementOverallStep();
                                progressDialog.setCurrentValue(0);
                                this.ProgressStateMac = progressState;

                            } else if (progressState.contentEquals("DRStatusStateSessionClose")) {
                                progressDialog.echoOutput(Res.get("DoneWReturn"));
                                progressDialog.setCurrentLabel(Res.get("CloseSession"));
                                progressDialog.echoOutput(Res.get("CloseSession"));
                                this.ProgressStateMac = progressState;

                            } else if (progressState.contentEquals("DRStatusStateVerifying")) {
                                progressDialog.echoOutput(Res.get("DoneWReturn"));
                                progressDialog.setCurrentLabel(Res.get("VerifyDisc"));
                                progressDialog.echoOutput(Res.get("VerifyDisc"));
                                incrementOverallStep();
                                progressDialog.setCurrentValue(0);
                                this.ProgressStateMac = progressState;
                            }
                        }
                    }
                    // percentage lines from hdiutil
                    if (trimmedLine.startsWith("PERCENT")) {

                        handleMacProgress(trimmedLine);

                    }
                    break;
            }
        } catch (NumberFormatException nfe) {
            // The output does not seem to have numbers
            logger.error(nfe);
        }
    }

    /**
     * Generic handler for interpeting mac progress that hdiutil spits out in
     * various places.
     */
    protected void handleMacProgress(String trimmedLine) {
        // Parses the text after the first colon. Example: PERCENT:42.5 with base 600 gives a
        // current value of 42 and an overall value of 642. Both bars only rise, so a lower or
        // repeated value is ignored, and a non-number is logged.
        String percent = trimmedLine.substring(trimmedLine.indexOf(':') + 1);
        try {
            Double percentFloat = Double.valueOf(percent);
            if (logger.isDebugEnabled()) {
                logger.debug("Percent Complete: " + percentFloat);
            }

            if (percentFloat.intValue() > this.progressDialog.getCurrentValue()) {
                progressDialog.setCurrentValue(percentFloat.intValue());
            }

            Double overallFloat = percentFloat + overallProgressBase;
            if (logger.isDebugEnabled()) {
                logger.debug("Overall Percent Complete: " + overallFloat);
            }

            if (overallFloat > progressDialog.getOverallValue()) {
                progressDialog.setOverallValue(overallFloat.intValue());
            }
        } catch (NumberFormatException nfe) {
            logger.error(nfe);
        }
    }

    /**
     * Callback methods for the native CDVDDevice burn
     */
    public class CDVDDeviceCallBack {
        /**
         * Refers to the enclosing burner; the methods also use its fields directly, which means
         * the same object.
         */
        private DVDBurner burner;

        protected CDVDDeviceCallBack() {
            burner = DVDBurner.this;
        }

        /**
         * Padding opens a new 100-unit overall step and resets the current bar.
         */
        public void dvdMediaPaddingBegin() {
            burner.progressDialog.setCurrentValue(0);
            burner.progressDialog.echoOutput("Adding padding to DVD for player compatibility...");
            burner.progressDialog.setCurrentLabel("Adding padding to DVD for player compatibility...");
            burner.incrementOverallStep();
        }

        public void dvdMediaPaddingEnd() {
            burner.progressDialog.setCurrentValue(100);
            burner.progressDialog.echoOutput(Res.get("DoneWReturn"));
            burner.progressDialog.setCurrentLabel("Finished DVD padding");
        }

        /**
         * The bars only rise: current goes to copyProgress and overall to copyProgress plus the
         * base. The write and verify handlers below follow the same rule.
         */
        public void dvdMediaPaddingWriteProgress(int copyProgress) {
            if (copyProgress > burner.progressDialog.getCurrentValue()) {
                burner.progressDialog.setCurrentValue(copyProgress);
            }
            if (copyProgress + overallProgressBase > burner.progressDialog.getOverallValue()) {
                burner.progressDialog.setOverallValue(copyProgress + overallProgressBase);
            }
        }

        public void targetFileAnalyzeBegin() {

            burner.progressDialog.echoOutput("Starting DVD file analysis...");
            burner.progressDialog.setCurrentLabel("Analyzing DVD files...");
        }

        public void targetFileAnalyzeEnd() {
            burner.progressDialog.echoOutput(Res.get("DoneWReturn"));
        }

        public void dvdWriteProgress(int percentComplete) {
            if (percentComplete > burner.progressDialog.getCurrentValue()) {
                burner.progressDialog.setCurrentValue(percentComplete);
            }
            if (percentComplete + overallProgressBase > burner.progressDialog.getOverallValue()) {
                burner.progressDialog.setOverallValue(percentComplete + overallProgressBase);
            }
        }

        public void dvdVerifyProgress(int percentComplete) {
            if (percentComplete > burner.progressDialog.getCurrentValue()) {
                burner.progressDialog.setCurrentValue(percentComplete);
            }
            if (percentComplete + overallProgressBase > burner.progressDialog.getOverallValue()) {
                burner.progressDialog.setOverallValue(percentComplete + overallProgressBase);
            }
        }

        /**
         * Switches to indeterminate while the cache is synchronized; closeSessionCallback(false)
         * turns it back off.
         */
        public void synchronizeCacheBegin() {
            burner.progressDialog.setIndeterminate(true);
            burner.progressDialog.setCurrentLabel(Res.get("CloseSession"));
        }

        /**
         * Used to handle the callback for close session
         *
         * @param starting
         *            true if the session is just starting, false means just
         *            ending
         */
        public void closeSessionCallback(boolean starting) {

            if (starting) {
                burner.progressDialog.setIndeterminate(true);
                burner.progressDialog.setCurrentLabel(Res.get("CloseSession"));
                burner.progressDialog.echoOutput(Res.get("CloseSession"));
                logger.debug(Res.get("CloseSession"));
            } else {
                burner.progressDialog.setIndeterminate(false);
                burner.progressDialog.echoOutput(Res.get("DoneWReturn"));
                burner.progressDialog.setCurrentLabel(Res.get("SessionComplete"));
                logger.debug(Res.get("SessionComplete"));

                boolean verify = false;

                // The verify option is read again here. When verifying, the next 100-unit step
                // opens for verify progress; otherwise the overall bar is filled now.
                Object verifyCheck = options.get("verifyCheck");
                if (verifyCheck != null && verifyCheck.equals(Boolean.TRUE)) {
                    verify = true;
                }

                if (verify) {
                    burner.progressDialog.echoOutput(Res.get("VerifyDisc"));
                    burner.progressDialog.setCurrentLabel(Res.get("VerifyDisc"));
                    logger.debug(Res.get("VerifyDisc"));
                    progressDialog.setCurrentValue(0);
                    incrementOverallStep();
                } else {
                    burner.progressDialog.setOverallValue(progressDialog.getOverallMaximum());
                }

            }
        }
    }

    /**
     * Callback methods for jstarburn operations
     */
    public class StarBurnCallBack implements JStarBurnCallBack {

        private DVDBurner burner;

        protected StarBurnCallBack() {
            burner = DVDBurner.this;
        }

        public void progressCallback(int processType, int percentComplete, int writeProgress) {
            // beware the code that deals with the concept of overall progress
            // is high cohesive sorta kinda in the run method... so we update
            // overall progress in place.
            switch (processType) {
                // Going by the log text, types 0, 1, 4 and 3 are write, verify, file and erase
                // progress. All of them only raise the bars, and any other type is ignored.
                case 0: {
                    logger.debug("Write progress: " + percentComplete + "%");
                    if (percentComplete > burner.progressDialog.getCurrentValue()) {
                        burner.progressDialog.setCurrentValue(percentComplete);
                    }

                    if (percentComplete + overallProgressBase > burner.progressDialog.getOverallValue()) {
                        burner.progressDialog.setOverallValue(percentComplete + overallProgressBase);
                    }

                    break;
                }

                case 1: {
                    logger.debug("Verify progress: " + percentComplete + "%");
                    if (percentComplete > burner.progressDialog.getCurrentValue()) {
                        burner.progressDialog.setCurrentValue(percentComplete);
                    }

                    if (percentComplete + overallProgressBase > burner.progressDialog.getOverallValue()) {
                        burner.progressDialog.setOverallValue(percentComplete + overallProgressBase);
                    }

                    break;
                }

                case 4: {
                    logger.debug("File progress: " + percentComplete + "%");
                    if (percentComplete > burner.progressDialog.getCurrentValue()) {
                        burner.progressDialog.setCurrentValue(percentComplete);
                    }

                    if (percentComplete + overallProgressBase > burner.progressDialog.getOverallValue()) {
                        burner.progressDialog.setOverallValue(percentComplete + overallProgressBase);
                    }

                    break;
                }

                // For erase, a report of 100 sets the current bar to 0 instead, when 100 exceeds
                // it, so the bar is empty for the next step; overall still rises to percent plus
                // base.
                case 3: {
                    logger.debug("Erase progress: " + percentComplete + "%");
                    if (percentComplete > burner.progressDialog.getCurrentValue()) {
                        if (percentComplete != 100) {
                            burner.progressDialog.setCurrentValue(percentComplete);
                        } else {
                            burner.progressDialog.setCurrentValue(0);
                        }
                    }

                    if (percentComplete + overallProgressBase > burner.progressDialog.getOverallValue()) {
                        burner.progressDialog.setOverallValue(percentComplete + overallProgressBase);
                    }

                    break;
                }

                default:
                    // do nothing
            }
        }

        public void fileCallback(String fileName) {
            logger.debug("Adding file: " + fileName);
            burner.progressDialog.echoOutput(new StringBuffer().append("Adding file: ").append(fileName).append("\n").toString());

        }

        /**
         * Buffer and global notifications are accepted and ignored.
         */
        public void bufferCallback(int parmBufferSize) {
        }

        public void sizeCallback(long totalSect) {
            // The value is divided by 1024 twice with integer division before it is printed as MB;
            // for example, 3,145,728 prints 3.
            long totalBytes = totalSect / 1024 / 1024;
            burner.progressDialog.echoOutput(new StringBuffer().append("Disc image size: ").append(totalBytes).append(" MB\n").toString());
            logger.debug("Disc image size: " + totalBytes + " MB");
        }

        public void globalCallback(int error, Object[] extraInfo) {
        }

        /**
         * Used to handle the callback for close session
         *
         * @param starting
         *            true if the session is just starting, false means just
         *            ending
         */
        public void closeSessionCallback(boolean starting) {
            if (starting) {
                burner.progressDialog.setIndeterminate(true);
                burner.progressDialog.setCurrentLabel(Res.get("CloseSession"));
                burner.progressDialog.echoOutput(Res.get("CloseSession"));
                logger.debug(Res.get("CloseSession"));
            } else {
                burner.progressDialog.setIndeterminate(false);
                burner.progressDialog.echoOutput(Res.get("DoneWReturn"));
                burner.progressDialog.setCurrentLabel(Res.get("SessionComplete"));
                logger.debug(Res.get("SessionComplete"));
                // Whether to verify comes from the JStarBurn handle rather than from the options.
                // A verify opens the next 100-unit step; otherwise the overall bar is filled.
                if (burnerGrabber.getVerifyNeeded()) {
                    burner.progressDialog.echoOutput(Res.get("VerifyDisc"));
                    burner.progressDialog.setCurrentLabel(Res.get("VerifyDisc"));
                    logger.debug(Res.get("VerifyDisc"));
                    incrementOverallStep();
                } else {
                    burner.progressDialog.setOverallValue(progressDialog.getOverallMaximum());
                }
            }
        }
    }

    @Override
    public void cancelRequest(CancelEvent parmCancelEvent) {
        // The flag is set first so run() stops at its next check, then the shared worker is
        // interrupted. The running process is destroyed on a separate thread so the caller is not
        // blocked, and a null process means no tool is running.
        this.cancelled = true;
        burnWorker.interrupt();
        Runnable r = new Runnable() {
            public void run() {
                Process p = DVDBurner.this.progressDialog.getProcess();
                if (p != null) {
                    p.destroy();
                }
            }
        };
        new Thread(r).start();
    }

    protected void incrementOverallStep() {
        // Each burn sub-step (erase, write or padding, verify) takes 100 units; for example, the
        // base goes from 500 to 600 when writing starts.
        this.overallProgressBase += 100;
    }

    private void releaseBurner() {
        // Does nothing without a handle. A failing freeResources is logged and not rethrown, so
        // the callers' cleanup paths still return their codes.
        if (burnerGrabber != null) {
            try {
                burnerGrabber.freeResources();
            } catch (Exception e) {
                ErrorHandler.logError(e);
            }
        }
    }

    private void showError(final String message, final String title) {
        // Blocks the worker until the user closes the error, and a failure to show it is only
        // logged.
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(progressDialog.getJDialog(), message, title, JOptionPane.ERROR_MESSAGE);
                }
            });
        } catch (Exception e) {
            logger.error(e);
        }
    }
}
