package com.pelvaro.wing.core;

import com.pelvaro.wing.types.ClientType;

/**
 * The caller's access preferences: the client type it prefers.
 */
public class AccessPrefs
{
	private ClientType clientType;

	public AccessPrefs(ClientType clientType)
	{
		this.clientType = clientType;
	}

	public ClientType getClientType()
	{
		return clientType;
	}
}
