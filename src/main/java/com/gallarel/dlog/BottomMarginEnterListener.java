/*
 * Pressing and releasing Enter in the bottom margin spinner applies its value at once by passing
 * the dialog's shared margin listener a ChangeEvent whose source is that spinner.
 */
package com.gallarel.dlog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.event.ChangeEvent;

final class BottomMarginEnterListener extends KeyAdapter
{
    private PrintWizardDialog dialog;

    BottomMarginEnterListener(PrintWizardDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void keyReleased(final KeyEvent e )
    {
        if ( e.getKeyCode() == KeyEvent.VK_ENTER )
        {
            this.dialog.marginListener.stateChanged( new ChangeEvent( this.dialog.bottomMarginSpinner ) );
        }
    }
}
