package com.pelvaro.wing.config;

import com.pelvaro.wing.util.LocalizableString;

/**
 * The configuration of a source cannot be used; the message says which part is wrong.
 */
public class ConfigurationException extends Exception
{
	public ConfigurationException(LocalizableString message)
	{
		super(message.toString());
	}
}
