package com.pelvaro.authentication.tokens;

import com.pelvaro.authentication.AccountIdentity;

/**
 * A logon ticket issued by the farm; it stands in for the user's credentials at launch.
 */
public class MPSAuthTicket implements AccessToken
{
	private String ticket;

	public MPSAuthTicket(String ticket)
	{
		this.ticket = ticket;
	}

	public String getTicket()
	{
		return ticket;
	}

	public AccountIdentity getAccountIdentity()
	{
		return null;
	}

	public String getUserIdentity()
	{
		return "ticket";
	}
}
