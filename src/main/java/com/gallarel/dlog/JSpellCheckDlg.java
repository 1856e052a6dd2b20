package com.gallarel.dlog;

import com.gallarel.framework.ui.JTextAreaWordParser;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Res;
import com.wintertree.ssce.PropSpellingSession;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom.Element;

/**
 * Spell check of the project's texts. processTextElements walks a text document; for each word
 * the word lists don't know, the modal dialog shows it in its text with suggestions, and the user
 * ignores it (once or for the session), changes it (once or everywhere), adds it to the user's
 * word list, or cancels the whole check.
 */
public class JSpellCheckDlg extends JDialog {

	/** processTextElements results */
	public static final int NOCHANGE = 0, CHANGED = 1, CANCELED = 2;

	private static final int IGNORE = 0, IGNORE_ALL = 1, CHANGE = 2, CHANGE_ALL = 3, ADD = 4, CANCEL = 5;

	private PropSpellingSession session;
	private Map<String, String> changeAll = new HashMap<String, String>();
	private int choice;

	private JLabel foundOnLabel = new JLabel(" ");
	private JTextArea contextArea = new JTextArea(5, 40);
	private JTextField wordField = new JTextField(25);
	private JList suggestionList = new JList();

	public JSpellCheckDlg(Frame owner) {
		super(owner, Res.get("JSpellCheckDlg.title"), true);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				choose(CANCEL);
			}
		});
		contextArea.setEditable(false);
		contextArea.setLineWrap(true);
		contextArea.setWrapStyleWord(true);
		suggestionList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				Object value = suggestionList.getSelectedValue();
				if (value != null)
					wordField.setText(value.toString());
			}
		});

		JPanel words = new JPanel(new BorderLayout(5, 5));
		words.add(wordField, BorderLayout.NORTH);
		JScrollPane suggestions = new JScrollPane(suggestionList);
		suggestions.setPreferredSize(new Dimension(200, 120));
		words.add(suggestions, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new GridLayout(6, 1, 3, 3));
		buttons.add(button(Res.get("JSpellCheckDlg.ignore"), IGNORE));
		buttons.add(button(Res.get("JSpellCheckDlg.ignoreAll"), IGNORE_ALL));
		buttons.add(button(Res.get("JSpellCheckDlg.change"), CHANGE));
		buttons.add(button(Res.get("JSpellCheckDlg.changeAll"), CHANGE_ALL));
		buttons.add(button(Res.get("JSpellCheckDlg.add"), ADD));
		buttons.add(button(Res.get("Cancel"), CANCEL));

		JPanel center = new JPanel(new BorderLayout(10, 5));
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		center.add(foundOnLabel, BorderLayout.NORTH);
		center.add(new JScrollPane(contextArea), BorderLayout.CENTER);
		center.add(words, BorderLayout.SOUTH);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.EAST);
		pack();
	}

	private JButton button(String text, final int action) {
		JButton b = new JButton(text);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				choose(action);
			}
		});
		return b;
	}

	final void choose(int action) {
		choice = action;
		setVisible(false);
	}

	/**
	 * The spelling session's settings: the word list shipped with the program and the user's own
	 * word list in the user's settings folder.
	 */
	public static Properties getSetSpellProperties() {
		Properties props = new Properties();
		props.setProperty("UserLexicon", new File(FileUtils.getUserHomeYBIFolder(), "userdic.txt").getAbsolutePath());
		return props;
	}

	/**
	 * Opens the spelling session; call before processTextElements.
	 */
	public void initSpeller() {
		session = new PropSpellingSession(getSetSpellProperties());
		changeAll.clear();
	}

	/**
	 * Says where the text being checked is, above it.
	 */
	public void setFoundOnText(String text) {
		foundOnLabel.setText(text);
	}

	/**
	 * Checks the text of every element named "content" under (and including) parent, changing it
	 * in place as the user chooses.
	 *
	 * @return CHANGED when a text was changed, CANCELED when the user cancelled, else NOCHANGE
	 */
	public int processTextElements(Element parent) {
		int result = NOCHANGE;
		if (parent.getName().equals("content")) {
			int rc = checkText(parent);
			if (rc == CANCELED)
				return CANCELED;
			if (rc == CHANGED)
				result = CHANGED;
		}
		for (Object child : parent.getChildren()) {
			int rc = processTextElements((Element) child);
			if (rc == CANCELED)
				return CANCELED;
			if (rc == CHANGED)
				result = CHANGED;
		}
		return result;
	}

	private int checkText(Element content) {
		boolean changed = false;
		contextArea.setText(content.getText());
		JTextAreaWordParser parser = new JTextAreaWordParser(contextArea, false, false);
		while (session.findMisspelledWord(parser)) {
			String word = parser.getWord();
			String replacement = changeAll.get(word);
			if (replacement != null) {
				parser.replaceWord(replacement);
				parser.nextWord();
				changed = true;
				continue;
			}
			parser.highlightWord();
			wordField.setText(word);
			suggestionList.setListData(session.suggest(word, 10));
			choice = CANCEL;
			setLocationRelativeTo(getOwner());
			setVisible(true);
			switch (choice) {
			case IGNORE:
				parser.nextWord();
				break;
			case IGNORE_ALL:
				session.ignoreAll(word);
				parser.nextWord();
				break;
			case ADD:
				session.addWord(word);
				parser.nextWord();
				break;
			case CHANGE_ALL:
				changeAll.put(word, wordField.getText());
				// fall through: this one is changed too
			case CHANGE:
				parser.replaceWord(wordField.getText());
				parser.nextWord();
				changed = true;
				break;
			default:
				if (changed)
					content.setText(contextArea.getText());
				return CANCELED;
			}
		}
		if (changed)
			content.setText(contextArea.getText());
		return changed ? CHANGED : NOCHANGE;
	}

	/**
	 * Ends the spelling session and lets the dialog go.
	 */
	@Override
	public void finalize() {
		session = null;
		dispose();
	}
}
