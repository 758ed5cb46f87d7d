package com.pelvaro.wing;

import com.pelvaro.wing.types.ClientType;

/**
 * What the client asks of a launch: the client type to launch with, its primary client type,
 * whether it can stream offline, and the key of a retried launch.
 */
public class AppLaunchParams
{
	private ClientType launchClientType;
	private ClientType primaryClientType;
	private boolean supportOfflineStreamingLaunch;
	private String launchRetryKey;

	public AppLaunchParams(ClientType launchClientType, ClientType primaryClientType,
			boolean supportOfflineStreamingLaunch, String launchRetryKey)
	{
		this.launchClientType = launchClientType;
		this.primaryClientType = primaryClientType;
		this.supportOfflineStreamingLaunch = supportOfflineStreamingLaunch;
		this.launchRetryKey = launchRetryKey;
	}

	public ClientType getLaunchClientType()
	{
		return launchClientType;
	}

	public ClientType getPrimaryClientType()
	{
		return primaryClientType;
	}

	public boolean getSupportOfflineStreamingLaunch()
	{
		return supportOfflineStreamingLaunch;
	}

	public String getLaunchRetryKey()
	{
		return launchRetryKey;
	}
}
