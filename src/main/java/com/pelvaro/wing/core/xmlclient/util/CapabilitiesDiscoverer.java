package com.pelvaro.wing.core.xmlclient.util;

import com.pelvaro.wing.config.MPSConnectionConfig;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.mpssource.MPSServiceCapabilityType;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.XmlTransaction;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NodeList;

/**
 * Finds out once which capabilities an XML service has, and keeps them on the service.
 */
public final class CapabilitiesDiscoverer
{
	private CapabilitiesDiscoverer()
	{
	}

	/**
	 * Asks the service for its capability names unless it was asked before; names that are not
	 * known here are left out.
	 *
	 * @return the service's capabilities (MPSServiceCapabilityType items)
	 */
	public static List discoverCapabilities(MPSService service, IOConfig ioConfig)
	{
		if (service.capabilitiesDiscovered()) {
			return service.getCapabilities();
		}
		CapabilitiesTransaction trans = new CapabilitiesTransaction(ioConfig, service.getConnectionConfig());
		trans.Transact();
		List capabilities = trans.getCapabilities();
		service.setCapabilities(capabilities);
		return capabilities;
	}

	/**
	 * The request for the service's capability names; the reply holds one &lt;Capability&gt; each.
	 */
	private static class CapabilitiesTransaction extends XmlTransaction
	{
		CapabilitiesTransaction(IOConfig ioConfig, MPSConnectionConfig connection)
		{
			super("Capabilities", ioConfig, connection);
		}

		List getCapabilities()
		{
			NodeList names = getReplyElements("Capability");
			List capabilities = new ArrayList();
			for (int i = 0; i < names.getLength(); i++) {
				MPSServiceCapabilityType type = MPSServiceCapabilityType.fromString(names.item(i).getTextContent().trim());
				if (type != null) {
					capabilities.add(type);
				}
			}
			return capabilities;
		}
	}
}
