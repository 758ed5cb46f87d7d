package com.pelvaro.wing.util;

/**
 * String helpers.
 */
public final class Strings
{
	private Strings()
	{
	}

	/**
	 * True when both are null or equal.
	 */
	public static boolean equals(String a, String b)
	{
		return (a == null) ? (b == null) : a.equals(b);
	}
}
