package com.gallarel.util;

import com.gallarel.framework.ui.FeatureMap;

public class InitQuicktime
{
	public static boolean qtInitialized = false;
	private static boolean nativeLibraryLoaded = false;
	public static boolean aacAvailable = false;
	
	// On 32-bit Windows with AAC encoding enabled, load the native license library
	static
	{
		String osname = System.getProperty("os.arch");
		if (Utility.isWindowsOS()) {
			if (osname.contentEquals("x86")) {
				if (FeatureMap.getInstance().get("EnableAACEncoding")) {
					try {
						System.loadLibrary("InitQuicktime");
						nativeLibraryLoaded = true;
					} catch (UnsatisfiedLinkError ex) {
						ErrorHandler.logError(ex);
					}
				}
			}
		}
	}
	
	public static native void RequestLicense();
	public static native void ReleaseLicense();
	
	public static void startQuickTime() 
	{			
		// Get the OS architecture - only x86 is supported
		String osname = System.getProperty("os.arch");
		if (osname.contentEquals("i386") || osname.contentEquals("x86")) {
			// on Windows, AAC is available only after the native license is requested
			if (Utility.isWindowsOS()) {
				if (nativeLibraryLoaded) {
					RequestLicense();
					aacAvailable = true;
				}
			} else {
				aacAvailable = true;
			}
			qtInitialized = true;
		}
	}
	
	public static void closeQuicktime() 
	{
		// terminate QuickTime
		if (qtInitialized) {
			qtInitialized = false;
			aacAvailable = false;
			try {
				// Release the native license
				if (Utility.isWindowsOS()) {
					if (nativeLibraryLoaded) {
						ReleaseLicense();
					}
				}
			} catch (Exception ex) {
				ErrorHandler.logError(ex);
			}
		}
	}
}
