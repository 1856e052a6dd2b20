/*
 * Runs one reload of a ViewerPanel off the calling thread. It stops and waits for the panel's
 * current ReloadWorker, then, if the panel is visible, starts a new worker on targetPath or on the
 * preferred default folder, and passes the pending selection to the update listener.
 */
package com.gallarel.framework.gallery;

import com.gallarel.util.Preferences;

final class ReloadThread extends Thread
{
  private String targetPath;
  private ViewerPanel owner;
  private static final Object LOCK = new Object();

  ReloadThread(final ViewerPanel owner, final String targetPath)
  {
    super();
    this.owner = owner;
    this.targetPath = targetPath;
  }

  @Override
  public final void run()
  {
    // A class-wide lock makes overlapping ReloadThreads replace the worker one at a time, so two
    // threads cannot both find no live worker and each start one.
    synchronized (LOCK)
    {
    // stop a still running worker before starting a new one
    if (this.owner.reloadWorker != null && this.owner.reloadWorker.isAlive())
    {
      this.owner.reloadWorker.cancel();
      try
      {
        this.owner.reloadWorker.join();
      } catch (final InterruptedException e)
      {
        // An interrupt while waiting is ignored, and the replacement goes ahead anyway.
        ;
      }
    }
    if (this.owner.isVisible())
    {
      if (this.targetPath == null)
      {
        final Preferences prefs = Preferences.getInstance();
        this.owner.reloadWorker = new ReloadWorker(this.owner, prefs.defaultFolder);
      } else
      {
        this.owner.reloadWorker = new ReloadWorker(this.owner, this.targetPath);
      }
      this.owner.reloadWorker.start();
      if (this.owner.updateListener != null)
      {
        this.owner.updateListener.update(this.owner.pendingSelection);
      }
    }
    }
  }
}
