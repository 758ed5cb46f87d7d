package com.pelvaro.wing.types;

/**
 * How a client reaches an application: streamed to it or run remotely.
 */
public final class AppAccessMethod
{
	public static final AppAccessMethod STREAMING = new AppAccessMethod("streaming");
	public static final AppAccessMethod REMOTE = new AppAccessMethod("remote");

	private String name;

	private AppAccessMethod(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
