/*
 * Runs the dialog's process(true) in the non-UI phase of a SwingWorkerVariant built on component
 * c; the UI-update phase is empty, so any visible result must come from process itself.
 */
package com.gallarel.dlog;

import com.gallarel.util.SwingWorkerVariant;

import java.awt.Component;

final class PrintPreviewWorker extends SwingWorkerVariant
{
    private PrintWizardDialog dialog;

    PrintPreviewWorker(PrintWizardDialog dialog, Component c )
    {
        super(c);
        this.dialog = dialog;
    }

    @Override
    protected final void doNonUILogic() throws RuntimeException
    {
        this.dialog.process( true );
    }

    @Override
    protected final void doUIUpdateLogic() throws RuntimeException
    {
    }
}
