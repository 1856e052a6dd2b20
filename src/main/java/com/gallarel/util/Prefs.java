package com.gallarel.util;

import com.install4j.api.windows.RegistryRoot;
import com.install4j.api.windows.WinEnvVars;
import com.install4j.api.windows.WinRegistry;
import com.gallarel.model.ProjectUtils;

import java.io.File;
import java.util.MissingResourceException;

import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

public class Prefs extends PropertiesFile {
    /**
     * Must stay above the instance field. Static fields initialise in order, and the constructor
     * logs.
     */
    private static Logger log = Logger.getLogger(Prefs.class);

    /** The instance handle */
    private static final Prefs instance = new Prefs(Res.get("MainPrefsFile"));

    /** The current directory for open */
    public String currDir = null;

    /** The sound folder */
    public String soundDir = null;

    /** The movie folder */
    public String movieDir = null;

    /** The image folder */
    public String imageDir = null;

    /** The import folder */
    public String importDir = null;

    /** The image import folder */
    public String imgImportDir = null;

    /** The embellishments folder */
    public String embellishmentsDir = null;

    /** The stamps folder */
    public String stampsDir = null;

    /** The shapes folder */
    public String shapesDir = null;

    /** The backgrounds folder */
    public String backgroundsDir = null;

    /** The link file folder */
    public String linkFileDir = null;

    /** The export folder */
    public String exportDir = null;

    /** The template folder */
    public String exportTemplates = null;

    /** The save as folder */
    public String saveAsDir = null;

    /** Whether photos are opened in the photo viewer (preference "UsePhotoViewer"). */
    public boolean usePhotoViewer = false;

    // Shadow properties for various components

    /**
     * The embellishment shadow preference keys (opacity, blur, offset x,
     * offset y, shadow color)
     */
    public static final String EMBELLSOPACITY = "embellshadowopacity";
    /**
     * These strings are the stored preference keys. Renaming one makes values saved under the old
     * name unreadable.
     */
    public static final String EMBELLBLUR = "embellshadowblur";
    public static final String EMBELLOFFSETX = "embellshadowoffsetx";
    public static final String EMBELLOFFSETY = "embellshadowoffsety";
    public static final String EMBELLSHADOWCOLOR = "embellshadowcolor";

    /**
     * The shape shadow preference keys (opacity, blur, offset x, offset y,
     * shadow color)
     */
    public static final String SHAPESOPACITY = "shapeshadowopacity";
    public static final String SHAPEBLUR = "shapeshadowblur";
    public static final String SHAPEOFFSETX = "shapeshadowoffsetx";
    public static final String SHAPEOFFSETY = "shapeshadowoffsety";
    public static final String SHAPESHADOWCOLOR = "shapeshadowcolor";

    /**
     * The text shadow preference keys (opacity, offset x, offset y, shadow
     * color)
     */
    public static final String TEXTSOPACITY = "textshadowopacity";
    /**
     * The text keys have no blur entry, and their offset keys lack the "shadow" word used by the
     * other groups.
     */
    public static final String TEXTOFFSETX = "textoffsetx";
    public static final String TEXTOFFSETY = "textoffsety";
    public static final String TEXTSHADOWCOLOR = "textshadowcolor";

    /**
     * The stamp shadow preference keys (opacity, blur, offset x, offset y,
     * shadow color)
     */
    public static final String STAMPSOPACITY = "stampshadowopacity";
    public static final String STAMPBLUR = "stampshadowblur";
    public static final String STAMPOFFSETX = "stampshadowoffsetx";
    public static final String STAMPOFFSETY = "stampshadowoffsety";
    public static final String STAMPSHADOWCOLOR = "stampshadowcolor";

