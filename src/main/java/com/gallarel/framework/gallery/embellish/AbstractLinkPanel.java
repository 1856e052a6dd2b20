package com.gallarel.framework.gallery.embellish;

import com.gallarel.framework.Builder;
import com.gallarel.model.LinkObject;
import com.gallarel.model.PageObject;
import com.gallarel.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * The base of the link tools: the buttons for the kinds of link, the link's label and field, and
 * the edit and remove buttons, which a subclass lays out in buildControls. Edit and remove act on
 * the link selected on the canvas.
 */
public abstract class AbstractLinkPanel extends JPanel implements ActionListener {

    protected JButton linkVideoButton;
    protected JButton linkAudioButton;
    protected JButton linkRichTextButton;
    protected JButton linkWebsiteButton;
    protected JButton linkPageButton;
    protected JButton editButton;
    protected JButton removeButton;
    protected JLabel linkLabel = new JLabel();
    protected JTextField linkField = new JTextField();

    @InjectedResource(key = "CCEmbellishEdit.panelTextColor")
    protected Color foregroundColor;
    @InjectedResource(key = "CCEmbellishEdit.labelFont")
    protected Font controlFont;

    public AbstractLinkPanel() {
        ResourceInjector.get().inject(true, this);
        try {
            buildControls();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    protected abstract void buildControls();

    /** Edit opens the link editor on the selected link; remove deletes the selected link. */
    public void actionPerformed(ActionEvent e) {
        if (Builder.mainDialog == null)
            return;
        PageObject selected = Builder.mainDialog.getCanvas().getSelectedObject();
        if (!(selected instanceof LinkObject))
            return;
        if (e.getSource() == editButton)
            Builder.mainDialog.getCommander().doEditLinkObject((LinkObject) selected);
        else if (e.getSource() == removeButton)
            Builder.mainDialog.getCommander().deleteSelectedObject();
    }
}
