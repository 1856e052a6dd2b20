/*
 * Builds a slideshow movie from one section's pages with QuickTime for Java, then can convert a
 * flattened movie into an export format. renderMovie lays each page image down as a timed video
 * sample, adds optional 20-frame tween transitions and a closing fade to a black credit frame,
 * then pastes in linked movies, background sound, narration, a black backdrop track and centering
 * matrices before flattening to flatmovie.mov. Instance fields carry state between stages:
 * transitionFrames steers getSlideTime, and audioStartTime with audioSeconds forms a cursor that
 * addAudioTrack reads and advances. The external ffmpeg and bbdmux tools replace linked-movie
 * audio that MovieUtils reports as unsupported, and a cancel flag set by the progress dialog is
 * checked between steps.
 */
package com.gallarel.slideshow;

import com.gallarel.actions.ExportFormat;
import com.gallarel.book.Transition;
import com.gallarel.dlog.ProgressDialogHost;
import com.gallarel.dlog.CancelListener;
import com.gallarel.dlog.CancelEvent;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.LinkObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.DisplayUtil;
import com.gallarel.util.MovieUtils;
import com.gallarel.util.UiUtils;
import com.gallarel.util.Messages;
import com.gallarel.util.FileNames;
import com.gallarel.util.ProcessRunner;
import com.gallarel.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.log4j.Logger;

import quicktime.QTException;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.qd.QDColor;
import quicktime.qd.QDDimension;
import quicktime.qd.QDRect;
import quicktime.std.StdQTConstants;
import quicktime.std.StdQTException;
import quicktime.std.image.GraphicsImporter;
import quicktime.std.image.ImageDescription;
import quicktime.std.image.Matrix;
import quicktime.std.movies.AtomContainer;
import quicktime.std.movies.Movie;
import quicktime.std.movies.TimeInfo;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.DataRef;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.SoundMedia;
import quicktime.std.movies.media.TextMedia;
import quicktime.std.movies.media.TextMediaHandler;
import quicktime.std.movies.media.VideoMedia;
import quicktime.std.qtcomponents.MovieExporter;
import quicktime.util.QTHandle;
import quicktime.util.QTPointer;
import quicktime.util.QTUtils;
import quicktime.util.RawEncodedImage;

/**
 * As a CancelListener it hears cancel requests from the progress dialog; the instance fields carry
 * state between the stages of renderMovie and into getSlideTime and addAudioTrack.
 */
@SuppressWarnings("unchecked")
public class SlideshowBuilder implements CancelListener {

    /**
     * The ffmpeg and bbdmux names are joined to UiUtils.getToolsDir() whenever they are run; the
     * mkisofs name has no Windows suffix.
     */
    public static String ffmpegExecutable = UiUtils.isWindows() ? "ffmpeg.exe" : "ffmpeg";
    private static String bbdmuxExecutable = UiUtils.isWindows() ? "BBDMUX.EXE" : "bbdmux";
    public static String dvdauthorExecutable = UiUtils.isWindows() ? "dvdauthor.exe" : "dvdauthor";
    public static String mkisofsExecutable = "mkisofs";

    private Project project;
    private File outputFile;
    /**
     * Set by cancelRequest; each loop and stage in renderMovie tests it and discards the working
     * movie once it is set.
     */
    private boolean cancelled = false;
    ProgressDialogHost progressMonitor;
    /**
     * Progress callback installed on the movie during flatten and export on macOS; its total field
     * is set from the caller's total before each use.
     */
    private MovieProgress progressProc = new MovieProgress(this);

    /**
     * Insertion point, in target-movie time units, where addAudioTrack places its next segment; it
     * advances after every segment.
     */
    private int audioStartTime = 0;
    /**
     * Seconds of audio already laid down toward the target length; addAudioTrack subtracts it from
     * totalSeconds to size the next segment, so callers reset it to zero before starting a fresh
     * track.
     */
    private int audioSeconds = 0;
    /**
     * Whole seconds of the last rendered or exported movie, taken as duration divided by time
     * scale; zero until one of them has run.
     */
    private int durationSeconds = 0;
    /**
     * Transition setting of the current section, parsed in renderMovie; getSlideTime reads it to
     * choose how page boundaries are found, so it must be set before that method runs.
     */
    private int transitionFrames;

    static Logger logger = Logger.getLogger(SlideshowBuilder.class);


    /**
     * Registers for cancel events when a monitor is given. cancelRequest only sets a flag, which the
     * loops and stages check between steps.
     */
    public SlideshowBuilder(Project project, ProgressDialogHost pm) {
        this.project = project;
        this.progressMonitor = pm;
        if (progressMonitor != null) {
            this.progressMonitor.addCancelListener(this);
        }
    }

    /**
     * True only when both the bbdmux and the ffmpeg executable exist in the tools folder; the
     * dvdauthor and mkisofs names are not checked.
     */
    public static boolean toolsInstalled() {
        boolean installed = false;
        File f = new File(UiUtils.getToolsDir(), bbdmuxExecutable);
        if (f.exists()) {
            f = new File(UiUtils.getToolsDir(), ffmpegExecutable);
            if (f.exists()) {
                installed = true;
            }
        }
        return installed;
    }

    public final File getOutputFile() {
        return outputFile;
    }

    public final int getDuration() {
        return durationSeconds;
    }

