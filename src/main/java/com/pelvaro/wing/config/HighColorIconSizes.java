package com.pelvaro.wing.config;

/**
 * The sizes of high color icons to ask the farm for, as bit flags: 1 = 16px, 2 = 32px, 4 = 48px.
 */
public class HighColorIconSizes
{
	private int sizes;

	public HighColorIconSizes(int sizes)
	{
		this.sizes = sizes;
	}

	public int getSizes()
	{
		return sizes;
	}
}
