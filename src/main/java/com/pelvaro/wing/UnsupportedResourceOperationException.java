package com.pelvaro.wing;

/**
 * The resource does not support the requested operation, for example a launch with a client type
 * it does not list.
 */
public class UnsupportedResourceOperationException extends ResourceUseException
{
	/**
	 * @param message what was asked
	 * @param resourceId the id of the resource
	 */
	public UnsupportedResourceOperationException(String message, String resourceId)
	{
		super(message);
	}
}
