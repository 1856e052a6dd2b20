package com.gallarel.dlog;

import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.Frame;

/**
 * The album chooser with its own wording: a header title and description and the text of the
 * approve button, for choosing an album to act on (for example to delete it). After it closes,
 * succeeded and getFileName tell the choice.
 */
public class OpenAlbumDialog extends FileImagePreviewDialog {

	public OpenAlbumDialog(Frame owner, String title, String startDirectory, String approveText, String headerDescription) {
		super(owner, title, startDirectory, Res.get("supported.project_ext"));
		chooser.setApproveButtonText(approveText);
		header.setMessage(headerDescription);
		getContentPane().add(header, BorderLayout.NORTH);
		pack();
		setLocationRelativeTo(getOwner());
	}
}
