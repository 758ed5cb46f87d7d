package com.pelvaro.wing;

/**
 * A network or IO failure while talking to a resource source.
 */
public class SourceIOException extends Exception
{
	public SourceIOException()
	{
		super();
	}

	public SourceIOException(String message)
	{
		super(message);
	}

	public SourceIOException(Throwable cause)
	{
		super(cause);
	}

	public SourceIOException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