    /**
     * base is the progress value reached once all page and transition steps are done; total goes
     * to the flatten progress callback and becomes the final progress. Results are left in
     * outputFile and durationSeconds.
     */
    public final void renderMovie(int base, int total) {
        ProjectComponent page;
        Page leaf;
        GraphicsImporter imp;
        Track track, mainTrack;

        // The section defaults to the project's first child; a selected Page stands for its
        // parent, and a selected Category replaces the default, so any other selection keeps the
        // first section.
        ProjectComponent section = project.getSubComponents().get(0);
        ProjTreeNode selection = Builder.mainDialog.getProjTree().getSelectedNode();
        if (selection != null) {
            page = selection.getNodeComponent();
            if (page instanceof Page) {
                page = page.getParent();
            }
            if (page instanceof Category) {
                section = page;
            }
            // Changed page images of the section are redrawn before rendering.
            Builder.mainDialog.getPageTable().redrawAllChangedPageImages(section);
            // Reselects the section's tree node, when one is found, so the tree shows which
            // section is being rendered.
            javax.swing.tree.DefaultMutableTreeNode sectionNode = Builder.mainDialog.getProjTree().getTreeNode(section);
            if (sectionNode != null) {
                Builder.mainDialog.getProjTree().getJTree().setSelectionPath(new javax.swing.tree.TreePath(sectionNode.getPath()));
            }
        }

        // pages must hold at least one Page: the first one is read before the loop, and with an
        // empty list get(0) throws.
        List pages = section.getSubComponents();
        final int size = pages.size();
        int slideDuration = 300 * 10; // Default to 5 seconds...
        // Durations are in units of 1/600 second, the media time scale used below: the 3000-unit
        // default is 5 seconds, and a saved 4500 ms drops to 4 whole seconds, giving 2400 units.
        if (project.getPropertyValue("preview.SlideDuration") != null) {
            // override with project saved value
            int duration = project.getPropertyValueInt("preview.SlideDuration");  // duration is in milliseconds
            duration = duration / 1000;                              // convert to whole seconds
            slideDuration = duration * 600;
        }
        logger.debug(slideDuration + " duration for each slide.");

        String moviePath = project.projUtils.getProjectObjectFolder();

        transitionFrames = 0;
        // The cast requires the section to be a Category; an absent setting means no transitions,
        // and a non-numeric one makes parseInt throw NumberFormatException.
        String transitionSetting = ((Category) section).getTransitionType();
        if (transitionSetting != null) {
            transitionFrames = Integer.parseInt(transitionSetting);
        }

        // The 600 units removed are the 20 tween frames of 30 units each, so a page plus its
        // transition still spans the set duration: 2400 becomes an 1800-unit still plus 600 units
        // of tween.
        if (transitionFrames != 0) {
            // with transitions each slide is shown one second shorter
            slideDuration = slideDuration - 600;
        }

        if (progressMonitor != null) {
            // One step per page plus 20 per transition between neighbouring pages: 5 pages with
            // transitions give 5 + 4 × 20 = 85 steps.
            progressMonitor.setStepCount(size + (transitionFrames > 0 ? ((size - 1) * 20) : 0));
        }
        // Scratch frame that transition.drawFrame paints each tween into; it is frameWidth wide
        // and 600 high, the same size as the video track.
        BufferedImage image = new BufferedImage(DisplayUtil.frameWidth, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();

        // Seeds the transition with the first page image so the first tween starts from it.
        Page slide = (Page) pages.get(0);
        String pageImage = slide.getPropertyValue("pageimage");
        QTFile file = new QTFile(new File(moviePath, pageImage));
        BufferedImage buffer =
                ImageLoader.load(file.getAbsolutePath(), 1, false);
        Transition transition = new Transition();

        transition.setCurrentImage(buffer);


        // Working movie in the project folder; an earlier copy is deleted first, and
        // discardWorkingMovie removes it again when rendering ends or is cancelled.
        QTFile movieFile = new QTFile(new File(moviePath, "movieFile.mov"));
        if (movieFile.exists()) {
            movieFile.delete();
        }
        Movie movie = Movie.createMovieFile(movieFile, StdQTConstants.kMoviePlayer,
                StdQTConstants.createMovieFileDeleteCurFile | StdQTConstants.createMovieFileDontCreateResFile);

        // getSlideTime later reads page boundaries from track 1, expecting it to be this track.
        track = movie.newTrack(DisplayUtil.frameWidth, 600, 0);
        mainTrack = track;

        // 600 units per second, the scale in which every slide and tween duration here is given.
        VideoMedia media = new VideoMedia(mainTrack, 600);

        track.setName("Rendering slideshow");
        int progress = 1;
        // Samples are appended between beginEdits and endEdits; the media only goes into the track
        // at insertMedia further down.
        media.beginEdits();

        for (int i = 0; i < size && !cancelled; i++) {
            // OK - you want me to add the images to the movie
            if (progressMonitor != null) {
                progressMonitor.setStatus("Rendering Page " + (i + 1));
                progressMonitor.setMessage("Rendering Page " + (i + 1) + "\n");
                // setMaximum receives the running step number; per scales it to base, so step 43
                // of 85 with base 50 gives 25, and Math.min keeps rounding from passing base.
                progressMonitor.setMaximum(progress++);
                // update progress bar
                int per = (int) ((progress / (float) progressMonitor.getTotal()) * base);
                progressMonitor.setProgress(Math.min(per, base));
            }
            slide = (Page) pages.get(i);
            pageImage = slide.getPropertyValue("pageimage");
            file = new QTFile(new File(moviePath, pageImage));
            logger.debug("Adding page image " + file.getName());
            showMessage("Adding page image " + file.getName() + "\n");
            // The page image's encoded bytes go into the movie as one sample held for
            // slideDuration units.
            imp = new GraphicsImporter(file);
            addImageSample(imp, media, slideDuration);
            if (transitionFrames > 0 && i < size - 1) { // there is a next slide and you wanted a transition
                transition.setFrames(transitionFrames);
                Page nslide = (Page) pages.get(i + 1);
                String npageImage = nslide.getPropertyValue("pageimage");
                file = new QTFile(new File(moviePath, npageImage));
                // The next page image is loaded up front; after the tweens it becomes the current
                // image, so each page file is decoded once as next and then reused as current.
                BufferedImage b = ImageLoader.load(file.getAbsolutePath(), 2, false);
                transition.setNextImage(b);
                showMessage("Rendering Transition to " + nslide.getName() + "\n");
                // render 20 tween frames, one second in total
                for (int c = 1; c <= 20 && !cancelled; c++) {
                    final float percent = c / 20.0f;
                    // The clip is saved and put back around drawFrame so whatever clip it leaves
                    // does not carry into the next tween.
                    final Shape clip = g.getClip();
                    transition.drawFrame(g, percent);
                    g.setClip(clip);

                    // Each tween is PNG-encoded in memory and imported through a handle data
                    // reference, so no temporary file is written; a failed encode is only logged.
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    try {
                        ImageIO.write(image, "png", os);
                    } catch (Exception ex) {
                        ErrorReporter.logError(ex);
                    }
                    QTHandle h = new QTHandle(os.toByteArray());
                    DataRef r = new DataRef(h, 1702392864, "png");
                    imp = new GraphicsImporter(r);
                    int gap = 30;  // 20th of second
                    addImageSample(imp, media, gap);
                    if (progressMonitor != null) {
                        progressMonitor.setStatus("Rendering Transition to " + nslide.getName());
                        progressMonitor.setMaximum(progress++);
                        // update progress bar
                        int per = (int) ((progress / (float) progressMonitor.getTotal()) * base);
                        progressMonitor.setProgress(Math.min(per, base));
                    }
                }
                // Leaves the page loop after a cancelled tween run; the check after the loop then
                // discards the working movie.
                if (cancelled) {
                    break;
                }
                // The next page becomes the start image for the transition that follows it.
                transition.setCurrentImage(b);
            }

            if (cancelled) {
                discardWorkingMovie(movie, movieFile);
                return;
            }
            // page movies are handled later on
        }
        if (cancelled) {
            discardWorkingMovie(movie, movieFile);
            return;
        }
        // Without transitions the current image is still the first page's, so it is reloaded from
        // file, which now points at the last page, and the fade-out starts from the final slide.
        if (transitionFrames == 0) {
            transition.setCurrentImage(ImageLoader.load(file.getAbsolutePath(),
                    1, false));
        }
        // The fade-out samples must be appended before endEdits closes the media edits.
        appendFadeOut(transition, image, media);
        media.endEdits();

        // Puts the whole media, pages, tweens and ending, into the track from time zero at normal
        // rate.
        track.insertMedia(0, 0, media.getDuration(), 1);
        logger.debug("inserted media into video track");

        // lets add any of the muted movies in now
        for (int i = size - 1; i >= 0 && !cancelled; i--) {
            slide = (Page) pages.get(i);
            page = slide;
            // Only pages holding LinkObjects are scanned; among their objects, links whose type
            // property is 5 are handled as movies.
            if (slide.countObjectsOfType(LinkObject.class) > 0) {
                // see if the slide has movie links
                slide = (Page) page;
                List children = page.getPageObjects();
                if (children == null) {
                    continue;
                }
                Iterator it = children.iterator();
                while (it.hasNext() && !cancelled) {
                    PageObject item = (PageObject) it.next();
                    int type;
                    if (LinkObject.class.isInstance(item) &&
                            (type = item.getPropertyValueInt("type")) == 5) {
                        // mute this movie: only its video track is pasted
                        if (item.getPropertyValueBoolean("muteMovieAudio")) {
                            String link = item.getPropertyValue("fileName");
                            file = new QTFile(new File(moviePath, link));
                            DataRef r = new DataRef(file);
                            Movie m = Movie.fromDataRef(r, 256);
                            Track t = null;

                            // Every track is examined and the last one whose media subtype matches
                            // is kept, so a movie with several video tracks contributes only its
                            // last one.
                            for (int j = 1, n = m.getTrackCount(); j <= n; j++) {
                                track = m.getIndTrack(j);
                                Media trackMedia = Media.getTrackMedia(track);
                                int subType = trackMedia.getHandler().getInfo().getSubType();
                                logger.debug("Track: " + j + " subType = " + subType +
                                        " [" + QTUtils.fromOSType(subType) + "]");
                                // video, MPEG or MPEG-1 video track
                                if (subType == 1986618469 ||
                                        subType == 1297106247 ||
                                        subType == QTUtils.toOSType("m1v ")) {
                                    t = track;
                                }
                            }

                            // A linked movie with no matching track is disposed and skipped,
                            // leaving the slideshow unchanged for that link.
                            if (t == null) {
                                logger.debug("Movie has no video track: " + link);
                                m.disposeQTObject();
                                continue;
                            }

                            // clone the movie track only and paste into main movie
                            Media tMedia = t.getMedia();
                            QDDimension dim = t.getSize();

                            // create another movie for output
                            Movie v = new Movie();
                            Track nTrack = v.newTrack(dim.getWidthF(), dim.getHeightF(), 0);
                            Media.newFromType(
                                    tMedia.getHandlerDescription().subType,
                                    nTrack, tMedia.getTimeScale(), null);

                            // copy over segment:
                            t.insertSegment(nTrack, 0, t.getDuration(), 0);

                            // restore settings:
                            t.copySettings(nTrack);

                            // apply layer:
                            nTrack.setLayer(t.getLayer());
                            v.setSelection(0, v.getDuration());
                            // paste into the main

                            int aStartTime = (i + 1) * (slideDuration / 600) *
                                    movie.getTimeScale() +
                                    i * (transitionFrames > 0 ? movie.getTimeScale() : 0);
                            logger.debug("Adding movie with sound muted: " + link + ", at: " + aStartTime + ", page: " + i);
                            if (progressMonitor != null) {
                                progressMonitor.setStatus("Rendering movie link: " + item.getPropertyValue("link"));
                                progressMonitor.setMessage("Rendering movie link: " + item.getPropertyValue("link") + "\n");
                            }
                            // A zero-length selection at aStartTime makes pasteSelection insert v
                            // at that point.
                            movie.setSelection(aStartTime, 0);
                            movie.pasteSelection(v);

                            // The source movie is disposed once its video has been pasted.
                            m.disposeQTObject();
                        }
                    }
                }
            }
        }

        // now find all the audio tracks
        audioStartTime = 0;
        audioSeconds = 0;
        for (int i = 0; i < size && !cancelled; i++) {
            int totalSeconds = 0;
            leaf = (Page) pages.get(i);
            Page backgroundLeaf;
            // Whether page i contributes depends on the next page's backgroundSound property,
            // except on the last page, which looks at its own sound file.
            if (i == size - 1) {
                backgroundLeaf = leaf;
            } else {
                backgroundLeaf = (Page) pages.get(i + 1);
            }
            boolean backgroundSound;
            backgroundSound = backgroundLeaf.getPropertyValue("backgroundSound") != null;
            if (i == size - 1) {
                // the last page only counts its own audio file
                backgroundSound = leaf.getBackgroundSound() != null;
            }
            if (backgroundSound) {
                boolean loop = leaf.getBackgroundSoundLoop();
                String audioFile = leaf.getBackgroundSound();
                // A flagged page with no file of its own lays down no audio but moves the cursor
                // to the end of this page's still, getSlideTime plus slideDuration, and sets
                // audioSeconds to that position in seconds.
                if (audioFile == null) {
                    int aStartTime = getSlideTime(movie, i + 1) + slideDuration;
                    audioStartTime = aStartTime;
                    totalSeconds = audioStartTime / movie.getTimeScale();
                    audioSeconds = totalSeconds;
                    logger.debug("No audio: " + audioStartTime + ", " + totalSeconds + ", page: " + i);
                } else {
                    File audioPath = new File(moviePath, audioFile);
                    if (progressMonitor != null) {
                        progressMonitor.setStatus("Adding sound: " + leaf.getBackgroundSoundName());
                        progressMonitor.setMessage("Adding sound: " + leaf.getBackgroundSoundName() + "\n");
                    }
                    // The target length in seconds is the end of this page's still; the last page
                    // instead uses the whole current movie so its sound runs to the end, looping
                    // when the page asks for it.
                    totalSeconds = slideDuration + getSlideTime(movie, i + 1);
                    totalSeconds = totalSeconds / movie.getTimeScale();
                    if (i == size - 1) {
                        // make this the full length of the movie - with all audio included...
                        totalSeconds = movie.getDuration() / movie.getTimeScale();
                    }
                    // Reads and advances audioStartTime and audioSeconds, so the next page's sound
                    // begins where this one stopped.
                    addAudioTrack(audioPath, movie, loop, totalSeconds);
                }
            }
        }

        // now add the movies that keep their own sound
        for (int i = size - 1; i >= 0 && !cancelled; i--) {
            slide = (Page) pages.get(i);
            page = slide;
            if (slide.countObjectsOfType(LinkObject.class) > 0) {
                // see if the slide has movie links
                slide = (Page) page;
                List children = page.getPageObjects();
                if (children == null) {
                    continue;
                }
                Iterator it = children.iterator();
                while (it.hasNext() && !cancelled) {
                    PageObject item = (PageObject) it.next();
                    int type;
                    if (LinkObject.class.isInstance(item) &&
                            (type = item.getPropertyValueInt("type")) == 5) {
                        if (!item.getPropertyValueBoolean("muteMovieAudio")) {
                            String link = item.getPropertyValue("fileName");
                            File audioPath = new File(moviePath, link);
                            QTFile audioRef = new QTFile(audioPath);
                            DataRef r = new DataRef(audioRef);
                            Movie m = Movie.fromDataRef(r, 256);
                            m.setSelection(0, m.getDuration());
                            // getSlideTime gives page i's start in the current movie; adding the
                            // still length, as whole seconds converted to movie units, places the
                            // clip at the end of the still.
                            int slideStart = getSlideTime(movie, i + 1);
                            int aStartTime = slideStart + slideDuration / 600 * movie.getTimeScale();
                            logger.debug("Adding movie with sound on: " + link + ", at: " + aStartTime + ", page: " + i);
                            if (progressMonitor != null) {
                                progressMonitor.setStatus("Rendering movie link: " + item.getPropertyValue("link"));
                                progressMonitor.setMessage("Rendering movie link: " + item.getPropertyValue("link") + "\n");
                            }
                            movie.setSelection(aStartTime, 0);
                            movie.pasteSelection(m);

                            // When MovieUtils reports the pasted audio as unsupported, bbdmux
                            // extracts the audio stream to an .mp2 beside the source, ffmpeg
                            // converts that to .aiff, and the aiff is added as a non-looping track
                            // at the clip's start for the clip's length. An
                            // UnsupportedAudioFileException from these steps leaves the clip
                            // without the replacement audio.
                            if (MovieUtils.hasUnsupportedAudio(m)) {
                                try {
                                    String aStream = findAudioStreamId(audioPath);
                                    File mp2File = new File(audioPath.getParentFile(),
                                            FileNames.stripExtension(audioPath.getName()) + ".mp2");
                                    if (mp2File.exists()) {
                                        mp2File.delete();
                                    }
                                    // extract the audio stream with bbdmux
                                    ProcessRunner.run(new String[]{
                                                    UiUtils.getToolsDir().getAbsolutePath() + File.separator + bbdmuxExecutable,
                                                    audioPath.getAbsolutePath(), aStream, mp2File.getAbsolutePath()},
                                            new StringBuffer(), null, null, 0, false);
                                    if (mp2File.exists() && mp2File.length() > 0) {
                                        File aiffFile = new File(audioPath.getParentFile(),
                                                FileNames.stripExtension(mp2File.getName()) + ".aiff");
                                        convertAudio(mp2File, aiffFile);
                                        if (aiffFile.exists()) {
                                            // The cursor is reset to the clip start so this track
                                            // does not continue from the background sound.
                                            audioSeconds = 0;
                                            audioStartTime = aStartTime;
                                            addAudioTrack(aiffFile, movie, false,
                                                    m.getDuration() / m.getTimeScale());
                                        }
                                    }
                                } catch (UnsupportedAudioFileException ex) {
                                }
                            }

                            m.disposeQTObject();
                        }
                    }
                }
            }
        }

        if (cancelled) {
            discardWorkingMovie(movie, movieFile);
            return;
        }
        // now add the narration
        for (int i = 0; i < size && !cancelled; i++) {
            leaf = (Page) pages.get(i);
            String narration = leaf.getPropertyValue("pageNarration");
            if (narration != null) {
                // yes there is narration - so add the narration file to the movie here...
                int slideStart = getSlideTime(movie, i + 1);
                // A result of -1 from getSlideTime, page not found, skips that page's narration.
                if (slideStart >= 0) {
                    OpenMovieFile omf;
                    QTFile audio = new QTFile(new File(moviePath, narration));
                    Movie m = Movie.fromFile(omf = OpenMovieFile.asRead(audio));
                    omf.close();
                    // A narration of 1200 units at time scale 600 gives 2 seconds; a sub-second
                    // one rounds down to 0 and is raised to 1.
                    int mTimeScale = m.getTimeScale();
                    int mTime = m.getDuration();
                    // duration in whole seconds, at least one
                    int totalSeconds = mTime / mTimeScale;
                    if (totalSeconds == 0) {
                        totalSeconds = 1;
                    }

                    // Each narration gets its own movie file named after its start time, deleted
                    // first if one is left from a previous run.
                    QTFile s = new QTFile(new File(moviePath, slideStart + "nFile.mov"));
                    if (s.exists()) {
                        s.delete();
                    }
                    // create a narration movie showing the page image
                    Movie n = Movie.createMovieFile(
                            s, StdQTConstants.kMoviePlayer, StdQTConstants.createMovieFileDeleteCurFile | StdQTConstants.createMovieFileDontCreateResFile);

                    // The narration clip holds the page image for the narration's length, so the
                    // slideshow keeps showing the page while the voice plays.
                    Track nTrack = n.addTrack(DisplayUtil.frameWidth, 600, 0.0F);
                    VideoMedia nm = new VideoMedia(nTrack, 600);
                    pageImage = leaf.getPropertyValue("pageimage");
                    file = new QTFile(new File(moviePath, pageImage));
                    nm.beginEdits();
                    imp = new GraphicsImporter(file);
                    addImageSample(imp, nm, totalSeconds * 600);

                    // now add the audio to the template:
                    nTrack.insertMedia(0, 0, nm.getDuration(), 1);

                    // Cursor reset so the narration audio starts at the clip's time zero and fills
                    // totalSeconds.
                    audioStartTime = 0;
                    audioSeconds = 0;
                    addAudioTrack(audio.getAbsoluteFile(), n, false, totalSeconds);
                    nm.endEdits();
                    logger.debug("Adding narration: " + narration + ", at: " + slideStart);
                    if (progressMonitor != null) {
                        progressMonitor.setMessage("Adding narration: " + narration + ", at: " + slideStart + "\n");
                        progressMonitor.setStatus("Narration: " + leaf.getPropertyValue("originalFile"));
                        progressMonitor.setMessage("Narration: " + leaf.getPropertyValue("originalFile") + "\n");
                    }

                    n.setSelection(0, n.getDuration());
                    // Inserted at the page start; n is disposed after the paste along with the
                    // source narration movie.
                    movie.setSelection(slideStart, 0);
                    movie.pasteSelection(n);

                    m.disposeQTObject();
                    n.disposeQTObject();
                }
            }
        }

        if (cancelled) {
            discardWorkingMovie(movie, movieFile);
            return;
        }
        // add a 100% black background to the rendered movie
        try {
            logger.debug("Adding black track for background");
            TextMedia nm;
            QDRect bounds = movie.getBounds();
            // A text track the size of the movie bounds, with empty text on black for the full
            // movie duration, forms a solid black backdrop; setLayer(1) puts it behind the layer-0
            // tracks, as higher layers draw further back. A QTException here is only logged and
            // rendering goes on.
            track = movie.addTrack(bounds.getWidthF(), bounds.getHeightF(), 0.0F);

            nm = new TextMedia(track, 600);
            QDRect rect = new QDRect(0, 0, bounds.getWidthF(), bounds.getHeightF());

            TextMediaHandler t = (TextMediaHandler) nm.getHandler();

            nm.beginEdits();
            t.addTextSample(new QTPointer("".getBytes()), 0, 14, 0,
                    QDColor.black, QDColor.black,
                    0, rect, 0, 0, 0, 0,
                    QDColor.white, movie.getDuration());
            nm.endEdits();
            track.setLayer(1);

            // insert the background for the whole movie
            track.insertMedia(0, 0, movie.getDuration(), 1);
        } catch (QTException ex) {
            ErrorReporter.logError(ex);
        }


        // go through all the video tracks, and adjust the matrix for centering...
        for (int i = 1; i <= movie.getTrackCount() && !cancelled; i++) {
            track = movie.getIndTrack(i);
            QDDimension d = track.getSize();

            // some tracks don't have a size - skip over them...
            if (d.getWidth() <= 0 || d.getHeight() <= 0) {
                continue;
            }

            logger.debug("Centering video track: " + track.getID() + ", " + d.getWidth() + "x" + d.getHeight());
            Matrix matrix = track.getMatrix();

            matrix.translate((DisplayUtil.frameWidth - d.getWidth()) / 2,
                    (600 - d.getHeight()) / 2);
            track.setMatrix(matrix);
        }


        if (cancelled) {
            discardWorkingMovie(movie, movieFile);
            return;
        }
        // Selection and current time go back to zero before flattening.
        movie.setSelection(0, 0);
        movie.setTimeValue(0);

        // flatten the movie here
        QTUtils.reclaimMemory();

        // outputFile is set before flattening, so getOutputFile points at flatmovie.mov from here
        // on.
        outputFile = new File(moviePath, "flatmovie.mov");
        QTFile flatFile = new QTFile(outputFile);
        if (flatFile.exists()) {
            flatFile.delete();
        }

        logger.debug("flattening: " + flatFile.getName());

        // The bar is rescaled to 100 steps; on macOS it is preset to base and moved on by
        // progressProc, elsewhere the default progress proc is used and the bar turns
        // indeterminate.
        if (progressMonitor != null) {
            progressMonitor.setStepCount(100);
            if (UiUtils.isMacOs()) {
                progressMonitor.setStatus("Saving slideshow...");
                progressMonitor.setMessage("Saving slideshow...");
                progressMonitor.setProgress(base); // preset the progress monitor where it needs to go.
            } else {
                progressMonitor.setStatus("Saving slideshow. This can take a long time. Please be patient...");
                progressMonitor.setMessage("Saving slideshow. This can take a long time. Please be patient...");
                progressMonitor.setIndeterminate(true);
            }
        }
        progressProc.total = total;
        if (UiUtils.isMacOs()) {
            movie.setProgressProc(progressProc);
        } else {
            movie.setProgressProc();
        }
        // Writes a flattened copy of the working movie to flatFile, replacing any file already
        // there.
        movie.flatten(65,
                flatFile, StdQTConstants.kMoviePlayer, -1, StdQTConstants.createMovieFileDeleteCurFile,
                -1, null);

        if (cancelled) {
            discardWorkingMovie(movie, movieFile);
            return;
        }
        if (progressMonitor != null) {
            progressMonitor.setMessage("Done.\n");
            progressMonitor.setStatus("Scouring movie files");
            progressMonitor.setMessage("Scouring movie files...");
            if (UiUtils.isWindows()) {
                progressMonitor.setIndeterminate(false);
            }
        }
        // Duration is read from the working movie before it is disposed; after discardWorkingMovie
        // only flatmovie.mov remains.
        durationSeconds = movie.getDuration() / movie.getTimeScale();
        discardWorkingMovie(movie, movieFile);
        QTUtils.reclaimMemory();

        if (progressMonitor != null) {
            progressMonitor.setProgress(total);
            progressMonitor.setMessage("Done.\n");
        }

        logger.debug("Done building movie");
        showMessage("Done building movie\n");
    }

    /**
     * Shows a step's message on the progress monitor, when there is one.
     */
    private void showMessage(String text) {
        if (progressMonitor != null) {
            progressMonitor.setMessage(text);
        }
    }

    /**
     * Disposes the working movie and deletes its file: when rendering stops early, and at its end.
     */
    private static void discardWorkingMovie(Movie movie, QTFile movieFile) {
        movie.disposeQTObject();
        if (movieFile.exists()) {
            movieFile.delete();
        }
    }

    /**
     * Copies the importer's encoded data unchanged into one media sample of the given duration,
     * described by the importer's image description, and returns the media time where that sample
     * starts; page files and in-memory PNG handles are handled alike.
     */
    private static int addImageSample(GraphicsImporter imp, Media m, int duration) {
        ImageDescription id = imp.getImageDescription();
        int size = imp.getDataSize();
        RawEncodedImage rd = new RawEncodedImage(size, false);
        imp.readData(rd, 0, size);
        QTHandle qth = new QTHandle(rd.getBytes());
        int theTime = m.addSample(qth, 0, size, duration, id, 1, 0);
        logger.debug("Image added at: " + theTime + ", " + duration);
        return theTime;
    }

    /**
     * Appends the ending: 20 tweens of 30 units from the transition's current image to a black
     * frame, then that black frame for 3000 units, 5 seconds. The caller must already have set the
     * current image to the last page.
     */
    private void appendFadeOut(Transition transition, BufferedImage image, VideoMedia media) {
        // add the fade out and black slide at the end:
        logger.debug("Adding fade to black ending.");

        // The end frame is a black fill with the VideoCredit image centred, or, when that cannot
        // be loaded, a text credit drawn with antialiasing.
        BufferedImage b = new BufferedImage(DisplayUtil.frameWidth, 600,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = b.createGraphics();
        g2d.setColor(Color.BLACK);
        g2d.fillRect(0, 0, DisplayUtil.frameWidth, 600);
        g2d.setColor(Color.WHITE);
        RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHints(hints);
        BufferedImage adImage = null;
        try {
            adImage = ImageLoader.load(getClass().getResource("/images/VideoCredit.png"));
        } catch (Exception ex) {
        }
        if (adImage != null) {
            g2d.drawImage(adImage, null, (DisplayUtil.frameWidth - adImage.getWidth()) / 2,
                    (600 - adImage.getHeight()) / 2);
        } else {
            // The credit line is centred at baseline 500; when it is wider than the frame at 32
            // points it is measured again at 28 and drawn at 28 whether or not that fits.
            g2d.setFont(new Font("Serif", Font.BOLD, 32));
            FontMetrics fm = g2d.getFontMetrics();
            String ad = "Created with " + Messages.get("AppName") + "\u2122";
            int stringWidth = fm.stringWidth(ad);
            if (stringWidth > DisplayUtil.frameWidth) {
                g2d.setFont(new Font("Serif", Font.BOLD, 28));
                fm = g2d.getFontMetrics();
                stringWidth = fm.stringWidth(ad);
            }
            g2d.drawString(ad, (DisplayUtil.frameWidth - stringWidth) / 2, 500);
        }
        transition.setFrames(1);
        transition.setNextImage(b);
        GraphicsImporter imp;
        // Draws into the same scratch image renderMovie used, through a new Graphics context.
        Graphics2D g = (Graphics2D) image.getGraphics();
        showMessage("Rendering Transition to Final...");
        for (int c = 1; c <= 20 && !cancelled; c++) {
            final float percent = c / 20.0f;
            final Shape clip = g.getClip();
            transition.drawFrame(g, percent);
            g.setClip(clip);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", os);
            } catch (Exception ex) {
                ErrorReporter.logError(ex);
            }
            QTHandle h = new QTHandle(os.toByteArray());
            DataRef r = new DataRef(h, 1702392864, "png");
            imp = new GraphicsImporter(r);
            int gap = 30;  // 20th of second
            addImageSample(imp, media, gap);
            if (progressMonitor != null) {
                progressMonitor.setStatus("Rendering Transition to Final");
            }
        }

        // The end frame itself is encoded once, after the tweens.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ImageIO.write(b, "png", os);
        } catch (Exception ex) {
            ErrorReporter.logError(ex);
        }
        QTHandle h = new QTHandle(os.toByteArray());
        DataRef r = new DataRef(h, 1702392864, "png");
        imp = new GraphicsImporter(r);
        addImageSample(imp, media, 300 * 10);  // 5 seconds
        showMessage("Done.\n");
    }

