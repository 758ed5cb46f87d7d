/*
 * Fixed set of five password-change outcomes; with a private constructor these constants are the
 * only instances, so outcomes compare by identity.
 */
package com.pelvaro.wing.types;

/**
 * Outcome of a password change.
 */
public final class ChangePasswordResult
{
	public static final ChangePasswordResult SUCCESS = new ChangePasswordResult("success");
	public static final ChangePasswordResult USER_OR_OLD_INVALID = new ChangePasswordResult("user-or-old-invalid");
	public static final ChangePasswordResult NEW_INVALID = new ChangePasswordResult("new-invalid");
	public static final ChangePasswordResult FAILED_CONSISTENCY_CHECK = new ChangePasswordResult("failed-consistency-check");
	public static final ChangePasswordResult UNKNOWN_FAILURE = new ChangePasswordResult("unknown-failure");

	private String name;

	private ChangePasswordResult(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the hyphenated name given at construction, e.g. USER_OR_OLD_INVALID prints
	 * user-or-old-invalid.
	 */
	public String toString()
	{
		return name;
	}
}
