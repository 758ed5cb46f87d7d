package com.pelvaro.authentication.tokens;

import com.pelvaro.authentication.AccountIdentity;

/**
 * An account and its password, as given at logon. The password can be marked expired by the
 * server and replaced after a change.
 */
public class PasswordBasedToken implements ChangeableSecretToken
{
	private AccountIdentity identity;
	private String password;
	private boolean passwordExpired;

	public PasswordBasedToken(AccountIdentity identity, String password)
	{
		this.identity = identity;
		this.password = password;
	}

	public AccountIdentity getAccountIdentity()
	{
		return identity;
	}

	public String getUserIdentity()
	{
		return identity.toString();
	}

	public String getPassword()
	{
		return password;
	}

	/**
	 * Replaces the password; the new one is not expired.
	 */
	public void setSecret(String secret)
	{
		password = secret;
		passwordExpired = false;
	}

	public void expirePassword()
	{
		passwordExpired = true;
	}

	public boolean isPasswordExpired()
	{
		return passwordExpired;
	}
}
