/*
 * Releasing Enter in the custom width spinner hands the dialog's shared size listener a
 * ChangeEvent sourced from that spinner, so a typed width takes effect immediately.
 */
package com.gallarel.dlog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.event.ChangeEvent;

final class CustomWidthEnterListener extends KeyAdapter
{
    private PrintWizardDialog dialog;

    CustomWidthEnterListener(PrintWizardDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void keyReleased(final KeyEvent e )
    {
        if ( e.getKeyCode() == KeyEvent.VK_ENTER )
        {
            this.dialog.sizeListener.stateChanged( new ChangeEvent( this.dialog.customWidthSpinner ) );
        }
    }
}
