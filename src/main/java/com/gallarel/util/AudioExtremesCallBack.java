/*
 * Callback whose empty execute method does nothing unless a subclass overrides it.
 */
package com.gallarel.util;

public class AudioExtremesCallBack {
	
	public void execute() {	}
	
}
