package com.pelvaro.wing.util;

/**
 * Helpers for Cache.
 */
public final class Caches
{
	private Caches()
	{
	}

	/**
	 * A cache whose methods are synchronized and delegate to the given cache.
	 */
	public static Cache synchronizedCache(Cache cache)
	{
		return new SynchronizedCache(cache);
	}

	private static class SynchronizedCache implements Cache
	{
		private Cache cache;

		SynchronizedCache(Cache cache)
		{
			this.cache = cache;
		}

		public synchronized Object get(Object key, Object version)
		{
			return cache.get(key, version);
		}

		public synchronized void put(Object key, Object version, Object value)
		{
			cache.put(key, version, value);
		}
	}
}
