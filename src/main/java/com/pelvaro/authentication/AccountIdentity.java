package com.pelvaro.authentication;

/**
 * The account of a user and the authority (for example a domain) that holds it.
 */
public class AccountIdentity
{
	private String account;
	private String authority;
	private String authorityType;

	public AccountIdentity(String account, String authority, String authorityType)
	{
		this.account = account;
		this.authority = authority;
		this.authorityType = authorityType;
	}

	public String getAccount()
	{
		return account;
	}

	public String getAuthority()
	{
		return authority;
	}

	public String getAuthorityType()
	{
		return authorityType;
	}

	/**
	 * Gives the authority, a backslash and the account.
	 */
	public String toString()
	{
		return authority + "\\" + account;
	}
}
