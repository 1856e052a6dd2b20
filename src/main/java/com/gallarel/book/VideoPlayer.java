/*
 * A thread-based player built from a media path and screen bounds. initPlayer sets an initialized
 * flag once and returns at once on later calls. removePlayerFromCanvas clears that flag and the
 * on-canvas flag, which lets initPlayer run again.
 */
package com.gallarel.book;

import java.awt.Rectangle;

public class VideoPlayer extends Thread {
   private boolean playing = false;
   private boolean initialized;
   private boolean onCanvas;
   private String mediaPath;
   private Rectangle bounds;

   public VideoPlayer(MediaCommander commander) {
   }

   public VideoPlayer(MediaCommander commander, String mediaPath, Rectangle bounds) {
      this(commander);
      this.mediaPath = mediaPath;
      this.bounds = bounds;
   }

   public void initPlayer(BookPanel panel, String path, Rectangle area) {
      if (this.initialized) {
         return;
      }
      // Guards against a second initialisation until removePlayerFromCanvas resets the flag.
      this.initialized = true;
   }

   public void initPlayer(BookPanel panel) {
      // Uses the path and bounds given to the three-argument constructor.
      this.initPlayer(panel, this.mediaPath, this.bounds);
   }

   public void addToCanvas(BookPanel panel) {
   }

   public boolean isPlaying() {
      return false;
   }

   public void setVolume(float volume) {
   }

   public float getRate() {
      return 0.0F;
   }

   public void startPlayer() {
   }

   public void stopPlayer() {
   }

   public void removePlayerFromCanvas() {
      this.onCanvas = false;
      this.initialized = false;
   }

   public void closePlayer() {
   }

   public void checkForQTVR() {
   }

   public boolean isQTVR() {
      return false;
   }

   public void callOnStart() {
   }
}
