/*
 * Fronts one server farm's XML services. Each public request method picks a service from a shared
 * pool, builds one request transaction (credential check, password change, application list or
 * details, address resolution, launch reference, ticket, session reconnect, disconnect or logoff),
 * runs it, and turns the reply into a result or an exception. The constructor derives the
 * client-type list, the session flag and the service pool from the farm and global configuration;
 * every later call shares these and one IOConfig until dispose releases it. Most request methods
 * loop over services: a WireException marks a service failed, a CharlotteErrorUnspecified status
 * marks it tried, and the next service is asked until one answers or none remains. getAddress
 * returns the service that answered, while getLaunchRef and getTicket select no service and use
 * the one the caller passes in.
 */
package com.pelvaro.wing.core.mpssourceimpl;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.AllUserToken;
import com.pelvaro.authentication.tokens.ChangeableSecretToken;
import com.pelvaro.authentication.tokens.GuestToken;
import com.pelvaro.authentication.tokens.MPSAuthTicket;
import com.pelvaro.authentication.tokens.PasswordBasedToken;
import com.pelvaro.wi.util.Trace;
import com.pelvaro.wing.AccessTokenValidity;
import com.pelvaro.wing.DeviceInfo;
import com.pelvaro.wing.Logger;
import com.pelvaro.wing.MessageType;
import com.pelvaro.wing.RetryRequiredException;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.config.ConfigurationException;
import com.pelvaro.wing.config.GlobalConfiguration;
import com.pelvaro.wing.config.MPSAddressingType;
import com.pelvaro.wing.config.MPSConnectionConfig;
import com.pelvaro.wing.config.MPSFarmConfig;
import com.pelvaro.wing.core.Context;
import com.pelvaro.wing.core.QueryStatus;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.mpssource.MPSServiceCapabilityType;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.admin.ChangePasswordTransaction;
import com.pelvaro.wing.core.xmlclient.transactions.nfuse.AddressTransaction;
import com.pelvaro.wing.core.xmlclient.transactions.nfuse.ApplistTransaction;
import com.pelvaro.wing.core.xmlclient.transactions.nfuse.DisconnectTransaction;
import com.pelvaro.wing.core.xmlclient.transactions.nfuse.LaunchReferenceTransaction;
import com.pelvaro.wing.core.xmlclient.transactions.nfuse.LogoffTransaction;
import com.pelvaro.wing.core.xmlclient.transactions.nfuse.ReconnectTransaction;
import com.pelvaro.wing.core.xmlclient.transactions.nfuse.TicketTransaction;
import com.pelvaro.wing.core.xmlclient.transactions.nfuse.ValidateCredentialsTransaction;
import com.pelvaro.wing.core.xmlclient.types.AddressType;
import com.pelvaro.wing.core.xmlclient.types.App;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.core.xmlclient.util.AccessStatusConverter;
import com.pelvaro.wing.core.xmlclient.util.CapabilitiesDiscoverer;
import com.pelvaro.wing.core.xmlclient.util.NameValuePair;
import com.pelvaro.wing.types.AccessConditions;
import com.pelvaro.wing.types.AccessTokenValidationResult;
import com.pelvaro.wing.types.Address;
import com.pelvaro.wing.types.ChangePasswordResult;
import com.pelvaro.wing.types.ClientType;
import com.pelvaro.wing.util.CtxArrays;
import com.pelvaro.wing.util.LocalizableString;
import com.pelvaro.wing.util.serviceselector.ServicePool;
import com.pelvaro.wing.util.serviceselector.ServiceSelectorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MPSFarmFacade
{
	private MPSFarmConfig farmConfig;
	private GlobalConfiguration globalConfig;
	/**
	 * One MPSServiceImpl per configured connection, wrapped with a load-balancing or failover
	 * selector type. It stays null when the farm config returns no connection list. Every request
	 * method reaches it through a new selector from getServiceSelector.
	 */
	private ServicePool servicePool;
	private StaticEnvironmentAdaptor env;
	/**
	 * Passed to every transaction and capability discovery this facade starts. dispose releases it
	 * and sets it to null, after which getIOConfig returns null.
	 */
	private IOConfig ioConfig;
	private Logger logger;
	/**
	 * Client type names sent with each application-list request, fixed in the constructor;
	 * "content" is always the last entry.
	 */
	private String[] clientTypeStrings;
	/**
	 * True only when ICA_30 is configured. When false, getReconnectApps returns an empty FULL set,
	 * and disconnectSessions and logoffSessions return false, all without contacting a server. RDP
	 * alone adds "ica30" to the client types but leaves this false.
	 */
	private boolean allowSessionTransactions;

	/**
	 * Bundle that supplies the localized text for the message keys below. Each key is wrapped in a
	 * LocalizableString when logged.
	 */
	public static final String RESBUNDLE = "mpssourceimpl_strings";
	
	public static final String MSGKEY_XMLSERVICEFAILED = "MPSFarmFacade.XMLService.Log.XmlServiceFailed";
	public static final String MSGKEY_XMLSERVICETRIED = "MPSFarmFacade.XMLService.Log.XmlServiceTried";
	public static final String MSGKEY_ALLXMLSERVICESFAILED = "MPSFarmFacade.XMLService.Log.AllXMLServicesFailed";
	public static final String MSGKEY_PARTIALENUMERATION = "MPSFarmFacade.XMLService.Log.PartialEnumeration";
	public static final String MSGKEY_INVALIDFARMCONFIG = "MPSFarmFacade.Config.Log.InvalidFarmConfig";
	public static final String MSGKEY_CONVERSIONFAILED = "MPSFarmFacade.XMLService.Log.AccessStatusCodeConversionFailed";
	public static final String MSGKEY_LOGINLICENSEFAILED = "MPSFarmFacade.XMLService.Log.LogInLicenseError";
	
	/**
	 * Chunk size handed to CtxArrays.chunk, so each details request names at most this many
	 * published items.
	 */
	public static final int MAX_APPNAMES_PER_REQUEST = 10;

	/**
	 * Evaluated once when the class loads; both trace helpers pass this fixed flag to
	 * Trace.traceIf.
	 */
	private static final boolean LAUNCH_TRACING_ENABLED = Trace.enabled("Launch");
	
	/**
	 * Rejects each null argument with IllegalArgumentException before any field is set. It then
	 * derives the client types, creates the IOConfig and builds the pool. An
	 * IllegalArgumentException thrown while building IOConfig, a service or the pool becomes a
	 * ConfigurationException that names the farm.
	 */
	public MPSFarmFacade(MPSFarmConfig farmConfig, GlobalConfiguration globalConfig, StaticEnvironmentAdaptor env, Logger logger)
		throws ConfigurationException
	{
		if (farmConfig == null) {
			throw new IllegalArgumentException("Farm config must be non-null");
		}
		if (globalConfig == null) {
			throw new IllegalArgumentException("Global config must be non-null");
		}
		if (env == null) {
			throw new IllegalArgumentException("Environment adaptor must be non-null");
		}
		if (logger == null) {
			throw new IllegalArgumentException("Logger must be non-null");
		}

		this.farmConfig = farmConfig;
		this.globalConfig = globalConfig;
		this.env = env;
		this.logger = logger;

		//Process the client types
		List clientTypesEnum = Arrays.asList(globalConfig.getClientTypes());
		// Example: configured types {ICA_30, RADE} give ["ica30", "rade", "content"] and
		// allowSessionTransactions true. {RDP} gives ["ica30", "content"] with the flag false. An
		// empty list gives just ["content"].
		List clientTypeStrings = new ArrayList(5);
		if (clientTypesEnum.contains(ClientType.ICA_30) || clientTypesEnum.contains(ClientType.RDP)) {
			clientTypeStrings.add("ica30");
		}
		if (clientTypesEnum.contains(ClientType.RADE)) {
			clientTypeStrings.add("rade");
		}
		// Added whatever types are configured, so the request list is never empty.
		clientTypeStrings.add("content");
		this.clientTypeStrings = (String[]) clientTypeStrings.toArray(new String[0]);
		this.allowSessionTransactions = clientTypesEnum.contains(ClientType.ICA_30);

		try {
			ioConfig = new IOConfig(globalConfig.getNetworkTimeoutMillis(), globalConfig.getNetworkRetries(),
									globalConfig.getSocketPooling(), globalConfig.getNumberOfPooledSockets(), env);
									
			List connections = farmConfig.getConnections();
			// With no connection list the pool isn't built, and servicePool keeps its null value.
			if ( connections != null) {
				ArrayList services = new ArrayList(connections.size());
				Iterator it = connections.iterator();
				while ( it.hasNext()) {
					MPSConnectionConfig conn = (MPSConnectionConfig) it.next();
					
					services.add(new MPSServiceImpl(conn));
				}
				
				// Load balancing spreads requests across services; otherwise services are used in
				// failover order. A service marked failed is bypassed for the farm's configured
				// bypass duration.
				ServiceSelectorType selectorType =
					farmConfig.getUseLoadBalancing() ?
						ServiceSelectorType.LOAD_BALANCER : ServiceSelectorType.FAILOVER;
				
				servicePool = new ServicePool(selectorType, services, farmConfig.getFailedServerBypassDuration());
			}
		}
		catch ( IllegalArgumentException ex) {
			throw new ConfigurationException(new LocalizableString(env.getResourceBundleFactory(RESBUNDLE), MSGKEY_INVALIDFARMCONFIG, farmConfig.getName()));
		}
	}

	/**
	 * The checker uses separate credential validation where the server offers it, so the result
	 * can carry password-expiry warning data. The method name is used only in trace text.
	 */
	public AccessTokenValidity checkAccessTokenWithExpiry(AccessToken token)
		throws SourceIOException
	{
		return checkAccessTokenImpl(new MPSAccessTokenCheckWithExpiry("checkAccessTokenWithExpiry", token));
	}

	/**
	 * Shared retry loop for token checks. The checker supplies the request and turns server status
	 * replies into a validity result. Only wire errors and CharlotteErrorUnspecified move on to
	 * another service. A null service from the selector means every service has been failed or
	 * tried, and the last exception becomes the cause of the SourceIOException.
	 */
	private AccessTokenValidity checkAccessTokenImpl(MPSAccessTokenChecker checker)
		throws SourceIOException
	{
		AccessTokenValidity result = null;
		RuntimeException lastException = null;
		MPSServiceSelector svcSelector = getServiceSelector();
		MPSService svc = null;
		
		// Ends once checkAccess returns, or once the checker converts a status into a non-null
		// validity; each pass may get a different service.
		while( result == null) {
			try {
				svc = svcSelector.getService();
				if (svc == null) {
					logAllXmlServicesFailed(farmConfig.getName());
					throw new SourceIOException("No XML services available", lastException);
				}

				result = checker.checkAccess(svc);
			}
			catch(WireException wex) {
				trace(checker.getMethodName() + " - WireException: " + wex.getMessage(), wex);
				lastException = wex;
				// A transport-level failure marks the service failed in the pool, so later
				// selections skip it.
				svcSelector.markFailed(svc);
				logException(svc.getConnectionConfig(), wex, MSGKEY_XMLSERVICEFAILED, env);
			}
			catch(TransactionStatusException status) {
				trace(checker.getMethodName() + " - TransactionStatusException: " + status.getMessage(), status);
				// An unspecified server error only marks the service tried for this selector, so
				// the next pass asks another service.
				if (status.isEqual("CharlotteErrorUnspecified")) {
					lastException = status;
					svcSelector.markTried(svc);
					logException(svc.getConnectionConfig(), status, MSGKEY_XMLSERVICETRIED, env);
				}
				else {
					// Any other status is a definite answer about the token, such as bad
					// credentials, and is converted rather than retried. An unconvertible status
					// makes the checker throw SourceIOException.
					result = checker.catchTransactionStatusException(status);
				}
			}
		}
		
		// Reached only with a result in hand; the throwing paths return before this call.
		svcSelector.clearTriedServices();
		return result;
	}

	/**
	 * Runs on one service with no retry. A WireException becomes a SourceIOException. A server
	 * status becomes a ChangePasswordResult rather than an exception.
	 */
	public ChangePasswordResult changePassword(AccessToken token, String oldPass, String newPass)
		throws SourceIOException
	{
		MPSService svc = null;
		ChangePasswordResult changeResult = ChangePasswordResult.UNKNOWN_FAILURE;
		MPSServiceSelector svcSelector = getServiceSelector();

		try {

			// These checks return USER_OR_OLD_INVALID without contacting any server. That happens
			// when the token holds no password, or when its password differs from oldPass.
			if ( !(token instanceof PasswordBasedToken)) {
				return ChangePasswordResult.USER_OR_OLD_INVALID;
			}
			
			final PasswordBasedToken pwdToken = (PasswordBasedToken) token;
			final String curPwd = pwdToken.getPassword();
			
			if ( !curPwd.equals(oldPass)) {
				return ChangePasswordResult.USER_OR_OLD_INVALID;
			}
			
			// A null service here throws a SourceIOException without logging the
			// all-services-failed message.
			svc = svcSelector.getService();
			if (svc == null) {
				throw new SourceIOException();
			}
			
			ChangePasswordTransaction trans =
				new ChangePasswordTransaction(getIOConfig(), token, oldPass, newPass,
											  svc.getConnectionConfig());
			trans.Transact();
			// Set only after Transact returns normally; any status reply skips to the catch, and
			// the result keeps its mapped value.
			changeResult = ChangePasswordResult.SUCCESS;
			
			// Keeps the token's stored secret equal to the new password, so later requests with
			// this token authenticate.
			if((token instanceof ChangeableSecretToken)) {
				((ChangeableSecretToken) token).setSecret(newPass);
			}
			
		}
		catch(WireException wex) {
			wex.logException(svc.getConnectionConfig().getFormattedAddress(), env);
			trace("changePassword - WireException: " + wex.getMessage(), wex);
			throw new SourceIOException(wex);
		}
		catch(TransactionStatusException tex) {
			// Three known status names map to specific results. Anything else is logged and
			// reported as UNKNOWN_FAILURE.
			trace("changePassword - TransactionStatusException: " + tex.getMessage(), tex);
			if (tex.isEqual("ChangePasswordOldInvalid")) {
				changeResult = ChangePasswordResult.USER_OR_OLD_INVALID;
			}
			else if (tex.isEqual("ChangePasswordNewInvalid")) {
				changeResult = ChangePasswordResult.NEW_INVALID;
			}
			else if (tex.isEqual("ChangePasswordConsistencyCheck")) {
				changeResult = ChangePasswordResult.FAILED_CONSISTENCY_CHECK;
			}
			else {
				changeResult = ChangePasswordResult.UNKNOWN_FAILURE;
				tex.logException(svc.getConnectionConfig().getFormattedAddress(), env);
			}
		}
		
		return changeResult;
	}

	
	/**
	 * Fetches the user's disconnected or active sessions that can be reconnected. A guest token,
	 * or a farm without ICA_30, yields an empty FULL set at once. If the farm rejects the request
	 * (HTTP 405, a bad request, or workspace control not licensed or trusted), the result is an
	 * empty PARTIAL_PERSISTENT set instead of an error. A CharlotteErrorCredentialsMustChange
	 * status expires the token's password and is rethrown.
	 */
	public AppSet getReconnectApps(Context ctx, 
								   AccessToken token, 
								   boolean forAllSessions, 
								   boolean allowLegacyMode)
		throws SourceIOException, TransactionStatusException
	{
		boolean done = false;
		boolean success = false;
		QueryStatus queryStatus = QueryStatus.FULL;
		RuntimeException lastException = null;
		ReconnectTransaction roamTrans = null;
		MPSServiceSelector svcSelector = getServiceSelector();

		// The null check comes after the selector is built but before any server is contacted.
		if (token == null) {
			throw new IllegalArgumentException("AccessToken must be non-null to reconnect apps");
		}

		if( token instanceof GuestToken) {
			return new AppSet( new Vector(), QueryStatus.FULL);
		}
		
		if (!allowSessionTransactions) {
			return new AppSet( new Vector(), QueryStatus.FULL);
		}
		
		do {
			MPSService svc = null;
			
			try {
				svc = svcSelector.getService();
				if (svc == null) {
					logAllXmlServicesFailed(farmConfig.getName());
					throw new SourceIOException("No XML services available", lastException);
				}

				String clientName = ctx.getClientDeviceInfo().getClientName();
				// Capabilities are discovered before the transaction is built, because the legacy
				// flag depends on LAUNCH_REFERENCE support.
				CapabilitiesDiscoverer.discoverCapabilities(svc, getIOConfig());
				// Legacy mode is used when the caller asks for it or when the server lacks
				// LAUNCH_REFERENCE. Example: allowLegacyMode false on a server without that
				// capability still sends legacy mode true.
				roamTrans = new ReconnectTransaction(
					getIOConfig(), svc, token, clientName, "ica30", "all", forAllSessions, allowLegacyMode || !svc.hasCapability(MPSServiceCapabilityType.LAUNCH_REFERENCE));

				// Set all the access and session conditions information.
				AccessConditions cond = ctx.getAccessConditions();
				// Access conditions are optional; without them the transaction goes out with none
				// of these four values set.
				if (cond != null) {
					roamTrans.setAgeSessionId(cond.getSessionId());
					roamTrans.setConditions(cond.getConditions());
					roamTrans.setFarmName(cond.getFarmName());
					roamTrans.setFarmId(cond.getFarmId());
				}
				
				roamTrans.Transact();
				//Transaction succeeded. We have an app list.
				done = true;
				success = true;
			}
			catch(WireException wex) {
				trace("getReconnectApps - WireException: " + wex.getMessage(), wex);
				
				// These two errors end the loop without marking the service failed. The method
				// then returns an empty set flagged PARTIAL_PERSISTENT.
				if (wex.isEqual("HttpErrorPacket405") || wex.isEqual("CharlotteErrorBadRequest")) {
					//Can fall back from a failure on Reconnect
					done = true;
					queryStatus = QueryStatus.PARTIAL_PERSISTENT;
					wex.logException(svc.getConnectionConfig().getFormattedAddress(), env);
				}
				else {				
					lastException = wex;
					svcSelector.markFailed(svc);
					logException(svc.getConnectionConfig(), wex, MSGKEY_XMLSERVICEFAILED, env);
				}
			}
			catch(TransactionStatusException status) {
				trace("getReconnectApps - TransactionStatusException: " + status.getMessage(), status);

				// Workspace control refusals are treated the same way: stop, log, and return an
				// empty partial set.
				if (status.isEqual("WorkspaceControlNotLicensed") || status.isEqual("WorkspaceControlNotTrusted")) {
					//Can fall back from a failure on Reconnect
					done = true;
					queryStatus = QueryStatus.PARTIAL_PERSISTENT;
					status.logException(svc.getConnectionConfig().getFormattedAddress(), env);
				}
				else if (status.isEqual("CharlotteErrorUnspecified")) {
					lastException = status;
					svcSelector.markTried(svc);
					logException(svc.getConnectionConfig(), status, MSGKEY_XMLSERVICETRIED, env);
				}
				else if (status.isEqual("CharlotteErrorCredentialsMustChange")) {
					// The token's password is expired before rethrowing, so the caller sees the
					// token needs a new password.
					setPasswordExpired(token);
					throw status;
				}
				else {
					status.logException(svc.getConnectionConfig().getFormattedAddress(), env);
					throw status;
				}
			}
		}while (!done);
		
		svcSelector.clearTriedServices();	
		// A successful reply can still report that part of the enumeration failed. Then the apps
		// are returned, flagged PARTIAL_TEMPORARY.
		if (success && roamTrans.getWorkspaceControlPartialFailure()) {
			queryStatus = QueryStatus.PARTIAL_TEMPORARY;
		}

		// success is true only when Transact returned normally, so roamTrans is non-null whenever
		// its data is read.
		return success ? new AppSet(roamTrans.getReconnectAppData(), queryStatus) : new AppSet(new Vector(), queryStatus);
	}
	
	/**
	 * Resolves the server address for one published item, retrying across services like the other
	 * looping methods. It returns the answering service with the addresses so later
	 * launch-reference or ticket calls can go to that service. Disallowed and other unrecognized
	 * statuses are rethrown. RetryRequired becomes a RetryRequiredException carrying the server's
	 * hints.
	 */
	public AddressInfoAndMPSService getAddress(
		Context ctx,
		AccessToken token,
		String publishedItemName,
		String clientName,
		boolean useAlternate,
		MPSAddressingType addressingType,
		String friendlyName,
		String hostId,
		String hostIdType,
		String sessionId,
		NameValuePair[] clientSessionCookies,
		String preferredClientType,
		String retryKey
		)
		throws SourceIOException, TransactionStatusException
	{
		String ticketTag = null;
		String sslRelayAddress = null;
		AddressType sslRelayAddressType = null;
		String serverAddress = null;
		AddressType serverAddressType = null;
		String cgpAddress = null;
		AddressType cgpAddressType = null;
		boolean done = false;
		RuntimeException lastException = null;
		MPSServiceSelector svcSelector = getServiceSelector();
		MPSService svc = null;
		
		if (token == null) {
			throw new IllegalArgumentException("Access token required to launch get application launch server");
		}
		
		while( !done) {
		
			try {
			
				svc = svcSelector.getService();
				if (svc == null) {
					logAllXmlServicesFailed(farmConfig.getName());
					throw new SourceIOException("No XML services available", lastException);
				}
				
				// The addressing type's string form is sent as the requested address format.
				AddressTransaction addrTrans = new AddressTransaction(getIOConfig(), svc, addressingType.toString());
				addrTrans.setAccessToken(token);
				addrTrans.setNameToResolve(publishedItemName);
				addrTrans.setResourceFriendlyName(friendlyName);
				addrTrans.setClientName(clientName);
				addrTrans.setAlternate(useAlternate);
				addrTrans.setNoLoadBiasFlag(globalConfig.isNoLoadBias());
				
				// Whether a client-supplied address is trusted comes from global config and is
				// passed to the device info to choose the address.
				boolean trustClientSuppliedAddresses = globalConfig.getTrustClientSuppliedAddresses();
				Address address = ctx.getClientDeviceInfo().getAddress(trustClientSuppliedAddresses);
				// The client address is sent only when its type converts to an AddressType;
				// otherwise both address fields stay unset.
				if (address != null && AddressType.convert(address.getType()) != null) {
					addrTrans.setClientAddress(address.toString());
					addrTrans.setClientAddressType(AddressType.convert(address.getType()).toString());
				}

				addrTrans.setHostId(hostId);
				addrTrans.setHostIdType(hostIdType);
				addrTrans.setSessionId(sessionId);
				addrTrans.setClientCookies(clientSessionCookies);
				addrTrans.setClientType(preferredClientType);
				addrTrans.setRetryKey(retryKey);

				addrTrans.Transact();
				// All seven address values are read only after a successful Transact, so each one
				// comes from the same reply.
				ticketTag = addrTrans.getTicketTag();
				sslRelayAddress = addrTrans.getSSLRelayAddress();
				sslRelayAddressType = addrTrans.getSSLRelayAddressType();
				serverAddress = addrTrans.getServerAddress();
				serverAddressType = addrTrans.getServerAddressType();
				cgpAddress = addrTrans.getCGPAddress();
				cgpAddressType = addrTrans.getCGPAddressType();
				done = true;
			}
			catch(WireException wex) {
				trace("getAddress - WireException: " + wex.getMessage(), wex);
				lastException = wex;
				svcSelector.markFailed(svc);
				logException(svc.getConnectionConfig(), wex, MSGKEY_XMLSERVICEFAILED, env);
			}
			catch(TransactionStatusException status) {
				trace("getAddress - TransactionStatusException: " + status.getMessage(), status);
				if (status.isEqual("CharlotteErrorUnspecified")) {
					lastException = status;
					svcSelector.markTried(svc);
					logException(svc.getConnectionConfig(), status, MSGKEY_XMLSERVICETRIED, env);
				}
				else if (status.isEqual("CharlotteErrorCredentialsMustChange")) {
					setPasswordExpired(token);
					throw status;
				}
				else if (status.isEqual("Disallowed")) {
					throw status;
				}
				else if (status.isEqual("RetryRequired")) {
					// The server's retry data is copied onto a RetryRequiredException. The delay
					// hint is set only when present, and the reason and key are copied even when
					// null.
					RetryRequiredException rex = new RetryRequiredException(status);
					Integer retryDelay = (Integer) status.getProperty("RetryDelayHint");
					if (retryDelay != null) {
						rex.setRetryDelayHint(retryDelay.intValue());
					}

					rex.setRetryReason((String) status.getProperty("RetryReason"));
					rex.setRetryKey((String) status.getProperty("RetryKey"));
					throw rex;
				}
				else {
					status.logException(svc.getConnectionConfig().getFormattedAddress(), env);
					throw status;
				}
			}
		}
		
		svcSelector.clearTriedServices();
		// svc still refers to the service whose transaction succeeded, because each failed pass
		// reassigns it before retrying.
		AddressInfo appAddressInfo = new AddressInfo(
				serverAddress, serverAddressType, sslRelayAddress, sslRelayAddressType, 
				ticketTag, cgpAddress, cgpAddressType, svc.getConnectionConfig());
		
		return new AddressInfoAndMPSService(appAddressInfo, svc);
	}

	/**
	 * Asks the given service for a launch reference, with no selection or retry. It returns null
	 * without a request when the service lacks LAUNCH_REFERENCE. A WireException marks the service
	 * failed and becomes a SourceIOException. Every status is rethrown, after expiring the
	 * password for CharlotteErrorCredentialsMustChange or logging any other.
	 */
	public String getLaunchRef(Context ctx, String launchType, String ticketTag, int timeToLive, String clientName, AccessToken token, MPSService svc)
		throws SourceIOException, TransactionStatusException
	{
		String launchRef = null;
		
		try {
			if (svc == null) {
				throw new SourceIOException();
			}
	
			// Discovery runs against the supplied service, so the capability test reflects that
			// exact server.
			CapabilitiesDiscoverer.discoverCapabilities(svc, getIOConfig());
			if (svc.hasCapability(MPSServiceCapabilityType.LAUNCH_REFERENCE)) {
				LaunchReferenceTransaction launchRefTrans = new LaunchReferenceTransaction(getIOConfig(), svc);
				launchRefTrans.setLaunchType(launchType);
				launchRefTrans.setTicketTag(ticketTag);
				// The time to live is sent as a decimal string, for example 180 becomes "180".
				launchRefTrans.setTimeToLive(String.valueOf(timeToLive));
				launchRefTrans.setDeviceIdentifier(clientName);
				launchRefTrans.setAccessToken(token);

				// Set all the access and session conditions information.
				AccessConditions cond = ctx.getAccessConditions();
				if (cond != null) {
					launchRefTrans.setAgeSessionId(cond.getSessionId());
					launchRefTrans.setConditions(cond.getConditions());
					launchRefTrans.setFarmName(cond.getFarmName());
					launchRefTrans.setFarmId(cond.getFarmId());
				}	

				launchRefTrans.Transact();
				launchRef = launchRefTrans.getLaunchReference();
			}
		}
		catch(WireException wex) {
			trace("getLaunchRef - WireException: " + wex.getMessage(), wex);
			// The failure is recorded through a newly built selector over the shared pool, since
			// this method holds none of its own.
			getServiceSelector().markFailed(svc);
			logException(svc.getConnectionConfig(), wex, MSGKEY_XMLSERVICEFAILED, env);
			throw new SourceIOException(wex);
		}
		catch(TransactionStatusException status) {
			trace("getLaunchRef - TransactionStatusException: " + status.getMessage(), status);
			if (status.isEqual("CharlotteErrorCredentialsMustChange")) {
				setPasswordExpired(token);
			}
			else {
				status.logException(svc.getConnectionConfig().getFormattedAddress(), env);
			}

			throw status;
		}
		
		return launchRef;
	}

	/**
	 * Requests a ticket from the given service in a single attempt. The launch reference, possibly
	 * null from getLaunchRef, is passed through unchanged. Each status reply is rethrown after a
	 * status-specific side effect: password expiry, a tried-service log, or a plain log.
	 */
	public MPSAuthTicket getTicket(Context ctx, AccessToken token, String ticketType, String ticketTag, int ticketTimeToLive, String launchReference, MPSService svc)
		throws SourceIOException, TransactionStatusException
	{
		RuntimeException lastException = null;
		
		if (token == null) {
			throw new IllegalArgumentException("Access token required to get a ticket");
		}

		try {
			// A null service is reported as all XML services having failed for the farm.
			if (svc == null) {
				logAllXmlServicesFailed(farmConfig.getName());
				throw new SourceIOException("No XML services available", lastException);
			}
			
			TicketTransaction trans = new TicketTransaction(getIOConfig(), svc);

			trans.setAccessToken(token);
			trans.setTicketTag(ticketTag);
			trans.setTicketType(ticketType);
			trans.setTimeToLive(String.valueOf(ticketTimeToLive));
			trans.setLaunchReference(launchReference);

			// Set all the access and session conditions information.
			AccessConditions cond = ctx.getAccessConditions();
			if (cond != null) {
				trans.setAgeSessionId(cond.getSessionId());
				trans.setConditions(cond.getConditions());
				trans.setFarmName(cond.getFarmName());
				trans.setFarmId(cond.getFarmId());
			}
				
			trans.Transact();
			// The ticket comes straight from the transaction; the result isn't checked here.
			return trans.getTicket();
		}
		catch(WireException wex) {
			trace("getTicket - WireException: " + wex.getMessage(), wex);
			getServiceSelector().markFailed(svc);
			logException(svc.getConnectionConfig(), wex, MSGKEY_XMLSERVICEFAILED, env);
			throw new SourceIOException(wex);
		}
		catch(TransactionStatusException status) {
			trace("getTicket - TransactionStatusException: " + status.getMessage(), status);
			if (status.isEqual("CharlotteErrorCredentialsMustChange")) {
				setPasswordExpired(token);
			}
			else if (status.isEqual("CharlotteErrorUnspecified")) {
				lastException = status;
				logException(svc.getConnectionConfig(), status, MSGKEY_XMLSERVICETRIED, env);
			}
			else {
				status.logException(svc.getConnectionConfig().getFormattedAddress(), env);
			}
			
			throw status;
		}
	}
	

	/**
	 * Disconnects the user's sessions through the first service that answers. It returns true only
	 * when Transact succeeds. It returns false when the farm lacks ICA_30, when the server rejects
	 * the request with 405, a bad request or a workspace control refusal, or when the password
	 * must change. Other statuses are logged and rethrown.
	 */
	public boolean disconnectSessions(Context ctx, AccessToken token, boolean forAllSessions)
		throws SourceIOException, TransactionStatusException
	{
	
		boolean done = false;

		boolean success = false;
		RuntimeException lastException = null;
		MPSServiceSelector svcSelector = getServiceSelector();
		MPSService svc = null;
		if (token == null) {
			throw new IllegalArgumentException("Access token required to disconnect sessions");
		}
		
		if (!allowSessionTransactions) {
			return false;
		}
		
		do {
			try {
				svc = svcSelector.getService();
				if (svc == null) {
					logAllXmlServicesFailed(farmConfig.getName());
					throw new SourceIOException("No XML services available", lastException);
				}

				// The client name is sent only when disconnecting all sessions or when the server
				// supports LAUNCH_REFERENCE. Otherwise an empty name goes out, which doesn't
				// narrow the request to this device.
				String clientName = "";
				CapabilitiesDiscoverer.discoverCapabilities(svc, getIOConfig());
				
				if (forAllSessions || svc.hasCapability(MPSServiceCapabilityType.LAUNCH_REFERENCE)) {
					clientName = ctx.getClientDeviceInfo().getClientName();
				}

				DisconnectTransaction disconTrans = new DisconnectTransaction(getIOConfig(), svc, token, clientName, "ica30", "all", forAllSessions);

				// Set all the access and session conditions information.
				AccessConditions cond = ctx.getAccessConditions();
				if (cond != null) {
					disconTrans.setAgeSessionId(cond.getSessionId());
					disconTrans.setConditions(cond.getConditions());
					disconTrans.setFarmName(cond.getFarmName());
					disconTrans.setFarmId(cond.getFarmId());
				}
				
				disconTrans.Transact();
				//Transaction succeeded. Disconnect worked.
				done = true;
				success = true;
			}
			catch(WireException wex) {
				trace("disconnectSessions - WireException: " + wex.getMessage(), wex);
				if (wex.isEqual("HttpErrorPacket405") || wex.isEqual("CharlotteErrorBadRequest")) {
					done = true;
					wex.logException(svc.getConnectionConfig().getFormattedAddress(), env);
				}
				else {				
					lastException = wex;
					svcSelector.markFailed(svc);
					logException(svc.getConnectionConfig(), wex, MSGKEY_XMLSERVICEFAILED, env);
				}
			}
			catch(TransactionStatusException status) {
				trace("disconnectSessions - TransactionStatusException: " + status.getMessage(), status);
				if (status.isEqual("WorkspaceControlNotLicensed") || status.isEqual("WorkspaceControlNotTrusted")) {
					done = true;
					status.logException(svc.getConnectionConfig().getFormattedAddress(), env);
				}
				else if (status.isEqual("CharlotteErrorUnspecified")) {
					lastException = status;
					svcSelector.markTried(svc);
					logException(svc.getConnectionConfig(), status, MSGKEY_XMLSERVICETRIED, env);
				}
				else if (status.isEqual("CharlotteErrorCredentialsMustChange")) {
					// Unlike getReconnectApps, this path expires the password and ends the loop
					// instead of throwing, so the caller sees false.
					setPasswordExpired(token);
					done = true;
				}
				else {
					status.logException(svc.getConnectionConfig().getFormattedAddress(), env);
					throw status;
				}
				
			}
		}while (!done);
		
		svcSelector.clearTriedServices();	
		return success;
	}

	/**
	 * Logs off the user's sessions with the same retry and fallback rules as disconnectSessions.
	 * It also returns false for a farm without ICA_30 and for rejected or refused requests, and
	 * returns true only after a successful Transact.
	 */
	public boolean logoffSessions(Context ctx, AccessToken token, boolean forAllSessions)
		throws SourceIOException, TransactionStatusException
	{
	
		boolean done = false;
		boolean success = false;
		RuntimeException lastException = null;
		MPSServiceSelector svcSelector = getServiceSelector();
		// The client name is read, and traced, before the token is checked, so a context without
		// device info fails here first.
		String clientName = ctx.getClientDeviceInfo().getClientName();
		trace("logoffApplications: clientName=" + clientName);
		if (token == null) {
			throw new IllegalArgumentException("Access token required to logoff sessions");
		}
		
		if (!allowSessionTransactions) {
			return false;
		}
		
		do {
			MPSService svc = null;
			
			try {
				svc = svcSelector.getService();
				// The chosen service is traced before the null check, so an exhausted pool also
				// shows up in the trace.
				trace("logoffApplications: server=" + svc);
				if (svc == null) {
					logAllXmlServicesFailed(farmConfig.getName());
					throw new SourceIOException("No XML services available", lastException);
				}

				CapabilitiesDiscoverer.discoverCapabilities(svc, getIOConfig());
				// The forAllSessions flag sent is widened to true when the server lacks
				// LAUNCH_REFERENCE. Example: forAllSessions false on such a server still logs off
				// all sessions.
				LogoffTransaction logoffTrans = new LogoffTransaction(
					getIOConfig(), svc, token, clientName, "ica30", "all", forAllSessions || !svc.hasCapability(MPSServiceCapabilityType.LAUNCH_REFERENCE));

				// Set all the access and session conditions information.
				AccessConditions cond = ctx.getAccessConditions();
				if (cond != null) {
					logoffTrans.setAgeSessionId(cond.getSessionId());
					logoffTrans.setConditions(cond.getConditions());
					logoffTrans.setFarmName(cond.getFarmName());
					logoffTrans.setFarmId(cond.getFarmId());
				}
				
				logoffTrans.Transact();
				//Transaction succeded. Logoff worked.
				done = true;
				success = true;
			}
			catch(WireException wex) {
				trace("logoffSessions - WireException: " + wex.getMessage(), wex);
				if (wex.isEqual("HttpErrorPacket405") || wex.isEqual("CharlotteErrorBadRequest")) {
					done = true;
					wex.logException(svc.getConnectionConfig().getFormattedAddress(), env);
				}
				else {				
					lastException = wex;
					svcSelector.markFailed(svc);
					logException(svc.getConnectionConfig(), wex, MSGKEY_XMLSERVICEFAILED, env);
				}
			}
			catch(TransactionStatusException status) {
				trace("logoffSessions - TransactionStatusException: " + status.getMessage(), status);
				if (status.isEqual("WorkspaceControlNotLicensed") || status.isEqual("WorkspaceControlNotTrusted")) {
					done = true;
					status.logException(svc.getConnectionConfig().getFormattedAddress(), env);
				}
				else if (status.isEqual("CharlotteErrorUnspecified")) {
					lastException = status;
					svcSelector.markTried(svc);
					logException(svc.getConnectionConfig(), status, MSGKEY_XMLSERVICETRIED, env);
				}
				else if (status.isEqual("CharlotteErrorCredentialsMustChange")) {
					setPasswordExpired(token);
					done = true;
				}
				else {
					status.logException(svc.getConnectionConfig().getFormattedAddress(), env);
					throw status;
				}
			}
		}while (!done);
		
		svcSelector.clearTriedServices();	
		return success;
	}
	
	/** Find all resources published on a server.
	 *  Return all attributes of the resource, but no details (icon, etc.)
	 *  If the caller wants details, use findPublishedItemDetails.
	 */
	public Vector findPublishedItemsNoDetails(DeviceInfo deviceInfo, AccessToken token, AccessConditions conditions)
		throws SourceIOException, TransactionStatusException
	{
		// Enumerates with the caller's token and the configured client types, retrying across
		// services. It returns whatever application data the successful transaction holds, which
		// may be null. Bad entries the server couldn't describe are only counted and logged.
		boolean done = false;
		RuntimeException lastException = null;
		ApplistTransaction appTrans = null;
		Vector appData = null;
		MPSServiceSelector svcSelector = getServiceSelector();
		
		if (token == null) {
			throw new IllegalArgumentException("Access token required to find published resources");
		}

		MPSService svc = null;
		while (!done) {
			try {
				svc = svcSelector.getService();
				if (svc != null) {

					appTrans = new ApplistTransaction(getIOConfig(), token, svc);
					appTrans.setClientTypes(clientTypeStrings);
					appTrans.setServerType("all");
					// Only the rade-offline-mode attribute is requested beyond the defaults the
					// transaction asks for. Icons and other details come from
					// findPublishedItemDetails.
					appTrans.addDesiredAttribute("rade-offline-mode");
					if (conditions != null)
					{
						appTrans.setAgeSessionId(conditions.getSessionId());
						appTrans.setConditions(conditions.getConditions());
						appTrans.setFarmName(conditions.getFarmName());
						appTrans.setFarmId(conditions.getFarmId());
					}

					// The client name is always sent. The address is sent only when present and
					// its type converts to an AddressType.
					Address address = deviceInfo.getAddress(globalConfig.getTrustClientSuppliedAddresses());
					appTrans.setClientName(deviceInfo.getClientName());
					if (address != null) {
						AddressType addressType = AddressType.convert(address.getType());
						if (addressType != null) {
							appTrans.setClientAddress(address.toString());
							appTrans.setClientAddressType(addressType.toString());
						}
					}

					appTrans.Transact();
					done = true;
				}
				else {
					logAllXmlServicesFailed(farmConfig.getName());
					throw new SourceIOException("No XML services available", lastException);
				}
			}
			catch(WireException wex) {
				trace("findPublishedItemsNoDetails - WireException: " + wex.getMessage(), wex);
				lastException = wex;
				svcSelector.markFailed(svc);
				logException(svc.getConnectionConfig(), wex, MSGKEY_XMLSERVICEFAILED, env);
			}
			catch(TransactionStatusException status) {
				trace("findPublishedItemsNoDetails - TransactionStatusException: " + status.getMessage(), status);
				if (status.isEqual("CharlotteErrorUnspecified")) {
					lastException = status;
					svcSelector.markTried(svc);
					logException(svc.getConnectionConfig(), status, MSGKEY_XMLSERVICETRIED, env);
				}
				else if (status.isEqual("CharlotteErrorCredentialsMustChange")) {
					setPasswordExpired(token);
					throw status;
				}
				else {
					status.logException(svc.getConnectionConfig().getFormattedAddress(), env);
					throw status;
				}
			}
		}

		svcSelector.clearTriedServices();
		// The loop exits only after a successful Transact, so appTrans is non-null here.
		appData = appTrans.getAppData();
		int numBadApps = appTrans.getNumBadApps();
		if (appData != null) {
			// Example: 8 good apps and 2 bad ones log a warning with "2" and "10", meaning 2 of 10
			// entries were dropped.
			if (numBadApps > 0) {
				logPartialEnumeration(appData.size(), numBadApps);
			}
		}

		return appData;
	}

	/** Find resource details by name, requested in chunks.
	 *  Results are indexed by resource name.
	 */
	public Map findPublishedItemDetails(String[] publishedItemNames)
		throws SourceIOException, TransactionStatusException
	{
		// A null array throws, while an empty array yields an empty map. Chunks are requested one
		// after another into one shared map, and an exception in any chunk propagates without
		// returning the partial map.
		if (publishedItemNames == null) {
			throw new IllegalArgumentException("application name list must be non-null");
		}

		HashMap detailsMap = new HashMap();
		String[][] chunks = CtxArrays.chunk(publishedItemNames, MAX_APPNAMES_PER_REQUEST);

		for (int i = 0 ; i < chunks.length ; i ++) {
			String[] request = chunks[i];
			// Chunks that are null, empty or start with a null entry are skipped without a
			// request.
			if (request != null && request.length > 0 && request[0] != null) {
				findPublishedItemDetails(detailsMap, request);
			}
		}
		
		return detailsMap;
	}

	/** Add resource data objects for a set of resources to a Map object.
	 *  Results are indexed by resource name.
	 */	
	private void findPublishedItemDetails(Map detailsMap, String[] publishedItemNames)
		throws SourceIOException, TransactionStatusException
	{
		// Fetches one chunk of names and merges the results into detailsMap. It retries across
		// services, with no special handling for the credentials-must-change status, because the
		// request carries no user token.
		boolean done = false;
		RuntimeException lastException = null;
		ApplistTransaction appTrans = null;
		Vector appData = null;
		MPSServiceSelector svcSelector = getServiceSelector();
		
		MPSService svc = null;
		while (!done) {
			try {
				svc = svcSelector.getService();
				if (svc != null) {

					//Use multi-image icons if the server supports it
					boolean preferMultiImageIcon =
						CapabilitiesDiscoverer.discoverCapabilities(svc, getIOConfig()).contains(MPSServiceCapabilityType.MULTI_IMAGE_ICONS);

					// An AllUserToken is used rather than a user's token, so details are fetched
					// the same way for every caller.
					appTrans = new ApplistTransaction(getIOConfig(), new AllUserToken(), svc);
					appTrans.setClientTypes(clientTypeStrings);
					appTrans.setServerType("all");
					appTrans.addDesiredAttribute("defaults");
					appTrans.addDesiredAttribute("file-type");
					if (preferMultiImageIcon) {
						// Multi-image servers get a base 32-pixel 4-bit icon plus the high-color
						// sizes chosen in global config. Other servers get the single icon
						// attribute.
						appTrans.addDesiredIconData("32", "4", "raw");
						// Example: sizes = 5 (binary 101) requests the 16 and 48 pixel icons but
						// not the 32 pixel one; sizes = 0 requests only the base icon.
						int sizes = globalConfig.getRequestedHighColorIconSizes().getSizes();
						
						// Bit flags: 1 = 16px, 2 = 32px, 4 = 48px
						if ((sizes & 1) != 0) {
							appTrans.addDesiredIconData("16", "32", "raw");
						}

						if ((sizes & 2) != 0) {
							appTrans.addDesiredIconData("32", "32", "raw");
						}

						if ((sizes & 4) != 0) {
							appTrans.addDesiredIconData("48", "32", "raw");
						}
						
					}
					else {
						appTrans.addDesiredAttribute("icon");
					}

					// The names are set last, after all attribute and icon choices, and the
					// request then asks only for these items.
					appTrans.setAppNames(publishedItemNames);
					appTrans.Transact();
					done = true;
				}
				else {
					logAllXmlServicesFailed(farmConfig.getName());
					throw new SourceIOException("No XML services available", lastException);
				}
			}
			catch(WireException wex) {
				trace("findPublishedItemDetails - WireException: " + wex.getMessage(), wex);
				lastException = wex;
				svcSelector.markFailed(svc);
				logException(svc.getConnectionConfig(), wex, MSGKEY_XMLSERVICEFAILED, env);
			}
			catch(TransactionStatusException status) {
				trace("findPublishedItemDetails - TransactionStatusException: " + status.getMessage(), status);
				if (status.isEqual("CharlotteErrorUnspecified")) {
					lastException = status;
					svcSelector.markTried(svc);
					logException(svc.getConnectionConfig(), status, MSGKEY_XMLSERVICETRIED, env);
				}
				else {
					status.logException(svc.getConnectionConfig().getFormattedAddress(), env);
					throw status;
				}
			}
		}

		svcSelector.clearTriedServices();
		appData = appTrans.getAppData();
		int numBadApps = appTrans.getNumBadApps();
		if (appData != null) {
			if (numBadApps > 0) {
				logPartialEnumeration(appData.size(), numBadApps);
			}

			Enumeration dataEnum = appData.elements();
			while (dataEnum.hasMoreElements()) {
				App app = (App) dataEnum.nextElement();
				// Keys are the app names the server returned. A repeated name overwrites the
				// earlier entry, and data for a name not requested is still added.
				detailsMap.put(app.getAppName(), app);
			}
		}
	}

	/**
	 * Each call builds a new selector over the same pool and logger. Tried and failed marks made
	 * through it apply to the request that created it.
	 */
	private MPSServiceSelector getServiceSelector()
	{
		return new MPSServiceSelector(servicePool, logger);
	}	

	private IOConfig getIOConfig()
	{
		return ioConfig;
	}
	
	/**
	 * Releases the shared IOConfig and clears the field, so a second call does nothing.
	 */
	public void dispose()
	{
		if ( ioConfig != null) {
			ioConfig.dispose();
			ioConfig = null;
		}
	}

	/**
	 * Appends the integrated-authentication path when the connection uses integrated
	 * authentication, and the standard path otherwise. Example: a null path gives just the
	 * formatted address.
	 */
	private String getFormattedAddressWithPath(MPSConnectionConfig conn)
	{
		String path = null;
		if (conn.getIntegratedAuthentication()) {
			path = conn.getIntegratedPNPath();
		}
		else {
			path = conn.getPNPath();
		}
		
		return conn.getFormattedAddress() + (path == null ? "" : path);
	}

	/**
	 * Both overloads log the exception against the connection's address plus path, with a
	 * localized message chosen by msgKey.
	 */
	private void logException(MPSConnectionConfig conn, WireException e, String msgKey, StaticEnvironmentAdaptor env)
	{
		e.logException(getFormattedAddressWithPath(conn), new LocalizableString(env.getResourceBundleFactory(RESBUNDLE), msgKey), env);
	}
	
	private void logException(MPSConnectionConfig conn, TransactionStatusException e, String msgKey, StaticEnvironmentAdaptor env)
	{
		e.logException(getFormattedAddressWithPath(conn), new LocalizableString(env.getResourceBundleFactory(RESBUNDLE), msgKey), env);
	}
	
	private void trace(String message)
	{
		Trace.traceIf(LAUNCH_TRACING_ENABLED, this, message);
	}

	private void trace(String message, Object data)
	{
		Trace.traceIf(LAUNCH_TRACING_ENABLED, this, message, data);
	}

	private void logAllXmlServicesFailed(String farmName)
	{
		final LocalizableString msg = new LocalizableString(env.getResourceBundleFactory(RESBUNDLE), MSGKEY_ALLXMLSERVICESFAILED, farmName);
		env.getDiagnosticLogger().log(MessageType.ERROR, msg);
	}

	private void logLicenseFailedAtLogin(String userName)
	{
		final LocalizableString msg = new LocalizableString(env.getResourceBundleFactory(RESBUNDLE), MSGKEY_LOGINLICENSEFAILED, userName);
		env.getDiagnosticLogger().log(MessageType.ERROR, msg);
	}

	/** Inform diagnostic logger when a request for a full list of applications returns something less than the entire list.
	 * If this occurs, the client will see an incomplete application list.
	 */
	private void logPartialEnumeration(int valid, int invalid)
	{
		// The message arguments are the invalid count and the total, where the total is valid plus
		// invalid.
		final LocalizableString msg = new LocalizableString(env.getResourceBundleFactory(RESBUNDLE), MSGKEY_PARTIALENUMERATION, Integer.toString(invalid), Integer.toString(invalid + valid));
		env.getDiagnosticLogger().log(MessageType.WARNING, msg);
	}

	private void setPasswordExpired(AccessToken token)
	{
		// Only PasswordBasedToken instances can be expired; any other token, or null, is left
		// unchanged.
		if (token == null || !(token instanceof PasswordBasedToken)) {
			return;
		}

		((PasswordBasedToken) token).expirePassword();
	}

	/**
	 * Strategy used by checkAccessTokenImpl. checkAccess performs the request against one service,
	 * and catchTransactionStatusException turns a non-retryable status into a validity, or throws.
	 * The token and method name are fixed at construction.
	 */
	private abstract class MPSAccessTokenChecker {
		private String methodName;
		private AccessToken token;
		
		MPSAccessTokenChecker(String methodName, AccessToken token) {
			this.methodName = methodName;
			this.token = token;
		}

		String getMethodName() {
			return methodName;
		}

		AccessToken getAccessToken() {
			return token;
		}
		
		abstract AccessTokenValidity checkAccess(MPSService svc)
			throws WireException, TransactionStatusException;

		/**
		 * Must return a non-null validity or throw. A null return would make checkAccessTokenImpl
		 * ask another service.
		 */
		abstract AccessTokenValidity catchTransactionStatusException(TransactionStatusException status)
			throws SourceIOException;
	}

	/**
	 * Extends the application-list check. Where the server offers separate credential validation,
	 * it validates that way and reports password-expiry data. Otherwise the inherited
	 * application-list request is used.
	 */
	private class MPSAccessTokenCheckWithExpiry extends MPSAccessTokenCheck {
		MPSAccessTokenCheckWithExpiry(String methodName, AccessToken token) {
			super(methodName, token);
		}

		AccessTokenValidity checkAccess(MPSService svc)
			throws WireException, TransactionStatusException
		{
			//Validate the credentials separately if the server supports it, picking up password expiry details
			if (!CapabilitiesDiscoverer.discoverCapabilities(svc, getIOConfig())
					.contains(MPSServiceCapabilityType.SEPARATE_CREDENTIALS_VALIDATION)) {
				// Servers without separate validation give a plain SUCCESS and no expiry
				// information.
				return super.checkAccess(svc);
			}
			
			TransactionStatusException tex = null;
			ValidateCredentialsTransaction logonTrans =
				new ValidateCredentialsTransaction(getIOConfig(), getAccessToken(), svc);
			AccessTokenValidity result = null;
			
			try {
				logonTrans.Transact();
				// A pending expiry still counts as success but is reported as
				// SUCCESS_IN_EXPIRY_PERIOD, with the warning flag and days left copied from the
				// reply.
				boolean passwdExpiring = logonTrans.getShowPasswordExpiryWarning();
				AccessTokenValidationResult status =
					passwdExpiring ? AccessTokenValidationResult.SUCCESS_IN_EXPIRY_PERIOD : AccessTokenValidationResult.SUCCESS;
				result = new AccessTokenValidity(status);
				result.setPasswordWarningRequired(passwdExpiring);
				result.setDaysUntilPasswordExpiry(logonTrans.getDaysUntilPasswordExpiry());
			}
			catch(TransactionStatusException status) {
				//Special handler for license failure at checkAccess specifically at logon.
				if (status.isEqual("WorkspaceControlNotLicensed")) {
					//Log this and report the licensing failure.
					logLicenseFailedAtLogin(getAccessToken().getUserIdentity());
					// This license failure becomes a result rather than an exception, so the retry
					// loop ends without calling catchTransactionStatusException.
					result = new AccessTokenValidity(AccessTokenValidationResult.FAILED_NOT_LICENSED);
				}
				else {
					// Any other status is held and rethrown below, so checkAccessTokenImpl handles
					// it like a status from any other check.
					tex = status;
				}
			}

			if (tex != null) {
				throw tex;
			}

			return result;
			
		}
	}

	/**
	 * Validates a token by listing applications with it. A normal reply means the credentials were
	 * accepted, and status replies are mapped to validation codes.
	 */
	private class MPSAccessTokenCheck extends MPSAccessTokenChecker {
		MPSAccessTokenCheck(String methodName, AccessToken token) {
			super(methodName, token);
		}
		
		AccessTokenValidity checkAccess(MPSService svc)
			throws WireException, TransactionStatusException
		{
			// Only the configured client types are sent; the listed apps are discarded, since only
			// whether the request succeeds matters.
			ApplistTransaction appTrans = new ApplistTransaction(getIOConfig(), getAccessToken(), svc);
			appTrans.setClientTypes(clientTypeStrings);
			appTrans.setServerType("all");
			appTrans.Transact();
			return new AccessTokenValidity(AccessTokenValidationResult.SUCCESS);
		}

		AccessTokenValidity catchTransactionStatusException(TransactionStatusException status)
			throws SourceIOException
		{
			AccessTokenValidationResult validationResult = AccessStatusConverter.convertToCode(status);
			// An expired-secret result also marks the token's password expired, before the code is
			// returned.
			if (validationResult == AccessTokenValidationResult.FAILED_SECRET_EXPIRED) {
				setPasswordExpired(getAccessToken());
			}
			
			// A status with no matching code is logged with its message and reported as a
			// SourceIOException, which ends the retry loop.
			if (validationResult == null) {
				final LocalizableString msg =
						new LocalizableString(env.getResourceBundleFactory(RESBUNDLE),
											 MSGKEY_CONVERSIONFAILED, status.getMessage());
				env.getDiagnosticLogger().log(MessageType.ERROR, msg);
				throw new SourceIOException(status);
			}

			return new AccessTokenValidity(validationResult);
		}
	}
}
