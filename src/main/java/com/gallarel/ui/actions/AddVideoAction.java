package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;

import java.awt.Rectangle;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Lets the user choose a movie file and adds it to the selected page as a video object.
 */
@SuppressWarnings("serial")
public class AddVideoAction extends ApplicationAction {

    public AddVideoAction() {
        super(Res.get("Item_AddVideo"));
    }

    @Override
    public int doAction() {
        MainDialog mainDialog = Builder.mainDialog;
        JFileChooser chooser = new JFileChooser(Prefs.getInstance().movieDir);
        chooser.setFileFilter(new UsableFileFilter(Utility.toArray("mov,mp4,m4v,avi,mpg,mpeg,dv,3gp")));
        if (chooser.showOpenDialog(mainDialog.getFrame()) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            Prefs.getInstance().movieDir = file.getParent();
            // The movie starts at the page's top left in a 320x240 frame; a compressed movie
            // takes the size of the written file instead.
            mainDialog.getCommander().addVideoObject(new Rectangle(0, 0, 320, 240), file.getAbsolutePath());
        }
        return 0;
    }
}
