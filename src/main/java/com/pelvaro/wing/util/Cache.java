package com.pelvaro.wing.util;

/**
 * A cache of values by key, each stored with a version; a get answers only for the version put.
 */
public interface Cache
{
	/**
	 * The value put for the key with an equal version (null equals null), else null.
	 */
	Object get(Object key, Object version);

	void put(Object key, Object version, Object value);
}
