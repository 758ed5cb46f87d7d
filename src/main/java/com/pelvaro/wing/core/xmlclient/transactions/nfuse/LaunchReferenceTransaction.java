package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.XmlTransaction;

/**
 * Asks for a launch reference of a launch type ("ICA" or "RADE") for the ticket tag that an
 * address request gave, for one client device, valid for a number of seconds.
 */
public class LaunchReferenceTransaction extends XmlTransaction
{
	public LaunchReferenceTransaction(IOConfig ioConfig, MPSService service)
	{
		super("LaunchReference", ioConfig, service.getConnectionConfig());
	}

	public void setLaunchType(String launchType)
	{
		setField("LaunchType", launchType);
	}

	public void setTicketTag(String ticketTag)
	{
		setField("TicketTag", ticketTag);
	}

	/**
	 * @param seconds the reference's lifetime in seconds, as a decimal string
	 */
	public void setTimeToLive(String seconds)
	{
		setField("TimeToLive", seconds);
	}

	public void setDeviceIdentifier(String deviceIdentifier)
	{
		setField("DeviceIdentifier", deviceIdentifier);
	}

	/**
	 * @throws com.pelvaro.wing.core.xmlclient.types.WireException when the reply holds no reference
	 */
	public String getLaunchReference()
	{
		return getRequiredReplyText("LaunchReference");
	}
}
