package com.pelvaro.wing.config;

import com.pelvaro.wing.types.ClientType;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Settings shared by all farms, read from one Properties object. Keys and defaults:
 * <pre>
 * clientTypes                      ica30,rade  (comma list; unknown names are skipped)
 * network.timeoutMillis            5000
 * network.retries                  0
 * network.socketPooling            false
 * network.pooledSockets            5
 * icons.highColorSizes             2           (bit flags: 1 = 16px, 2 = 32px, 4 = 48px)
 * trustClientSuppliedAddresses     false
 * noLoadBias                       false
 * addressResolutionType            dns-port    (dns, ipv4, dns-port, ipv4-port, uri; an unknown name gives dns-port)
 * overlayAutologonCredsWithTicket  false
 * overrideIcaClientname            false
 * requestClientSSLMode             auto
 * requireLaunchReference           false
 * </pre>
 * A number that does not parse throws NumberFormatException.
 */
public class GlobalConfiguration
{
	private Properties props;

	public GlobalConfiguration(Properties props)
	{
		this.props = props;
	}

	public ClientType[] getClientTypes()
	{
		List types = new ArrayList();
		StringTokenizer names = new StringTokenizer(props.getProperty("clientTypes", "ica30,rade"), ",");
		while (names.hasMoreTokens()) {
			ClientType type = ClientType.fromString(names.nextToken().trim());
			if (type != null) {
				types.add(type);
			}
		}
		return (ClientType[]) types.toArray(new ClientType[0]);
	}

	public int getNetworkTimeoutMillis()
	{
		return getInt(props, "network.timeoutMillis", 5000);
	}

	public int getNetworkRetries()
	{
		return getInt(props, "network.retries", 0);
	}

	public boolean getSocketPooling()
	{
		return getBoolean(props, "network.socketPooling", false);
	}

	public int getNumberOfPooledSockets()
	{
		return getInt(props, "network.pooledSockets", 5);
	}

	public HighColorIconSizes getRequestedHighColorIconSizes()
	{
		return new HighColorIconSizes(getInt(props, "icons.highColorSizes", 2));
	}

	public boolean getTrustClientSuppliedAddresses()
	{
		return getBoolean(props, "trustClientSuppliedAddresses", false);
	}

	public boolean isNoLoadBias()
	{
		return getBoolean(props, "noLoadBias", false);
	}

	public MPSAddressingType getMPSAddressResolutionType()
	{
		MPSAddressingType type = MPSAddressingType.fromString(props.getProperty("addressResolutionType", "dns-port").trim());
		return (type == null) ? MPSAddressingType.DNS_PORT : type;
	}

	public boolean getOverlayAutologonCredsWithTicket()
	{
		return getBoolean(props, "overlayAutologonCredsWithTicket", false);
	}

	public boolean getOverrideIcaClientname()
	{
		return getBoolean(props, "overrideIcaClientname", false);
	}

	public String getRequestClientSSLMode()
	{
		return props.getProperty("requestClientSSLMode", "auto").trim();
	}

	public boolean getRequireLaunchReference()
	{
		return getBoolean(props, "requireLaunchReference", false);
	}

	/**
	 * The whole number under the key, or dflt when the key is not set; MPSFarmConfig reads its
	 * numbers and flags the same way.
	 */
	static int getInt(Properties props, String key, int dflt)
	{
		String value = props.getProperty(key);
		return (value == null) ? dflt : Integer.parseInt(value.trim());
	}

	static boolean getBoolean(Properties props, String key, boolean dflt)
	{
		String value = props.getProperty(key);
		return (value == null) ? dflt : Boolean.valueOf(value.trim()).booleanValue();
	}
}
