package com.gallarel.book;

/**
 * The book preview of a board book; it asks for the cover first, like the journal preview, and
 * canceled is set when the user cancels that question.
 */
@SuppressWarnings("serial")
public class BoardBookPreview extends BookPreviewPanel {

	public boolean canceled;

	public BoardBookPreview() {
		super();
		Boolean nonPhotoCover = JournalPreviewPanel.chooseNonPhotoCover();
		canceled = nonPhotoCover == null;
		if (!canceled)
			setNonPhotoCover(nonPhotoCover.booleanValue());
	}
}
