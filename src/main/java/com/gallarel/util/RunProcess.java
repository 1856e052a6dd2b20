package com.gallarel.util;

/**
 * A piece of work that a RunProcessWithWaitDialog runs on its own thread.
 */
public interface RunProcess
{
	public void runThisProcess();
}