    /* Adds an audio track to the given movie */
    private void addAudioTrack(File audioFile, Movie m, boolean loop, int totalSeconds) {
        OpenMovieFile omf;
        QTFile audio = new QTFile(audioFile);
        Movie movie = Movie.fromFile(omf = OpenMovieFile.asRead(audio));
        omf.close();
        // first track with the audio characteristic
        Track sourceTrack = movie.getIndTrackType(1,
                1700885107,
                2);

        if (sourceTrack == null) {
            logger.debug("Didn't find audio track - bye");
            showMessage("No audio track found, skipping audio.\n");
            return;
        }
        // A format other than mp4a is only logged; the track is still added.
        int sType = sourceTrack.getMedia().getSampleDescription(1).getDataFormat();
        if (sType != QTUtils.toOSType("mp4a")) {   // mpeg-4 audio
            logger.debug("Audio track is not mpeg-4 audio");
        }
        logger.debug("Adding audio track: " + audioFile.getName() + " at " + audioStartTime);
        showMessage("Adding audio track: " + audioFile.getName() + " at " + audioStartTime + "\n");

        // Zero width and height keep the centering pass from moving this track, and the volume
        // follows the source track; the sound media's data reference is m itself, through
        // DataRef.fromMovie(m).
        Track track = m.newTrack(0f, 0f, sourceTrack.getVolume());
        if (track != null && sourceTrack != null) {
            new SoundMedia(track, sourceTrack.getMedia().getTimeScale(), DataRef.fromMovie(m));
            logger.debug("Movie seconds " + totalSeconds);
            showMessage("Movie seconds " + totalSeconds + "\n");

            int audioDuration = movie.getDuration();
            int audioTimeScale = movie.getTimeScale();
            int aLength = audioDuration / audioTimeScale;
            logger.debug("Audio seconds " + aLength);

            // Both floors matter: totalSeconds 0 would give an empty segment, and audio shorter
            // than a second would leave aLength 0, so a looping track would repeat without
            // advancing.
            if (totalSeconds <= 0) { // just to be safe that it isn't zero
                totalSeconds = 1;
            }
            if (aLength <= 0) {
                aLength = 1;
            }
            track.getMedia().beginEdits();
            boolean done = false;
            while (!done) {
                // The segment length is the remaining seconds in the source's time scale;
                // insertSegment copies that span from the source start to audioStartTime, and an
                // insert failure is only logged while the cursor still advances.
                int segmentLength = (totalSeconds - audioSeconds) * movie.getTimeScale();

                logger.debug("Adding audio segment length: " + segmentLength);
                showMessage("Adding audio segment length: " + segmentLength + "\n");

                logger.debug("AudioInLoc: " + audioStartTime);
                try {
                    sourceTrack.insertSegment(track, 0, segmentLength, audioStartTime);
                } catch (StdQTException e) {
                    logger.error("Exception from insertSegment()", e);
                }

                // Loop example: totalSeconds 20, 6-second audio, cursor at zero. Segments of 20,
                // 14 and 8 seconds leave audioSeconds at 6, 12 and 18; on the fourth pass 18 + 6 +
                // 1 is not below 20, so the 2-second segment ends the loop with audioSeconds at
                // 20.
                if (audioSeconds + aLength + 1 < totalSeconds) {
                    audioSeconds = audioSeconds + aLength;
                    // The start advances by one full play of the audio, converted from the audio's
                    // time scale to m's.
                    audioStartTime = audioStartTime + (int) ((float) audioDuration / audioTimeScale * m.getTimeScale());
                } else {
                    // set the measured times
                    audioSeconds = audioSeconds + (segmentLength / audioTimeScale);
                    audioStartTime = audioStartTime + (int) ((float) segmentLength / audioTimeScale * m.getTimeScale());
                    done = true;  // no more audio needed
                }
                // loop
                if (!loop) {
                    done = true;
                }
            }
            track.getMedia().endEdits();
        }
    }

