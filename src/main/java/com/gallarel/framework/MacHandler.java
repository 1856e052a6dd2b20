package com.gallarel.framework;

import java.lang.reflect.Method;

/**
 * Passes one kind of Mac OS application event (quit, about, preferences, open file) on to a
 * method of the target object. OSXAdapter installs the handlers.
 */
abstract class MacHandler {

	/** The name of the application event this handler serves. */
	protected String proxySignature;
	protected Object target;
	protected Method method;

	MacHandler(String proxySignature, Object target, Method method) {
		this.proxySignature = proxySignature;
		this.target = target;
		this.method = method;
	}

	/**
	 * Hands the event to the target; for a quit request, true lets the quit go ahead.
	 */
	public abstract boolean handle(Object appleEvent);
}
