package com.gallarel.framework;

import com.gallarel.framework.ui.SplashScreen;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.fuse.swing.SwingModule;

/**
 * Starts the viewer, which shows a finished project full screen.
 */
public class AppLauncher {

	private static Logger log = Logger.getLogger(AppLauncher.class);

	/**
	 * Builds the runtime panel of the named class (a RuntimeInterface component with a public
	 * no-argument constructor) in a full-screen frame and shows the project file named by
	 * args[0], or one the user picks when none is given. Without a project the viewer exits.
	 */
	public static void launch(String runtimeClass, String[] args) {
		Builder.configureLogger(Builder.LEVEL_ERROR);
		try {
			ResourceInjector.addModule(new SwingModule());
			ResourceInjector.get().load(AppLauncher.class, "/com/gallarel/framework/resource/baseTheme.properties");
			ResourceInjector.get("images").load(AppLauncher.class, "/com/gallarel/framework/resource/baseImages.properties");
			ResourceInjector.get("images").load(AppLauncher.class, "/images/images.properties");
			RuntimeViewer.splash = SplashScreen.showGifFile(Utility.injectImage("splash"));
		} catch (Exception e) {
			ErrorHandler.handleError(e);
		}

		String path = args != null && args.length > 0 ? args[0] : chooseProject();
		if (path == null) {
			System.exit(0);
		}

		JFrame frame = new JFrame(Res.get("AppName"));
		frame.setUndecorated(true);
		frame.getContentPane().setBackground(Color.BLACK);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		frame.setSize(screen);
		RuntimeViewer.frame = frame;

		try {
			RuntimeViewer.ybi = (RuntimeInterface)Class.forName(runtimeClass).getConstructor().newInstance();
		} catch (Exception e) {
			ErrorHandler.handleError(e);
			System.exit(-1);
		}
		if (!RuntimeViewer.ybi.openProject(path)) {
			log.error("Could not open project " + path);
			System.exit(-1);
		}
		frame.getContentPane().setLayout(null);
		frame.getContentPane().add((Component)RuntimeViewer.ybi);
		RuntimeViewer.ybi.centerScreen();

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (RuntimeViewer.splash != null) {
					RuntimeViewer.splash.setVisible(false);
					RuntimeViewer.splash.dispose();
					RuntimeViewer.splash = null;
				}
				RuntimeViewer.frame.setVisible(true);
				((Component)RuntimeViewer.ybi).requestFocus();
			}
		});
	}

	/**
	 * Lets the user pick a project file; null when cancelled.
	 */
	private static String chooseProject() {
		JFileChooser chooser = new JFileChooser();
		String ext = Res.get("project_ext");
		chooser.setFileFilter(new FileNameExtensionFilter(Res.get("AppName"), ext.startsWith(".") ? ext.substring(1) : ext));
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = chooser.getSelectedFile();
		return file.getAbsolutePath();
	}
}
