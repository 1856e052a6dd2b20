package com.gallarel.book;

import com.gallarel.util.ErrorReporter;

import quicktime.QTException;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieController;

/**
 * Wraps a QuickTime movie and controls its playback and volume fading.
 */
public abstract class MoviePlayer
{
/**
 * Whether the movie is actually playing now
 */
boolean playing;

/**
 * Whether the movie should loop or not.
 */
boolean looping;

/**
 * When false, every playback and volume call returns without touching the movie.
 */
boolean available;

/**
 * Path of the loaded movie
 */
String path;

/**
 * The loaded movie instance
 */
Movie movie;

MovieController controller;

/*
 * Volume to restore when unmuting.
 */
private float savedVolume = 0.8f;

/**
 * The current volume level of the movie.
 *
 * Initially this value is zero.
 */
private float volume = 0.0f;

/**
 * The host Validator
 */
BookValidator host;

/**
 * Constructs this player.
 *
 * @param host the host validator
 */
public MoviePlayer(BookValidator host)
{
	this.host = host;
}

/**
 * Starts playing the movie clip.
 */
public final void play()
{
	if(!available || movie == null) return;

	try
	{
		movie.setRate(1.0f);
		playing = true;
	}
	catch (QTException ex)
	{
		ErrorReporter.log(ex.toString());
	}
}

/**
 * Rewind the movie and pause it
 */
public final void stop()
{
	if(!available || movie == null) return;
	try
	{
		playing = false;
		if(movie != null)
		{
			movie.setRate(0.0f);
			movie.setTimeValue(0);
		}
	}
	catch (QTException ex)
	{
		ErrorReporter.log(ex.toString());
	}
}

/**
 * Applies the given volume level only if the movie is
 * playing.
 */
public final void applyVolume(float volumeLevel)
{
	if(!available || movie == null)
		return;
	try
	{
		if (playing)
		{
			movie.setVolume(volumeLevel);
		}
	}
	catch (QTException ex)
	{
		ErrorReporter.report(ex);
	}
}

/**
 * Returns the current volume for this movie clip
 *
 * @return ranges from 0.0 to 1.0
 */
public final float getVolume()
{
	// This returns the stored field, not the movie's live volume.
	return volume;
}

/**
 * Sets the current volume for the movie.
 *
 * @param value a floating point value between 0.0
 * and 1.0
 */
public final void setVolume(float value)
{
	// This only stores the value. The movie's volume is changed by applyVolume and the fades.
	volume = value;
}

/**
 * Silently mute to zero, stop the movie and set flag
 */
public final void mute()
{
	if(!available || movie == null)
		return;

	try
	{
		currentVolume = movie.getVolume();

		// A silent movie does not overwrite savedVolume, so unmute can restore the last audible
		// level.
		if(currentVolume > 0)
		{
			savedVolume = currentVolume;
		}

		do
		{
			if(fadeStep(0.0f))
				break;
		}
		while(true);

		// Now wait until the volume becomes close to zero
		while(movie.getVolume() > 0) ;

		// Now stop the movie
		movie.setRate(0.0f);
		playing = false;
	}
	catch (QTException ex)
	{
		ErrorReporter.log(ex.toString());
	}
}

/**
 * Unmute to saved volume and play. Resets flag
 */
public final void unmute()
{
	if(!available || movie == null)
		return;

	try
	{
		/* Start playing */
		movie.setRate(1.0f);
		// playing must be true before applyVolume, which does nothing otherwise.
		playing = true;

		if(movie.getVolume() >= savedVolume)
		{
			applyVolume(savedVolume);
			return;
		}

		do
		{
			if(fadeStep(savedVolume))
				break;
		}
		while(true);

		// Now wait until the volume reaches the savedVolume mark
		while(movie.getVolume() < savedVolume) ;
	}
	catch (QTException ex)
	{
		ErrorReporter.log(ex.toString());
	}
}

/**
 * Fade to given volume. If volume is zero stop
 */
public final void fadeTo(float targetVolume)
{
	if(!available || movie == null)
		return;

	try
	{
		currentVolume = movie.getVolume();
		// Unlike mute, this records the current volume even when it is zero.
		savedVolume = currentVolume;

		// Fade
		do
		{
			if(fadeStep(targetVolume))
				break;
		}
		while(true);

		// Now wait until the volume reaches / becomes zero
		while(movie.getVolume() > Math.max(targetVolume, 0.0f)) ;

		// Only a fade to zero or below stops the movie. Other targets leave it playing.
		if(targetVolume <= 0)
		{
			// Now stop the movie
			movie.setRate(0.0f);
			playing = false;
		}
	}
	catch (QTException ex)
	{
		ErrorReporter.log(ex.toString());
	}
}

public void release()
{
 // stop rewinds to the start first. Afterwards available is false, so every later call returns at
 // once.
 if (playing) stop();

 movie = null;
 playing = false; available = false;
 controller = null;
}

/*
 * Stuff to fade to a particular volume value.
 */
float currentVolume = 0;
boolean stopping = false;

/*
 * Starts a background fade toward the given volume, clamped to
 * the range 0..1. Returns false while stopping is set.
 */
private boolean fadeStep(float targetVolume)
{
	// The target is clamped to 0..1: 1.3 becomes 1 and -0.2 becomes 0.
	if(targetVolume < 0)
		targetVolume = 0;
	else if(targetVolume > 1)
		targetVolume = 1;

	// While stopping is set no fader starts and false is returned. The callers' loops repeat until
	// they get true.
	if(stopping) return false;

	// Every successful call starts a new thread running a VolumeFader.
	Runnable r = new VolumeFader(this, targetVolume);

	Thread t = new Thread(r);
	t.start();

	return true;
}
}
