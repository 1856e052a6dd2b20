package com.gallarel.dlog;

import java.util.EventObject;

/**
 * Sent to each CancelListener when a progress dialog is cancelled; the source is the dialog.
 */
public class CancelEvent extends EventObject {

	public CancelEvent(Object source) {
		super(source);
	}
}
