package com.pelvaro.wing.core;

/**
 * A resource of a source: named attributes (single or multi-valued) and named behaviours.
 */
public interface Resource
{
	void setAttribute(String name, Object value);

	Object getAttribute(String name);

	String getAttributeString(String name);

	boolean getBooleanAttribute(String name, boolean dflt);

	void setAttributeValues(String name, Object[] values);

	Object[] getAttributeValues(String name);

	void appendAttributeValue(String name, Object value);

	void setBehavior(String name, Object behavior);

	Object getBehavior(String name);
}
