package com.pelvaro.wing;

/**
 * What a launch returns to the client, for either kind of launch: the application's internal
 * name and its publisher.
 */
public abstract class CommonAppLaunchInfo
{
	private String internalName;
	private String publisherName;

	public void setInternalName(String internalName)
	{
		this.internalName = internalName;
	}

	public void setPublisherName(String publisherName)
	{
		this.publisherName = publisherName;
	}
}
