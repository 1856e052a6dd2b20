package com.gallarel.book;

/**
 * The sound of a page of a book view: it starts when its page comes up (flipPending marks a page
 * whose sound waits for the current one to end, see TurnCallBack) and is finished when it ends
 * or is stopped.
 */
public class BookPage
extends MoviePlayer
{
/**
 * The view whose page sounds these are.
 */
BookPages book;
boolean active;
boolean finished;
boolean flipPending;

public BookPage(BookPages book)
{
	super(book.view);
	this.book = book;
}

/**
 * Plays the sound from its start.
 */
public void start()
{
	active = true;
	finished = false;
	flipPending = false;
	play();
}

/**
 * Ends the sound and rewinds it.
 */
public void finish()
{
	stop();
	active = false;
	finished = true;
}

/**
 * Fades the sound to the given level, stopping it at zero.
 */
public void fadeOut(float level)
{
	fadeTo(level);
	if (level <= 0)
		active = false;
}
}
