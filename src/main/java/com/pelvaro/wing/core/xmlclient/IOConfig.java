package com.pelvaro.wing.core.xmlclient;

import com.pelvaro.wing.StaticEnvironmentAdaptor;

/**
 * Network settings that every transaction uses: the time-out (for connecting and for reading),
 * how many times a failed connection is tried again, and whether connections are kept open.
 */
public class IOConfig
{
	private int timeoutMillis;
	private int retries;
	private boolean keepAlive;
	private boolean disposed;

	/**
	 * Connections are kept open for reuse only when socket pooling is on with at least one pooled
	 * socket. The environment adaptor is not needed by the HTTP transport.
	 *
	 * @throws IllegalArgumentException for a negative time-out, retry count or pool size
	 */
	public IOConfig(int timeoutMillis, int retries, boolean socketPooling, int pooledSockets, StaticEnvironmentAdaptor env)
	{
		if (timeoutMillis < 0 || retries < 0 || pooledSockets < 0) {
			throw new IllegalArgumentException("Time-out, retries and pooled sockets must not be negative");
		}
		this.timeoutMillis = timeoutMillis;
		this.retries = retries;
		this.keepAlive = socketPooling && pooledSockets > 0;
	}

	public int getTimeoutMillis()
	{
		return timeoutMillis;
	}

	/**
	 * @return how many more attempts follow a failed connection
	 */
	public int getRetries()
	{
		return retries;
	}

	public boolean getKeepAlive()
	{
		return keepAlive;
	}

	public boolean isDisposed()
	{
		return disposed;
	}

	/**
	 * After this no transaction may use the configuration.
	 */
	public void dispose()
	{
		disposed = true;
	}
}
