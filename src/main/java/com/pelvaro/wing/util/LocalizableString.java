/*
 * Keeps a bundle, a key and zero to two arguments, and builds the message only when toString is
 * called.
 */
package com.pelvaro.wing.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A message from a resource bundle by key, with its arguments filled in by MessageFormat.
 */
public class LocalizableString
{
	private ResourceBundle bundle;
	private String key;
	private Object[] args;

	public LocalizableString(ResourceBundle bundle, String key)
	{
		this.bundle = bundle;
		this.key = key;
		this.args = new Object[0];
	}

	public LocalizableString(ResourceBundle bundle, String key, Object arg0)
	{
		this.bundle = bundle;
		this.key = key;
		this.args = new Object[] { arg0 };
	}

	public LocalizableString(ResourceBundle bundle, String key, Object arg0, Object arg1)
	{
		this.bundle = bundle;
		this.key = key;
		this.args = new Object[] { arg0, arg1 };
	}

	public String toString()
	{
		// Looks the key up on every call, so a missing key throws MissingResourceException here;
		// e.g. pattern "Farm {0} failed" with arg0 "A" gives "Farm A failed".
		return MessageFormat.format(bundle.getString(key), args);
	}
}
