/*
 * Carries the outcome of one access-token check. The result is fixed at construction, while the
 * password warning flag and the days until expiry are set afterwards and stay false and 0 until
 * then.
 */
package com.pelvaro.wing;

import com.pelvaro.wing.types.AccessTokenValidationResult;

/**
 * The outcome of checking an access token, with the password expiry details when known.
 */
public class AccessTokenValidity
{
	private AccessTokenValidationResult result;
	private boolean passwordWarningRequired;
	private int daysUntilPasswordExpiry;

	public AccessTokenValidity(AccessTokenValidationResult result)
	{
		this.result = result;
	}

	public AccessTokenValidationResult getResult()
	{
		return result;
	}

	public void setPasswordWarningRequired(boolean passwordWarningRequired)
	{
		this.passwordWarningRequired = passwordWarningRequired;
	}

	public boolean isPasswordWarningRequired()
	{
		return passwordWarningRequired;
	}

	/**
	 * Example.run prints the days only when the warning flag is true.
	 */
	public void setDaysUntilPasswordExpiry(int daysUntilPasswordExpiry)
	{
		this.daysUntilPasswordExpiry = daysUntilPasswordExpiry;
	}

	public int getDaysUntilPasswordExpiry()
	{
		return daysUntilPasswordExpiry;
	}
}