    /**
     * Creates a properties file based upon the supplied file name
     * @param fileName The preferences file name
     */
    private Prefs(String fileName) {
        // Each folder below keeps its stored value and falls back to a platform default only when
        // getProperty gives null.
        super(fileName);

        currDir = getProperty("CurrentDir");

        if (currDir == null) {
            currDir = ProjectUtils.getDefaultProjectLocation();
        }

        soundDir = getProperty("SoundDir");

        if (soundDir == null) {
            if (Utility.isMacOS()) {
                // On macOS the folder sits under the user's home and is created if missing.
                soundDir = getMacSpecialFolder("Music");
            }

            else {
                soundDir = getWindowsSpecialFolder("My Music");
            }
        }

        movieDir = getProperty("MovieDir");

        if (movieDir == null) {
            if (Utility.isMacOS()) {
                movieDir = getMacSpecialFolder(Res.get("MacMoviesFolder"));
            }

            else {
                movieDir = getWindowsSpecialFolder("My Video");
            }
        }

        imageDir = getProperty("ImageDir");

        if (imageDir == null) {
            File defaultDir;

            if (Utility.isMacOS()) {
                String folderName = getMacSpecialFolder("Pictures");

                // This default names a file inside the pictures folder, e.g.
                // <Pictures>/picture.jpg, not the folder itself.
                defaultDir = new File(folderName, "picture.jpg");
            }

            else {
                String folderName = getWindowsSpecialFolder("My Pictures");

                defaultDir = new File(folderName, "picture.jpg");
            }

            imageDir = defaultDir.getAbsolutePath();
        }

        // importDir and linkFileDir have no default and may stay null.
        importDir = getProperty("ImportDir");
        imgImportDir = getProperty("ImgImportDir");

        // Must come after imageDir is resolved, since it falls back to that value.
        if (imgImportDir == null) {
            imgImportDir = imageDir;
        }

        exportDir = getProperty("ExportDir");

        if (exportDir == null) {
            if (Utility.isMacOS()) {
                // Built from the user's home with the platform's separator written out by hand.
                exportDir = System.getProperty("user.home") + "/Desktop";
            } else {
                exportDir = System.getProperty("user.home") + "\\Desktop";
            }
        }

        exportTemplates = getProperty("ExportTemplateLoc");

        if (exportTemplates == null) {
            exportTemplates = System.getProperty("user.home");
        }

        saveAsDir = getProperty("saveAsDir");

        if (saveAsDir == null) {
            saveAsDir = ProjectUtils.getDefaultProjectLocation();
        }

        embellishmentsDir = getProperty("embellishmentsDir");

        if (embellishmentsDir == null) {
            String defaultDirName = "";

            try {
                // Only the subfolder lookup is guarded. If it fails, the error is logged and the
                // path ends at the category folder.
                defaultDirName = Res.get("embellishment.default.dir");
            } catch (MissingResourceException e) {
                ErrorHandler.logError(e);
            }

            embellishmentsDir = new File(Utility.getComponentsDir()
                    + File.separator + Res.get("EmbellishmentsDir")
                    + File.separator + defaultDirName).getAbsolutePath();
        }

        backgroundsDir = getProperty("backgroundsDir");

        if (backgroundsDir == null) {
            String defaultDirName = "";

            try {
                defaultDirName = Res.get("backgrounds.default.dir");
            } catch (MissingResourceException e) {
                ErrorHandler.logError(e);
            }

            backgroundsDir = new File(Utility.getComponentsDir()
                    + File.separator + Res.get("BackgroundDir")
                    + File.separator + defaultDirName).getAbsolutePath();
        }

        stampsDir = getProperty("stampsDir");

        if (stampsDir == null) {
            String defaultDirName = "";

            try {
                defaultDirName = Res.get("stamp.default.dir");
            } catch (MissingResourceException e) {
                ErrorHandler.logError(e);
            }

            stampsDir = new File(Utility.getComponentsDir()
                    + File.separator + Res.get("StampsDir")
                    + File.separator + defaultDirName).getAbsolutePath();
        }

        shapesDir = getProperty("shapesDir");

        if (shapesDir == null) {
            String defaultDirName = "";

            try {
                defaultDirName = Res.get("shape.default.dir");
            } catch (MissingResourceException e) {
                ErrorHandler.logError(e);
            }

            shapesDir = new File(Utility.getComponentsDir()
                    + File.separator + Res.get("ShapesDir")
                    + File.separator + defaultDirName).getAbsolutePath();
        }

        linkFileDir = getProperty("linkFileDir");

        usePhotoViewer = Boolean.parseBoolean(getProperty("UsePhotoViewer"));

        // The guard avoids building the strings when debug is off.
        if (log.isDebugEnabled()) {
            log.debug("currDir = " + currDir);
            log.debug("imageDir = " + imageDir);
            log.debug("soundDir = " + soundDir);
            log.debug("movieDir = " + movieDir);
            log.debug("importDir = " + importDir);
            log.debug("imgImportDir = " + imgImportDir);
            log.debug("embellishmentsDir = " + embellishmentsDir);
            log.debug("stampsDir = " + stampsDir);
            log.debug("shapesDir = " + shapesDir);
            log.debug("backgroundsDir = " + backgroundsDir);
            log.debug("linkFileDir = " + linkFileDir);
            log.debug("exportDir = " + exportDir);
            log.debug("saveAsDir = " + saveAsDir);
        }
    }

