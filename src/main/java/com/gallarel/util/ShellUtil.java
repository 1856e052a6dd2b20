package com.gallarel.util;

import com.gallarel.dlog.ProgressDialogInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Runs outside command line tools.
 */
public class ShellUtil
{
	private static Logger logger = Logger.getLogger(ShellUtil.class);

	/**
	 * Runs the command and waits for it to end. Its output (standard output and standard error
	 * together) goes line by line into output, to the parser when one is given, and to the progress
	 * dialog when echo is set. The progress dialog, when given, holds the process while it runs so
	 * that a cancel can stop it.
	 *
	 * @return the exit code of the command, or -1 when it could not be run
	 */
	public static int execCommand(String[] command, StringBuffer output, ProgressDialogInterface progress,
			ParseProgressInterface parser, int whichUtility, boolean echo)
	{
		try
		{
			ProcessBuilder builder = new ProcessBuilder(command);
			builder.redirectErrorStream(true);
			Process process = builder.start();
			if (progress != null)
				progress.setProcess(process);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null)
			{
				output.append(line).append('\n');
				if (parser != null)
					parser.parseProgress(line, whichUtility);
				if (echo && progress != null)
					progress.echoOutput(line + "\n");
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
