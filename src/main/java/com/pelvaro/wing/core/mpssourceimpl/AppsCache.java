/*
 * Caches a Vector of apps per access token and version object, in a synchronized MapCache over a
 * WeakHashMap. A result stored with putApps is read back by getApps with the same token and
 * version.
 */
package com.pelvaro.wing.core.mpssourceimpl;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.util.Cache;
import com.pelvaro.wing.util.Caches;
import com.pelvaro.wing.util.MapCache;

import java.util.Vector;
import java.util.WeakHashMap;

class AppsCache
{
    private Cache cache = null;

    public
    AppsCache()
    {
        cache = Caches.synchronizedCache(new MapCache(new WeakHashMap()));
    }

    public  Vector
    getApps(AccessToken token, Object version)
    {
        return (Vector)cache.get(token, version);
    }

    public  void
    putApps(AccessToken token, Object version, Vector apps)
    {
        cache.put(token, version, apps);
    }
}
