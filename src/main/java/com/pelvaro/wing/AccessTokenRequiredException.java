package com.pelvaro.wing;

/**
 * A source needs an access token and none was given for it.
 */
public class AccessTokenRequiredException extends AccessTokenException
{
	public AccessTokenRequiredException(String message, String sourceName, Object source)
	{
		super(message, sourceName, source);
	}
}
