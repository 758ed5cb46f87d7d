package com.pelvaro.authentication.tokens;

import com.pelvaro.authentication.AccountIdentity;

/**
 * What a user presents to a source to prove who they are.
 */
public interface AccessToken
{
	/**
	 * @return the account the token stands for, or null when it names no account
	 */
	AccountIdentity getAccountIdentity();

	/**
	 * @return a short text naming the user, for logs
	 */
	String getUserIdentity();
}
