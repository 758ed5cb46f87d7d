/*
 * Gathers what a streamed launch hands back: package location, routing, launch ticket, the user's
 * account and the license type, plus names and command-line extras. It is filled through setters.
 * friendlyName, extraCmdLine, runSaferLevel, initialApp and domainType have no getter to read them
 * back here.
 */
package com.pelvaro.wing;

import com.pelvaro.wing.types.StreamingLicenseType;

/**
 * What the client needs to stream an application: where its package is, how to route to the
 * farm, the launch ticket, the user's account and the license type.
 */
public class StreamedAppLaunchInfo extends CommonAppLaunchInfo
{
	private String friendlyName;
	private String extraCmdLine;
	private String runSaferLevel;
	private String initialApp;
	/**
	 * Readable through getLicenseType, but Example.run does not print it.
	 */
	private StreamingLicenseType licenseType;
	/**
	 * Printed as is by Example.run; null if never set.
	 */
	private String packageLocation;
	private String routing;
	/**
	 * Held as a plain string, unlike AppLaunchInfo, which holds an AccessToken object.
	 */
	private String launchTicket;
	/**
	 * Example.run prints domain, a backslash and userName, the same order AccountIdentity.toString
	 * uses.
	 */
	private String userName;
	private String domain;
	private String domainType;

	public void setFriendlyName(String friendlyName)
	{
		this.friendlyName = friendlyName;
	}

	public void setExtraCmdLine(String extraCmdLine)
	{
		this.extraCmdLine = extraCmdLine;
	}

	public void setRunSaferLevel(String runSaferLevel)
	{
		this.runSaferLevel = runSaferLevel;
	}

	public void setInitialApp(String initialApp)
	{
		this.initialApp = initialApp;
	}

	public void setLicenseType(StreamingLicenseType licenseType)
	{
		this.licenseType = licenseType;
	}

	public StreamingLicenseType getLicenseType()
	{
		return licenseType;
	}

	public void setPackageLocation(String packageLocation)
	{
		this.packageLocation = packageLocation;
	}

	public String getPackageLocation()
	{
		return packageLocation;
	}

	public void setRouting(String routing)
	{
		this.routing = routing;
	}

	public String getRouting()
	{
		return routing;
	}

	public void setLaunchTicket(String launchTicket)
	{
		this.launchTicket = launchTicket;
	}

	public String getLaunchTicket()
	{
		return launchTicket;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	public String getDomain()
	{
		return domain;
	}

	public void setDomainType(String domainType)
	{
		this.domainType = domainType;
	}
}
