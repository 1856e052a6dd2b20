package com.gallarel.util;

import quicktime.std.movies.Movie;
import quicktime.std.movies.media.Media;

/**
 * Movie helpers.
 */
public class MovieUtils
{
	/** The media type of a muxed MPEG track ('MPEG'). */
	private static final int MPEG_MEDIA_TYPE = 0x4D504547;

	/**
	 * Whether the movie's sound sits in a muxed MPEG track. Such sound does not come along when
	 * the movie is pasted into another one, so it has to be extracted and added as a track of its
	 * own.
	 */
	public static boolean hasUnsupportedAudio(Movie movie)
	{
		for (int i = 1; i <= movie.getTrackCount(); i++)
		{
			Media media = movie.getIndTrack(i).getMedia();
			if (media != null && media.getHandlerDescription().getSubType() == MPEG_MEDIA_TYPE)
				return true;
		}
		return false;
	}
}
