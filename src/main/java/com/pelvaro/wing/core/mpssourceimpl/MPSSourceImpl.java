/*
 * Answers queries against one farm. findResources reads what the query asks for, requires the
 * caller's access token for this farm's name, gets data through the farm facade and has the
 * converter build resources from it. App lists are cached per token and access conditions, app
 * details per name and sequence number, and session lists per token for 30 seconds, so a repeated
 * query can skip the farm calls. Farm status errors become AccessTokenException when they convert
 * to one, and SourceIOException otherwise.
 */
package com.pelvaro.wing.core.mpssourceimpl;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.AccessTokenException;
import com.pelvaro.wing.AccessTokenRequiredException;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.config.ConfigurationException;
import com.pelvaro.wing.config.GlobalConfiguration;
import com.pelvaro.wing.config.MPSFarmConfig;
import com.pelvaro.wing.core.Context;
import com.pelvaro.wing.core.Query;
import com.pelvaro.wing.core.QueryStatus;
import com.pelvaro.wing.core.Resource;
import com.pelvaro.wing.core.xmlclient.types.App;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.util.AccessStatusConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The source for one farm: answers the front end's queries for a user's published resources and
 * sessions, and holds the facade, converter and caches that the resources' behaviours use.
 */
public class MPSSourceImpl
{
	/**
	 * How long a user's session list is answered from the cache.
	 */
	private static final long SESSION_CACHE_MILLIS = 30000;

	private MPSFarmConfig farmConfig;
	private GlobalConfiguration globalConfig;
	private StaticEnvironmentAdaptor env;
	private MPSFarmFacade farmFacade;
	private ResourceConverter converter;
	/**
	 * These caches live as long as this source: apps are keyed by token and access conditions,
	 * details by app name and sequence number.
	 */
	private AppsCache appsCache = new AppsCache();
	private AppDetailsCache appDetailsCache = new AppDetailsCache();
	/**
	 * Session lists are kept per token for SESSION_CACHE_MILLIS, 30 seconds.
	 */
	private TimedAppSessionCache sessionCache = new TimedAppSessionCache(SESSION_CACHE_MILLIS);

	public MPSSourceImpl(MPSFarmConfig farmConfig, GlobalConfiguration globalConfig, StaticEnvironmentAdaptor env)
		throws ConfigurationException
	{
		this.farmConfig = farmConfig;
		this.globalConfig = globalConfig;
		this.env = env;
		this.farmFacade = new MPSFarmFacade(farmConfig, globalConfig, env, env.getDiagnosticLogger());
		// The converter is handed this source only after the configs and facade are set.
		this.converter = new ResourceConverter(this);
	}

	public String getName()
	{
		return farmConfig.getName();
	}

	public MPSFarmConfig getFarmConfig()
	{
		return farmConfig;
	}

	public GlobalConfiguration getGlobalConfig()
	{
		return globalConfig;
	}

	public MPSFarmFacade getFarmFacade()
	{
		return farmFacade;
	}

	public StaticEnvironmentAdaptor getStaticAdaptor()
	{
		return env;
	}

	public List getClientTypeList()
	{
		// Arrays.asList gives a fixed-size view, so adding to or removing from this list throws.
		return Arrays.asList(globalConfig.getClientTypes());
	}

