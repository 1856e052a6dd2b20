/*
 * Renders the pages of the open project into high-resolution image files (JPEG, PNG, or one
 * multi-page PDF) on a background worker, can pack them into a zip, and for every export type
 * other than JPEG also uploads them to a print-services site. doNonUILogic drives the sequence: it
 * builds the page list and shows a progress dialog. For non-JPEG exports it then fetches a job id
 * and SSH credentials over HTTP, connects the uploader, uploads thumbnails, opens the web editor
 * in a browser, and queues each hi-res page for upload as soon as it is rendered. doUIUpdateLogic
 * reports the outcome and calls cleanupProcess. The cancel listener, the two upload listeners and
 * the render loop share the canceled and successful flags, the progress dialog and the uploader.
 */
package com.gallarel.renderer;

import com.jscape.inet.ftp.FtpAdapter;
import com.jscape.inet.ftp.FtpProgressEvent;
import com.jscape.inet.ftp.FtpUploadEvent;
import com.jscape.inet.sftp.events.SftpAdapter;
import com.jscape.inet.sftp.events.SftpProgressEvent;
import com.jscape.inet.sftp.events.SftpUploadEvent;
import com.jscape.inet.ssh.util.SshParameters;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.gallarel.dlog.CancelEvent;
import com.gallarel.dlog.CancelListener;
import com.gallarel.dlog.DialogHeaderPanel;
import com.gallarel.dlog.ProgressDialog;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectUtils;
import com.gallarel.net.Cookie;
import com.gallarel.net.ListCookieHandler;
import com.gallarel.net.SftpUpload;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.MemoryUtil;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.graphics.GraphicsUtilities;

/**
 * Background export worker; subclasses can change behaviour through the protected hooks
 * userCanceled, doPostProcessing, getHiResRemoteDir and updateHiResOverallProgress.
 */
public class ExportJpegImagesWorker extends SwingWorkerVariant {
    /**
     * Created in doNonUILogic; cleanupProcess disposes it and sets it back to null.
     */
    protected ProgressDialog progressDialog;
    protected File outputDir;
    /**
     * When true, each rendered file is copied into zipFile and the loose file is deleted.
     */
    protected boolean bZipFiles;
    protected File zipFile;

    /**
     * PDF collects every page into a single document instead of writing one file per page.
     */
    public enum ImageType {
        JPG, PNG, PDF
    };
    /**
     * The ordinal of the chosen constant is sent as the prod parameter to the web editor, so
     * reordering these constants changes the value the server receives.
     */
    public enum ExportType {
        JPEG, MOVIE, PHOTOBOOK, CALENDAR, PRINTSERVICE, TRADINGCARD, GREETINGCARD, POSTCARD, 
        TRIFOLDCARD, ISO, DVD, INTERACTIVE, INTERACTIVE_ISO, JOURNAL, RIVETBOUND, BOARDBOOK
    };

    private String baseUrl;
    /**
     * One-based page numbers into the canvas's slideshow pages, where -1 marks a blank placeholder
     * slot; null means every album page is exported.
     */
    private int [] pageOrder;
    public ImageType imageType = ImageType.JPG;
    /**
     * Export resolution in dots per inch; the five-argument constructor sets it to 300.
     */
    protected int resolution;
    /**
     * JPEG quality passed to saveJPEGImage; the map constructor falls back to 0.75 when no value
     * is given.
     */
    protected float compression;

    protected MainDialog app;
    protected AppCommander commander;
    public ExportType exportType;
    protected Map<?,?> map;

    /**
     * Crop margins in pixels at the export resolution; they stay 0 unless the map constructor
     * finds Float values for them.
     */
    protected int topCropMargin = 0;
    protected int leftCropMargin = 0;
    protected int bottomCropMargin = 0;
    protected int rightCropMargin = 0;

    /**
     * Holds the thumbnail files while they are being uploaded; it is cleared once they are on the
     * server.
     */
    protected List<File> exportedFiles;
    /**
     * Written by the cancel listener on the event thread and read by the worker's loops, which is
     * why it is volatile.
     */
    protected volatile boolean canceled = false;
    protected boolean successful;
    /**
     * Returned by the job web service; by default it is also the remote directory for hi-res
     * uploads.
     */
    protected String jobid;
    /**
     * One uploader object that handles both transports; useSSH chooses SSH or FTP when it is
     * created.
     */
    protected SftpUpload sftp;
    private SftpUploadProgressListener sftpListener;
    private FtpUploadProgressListener ftpListener;
    protected SshParameters sshParameters;

    /**
     * Created lazily when the first PDF page is written, sized to that page, and closed after the
     * render loop or on failure.
     */
    protected Document pdfDocument = null;
    protected PdfWriter pdfWriter = null;

    /**
     * Static, so this setting is shared by every export worker.
     */
    protected static boolean useSSH = true;
    /**
     * These icons are filled by ResourceInjector in the constructor; until then they are null.
     */
    @InjectedResource(key="Header_image") private ImageIcon headerImage;
    @InjectedResource(key="Header_book") private ImageIcon headerBook;
    @InjectedResource(key="Header_card") private ImageIcon headerCard;
    @InjectedResource(key="Header_proPrint") protected ImageIcon proPrintIcon;
    @InjectedResource(key="Header_calendar") private ImageIcon headerCalendar;
    @InjectedResource(key="Header_jpegSucess") protected ImageIcon jpegSuccess;

    protected static final Logger logger = Logger.getLogger( ExportJpegImagesWorker.class );

    /**
     * Delegates the shared setup and then adds the explicit page order, resolution and quality;
     * map stays null with this constructor.
     */
    public ExportJpegImagesWorker(Component parentComponent,
            File outputDir,
            int [] pageOrder,
            int resolution,
            boolean bZipFiles,
            String baseUrl,
            float compression,
            ExportType exportType) {
        this(parentComponent, outputDir, bZipFiles, baseUrl, exportType);
        this.pageOrder = pageOrder;
        this.resolution = resolution;
        this.compression = compression;
    }

