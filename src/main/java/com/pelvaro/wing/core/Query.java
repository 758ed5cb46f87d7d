package com.pelvaro.wing.core;

import java.util.List;

/**
 * A resource query: a list of QueryRule items.
 */
public class Query
{
	private List rules;

	public Query(List rules)
	{
		this.rules = rules;
	}

	public List getRules()
	{
		return rules;
	}
}
