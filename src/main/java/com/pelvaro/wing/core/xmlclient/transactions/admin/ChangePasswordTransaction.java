package com.pelvaro.wing.core.xmlclient.transactions.admin;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.config.MPSConnectionConfig;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.XmlTransaction;

/**
 * Changes the password of the token's user from the old one to the new one. The service answers
 * "ChangePasswordOldInvalid", "ChangePasswordNewInvalid" or "ChangePasswordConsistencyCheck"
 * when it refuses.
 */
public class ChangePasswordTransaction extends XmlTransaction
{
	public ChangePasswordTransaction(IOConfig ioConfig, AccessToken token, String oldPassword, String newPassword,
			MPSConnectionConfig connection)
	{
		super("ChangePassword", ioConfig, connection);
		setAccessToken(token);
		setField("OldPassword", oldPassword);
		setField("NewPassword", newPassword);
	}
}
