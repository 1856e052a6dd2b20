/*
 * Releasing Enter in the left margin spinner forwards a ChangeEvent sourced from that spinner to
 * the dialog's shared margin listener, so the typed margin applies immediately.
 */
package com.gallarel.dlog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.event.ChangeEvent;

final class LeftMarginEnterListener extends KeyAdapter
{
    private PrintWizardDialog dialog;

    LeftMarginEnterListener(PrintWizardDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void keyReleased(final KeyEvent e )
    {
        if ( e.getKeyCode() == KeyEvent.VK_ENTER )
        {
            this.dialog.marginListener.stateChanged( new ChangeEvent( this.dialog.leftMarginSpinner ) );
        }
    }
}
