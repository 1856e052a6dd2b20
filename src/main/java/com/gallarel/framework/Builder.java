/*
 * Starts the desktop application and holds the process-wide state other classes read through
 * static members. _main runs the startup in a fixed order: logging first, then theme and image
 * resources and the look and feel, then a project file named on the command line, the product-key
 * run mode, an optional startup class, splash screen, and finally the main dialog, which is built
 * by reflection and shown on the event thread. openRequestedFile is shared between _main,
 * handleOpenFileRequest and getOpenRequestedFile, so a file request that arrives before the main
 * dialog exists is kept until it can be opened.
 */
package com.gallarel.framework;

import com.install4j.api.launcher.StartupNotification;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.SplashScreen;
import com.gallarel.licensing.ProductKey;
import com.gallarel.util.BlendCompositeTypeLoader;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.fuse.ResourceLoader;
import org.jdesktop.fuse.TypeLoaderFactory;
import org.jdesktop.fuse.swing.SwingModule;

public class Builder {

	/**
	 * Null until _main has built it by reflection; handleOpenFileRequest and CalendarEditor read
	 * it and depend on that.
	 */
	public static MainDialog mainDialog;

	/**
	 * Null until setRunTypeFromProductKey first runs; after that it is TRIAL or the type read from
	 * a validated key.
	 */
	private static ProductKey.APP_TYPES	runMode;

	public static SplashScreen			splash;

	/**
	 * Set by configureLogger to the level it was asked for, even when the matching config file
	 * then fails to load.
	 */
	public static int LOG_LEVEL;

	/** Uses the error logging configuration */
	public final static int	LEVEL_ERROR			= 0;
	/** Uses the debug logging configuration */
	public final static int	LEVEL_DEBUG			= 1;

	public final static String	VALUE_ERROR	= "ERROR"; //$NON-NLS-1$
	public final static String	VALUE_DEBUG	= "DEBUG"; //$NON-NLS-1$

	public final static String ARCH_32_MAC = "i386";
	public final static String ARCH_32_WIN = "x86";
	public final static String ARCH_64_MAC = "x86_64";
	public final static String ARCH_64_WIN = "amd64";
	
	// This is the file requested to be opened.
	private static File					openRequestedFile;

	private static Logger log = Logger.getLogger(Builder.class);

