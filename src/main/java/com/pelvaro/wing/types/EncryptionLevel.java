/*
 * Fixed set of five encryption levels, the only instances since the constructor is private;
 * toString returns the given text, e.g. RC5_128 prints rc5-128 and BASIC prints basic.
 */
package com.pelvaro.wing.types;

/**
 * Encryption level requested for a session.
 */
public final class EncryptionLevel
{
	public static final EncryptionLevel BASIC = new EncryptionLevel("basic");
	public static final EncryptionLevel RC5_LOGIN = new EncryptionLevel("rc5-login");
	public static final EncryptionLevel RC5_40 = new EncryptionLevel("rc5-40");
	public static final EncryptionLevel RC5_56 = new EncryptionLevel("rc5-56");
	public static final EncryptionLevel RC5_128 = new EncryptionLevel("rc5-128");

	private String name;

	private EncryptionLevel(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
