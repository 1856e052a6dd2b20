package com.gallarel.dlog;

import com.gallarel.model.ProjectComponent;
import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.Icon;

import org.jdom.Element;

/**
 * The find and replace dialog with its header band. After the modal dialog closes, cancelled
 * (like canceled) tells whether the search was given up.
 */
public class FindReplaceDialog extends FindReplaceDlog {

    public boolean cancelled = true;

    private DialogHeaderPanel header;

    public FindReplaceDialog(Frame parent) {
        super(parent);
        setHeader(Res.get("FindReplaceTitle"), Res.get("FindReplaceHeader"), null);
        pack();
    }

    @Override
    public void setHeader(String text, String subText, Icon icon) {
        headerText = text;
        if (header == null) {
            header = new DialogHeaderPanel(text, subText, icon);
            getContentPane().add(header, BorderLayout.NORTH);
        } else {
            header.setTitle(text);
            header.setMessage(subText);
            header.setIcon(icon);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        cancelled = canceled;
    }

    /**
     * Same as processTextElements: searches (and replaces in) the text of one document.
     */
    public int matchInDocument(ProjectComponent component, Element root) {
        return processTextElements(component, root);
    }
}
