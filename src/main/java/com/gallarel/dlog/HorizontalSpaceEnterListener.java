/*
 * Releasing Enter in the horizontal space spinner applies the typed value at once by sending the
 * dialog's shared space listener a ChangeEvent with that spinner as source.
 */
package com.gallarel.dlog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.event.ChangeEvent;

final class HorizontalSpaceEnterListener extends KeyAdapter
{
    private PrintWizardDialog dialog;

    HorizontalSpaceEnterListener(PrintWizardDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void keyReleased(final KeyEvent e )
    {
        if ( e.getKeyCode() == KeyEvent.VK_ENTER )
        {
            this.dialog.spaceListener.stateChanged( new ChangeEvent( this.dialog.horizontalSpaceSpinner ) );
        }
    }
}
