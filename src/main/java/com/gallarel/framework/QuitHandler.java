/*
 * Reacts to a quit event by reflectively calling the target method with the QUIT request type and
 * a null second argument; a null event calls nothing.
 */
package com.gallarel.framework;

import java.lang.reflect.Method;

final class QuitHandler
	extends MacHandler
{
	QuitHandler(String proxyClassName, Object target, Method target_method)
	{
		super(proxyClassName, target, target_method);
	}

	@Override
	public final boolean handle(Object appleEvent)
	{
		if (appleEvent != null) {
			try {
				method.invoke(target, OSXAdapter.OSX_REQUEST_TYPE.QUIT, (Object[])null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Unlike the other handlers, this one returns false whether or not the target was called.
		return false;
	}
}
