package com.pelvaro.wing.core;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.DeviceInfo;
import com.pelvaro.wing.types.AccessConditions;

import java.util.Map;

/**
 * The state of one caller's request: access tokens by source name, the client device, the access
 * conditions and the access preferences.
 */
public class Context
{
	private Map accessTokensBySourceName;
	private DeviceInfo clientDeviceInfo;
	private AccessConditions accessConditions;
	private AccessPrefs accessPrefs;

	public Context(Map accessTokensBySourceName, DeviceInfo clientDeviceInfo,
				   AccessConditions accessConditions, AccessPrefs accessPrefs)
	{
		this.accessTokensBySourceName = accessTokensBySourceName;
		this.clientDeviceInfo = clientDeviceInfo;
		this.accessConditions = accessConditions;
		this.accessPrefs = accessPrefs;
	}

	/**
	 * Gives null when no token is held for the source.
	 */
	public AccessToken getAccessToken(String sourceName)
	{
		return (AccessToken) accessTokensBySourceName.get(sourceName);
	}

	public DeviceInfo getClientDeviceInfo()
	{
		return clientDeviceInfo;
	}

	public AccessConditions getAccessConditions()
	{
		return accessConditions;
	}

	public AccessPrefs getAccessPrefs()
	{
		return accessPrefs;
	}
}
