package com.pelvaro.wing;

import com.pelvaro.wing.types.DesktopUnavailableErrorType;

/**
 * No desktop could be given to the user; the error type says why.
 */
public class DesktopUnavailableException extends ResourceUseException
{
	private DesktopUnavailableErrorType errorType;

	public DesktopUnavailableException(DesktopUnavailableErrorType errorType)
	{
		super("Desktop unavailable: " + errorType);
		this.errorType = errorType;
	}

	public DesktopUnavailableErrorType getErrorType()
	{
		return errorType;
	}
}
