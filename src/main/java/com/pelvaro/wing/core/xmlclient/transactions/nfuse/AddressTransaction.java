package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.XmlTransaction;
import com.pelvaro.wing.core.xmlclient.types.AddressType;
import com.pelvaro.wing.core.xmlclient.util.NameValuePair;

import org.w3c.dom.Element;

/**
 * Resolves a published item to the address of the server that is to run it, in the requested
 * addressing form, with a ticket tag and, where the farm has them, SSL relay and CGP addresses.
 * Each address comes as &lt;ServerAddress type="dns"&gt;host&lt;/ServerAddress&gt; and the like.
 */
public class AddressTransaction extends XmlTransaction
{
	public AddressTransaction(IOConfig ioConfig, MPSService service, String addressingType)
	{
		super("Address", ioConfig, service.getConnectionConfig());
		setField("AddressingType", addressingType);
	}

	public void setNameToResolve(String name)
	{
		setField("NameToResolve", name);
	}

	public void setResourceFriendlyName(String friendlyName)
	{
		setField("FriendlyName", friendlyName);
	}

	/**
	 * @param alternate true to ask for the servers' alternate addresses
	 */
	public void setAlternate(boolean alternate)
	{
		setField("Alternate", String.valueOf(alternate));
	}

	public void setNoLoadBiasFlag(boolean noLoadBias)
	{
		setField("NoLoadBias", String.valueOf(noLoadBias));
	}

	public void setHostId(String hostId)
	{
		setField("HostId", hostId);
	}

	public void setHostIdType(String hostIdType)
	{
		setField("HostIdType", hostIdType);
	}

	public void setSessionId(String sessionId)
	{
		setField("SessionId", sessionId);
	}

	/**
	 * Sends each cookie as &lt;Cookie name="..."&gt;value&lt;/Cookie&gt;; null sends none.
	 */
	public void setClientCookies(NameValuePair[] cookies)
	{
		setField("Cookie", null);
		for (int i = 0; cookies != null && i < cookies.length; i++) {
			Element cookie = addField("Cookie", cookies[i].getValue() == null ? "" : cookies[i].getValue());
			cookie.setAttribute("name", cookies[i].getName());
		}
	}

	public void setClientType(String clientType)
	{
		setField("ClientType", clientType);
	}

	public void setRetryKey(String retryKey)
	{
		setField("RetryKey", retryKey);
	}

	public String getTicketTag()
	{
		return getReplyText("TicketTag");
	}

	public String getServerAddress()
	{
		return getReplyText("ServerAddress");
	}

	public AddressType getServerAddressType()
	{
		return getAddressType("ServerAddress");
	}

	public String getSSLRelayAddress()
	{
		return getReplyText("SSLRelayAddress");
	}

	public AddressType getSSLRelayAddressType()
	{
		return getAddressType("SSLRelayAddress");
	}

	public String getCGPAddress()
	{
		return getReplyText("CGPAddress");
	}

	public AddressType getCGPAddressType()
	{
		return getAddressType("CGPAddress");
	}

	/**
	 * @return the type of that address, or null when the reply has no such address or an unknown type
	 */
	private AddressType getAddressType(String name)
	{
		Element address = getReplyElement(name);
		return (address == null) ? null : AddressType.fromString(address.getAttribute("type"));
	}
}
