/*
 * Releasing Enter in the custom height spinner forwards a ChangeEvent, with that spinner as its
 * source, to the dialog's shared size listener, so the typed height applies at once.
 */
package com.gallarel.dlog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.event.ChangeEvent;

final class CustomHeightEnterListener extends KeyAdapter
{
    private PrintWizardDialog dialog;

    CustomHeightEnterListener(PrintWizardDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void keyReleased(final KeyEvent e )
    {
        if ( e.getKeyCode() == KeyEvent.VK_ENTER )
        {
            this.dialog.sizeListener.stateChanged( new ChangeEvent( this.dialog.customHeightSpinner ) );
        }
    }
}