    /**
     * Gets the main dialog and commander from Builder, so Builder.mainDialog must already exist.
     * It also fixes the resolution at 300 until another constructor overrides it.
     */
    public ExportJpegImagesWorker(Component parentComponent,
            File outputDir,
            boolean bZipFiles,
            String baseUrl,
            ExportType exportType) {
        super(parentComponent);

        this.outputDir = outputDir;
        this.bZipFiles = bZipFiles;
        this.baseUrl = baseUrl;
        this.resolution = 300;
        this.exportType = exportType;

        app = Builder.mainDialog;
        commander = Builder.mainDialog.getCommander();
        exportedFiles = new ArrayList<File>();
        // Fills the @InjectedResource header icons from the "images" resource group; without this
        // call the icon chosen in doNonUILogic would be null.
        ResourceInjector.get("images").inject(true, this);
    }

    /**
     * The keys "OutputDir", "zip", "URL", "ExportType" and "Resolution" are read unconditionally.
     * A missing "zip" or "Resolution" value fails with a NullPointerException when it is unboxed.
     */
    public ExportJpegImagesWorker(Component parentComponent, Map<?,?> map) {
        this(parentComponent, (File) map.get("OutputDir"), ((Boolean) map.get("zip")).booleanValue(),
                (String) map.get("URL"), (ExportType) map.get("ExportType")); 

        pageOrder = (int []) map.get("PageOrder");
        resolution = ((Integer) map.get("Resolution")).intValue();

        if(map.get("Compression") != null) {
            compression = ((Float) map.get("Compression")).floatValue();
        } else {
            compression = 0.75f;
        }

        // A missing or true JpegRadioButton selects JPG and false selects PNG; a true
        // PDFRadioButton below then overrides either choice.
        Boolean jpegButton = (Boolean) map.get("JpegRadioButton");

        if( (jpegButton == null) || (jpegButton.equals(Boolean.TRUE) ) ) {
            this.imageType = ImageType.JPG;
        } else {
            this.imageType = ImageType.PNG;
        }

        Boolean pdfButton = (Boolean) map.get("PDFRadioButton");

        if ( (pdfButton != null) && (pdfButton.equals(Boolean.TRUE) ) ) {
            this.imageType = ImageType.PDF;
        }

        // Each margin is the map value multiplied by resolution and truncated, for example 0.125
        // at 300 dpi gives 37 pixels; values that are not Float are ignored.
        Object topMargin = map.get("topCropMargin");
        if(topMargin != null && topMargin instanceof Float) {
            this.topCropMargin = (int) (resolution * ((Float) topMargin).floatValue());
        }
        Object leftMargin = map.get("leftCropMargin");
        if(leftMargin != null && leftMargin instanceof Float) {
            this.leftCropMargin = (int) (resolution * ((Float) leftMargin).floatValue());
        }
        Object bottomMargin = map.get("bottomCropMargin");
        if(bottomMargin != null && bottomMargin instanceof Float) {
            this.bottomCropMargin = (int) (resolution * ((Float) bottomMargin).floatValue());
        }
        Object rightMargin = map.get("rightCropMargin");
        if(rightMargin != null && rightMargin instanceof Float) {
            this.rightCropMargin = (int) (resolution * ((Float) rightMargin).floatValue());
        }

        // Kept for launchWebEditor and createFileName, which read the cover, spine and calendar
        // options from it.
        this.map = map;
    }

