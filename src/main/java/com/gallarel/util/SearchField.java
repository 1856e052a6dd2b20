package com.gallarel.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field for search words. When empty and without focus it shows its prompt in grey. Given a
 * delay, it also fires its action that many milliseconds after the typing stops, once the text has
 * at least minChars characters or has been cleared; Enter fires it at once.
 */
public class SearchField extends JTextField
{
	private String prompt;
	private int minChars;
	private Timer typingTimer;

	public SearchField()
	{
		this(null, 0, 0);
	}

	public SearchField(String prompt, int delay, int minChars)
	{
		this.prompt = prompt;
		this.minChars = minChars;
		if (delay > 0)
		{
			typingTimer = new Timer(delay, new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					int length = getText().length();
					if (length == 0 || length >= SearchField.this.minChars)
						fireActionPerformed();
				}
			});
			typingTimer.setRepeats(false);
			getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e)
				{
					typingTimer.restart();
				}

				public void removeUpdate(DocumentEvent e)
				{
					typingTimer.restart();
				}

				public void changedUpdate(DocumentEvent e)
				{
				}
			});
		}
	}

	public void clear()
	{
		setText("");
		if (typingTimer != null)
			typingTimer.stop();
	}

	@Override
	protected void fireActionPerformed()
	{
		if (typingTimer != null)
			typingTimer.stop();
		super.fireActionPerformed();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (prompt != null && getText().length() == 0 && !hasFocus())
		{
			Insets insets = getInsets();
			g.setColor(Color.GRAY);
			g.setFont(getFont());
			g.drawString(prompt, insets.left + 2, insets.top + g.getFontMetrics().getAscent());
		}
	}
}
