package com.pelvaro.wing;

/**
 * A source refused or could not use the access token it was given.
 */
public class AccessTokenException extends Exception
{
	/**
	 * @param message what went wrong
	 * @param sourceName the name of the source that refused the token
	 * @param source the source object itself
	 */
	public AccessTokenException(String message, String sourceName, Object source)
	{
		super(message);
	}
}
