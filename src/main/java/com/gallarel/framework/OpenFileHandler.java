/*
 * Reacts to an open-file event by reading the event's file name through reflection and passing it
 * as a File, with the OPEN request type, to the target method.
 */
package com.gallarel.framework;

import java.io.File;
import java.lang.reflect.Method;

final class OpenFileHandler
	extends MacHandler
{
	OpenFileHandler(String proxyClassName, Object target, Method target_method)
	{
		super(proxyClassName, target, target_method);
	}

	@Override
	public final boolean handle(Object appleEvent)
	{
		if (appleEvent != null) {
			try {
				// getFilename is looked up among the event class's own declared methods; if that
				// lookup or the call fails, the error is printed and true is still returned.
				Method getFilename = appleEvent.getClass().getDeclaredMethod("getFilename",(Class[])null);
				String filename = (String) getFilename.invoke(appleEvent, (Object[])null);
				File file = new File(filename);
				method.invoke(target, OSXAdapter.OSX_REQUEST_TYPE.OPEN, file);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return true;
	}
}
