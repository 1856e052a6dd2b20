package com.gallarel.util;

/**
 * The problems found while checking a project, under the names some callers use: a LogMessage.
 * add records a problem that must be fixed, addWarning one that may be left.
 */
public class ProblemReport extends LogMessage
{
	public void add(String msg)
	{
		appendToMessage(msg);
	}

	public void addWarning(String msg)
	{
		appendOptional(msg);
	}
}
