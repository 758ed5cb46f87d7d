package com.pelvaro.wing.core;

import com.pelvaro.wing.util.Strings;

/**
 * One rule of a Query: an attribute, an operator and a value.
 */
public class QueryRule
{
	private String attribute;
	private QueryOperator operator;
	private String value;

	public QueryRule(String attribute, QueryOperator operator, String value)
	{
		this.attribute = attribute;
		this.operator = operator;
		this.value = value;
	}

	/**
	 * True when every value that other matches, this rule matches too. HAS_VALUE x covers only
	 * HAS_VALUE x; HAS_VALUE_STARTING p covers any rule whose value starts with p.
	 */
	public boolean isSuperSet(QueryRule other)
	{
		if (!Strings.equals(attribute, other.attribute))
		{
			return false;
		}

		if (operator == QueryOperator.HAS_VALUE)
		{
			return (other.operator == QueryOperator.HAS_VALUE) && Strings.equals(value, other.value);
		}

		return (value != null) && (other.value != null) && other.value.startsWith(value);
	}

	/**
	 * The rule's value as a one-element array; empty when the value is null.
	 */
	public String[] getValues()
	{
		if (value == null)
		{
			return new String[0];
		}
		return new String[] { value };
	}
}
