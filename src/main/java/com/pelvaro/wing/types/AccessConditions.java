/*
 * Carries a session id, condition strings, farm name and farm id set once at construction; nothing
 * is checked, so any of them may be null.
 */
package com.pelvaro.wing.types;

/**
 * Access and session conditions sent along with farm requests.
 */
public class AccessConditions
{
	private String sessionId;
	/**
	 * Stored as the caller's array, not a copy.
	 */
	private String[] conditions;
	private String farmName;
	private String farmId;

	public AccessConditions(String sessionId, String[] conditions, String farmName, String farmId)
	{
		this.sessionId = sessionId;
		this.conditions = conditions;
		this.farmName = farmName;
		this.farmId = farmId;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public String[] getConditions()
	{
		return conditions;
	}

	public String getFarmName()
	{
		return farmName;
	}

	public String getFarmId()
	{
		return farmId;
	}
}
