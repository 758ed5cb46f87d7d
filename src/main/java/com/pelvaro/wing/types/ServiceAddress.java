package com.pelvaro.wing.types;

/**
 * Address of a service: a host (DNS name or IPv4 address) with an optional port.
 */
public class ServiceAddress
{
	private String host;
	private int port;

	public ServiceAddress(String dnsName)
	{
		this(dnsName, -1);
	}

	public ServiceAddress(IPv4Address address)
	{
		this(address.toString(), -1);
	}

	public ServiceAddress(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	public String getHost()
	{
		return host;
	}

	/**
	 * -1 when no port is set.
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * The host, or host + ":" + port when a port is set (a null host is left out).
	 */
	public String getAddress()
	{
		if (port < 0)
		{
			return host;
		}
		return new StringBuffer().append((host == null) ? "" : host).append(":").append(port).toString();
	}
}