    @Override
    protected void doNonUILogic() {
        // The max print size is divided by 300 and then scaled to the export resolution, for
        // example a width of 3600 at 150 dpi gives round(3600 / 300 * 150) = 1800 pixels.
        Dimension d = ProjectDefines.getMaxPrintSize(); // always use the max print size
        int jpegWidth = Math.round(d.width / 300f * resolution);
        int jpegHeight = Math.round(d.height / 300f * resolution);

        // Thumbnails default to 150x200 for portrait projects and switch to 200x150 for landscape
        // or 200x200 for square.
        int thumbWidth = 150;
        int thumbHeight = 200;

        double aspectRatio = ProjectDefines.getAspectRatio();

        if(aspectRatio > 1) {
            // Landscape
            thumbWidth = 200;
            thumbHeight = 150;
        } else if(aspectRatio == 1) {
            // Square
            thumbWidth = 200;
            thumbHeight = 200;
        }

        // Get the list of pages to export: the selected page order, or all album pages.
        List<?> pages = buildPageList();
        // Null means the page lookup failed and buildPageList has already reported the error, so
        // the export stops before any dialog is shown.
        if (pages == null) {
            return;
        }
        // The total object count becomes the maximum of the dialog's current-page bar in
        // renderHiRes.
        int pageObjects = countObjects(pages);

        // Need the project file name without the extension.
        String projectFileName = FileUtils.getFileNameExtensionRemoved(commander.projectFile.getName());

        // strip the bundle extension as well, if present
        if (projectFileName.endsWith(Res.get("supported.bundle_ext"))) {
            // Removes a second extension, so both the project file extension and the bundle
            // extension are stripped from the base name.
            projectFileName = FileUtils.getFileNameExtensionRemoved(projectFileName);
        }

        ImageIcon icon;
        // PHOTOBOOK and JOURNAL share the book header and the three card types share the card
        // header; every other non-JPEG, non-calendar type falls through to the pro-print icon.
        switch (exportType) {
        case JPEG:
            icon = headerImage;
            break;
        case PHOTOBOOK:
        case JOURNAL:
            icon = headerBook;
            break;
        case TRADINGCARD:
        case GREETINGCARD:
        case POSTCARD:
            icon = headerCard;
            break;
        case CALENDAR:
            icon = headerCalendar;
            break;
        default:
            icon = proPrintIcon;
            break;
        }

        String text = new StringBuilder()
            .append("Exporting ")
            .append(Res.get("Common.Project"))
            .append(" - ")
            .append(projectFileName)
            .toString();

        DialogHeaderPanel header = new DialogHeaderPanel(
                text,
                "This can be a lengthy process depending on the number of elements on each page and the number of pages to render. Please be patient.",
                icon);

        progressDialog = new ProgressDialog(app.getFrame(), text, header, true);
        // Acts only while the worker thread is still alive. It detaches whichever upload listener
        // is attached so no more progress reaches the dialog, runs the userCanceled hook, and then
        // interrupts the worker to break out of waitTilDone.
        progressDialog.addCancelListener(new CancelListener() {
            public final void cancelRequest(CancelEvent evt) {
                canceled = true;
                successful = false;
                Thread thread = getThread();
                if (thread != null && thread.isAlive()) {
                    if (sftpListener != null) {
                        sftp.removeSftpListener(sftpListener);
                        sftpListener = null;
                    } else if (ftpListener != null) {
                        sftp.removeSftpListener(ftpListener);
                        ftpListener = null;
                    }
                    userCanceled();
                    thread.interrupt();
                }
            }
        });

        // Show the progress dialog on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                progressDialog.setVisible(true);
            }
        });

        // The cookie handler must be installed before the job request, because HttpURLConnection
        // stores response cookies through the default CookieHandler and findSessionId reads the
        // session cookie from it later.
        if (exportType != ExportType.JPEG) {
            try {
                setupCookieHandler();
                jobid = getJobID();
            } catch (UnknownHostException uhe) {
                showInternetError(uhe);
            } catch (Throwable t) {
                ErrorHandler.handleError(t);
            }

            // A null job id means the job request failed and the error has already been shown, so
            // nothing is rendered or uploaded.
            if (jobid == null) {
                return;
            }
        }

        // connect to ftp or ssh server
        if (exportType != ExportType.JPEG) {
            // An uploader that is already set is reused. A new one takes the sshParameters filled
            // in by getJobID and gets the listener that matches the useSSH transport.
            if (sftp == null) {
                sftp = new SftpUpload(sshParameters, useSSH);
                sftp.connect();
                if (useSSH) {
                    sftpListener = new SftpUploadProgressListener();
                    sftp.addSftpListener(sftpListener);
                } else {
                    ftpListener = new FtpUploadProgressListener();
                    sftp.addSftpListener(ftpListener);
                }
            }
            // Returns false on cancel or on a failed thumbnail upload, and in that case no hi-res
            // page is rendered.
            if (!uploadThumbnails(pages, thumbWidth, thumbHeight, projectFileName)) {
                return;
            }
            // The count matches the number of enqueue calls that follow: renderHiRes enqueues one
            // file per page, while uploadThumbnails set it to 1 for its single batch.
            sftp.setCount(pages.size());
        } else {
            // For JPEG export the overall bar counts rendered pages through
            // updateHiResOverallProgress; for uploads the upload listeners advance it instead.
            progressDialog.setOverallMaximum(pages.size());
        }

        // Render high resolution pages.
        logger.debug("Starting hi-res rendering process...");
        renderHiRes(pageObjects, pages, jpegWidth, jpegHeight, projectFileName);

        if (exportType != ExportType.JPEG) {
            try {
                // wait for upload to finish
                sftp.waitTilDone();
                sftp.disconnect();
            } catch (InterruptedException ie) {
                //nothing to do if interrupted
            }
        }
    }

    @Override
    protected void doUIUpdateLogic() {
        if(!canceled) {
            if(exportType == ExportType.JPEG) {
                if(successful) {
                    JOptionPane.showMessageDialog(app.getFrame(), Res.get("AlbumExportSuccessMsg") + " "
                            + outputDir.getAbsolutePath(), Res.get("Success"), JOptionPane.PLAIN_MESSAGE, null);
                }
            } else if(sftp != null && sftp.getStatus() == SftpUpload.STATUS.IDLE) {
                JOptionPane.showMessageDialog(app.getFrame(), Res.get("AlbumUploadSuccessMsg"),
                        Res.get("AlbumUploadTitle"), JOptionPane.PLAIN_MESSAGE, null);
                // The post-processing hook runs only after a successful upload, never after a JPEG
                // export.
                doPostProcessing();
            }
        }
        cleanupProcess();
    }	

    /**
     * Hook called by the cancel listener before the worker thread is interrupted; it does nothing
     * here.
     */
    protected void userCanceled() {
    }

    /**
     * Hook run after the upload success message; it does nothing here.
     */
    protected void doPostProcessing() {
    }

    /**
     * The list mixes Page objects with Integer -1 placeholders. For example, pageOrder {1, -1, 3}
     * gives slideshow page 0, a placeholder, and slideshow page 2, because the numbers are
     * one-based.
     */
    protected List<?> buildPageList() {
        List pages = null;

        try {		
            if(pageOrder == null) {
                pages = commander.getAlbumPages();
            } else {
                pages = new ArrayList<Object>();
                for(int i = 0; i < pageOrder.length; i++) {
                    if(pageOrder[i] != -1) {
                        pages.add(app.getCanvas().getSlideShowPage(pageOrder[i] - 1));
                    } else {
                        pages.add(Integer.valueOf(pageOrder[i]));
                    }
                }
            }
        } catch(Exception e) {
            // Any lookup error is reported here, and the list built so far, or null, is returned.
            ErrorHandler.handleError(e);
        }

        return pages;
    }

    /**
     * Each Page adds its object count and each placeholder adds 1, so pages holding 4 and 2
     * objects plus one placeholder give 7.
     */
    protected int countObjects(List<?> pages) {
        int pageObjects = 0;
        Iterator<?> it = pages.iterator();

        while(it.hasNext()) {
            Object obj = it.next();

            if(obj instanceof Page) {
                Page page = (Page) obj;
                pageObjects += page.getPageObjects().size();
            } else if(obj instanceof Integer) {
                pageObjects += 1;
            }
        }
        return pageObjects;
    }

    /**
     * Creates a thumbnail for each page, uploads the thumbnails and then
     * opens the web editor.
     * 
     * @return false if the process was canceled or the upload failed
     */
    private boolean uploadThumbnails(List<?> pages, int thumbWidth, int thumbHeight, String projectFileName) {
        logger.debug("Starting thumbnail creation/upload...");
        progressDialog.setCurrentLabel("Creating page thumbnails...");
        progressDialog.echoOutput("Preparing page thumbnails print services website...\n");
        progressDialog.setCurrentMaximum(pages.size());

        // Each page's thumbnail is read from the image file named by its "pageimage" property
        // inside the project object folder.
        ProjectUtils projUtils = Builder.mainDialog.getCommander().project.projUtils;

        for(int i = 0; i < pages.size() && !canceled; i++) {
            Object object = pages.get(i);
            BufferedImage thumb = null;

            if(object instanceof Page) {
                Page page = (Page) object;
                String pageImage = page.getPropertyValue("pageimage");
                File imageFile = new File(projUtils.getProjectObjectFolder(), pageImage);

                try {
                    thumb = ImageToolKit.getThumbnail(imageFile.getAbsolutePath(), thumbWidth, thumbHeight);
                } catch (Exception e) {
                    ErrorHandler.handleError(e);
                    cleanupProcess();
                    // A thumbnail failure disposes the dialog here, and false stops doNonUILogic
                    // before any hi-res rendering.
                    return false;
                }
            } else {
                // Placeholders get a blank image instead, which is white except for PNG exports,
                // where it is transparent.
                thumb = createBlankImage(thumbWidth, thumbHeight);
            }

            if(thumb != null) {
                // Thumbnails are named by list index, so they use the cover and padding rules of
                // the index-based createFileName.
                String thumbFileName = createFileName(projectFileName, i, true);
                File thumbFile = new File(outputDir, thumbFileName);
                if(logger.isDebugEnabled()) {
                    logger.debug("Writing out thumbnail: " + thumbFile.getAbsolutePath());
                }
                progressDialog.echoOutput("Writing out thumbnail: " + thumbFile.getName() + "\n");
                ImageToolKit.saveJPEGImageDefaultQuality(thumb, thumbFile.getAbsolutePath());
                exportedFiles.add(thumbFile);
                thumb.flush();
            }

            // The value lags one step behind the loop index; the call after the loop sets the bar
            // to full.
            progressDialog.setCurrentValue(i);
        }

        progressDialog.setCurrentValue(pages.size());

        // Only the file names are queued; enqueue is given outputDir as the local folder to read
        // them from.
        ArrayList<String> results = new ArrayList<String>();
        for (File file : exportedFiles) {
            results.add(file.getName());
        }

        progressDialog.setOverallLabel("Uploading page thumbnail images...", "");
        progressDialog.setOverallMaximum(exportedFiles.size());
        progressDialog.setOverallValue(0);
        // The whole thumbnail set is a single enqueue call, so the count is 1.
        sftp.setCount(1);
        sftp.enqueue(Collections.enumeration(results), jobid, outputDir);
        try {
            logger.debug("waiting till thumbnails are uploaded...");
            sftp.waitTilDone();
        } catch (InterruptedException e) {
            // nothing to do if we get interrupted
        }

        // Once the batch has finished the uploader must still be RUNNING; any other status means
        // the transfer stopped, so the export is abandoned.
        if(canceled || sftp.getStatus() != SftpUpload.STATUS.RUNNING) {
            return false;
        }

        // The thumbnail files stay on disk; only the list is emptied.
        exportedFiles.clear();
        logger.debug("Finished thumbnail creation/upload...");
        progressDialog.echoOutput("Thumbnail creation/upload...Done\n");
        progressDialog.setOverallLabel("", "Uploading: ");

        // The web editor is opened only after every thumbnail has reached the server.
        launchWebEditor(pages);

        return true;
    }

    /**
     * Builds the editor URL by appending query parameters to baseUrl, so baseUrl must not already
     * carry a query string. The session id comes from the cookie captured by the job request, and
     * the product code is the ordinal of exportType.
     */
    protected void launchWebEditor(List<?> pages) {
        logger.debug("Upload was OK, open browser...");

        String sessionURL = baseUrl;
        sessionURL = sessionURL.concat("?PHPSESSID=" + findSessionId());
        sessionURL = sessionURL.concat("&jobid=" + jobid);
        sessionURL = sessionURL.concat("&prod=" + exportType.ordinal());

        String bv = Res.get("BuilderVersion");
        // Only the first character of the builder version is sent.
        String bvMajor = bv.substring(0, 1); // get major version number only

        sessionURL = sessionURL.concat("&v=" + bvMajor);

        if( (exportType == ExportType.PHOTOBOOK) || (exportType == ExportType.JOURNAL) ) {
            // This option must be present in the map for book and journal exports, because it is
            // unboxed without a null check.
            Boolean photoRadioButton = (Boolean) map.get("PhotoRadioButton");
            boolean isPhotoRadioButton = photoRadioButton.booleanValue();

            if(isPhotoRadioButton) {
                sessionURL = sessionURL.concat("&cover=p");
            } else {
                sessionURL = sessionURL.concat("&cover=n");
            }

            // A photo cover uses the first and last pages as covers, so they are not counted: 22
            // pages give pages=20, while a non-photo cover sends all 22.
            int printServicePages = 0;

            if(!isPhotoRadioButton) {
                printServicePages = pages.size();
            } else {
                printServicePages = pages.size() - 2;
            }

            sessionURL = sessionURL.concat("&pages=" + printServicePages);

            if(isPhotoRadioButton) {
                // The album's own cover setting can make this a photo cover after the wizard took
                // the non-photo pages, which ask no spine options: then there is no spine text.
                boolean noSpineText = !Boolean.FALSE.equals(map.get("NoSpineText"));
                if(!noSpineText) {
                    String spineText = (String) map.get("SpineText");
                    try {
                        // The spine text is URL-encoded as UTF-8 so that spaces and symbols
                        // survive in the query string.
                        sessionURL = sessionURL.concat("&spinetext=" + URLEncoder.encode(spineText, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        logger.error(e);
                    }
                }

                // Colors are sent as the hex of the full ARGB int, alpha included, so the white
                // default is sent as FFFFFFFF and black as FF000000.
                int spineColor = Color.WHITE.getRGB();
                Object tempObject = map.get("SpineColor");

                if(tempObject != null) {
                    spineColor = ((Integer) tempObject).intValue();
                }

                sessionURL = sessionURL.concat("&spinecolor=" + Integer.toHexString(spineColor).toUpperCase());

                boolean isWhiteSpineText = Boolean.TRUE.equals(map.get("SpineWhiteText"));

                int spineTextColor = Color.BLACK.getRGB();

                if(isWhiteSpineText) {
                    spineTextColor = Color.WHITE.getRGB();
                }

                sessionURL = sessionURL.concat("&spinetextcolor=" + Integer.toHexString(spineTextColor).toUpperCase());
            } else {
                // Without a photo cover, both spine colors are sent as white.
                sessionURL = sessionURL.concat("&spinecolor=" + Integer.toHexString(Color.WHITE.getRGB()).toUpperCase());
                sessionURL = sessionURL.concat("&spinetextcolor=" + Integer.toHexString(Color.WHITE.getRGB()).toUpperCase());
            }
        } else if(exportType == ExportType.CALENDAR) {
            sessionURL = sessionURL.concat("&pages=" + pages.size());

            // This flag must be present for calendars; true means one page per month and false
            // means two.
            boolean calendar1PageOption = ((Boolean) map.get("Calendar_1PageOption")).booleanValue();

            int pagesPerMonth = 1;

            if(!calendar1PageOption) {
                pagesPerMonth = 2;
            }

            sessionURL = sessionURL.concat("&pagespermonth=" + pagesPerMonth);
        }

        sessionURL = sessionURL.concat("&" + getAppParam());

        logger.debug("sessionURL= " + sessionURL);

        WebApp.launchWebPage(sessionURL);

        // Resets the overall bar so the upload listener counts the hi-res uploads from zero.
        progressDialog.setOverallValue(0);
    }

    /**
     * Renders each page into a high resolution image and writes it out as
     * JPEG, PNG or PDF. For print services the files are queued for upload.
     * 
     * @param pageObjects
     * @param pages
     *        List of Page objects to be rendered.
     * @param jpegWidth
     * @param jpegHeight
     * @param projectFileName
     * 		  Project file name without the extension.
     */
    protected void renderHiRes(int pageObjects, List<?> pages, int jpegWidth, int jpegHeight, String projectFileName) {
        ZipOutputStream out = null;
        FileOutputStream pdfOut = null;

        // The zip file is named after the project base name plus the configured zip extension and
        // is placed in outputDir.
        if(bZipFiles) {
            zipFile = new File(outputDir, projectFileName
                    + Res.get("AlbumExportZipExtension"));
            try {
                out = new ZipOutputStream(new FileOutputStream(zipFile));
                out.setLevel(Deflater.BEST_COMPRESSION);
            } catch(IOException e) {
                // The progress dialog is hidden first so that the error message is not covered by
                // it.
                if(progressDialog.isVisible()) {
                    progressDialog.setVisible(false);
                }

                String msg = new StringBuilder()
                .append("Unable to create the ")
                .append(Res.get("Common.project"))
                .append(" zip file: ")
                .append(this.zipFile.getAbsolutePath())
                .append("\nPlease make sure that you can write to the selected directory.")
                .toString();
                ErrorHandler.handleError(msg, app.getFrame());
                return;
            }
        }

        // The current bar spans every page object across all pages; renderPageForPrint receives
        // the dialog so it can advance the bar while it draws.
        progressDialog.setCurrentValue(0);
        progressDialog.setCurrentMaximum(pageObjects);
        // Starts as true; every failure path below sets it to false.
        successful = true;
        BufferedImage jpeg = null;

        // Go through each page, draw the contents to a BufferedImage
        // and write it out or queue it for upload.
        for(int i = 0; i < pages.size() && !canceled; i++) {
            MemoryUtil.gc();

            boolean cancelProject = false;

            // One canvas is reused for every page and cleared between pages, so only the first
            // page allocates a full-size image.
            if(jpeg == null) {
                jpeg = createBlankImage(jpegWidth, jpegHeight);
            } else {
                clearBlankImage(jpeg);
            }

            Graphics2D g2d = jpeg.createGraphics();
            g2d.setClip(0, 0, jpeg.getWidth(), jpeg.getHeight());
            String pageFileName = null;
            Object object = pages.get(i);

            if(object instanceof Page) {
                Page page = (Page) object;

                try {
                    app.getCanvas().renderPageForPrint(g2d, page, progressDialog);
                    // After the last page is rendered the current bar is forced to its maximum.
                    if(i+1 == pages.size()) {
                        progressDialog.setCurrentValue(pageObjects);
                    }

                    // Only JPEG exports name rendered pages by their page name; placeholders and
                    // other export types fall back to index-based names below.
                    if (exportType == ExportType.JPEG) {
                        //derive our filename from the page name
                        pageFileName = createFileName(projectFileName, i, page);
                    }

                } catch(RenderException e) {
                    successful = false;
                    // A RenderException whose message is exactly "canceled" is treated as a user
                    // cancel and ends the loop without an error dialog.
                    if (e.getMessage().equals("canceled")) {
                        g2d.dispose();
                        jpeg.flush(); jpeg = null;
                        break;
                    }
                    ErrorHandler.handleError(e, "Render page error", app.getFrame());
                    // Other render errors are reported, and the loop stops after the graphics
                    // context is disposed.
                    cancelProject = true;
                } catch(OutOfMemoryError ex) {
                    successful = false;
                    ErrorHandler.handleError(ex, Res.get("MsgExportMemoryLow"), app.getFrame());
                    g2d.dispose();
                    jpeg.flush(); jpeg = null;
                    break;
                } catch(Throwable t) {
                    successful = false;
                    ErrorHandler.handleError(t, "Exporting pages as images error", app.getFrame());
                    g2d.dispose();
                    jpeg.flush(); jpeg = null;
                    break;
                }
            }

            g2d.dispose();

            if(cancelProject) {
                break;
            }

            if (pageFileName == null) {
                //derive our filename from the page number
                pageFileName = createFileName(projectFileName, i, false);
            }

            File jpegFile = new File(outputDir, pageFileName);

            // if the crop margins have been set then get the subimage
            BufferedImage croppedJpeg = jpeg;
            // getSubimage shares pixels with the full canvas, so no copy is made. For example, a
            // 3600x2400 page with every margin at 37 becomes 3526x2326 starting at (37, 37).
            if(this.topCropMargin > 0 || this.leftCropMargin > 0 ||
               this.bottomCropMargin > 0 || this.rightCropMargin > 0) {
                croppedJpeg = jpeg.getSubimage(leftCropMargin, topCropMargin,
                                               jpeg.getWidth() - (leftCropMargin + rightCropMargin),
                                               jpeg.getHeight() - (topCropMargin + bottomCropMargin));
            }

            if(logger.isDebugEnabled()) {
                logger.debug("Writing out image: " + jpegFile.getAbsolutePath());
            }

            switch(this.imageType) {
            case JPG:

                try {
                    ImageToolKit.saveJPEGImage(croppedJpeg, jpegFile.getAbsolutePath(), compression, this.resolution, resolution);
                } catch (Exception e) {
                    // A failed JPEG write is reported, and the loop still goes on to the next
                    // page.
                    ErrorHandler.handleError(e);
                }

                break;

            case PNG:
                ImageToolKit.savePngImage(croppedJpeg, jpegFile.getAbsolutePath());
                break;

            // Every page goes into one PDF. The first page creates the document, sized to that
            // page and written to that page's file; later pages are appended to it.
            case PDF:
                File tempJpegFile = null;
                try {
                    // Converts pixels to 72-dpi points, for example 3600 pixels at 300 dpi give
                    // round(3600 / 300 * 72) = 864 points.
                    int pdfWidth = Math.round(croppedJpeg.getWidth() / (float) resolution * 72f); // PDF images are sent in at 72dpi
                    int pdfHeight = Math.round(croppedJpeg.getHeight() / (float) resolution * 72f);

                    if(pdfDocument == null) {
                        Rectangle rect = new Rectangle(0, 0, pdfWidth, pdfHeight);
                        pdfDocument = new Document(rect);
                        pdfWriter = PdfWriter.getInstance(pdfDocument, pdfOut = new FileOutputStream(jpegFile));
                        pdfDocument.open();
                    }

                    // The page is first written as a temporary JPEG and then loaded into the PDF
                    // from that file's URL.
                    tempJpegFile = new File(FileUtils.generateFilename(FileUtils.getTempDir(), ".jpg"));
                    ImageToolKit.saveJPEGImage(croppedJpeg, tempJpegFile.getAbsolutePath(), this.compression);

                    Image jpegImage = Image.getInstance(tempJpegFile.toURI().toURL());

                    // Scale the image from the export resolution down to 72dpi.
                    jpegImage.scalePercent(7200f / resolution);

                    // Center the image.
                    float x = (pdfWidth - jpegImage.getScaledWidth()) / 2;
                    float y = (pdfHeight - jpegImage.getScaledHeight()) / 2;
                    jpegImage.setAbsolutePosition(x, y);

                    if(pdfWriter != null) {
                        // The document opens with an empty first page, so a new page is started
                        // only from the second image on.
                        if(i > 0) {
                            pdfDocument.newPage();
                        }
                        PdfContentByte pdfContentByte = pdfWriter.getDirectContent();
                        pdfContentByte.addImage(jpegImage);
                    }

                    tempJpegFile.delete();
                } catch (Exception e) {
                    // On a PDF failure the temp file, zip, document and stream are closed here,
                    // and the method returns without running the cleanup after the loop.
                    if(tempJpegFile != null) {
                        tempJpegFile.delete();
                    }
                    if(out != null) {
                        try {
                            out.close();
                        } catch (IOException ioe) {
                            logger.error(ioe);
                        }
                    }
                    if(pdfDocument != null) {
                        try {
                            pdfDocument.close();
                        } catch (RuntimeException re) {
                            logger.error(re);
                        }
                        pdfDocument = null;
                    }
                    if(pdfOut != null) {
                        try {
                            pdfOut.close();
                        } catch (IOException ioe) {
                            logger.error(ioe);
                        }
                    }
                    ErrorHandler.handleError(e, "Unable to create PDF. The export process cannot continue.");
                    return;
                }

                break;

            default:
                throw new RuntimeException("ImageType " + imageType + " not yet supported");
            }

            croppedJpeg.flush();

            // JPEG exports only advance the progress bar; other types queue the file for upload at
            // once, so uploading runs while the next page renders.
            if (exportType==ExportType.JPEG) {
                updateHiResOverallProgress(i);
            }
            else {
                ArrayList<String> results = new ArrayList<String>(1);
                results.add(jpegFile.getName());

                if(logger.isDebugEnabled()) {
                    logger.debug("Adding " + jpegFile.getName() + " to upload queue...");
                }
                sftp.enqueue(Collections.enumeration(results), getHiResRemoteDir(), outputDir);
                if(logger.isDebugEnabled()) {
                    logger.debug("Added " + jpegFile.getName() + " to queue.");
                }
            }

            if(bZipFiles) {
                try {
                    FileInputStream temp = new FileInputStream(jpegFile);
                    out.putNextEntry(new ZipEntry(jpegFile.getName()));
                    ProjectUtils.streamOutToZip(temp, out);
                    out.closeEntry();
                    temp.close();
                    jpegFile.delete();
                } catch (Exception e) {
                    successful = false;
                    ErrorHandler.handleError(e, progressDialog);
                }
            }
        }

        // Closing the document writes out the finished PDF.
        if(pdfDocument != null) {
            pdfDocument.close();
            pdfDocument = null;
        }

        if(jpeg != null) {
            jpeg.flush();
        }

        // The zip is flushed and closed only after the loop, so every entry added above goes into
        // the same archive.
        if(bZipFiles) {
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                successful = false;
                ErrorHandler.handleError(e);
            }
        }
    }

    /**
     * Remote folder for hi-res uploads; by default it is the job id, and subclasses can override
     * it to choose another folder.
     */
    protected String getHiResRemoteDir() {
        return jobid;
    }

    /**
     * Advances the overall bar by one and logs the page number as one-based.
     */
    protected void updateHiResOverallProgress(int pageNum) {
        int pageDone = progressDialog.getOverallValue() + 1;
        progressDialog.setOverallValue(pageDone);
        progressDialog.echoOutput("Rendered Page " + (pageNum+1)+ "\n");
    }

    /**
     * Keeps any handler that is already installed; findSessionId later casts the default handler
     * to ListCookieHandler, so that cast only works when this method installed it.
     */
    protected void setupCookieHandler() {
        // Register a cookie handler unless one is already installed.
        CookieHandler handler = CookieHandler.getDefault();
        if(handler == null) {
            handler = new ListCookieHandler();
            CookieHandler.setDefault(handler);
        }
    }

    /**
     * Returns the PHP session ID from the registered cookie handler.
     * 
     * @return the session ID, or null if no session cookie exists
     */
    private static String findSessionId() {

        logger.debug("Looking for existing session cookie...");

        // iterate through cookies looking for the PHP session ID
        ListCookieHandler handler = (ListCookieHandler) CookieHandler.getDefault();
        java.util.List<Cookie> cookieList = handler.getCookies();
        Iterator<Cookie> iterator = cookieList.iterator();

        while (iterator.hasNext()) {
            Cookie cookie = iterator.next();
            if(cookie.getName().compareTo("PHPSESSID") == 0) {
                logger.debug("Found session cookie " + cookie.getValue());
                return cookie.getValue();
            }
        }

        return null;
    }

    /**
     * Uses the host's first label, so a host of a.b.c gives app=a. The host must contain a dot,
     * because indexOf returns -1 otherwise and substring fails.
     */
    protected String getAppParam() {
        String host = Res.get("webservice.host");
        String app = host.substring(0, host.indexOf('.'));
        String out = new StringBuilder()
            .append("app=")
            .append(app)
            .toString();

        return out;
    }

    /**
     * Requests a new job from the web service and sets up the SSH parameters
     * from the returned job data.
     * 
     * @return jobid
     * 		Returns the jobid
     */
    protected String getJobID() throws MalformedURLException, IOException {
        String urlStr = new StringBuilder()
            .append("http://")
            .append(Res.get("webservice.host"))
            .append(Res.get("webservice.jobid")).toString();

        urlStr = urlStr.concat("?" + getAppParam());

        String jobDataString = doHttpGet(urlStr);
        // doHttpGet ends every line with a newline, so splitting restores the reply lines: job id,
        // user name, password and digest.
        String[] jobData = jobDataString.split("\n");

        // Only the job id line is logged, so the credentials do not reach the log.
        logger.debug("Job data: " + jobData[0]);

        try {
            String id = jobData[0];
            String username = jobData[1];
            String passwd = jobData[2];
            String digest = jobData[3];
            sshParameters = new SshParameters(username, passwd, digest);
            return id;
        } catch(Throwable t) {
            jobid = null;
            throw new UnknownHostException();
        }
    }

    protected void showInternetError(UnknownHostException uhe) {
        String message =
            "There was a problem contacting the print services website. " +
            "It may be that you are not connected to the Internet or the upload service is not available. " +
            "If your internet connection is active, try uploading again later.";

        ErrorHandler.handleError(uhe, message);	
    }

    /**
     * Same message as the overload above, with the given detail appended after a blank line.
     */
    protected void showInternetError(String message) {
        String newMessage =
            "There was a problem contacting the print services website. " +
            "It may be that you are not connected to the Internet or the upload service is not available. " +
            "If your internet connection is active, try uploading again later." +
            "\n\n" +
            message;

        ErrorHandler.handleError(newMessage);	
    }

    /**
     * Reads the whole response body with the platform default charset and adds a newline after
     * each line. The finally block closes the reader and disconnects even when reading fails.
     */
    protected String doHttpGet(String urlStr) throws MalformedURLException, IOException {
        StringBuilder sb = new StringBuilder();
        URL url = new URL(urlStr);
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setDoInput(true);
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            String str = null;
            while((str = in.readLine()) != null) {
                sb.append(str).append("\n");
            }
        } finally {
            if(in != null) {
                in.close();
            }
            httpConn.disconnect();
        }
        return sb.toString();
    }

    /**
     * Index-based names. For books, journals and calendars, a photo cover names index 0 Front and
     * the last pageOrder index Back, which requires pageOrder to be set. Without a photo cover the
     * number is the index plus one, so there is never a Front.
     */
    protected String createFileName(String projectFileName, int page, boolean isThumbNail) {
        String pageFileName;

        if(exportType == ExportType.PHOTOBOOK || exportType == ExportType.CALENDAR || exportType == ExportType.JOURNAL) {
            Boolean photoButton = null;

            if( (exportType == ExportType.PHOTOBOOK) || (exportType == ExportType.JOURNAL) ) {
                photoButton = (Boolean) map.get("PhotoRadioButton");
            } else {
                photoButton = (Boolean) map.get("Calendar_2PageOption");
            }

            if(photoButton == null) {
                photoButton = Boolean.FALSE;
            }

            int checkPage = page;

            if(!photoButton.booleanValue()) {
                checkPage++;
            }

            if(checkPage == 0) {
                // Front cover
                pageFileName = projectFileName.concat("-Front");
                // Cover files always end in .jpg, whatever the chosen image type.
                return isThumbNail ? pageFileName.concat("_thumb.jpg") : pageFileName.concat(".jpg");
            } else if(photoButton.booleanValue() && (checkPage == pageOrder.length - 1)) {
                // Back cover
                pageFileName = projectFileName.concat("-Back");
                return isThumbNail ? pageFileName.concat("_thumb.jpg") : pageFileName.concat(".jpg");
            } else {
                // The number is padded to three digits: 5 gives -005, 42 gives -042, and 123 gives
                // -123.
                if (checkPage > 0  && checkPage <= 9) {
                    pageFileName = projectFileName.concat("-00");    
                } else if (checkPage >= 10 && checkPage <= 99) {
                    pageFileName = projectFileName.concat("-0");
                } else {
                    pageFileName = projectFileName.concat("-");
                }
                pageFileName = pageFileName.concat(String.valueOf(checkPage));
            }
        }	
        else { 
            // Other types number pages from the zero-based index plus one, so the padding limits
            // are one lower: index 8 gives -009 and index 9 gives -010.
            if (page >= 0 && page <= 8) {
                pageFileName = projectFileName.concat("-00"); 
            }
            else if (page >= 9 && page <= 98) {
                pageFileName = projectFileName.concat("-0");
            }
            else {
                pageFileName = projectFileName.concat("-");
            }
            pageFileName = pageFileName.concat(String.valueOf(page+1));
        }

        // Thumbnails end in _thumb.jpg; other files take the lower-cased type name, for example
        // -003.png.
        if(isThumbNail) {
            pageFileName = pageFileName.concat("_thumb.jpg");
        } else {
            pageFileName = pageFileName.concat(".");
            pageFileName = pageFileName.concat(this.imageType.name().toLowerCase());
        }

        return pageFileName;
    }

    /**
     * A PDF export gets a single base.pdf name. Otherwise the page name is used: "Page 7" becomes
     * "7" after its first five characters are removed, the number sets the padding, and the result
     * is base-007.jpg. A name such as "Cover" at index 0 gives base-00Cover.jpg.
     */
    protected String createFileName(String monolithicPdfBaseName, int page, Page jpegPage) {
        String name;

        if(this.imageType == ImageType.PDF) {
            name = monolithicPdfBaseName.concat ( new StringBuilder()
                .append(".")
                .append(this.imageType.name().toLowerCase())
                .toString()
            );
        } else {
            name = jpegPage.getName();

            if(name.startsWith("Page")) {
                name = name.substring(5);
                try {
                    page = Integer.parseInt(name);
                } catch(NumberFormatException nfe) {
                    // Nothing to do - keep the index passed in by the caller
                }
            }

            String prefix;
            if (page >= 0 && page <= 9) {
                prefix = monolithicPdfBaseName.concat("-00");
            } else if (page >= 10 && page <= 99) {
                prefix = monolithicPdfBaseName.concat("-0");
            } else {
                prefix = monolithicPdfBaseName.concat("-");
            }

            name = prefix.concat( new StringBuilder()
                .append(name)
                .append('.')
                .append(this.imageType.name().toLowerCase())
                .toString()
            );
        }

        return name;
    }

    /**
     * PNG exports get a transparent image so that unpainted areas stay clear; every other type
     * starts from opaque white.
     */
    protected BufferedImage createBlankImage(int w, int h) {
        BufferedImage bi;

        if(this.imageType == ImageType.PNG) {
            bi = GraphicsUtilities.createCompatibleTranslucentImage(w, h);
        } else {
            bi = GraphicsUtilities.createCompatibleImage(w, h);
            Graphics2D g2d = bi.createGraphics();
            g2d.setPaint(Color.WHITE);
            g2d.fillRect(0, 0, w, h);
            g2d.dispose();
        }

        return bi;
    }

    /**
     * For PNG, the Clear composite erases the previous page to full transparency; for the other
     * types SrcOver with white paints over it. Either way nothing from the last page carries over.
     */
    protected void clearBlankImage(BufferedImage bi) {
        Graphics2D g2d = bi.createGraphics();

        if(this.imageType == ImageType.PNG) {
            g2d.setComposite(AlphaComposite.Clear);
        } else {
            g2d.setComposite(AlphaComposite.SrcOver);
            g2d.setPaint(Color.WHITE);
        }

        g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());
        g2d.dispose();
    }

    /**
     * May run twice, from a thumbnail failure and again from doUIUpdateLogic. The null checks make
     * the second pass skip the dialog and the listeners, and it only refreshes the toolbars and
     * the canvas.
     */
    protected void cleanupProcess() {
        if(progressDialog != null) {
            progressDialog.dispose();
            progressDialog = null;
        }
        if(sftpListener != null) {
            sftp.removeSftpListener(sftpListener);
            sftpListener = null;
        }
        if (ftpListener != null) {
            sftp.removeSftpListener(ftpListener);
            ftpListener = null;
        }
        app.setToolbarsForSelection();
        app.getCanvas().render();
    }

    /**
     * Each completed SSH upload advances the overall bar by one; byte-progress events echo the
     * transfer and show the current file name.
     */
    final class SftpUploadProgressListener extends SftpAdapter {
        public final void upload( SftpUploadEvent e ) {
            int uploadCount = progressDialog.getOverallValue()+1;
            progressDialog.setOverallValue(uploadCount);
            progressDialog.echoOutput("Uploaded image: "+e.getFilename()+"\n");
            if(logger.isDebugEnabled()) {
                logger.debug("Uploaded file: " + e.getFilename());
            }
        }

        public final void progress( SftpProgressEvent e ) {
            // is called frequently and can be turned on and off by setting log level
            String progressStr = e.getFilename() + " bytes transferred: " + e.getBytes();
            if(logger.isDebugEnabled()) {
                logger.debug(progressStr);
            }
            progressDialog.echoOutput(progressStr+"\n");
            progressDialog.setOverallLabel(e.getFilename(), "Uploading: ");
        }
    }

    /**
     * Same behaviour as the SSH listener, for FTP transfers; it is attached through the same
     * addSftpListener call.
     */
    final class FtpUploadProgressListener extends FtpAdapter {
        public final void upload(FtpUploadEvent e) {
            int uploadCount = progressDialog.getOverallValue()+1;
            progressDialog.setOverallValue(uploadCount);
            progressDialog.echoOutput("Uploaded image: "+e.getFilename()+"\n");
            if(logger.isDebugEnabled()) {
                logger.debug("Uploaded file: " + e.getFilename());
            }
        }

        public final void progress(FtpProgressEvent e) {
            // is called frequently and can be turned on and off by setting log level
            String progressStr = e.getFilename() + " bytes transferred: " + e.getBytes();
            if(logger.isDebugEnabled()) {
                logger.debug(progressStr);
            }
            progressDialog.echoOutput(progressStr+"\n");
            progressDialog.setOverallLabel(e.getFilename(), "Uploading: ");
        }
    }
}
