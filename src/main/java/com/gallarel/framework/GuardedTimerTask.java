package com.gallarel.framework;

import java.util.TimerTask;

/**
 * TimerTask that lets the RefreshScheduler run its timed handling
 * when the scheduler's flag is set.
 */
final class GuardedTimerTask extends TimerTask {

    private RefreshScheduler scheduler;

    GuardedTimerTask(RefreshScheduler scheduler) {
        this.scheduler = scheduler;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implementation of TimerTask#run
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Run the scheduler's timed handling while holding its lock, if the
     * scheduler's flag is set.
     */
    @Override
    public final void run() {
        // The flag check and handleTimeout run under the scheduler's monitor, so no other block
        // locking the same scheduler can interleave between them.
        synchronized (scheduler) {
            if (RefreshScheduler.isDragging(scheduler)) {
                scheduler.handleTimeout();
            }
        }
    }

}
