/*
 * Keeps a spell-check word parser and a JTextArea in step: the parser walks its own copy of the
 * area's text, and each delete, replace or insert is applied to both the area and that copy at the
 * same offsets. highlightWord selects the current word in the area, and updateText reloads the
 * copy after the area has changed some other way.
 */
package com.gallarel.framework.ui;

import com.wintertree.ssce.StringWordParser;

import java.util.NoSuchElementException;

import javax.swing.JTextArea;

public class JTextAreaWordParser extends StringWordParser {

    private JTextArea textArea;

    public JTextAreaWordParser(JTextArea textArea, boolean words, boolean any) {
        super(textArea.getText(), words);
        this.textArea = textArea;
    }

    @Override
    public void deleteText(int length) throws NoSuchElementException {
        textArea.setSelectionStart(cursor);
        textArea.setSelectionEnd(cursor + length);
        // Start is set again after end so that the selection still begins at cursor even if
        // setting end moved it.
        textArea.setSelectionStart(cursor);
        textArea.replaceSelection("");
        super.deleteText(length);
    }

    @Override
    public void highlightWord() {
        if (hasMoreElements()) {
            String word = getWord();
            textArea.requestFocus();
            textArea.setSelectionStart(cursor);
            textArea.setSelectionEnd(cursor + word.length());
            textArea.setSelectionStart(cursor);
        }
    }

    @Override
    public void insertText(int position, String text) {
        super.insertText(position, text);
        textArea.insert(text, position);
    }

    @Override
    public void replaceWord(String text) throws NoSuchElementException {
        String currentWord = getWord();
        textArea.setSelectionStart(cursor);
        textArea.setSelectionEnd(cursor + currentWord.length());
        textArea.setSelectionStart(cursor);
        textArea.replaceSelection(text);
        super.replaceWord(text);
    }

    public void updateText() {
        // Reloading the text and zeroing the cursor and sub-word length restarts scanning from the
        // first word.
        theString.setLength(0);
        theString.append(textArea.getText());
        cursor = 0;
        subWordLength = 0;
    }
}
