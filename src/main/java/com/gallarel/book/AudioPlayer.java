package com.gallarel.book;

import com.gallarel.util.ErrorHandler;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

/**
 * Plays one sound of the viewer (background music, a sound link or a page narration) through
 * Java Sound. Sounds that Java Sound cannot decode are logged and stay silent.
 */
public class AudioPlayer extends MediaPlayer
{
     private Clip clip;
     private float volume = 0.8f;
     /**
      * The share of the volume currently heard; fadeTo lowers it, fadeIn sets it back to full.
      */
     private float level = 1.0f;

     public AudioPlayer(MediaCommander commander)
     {
          super(commander);
     }

     /**
      * Opens the sound file, closing the one played before.
      */
     @Override
     public void initPlayer(String fileName)
     {
          closePlayer();
          this.fileName = fileName;
          AudioInputStream in = null;
          try
          {
               in = AudioSystem.getAudioInputStream(new File(fileName));
               AudioFormat format = in.getFormat();
               if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED
                   && format.getEncoding() != AudioFormat.Encoding.PCM_UNSIGNED)
               {
                    in = AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, in);
               }
               clip = AudioSystem.getClip();
               clip.open(in);
               applyGain();
          }
          catch (Exception e)
          {
               ErrorHandler.logError(e);
               clip = null;
          }
          finally
          {
               if (in != null)
               {
                    try
                    {
                         in.close();
                    }
                    catch (IOException e)
                    {
                         ErrorHandler.logError(e);
                    }
               }
          }
     }

     @Override
     public void startPlayer()
     {
          if (clip == null)
               return;
          active = true;
          applyGain();
          if (isLooping())
               clip.loop(Clip.LOOP_CONTINUOUSLY);
          else
               clip.start();
     }

     @Override
     public void pausePlayer()
     {
          if (clip != null)
               clip.stop();
     }

     @Override
     public void stopPlayer()
     {
          if (clip != null)
          {
               clip.stop();
               clip.setFramePosition(0);
          }
          active = false;
     }

     @Override
     public boolean isPlaying()
     {
          return clip != null && clip.isRunning();
     }

     /**
      * Resumes the sound at full level.
      */
     @Override
     public void fadeIn()
     {
          level = 1.0f;
          if (clip != null && !clip.isRunning())
               startPlayer();
          applyGain();
     }

     /**
      * Stops the sound where it is, so a later fadeIn resumes it.
      */
     @Override
     public void fadeOut()
     {
          if (clip != null)
               clip.stop();
          active = false;
     }

     /**
      * Lowers (or raises) the sound to the given share of the volume.
      */
     @Override
     public void fadeTo(float level)
     {
          this.level = level;
          applyGain();
     }

     @Override
     public void setVolume(float volume)
     {
          this.volume = volume;
          applyGain();
     }

     @Override
     public float getRate()
     {
          return isPlaying() ? 1.0f : 0.0f;
     }

     @Override
     public void removePlayerFromCanvas()
     {
     }

     @Override
     public void closePlayer()
     {
          if (clip != null)
          {
               clip.stop();
               clip.close();
               clip = null;
          }
          super.closePlayer();
     }

     /**
      * Sets the clip's gain in decibels from the linear volume times the level.
      */
     private void applyGain()
     {
          if (clip == null || !clip.isControlSupported(FloatControl.Type.MASTER_GAIN))
               return;
          FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
          float linear = Math.max(0.0001f, volume * level);
          float db = (float) (20.0 * Math.log10(linear));
          gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
     }
}