    /**
     * Returns the start time, on track 1, of the 1-based page: 0 for page 1, and -1 when the page
     * is not found or QuickTime throws.
     */
    private int getSlideTime(Movie movie, int page) {
        int slideTime = -1;
        if (page == 1) {
            return 0;  // just return 0
        }
        try {
            Track track = movie.getIndTrack(1);
            int count = 1;
            TimeInfo ti = new TimeInfo(0, 0);
            // Without transitions, samples whose duration equals the slide duration mark pages;
            // the value is computed the same way as in renderMovie, so the two must stay in step.
            // count starts at 1, each match adds one, and the match that makes count equal page
            // gives its start.
            if (transitionFrames == 0) {
                int slideDuration = 300 * 10; // Default to 5 seconds...
                if (project.getPropertyValue("preview.SlideDuration") != null) {
                    int duration = project.getPropertyValueInt("preview.SlideDuration");  // duration is in milliseconds
                    duration = duration / 1000;                              // convert to whole seconds
                    slideDuration = duration * 600;
                }
                // Call GetNextInterestingTime function until you find a suitable match
                while (ti.time >= 0 && slideTime < 0) {
                    ti = track.getNextInterestingTime(StdQTConstants.nextTimeMediaSample,
                            ti.time, 1.0F);
                    if (ti.time >= 0 && ti.duration == slideDuration) {
                        count++;
                        if (count == page) {
                            slideTime = ti.time;
                        }
                    }
                }
            } else {
                // With transitions, a page starts at the first sample not 30 units long that
                // follows a 30-unit tween; page 3 is the second such sample, the still after the
                // second transition.
                int lastDuration = 0;
                while (ti.time >= 0 && slideTime < 0) {
                    ti = track.getNextInterestingTime(StdQTConstants.nextTimeMediaSample,
                            ti.time, 1.0F);
                    if (lastDuration == 30 && ti.time >= 0 && ti.duration != 30) {
                        count++;
                        if (count == page) {
                            slideTime = ti.time;
                        }
                    }
                    lastDuration = ti.duration;
                }
            }
        } catch (QTException ex) {
            logger.debug(ex);
        }
        return slideTime;
    }

