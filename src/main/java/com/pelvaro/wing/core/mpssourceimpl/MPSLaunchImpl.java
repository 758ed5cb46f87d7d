package com.pelvaro.wing.core.mpssourceimpl;

import com.pelvaro.authentication.AccountIdentity;
import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.GuestToken;
import com.pelvaro.authentication.tokens.MPSAuthTicket;
import com.pelvaro.authentication.tokens.WindowsToken;
import com.pelvaro.wing.AccessTokenException;
import com.pelvaro.wing.AccessTokenRequiredException;
import com.pelvaro.wing.AppLaunchInfo;
import com.pelvaro.wing.AppLaunchParams;
import com.pelvaro.wing.CommonAppLaunchInfo;
import com.pelvaro.wing.DesktopUnavailableException;
import com.pelvaro.wing.MessageType;
import com.pelvaro.wing.PolicyException;
import com.pelvaro.wing.ResourceUseException;
import com.pelvaro.wing.SessionLimitExceededException;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.StreamedAppLaunchInfo;
import com.pelvaro.wing.UnsupportedResourceOperationException;
import com.pelvaro.wing.config.MPSAddressingType;
import com.pelvaro.wing.core.Context;
import com.pelvaro.wing.core.Resource;
import com.pelvaro.wing.core.mpssource.MPSLaunch;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.util.AccessStatusConverter;
import com.pelvaro.wing.core.xmlclient.util.AccessTokenConverter;
import com.pelvaro.wing.core.xmlclient.util.NameValuePair;
import com.pelvaro.wing.types.AppAccessMethod;
import com.pelvaro.wing.types.AppDisplaySize;
import com.pelvaro.wing.types.AudioQuality;
import com.pelvaro.wing.types.ClientCookie;
import com.pelvaro.wing.types.ClientType;
import com.pelvaro.wing.types.ColorDepth;
import com.pelvaro.wing.types.DesktopUnavailableErrorType;
import com.pelvaro.wing.types.EncryptionLevel;
import com.pelvaro.wing.types.StreamingLicenseType;
import com.pelvaro.wing.util.LocalizableString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Implementation of the MPSLaunch interface.
 * 
 */
public class MPSLaunchImpl implements MPSLaunch {
	
	/**
	 * Ticket type requested in launchRemoted when a logon ticket is needed.
	 */
	private static final String TICKET_TYPE_CTX_LOGON = "CtxLogon";

	/**
	* Domain-field ticket ID.
	*/
	public static final char DOMAIN_FIELD_TICKET_ID = '\\';

    //  Message keys for language dependent messages that are logged.  
	private static final String MSGKEY_NO_TICKETING = "MPSLaunch.Launch.TicketingNotSupported";
	/**
	 * Logged when launchRemoted is reached for a resource whose Citrix.Enabled attribute is false.
	 */
	private static final String MSGKEY_DISABLED_APP = "MPSLaunch.Launch.LaunchedDisabledApp";
	
	// Immutable state: object references never alter once set in constructor
	private MPSSourceImpl mpsSource;
	private Resource resource;

	// --------- PUBLIC METHODS ---------------------------------------------------

	/**
	* @param mpsSource the source object to which this instance belongs
	* @param resource the resource associated with this object
	*/
	public MPSLaunchImpl(MPSSourceImpl mpsSource, Resource resource) {
		// Neither reference is reassigned after construction; every launch reads attributes from
		// this one resource.
		this.mpsSource = mpsSource;
		this.resource = resource;
	}

