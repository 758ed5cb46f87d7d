package com.pelvaro.wing.types;

/**
 * Audio quality requested for a session.
 */
public final class AudioQuality
{
	public static final AudioQuality OFF = new AudioQuality("off");

	private String name;

	private AudioQuality(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
