package com.gallarel.util;

import java.util.Comparator;

/**
 * Orders version strings such as "2.1.10" by their dot-separated parts, numerically where both
 * parts are numbers ("2.1.10" is after "2.1.9"), as text otherwise. A missing part counts as 0 and
 * a null version comes first.
 */
public class VersionStringComparator implements Comparator<String>
{
	public int compare(String v1, String v2)
	{
		if (v1 == null || v2 == null)
			return v1 == null ? (v2 == null ? 0 : -1) : 1;
		String[] p1 = v1.trim().split("\\.");
		String[] p2 = v2.trim().split("\\.");
		for (int i = 0; i < Math.max(p1.length, p2.length); i++)
		{
			String a = i < p1.length ? p1[i] : "0";
			String b = i < p2.length ? p2[i] : "0";
			int result;
			try
			{
				result = Long.compare(Long.parseLong(a), Long.parseLong(b));
			}
			catch (NumberFormatException e)
			{
				result = a.compareTo(b);
			}
			if (result != 0)
				return result;
		}
		return 0;
	}
}
