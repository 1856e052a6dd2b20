package com.gallarel.event;

import com.gallarel.dlog.ProgressDialogInterface;

/**
 * A job that renders pages to images: it reports its progress to render listeners and to a
 * progress monitor.
 */
public interface RenderImageInterface
{
    public void addRenderListener(RenderListener listener);

    public void removeRenderListener(RenderListener listener);

    public void setProgressDialogInterface(ProgressDialogInterface pMonitor);
}
