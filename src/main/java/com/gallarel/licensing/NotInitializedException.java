package com.gallarel.licensing;

/**
 * Thrown when a product key is checked before ProductKey has been given its key store.
 */
public class NotInitializedException extends Exception
{
	public NotInitializedException(String message)
	{
		super(message);
	}
}