    /**
     * Converts a movie through a MovieExporter and returns the written file: outputFile after a
     * successful rename, the temporary file when the rename fails, or null when the input is
     * missing, outputFile is null, or the settings dialog returns true.
     */
    public final File exportMovie(File movieFile, String outputFile, ExportFormat type, int total) {
        if (movieFile.exists() && outputFile != null) {
            // short pause before reading the movie
            try {
                Thread.sleep(100);
            } catch (java.lang.InterruptedException ex) {
            }
            logger.debug("Export to type: " + type + ", to: " + outputFile);
            String extension = ".mov";
            String settings = "Mpeg4Settings.vfp";
            String codec = "MPEG4";
            // DV uses .dv with DVSettings and the DV label; WEB keeps .mov and the MPEG4 label
            // with WebSettings; IPOD uses iPodSettings; any other type keeps the MPEG-4 defaults.
            if (type == ExportFormat.DV) {
                extension = ".dv";
                settings = "DVSettings.vfp";
                codec = "DV";
            } else if (type == ExportFormat.WEB) {
                settings = "WebSettings.vfp";
            } else if (type == ExportFormat.IPOD) {
                extension = ".mov";
                settings = "iPodSettings.vfp";
                codec = "iPod Movie";
            }

            QTFile movie = new QTFile(movieFile);
            OpenMovieFile omf;
            Movie m = Movie.fromFile(omf = OpenMovieFile.asRead(movie));
            omf.close();
            // durationSeconds is refreshed from the movie being exported.
            durationSeconds = (m.getDuration() / m.getTimeScale());

            if (progressMonitor != null) {
                progressMonitor.setStepCount(100);
            }

            progressProc.total = total;
            if (UiUtils.isMacOs()) {
                if (progressMonitor != null) {
                    progressMonitor.setStatus("Converting to " + codec);
                    progressMonitor.setMessage("Converting to " + codec + "\n");
                }
                m.setProgressProc(progressProc);
            } else {
                if (progressMonitor != null) {
                    progressMonitor.setStatus("Preprocessing movie. This will take a long time. Please be patient...");
                    progressMonitor.setMessage("Preprocessing movie. This will take a long time. Please be patient...");
                    progressMonitor.setMaximum(0);
                    progressMonitor.setIndeterminate(true);
                }
                m.setProgressProc();
            }

            // The export is written under a temporary name built from the current time in the
            // output's folder, then renamed into place at the end.
            String baseName = Long.toString(System.currentTimeMillis()) + extension;
            File oFile = new File(outputFile);
            File tmp = new File(oFile.getParentFile(), baseName);
            QTFile file = new QTFile(tmp);
            if (file.exists()) {
                file.delete();
            }
            logger.debug("Exporting to " + codec + ": " + tmp.getName() +
                    " from: " + movieFile.getName());
            MovieExporter ex = new MovieExporter(1299148630);
            // The settings dialog shows whenever the app is interactive, and also when the bundled
            // settings resource is missing or cannot be read or applied.
            boolean showDlg = AppContext.instance.isInteractive();
            try {
                InputStream is = ClassLoader.getSystemResourceAsStream("images/dlg/" + settings);
                if (is != null) {
                    try {
                        // The resource is read in one call sized by available(); a short read
                        // throws, which is reported and falls back to the dialog.
                        byte[] b = new byte[is.available()];
                        int len = is.read(b);
                        if (len != b.length) {
                            throw new IOException("Bad settings");
                        }
                        ex.setExportSettingsFromAtomContainer(AtomContainer.fromQTHandle(new QTHandle(b)));
                    } finally {
                        is.close();
                    }
                } else {
                    showDlg = true;
                }
            } catch (Exception ex1) {
                ErrorReporter.report(ex1);
                showDlg = true;
            }

            if (showDlg) {
                // A true result disposes the movie and returns null without writing anything.
                boolean result = ex.doUserDialog(m, null, 0, m.getDuration());
                if (result) {
                    m.disposeQTObject();
                    return null;
                }
            }
            // The exporter applies its settings while writing; the callback interval of 4 frames
            // is passed along with it.
            int callbackAfterFrames = 4;
            m.convertToFile(null, file, 1299148630,
                    StdQTConstants.kMoviePlayer, -1,
                    callbackAfterFrames, ex);
            m.disposeQTObject();
            QTUtils.reclaimMemory();
            if (UiUtils.isWindows() && progressMonitor != null) {
                progressMonitor.setIndeterminate(false);
            }

            showMessage("Done.\n");

            File newName = new File(outputFile);
            // When renameTo fails, the temporary file is returned instead of outputFile.
            if (tmp.renameTo(newName)) {
                return newName;
            }
            return tmp;
        }
        return null;
    }

