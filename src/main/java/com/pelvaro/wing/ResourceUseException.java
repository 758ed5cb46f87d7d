package com.pelvaro.wing;

/**
 * A resource could not be used, for example launched, for a reason other than IO.
 */
public class ResourceUseException extends Exception
{
	public ResourceUseException()
	{
		super();
	}

	public ResourceUseException(String message)
	{
		super(message);
	}
}