	/**
	 * Lists the resources of this farm that the query asks for: published applications, documents,
	 * desktops and folders, the user's sessions and the session control resource.
	 */
	public AppSet findResources(Query query, Context context)
		throws SourceIOException, AccessTokenException
	{
		QueryInspectionInfo info = QueryInspectionInfo.inspectQuery(query, getName());
		Vector resources = new Vector();
		QueryStatus status = QueryStatus.FULL;
		// A farm the query does not select gives an empty FULL set, without any token check.
		if (!info.isFarmSelected()) {
			return new AppSet(resources, status);
		}

		// Tokens are looked up under the farm's name, so the Context must hold one under that
		// name.
		AccessToken token = context.getAccessToken(getName());
		if (token == null) {
			throw new AccessTokenRequiredException("Access token required to find resources", getName(), this);
		}

		try {
			if (info.getPublishedApps() || info.getPublishedDocs() || info.getPublishedDesktops() || info.getFolders()) {
				Vector apps = appsCache.getApps(token, context.getAccessConditions());
				// A miss (null) fetches the list without details and stores it, so the next query
				// with the same token and conditions skips the farm.
				if (apps == null) {
					apps = farmFacade.findPublishedItemsNoDetails(context.getClientDeviceInfo(), token, context.getAccessConditions());
					appsCache.putApps(token, context.getAccessConditions(), apps);
				}
				// Details are joined in app order before conversion, and the query info goes along
				// to the converter.
				resources.addAll(converter.buildAppAndDocResources(farmConfig, getAppDetails(apps), context, info));
			}

			if (info.getSessions()) {
				boolean forAllSessions = !info.getDisconnectedSessionsOnly();
				SessionCache cached = sessionCache.get(token);
				// A cached list serves only a query for the same kind of sessions.
				AppSet sessions = (cached == null || cached.hasSessions(true) != forAllSessions) ? null : cached.getSessions(forAllSessions);
				if (sessions == null) {
					// On a miss the new entry replaces any older one for the token, so an
					// all-sessions entry is overwritten by a disconnected-only query and the other
					// way round.
					sessions = farmFacade.getReconnectApps(context, token, forAllSessions, false);
					cached = new SessionCache();
					cached.setSessions(sessions, forAllSessions);
					sessionCache.put(token, cached);
				}
				// Details come back in the same order as the apps, so index i pairs each session
				// with its details.
				Vector details = getAppDetails(sessions.getApps());
				for (int i = 0; i < details.size(); i++) {
					resources.add(converter.buildSessionResource((App) sessions.getApps().get(i), (App) details.get(i)));
				}
				// The result takes the sessions' status; without a sessions query it stays FULL.
				status = sessions.getStatus();
			}

			if (info.getSessionControl()) {
				resources.add(converter.buildSessionControlResource());
			}
		}
		catch (TransactionStatusException tse) {
			AccessTokenException ate = AccessStatusConverter.convertToException(tse,
										"Access token exception in query",
										token,
										getName(),
										this,
										this);
			// A status error that converts to a token problem is rethrown as such; any other
			// becomes SourceIOException.
			if (ate != null) {
				throw ate;
			}
			throw new SourceIOException(tse);
		}

		// The id filter runs after all kinds are built, keeping only resources whose id attribute
		// equals it; a resource with no id is dropped.
		if (info.getSpecificResourceID() != null) {
			for (Iterator it = resources.iterator(); it.hasNext();) {
				if (!info.getSpecificResourceID().equals(((Resource) it.next()).getAttribute("Citrix.Id"))) {
					it.remove();
				}
			}
		}

		return new AppSet(resources, status);
	}

	/**
	 * The published details of each app, in the same order, from the cache or, for the names that
	 * it misses, from the farm.
	 */
	private Vector getAppDetails(Vector apps)
		throws SourceIOException, TransactionStatusException
	{
		ArrayList missing = new ArrayList();
		for (int i = 0; i < apps.size(); i++) {
			App app = (App) apps.get(i);
			// Missing names are gathered so that one farm call fetches them all; an app whose
			// sequence number changed counts as missing.
			if (appDetailsCache.getAppDetails(app.getAppName(), app.getSequenceNum()) == null) {
				missing.add(app.getAppName());
			}
		}

		// No call is made when nothing is missing; fetched then stays null, and the second pass
		// reads it only for apps the first pass found missing.
		Map fetched = missing.isEmpty() ? null : farmFacade.findPublishedItemDetails((String[]) missing.toArray(new String[0]));
		Vector details = new Vector(apps.size());
		for (int i = 0; i < apps.size(); i++) {
			App app = (App) apps.get(i);
			App detail = appDetailsCache.getAppDetails(app.getAppName(), app.getSequenceNum());
			if (detail == null) {
				detail = (App) fetched.get(app.getAppName());
				// Each fetched detail is cached under the same name and sequence number, so a
				// repeat of the name later in the list is found there.
				appDetailsCache.putAppDetails(app.getAppName(), app.getSequenceNum(), detail);
			}
			details.add(detail);
		}
		return details;
	}
}
