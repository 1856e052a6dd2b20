package com.gallarel.dlog;

import java.util.EventListener;

/**
 * Lets other objects know when a progress dialog has been cancelled.
 */
public interface CancelListener extends EventListener {

	void cancelRequest(CancelEvent ce);
}
