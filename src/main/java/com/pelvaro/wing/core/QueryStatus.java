package com.pelvaro.wing.core;

/**
 * Whether a query result is complete, or partial for good or for now.
 */
public final class QueryStatus
{
	public static final QueryStatus FULL = new QueryStatus("full");
	public static final QueryStatus PARTIAL_PERSISTENT = new QueryStatus("partial-persistent");
	public static final QueryStatus PARTIAL_TEMPORARY = new QueryStatus("partial-temporary");

	private String name;

	private QueryStatus(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
