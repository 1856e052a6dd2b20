/*
 * Stand-in for the Adobe Acrobat Viewer bean (com.adobe.acrobat), not served by Maven Central.
 * Written from what the project's code uses. This stand-in shows nothing: it is an empty panel
 * that takes the document stream and the menu commands and ignores them.
 */
package com.adobe.acrobat;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.JPanel;

public class Viewer extends JPanel {
	private InputStream document;

	public Viewer(boolean showToolbar) {
	}

	/**
	 * Keeps the stream until deactivate, which closes it.
	 */
	public void setDocumentInputStream(InputStream in) {
		document = in;
	}

	public void activate() {
	}

	public void execMenuItem(String command) {
	}

	public void deactivate() {
		if (document != null) {
			try {
				document.close();
			} catch (IOException e) {
				// nothing more to do with it
			}
			document = null;
		}
	}
}
