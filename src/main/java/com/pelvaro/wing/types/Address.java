package com.pelvaro.wing.types;

/**
 * A network address of a client device.
 */
public interface Address
{
	/**
	 * The kind of address, e.g. "IPv4".
	 */
	String getType();

	/**
	 * The address text.
	 */
	String toString();
}
