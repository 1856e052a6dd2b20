package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Lets the user choose a sound file and makes it the background music of the current page.
 */
@SuppressWarnings("serial")
public class AddMusicAction extends ApplicationAction {

    public AddMusicAction() {
        super(Res.get("Item_AddMusic"));
    }

    @Override
    public int doAction() {
        MainDialog mainDialog = Builder.mainDialog;
        JFileChooser chooser = new JFileChooser(Prefs.getInstance().soundDir);
        chooser.setFileFilter(new UsableFileFilter(Utility.toArray("au,wav,mp3,aif,aiff,mid,midi,m4a,aac,3gp")));
        if (chooser.showOpenDialog(mainDialog.getFrame()) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            Prefs.getInstance().soundDir = file.getParent();
            // An existing background sound is replaced only after the user confirms it.
            mainDialog.getCommander().addPastedAudio(file);
        }
        return 0;
    }
}