	/**
	* Launches the application.
	* @param params Map containing hash key/value pairs.  Currently valid key & values are:  	
	*	Key="UseAlternate" Value = Boolean.TRUE | Boolean.FALSE"
	*	Key="AddressType" Value= MPSAddressingType
	* @param context the context to use for this operation
	* @param launchParams AppLaunchParams 
	* @return information needed to launch the application
	* @throws ResourceUseException if the application could not be launched
	* @throws SourceIOException if a generic network or IO problem occurred
	*/
	public CommonAppLaunchInfo launch(HashMap params, Context context, AppLaunchParams launchParams)
		throws SourceIOException, AccessTokenException, ResourceUseException {
		
		// See if this launch is allowed: a resource can only be launched if the  
		// ClientType is equal to one of its access ClientTypes.   
		Object [] requiredTypes = resource.getAttributeValues("Citrix.MPS.AccessClient");
		List allowedTypes = Arrays.asList(requiredTypes);
		// A client type missing from the resource's Citrix.MPS.AccessClient values is refused
		// before any farm transaction is made.
		if (!allowedTypes.contains(launchParams.getLaunchClientType()))
			throw new UnsupportedResourceOperationException("Cannot launch resource using ClientType "
															+ launchParams.getLaunchClientType(),
				resource.getAttributeString("Citrix.Id") );			
			
		// Select which launch type we want based on ClientType
		CommonAppLaunchInfo launchInfo = null;
		
		AppAccessMethod accessMethod = launchParams.getLaunchClientType().getAppAccessMethod();
					
		// Only STREAMING and REMOTE access methods are launched; any other value throws
		// IllegalArgumentException.
		if (accessMethod == AppAccessMethod.STREAMING)
			launchInfo = launchStreamed(params, context, launchParams);
		else if (accessMethod == AppAccessMethod.REMOTE)
			launchInfo = launchRemoted(params, context, launchParams);
		else
			throw new IllegalArgumentException("Unsupported AppAccessMethod: " + accessMethod);
			
		return launchInfo;
	}

	// --------- PRIVATE METHODS ---------------------------------------------------

