/*
 * Base class for a playback channel. It holds the state MediaCommander reads and writes: the file
 * names, the loop flag, and the level a background track fades to when this player starts. The
 * playback methods here are empty, and isPlaying returns false. Subclasses must supply initPlayer
 * and removePlayerFromCanvas, and they override the rest to do real playback. closePlayer resets
 * the opened and active flags.
 */
package com.gallarel.book;

public abstract class MediaPlayer
{
     /**
      * Read by MediaCommander as the fadeTo target for the background; 0 unless setBkgndSoundLevel
      * is called.
      */
     private float bkgndSoundLevel = 0;
     private boolean looping;
     private boolean opened;
     boolean active;
     String fileName;
     /**
      * The track name that processBackAudio compares with realFile to decide whether to reload;
      * MediaCommander sets it to null to force a reload.
      */
     String origFilename;
     MediaCommander commander;

     public abstract void initPlayer(String fileName);

     public MediaPlayer(MediaCommander commander)
     {
          this.commander = commander;
     }

     public float getBkgndSoundLevel()
     {
          return bkgndSoundLevel;
     }

     public String getFileName()
     {
          return fileName;
     }

     public String getOrigFilename()
     {
          return origFilename;
     }

     public float getRate()
     {
          return 0.0f;
     }

     public void setBkgndSoundLevel(float level)
     {
          bkgndSoundLevel = level;
     }

     public void fadeOut()
     {
     }

     public void fadeIn()
     {

     }

     public void fadeTo(float level)
     {

     }

     public void setLooping(boolean b)
     {
          looping = b;
     }

     public void pausePlayer()
     {
     }

     public void startPlayer()
     {
     }

     public abstract void removePlayerFromCanvas();

     public void setVolume(float volume)
     {

     }

     public boolean isPlaying()
     {
          return false;
     }

     public boolean isLooping()
     {
          return looping;
     }

     public void stopPlayer()
     {

     }

     public void closePlayer()
     {
          opened = false;
          active = false;
     }
}
