package com.pelvaro.wing;

/**
 * The severity of a diagnostic log message.
 */
public class MessageType
{
	public static final MessageType ERROR = new MessageType("ERROR");
	public static final MessageType WARNING = new MessageType("WARNING");

	private String name;

	private MessageType(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