   /**
	* Launch a streamed application.
	* @param hmAddrType launch options map
	* @param context the context to use for this operation
	* @param launchParams the launch parameters
	* @return information needed to launch the application
	* @throws ResourceUseException if the application could not be launched
	* @throws SourceIOException if a generic network or IO problem occurred
	*/
	private StreamedAppLaunchInfo launchStreamed(HashMap hmAddrType,
												 Context context, 
												 AppLaunchParams launchParams)
		throws SourceIOException, AccessTokenException, ResourceUseException {

		StreamedAppLaunchInfo info = new StreamedAppLaunchInfo();
		
		info.setInternalName((String)resource.getAttribute("Citrix.IdAtSource"));    // IdAtSource = internal name
		info.setFriendlyName((String)resource.getAttribute("Citrix.DisplayName"));   // DisplayName = friendly name
		info.setExtraCmdLine((String) resource.getAttribute("Citrix.MPS.RadeExtraCmdLine") );
		info.setRunSaferLevel((String) resource.getAttribute("Citrix.MPS.RadeRunSaferLevel") );
		info.setPublisherName((String) resource.getAttribute("Citrix.MPS.PublisherName") );
		info.setInitialApp((String) resource.getAttribute("Citrix.MPS.RadeInitialApp") );		

		// Determine streaming license type.
		StreamingLicenseType licenseType = 
			(StreamingLicenseType)resource.getAttribute("Citrix.MPS.RadeLicenseType");
		
		// The client device must support the offline-based streaming enumeration
		// types before passing one of those through; otherwise, revert to the
		// corresponding older enumeration types.
		if (launchParams.getSupportOfflineStreamingLaunch() == false) {
			// A client without offline streaming support is given the online counterpart, so
			// OFFLINE_STREAMING becomes ONLINE_STREAMING. Other license types pass through
			// unchanged.
			if (licenseType == StreamingLicenseType.OFFLINE) {
				licenseType = StreamingLicenseType.ONLINE;
			}
			else if (licenseType == StreamingLicenseType.OFFLINE_STREAMING) {
				licenseType = StreamingLicenseType.ONLINE_STREAMING;
			}
		}

		info.setLicenseType(licenseType);

		// Streaming never uses the alternate address, always asks for a URI address, and sends no
		// host or session IDs.
		AddressInfoAndMPSService addressInfoService = 
			getAddress(context, (String)resource.getAttribute("Citrix.IdAtSource"), 
					context.getClientDeviceInfo().getClientName(), false, /* streaming uses the primary address */
					MPSAddressingType.URI, 
					(String) resource.getAttribute("Citrix.DisplayName"), null, null, null, 
					filterCookies((ClientCookie[])resource.getAttribute("Citrix.MPS.Cookies")),
					launchParams.getLaunchClientType().toString(),
					launchParams.getLaunchRetryKey());         
        
		// Get the basic address information.
		AddressInfo addressInfo = addressInfoService.getAddressInfo();
		MPSService mpsService = addressInfoService.getMPSService();

		// Package location is the host of the server address
		info.setPackageLocation(addressInfo.getServerAddress().getHost().toString());

		// Build the routing string from the farm name and the ticket tag.
		info.setRouting(new StringBuffer()
						.append("WIFarm:")
						.append(resource.getAttribute("Citrix.NameOfSource"))
						.append(",")
						.append(addressInfo.getTicketTag())
						.toString());

		// Launch reference for RADE
		String launchRef = null;

		// The routing string above is built before this check, so a null tag would appear there as
		// "null". That info is never returned, because a missing or empty tag throws below.
		String ticketTag = addressInfo.getTicketTag();
		// RADE launches cannot proceed without a ticket tag. A null or empty tag is logged as an
		// error and fails the launch.
		if (ticketTag == null || ticketTag.length() == 0) {
			// we need a tag for RADE
			StaticEnvironmentAdaptor adaptor = mpsSource.getStaticAdaptor();
			LocalizableString logMessage =
				new LocalizableString(
					adaptor.getResourceBundleFactory("mpssourceimpl_strings"),
					MSGKEY_NO_TICKETING,
					mpsSource.getFarmConfig().getName());
			adaptor.getDiagnosticLogger().log(MessageType.ERROR, logMessage);

			throw new SourceIOException("Ticketing not supported");
		}
		else {
	        // RADE uses its own ticket lifetime, and the token is always included, so a missing
	        // token fails inside getLaunchRef.
	        int ticketTimeToLive = mpsSource.getFarmConfig().getRadeTicketTimeToLive();
			launchRef = getLaunchRef(context, LaunchType.RADE, ticketTag,
									 ticketTimeToLive, true, mpsService);

			// A null launch reference is logged with the same message as a missing tag, but throws
			// a different exception text.
			if (launchRef != null) {
				info.setLaunchTicket(launchRef);
			}
			else {
				// error - launch reference could not be obtained. We need it for RADE.
				StaticEnvironmentAdaptor adaptor = mpsSource.getStaticAdaptor();
				LocalizableString logMessage =
					new LocalizableString(
						adaptor.getResourceBundleFactory("mpssourceimpl_strings"),
						MSGKEY_NO_TICKETING,
						mpsSource.getFarmConfig().getName());
				adaptor.getDiagnosticLogger().log(MessageType.ERROR, logMessage);

				throw new SourceIOException("RADE launch references not supported");
			}
		}
   
		// getAddress has already rejected a null token for this source name.
		AccessToken accessToken = context.getAccessToken(mpsSource.getName());
	
		// Pass the RADE account identity, if any, to the streaming client.
		AccountIdentity accountId = AccessTokenConverter.getRadeAccountIdentity(accessToken);
				
		// User name, domain and domain type are left unset when the token yields no RADE account
		// identity.
		if (accountId != null) {
		    info.setUserName(accountId.getAccount());
		    info.setDomain(accountId.getAuthority());
		    info.setDomainType(accountId.getAuthorityType());
		}
		
		return info;
	}

