package com.gallarel.licensing;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * The product key check. The program starts in TRIAL mode and only a key that validates would
 * change that. No key validates in this build: the material a key is checked against is not part
 * of this source, so isKeyValid refuses every key and the run mode stays TRIAL.
 */
public class ProductKey
{
	private static Logger logger = Logger.getLogger(ProductKey.class);

	/** The run modes. */
	public enum APP_TYPES
	{
		TRIAL
	}

	/** The programs a key can be issued for, by their key name (the AppKeyName resource). */
	public enum GALLAREL_APPS
	{
		GALLAREL("Gallarel");

		private final String value;

		GALLAREL_APPS(String value)
		{
			this.value = value;
		}

		/**
		 * The program with the given key name, or null when there is none.
		 */
		public static GALLAREL_APPS getByValue(String value)
		{
			for (GALLAREL_APPS app : values())
			{
				if (app.value.equals(value))
					return app;
			}
			return null;
		}
	}

	private static boolean initialized = false;

	/**
	 * Takes the key store the keys are checked against. Without one (a null stream) ProductKey
	 * stays uninitialised.
	 */
	public static void init(InputStream keyStore)
	{
		initialized = keyStore != null;
		if (keyStore != null)
		{
			try
			{
				keyStore.close();
			}
			catch (IOException e)
			{
				logger.error("Could not close the key store", e);
			}
		}
	}

	/**
	 * Whether the key is a valid key for the program and major version. Always false here (see the
	 * class comment).
	 *
	 * @throws NotInitializedException when init has not been given a key store
	 */
	public static boolean isKeyValid(String key, GALLAREL_APPS app, int version) throws NotInitializedException
	{
		if (!initialized)
			throw new NotInitializedException("The product key store was not loaded");
		return false;
	}

	/**
	 * The run mode of the last key that validated; as none does, TRIAL.
	 */
	public static APP_TYPES getType()
	{
		return APP_TYPES.TRIAL;
	}
}
