package com.pelvaro.wing.core.mpssource;

/**
 * A capability that an XML service may report; the name is the wire name.
 */
public final class MPSServiceCapabilityType
{
	public static final MPSServiceCapabilityType LAUNCH_REFERENCE =
		new MPSServiceCapabilityType("launch-reference");
	public static final MPSServiceCapabilityType MULTI_IMAGE_ICONS =
		new MPSServiceCapabilityType("multi-image-icons");
	public static final MPSServiceCapabilityType SEPARATE_CREDENTIALS_VALIDATION =
		new MPSServiceCapabilityType("separate-credentials-validation");

	private static final MPSServiceCapabilityType[] ALL =
		{ LAUNCH_REFERENCE, MULTI_IMAGE_ICONS, SEPARATE_CREDENTIALS_VALIDATION };

	private String name;

	private MPSServiceCapabilityType(String name)
	{
		this.name = name;
	}

	/**
	 * Null for an unknown or null name.
	 */
	public static MPSServiceCapabilityType fromString(String name)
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
