/*
 * Gives a file chooser project-aware icons, loaded once from classpath images when the view is
 * built.
 */
package com.gallarel.dlog;

import com.gallarel.model.ProjectUtils;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileView;

final class ProjectFileView extends FileView {
    private ImageIcon newProjectIcon;
    private ImageIcon oldProjectIcon;

    private ProjectFileView(ImageChooserDialog dialog, byte marker) {
        this.newProjectIcon = new ImageIcon(this.getClass().getResource("/images/dlg/newproject.png"));
        this.oldProjectIcon = new ImageIcon(this.getClass().getResource("/images/dlg/oldproject.png"));

    }

    @Override
    public final Icon getIcon(File f) {
        // isProjectFolder is tested first, so a folder passing both checks gets the new-project
        // icon; any other file gets the default FileView icon.
        if (ProjectUtils.isProjectFolder(f)) {
            return this.newProjectIcon;
        } else {
            return (ProjectUtils.isSupportedProjectFolder(f)) ? this.oldProjectIcon : super.getIcon(f);
        }
    }

    ProjectFileView(ImageChooserDialog oChooserDialog) {
        this(oChooserDialog, (byte) 0);
    }
}
