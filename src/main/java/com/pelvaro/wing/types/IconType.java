package com.pelvaro.wing.types;

/**
 * Describes one icon image: size in pixels, colour depth in bits and data format.
 */
public class IconType
{
	private int size;
	private int depth;
	private String format;

	public IconType(int size, int depth, String format)
	{
		this.size = size;
		this.depth = depth;
		this.format = format;
	}
}
