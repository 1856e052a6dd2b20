package com.gallarel.util;

import com.wintertree.ssce.PropSpellingSession;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

import org.apache.log4j.Logger;

/**
 * Checks the spelling of a text component while the user types: a short while after each change
 * every misspelled word is underlined with a red wave. For the right-click menu it tells whether a
 * point lies in a misspelled word and builds the menu of suggestions for it.
 */
public class BackgroundChecker
{
	private static Logger logger = Logger.getLogger(BackgroundChecker.class);

	private final JTextComponent pane;
	private final PropSpellingSession session;
	private final Timer recheckTimer;

	private final Highlighter.HighlightPainter wavePainter = new Highlighter.HighlightPainter() {
		public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c)
		{
			try
			{
				Rectangle r0 = c.modelToView2D(p0).getBounds();
				Rectangle r1 = c.modelToView2D(p1).getBounds();
				int y = r0.y + r0.height - 2;
				g.setColor(Color.RED);
				for (int x = r0.x; x < r1.x; x += 4)
				{
					g.drawLine(x, y, x + 2, y + 2);
					g.drawLine(x + 2, y + 2, x + 4, y);
				}
			}
			catch (BadLocationException e)
			{
				// the text changed under the highlight; it is redone on the next check
			}
		}
	};

	public BackgroundChecker(JTextComponent pane, PropSpellingSession session)
	{
		this.pane = pane;
		this.session = session;
		recheckTimer = new Timer(500, new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				markMisspelledWords();
			}
		});
		recheckTimer.setRepeats(false);
		pane.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e)
			{
				recheckTimer.restart();
			}

			public void removeUpdate(DocumentEvent e)
			{
				recheckTimer.restart();
			}

			public void changedUpdate(DocumentEvent e)
			{
			}
		});
		recheckTimer.restart();
	}

	/**
	 * Whether the point (in the component's coordinates) lies in a misspelled word.
	 */
	public boolean isInMisspelledWord(Point p)
	{
		int[] word = wordAt(pane.viewToModel2D(p));
		return word != null && !session.checkWord(text(word));
	}

	/**
	 * The menu for the misspelled word at the point: up to maxSuggestions replacements (or a
	 * disabled noSuggestionsLabel item), then ignoreAllLabel and addLabel. Null when no misspelled
	 * word lies there.
	 */
	public JPopupMenu createPopupMenu(int x, int y, int maxSuggestions, String ignoreAllLabel, String addLabel,
			String noSuggestionsLabel)
	{
		final int[] word = wordAt(pane.viewToModel2D(new Point(x, y)));
		if (word == null)
			return null;
		final String misspelled = text(word);
		if (session.checkWord(misspelled))
			return null;
		JPopupMenu menu = new JPopupMenu();
		String[] suggestions = session.suggest(misspelled, maxSuggestions);
		for (final String suggestion : suggestions)
		{
			JMenuItem item = new JMenuItem(suggestion);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					pane.select(word[0], word[1]);
					pane.replaceSelection(suggestion);
				}
			});
			menu.add(item);
		}
		if (suggestions.length == 0)
		{
			JMenuItem none = new JMenuItem(noSuggestionsLabel);
			none.setEnabled(false);
			menu.add(none);
		}
		menu.addSeparator();
		JMenuItem ignoreAll = new JMenuItem(ignoreAllLabel);
		ignoreAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				session.ignoreAll(misspelled);
				markMisspelledWords();
			}
		});
		menu.add(ignoreAll);
		JMenuItem add = new JMenuItem(addLabel);
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				session.addWord(misspelled);
				markMisspelledWords();
			}
		});
		menu.add(add);
		return menu;
	}

	/**
	 * Start and end offsets of the word at the offset, or null when there is no word there.
	 */
	private int[] wordAt(int offset)
	{
		try
		{
			if (offset < 0 || offset >= pane.getDocument().getLength())
				return null;
			int start = Utilities.getWordStart(pane, offset);
			int end = Utilities.getWordEnd(pane, offset);
			if (end <= start || !Character.isLetter(pane.getDocument().getText(start, 1).charAt(0)))
				return null;
			return new int[] { start, end };
		}
		catch (BadLocationException e)
		{
			return null;
		}
	}

	private String text(int[] word)
	{
		try
		{
			return pane.getDocument().getText(word[0], word[1] - word[0]);
		}
		catch (BadLocationException e)
		{
			return "";
		}
	}

	private void markMisspelledWords()
	{
		Highlighter highlighter = pane.getHighlighter();
		for (Highlighter.Highlight h : highlighter.getHighlights())
		{
			if (h.getPainter() == wavePainter)
				highlighter.removeHighlight(h);
		}
		int length = pane.getDocument().getLength();
		int offset = 0;
		try
		{
			while (offset < length)
			{
				int[] word = wordAt(offset);
				if (word == null)
				{
					offset++;
					continue;
				}
				if (!session.checkWord(text(word)))
					highlighter.addHighlight(word[0], word[1], wavePainter);
				offset = word[1];
			}
		}
		catch (BadLocationException e)
		{
			logger.debug("Text changed during the spelling check", e);
		}
	}
}
