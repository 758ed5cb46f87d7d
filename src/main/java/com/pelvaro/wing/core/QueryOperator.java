package com.pelvaro.wing.core;

/**
 * How a QueryRule compares an attribute value with its own value.
 */
public final class QueryOperator
{
	public static final QueryOperator HAS_VALUE = new QueryOperator("has-value");
	public static final QueryOperator HAS_VALUE_STARTING = new QueryOperator("has-value-starting");

	private String name;

	private QueryOperator(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
