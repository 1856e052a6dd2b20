package com.gallarel.book;

/**
 * The sounds and the movie of a book view: the background music, the sound of a sound link and
 * the movie that plays. closeAudio set means the music stays off while a movie plays.
 */
public class BookMedia
{
private BookView view;
boolean closeAudio;
private BookPage currentAudio;
private MoviePlayer currentMovie;
private MoviePlayer musicPlayer;

public BookMedia(BookView view)
{
	this.view = view;
}

public BookPage getCurrentAudio()
{
	return currentAudio;
}

/**
 * Plays the named sound of the view's sounds, stopping the one before.
 */
public void playAudio(String name)
{
	stopAudio();
	currentAudio = view.getSound(name);
	if (currentAudio != null)
		currentAudio.start();
}

public void stopAudio()
{
	if (currentAudio != null)
		currentAudio.finish();
}

public MoviePlayer getCurrentMovie()
{
	return currentMovie;
}

public void setCurrentMovie(MoviePlayer movie)
{
	currentMovie = movie;
}

public void stopMovie()
{
	if (currentMovie != null)
		currentMovie.stop();
}

public MoviePlayer getMusicPlayer()
{
	return musicPlayer;
}

public void setMusicPlayer(MoviePlayer player)
{
	musicPlayer = player;
}
}
