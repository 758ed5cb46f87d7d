/*
 * Fixed set of three reasons with no other instances, compared by identity.
 */
package com.pelvaro.wing.types;

/**
 * Why a published desktop could not be reached.
 */
public final class DesktopUnavailableErrorType
{
	public static final DesktopUnavailableErrorType NO_AVAILABLE_WORKSTATION = new DesktopUnavailableErrorType("NoAvailableWorkstation");
	public static final DesktopUnavailableErrorType CONNECTION_REFUSED = new DesktopUnavailableErrorType("ConnectionRefused");
	public static final DesktopUnavailableErrorType WORKSTATION_IN_MAINTENANCE = new DesktopUnavailableErrorType("WorkstationInMaintenance");

	private String name;

	private DesktopUnavailableErrorType(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the CamelCase name as given, e.g. CONNECTION_REFUSED prints ConnectionRefused,
	 * unlike the hyphenated lower-case names of the sibling types.
	 */
	public String toString()
	{
		return name;
	}
}