   /**
	* Launch a remoted application.
	* @param hmAddrType launch options map
	* @param context the context to use for this operation
	* @param launchParams the launch parameters
	* @return information needed to launch the application
	* @throws ResourceUseException if the application could not be launched
	* @throws SourceIOException if a generic network or IO problem occurred
	*/
	private AppLaunchInfo launchRemoted(HashMap hmAddrType, 
														Context context, 
														AppLaunchParams launchParams) 
		throws SourceIOException, AccessTokenException, ResourceUseException {

		AppLaunchInfo info = new AppLaunchInfo();
        
		// The client name is copied into the launch info only when the override setting is on.
		if (mpsSource.getGlobalConfig().getOverrideIcaClientname())
		{
			info.setClientName(context.getClientDeviceInfo().getClientName());
			info.setIncludeClientName(true);
		}
		else
		{
			info.setIncludeClientName(false);
		}
        
		boolean isDesktop = resource.getBooleanAttribute("Citrix.MPS.AppIsDesktop", false);

		info.setOverlayCredentialsWithTicket(mpsSource.getGlobalConfig().getOverlayAutologonCredsWithTicket());
		info.setAudioQuality((AudioQuality)resource.getAttribute( "Citrix.MPS.AudioQuality"));
		info.setColorDepth((ColorDepth)resource.getAttribute("Citrix.MPS.ColorDepth"));
		// Published and requested display sizes both start from the same attribute.
		info.setPublishedDisplaySize((AppDisplaySize)resource.getAttribute("Citrix.MPS.AppDisplaySize"));
		info.setDisplaySize((AppDisplaySize)resource.getAttribute("Citrix.MPS.AppDisplaySize"));
		info.setEncryptionLevel((EncryptionLevel)resource.getAttribute("Citrix.MPS.Encryption"));
		info.setInternalName((String)resource.getAttribute("Citrix.IdAtSource"));    // IdAtSource = internal name
		info.setPublisherName((String) resource.getAttribute("Citrix.MPS.PublisherName") );
		info.setNameOfSource((String)resource.getAttribute("Citrix.NameOfSource"));
		info.setSSLEnabled(resource.getBooleanAttribute("Citrix.MPS.SSLEnabled", false));
		info.setSSLConnectionMode(mpsSource.getGlobalConfig().getRequestClientSSLMode());
		info.setIsDesktop(isDesktop);

		// The enabled check runs after the info is filled but before any farm transaction. A
		// missing attribute counts as enabled.
		if (!resource.getBooleanAttribute("Citrix.Enabled", true)) {
		    // A disabled resource should not reach this point; refuse to launch it.
		    StaticEnvironmentAdaptor adaptor = mpsSource.getStaticAdaptor();
		    LocalizableString logMessage =
		        new LocalizableString(
		                adaptor.getResourceBundleFactory("mpssourceimpl_strings"),
		                MSGKEY_DISABLED_APP,
		                resource.getAttribute("Citrix.IdAtSource"));
		    adaptor.getDiagnosticLogger().log(MessageType.WARNING, logMessage);		        
		    throw new SourceIOException("User tried to launch a disabled application and was not caught.");
		}
		
		// A null options map is allowed. A missing UseAlternate value means the primary address is
		// used.
		Boolean bUseAlternate = (hmAddrType  == null)? null : (Boolean)hmAddrType.get("UseAlternate");
		MPSAddressingType addressType = (hmAddrType  == null)? null : (MPSAddressingType)hmAddrType.get("AddressType");
		
		// Use the configured default if no addressing type was specified.
		if (addressType == null)
			addressType = mpsSource.getGlobalConfig().getMPSAddressResolutionType();
		
		// Time the name resolution. 
		long startTime = System.currentTimeMillis();                        
		// The measured duration covers only this address transaction; a failing transaction throws
		// before a duration is recorded.
		AddressInfoAndMPSService addressInfoAndMPSService = getAddress(context,
					(String)resource.getAttribute("Citrix.IdAtSource"),
					context.getClientDeviceInfo().getClientName(), 
					(bUseAlternate == null)? false: bUseAlternate.booleanValue(),
					addressType,
					(String)resource.getAttribute("Citrix.DisplayName"),
					resource.getAttributeString("Citrix.MPS.HostId"),
					resource.getAttributeString("Citrix.MPS.HostId.Type"),
					resource.getAttributeString("Citrix.MPS.SessionId"),
					filterCookies((ClientCookie[])resource.getAttribute("Citrix.MPS.Cookies")),
					launchParams.getLaunchClientType().toString(),
					launchParams.getLaunchRetryKey());
        
		AddressInfo addressInfo = addressInfoAndMPSService.getAddressInfo();
		MPSService mpsService = addressInfoAndMPSService.getMPSService();
					
		long endTime = System.currentTimeMillis();                        
		info.setNameResolutionDuration(endTime - startTime);
		
		info.setServerAddress(addressInfo.getServerAddress());
		info.setSSLAddress(addressInfo.getSSLRelayAddress());
		// CGP counts as enabled exactly when the farm returned a CGP address.
		info.setCGPEnabled(addressInfo.getCGPAddress() != null);
		info.setCGPAddress(addressInfo.getCGPAddress());

		info.setInternalServerAddress( addressInfo.getServerAddress().getAddress() );
		info.setMPSConnectionUsed(addressInfo.getConnection().getAddress());
		
		String launchRef = null;
		boolean requireLaunchReference = mpsSource.getGlobalConfig().getRequireLaunchReference();
		boolean overrideIcaClientname = mpsSource.getGlobalConfig().getOverrideIcaClientname();

		// Generate a ticket and optional launch reference if we need one
		String ticketTag = addressInfo.getTicketTag();
		// A null tag and an empty tag are treated alike.
		boolean hasTicketTag = (ticketTag != null && ticketTag.length() != 0);
		
		boolean requireTicketing = mpsSource.getFarmConfig().getUseTicketing();
		AccessToken accessToken = context.getAccessToken(mpsSource.getName());
		
		// Guest tokens never get a logon ticket. Windows tokens get one only when their own
		// ticketing flag is set. Any other token type always does.
		boolean requireTicket = !(accessToken instanceof GuestToken) && 
			(!(accessToken instanceof WindowsToken) || ((WindowsToken)accessToken).getUseTicketing());           
		                                                                               
		// && binds tighter than ||, so the desktop clause only applies to desktops. Without a
		// ticket tag no launch reference is requested at all. For example, a desktop with a guest
		// token and a tag gets a reference even with override on and the flag off.
		if ( (requireLaunchReference ||                  //always need a launch ref if the flag is set 
			!overrideIcaClientname || 
			isDesktop && 
			(!requireTicketing || !hasTicketTag || !requireTicket)) && 
			hasTicketTag) {
			//generate a launch reference 
			int ticketTimeToLive = mpsSource.getFarmConfig().getTicketTimeToLive();
			
			// Guest tokens are not sent with the launch reference request.
			boolean bIncludeToken = !(context.getAccessToken(mpsSource.getName()) instanceof GuestToken);
			launchRef = getLaunchRef(context, LaunchType.ICA, ticketTag,ticketTimeToLive, bIncludeToken, mpsService);
			if (launchRef != null) 
			{
				info.setLaunchReference(launchRef);  //set it into the app launch info.
			}
		}

		// This also catches a missing tag and a null reference from the farm. It is checked before
		// ticketing, so its exception wins when both fail.
		if (requireLaunchReference && (info.getLaunchReference() == null))  //if it is required, but not in launch info, we have an error.
		{
			throw new SourceIOException("Unable to obtain launch reference");   
		}
		
		// With ticketing off, the original token passes through even when there is no tag.
		if (requireTicketing) {
			// With ticketing on, a missing tag is fatal even when this token would not need a
			// ticket.
			if (!hasTicketTag) {
				//if ticketing is required and we couldn't get a ticket tag, there is an error.
	        	StaticEnvironmentAdaptor adaptor = mpsSource.getStaticAdaptor();
	        	LocalizableString logMessage =
					new LocalizableString(
	            		adaptor.getResourceBundleFactory("mpssourceimpl_strings"),
						MSGKEY_NO_TICKETING,
						mpsSource.getFarmConfig().getName());
			
				adaptor.getDiagnosticLogger().log(MessageType.ERROR, logMessage);
				throw new SourceIOException("Ticketing not supported");
			}
			if (requireTicket) {
				MPSAuthTicket mpsTicket = null;

				// start measuring ticket acquisition time here
				long startTicketRequestTime = System.currentTimeMillis();
			
				int ticketingTimeToLive = mpsSource.getFarmConfig().getTicketTimeToLive();

				// Add the RADE TTL if the primary client is a streaming client.
				if (launchParams.getPrimaryClientType() == ClientType.RADE) {
					// The ticket must outlive the streamed session too, so the two lifetimes add:
					// 100 plus 200 gives 300.
					ticketingTimeToLive += mpsSource.getFarmConfig().getRadeTicketTimeToLive();
				}

				// get a Ctx-Logon ticket so that the user can log into the application if required.
				mpsTicket = getTicket(context, TICKET_TYPE_CTX_LOGON,
									  addressInfo.getTicketTag(), 
									  ticketingTimeToLive,
									  launchRef, mpsService);

				// end measuring ticket acquisition time here
				long endTicketRequestTime = System.currentTimeMillis();
			
				info.setTicketRequestDuration(endTicketRequestTime - startTicketRequestTime); // how long did it take to acquire the ticket

				info.setAccessToken(mpsTicket);		
			} else {
				// If we don't need a ticket, just pass through the original token.
				info.setAccessToken(accessToken);		
			}
		} else {
			// If we are not ticketing, just pass through the original token.
			info.setAccessToken(accessToken);
		}
		

		return info;
	}
	
