package com.pelvaro.wing.config;

/**
 * The form in which the farm is asked to give a server address; toString() is the name sent on
 * the wire.
 */
public class MPSAddressingType
{
	public static final MPSAddressingType DNS = new MPSAddressingType("dns");
	public static final MPSAddressingType IPV4 = new MPSAddressingType("ipv4");
	public static final MPSAddressingType DNS_PORT = new MPSAddressingType("dns-port");
	public static final MPSAddressingType IPV4_PORT = new MPSAddressingType("ipv4-port");
	public static final MPSAddressingType URI = new MPSAddressingType("uri");

	private static final MPSAddressingType[] ALL = { DNS, IPV4, DNS_PORT, IPV4_PORT, URI };

	private String name;

	private MPSAddressingType(String name)
	{
		this.name = name;
	}

	/**
	 * @return the type of that name, or null when the name is null or unknown
	 */
	public static MPSAddressingType fromString(String name)
	{
		for (int i = 0; i < ALL.length; i++) {
			if (ALL[i].name.equals(name)) {
				return ALL[i];
			}
		}
		return null;
	}

	public String toString()
	{
		return name;
	}
}
