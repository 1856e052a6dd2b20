/*
 * Stand-in for the Wintertree SSCE spell checker library (com.wintertree.ssce), not served by
 * Maven Central. Written from what the project's code uses: walks the words of a text held in a
 * buffer and edits it word by word (subclasses mirror the edits in a text component).
 */
package com.wintertree.ssce;

import java.util.NoSuchElementException;

public class StringWordParser {
	/** The text. */
	protected StringBuffer theString;
	/** Offset of the current word (after hasMoreElements found one). */
	protected int cursor;
	/** Length of the current word, 0 until hasMoreElements has found it. */
	protected int subWordLength;

	private final boolean splitHyphenated;

	/**
	 * @param text the text to walk
	 * @param splitHyphenated true to take the parts of a hyphenated word as separate words
	 */
	public StringWordParser(String text, boolean splitHyphenated) {
		theString = new StringBuffer(text);
		this.splitHyphenated = splitHyphenated;
	}

	/**
	 * Moves the cursor to the start of the current or next word.
	 *
	 * @return false when no word is left
	 */
	public boolean hasMoreElements() {
		if (subWordLength > 0 && cursor + subWordLength <= theString.length()) {
			return true;
		}
		while (cursor < theString.length() && !isWordChar(cursor)) {
			cursor++;
		}
		if (cursor >= theString.length()) {
			subWordLength = 0;
			return false;
		}
		int end = cursor;
		while (end < theString.length() && isWordChar(end)) {
			end++;
		}
		// no apostrophe or hyphen at the end of a word
		while (end > cursor + 1 && !Character.isLetterOrDigit(theString.charAt(end - 1))) {
			end--;
		}
		subWordLength = end - cursor;
		return true;
	}

	private boolean isWordChar(int i) {
		char c = theString.charAt(i);
		if (Character.isLetterOrDigit(c)) {
			return true;
		}
		boolean inner = i > 0 && i + 1 < theString.length() && Character.isLetterOrDigit(theString.charAt(i - 1))
				&& Character.isLetterOrDigit(theString.charAt(i + 1));
		if (c == '\'' || c == '\u2019') {
			return inner;
		}
		return c == '-' && !splitHyphenated && inner;
	}

	/**
	 * The current word.
	 */
	public String getWord() throws NoSuchElementException {
		if (!hasMoreElements()) {
			throw new NoSuchElementException();
		}
		return theString.substring(cursor, cursor + subWordLength);
	}

	/**
	 * Moves past the current word.
	 */
	public void nextWord() throws NoSuchElementException {
		if (!hasMoreElements()) {
			throw new NoSuchElementException();
		}
		cursor += subWordLength;
		subWordLength = 0;
	}

	/**
	 * Replaces the current word; the replacement becomes the current word.
	 */
	public void replaceWord(String text) throws NoSuchElementException {
		if (!hasMoreElements()) {
			throw new NoSuchElementException();
		}
		theString.replace(cursor, cursor + subWordLength, text);
		subWordLength = 0;
	}

	/**
	 * Deletes length characters at the cursor.
	 */
	public void deleteText(int length) throws NoSuchElementException {
		if (cursor + length > theString.length()) {
			throw new NoSuchElementException();
		}
		theString.delete(cursor, cursor + length);
		subWordLength = 0;
	}

	/**
	 * Inserts text at position; the cursor keeps its word.
	 */
	public void insertText(int position, String text) {
		theString.insert(position, text);
		if (position <= cursor) {
			cursor += text.length();
		}
		subWordLength = 0;
	}

	/**
	 * Shows the current word to the user; a plain string has nothing to show.
	 */
	public void highlightWord() {
	}
}
