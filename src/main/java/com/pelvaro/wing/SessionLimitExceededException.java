package com.pelvaro.wing;

/**
 * The user already has as many active sessions as the farm allows.
 */
public class SessionLimitExceededException extends ResourceUseException
{
	public SessionLimitExceededException()
	{
		super("Active session limit reached");
	}
}
