package com.gallarel.util;

import com.gallarel.dlog.ProgressDialogHost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Runs outside command line tools for the callers that report to a ProgressDialogHost.
 */
public class ProcessRunner
{
	private static Logger logger = Logger.getLogger(ProcessRunner.class);

	/**
	 * Runs the command and waits for it to end. Its output (standard output and standard error
	 * together) goes line by line into output, to the parser when one is given, and to the host's
	 * status line when echo is set. The host, when given, holds the process while it runs so that a
	 * cancel can stop it.
	 *
	 * @return the exit code of the command, or -1 when it could not be run
	 */
	public static int run(String[] command, StringBuffer output, ProgressDialogHost host,
			ParseProgressInterface parser, int whichUtility, boolean echo)
	{
		try
		{
			ProcessBuilder builder = new ProcessBuilder(command);
			builder.redirectErrorStream(true);
			Process process = builder.start();
			if (host != null)
				host.setProcess(process);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null)
			{
				output.append(line).append('\n');
				if (parser != null)
					parser.parseProgress(line, whichUtility);
				if (echo && host != null)
					host.setStatus(line);
			}
			reader.close();
			return process.waitFor();
		}
		catch (IOException e)
		{
			logger.error("Could not run " + command[0], e);
			return -1;
		}
		catch (InterruptedException e)
		{
			logger.error("Interrupted while waiting for " + command[0], e);
			return -1;
		}
	}
}
