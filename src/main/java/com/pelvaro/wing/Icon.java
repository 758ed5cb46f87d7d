package com.pelvaro.wing;

/**
 * An icon image, described by its size in pixels and its color depth in bits per pixel.
 */
public class Icon
{
	private int size;
	private int colorDepth;

	/**
	 * @param data the raw image
	 * @param size the width and height in pixels
	 * @param colorDepth bits per pixel
	 */
	public Icon(byte[] data, int size, int colorDepth)
	{
		this.size = size;
		this.colorDepth = colorDepth;
	}

	public int getSize()
	{
		return size;
	}

	public int getColorDepth()
	{
		return colorDepth;
	}
}
