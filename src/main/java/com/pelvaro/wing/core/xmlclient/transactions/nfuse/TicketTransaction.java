package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.authentication.tokens.MPSAuthTicket;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.XmlTransaction;

/**
 * Asks for a logon ticket of a type (for example "CtxLogon") for the ticket tag that an address
 * request gave, valid for a number of seconds.
 */
public class TicketTransaction extends XmlTransaction
{
	public TicketTransaction(IOConfig ioConfig, MPSService service)
	{
		super("Ticket", ioConfig, service.getConnectionConfig());
	}

	public void setTicketTag(String ticketTag)
	{
		setField("TicketTag", ticketTag);
	}

	public void setTicketType(String ticketType)
	{
		setField("TicketType", ticketType);
	}

	/**
	 * @param seconds the ticket's lifetime in seconds, as a decimal string
	 */
	public void setTimeToLive(String seconds)
	{
		setField("TimeToLive", seconds);
	}

	public void setLaunchReference(String launchReference)
	{
		setField("LaunchReference", launchReference);
	}

	/**
	 * @throws com.pelvaro.wing.core.xmlclient.types.WireException when the reply holds no ticket
	 */
	public MPSAuthTicket getTicket()
	{
		return new MPSAuthTicket(getRequiredReplyText("Ticket"));
	}
}
