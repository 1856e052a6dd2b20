/*
 * Releasing Enter in the vertical space spinner applies the typed value at once by forwarding a
 * ChangeEvent, with that spinner as its source, to the dialog's shared space listener.
 */
package com.gallarel.dlog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.event.ChangeEvent;

final class VerticalSpaceEnterListener extends KeyAdapter
{
    private PrintWizardDialog dialog;

    VerticalSpaceEnterListener(PrintWizardDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void keyReleased(final KeyEvent e )
    {
        if ( e.getKeyCode() == KeyEvent.VK_ENTER )
        {
            this.dialog.spaceListener.stateChanged( new ChangeEvent( this.dialog.verticalSpaceSpinner ) );
        }
    }
}