	/**
	 * Only cookies whose target is "next", in any letter case, are forwarded. A null array gives
	 * null. An array with no matches gives an empty array, not null.
	 */
	private NameValuePair[] filterCookies(ClientCookie[] clientCookies)
	{
		if (clientCookies == null)
			return null;
		
		List nvps = new ArrayList();
		
		for (int i = 0; i < clientCookies.length; i++)
		{
			if ("next".equalsIgnoreCase(clientCookies[i].getTarget()))
				nvps.add(new NameValuePair(clientCookies[i].getName(), clientCookies[i].getValue()));
		}
		
		return (NameValuePair[])nvps.toArray(new NameValuePair[0]);
	}
	
	/**
	 * A private method that launches the call to get address info from the server.
	 * 
	 * @param context - Context of FE
	 * @param appName - Name of app to launch at source
	 * @param clientName - Name of client computer
	 * @param bUseAlternate - Whether the alternate address should be used
	 * @param addressingType - Type of address
	 * @param displayName 
	 * @param hostId
	 * @param hostIdType
	 * @param sessionId
	 * @param cookies
	 * @param clientType
	 * @param retryKey
	 * @return the address information and the service that supplied it
	 * @throws SourceIOException
	 * @throws AccessTokenException
	 * @throws ResourceUseException
	 */
	private AddressInfoAndMPSService getAddress(Context context, 
												  String appName, 
												  String clientName, boolean bUseAlternate,
												  MPSAddressingType addressingType,
												  String displayName,
												  String hostId,
												  String hostIdType,
												  String sessionId,
												  NameValuePair[] cookies,
												  String clientType,
												  String retryKey
												  )
	
