package com.gallarel.util;

import java.text.DecimalFormat;
import java.text.MessageFormat;

public class MemoryUtil {
	
	/**
	 * DecimalFormat is not thread-safe, hence the synchronized block around its use.
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");
	
	/**
	 * 
	 * @return The used amount of allocated memory
	 */
	public static long getUsedMemory(){
		
		//free the memory first for accuracy
		gc();
		
		// Total is read between two collections, so garbage freed by the second one is not counted
		// as used.
		long totalMemory = Runtime.getRuntime().totalMemory();
		
		//free the memory again for accuracy
		gc();
		
		long usedMemory = totalMemory - Runtime.getRuntime().freeMemory();
		
		return usedMemory;

	}

	/**
	 * 
	 * @return The allocated memory, the JVM is currently making use of
	 */
	public static long getTotalMemory(){	
		return Runtime.getRuntime().totalMemory();
	}
	
	/**
	 * 
	 * @return The free memory in respect to the allocated memory. 
	 */
	public static long getFreeMemory(){
		return Runtime.getRuntime().freeMemory();
	}
	
	/**
	 * 
	 * @return The allocated memory minus the free memory, without running the garbage collector first.
	 */
	public static long getSystemMemory(){
		// Unlike getUsedMemory, no collection runs first, so uncollected garbage counts as used.
		long systemMemory = getTotalMemory() - getFreeMemory();
		return systemMemory;
	}
	
	/**
	 * Runs the garbage collector to free a minimum amount of memory. And runs the finalize methods of all the classes to be garbage collected
	 */
		public static void gc(){
			
			try{
				
				// An interrupt during the pause returns early, skipping runFinalization.
				System.gc();
				Thread.sleep(50);
				System.runFinalization();
				
			}catch(InterruptedException ie){
				//interrupted gc
				return;
			}catch(Exception ex){
				ErrorHandler.handleError(ex);
			}
	}
	
	/**
	 * Use this method to get the formatted string of the memory used/free at the start/end of the operation.
	 * 
	 * @return The formatted string
	 */
	public static String getFormattedResults(long usedAtStart, long freeAtStart, long usedAtEnd, long freeAtEnd){
		
		String results = "";
		
		synchronized(decimalFormat){
		 // Bytes become MB with two decimals, e.g. 5242880 gives "5.00".
		 results =  MessageFormat.format("\nMemory used at start: {0} MB\nMemory free at start: {1} MB\nMemory used at end: {2} MB\nMemory free at end: {3} MB\n", 
					decimalFormat.format((double)usedAtStart / 1024 / 1024),
					decimalFormat.format((double)freeAtStart / 1024 / 1024), 
					decimalFormat.format((double)usedAtEnd / 1024 / 1024), 
					decimalFormat.format((double)freeAtEnd / 1024 / 1024));
		}
		
		return results;
	}	
}
