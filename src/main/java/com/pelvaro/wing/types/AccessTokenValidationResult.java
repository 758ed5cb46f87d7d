/*
 * Fixed set of five outcomes of a token check; the private constructor allows no other instances,
 * so equality is identity and callers may compare with == or equals alike.
 */
package com.pelvaro.wing.types;

/**
 * Outcome of an access token check.
 */
public final class AccessTokenValidationResult
{
	public static final AccessTokenValidationResult SUCCESS = new AccessTokenValidationResult("success");
	public static final AccessTokenValidationResult SUCCESS_IN_EXPIRY_PERIOD = new AccessTokenValidationResult("success-in-expiry-period");
	public static final AccessTokenValidationResult FAILED_INVALID_CREDENTIALS = new AccessTokenValidationResult("failed-invalid-credentials");
	public static final AccessTokenValidationResult FAILED_NOT_LICENSED = new AccessTokenValidationResult("failed-not-licensed");
	public static final AccessTokenValidationResult FAILED_SECRET_EXPIRED = new AccessTokenValidationResult("failed-secret-expired");

	private String name;

	private AccessTokenValidationResult(String name)
	{
		this.name = name;
	}

	/**
	 * Gives the lower-case hyphenated name, e.g. SUCCESS_IN_EXPIRY_PERIOD prints
	 * success-in-expiry-period.
	 */
	public String toString()
	{
		return name;
	}
}