		throws SourceIOException, AccessTokenException, ResourceUseException
	{
		// A null token fails before any farm transaction.
		AccessToken token = context.getAccessToken(mpsSource.getName());
		if (token == null) {
			throw new AccessTokenRequiredException("Access token required for address transaction", mpsSource.getName(), mpsSource);
		}

		try {
			return mpsSource.getFarmFacade().getAddress(context, 
										token, 
										appName, 
										clientName, 
										bUseAlternate,
										addressingType,
										displayName,
										hostId,
										hostIdType,
										sessionId,
										cookies,
										clientType,
										retryKey);
		} catch (TransactionStatusException tse) {
			String tseErrorId = tse.getErrorId();
			// Error IDs are mapped in this order: policy, session limit, desktop availability,
			// access token status. Anything left becomes a SourceIOException.
			if (tseErrorId.equals("Disallowed")) {
				throw new PolicyException("Launch disallowed", appName);
			} else if (tseErrorId.equals("ActiveSessionLimitReached")) {
				throw new SessionLimitExceededException();
			}
					
			// A null result means the error ID is not a desktop availability error, so mapping
			// continues.
			DesktopUnavailableException dude = convertToDesktopException(tse);
			if (dude != null) {
				throw dude;
			}

			AccessTokenException ate = AccessStatusConverter.convertToException(tse, 
														"Access token exception in address transaction", 
														token, 
														mpsSource.getName(), 
														mpsSource, 
														mpsSource);

			if (ate != null) {
				throw ate;
			} else {
				throw new SourceIOException(tse);
			}
		}
	}
    
