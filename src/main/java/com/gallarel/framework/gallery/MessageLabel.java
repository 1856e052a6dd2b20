package com.gallarel.framework.gallery;

import javax.swing.JLabel;

/**
 * A message for an option pane that wraps its text into lines no wider than the wrap width.
 */
public class MessageLabel extends JLabel {

    private final String message;

    public MessageLabel(String message) {
        super(message);
        this.message = message;
    }

    public void setWrapWidth(int width) {
        String escaped = message == null ? "" : message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\n", "<br>");
        setText("<html><body style='width: " + width + "px'>" + escaped + "</body></html>");
    }
}
