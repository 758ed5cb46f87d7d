package com.pelvaro.wing.core.xmlclient.types;

/**
 * The form of an address on the wire: a DNS name or IPv4 address, either with a port, or a port
 * alone. toString() gives the wire name.
 */
public final class AddressType
{
	public static final AddressType DNS = new AddressType("dns");
	public static final AddressType IPv4 = new AddressType("ipv4");
	public static final AddressType DNS_PORT = new AddressType("dns-port");
	public static final AddressType IPv4_PORT = new AddressType("ipv4-port");
	public static final AddressType PORT = new AddressType("port");

	private static final AddressType[] ALL = { DNS, IPv4, DNS_PORT, IPv4_PORT, PORT };

	private String name;

	private AddressType(String name)
	{
		this.name = name;
	}

	/**
	 * @return the type of that wire name, or null for an unknown or null name
	 */
	public static AddressType fromString(String name)
	{
		for (int i = 0; i < ALL.length; i++) {
			if (ALL[i].name.equals(name)) {
				return ALL[i];
			}
		}
		return null;
	}

	/**
	 * @param addressType the type of a client address (Address.getType())
	 * @return the wire type for it, or null when none fits
	 */
	public static AddressType convert(String addressType)
	{
		if ("IPv4".equals(addressType)) {
			return IPv4;
		}
		return null;
	}

	public String toString()
	{
		return name;
	}
}
