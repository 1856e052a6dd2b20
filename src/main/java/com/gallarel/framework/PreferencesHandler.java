/*
 * Reacts to a preferences event by reflectively calling the target method with the PREFS request
 * type and a null second argument; a null event calls nothing.
 */
package com.gallarel.framework;

import java.lang.reflect.Method;

final class PreferencesHandler
	extends MacHandler
{
	PreferencesHandler(String proxyClassName, Object target, Method target_method)
	{
		super(proxyClassName, target, target_method);
	}

	@Override
	public final boolean handle(Object appleEvent)
	{
		if (appleEvent != null) {
			try {
				method.invoke(target, OSXAdapter.OSX_REQUEST_TYPE.PREFS, (Object[])null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// True is returned even when the event is null or the call fails.
		return true;
	}
}
