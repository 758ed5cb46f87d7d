/*
 * Gathers what a remote launch hands back to the client: where to connect, how to display and
 * secure the session, and which token or ticket to log on with. The launch code fills it through
 * setters, and only the server address, launch reference and access token can be read back here.
 * Every field stays null, false or 0 until its setter runs, and no setter checks or changes any
 * other field.
 */
package com.pelvaro.wing;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.types.AppDisplaySize;
import com.pelvaro.wing.types.AudioQuality;
import com.pelvaro.wing.types.ColorDepth;
import com.pelvaro.wing.types.EncryptionLevel;
import com.pelvaro.wing.types.ServiceAddress;

/**
 * What the client needs to connect to a remoted application: the server and relay addresses,
 * the display and security settings, and the token or ticket to log on with.
 */
public class AppLaunchInfo extends CommonAppLaunchInfo
{
	private String clientName;
	private boolean includeClientName;
	private boolean overlayCredentialsWithTicket;
	private AudioQuality audioQuality;
	private ColorDepth colorDepth;
	private AppDisplaySize publishedDisplaySize;
	/**
	 * Holds a value separate from publishedDisplaySize; setting one leaves the other as it was.
	 */
	private AppDisplaySize displaySize;
	private EncryptionLevel encryptionLevel;
	private String nameOfSource;
	/**
	 * sslEnabled and sslAddress, like cgpEnabled and cgpAddress, are set separately; nothing here
	 * keeps a flag in step with its address.
	 */
	private boolean sslEnabled;
	private String sslConnectionMode;
	private boolean isDesktop;
	/**
	 * Stored as a plain long, as is ticketRequestDuration; both read 0 if never set.
	 */
	private long nameResolutionDuration;
	/**
	 * Example.run prints getServerAddress().getAddress() after a remote launch, so the launch must
	 * set this before returning.
	 */
	private ServiceAddress serverAddress;
	private ServiceAddress sslAddress;
	private boolean cgpEnabled;
	private ServiceAddress cgpAddress;
	private String internalServerAddress;
	private String mpsConnectionUsed;
	/**
	 * Printed as is by Example.run; it stays null if the launch sets none.
	 */
	private String launchReference;
	private long ticketRequestDuration;
	/**
	 * Example.run prints the ticket text when this is an MPSAuthTicket, and getUserIdentity() for
	 * any other token.
	 */
	private AccessToken accessToken;

	public void setClientName(String clientName)
	{
		this.clientName = clientName;
	}

	public void setIncludeClientName(boolean includeClientName)
	{
		this.includeClientName = includeClientName;
	}

	public void setOverlayCredentialsWithTicket(boolean overlayCredentialsWithTicket)
	{
		this.overlayCredentialsWithTicket = overlayCredentialsWithTicket;
	}

	public void setAudioQuality(AudioQuality audioQuality)
	{
		this.audioQuality = audioQuality;
	}

	public void setColorDepth(ColorDepth colorDepth)
	{
		this.colorDepth = colorDepth;
	}

	public void setPublishedDisplaySize(AppDisplaySize publishedDisplaySize)
	{
		this.publishedDisplaySize = publishedDisplaySize;
	}

	public void setDisplaySize(AppDisplaySize displaySize)
	{
		this.displaySize = displaySize;
	}

	public void setEncryptionLevel(EncryptionLevel encryptionLevel)
	{
		this.encryptionLevel = encryptionLevel;
	}

	public void setNameOfSource(String nameOfSource)
	{
		this.nameOfSource = nameOfSource;
	}

	public void setSSLEnabled(boolean sslEnabled)
	{
		this.sslEnabled = sslEnabled;
	}

	public void setSSLConnectionMode(String sslConnectionMode)
	{
		this.sslConnectionMode = sslConnectionMode;
	}

	public void setIsDesktop(boolean isDesktop)
	{
		this.isDesktop = isDesktop;
	}

	public void setNameResolutionDuration(long nameResolutionDuration)
	{
		this.nameResolutionDuration = nameResolutionDuration;
	}

	public void setServerAddress(ServiceAddress serverAddress)
	{
		this.serverAddress = serverAddress;
	}

	public ServiceAddress getServerAddress()
	{
		return serverAddress;
	}

	public void setSSLAddress(ServiceAddress sslAddress)
	{
		this.sslAddress = sslAddress;
	}

	public void setCGPEnabled(boolean cgpEnabled)
	{
		this.cgpEnabled = cgpEnabled;
	}

	public void setCGPAddress(ServiceAddress cgpAddress)
	{
		this.cgpAddress = cgpAddress;
	}

	public void setInternalServerAddress(String internalServerAddress)
	{
		this.internalServerAddress = internalServerAddress;
	}

	public void setMPSConnectionUsed(String mpsConnectionUsed)
	{
		this.mpsConnectionUsed = mpsConnectionUsed;
	}

	public void setLaunchReference(String launchReference)
	{
		this.launchReference = launchReference;
	}

	public String getLaunchReference()
	{
		return launchReference;
	}

	public void setTicketRequestDuration(long ticketRequestDuration)
	{
		this.ticketRequestDuration = ticketRequestDuration;
	}

	public void setAccessToken(AccessToken accessToken)
	{
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken()
	{
		return accessToken;
	}
}
