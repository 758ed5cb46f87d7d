package com.pelvaro.authentication.tokens;

/**
 * An access token whose secret can be replaced, for example after a password change.
 */
public interface ChangeableSecretToken extends AccessToken
{
	void setSecret(String secret);
}
