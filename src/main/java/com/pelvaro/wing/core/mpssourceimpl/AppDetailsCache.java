/*
 * Stores App details under a key pair of application name and numeric ID. It uses a synchronized
 * MapCache over a HashMap, so lookups and stores from several threads go through one shared
 * wrapper.
 */
package com.pelvaro.wing.core.mpssourceimpl;

import com.pelvaro.wing.core.xmlclient.types.App;
import com.pelvaro.wing.util.Cache;
import com.pelvaro.wing.util.Caches;
import com.pelvaro.wing.util.MapCache;

import java.util.HashMap;

/**
 * Cache for app details.
 */
class AppDetailsCache
{
    private Cache cache = null;

    public
    AppDetailsCache()
    {
        cache = Caches.synchronizedCache(new MapCache(new HashMap()));
    }

    public App
    getAppDetails(String appName, int appID)
    {
        // Both this method and putAppDetails box the int ID to Integer, so equal IDs give equal
        // second keys.
        return (App)cache.get(appName, new Integer(appID));
    }

    public
    void putAppDetails(String appName, int appID, App details)
    {
        // A null or empty name and null details are rejected, so no entry is stored under an empty
        // name or with a null value.
        if ((appName == null) || (appName.length() == 0))
        {
            throw new IllegalArgumentException("App name must be non-null &&"
                + " non-empty");
        }

        if (details == null)
        {
            throw new IllegalArgumentException("Details must be non-null");
        }

        cache.put(appName, new Integer(appID), details);
    }
}
