package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.XmlTransaction;
import com.pelvaro.wing.core.xmlclient.types.App;
import com.pelvaro.wing.core.xmlclient.types.WireException;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lists the user's sessions that can be reconnected: all of them, or only the disconnected ones.
 * Legacy mode asks the service to match sessions without launch references.
 */
public class ReconnectTransaction extends XmlTransaction
{
	public ReconnectTransaction(IOConfig ioConfig, MPSService service, AccessToken token, String clientName,
			String clientType, String serverType, boolean allSessions, boolean legacyMode)
	{
		super("Reconnect", ioConfig, service.getConnectionConfig());
		setSessionScope(token, clientName, clientType, serverType, allSessions);
		setField("Legacy", String.valueOf(legacyMode));
	}

	/**
	 * @return one App per session, with its host, session id and published item's name
	 * @throws WireException when a session of the reply cannot be read
	 */
	public Vector getReconnectAppData()
	{
		NodeList sessions = getReplyElements("App");
		Vector result = new Vector(sessions.getLength());
		for (int i = 0; i < sessions.getLength(); i++) {
			try {
				result.add(new App((Element) sessions.item(i)));
			}
			catch (IllegalArgumentException e) {
				throw new WireException("BadReply", "session " + i + ": " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * @return whether the service could list the sessions of only some of its servers
	 */
	public boolean getWorkspaceControlPartialFailure()
	{
		return "true".equals(getReplyText("PartialFailure"));
	}
}
