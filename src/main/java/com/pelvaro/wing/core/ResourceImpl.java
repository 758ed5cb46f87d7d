package com.pelvaro.wing.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Resource kept in two HashMaps: attributes by name and behaviours by name.
 */
public class ResourceImpl implements Resource
{
	private HashMap attributes = new HashMap();
	private HashMap behaviors = new HashMap();

	/**
	 * Replaces any value held for the name.
	 */
	public void setAttribute(String name, Object value)
	{
		attributes.put(name, value);
	}

	/**
	 * Null when absent; the first value of a multi-valued attribute.
	 */
	public Object getAttribute(String name)
	{
		Object value = attributes.get(name);
		if (value instanceof Values)
		{
			Values values = (Values) value;
			return values.isEmpty() ? null : values.get(0);
		}
		return value;
	}

	public String getAttributeString(String name)
	{
		Object value = getAttribute(name);
		return (value == null) ? null : String.valueOf(value);
	}

	/**
	 * The Boolean held for the name, or dflt when there is none.
	 */
	public boolean getBooleanAttribute(String name, boolean dflt)
	{
		Object value = getAttribute(name);
		if (value instanceof Boolean)
		{
			return ((Boolean) value).booleanValue();
		}
		return dflt;
	}

	public void setAttributeValues(String name, Object[] values)
	{
		Values list = new Values();
		list.addAll(Arrays.asList(values));
		attributes.put(name, list);
	}

	/**
	 * Empty when absent or null; a single value as one element.
	 */
	public Object[] getAttributeValues(String name)
	{
		Object value = attributes.get(name);
		if (value instanceof Values)
		{
			return ((Values) value).toArray();
		}
		if (value == null)
		{
			return new Object[0];
		}
		return new Object[] { value };
	}

	/**
	 * Adds the value to the attribute's list; a single value held before becomes its first item.
	 */
	public void appendAttributeValue(String name, Object value)
	{
		Object old = attributes.get(name);
		Values list;
		if (old instanceof Values)
		{
			list = (Values) old;
		}
		else
		{
			list = new Values();
			if (old != null)
			{
				list.add(old);
			}
			attributes.put(name, list);
		}
		list.add(value);
	}

	public void setBehavior(String name, Object behavior)
	{
		behaviors.put(name, behavior);
	}

	public Object getBehavior(String name)
	{
		return behaviors.get(name);
	}

	/**
	 * Marks a multi-valued attribute, so that a single value that is itself a list or array stays
	 * one value.
	 */
	private static class Values extends ArrayList
	{
	}
}