    /**
     * Only sets the flag; work already inside a QuickTime call runs on until the next check in
     * renderMovie.
     */
    public final void cancelRequest(CancelEvent e) {
        cancelled = true;
    }

    /**
     * Runs ffmpeg on input, which picks the output format from the output file's extension, then
     * scans the collected output for two error phrases; either one throws
     * UnsupportedAudioFileException. Returns the value ProcessRunner.run gives back. An existing
     * output is deleted first so a later exists() check reflects this run.
     */
    private int convertAudio(File input, File output)
            throws UnsupportedAudioFileException {
        if (output.exists()) {
            output.delete();
        }
        // run FFMPEG
        List<String> args = new ArrayList<String>();
        args.add(UiUtils.getToolsDir().getAbsolutePath() + File.separator + ffmpegExecutable);
        args.add("-i");
        args.add(input.getAbsolutePath());
        args.add(output.getAbsolutePath());
        StringBuffer sb = new StringBuffer();
        int code = ProcessRunner.run(args.toArray(new String[args.size()]), sb, progressMonitor, null, 0, false);
        if (sb.length() > 0) {
            String line;
            BufferedReader reader = new BufferedReader(new StringReader(sb.toString()));
            try {
                while ((line = reader.readLine()) != null) {
                    if (line.endsWith("could not find codec parameters")) {
                        throw new UnsupportedAudioFileException(input.getAbsolutePath()
                                + " contains an unsupported audio stream.");
                    } else if (line.endsWith("Unknown format")) {
                        throw new UnsupportedAudioFileException(input.getAbsolutePath()
                                + " contains an unknown audio format.");
                    }
                }
            } catch (IOException ex) {
                ErrorReporter.logError(ex);
            }
        }
        return code;
    }

