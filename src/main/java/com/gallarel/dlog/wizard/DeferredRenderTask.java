/*
 * Wraps CardPreviewPanel.loadPreviewPages in a Runnable so it can be handed to a scheduler.
 */
package com.gallarel.dlog.wizard;

final class DeferredRenderTask implements Runnable
{
    private CardPreviewPanel panel;
    
    DeferredRenderTask(CardPreviewPanel p)
    { panel = p; }

    public final void run()
    {
        panel.loadPreviewPages();
    }
}
