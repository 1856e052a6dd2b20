/*
 * Releasing Enter in the top margin spinner sends the dialog's shared margin listener a
 * ChangeEvent with that spinner as source, so the typed margin applies immediately.
 */
package com.gallarel.dlog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.event.ChangeEvent;

final class TopMarginEnterListener extends KeyAdapter
{
    private PrintWizardDialog dialog;

    TopMarginEnterListener(PrintWizardDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void keyReleased(final KeyEvent e )
    {
        if ( e.getKeyCode() == KeyEvent.VK_ENTER )
        {
            this.dialog.marginListener.stateChanged( new ChangeEvent( this.dialog.topMarginSpinner ) );
        }
    }
}
