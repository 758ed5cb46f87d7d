package com.pelvaro.wing.util;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A folder path of "\" or "/" separated names; null or "" is the root, written "\".
 */
public class FolderPath
{
	private String[] parts;

	public FolderPath(String path)
	{
		Vector names = new Vector();
		if (path != null)
		{
			StringTokenizer st = new StringTokenizer(path, "\\/");
			while (st.hasMoreTokens())
			{
				names.addElement(st.nextToken());
			}
		}
		parts = new String[names.size()];
		names.copyInto(parts);
	}

	private FolderPath(String[] parts)
	{
		this.parts = parts;
	}

	/**
	 * The last name; "" for the root.
	 */
	public String getName()
	{
		return (parts.length == 0) ? "" : parts[parts.length - 1];
	}

	/**
	 * Null for the root.
	 */
	public FolderPath getParent()
	{
		if (parts.length == 0)
		{
			return null;
		}
		String[] parentParts = new String[parts.length - 1];
		System.arraycopy(parts, 0, parentParts, 0, parentParts.length);
		return new FolderPath(parentParts);
	}

	/**
	 * The parent's path text; null for the root.
	 */
	public String getParentPath()
	{
		FolderPath parent = getParent();
		return (parent == null) ? null : parent.toString();
	}

	/**
	 * "\" for the root, else "\A\B".
	 */
	public String toString()
	{
		if (parts.length == 0)
		{
			return "\\";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++)
		{
			sb.append("\\").append(parts[i]);
		}
		return sb.toString();
	}
}
