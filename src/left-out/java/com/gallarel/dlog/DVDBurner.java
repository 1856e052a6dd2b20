/*
 * Turns a project into a DVD. It renders the slideshow, exports it to DV, encodes it with ffmpeg
 * to an NTSC DVD MPEG and authors a VIDEO_TS structure with dvdauthor, then either writes an ISO
 * image or burns a disc. showBurnDialog builds the instance, wraps it in a BurnAction background
 * task and shows the progress dialog. run, on that task's thread, drives the stages in order, and
 * each stage's output becomes the next one's input through sourceDir and the returned files.
 * External tools report through onProcessOutput, where a format code picks the parser, and
 * progress moves through hundred-unit bands tracked by progressOffset. Cancelling sets a flag that
 * run and the burn methods check between stages.
 */
package com.gallarel.dlog;

import com.rocketdivision.jstarburn.DeviceInfo;
import com.rocketdivision.jstarburn.JStarBurnBurnerGrabber;
import com.rocketdivision.jstarburn.JStarBurnException;
import com.gallarel.actions.ExportFormat;
import com.gallarel.events.CancelEvent;
import com.gallarel.framework.AppContext;
import com.gallarel.model.Project;
import com.gallarel.slideshow.SlideshowBuilder;
import com.gallarel.util.BackgroundTask;
import com.gallarel.util.BurnUtils;
import com.gallarel.util.Cancellable;
import com.gallarel.util.DeviceEntry;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;
import com.gallarel.util.ProcessRunner;
import com.gallarel.util.UiUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import quicktime.std.StdQTException;

public class DVDBurner implements CancelListener, Cancellable, Runnable {
	/**
	 * Starts as the project directory; run replaces it with the authored DVD directory, which
	 * createIsoImage and burnDisc then read from.
	 */
	private File sourceDir;

	private File outputDir;

	/**
	 * Target image path chosen by the constructor; mkisofs or JStarBurn write it and hdiutil burns
	 * from it.
	 */
	private File isoFile;

	/**
	 * Base added to per-step percentages in onProcessOutput; run sets it to a stage's start
	 * milestone and advanceProgress adds 100 per burn phase.
	 */
	int progressOffset;

	/**
	 * True burns a video disc; false stops once the ISO image is written.
	 */
	private boolean videoMode;

	private boolean useChapters = true;

	ProgressDialogHost progressDialog;

	private Project movieModel;

	/**
	 * Taken from the builder's getDuration and used as the divisor when turning ffmpeg's time=
	 * value into a percentage.
	 */
	private int totalFrames = 0;

	private File movieFile;

	/**
	 * Set by cancel; run and the burn methods check it between stages and return without reporting
	 * errors or showing further dialogs.
	 */
	private boolean cancelled = false;

	/**
	 * Burn settings keyed by strings such as verifyCheck, deviceInfo, speedInKbps and
	 * BurnUtils.ERASE_OPTION; deviceInfo is cast to a JStarBurn DeviceInfo on Windows and to a
	 * DeviceEntry elsewhere.
	 */
	Map options;

	JStarBurnBurnerGrabber burnerGrabber;

	/**
	 * Read from the erase option in burnDisc; onProcessOutput uses it to make the dialog
	 * determinate and cancellable again once writing starts.
	 */
	private boolean eraseFirst = false;

	/**
	 * Last hdiutil status acted on, so repeated status lines advance progress once per phase.
	 */
	private String lastStatus = "";

	/**
	 * Task started by the latest showBurnDialog call; cancel stops this one, so a second call
	 * replaces the reference.
	 */
	private static BackgroundTask currentBurner;

	/**
	 * Progress milestones in hundred-unit bands: render 100 to 200, encode 300 to 400, burn 500 to
	 * 600; erase, write and verify phases move into further bands through advanceProgress.
	 */
	private static int movieStartProgress = 100;

	private static int movieEndProgress = 200;

	private static int encodeStartProgress = 300;

	private static int encodeEndProgress = 400;

	private static int burnStartProgress = 500;

	private static int burnEndProgress = 600;

