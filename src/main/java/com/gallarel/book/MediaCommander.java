/*
 * Coordinates the sound and video for the book pages shown in one viewer. It keeps three audio
 * channels (background, foreground and narration) and a list of video players placed on the page
 * canvas. The audio channels exist only when Utility.isQuickTimeInstalled() was true at
 * construction; otherwise they stay null and every audio method skips them. setPath must come
 * before any call that opens media, because each file location is path plus File.separatorChar
 * plus a file name. setParentCanvas must come before addVideos. The shared volume and mute flag
 * are applied as players start, and starting foreground sound or narration fades the background
 * down.
 */
package com.gallarel.book;

import com.gallarel.model.VideoObject;
import com.gallarel.util.Utility;

import java.awt.Rectangle;
import java.io.File;
import java.util.List;
import java.util.Vector;

public class MediaCommander {
     /**
      * Canvas that addVideos creates and attaches players on, and the one cleanPage removes them
      * from.
      */
     private BookPanel parentCanvas;
     BookViewer viewer;
     /**
      * The three audio players are created together or not at all, so one null check covers
      * whether audio is available.
      */
     private AudioPlayer backgroundPlayer;
     private AudioPlayer foregroundPlayer;
     private AudioPlayer narrationPlayer;
     private String path;
     public boolean mute;
     /**
      * Videos for the current page only; list positions are the indexes startVideo takes.
      */
     private List<VideoPlayer> videos = new Vector<VideoPlayer>();
     /**
      * Last volume passed to setVolume, starting at 0.8; each player gets it right after it
      * starts.
      */
     private float volume = 0.8f;
     /**
      * Reset to 0 by stopVideo.
      */
     int videoIndex = 0;

     public MediaCommander(BookViewer viewer)
     {
          this.viewer = viewer;
          // Without QuickTime the players stay null and getBackground, getForeground and
          // getNarration return null.
          if(Utility.isQuickTimeInstalled())
          {
               backgroundPlayer = new AudioPlayer(this);
               foregroundPlayer = new AudioPlayer(this);
               narrationPlayer = new AudioPlayer(this);
          }
     }

     public void setParentCanvas(BookPanel canvas)
     {
          parentCanvas = canvas;
     }

     public AudioPlayer getBackground()
     {
          return backgroundPlayer;
     }

     public AudioPlayer getForeground()
     {
          return this.foregroundPlayer;
     }

     public AudioPlayer getNarration()
     {
          return narrationPlayer;
     }

     /**
      * Removes each video from the canvas before closing it, then empties the list so the next
      * page's addVideos numbers its videos from 0.
      */
     public void cleanPage()
     {
          for (int i = 0; i < videos.size(); i++)
          {
               VideoPlayer vp = videos.get(i);
               if(vp != null)
               {
                    vp.removePlayerFromCanvas();
                    vp.closePlayer();
               }
          }
          videos.clear();
     }

     /**
      * Muting fades out the background only if it is playing; the flag itself is what
      * processBackAudio checks before any fade-in.
      */
     public void muteAudio(boolean mute)
     {
          if(mute)
          {
               if (backgroundPlayer != null && backgroundPlayer.isPlaying())
               {
                    backgroundPlayer.fadeOut();
               }
               this.mute = true;
          }
          else
          {
               this.mute = false;
               if (backgroundPlayer != null)
               {
               }
          }
     }

     /**
      * Only players that are playing right now take the new level; the stored value reaches the
      * others when they next start.
      */
     public void setVolume(float volume)
     {
          if (narrationPlayer != null && narrationPlayer.isPlaying())
          {
               narrationPlayer.setVolume(volume);
          }

          if (backgroundPlayer != null && backgroundPlayer.isPlaying())
          {
               backgroundPlayer.setVolume(volume);
          }

          if (foregroundPlayer != null && foregroundPlayer.isPlaying())
          {
               foregroundPlayer.setVolume(volume);
          }

          this.volume = volume;
     }

     /**
      * Touches only players that are playing. Clearing the background's names makes the next
      * processBackAudio see a new track: with origFilename null, "a.mp3".equals(null) is false, so
      * the player is reloaded.
      */
     public void stopMusic()
     {
          if (backgroundPlayer != null && backgroundPlayer.isPlaying())
          {
               backgroundPlayer.fadeOut();
               backgroundPlayer.closePlayer();
               backgroundPlayer.fileName = null;
               backgroundPlayer.origFilename = null;
          }
          if (foregroundPlayer != null && foregroundPlayer.isPlaying())
          {
               foregroundPlayer.stopPlayer();
               foregroundPlayer.closePlayer();
          }
          if (narrationPlayer != null && narrationPlayer.isPlaying())
          {
               narrationPlayer.stopPlayer();
               narrationPlayer.closePlayer();
          }
     }

     public void stopForeground()
     {
          if (foregroundPlayer != null && foregroundPlayer.isPlaying())
          {
               foregroundPlayer.stopPlayer();
               foregroundPlayer.closePlayer();
               if (backgroundPlayer != null)
               {
               }
          }
     }

     public void setPath(String p)
     {
          path = p;
     }

