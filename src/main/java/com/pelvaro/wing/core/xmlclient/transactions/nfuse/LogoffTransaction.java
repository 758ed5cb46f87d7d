package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.XmlTransaction;

/**
 * Logs off the user's sessions: all of them, or those of the named client.
 */
public class LogoffTransaction extends XmlTransaction
{
	public LogoffTransaction(IOConfig ioConfig, MPSService service, AccessToken token, String clientName,
			String clientType, String serverType, boolean allSessions)
	{
		super("Logoff", ioConfig, service.getConnectionConfig());
		setSessionScope(token, clientName, clientType, serverType, allSessions);
	}
}
