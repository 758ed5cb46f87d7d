package com.pelvaro.wing;

import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;

/**
 * The farm asked the caller to try again later, with an optional delay hint, reason and key to
 * send with the retry.
 */
public class RetryRequiredException extends SourceIOException
{
	private int retryDelayHint;
	private String retryReason;
	private String retryKey;

	public RetryRequiredException(TransactionStatusException cause)
	{
		super(cause);
	}

	public void setRetryDelayHint(int retryDelayHint)
	{
		this.retryDelayHint = retryDelayHint;
	}

	public int getRetryDelayHint()
	{
		return retryDelayHint;
	}

	public void setRetryReason(String retryReason)
	{
		this.retryReason = retryReason;
	}

	public String getRetryReason()
	{
		return retryReason;
	}

	public void setRetryKey(String retryKey)
	{
		this.retryKey = retryKey;
	}

	public String getRetryKey()
	{
		return retryKey;
	}
}