    /**
     * Returns the singleton instance
     * @return the singleton instance
     */
    public static Prefs getInstance() {
        return instance;
    }

    /**
     * Save all the fields that could potentially be changed via the
     * preferences dialog.
     */
    public void saveAll() {
        // Keys must match those read in the constructor. Note that exportTemplates is stored under
        // "ExportTemplateLoc".
        setProperty("CurrentDir", currDir);
        setProperty("SoundDir", soundDir);
        setProperty("MovieDir", movieDir);
        setProperty("ImageDir", imageDir);
        setProperty("ImportDir", importDir);
        setProperty("ImgImportDir", imgImportDir);
        setProperty("embellishmentsDir", embellishmentsDir);
        setProperty("stampsDir", stampsDir);
        setProperty("shapesDir", shapesDir);
        setProperty("backgroundsDir", backgroundsDir);
        setProperty("linkFileDir", linkFileDir);
        setProperty("ExportDir", exportDir);
        setProperty("ExportTemplateLoc", exportTemplates);
        setProperty("saveAsDir", saveAsDir);
    }

    /**
     * Returns the windows system folder location specified by the supplied
     * parameter
     * 
     * @param value
     *            The field value to check
     * @return The system location
     */
    public static String getWindowsSpecialFolder(String value) {
        // Tries "User Shell Folders" first, falling back to "Shell Folders" under the same key.
        String retval = null;
        Object regValue;
        String path = "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\";

        // Test both User Shell Folders and Shell Folders
        regValue = WinRegistry.getValue(
                RegistryRoot.HKEY_CURRENT_USER, path + "User Shell Folders",
                value);

        if (regValue == null) {
            regValue = WinRegistry.getValue(
                    RegistryRoot.HKEY_CURRENT_USER,
                    path + "Shell Folders",
                    value);
        }

        if (regValue != null) {
            // Expand a leading %VARIABLE% with its environment value
            if (regValue instanceof WinRegistry.ExpandString) {
                WinRegistry.ExpandString expString;

                expString = (WinRegistry.ExpandString) regValue;
                retval = expString.getValue();

                // Only a leading variable is expanded, e.g. "%USERPROFILE%\Music" gives
                // USERPROFILE's value followed by "\Music".
                if (retval.startsWith("%")) {
                    String token = retval.substring(1, retval.lastIndexOf('%'));
                    String envValue = WinEnvVars.getenv(token);
                    retval = envValue.concat(retval.substring(retval
                            .lastIndexOf('%') + 1));
                }
            } else if (regValue instanceof String) {
                // Plain strings are used as is; any other registry type leaves retval null.
                retval = (String) regValue;
            }
        } else {
            // On Vista the "My " prefix is dropped and the folders are one level up.
            if (Utility.isWindowsVista() && value.startsWith("My")) {
                // Drops the three characters of "My ", e.g. "My Music" becomes "Music".
                value = value.substring(3, value.length());
            }

            // "Personal" maps straight to the default directory and returns without the debug log.
            if (value.contentEquals("Personal")) {
                FileSystemView view = FileSystemView.getFileSystemView();

                return view.getDefaultDirectory().getAbsolutePath();
            }

            // "Video" (from "My Video" on Vista, or the original value) becomes "Videos".
            if (value.endsWith("Video")) {
                value = value.concat("s");
            }

            FileSystemView view = FileSystemView.getFileSystemView();
            File docsFolder;

            docsFolder = view.getDefaultDirectory();

            // On Vista the folder sits beside the documents folder under its parent. Otherwise it
            // sits inside the documents folder.
            File specialFolder = new File(Utility.isWindowsVista() ? docsFolder
                    .getParentFile() : docsFolder, value);

            retval = specialFolder.getAbsolutePath();
        }

        // Logs the adjusted value, not the name passed in.
        log.debug("Folder " + value + " path " + retval);

        return retval;
    }

    /**
     * Returns the home directory for the given Mac OS X attribute. If it
     * doesn't exist a location is created.
     * 
     * @param specialStr
     *            The string key
     * @return The location specified
     */
    public static String getMacSpecialFolder(String specialStr) {
        String homeDir = System.getProperty("user.home");
        File soundsDir = new File(homeDir, specialStr);

        // Creates the folder as a side effect. The path is returned whether or not creation
        // succeeds.
        if (!soundsDir.exists()) {
            soundsDir.mkdirs();
        }

        return soundsDir.getAbsolutePath();
    }
}
