package com.gallarel.book;

import com.gallarel.util.ErrorReporter;

import quicktime.QTException;

/**
 * Moves a movie's volume to the target level in small steps, on its own thread. The player's
 * stopping flag is set meanwhile, so no second fade starts.
 */
final class VolumeFader
implements Runnable
{
private static final float STEP = 0.05f;
private static final long STEP_DELAY = 20L;

private MoviePlayer player;
private float targetVolume;

VolumeFader(MoviePlayer player, float targetVolume)
{
	this.player = player;
	this.targetVolume = targetVolume;
}

public final void run()
{
	player.stopping = true;
	try
	{
		float volume = player.movie.getVolume();
		while (Math.abs(volume - targetVolume) > STEP)
		{
			volume += volume < targetVolume ? STEP : -STEP;
			player.movie.setVolume(volume);
			player.currentVolume = volume;
			Thread.sleep(STEP_DELAY);
		}
		// The callers wait for the exact level, so it is set last.
		player.movie.setVolume(targetVolume);
		player.currentVolume = targetVolume;
	}
	catch (QTException ex)
	{
		ErrorReporter.log(ex.toString());
	}
	catch (InterruptedException ex)
	{
		Thread.currentThread().interrupt();
	}
	finally
	{
		player.stopping = false;
	}
}
}
