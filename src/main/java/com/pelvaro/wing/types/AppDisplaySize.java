package com.pelvaro.wing.types;

/**
 * Window size of a session: pixels, a percentage of the screen, full screen or seamless.
 */
public class AppDisplaySize
{
	private String text;

	private AppDisplaySize(String text)
	{
		this.text = text;
	}

	public static AppDisplaySize fromPixels(int width, int height)
	{
		return new AppDisplaySize(new StringBuffer().append(width).append("x").append(height).toString());
	}

	public static AppDisplaySize fromPercentage(int percent)
	{
		return new AppDisplaySize(new StringBuffer().append(percent).append("%").toString());
	}

	public static AppDisplaySize fromFullScreen()
	{
		return new AppDisplaySize("fullscreen");
	}

	public static AppDisplaySize fromSeamless()
	{
		return new AppDisplaySize("seamless");
	}

	/**
	 * "800x600", "75%", "fullscreen" or "seamless".
	 */
	public String toString()
	{
		return text;
	}
}
