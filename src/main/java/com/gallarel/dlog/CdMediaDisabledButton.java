/*
 * A button that will not become enabled for a CD/DVD project while picWrapper reports that CD
 * printing is supported and CD media is selected; in every other case enabling and disabling pass
 * straight through.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.model.Project;
import com.gallarel.util.ProjectDefines;

import javax.swing.JButton;

final class CdMediaDisabledButton extends JButton
{
    private PrintWizardDialog dialog;

    CdMediaDisabledButton(PrintWizardDialog dialog, String s )
    {
        super(s);
        this.dialog = dialog;
    }

    @Override
    public final void setEnabled(final boolean enabled )
    {
        // Only a request to enable is checked, against the current project from the main dialog's
        // commander, so disabling is never blocked.
        if ( enabled )
        {
            final Project project = Builder.mainDialog.getCommander().getProject();
            if ( project.getProjectType() == ProjectDefines.ProjectType.CDDVD && this.dialog.picWrapper.isCDPrintSupported() && this.dialog.picWrapper.isCDMediaSelected() )
            {
                super.setEnabled( false );
                return;
            }
        }
        super.setEnabled( enabled );
    }
}
