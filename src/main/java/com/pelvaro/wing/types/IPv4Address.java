package com.pelvaro.wing.types;

/**
 * An IPv4 address in dotted form.
 */
public class IPv4Address implements Address
{
	private String dotted;

	public IPv4Address(String dotted)
	{
		this.dotted = dotted;
	}

	public String getType()
	{
		return "IPv4";
	}

	public String toString()
	{
		return dotted;
	}
}
