/*
 * Fixed set of four colour depths with no other instances; toString returns the text given, e.g.
 * COLOR_TRUE prints true-color and COLOR_16 prints 16.
 */
package com.pelvaro.wing.types;

/**
 * Colour depth requested for a session.
 */
public final class ColorDepth
{
	public static final ColorDepth COLOR_16 = new ColorDepth("16");
	public static final ColorDepth COLOR_256 = new ColorDepth("256");
	public static final ColorDepth COLOR_HIGH = new ColorDepth("high-color");
	public static final ColorDepth COLOR_TRUE = new ColorDepth("true-color");

	private String name;

	private ColorDepth(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
