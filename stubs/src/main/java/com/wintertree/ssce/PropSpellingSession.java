/*
 * Stand-in for the Wintertree SSCE spell checker library (com.wintertree.ssce), not served by
 * Maven Central. A small working spell checker: words are looked up in a plain word list (one
 * word a line) shipped with the program, plus a user word list and the words ignored in this
 * session. Settings read from the Properties:
 *   MainLexicon  classpath resource of the word list (default /com/wintertree/ssce/words.txt)
 *   UserLexicon  path of a file of the user's own words; added words are appended to it
 */
package com.wintertree.ssce;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class PropSpellingSession {
	private static final Logger log = Logger.getLogger(PropSpellingSession.class);

	private static final String DEFAULT_LEXICON = "/com/wintertree/ssce/words.txt";

	private final Set<String> words = new HashSet<String>();
	private final Set<String> ignored = new HashSet<String>();
	private final File userLexicon;

	public PropSpellingSession(Properties props) {
		String main = props.getProperty("MainLexicon", DEFAULT_LEXICON);
		InputStream in = PropSpellingSession.class.getResourceAsStream(main);
		if (in == null) {
			log.error("Word list not found: " + main);
		} else {
			read(in);
		}
		String user = props.getProperty("UserLexicon");
		userLexicon = user == null ? null : new File(user);
		if (userLexicon != null && userLexicon.isFile()) {
			try {
				read(new FileInputStream(userLexicon));
			} catch (IOException e) {
				log.error("Could not read user word list " + userLexicon, e);
			}
		}
	}

	private void read(InputStream in) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() > 0) {
						words.add(line.toLowerCase(Locale.ENGLISH));
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			log.error("Could not read word list", e);
		}
	}

	/**
	 * True when the word is spelled right: it is in a word list or ignored, holds a digit, or is
	 * a single letter. Case is not checked.
	 */
	public boolean checkWord(String word) {
		if (word.length() <= 1) {
			return true;
		}
		for (int i = 0; i < word.length(); i++) {
			if (Character.isDigit(word.charAt(i))) {
				return true;
			}
		}
		String lower = word.toLowerCase(Locale.ENGLISH).replace('\u2019', '\'');
		if (words.contains(lower) || ignored.contains(lower)) {
			return true;
		}
		// a possessive of a known word
		if (lower.endsWith("'s") && words.contains(lower.substring(0, lower.length() - 2))) {
			return true;
		}
		// hyphenated: every part known
		if (lower.indexOf('-') > 0) {
			for (String part : lower.split("-")) {
				if (!checkWord(part)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Moves the parser to the next misspelled word, starting with its current word.
	 *
	 * @return false when no misspelled word is left
	 */
	public boolean findMisspelledWord(StringWordParser parser) {
		while (parser.hasMoreElements()) {
			if (!checkWord(parser.getWord())) {
				return true;
			}
			parser.nextWord();
		}
		return false;
	}

	/**
	 * Up to max words of the word lists closest to word (fewest letter edits, at most 2), with
	 * the first letter's case of word.
	 */
	public String[] suggest(String word, int max) {
		String lower = word.toLowerCase(Locale.ENGLISH);
		List<String> found = new ArrayList<String>();
		for (String candidate : words) {
			if (Math.abs(candidate.length() - lower.length()) <= 2) {
				int d = distance(lower, candidate);
				if (d <= 2) {
					found.add(d + " " + candidate);
				}
			}
		}
		// "1 word" sorts before "2 word", then alphabetically
		Collections.sort(found);
		List<String> result = new ArrayList<String>();
		for (String entry : found) {
			if (result.size() >= max) {
				break;
			}
			String s = entry.substring(entry.indexOf(' ') + 1);
			if (Character.isUpperCase(word.charAt(0))) {
				s = Character.toUpperCase(s.charAt(0)) + s.substring(1);
			}
			result.add(s);
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Accepts the word for the rest of this session.
	 */
	public void ignoreAll(String word) {
		ignored.add(word.toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Adds the word to the user's word list (and its file, when UserLexicon names one).
	 */
	public void addWord(String word) {
		String lower = word.toLowerCase(Locale.ENGLISH);
		if (!words.add(lower) || userLexicon == null) {
			return;
		}
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(userLexicon, true), StandardCharsets.UTF_8);
			try {
				out.write(lower + System.lineSeparator());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			log.error("Could not add to user word list " + userLexicon, e);
		}
	}

	/** Levenshtein distance, a swap of neighbours counting as one edit. */
	private static int distance(String a, String b) {
		int[][] d = new int[a.length() + 1][b.length() + 1];
		for (int i = 0; i <= a.length(); i++) {
			d[i][0] = i;
		}
		for (int j = 0; j <= b.length(); j++) {
			d[0][j] = j;
		}
		for (int i = 1; i <= a.length(); i++) {
			for (int j = 1; j <= b.length(); j++) {
				int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
				d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
				if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1)) {
					d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
				}
			}
		}
		return d[a.length()][b.length()];
	}
}
