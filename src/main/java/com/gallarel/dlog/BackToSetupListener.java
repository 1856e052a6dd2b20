/*
 * Switches the print wizard back to its setup card when the action fires, and resets the shared
 * header panel's title and message to the setup texts from Res, so the header matches the card
 * shown.
 */
package com.gallarel.dlog;

import com.gallarel.util.Res;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BackToSetupListener implements ActionListener
{
    private PrintWizardDialog dialog;

    BackToSetupListener(PrintWizardDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(final ActionEvent e )
    {
        ( (CardLayout)this.dialog.cardPanel.getLayout() ).show( this.dialog.cardPanel, "setup" );
        this.dialog.headerPanel.setTitle( Res.get( "dialog.print.title.setup" ) );
        this.dialog.headerPanel.setMessage( Res.get( "dialog.print.header.setup" ) );
    }
}
