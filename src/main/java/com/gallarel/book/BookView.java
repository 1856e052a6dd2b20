package com.gallarel.book;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * One page side of a book shown by a book host: its page navigator, its sounds and movie, the
 * history of visited pages and whether it is the right page of a spread.
 */
@SuppressWarnings("serial")
public class BookView
extends JPanel
implements BookValidator
{
/**
 * The timer that turns the pages while the book plays by itself; shared by both views of a
 * spread.
 */
static Timer pageTimer;

boolean rightPage;
boolean fullScreen;
/**
 * The panel showing the page; it gets a border in a spread.
 */
JComponent pagePanel = new JPanel();
Stack<String> history = new Stack<String>();
/**
 * The BookHost that shows this view.
 */
Object host;
BookHost owner;
BookMedia media = new BookMedia(this);
ScreenManager screenManager = new ScreenManager(this);
PageNavigator navigator = new PageNavigator(this);
private Map<String, BookPage> sounds = new HashMap<String, BookPage>();

public BookView(BookHost host, boolean rightPage)
{
	this.host = host;
	this.owner = host;
	this.rightPage = rightPage;
	add(pagePanel);
}

/**
 * Registers a sound that playAudio can play by name.
 */
public void addSound(String name, BookPage sound)
{
	sounds.put(name, sound);
}

BookPage getSound(String name)
{
	return sounds.get(name);
}

/**
 * Brings the background music back to its level after a movie or a sound.
 */
public void resumeMusic()
{
	MoviePlayer music = media.getMusicPlayer();
	if (music != null)
		music.unmute();
}

/**
 * Repaints this view and the other view of the spread.
 */
public void repaintPages()
{
	repaint();
	BookHost bookHost = (BookHost) host;
	if (bookHost != null)
	{
		BookView other = rightPage ? bookHost.getLeftView() : bookHost.getRightView();
		if (other != null && other != this)
			other.repaint();
	}
}
}
