package com.pelvaro.wing.util;

import java.util.Arrays;

/**
 * Array helpers.
 */
public final class CtxArrays
{
	private CtxArrays()
	{
	}

	/**
	 * True when both are null, or both hold the same characters.
	 */
	public static boolean equals(char[] a, char[] b)
	{
		return Arrays.equals(a, b);
	}

	/**
	 * Splits names into chunks of at most size names, in order; only the last may be shorter.
	 */
	public static String[][] chunk(String[] names, int size)
	{
		int count = (names.length + size - 1) / size;
		String[][] chunks = new String[count][];
		for (int i = 0; i < count; i++)
		{
			int start = i * size;
			int length = Math.min(size, names.length - start);
			chunks[i] = new String[length];
			System.arraycopy(names, start, chunks[i], 0, length);
		}
		return chunks;
	}
}
