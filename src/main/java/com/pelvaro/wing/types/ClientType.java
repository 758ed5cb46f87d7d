package com.pelvaro.wing.types;

/**
 * A kind of client that can launch a resource; the name is the wire name.
 */
public final class ClientType
{
	public static final ClientType ICA_30 = new ClientType("ica30");
	public static final ClientType RDP = new ClientType("rdp");
	public static final ClientType RADE = new ClientType("rade");

	private static final ClientType[] ALL = { ICA_30, RDP, RADE };

	private String name;

	private ClientType(String name)
	{
		this.name = name;
	}

	/**
	 * Null for an unknown or null name.
	 */
	public static ClientType fromString(String name)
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

	/**
	 * RADE streams; the other clients run the application remotely.
	 */
	public AppAccessMethod getAppAccessMethod()
	{
		return (this == RADE) ? AppAccessMethod.STREAMING : AppAccessMethod.REMOTE;
	}

	public String toString()
	{
		return name;
	}
}
