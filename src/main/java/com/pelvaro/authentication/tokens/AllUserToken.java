package com.pelvaro.authentication.tokens;

import com.pelvaro.authentication.AccountIdentity;

/**
 * A token that stands for every user, for lookups that carry no caller credentials.
 */
public class AllUserToken implements AccessToken
{
	public AccountIdentity getAccountIdentity()
	{
		return null;
	}

	public String getUserIdentity()
	{
		return "all users";
	}
}
