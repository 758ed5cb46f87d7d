package com.pelvaro.wi.util;

/**
 * Optional trace output to System.err, switched on per name with the system property
 * "trace.NAME=true".
 */
public class Trace
{
	private Trace()
	{
	}

	public static boolean enabled(String name)
	{
		return "true".equals(System.getProperty("trace." + name));
	}

	public static void traceIf(boolean flag, Object source, String msg)
	{
		if (flag) {
			System.err.println(source.getClass().getName() + ": " + msg);
		}
	}

	public static void traceIf(boolean flag, Object source, String msg, Object data)
	{
		if (flag) {
			System.err.println(source.getClass().getName() + ": " + msg + " [" + data + "]");
		}
	}
}