	/**
	 * Both class names must name public classes with public no-arg constructors; startupClass may
	 * be null, mainDialogClass must produce a MainDialog.
	 */
	public static void _main(final String mainDialogClass, String startupClass, final String[] args) {

		String logLevel="";

		// Only the exact text "ERROR" picks the error config, so "error" or "INFO" both select the
		// debug config.
		logLevel = System.getProperty("logger.level", VALUE_ERROR);
		if (logLevel.equals(VALUE_ERROR)) {
			// Build our logging object...
			configureLogger(LEVEL_ERROR);
		}
		else {
			// Build our logging object...
			configureLogger(LEVEL_DEBUG);
		}

		// Load theme and image resources, then set the look and feel
		try {
			// The module and type loader are registered before any load call so the loads that
			// follow can use them.
			ResourceInjector.addModule(new SwingModule());
			TypeLoaderFactory.addTypeLoader(new BlendCompositeTypeLoader());
			ResourceInjector.get().load(Builder.class,"/com/gallarel/framework/resource/baseTheme.properties");

			ResourceInjector.get().load(Builder.class,"/com/gallarel/res/ui.theme");

			ResourceInjector.get("images").load(Builder.class,"/com/gallarel/framework/resource/baseImages.properties");
			ResourceInjector.get("images").load(Builder.class,"/images/images.properties");

			UIManager.put("JFileChooser.packageIsTraversable", "never");
			String className;
			ResourceLoader rl = ResourceInjector.get().getLoader();

			// A theme that sets common.lafClassName decides the look and feel; otherwise the
			// system one is used and the JIDE extension installed, with argument 0 on Windows.
			if ((className = rl.get("common.lafClassName")) != null) {
				log.debug("LookAndFeel class: " + className);

				UIManager.setLookAndFeel(className);
			} else {
				log.debug("Using system look and feel class...");
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				if (Utility.isWindowsOS()) {
					LookAndFeelFactory.installJideExtension(0);
				} else {
					LookAndFeelFactory.installJideExtension();
				}
			}
		} catch (Exception e) {
			// Any failure while loading resources or setting the look and feel is reported and
			// startup continues.
			ErrorHandler.handleError(e);
		}

		// Check if there is a file trying to open.
		String extension;
		// Only the first argument is checked, and it must have a non-empty extension found by a
		// substring test in the supported.project_ext text.
		if (args != null && args.length > 0) {
			if ((extension = FileUtils.getExtension(args[0])).length() > 0) {
				if (Res.get("supported.project_ext").contains(extension)) {
					openRequestedFile = new File(args[0]);
				}
			}
		}

		// Check how the app is running - trial? full version? valid key?
		setRunTypeFromProductKey(true);

		// A failing startup class is only logged, unlike the main dialog, whose failure exits.
		if (startupClass != null) {
			try {
				Class c = Class.forName(startupClass); 
				Constructor cons = c.getConstructor (); 
				cons.newInstance (); 
			} catch (Exception e) {
				ErrorHandler.logError(e);
			}
		}

		if (Utility.isWindowsOS()) {
			// On Windows, install4j reports later launches with their argument; quotes are
			// stripped before it is treated as a path.
			StartupNotification.registerStartupListener(new StartupNotification.Listener() {
				@Override
				public void startupPerformed(String arg0) {
					arg0 = arg0.replace("\"","");
					File f = new File(arg0);
					handleOpenFileRequest(f);
				}
			});
		}

		try {
			// The splash is kept both in AppContext and in this class's field, which the
			// event-thread task below clears.
			AppContext.splash = splash = SplashScreen.showGifFile(Utility.injectImage("splash"));
			String steps;
			// feedback.steps replaces the default of 23 progress steps; a non-numeric value
			// throws, is handled below and leaves the splash as it is.
			if ((steps = Res.get("feedback.steps")) != null) {
				splash.setMaxProgress(Integer.parseInt(steps));
			}
			else {
				splash.setMaxProgress(23);
			}

			splash.setFeedbackText(Res.get("FB_StartUp"));

		} catch (Exception e) {
			ErrorHandler.handleError(e);
		}

		// A short pause; an interrupt is ignored.
		try { Thread.sleep(100); } catch (InterruptedException ie) {};

		AppContext.splashMessage(Res.get("FB_MainD"));

		try {
			// A main dialog that cannot be built ends the process with -1, because everything
			// after this point uses it.
			Class c = Class.forName(mainDialogClass); 
			Constructor cons = c.getConstructor (); 
			mainDialog = (MainDialog) cons.newInstance (); 
		} catch (Exception e) {
			ErrorHandler.handleError(e);
			System.exit(-1);
		}

		AppContext.splashMessage("Opening main window...");

		// The splash is disposed and nulled before the frame is shown, all on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (splash != null) {
					splash.setVisible(false);
					splash.dispose();
					splash = null;
				}
				mainDialog.getFrame().setVisible(true);
			}
		});
	}

	/**
	 * Sets up the logging configuration for the given level
	 * 
	 * @param logLevel LEVEL_ERROR or LEVEL_DEBUG
	 */
	public static void configureLogger(int logLevel) {
		// A console setup is active while the file is read; if the file loads, resetConfiguration
		// replaces it, and if not, the console setup stays.
		BasicConfigurator.configure();
		Properties p 	  		   = new Properties();
		ClassLoader loader		   = ClassLoader.getSystemClassLoader();
		InputStream configFileStream = null;

		try {
			if (logLevel == LEVEL_DEBUG) {
				configFileStream 		   = loader.getResourceAsStream(Res.get("file.config.debug"));
				LOG_LEVEL = LEVEL_DEBUG;
			}
			else {
				configFileStream 		   = loader.getResourceAsStream(Res.get("file.config.error"));
				LOG_LEVEL = LEVEL_ERROR;
			}

			if(configFileStream==null) {
				if (logLevel == LEVEL_DEBUG)
					throw new FileNotFoundException("Could not load configuration file: log4j.debug.properties");
				else
					throw new FileNotFoundException("Could not load configuration file: log4j.error.properties");
			}

			// Set before the properties are applied so the config can refer to ${log.file.name},
			// which log4j fills from system properties.
			System.setProperty("log.file.name", Res.get("log.file.name"));

			p.load(configFileStream);


			LogManager.resetConfiguration();
			PropertyConfigurator.configure(p);

		} catch (IOException e) {
			ErrorHandler.handleError(e);
		} finally {
			if (configFileStream != null) {
				try {
					configFileStream.close();
				} catch (IOException e) {
					ErrorHandler.logError(e);
				}
			}
		}
	}

	/**
	 * A null file or one without an extension is ignored. The extension is not checked against the
	 * supported list. Before the main dialog and its commander exist, the file is kept as pending,
	 * replacing any earlier one. Afterwards it is opened at once, row 1 of the project tree is
	 * selected on success, and the pending file is cleared either way.
	 */
	public static void handleOpenFileRequest(File f) {
		if (f != null) {
			log.debug("Received request to open file " + f.getAbsolutePath());

			String ext = FileUtils.getExtension(f.getAbsolutePath());
			if (ext.contentEquals("")) {
				log.debug("This is not a valid project file.");
				return;
			}
			if (mainDialog == null || mainDialog.getCommander() == null) {
				openRequestedFile = f;
			}
			else {
				log.debug("Calling AppCommander to open project...");
				if (mainDialog.getCommander().openProject(f)) {
					mainDialog.getProjTree().getJTree().setSelectionRow(1);
				}
				openRequestedFile = null;
			}
		}
		else {
			log.debug("Received request to open file: null");
		}
	}

	public static File getOpenRequestedFile() {
		return openRequestedFile;
	}

	public static ProductKey.APP_TYPES getRunMode() {
		return runMode;
	}

	/**
	 * Run mode always starts as TRIAL and is only upgraded by a key that validates. The key is
	 * read from the system preferences node /com/gallarel/<PreferencesNode> under "Key". When
	 * NoProductKeyTrialMode is set, a missing, invalid or unreadable key silently leaves TRIAL;
	 * otherwise an error is shown and, with exitOnError, the process exits with -1.
	 */
	public static void setRunTypeFromProductKey(boolean exitOnError) {
		// Every call starts from TRIAL, so calling again with a key that no longer validates
		// lowers the mode.
		if (runMode != ProductKey.APP_TYPES.TRIAL) {
			log.info("Setting default run mode to TRIAL");
			runMode = ProductKey.APP_TYPES.TRIAL;
		}

		// Nothing below runs unless the NeedsProductKey feature is on, and the mode then stays
		// TRIAL.
		if (FeatureMap.getInstance().get("NeedsProductKey")) {

			String keyStr = null;
			ProductKey.APP_TYPES runType = null;
			try {
				Preferences pref = Preferences.systemRoot();
				// The early sync is forced only when Utility.isAtLeastLion() returns false.
				if (!Utility.isAtLeastLion()) {
					pref.sync(); // Just forcing the sync early
				}
				String nodeName = "/com/gallarel/" + Res.get("PreferencesNode");
				if (pref.nodeExists(nodeName)) {
					pref = pref.node(nodeName);

					keyStr = pref.get("Key",null);

					if (keyStr != null) {
						InputStream keyStream = ClassLoader.getSystemResourceAsStream("com/gallarel/security/Keys/keyStore.ks");

						ProductKey.init(keyStream);

						// Only the first character of BuilderVersion is used as the version; "5.2"
						// gives 5, and a non-digit throws into the handler below.
						String limitedVer = Res.get("BuilderVersion").substring(0, 1);
						if (ProductKey.isKeyValid(keyStr, ProductKey.GALLAREL_APPS.getByValue(Res.get("AppKeyName")), Integer.parseInt(limitedVer))) {

							runType = ProductKey.getType();
						}
					}
				}
			} catch (Exception e) {
				// With NoProductKeyTrialMode on, the failure is silent. Either way, control then
				// reaches the check below with keyStr or runType possibly still null.
				if (!FeatureMap.getInstance().get("NoProductKeyTrialMode")) {
					ErrorHandler.handleError(e, MessageFormat.format(Res.get("Builder.productKey.error"),Res.get("AppName")),null);
					if (exitOnError)
						System.exit(-1);
				}
			}

			// Both must be set for the key to count; a stored key that fails validation leaves
			// runType null and takes this branch.
			if (keyStr == null || runType == null) {
				if (!FeatureMap.getInstance().get("NoProductKeyTrialMode")) {
					ErrorHandler.showErrorDialog(null,MessageFormat.format(Res.get("Builder.noProductKey"), Res.get("AppName")),MessageFormat.format(Res.get("Builder.noProductKey.title"), Res.get("AppName")));
					if (exitOnError)
						System.exit(-1);

					return;
				}
			}
			else {
				log.info("Found valid product key. Setting run mode extracted from key to " + runType.toString());
				runMode = runType;
			}
		}
	}
}
