package com.pelvaro.wing.core.xmlclient.util;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.AccessTokenException;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.types.AccessTokenValidationResult;

/**
 * Maps the status ids that are about the caller's credentials: wrong credentials, credentials
 * that must change, and no licence. Every other id maps to null.
 */
public final class AccessStatusConverter
{
	private static final String INVALID_CREDENTIALS = "CharlotteErrorInvalidCredentials";
	private static final String CREDENTIALS_MUST_CHANGE = "CharlotteErrorCredentialsMustChange";
	private static final String NOT_LICENSED = "WorkspaceControlNotLicensed";

	private AccessStatusConverter()
	{
	}

	/**
	 * @return the validation result for a credentials status, or null for another status
	 */
	public static AccessTokenValidationResult convertToCode(TransactionStatusException tse)
	{
		if (tse.isEqual(INVALID_CREDENTIALS)) {
			return AccessTokenValidationResult.FAILED_INVALID_CREDENTIALS;
		}
		if (tse.isEqual(CREDENTIALS_MUST_CHANGE)) {
			return AccessTokenValidationResult.FAILED_SECRET_EXPIRED;
		}
		if (tse.isEqual(NOT_LICENSED)) {
			return AccessTokenValidationResult.FAILED_NOT_LICENSED;
		}
		return null;
	}

	/**
	 * The token and the second source are not needed to build the exception.
	 *
	 * @return an AccessTokenException whose message is message + ": " + the status id, for a
	 *         credentials status; null for another status
	 */
	public static AccessTokenException convertToException(TransactionStatusException tse, String message,
			AccessToken token, String sourceName, Object source, Object source2)
	{
		if (convertToCode(tse) == null) {
			return null;
		}
		return new AccessTokenException(message + ": " + tse.getErrorId(), sourceName, source);
	}
}
