/*
 * Builds a "Disconnect" request on the given service's connection, scoped by the same
 * setSessionScope call that the logoff and reconnect requests make with these arguments.
 */
package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.XmlTransaction;

/**
 * Disconnects the user's sessions: all of them, or those of the named client.
 */
public class DisconnectTransaction extends XmlTransaction
{
	public DisconnectTransaction(IOConfig ioConfig, MPSService service, AccessToken token, String clientName,
			String clientType, String serverType, boolean allSessions)
	{
		super("Disconnect", ioConfig, service.getConnectionConfig());
		// The scope must be set after super() has named the request; it takes the token, client
		// name, both types and the allSessions choice as passed.
		setSessionScope(token, clientName, clientType, serverType, allSessions);
	}
}
