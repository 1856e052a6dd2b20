package com.gallarel.event;

import java.util.EventListener;

/**
 * Receives the progress events of a page rendering or export job.
 */
public interface RenderListener extends EventListener
{
    public void renderAction(RenderEvent evt);
}