    /**
     * Runs bbdmux on the movie with no further arguments and takes the fourth space-separated word
     * of each line that starts with Found and names an Audio Stream; when several lines match, the
     * last wins. No match throws UnsupportedAudioFileException, and a matching line with fewer
     * than four words throws ArrayIndexOutOfBoundsException.
     */
    private static String findAudioStreamId(File movieFile) throws UnsupportedAudioFileException {
        String sId = null;
        String line;

        String[] args = new String[]
                {
                        UiUtils.getToolsDir().getAbsolutePath() + File.separator + bbdmuxExecutable,
                        movieFile.getAbsolutePath()
                };
        StringBuffer sb = new StringBuffer();
        ProcessRunner.run(args, sb, null, null, 0, false);
        if (sb.length() > 0) {
            BufferedReader reader = new BufferedReader(new StringReader(sb.toString()));
            try {
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("Found") && line.contains("Audio Stream")) {
                        String[] fields = line.split(" ");
                        sId = fields[3].trim();
                    }
                }
                reader.close();
            } catch (IOException ex) {
                logger.error((Object) ex);
            }
        }
        if (sId == null) {
            throw new UnsupportedAudioFileException("Unable to locate audio stream id in "
                    + movieFile.getAbsolutePath());
        }
        return sId;
    }

}