	static {
		try {
			if (UiUtils.isWindows()) {
				// Native library behind BurnDVDVideo, loaded on Windows only; a load failure is
				// reported and the class still loads.
				System.loadLibrary("CDVDDevice");
			}
		} catch (UnsatisfiedLinkError e) {
			ErrorReporter.report(e);
		}
	}

	/**
	 * Registers as the dialog's cancel listener and derives the image path. An output path ending
	 * in .iso is used as is; otherwise the image goes into the output directory and is named after
	 * the source directory's parent, so source /work/Trip/data with output /out gives
	 * /out/Trip_DVD.iso.
	 */
	private DVDBurner(File sourceDir, File outputDirFile, Project model,
			boolean videoMode, boolean useChapters,
			ProgressDialogHost progressDialog, Map options) {
		this.movieModel = model;
		this.videoMode = videoMode;
		this.options = options;
		this.useChapters = useChapters;
		this.progressDialog = progressDialog;
		progressDialog.addCancelListener(this);
		this.sourceDir = sourceDir;
		log.debug(this.sourceDir.getAbsolutePath());
		this.outputDir = outputDirFile;
		log.debug(outputDirFile.getAbsolutePath());
		if (outputDirFile.getName().endsWith(".iso")) {
			isoFile = outputDirFile;
		} else {
			isoFile = new File(outputDir, sourceDir.getParentFile().getName()
					+ "_DVD.iso");
		}

		log.debug(isoFile.getAbsolutePath());
		// Creates the image's parent directories up front so the image writers can create the
		// file.
		isoFile.getParentFile().mkdirs();
		progressOffset = 0;
	}

	/**
	 * Builds the dialog header with video or ISO wording, picks the output location, starts the
	 * BurnAction task and then shows the dialog.
	 */
	public static void showBurnDialog(Project model, File isoFile,
			boolean videoMode,
			boolean useChapters, Map options) {

		File sourceDir = new File(model.directory.getPath());

		ImageIcon icon = null;
		try {
			icon = UiUtils.loadIcon("Header_dvd");
		} catch (Exception e) {
			ErrorReporter.logError(e);
		}

		ProgressMessage progressModel = new ProgressMessage(Messages
				.get("DVDBurner.Header.Title"), videoMode ? Messages
				.get("DVDBurner.Header") : MessageFormat.format(Messages
				.get("DVDBurner.Header.iso"),
				new Object[] { Messages.get("AppName") }), icon);

		ProgressDialog progressDialog = new ProgressDialog(
				AppContext.instance.getFrame(), Messages.get("AppName"),
				progressModel, false);

		// Video mode keeps its output in the project directory; ISO mode writes to the chosen ISO
		// file when one is given.
		File outputDir = sourceDir;
		if (videoMode == false && isoFile != null) {
			outputDir = isoFile;
		}

		DVDBurner burner = new DVDBurner(sourceDir, outputDir, model,
				videoMode, useChapters, progressDialog, options);
		currentBurner = new BurnAction(AppContext.instance.getFrame(), burner,
				progressDialog);
		currentBurner.start();
		progressDialog.setVisible(true);
	}