     /**
      * Keeps one background track running across pages. A null or empty fileName means the page
      * has no music: the player is stopped and its names are cleared. realFile names the track and
      * is compared with the track loaded now. If they are equal, the music carries on rather than
      * restarting. realFile must not be null once fileName is non-empty, because equals is called
      * on it.
      */
     public void processBackAudio(String fileName, String realFile,
                                  boolean loop)
     {
          if (backgroundPlayer != null)
          {
               if (fileName == null || fileName.length() == 0)
               {
                    if(backgroundPlayer.isPlaying())
                         backgroundPlayer.fadeOut();
                    backgroundPlayer.closePlayer();
                    backgroundPlayer.fileName = null;
                    backgroundPlayer.origFilename = null;
                    return;
               }
               String path2 = path + File.separatorChar + fileName;
               if (!realFile.equals(backgroundPlayer.getOrigFilename()))
               {
                    if(backgroundPlayer.isPlaying())
                         backgroundPlayer.fadeOut();
                    backgroundPlayer.closePlayer();
                    backgroundPlayer.initPlayer(path2);
                    backgroundPlayer.origFilename = realFile;
                    backgroundPlayer.setLooping(loop);
                    // Fade-in needs both the global mute flag and the page-level mute setting to
                    // be off. The volume is set afterwards in either case, so the loaded track
                    // carries the current level.
                    if(!mute && !viewer.bookCommander.getPageAudioMuteSetting())
                         backgroundPlayer.fadeIn();
                    backgroundPlayer.setVolume(volume);
               }
               else //continue from earlier part if not playing
               {
                    if(!mute && !backgroundPlayer.isPlaying() && !viewer.bookCommander.getPageAudioMuteSetting())
                         backgroundPlayer.fadeIn();
               }
          }
     }

     /**
      * Before the foreground sound starts, the background fades to the level stored in the
      * foreground player. The background is not touched if it is silent or if audio is
      * unavailable.
      */
     public void startFrontAudio(String fileName)
     {
          if (backgroundPlayer != null && backgroundPlayer.isPlaying() &&
              foregroundPlayer != null)
          {
               backgroundPlayer.fadeTo(foregroundPlayer.getBkgndSoundLevel());
          }
          if (foregroundPlayer != null)
          {
               foregroundPlayer.initPlayer(path + File.separatorChar + fileName);
               foregroundPlayer.startPlayer();
               foregroundPlayer.setVolume(volume);
          }
     }

     //for slide narration
     public void startPageNaration(String fileName)
     {
          // Same fade-down as startFrontAudio, using the level stored in the narration player.
          if (backgroundPlayer != null && backgroundPlayer.isPlaying() &&
              narrationPlayer != null)
          {
               backgroundPlayer.fadeTo(narrationPlayer.getBkgndSoundLevel());
          }
          if (narrationPlayer != null)
          {
               narrationPlayer.initPlayer(path + File.separatorChar + fileName);
               narrationPlayer.startPlayer();
               narrationPlayer.setVolume(volume);
          }
     }

     /**
      * Does nothing unless narration is playing.
      */
     public void stopPageNaration()
     {
          if (narrationPlayer != null && narrationPlayer.isPlaying())
          {
               narrationPlayer.stopPlayer();
               narrationPlayer.closePlayer();
               if (backgroundPlayer != null)
               {
               }
          }
     }

     /**
      * Unlike stopMusic, this stops every player that exists whether or not it is playing, clears
      * the videos, then drops all references so the getters return null.
      */
     public void close()
     {
          if(backgroundPlayer != null)
          {
               backgroundPlayer.fadeOut();
               backgroundPlayer.closePlayer();
          }
          if(foregroundPlayer != null)
          {
               foregroundPlayer.stopPlayer();
               foregroundPlayer.closePlayer();
          }
          if(narrationPlayer != null)
          {
               narrationPlayer.stopPlayer();
               narrationPlayer.closePlayer();
          }
          cleanPage();

          backgroundPlayer = null;
          foregroundPlayer = null;
          narrationPlayer = null;
          viewer = null;
          parentCanvas = null;
     }

     /**
      * Each VideoObject's "fileName" property is joined to path, and its boundary gives the
      * player's position. Players are initialised and added to the canvas before they are
      * appended, so list order matches the order of vids.
      */
     public void addVideos(List<VideoObject> vids)
     {
          for (int i = 0; i < vids.size(); i++)
          {
               VideoObject vo = vids.get(i);
               String file = path + File.separatorChar +
			       vo.getPropertyValue("fileName");

               Rectangle bounds = vo.getBoundary();
               VideoPlayer vp = new VideoPlayer(this, file, bounds);
               vp.initPlayer(parentCanvas);
               vp.addToCanvas(parentCanvas);
               videos.add(vp);
          }
     }

	/**
	 * Stops every listed video and resets videoIndex to 0.
	 */
	public void stopVideo() {
		VideoPlayer vp;

		for (int i = 0; i < videos.size(); i++) {
			vp = videos.get(i);
			vp.stopPlayer();
		}

		videoIndex = 0;
	}

	public int numVideos()
	{
		return videos.size();
	}

	/**
	 * idx must be in 0..numVideos()-1, or Vector.get throws. A player that reports isQTVR is not
	 * started; the viewer's nextVideo is called instead.
	 */
	public void startVideo(int idx) {
		VideoPlayer vp = videos.get(idx);

		if (!vp.isQTVR()) {
			vp.startPlayer();
			vp.setVolume(volume);
		} else {
			viewer.nextVideo();
		}
	}
}
