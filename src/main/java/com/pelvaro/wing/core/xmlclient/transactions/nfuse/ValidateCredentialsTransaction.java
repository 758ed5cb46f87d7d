package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.XmlTransaction;

/**
 * Checks the token's credentials on their own, and reports whether the password is close to
 * expiry and in how many days it expires.
 */
public class ValidateCredentialsTransaction extends XmlTransaction
{
	public ValidateCredentialsTransaction(IOConfig ioConfig, AccessToken token, MPSService service)
	{
		super("ValidateCredentials", ioConfig, service.getConnectionConfig());
		setAccessToken(token);
	}

	public boolean getShowPasswordExpiryWarning()
	{
		return "true".equals(getReplyText("ShowPasswordExpiryWarning"));
	}

	/**
	 * @return the days until the password expires; 0 when the reply does not say
	 */
	public int getDaysUntilPasswordExpiry()
	{
		return getReplyInt("DaysUntilPasswordExpiry", 0);
	}
}
