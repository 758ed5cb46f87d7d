package com.pelvaro.wing;

/**
 * The farm's policy does not allow this use of the application.
 */
public class PolicyException extends ResourceUseException
{
	/**
	 * @param message what was refused
	 * @param appName the application that was refused
	 */
	public PolicyException(String message, String appName)
	{
		super(message);
	}
}
