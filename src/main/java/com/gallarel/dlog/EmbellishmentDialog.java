package com.gallarel.dlog;

import com.gallarel.util.Prefs;

import java.awt.Frame;
import java.io.File;

/**
 * The embellishments dialog as some callers reach it: one shared non-modal dialog per frame,
 * which can be opened on the folder of a given picture.
 */
public class EmbellishmentDialog extends EmbellishmentsDialog {

	private static EmbellishmentDialog instance;

	public EmbellishmentDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
	}

	/**
	 * The shared dialog, made on first use (or again for another frame).
	 */
	public static EmbellishmentDialog getInstance(Frame frame) {
		if (instance == null || instance.getOwner() != frame) {
			instance = new EmbellishmentDialog(frame, com.gallarel.util.Res.get("AppName"), false);
		}
		return instance;
	}

	/**
	 * Makes the dialog open on the folder of a picture.
	 *
	 * @param data the picture's path, a colon, and "true" when the picture could not be read
	 *            (then the dialog keeps its folder)
	 */
	public void initData(String data) {
		int colon = data.lastIndexOf(':');
		String path = colon >= 0 ? data.substring(0, colon) : data;
		boolean bad = colon >= 0 && Boolean.parseBoolean(data.substring(colon + 1));
		File folder = new File(path).getParentFile();
		if (!bad && folder != null) {
			Prefs.getInstance().embellishmentsDir = folder.getAbsolutePath();
		}
	}
}