    /**
     * The token is fetched and required only when bIncludeToken is true; otherwise a null token is
     * sent. Every transaction error is wrapped as SourceIOException, without any access token
     * mapping.
     */
    private String getLaunchRef(Context context, LaunchType launchType, String ticketTag,
								int timeToLive, boolean bIncludeToken, MPSService mpsService)
    throws SourceIOException, AccessTokenException
    {
    	try {
 			AccessToken token = null;
			String clientName = context.getClientDeviceInfo().getClientName();			
            if (bIncludeToken) {
				token = context.getAccessToken(mpsSource.getName());
    			if (token == null) {
                    throw new AccessTokenRequiredException("Access token required for launch reference transaction", mpsSource.getName(), mpsSource);
    			}
            }
            return mpsSource.getFarmFacade().getLaunchRef(context, launchType.getName(), ticketTag, 
            		timeToLive, clientName, token, mpsService);
        } catch (TransactionStatusException tse) {
            throw new SourceIOException(tse);
        }
	}
    
    /**
     * Unlike getAddress, ticket errors are mapped only to access token exceptions or
     * SourceIOException.
     */
    private MPSAuthTicket getTicket(Context context, String ticketType, String tag, int timeToLive, String launchTicket,
								    MPSService mpsService)
		throws SourceIOException, AccessTokenException
	{
		AccessToken token = context.getAccessToken(mpsSource.getName());
		if (token == null) {
			throw new AccessTokenRequiredException("Access token required for ticket transaction", mpsSource.getName(), mpsSource);
		}
		
		try {
			return mpsSource.getFarmFacade().getTicket(context, token, ticketType, tag, timeToLive, launchTicket, mpsService);
		} catch (TransactionStatusException tse) {
			AccessTokenException ate = AccessStatusConverter.convertToException(tse, 
									"Access token exception in ticket transaction", 
									token, 
									mpsSource.getName(), 
									mpsSource, 
									mpsSource);						
			if (ate != null) {
				throw ate;
			} else {
			    throw new SourceIOException(tse);
			}
		}
	}
	
	/**
	 * Returns null for any error ID other than the three desktop errors.
	 */
	private DesktopUnavailableException convertToDesktopException(TransactionStatusException e) {
		DesktopUnavailableException dude = null;

		String tseErrorId = e.getErrorId();
		if (tseErrorId.equals("NoAvailableWorkstation"))
			dude = new DesktopUnavailableException(DesktopUnavailableErrorType.NO_AVAILABLE_WORKSTATION); 
		else if (tseErrorId.equals("ConnectionRefused"))
			dude = new DesktopUnavailableException(DesktopUnavailableErrorType.CONNECTION_REFUSED); 
		else if (tseErrorId.equals("WorkstationInMaintenance"))
			dude = new DesktopUnavailableException(DesktopUnavailableErrorType.WORKSTATION_IN_MAINTENANCE); 

		return dude;
	}
	
	/**
	 * Launch reference types.
	 */
	private static class LaunchType
	{
		/**
		 * The private constructor limits launch types to these two instances. The name is what is
		 * sent to the farm facade.
		 */
		public static final LaunchType ICA = new LaunchType("ICA");
		public static final LaunchType RADE = new LaunchType("RADE");
		
		private LaunchType(String name)
		{
			this.name = name;
		}
		
		public String getName()
		{
			return name;
		}
		
		private String name;
	}	
}
