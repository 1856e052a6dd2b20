package com.gallarel.dlog;

import com.gallarel.util.SwingWorkerVariant;

import java.awt.Component;

/**
 * Calls process(true) from doNonUILogic. No UI step follows, because doUIUpdateLogic is empty.
 */
final class PrintWizardDialog$22 extends SwingWorkerVariant
{
    private PrintWizardDialog dialog;

    PrintWizardDialog$22(PrintWizardDialog dialog, Component c )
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
