package com.pelvaro.wing.util;

import java.util.Map;

/**
 * Cache kept in a given Map, which holds key -> (version, value).
 */
public class MapCache implements Cache
{
	private Map map;

	public MapCache(Map map)
	{
		this.map = map;
	}

	public Object get(Object key, Object version)
	{
		Entry entry = (Entry) map.get(key);
		if (entry == null)
		{
			return null;
		}
		boolean sameVersion = (entry.version == null) ? (version == null) : entry.version.equals(version);
		return sameVersion ? entry.value : null;
	}

	public void put(Object key, Object version, Object value)
	{
		map.put(key, new Entry(version, value));
	}

	/**
	 * A value with the version it was put for.
	 */
	private static class Entry
	{
		private Object version;
		private Object value;

		Entry(Object version, Object value)
		{
			this.version = version;
			this.value = value;
		}
	}
}