	/**
	 * Requires ffmpeg and dvdauthor in the tools directory, and mkisofs as well on macOS; mkisofs
	 * is not checked on other systems.
	 */
	public static boolean isBurnerAvailable() {
		boolean result = false;
		File toolsDir = UiUtils.getToolsDir();
		String ffmpeg = SlideshowBuilder.ffmpegExecutable;
		if (new File(toolsDir, ffmpeg).exists()) {
			String dvdauthor = SlideshowBuilder.dvdauthorExecutable;
			if (new File(toolsDir, dvdauthor).exists()) {
				if (UiUtils.isMacOs()) {
					String mkisofs = SlideshowBuilder.mkisofsExecutable;
					File mkisofs2 = new File(toolsDir, mkisofs);
					result = mkisofs2.exists();
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Runs on the background task's thread. Video mode builds, encodes and authors, makes an ISO
	 * on macOS, then burns and shows a done or error dialog on the event thread through
	 * invokeAndWait. ISO mode runs the same first steps but ends after writing the image.
	 */
	public void run() {
		if (videoMode) {
			if (UiUtils.isMacOs()) {
				// Total progress units: 700, plus 100 when verifying; off macOS another 100 is
				// added for erasing, so verify and erase together give 900.
				int steps = 700;
				Object param;
				if ((param = options.get("verifyCheck")) != null
						&& param.equals(Boolean.TRUE)) {
					steps += 100; // verify
				}
				progressDialog.setTotal(steps);
			} else {
				int steps = 700;
				Object param;
				if ((param = options.get("verifyCheck")) != null
						&& param.equals(Boolean.TRUE)) {
					steps += 100; // verify
				}
				if ((param = options.get(BurnUtils.ERASE_OPTION)) != null
						&& param.equals(Boolean.TRUE)) {
					steps += 100; // erase
				}
				progressDialog.setTotal(steps);
			}
			boolean success = true;
			progressDialog.setMessage(Messages.get("DVDBurner.Progress",
					Messages.get("DVDBurner.Project")));
			try {
				buildMovie();
			} catch (StdQTException qte) {
				// QuickTime error -2019 returns without a report; other QuickTime errors are
				// reported, and in both cases run stops here.
				if (qte.errorCode() != -2019) {
					ErrorReporter
							.report(qte, Messages
									.get("DVDBurner.Error",
											Messages.get("DVDBurner.Project")));
				}
				return;
			} catch (Throwable t) {
				ErrorReporter.report(t, Messages.get("DVDBurner.Error",
						Messages.get("DVDBurner.Project")));
				success = false;
			}
			if (cancelled)
				return;
			File mpegFile = null;
			if (!success)
				return;

			progressDialog.setMessage(Messages.get("DoneWReturn"));
			// Each stage moves progressOffset to its start milestone, so onProcessOutput's
			// percentages land inside that stage's band.
			progressDialog.setProgress((progressOffset = encodeStartProgress));
			progressDialog.setMessage(Messages.get("DVDBurner.EncodeMovieDVD"));

			mpegFile = encodeToMpeg(movieFile);
			progressDialog.setProgress((progressOffset = encodeEndProgress));
			progressDialog.setMessage(Messages.get("DoneWReturn"));
			log.debug("Setting indeterminate progress...");
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(Messages.get("DVDBurner.CreatingDVDStructure"));

			// The authored DVD directory replaces sourceDir as input for the image and burn steps.
			sourceDir = createDvdStructure(mpegFile);
			progressDialog.setIndeterminate(false);
			progressDialog.setMessage(Messages.get("DoneWReturn"));
			progressDialog.setProgress((progressOffset = burnStartProgress));

			// Off macOS no image is made here, result stays 0, and burnDisc reads the VIDEO_TS
			// folder directly.
			int result = 0;
			if (UiUtils.isMacOs()) {
				result = createIsoImage();
			}
			if (cancelled)
				return;
			if (result != 0) {
				// failed
				try {
					SwingUtilities.invokeAndWait(new WinIsoErrorTask(this));
				} catch (Exception e) {
					log.error(e);
				}
			} else {
				progressDialog.setMessage(Messages.get("DoneWReturn"));
				progressDialog.setMaximum(progressDialog.getTotal());
				progressDialog.setProgress(burnEndProgress);
				result = burnDisc();
				if (cancelled)
					return;
				if (result != 0) {
					try {
						SwingUtilities.invokeAndWait(new WinBurnErrorTask(this));
					} catch (Exception e) {
						log.error(e);
					}
				} else {
					progressDialog.setMessage(Messages.get("DoneWReturn"));
					progressDialog.setIndeterminate(false);
					progressDialog.setProgress(progressDialog.getCount());
					if (UiUtils.isMacOs()) {
						DeviceEntry device = (DeviceEntry) options.get("deviceInfo");
						BurnUtils.prepareDevice(device);
					}

					try {
						SwingUtilities.invokeAndWait(new WinDoneTask(this));
					} catch (Exception e) {
						log.error(e);
					}
				}
			}
		} else {
			// ISO mode uses six hundred units, ending at the burn milestones.
			progressDialog.setTotal(600);

			boolean created = true;
			try {
				buildMovie();
			} catch (Throwable e) {
				// QuickTime error -2019 and failures after a cancel go unreported; any failure
				// skips all later steps.
				if (e instanceof StdQTException) {
					if (((StdQTException) e).errorCode() != -2019) {
						ErrorReporter.report(e, Messages.get(
								"DVDBurner.Error2", Messages.get("DVDBurner.Project")));
					}
				} else {
					// a cancelled movie build is not reported as an error
					if (cancelled == false) {
						ErrorReporter.report(e, Messages.get("DVDBurner.Error2",
								Messages.get("DVDBurner.Project")));
					}
				}
				created = false;
			}
			if (cancelled)
				return;
			File mpegFile = null;
			if (created) {

				progressDialog.setMessage(Messages.get("DoneWReturn"));
				progressDialog.setProgress((progressOffset = encodeStartProgress));
				progressDialog.setMessage(Messages.get("DVDBurner.EncodeMovieDVD"));

				mpegFile = encodeToMpeg(movieFile);

				progressDialog.setProgress((progressOffset = encodeEndProgress));
				progressDialog.setMessage(Messages.get("DoneWReturn"));
				log.debug("Setting indeterminate progress...");
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(Messages.get("DVDBurner.CreatingDVDStructure"));

				sourceDir = createDvdStructure(mpegFile);
				progressDialog.setIndeterminate(false);
				progressDialog.setMessage(Messages.get("DoneWReturn"));
				progressDialog.setProgress((progressOffset = burnStartProgress));

				int result = createIsoImage();

				if (cancelled)
					return;
				if (result != 0) {
					// failed
					try {
						SwingUtilities.invokeAndWait(new IsoErrorTask(this));
					} catch (Exception e) {
						log.error(e);
					}
				} else {
					progressDialog.setMessage(Messages.get("DoneWReturn"));
					progressDialog.setMaximum(progressDialog.getTotal());
					progressDialog.setProgress(progressDialog.getCount());

					try {
						SwingUtilities.invokeAndWait(new DoneTask(this));
					} catch (Exception e) {
						log.error(e);
					}
				}
			}

		}
	}

	/**
	 * Renders the slideshow into the 100 to 200 band. Unless it was cancelled or produced no file,
	 * it then exports the result as DV to a formatmovie path beside the rendered file and keeps
	 * the duration for ffmpeg progress.
	 */
	private void buildMovie() {
		SlideshowBuilder builder = new SlideshowBuilder(movieModel,
				progressDialog);
		builder
				.renderMovie(movieStartProgress,
						movieEndProgress);
		movieFile = builder.getOutputFile();
		if (movieFile != null && !cancelled) {
			String formatmovie = new File(movieFile.getParentFile(), "formatmovie")
					.getAbsolutePath();
			movieFile = builder.exportMovie(movieFile, formatmovie, ExportFormat.DV,
					encodeStartProgress);
			totalFrames = builder.getDuration();
			log.debug("Done building movie");
		}
	}

	/**
	 * Encodes to flatmovie.mpg beside the movie with ffmpeg's ntsc-dvd target, deleting any stale
	 * file first; ffmpeg output goes to onProcessOutput as format 4. Failures are logged, and the
	 * path is returned either way.
	 */
	private File encodeToMpeg(File movieFile) {
		File mpegFile = new File(movieFile.getParentFile(), "flatmovie.mpg");
		if (mpegFile.exists()) {
			mpegFile.delete();
		}

		progressDialog.setStatus(Messages.get("DVDBurner.EncodeingDVDFormat"));
		log.debug("Encoding to mpg2 format: " + mpegFile.getName());
		try {
			// ffmpeg output is parsed in onProcessOutput (format 4)
			String ffmpegExe = new File(UiUtils.getToolsDir(),
					SlideshowBuilder.ffmpegExecutable).getAbsolutePath();
			progressDialog.setMaximum(0);
			String[] ffmpegParameters = new String[] { ffmpegExe, "-i",
					movieFile.getAbsolutePath(), "-target", "ntsc-dvd",
					"-sameq", mpegFile.getAbsolutePath() };
			
			ProcessRunner.run(ffmpegParameters, new StringBuffer(),
					progressDialog, this,
					4, false);
			progressDialog.setMaximum(progressDialog.getTotal());
		} catch (Exception e) {
			ErrorReporter.logError(e);
		}
		return mpegFile;
	}

	/**
	 * Rebuilds a DVD folder beside the MPEG with two dvdauthor runs. With chapters, the title gets
	 * a post command that jumps to chapter 1 when the title ends. Failures are logged and the
	 * folder is returned.
	 */
	private File createDvdStructure(File mpegFile) {
		File dvdDir = new File(mpegFile.getParentFile(), "DVD");
		if (dvdDir.exists()) {
			FileNames.deleteTree(dvdDir);
		}
		progressDialog.setStatus(Messages.get("DVDBurner.CreatingDVDStructureNoElipse"));
		log.debug("Creating DVD Structure: " + dvdDir.getAbsolutePath());
		progressDialog.setMaximum(0);
		progressDialog.setStepCount(100);

		try {
			String dvdauthorExe = new File(UiUtils.getToolsDir(),
					SlideshowBuilder.dvdauthorExecutable).getAbsolutePath();

			// first pass writes the titleset, second pass (-T) writes the table of contents
			progressDialog.setMaximum(1);
			String[] dvdAuthTransferParameters;
			if (useChapters) {
				dvdAuthTransferParameters = new String[] { dvdauthorExe, "-t", "-o",
						dvdDir.getAbsolutePath(), "-v", "ntsc+4:3", "-i",
						"post=jump chapter 1;", "-f", mpegFile.getAbsolutePath() };
			} else {
				dvdAuthTransferParameters = new String[] { dvdauthorExe, "-t", "-o",
						dvdDir.getAbsolutePath(), "-v", "ntsc+4:3", "-f",
						mpegFile.getAbsolutePath() };
			}
			StringBuffer errorOutput = new StringBuffer();
			ProcessRunner.run(dvdAuthTransferParameters,
					errorOutput, progressDialog, null,
					0, false);

			progressDialog.setMaximum(70);
			String[] dvdAuthFinalizeParameters = new String[] { dvdauthorExe, "-o",
					dvdDir.getAbsolutePath(), "-T" };
			ProcessRunner.run(dvdAuthFinalizeParameters, errorOutput,
					progressDialog, null,
					0, false);
			
			progressDialog.setMaximum(progressDialog.getTotal());
		} catch (Exception e) {
			ErrorReporter.logError(e);
		}
		return dvdDir;
	}

	/**
	 * Writes isoFile from sourceDir and returns 0 on success or cancel, nonzero on failure. The
	 * volume label is the sanitised project file name cut to 32 characters, so a 40-character name
	 * keeps its first 32.
	 */
	private int createIsoImage() {
		String imageLabel = FileNames.sanitize(AppContext.instance.getProject()
				.file.getName());
		if (imageLabel.length() > 32) {
			imageLabel = imageLabel.substring(0, 32);
		}
		StringBuffer mkisoStderr;
		int result = 0;

		mkisoStderr = new StringBuffer();
		List parameterList = new ArrayList();
		if (UiUtils.isWindows()) {
			progressDialog.setStatus(Messages.get("CreatingImage"));
			progressDialog.setMessage(Messages.get("CreatingISO"));
			DeviceInfo currentDevice = (DeviceInfo) options.get("deviceInfo");

			try {
				burnerGrabber = BurnUtils.createBurnerGrabber(currentDevice,
						new BurnerEventListener(this));
				burnerGrabber.CollisionDetectionDisabled(true);
				burnerGrabber.setFileTreeLabel(imageLabel);
				// Adds each top-level entry of the DVD folder, so the authored folders sit at the
				// image root.
				File[] sourceFileArray = sourceDir.listFiles();
				for (File src : sourceFileArray) {
					burnerGrabber.addFile(src.getAbsolutePath());
				}

				if (cancelled)
					return 0;

				burnerGrabber.saveTreeToImage(isoFile.getAbsolutePath());

				if (!cancelled) {
					burnerGrabber.resetFileTree();
					burnerGrabber.freeResources();
					return result;
				} else {
					return 0;
				}

			} catch (JStarBurnException jsbEx) {
				ErrorReporter.logError(jsbEx);
				return -1;
			}
		} else {
			progressDialog.setStatus(Messages.get("CreatingImage"));
			progressDialog.setMessage(Messages.get("CreatingISO"));

			// Other systems run mkisofs with DVD-video and UDF layout; its output is parsed as
			// format 1 and its exit code returned.
			File mkisofsFile = new File(UiUtils.getToolsDir(),
					SlideshowBuilder.mkisofsExecutable);

			parameterList.add(mkisofsFile.getAbsolutePath());
			parameterList.add("-V");
			parameterList.add(imageLabel);
			parameterList.add("-dvd-video");
			parameterList.add("-udf");
			parameterList.add("-o");
			parameterList.add(isoFile.getAbsolutePath());
			parameterList.add(sourceDir.getAbsolutePath());

			// grow the dialog by one pixel to force it to lay out again
			JDialog bpDialog = progressDialog.getDialog();
			bpDialog.setSize(bpDialog.getSize().width + 1, bpDialog.getSize().height + 1);

			String[] mkIsoParameters = (String[]) parameterList
					.toArray(new String[parameterList.size()]);
			result = ProcessRunner.run(mkIsoParameters, mkisoStderr, progressDialog,
					null, 1, false);
			
		}
		return result;
	}
	
	/**
	 * Native burn routine from the CDVDDevice library; returns whether the burn succeeded and is
	 * handed a BurnCallback and the logger.
	 */
	private native boolean BurnDVDVideo(String videoRoot, String volumeName,
			String applicationName, String deviceName, long speed, boolean buffer,
			boolean verify, Object callback, Object logger);

	/**
	 * Burns the disc and returns 0 on success or cancel, nonzero on failure. Windows erases first
	 * when asked, then passes sourceDir's VIDEO_TS folder to the native burner at speed 0.
	 * Elsewhere hdiutil burns the ISO, and its -puppetstrings output is parsed as format 3.
	 */
	private int burnDisc() {
		int result = 0;
		if (UiUtils.isWindows()) {
			progressDialog.setMaximum(0);
			DeviceInfo currentDevice = (DeviceInfo) options.get("deviceInfo");
				try {
					burnerGrabber = BurnUtils.createBurnerGrabber(currentDevice,
							new BurnerEventListener(this));

					Object param;
					if ((param = options.get(BurnUtils.ERASE_OPTION)) != null) {
						eraseFirst = (Boolean) param;
					}

					if (eraseFirst) {
						progressDialog.setStatus(Messages.get("ErasingDisc"));
						progressDialog.setMessage(Messages.get("ErasingDisc"));
						// Erasing is its own progress band, so the offset moves up 100 afterwards.
						burnerGrabber.eraseDisc(0);
						progressDialog.setMaximum(0);
						advanceProgress();
					}

					if (cancelled)
						return 0;

					String imageLabel = FileNames.sanitize(AppContext.instance
							.getProject().file.getName());
					if (imageLabel.length() > 32) {
						imageLabel = imageLabel.substring(0, 32);
					}

					boolean success = false;
					try {
						boolean verify = false;
						Object param2;
						if ((param2 = options.get("verifyCheck")) != null
								&& param2.equals(Boolean.TRUE)) {
							verify = true;
						}
						String deviceName = currentDevice.getDeviceName().substring(4);
						success = BurnDVDVideo(this.sourceDir + "\\VIDEO_TS", imageLabel,
								Messages.get("AppName"), deviceName, 0L, false, verify,
								new BurnCallback(this), log);
					} catch (Exception e) {
						ErrorReporter.logError(e);
					}

					if (cancelled)
						return 0;

					// A false result, including one left by an exception caught above, returns -1
					// and leads to the burn error dialog.
					if (success) {
						progressDialog.setMaximum(progressDialog.getTotal());
						burnerGrabber.ejectDisc();
						burnerGrabber.freeResources();
						return result;
					} else {
						return -1;
					}

				} catch (JStarBurnException jsbEx) {
					ErrorReporter.logError(jsbEx);
					return -1;
				}
		} else {
			List parameterList = new ArrayList();
			StringBuffer burnoutput = new StringBuffer();

			progressDialog.setMaximum(0);
			Object param;
			if ((param = options.get(BurnUtils.ERASE_OPTION)) != null) {
				eraseFirst = (Boolean) param;
			}
			DeviceEntry currentDevice = (DeviceEntry) options.get("deviceInfo");
			parameterList.add("hdiutil");
			parameterList.add("burn");
			// Erasing makes the dialog indeterminate and not cancellable; the TrackWrite status in
			// onProcessOutput undoes this.
			if (eraseFirst) {
				parameterList.add("-erase");
				progressDialog.setStatus(Messages.get("ErasingDiscMac"));
				progressDialog.setMessage(Messages.get("ErasingDiscMac"));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
			}
			Object param2;
			if ((param2 = options.get("speedInKbps")) != null && param2 instanceof ArrayList) {
				// drop the trailing unit character of the speed value
				String speed = (String) ((ArrayList) param2).get(1);
				speed = speed.substring(0, speed.length() - 1);
				parameterList.add("-speed");
				parameterList.add(speed);
			}
			Object param3;
			// -noverifyburn is added only when verification is explicitly off; a missing option
			// leaves hdiutil's default.
			if ((param3 = options.get("verifyCheck")) != null
					&& param3.equals(Boolean.FALSE)) {
				parameterList.add("-noverifyburn");
			}
			parameterList.add("-verbose");
			parameterList.add("-puppetstrings");
			parameterList.add("-device");
			parameterList.add(currentDevice.getDeviceId());
			parameterList.add(isoFile.getAbsolutePath());

			String[] mkIsoParameters;
			mkIsoParameters = (String[]) parameterList.toArray(new String[parameterList
					.size()]);
			result = ProcessRunner.run(mkIsoParameters, burnoutput, progressDialog,
					this, 3, false);
			// Exit code 134 counts as success when an erase was requested.
			if (result == 134) {
				if (eraseFirst) {
					result = 0;
				}
			}

			parameterList.clear();
		}
		return result;
	}

	/**
	 * Parses one line of tool output: format 1 is mkisofs, 3 is hdiutil and 4 is ffmpeg, and other
	 * codes are ignored. It is synchronized so that updates from concurrent callers don't
	 * interleave.
	 */
	public final synchronized void onProcessOutput(String processLogOutputLine,
			int format) {
		String value;
		int valueIndex;
		switch (format) {
		case 1:
			String line;
			// Percentage lines: the number before %, such as 45.3 in 45.3% done, is truncated to
			// 45 and passed to setMaximum and setProgress.
			if ((valueIndex = (line = processLogOutputLine.trim()).indexOf('%')) != -1) {
				value = line.substring(0, valueIndex);
				try {
					float floatValue = Float.parseFloat(value);
					progressDialog.setMaximum((int) floatValue);
					progressDialog.setProgress((int) floatValue);
				} catch (NumberFormatException nfe) {
					log.error(nfe);
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Looking for iso size in line: " + line);
				}
				if ((valueIndex = line.indexOf("extents")) >= 0) {
					value = line.substring(line.indexOf('(') + 1, line.lastIndexOf(' '));
					if (log.isDebugEnabled()) {
						log.debug("iso size: " + value);
					}
					try {
						Integer.parseInt(value);
					} catch (NumberFormatException nfe) {
						log.error(nfe);
					}
				}
			}

			break;
		case 3:
			String trimmedValue = processLogOutputLine.trim();
			if (log.isDebugEnabled()) {
				log.debug(trimmedValue);
			}
			// A status change is acted on once. TrackWrite and Verifying each advance the offset
			// by 100, so from run's 500 writing moves it to 600 and verifying to 700.
			if (trimmedValue.startsWith("DRStatusStateKey")) {
				String writeMessage = trimmedValue.substring(trimmedValue.indexOf(':') + 1);
				String newStatus = writeMessage.trim();
				if (lastStatus.contentEquals(newStatus) == false) {
					if (newStatus.contentEquals("DRStatusStateTrackWrite")) {
						if (eraseFirst) {
							progressDialog.setMessage(Messages.get("DoneWReturn"));
							progressDialog.setIndeterminate(false);
							progressDialog.setCancelable(true);
						}
						progressDialog.setStatus(Messages.get("WritingDVD"));
						progressDialog.setMessage(Messages.get("WritingDVD"));
						advanceProgress();
						progressDialog.setMaximum(0);
						lastStatus = newStatus;
					} else if (newStatus.contentEquals("DRStatusStateSessionClose")) {
						progressDialog.setMessage(Messages.get("DoneWReturn"));
						progressDialog.setStatus(Messages.get("CloseSession"));
						progressDialog.setMessage(Messages.get("CloseSession"));
						lastStatus = newStatus;
					} else if (newStatus.contentEquals("DRStatusStateVerifying")) {
						progressDialog.setMessage(Messages.get("DoneWReturn"));
						progressDialog.setStatus(Messages.get("VerifyDisc"));
						progressDialog.setMessage(Messages.get("VerifyDisc"));
						advanceProgress();
						progressDialog.setMaximum(0);
						lastStatus = newStatus;
					}
				}
			}
			// Overall progress is the percentage plus progressOffset: PERCENT:42.5 during writing
			// at offset 600 gives 642. It is applied only when it exceeds the dialog's step count.
			if (trimmedValue.startsWith("PERCENT")) {
				String percentComplete = trimmedValue.substring(trimmedValue.indexOf(':') + 1);
				try {
					Double percent = Double.valueOf(percentComplete);
					if (log.isDebugEnabled()) {
						log.debug("Percent Complete: " + percent);
					}
					if (percent.intValue() > progressDialog.getProgress()) {
						progressDialog.setMaximum(percent.intValue());
					}
					Double overallPercent = new Double(percent.doubleValue()
							+ progressOffset);
					if (log.isDebugEnabled()) {
						log.debug("Overall Percent Complete: " + overallPercent);
					}
					if (overallPercent > progressDialog.getStepCount()) {
						progressDialog.setProgress(overallPercent.intValue());
					}
				} catch (NumberFormatException nfe) {
					log.error(nfe);
				}
			}
			break;
		case 4:
			// ffmpeg progress lines start with "frame" and carry "time=<seconds> "
			String ffmpegOutputValue;
			// Progress is time divided by totalFrames, times 100, plus the offset; time=30.0 with
			// a value of 120 gives 25, so progress is 325 during encoding.
			if ((ffmpegOutputValue = processLogOutputLine.trim()).startsWith("frame")) {
				value = ffmpegOutputValue.substring(ffmpegOutputValue.indexOf("time=")
						+ 5);
				String time = value.substring(0, value.indexOf(' '));
				try {
					float floatValue = Float.parseFloat(time);

					int percent = Math.round(floatValue / (float) totalFrames * 100);
					log.debug("mpeg encoding progress: " + percent);
					progressDialog.setMaximum(percent);
					progressDialog.setProgress((progressOffset + percent));
				} catch (NumberFormatException nfe) {
					log.error(nfe);
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Called by the dialog: flags the run, stops the background task and starts CancelTask on a
	 * new thread without waiting for it.
	 */
	public final void cancel(CancelEvent argCancelEvent) {
		cancelled = true;
		currentBurner.stop();
		CancelTask cancelThread = new CancelTask(this);
		new Thread(cancelThread).start();
	}

	static Logger log = Logger.getLogger(DVDBurner.class);

	/**
	 * Moves the offset into the next hundred-unit band; called once for each erase, write or
	 * verify phase.
	 */
	protected final void advanceProgress() {
		progressOffset += 100;
	}
}
