package com.pelvaro.wing.core.xmlclient.util;

/**
 * A name and value with the target it is meant for, as the cookies of a published application.
 */
public class NameValueTargetTriplet extends NameValuePair
{
	private String target;

	public NameValueTargetTriplet(String name, String value, String target)
	{
		super(name, value);
		this.target = target;
	}

	public String getTarget()
	{
		return target;
	}
}
