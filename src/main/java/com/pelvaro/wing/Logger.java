package com.pelvaro.wing;

import com.pelvaro.wing.util.LocalizableString;

import java.io.PrintStream;

/**
 * Diagnostic log that writes each message as one line: type + ": " + message text.
 */
public class Logger
{
	private PrintStream out;

	public Logger(PrintStream out)
	{
		this.out = out;
	}

	public void log(MessageType type, LocalizableString message)
	{
		out.println(type + ": " + message);
	}
}
