package com.pelvaro.authentication.tokens;

import com.pelvaro.authentication.AccountIdentity;

/**
 * The token of a user already logged on to the operating system, with a flag that says whether
 * launches still ask for a logon ticket.
 */
public class WindowsToken implements AccessToken
{
	private AccountIdentity identity;
	private boolean useTicketing;

	public WindowsToken(AccountIdentity identity, boolean useTicketing)
	{
		this.identity = identity;
		this.useTicketing = useTicketing;
	}

	public AccountIdentity getAccountIdentity()
	{
		return identity;
	}

	public String getUserIdentity()
	{
		return identity.toString();
	}

	public boolean getUseTicketing()
	{
		return useTicketing;
	}
}
