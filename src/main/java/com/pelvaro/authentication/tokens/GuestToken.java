package com.pelvaro.authentication.tokens;

import com.pelvaro.authentication.AccountIdentity;

/**
 * The token of an anonymous user; it names no account.
 */
public class GuestToken implements AccessToken
{
	public AccountIdentity getAccountIdentity()
	{
		return null;
	}

	public String getUserIdentity()
	{
		return "guest";
	}
}
