package com.pelvaro.wing.types;

/**
 * Licence type of a streamed application; the name is the wire name.
 */
public final class StreamingLicenseType
{
	public static final StreamingLicenseType ONLINE = new StreamingLicenseType("online");
	public static final StreamingLicenseType OFFLINE = new StreamingLicenseType("offline");
	public static final StreamingLicenseType ONLINE_STREAMING = new StreamingLicenseType("online-streaming");
	public static final StreamingLicenseType OFFLINE_STREAMING = new StreamingLicenseType("offline-streaming");

	private static final StreamingLicenseType[] ALL =
		{ ONLINE, OFFLINE, ONLINE_STREAMING, OFFLINE_STREAMING };

	private String name;

	private StreamingLicenseType(String name)
	{
		this.name = name;
	}

	/**
	 * Null for an unknown or null name.
	 */
	public static StreamingLicenseType fromString(String name)
	{
		for (int i = 0; i < ALL.length; i++)
		{
			if (ALL[i].name.equals(name))
			{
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
