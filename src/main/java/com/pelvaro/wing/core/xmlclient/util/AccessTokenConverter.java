package com.pelvaro.wing.core.xmlclient.util;

import com.pelvaro.authentication.AccountIdentity;
import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.PasswordBasedToken;
import com.pelvaro.authentication.tokens.WindowsToken;

/**
 * Reads from an access token what a streamed launch passes to the streaming client.
 */
public final class AccessTokenConverter
{
	private AccessTokenConverter()
	{
	}

	/**
	 * @return the account of a password or Windows token; null for any other token or null
	 */
	public static AccountIdentity getRadeAccountIdentity(AccessToken token)
	{
		if (token instanceof PasswordBasedToken || token instanceof WindowsToken) {
			return token.getAccountIdentity();
		}
		return null;
	}
}
