package com.pelvaro.wing.core.xmlclient.types;

import com.pelvaro.wing.MessageType;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.util.LocalizableString;

/**
 * A transaction got no usable reply: no connection, a time-out, an HTTP error status
 * ("HttpErrorPacket" + status), an unreadable reply, or a request that the service called bad.
 */
public class WireException extends RuntimeException
{
	static final String LOG_KEY = "XmlClient.Log.TransactionFailed";

	private String id;

	/**
	 * @param id the error id, for example "HttpErrorPacket404" or "ConnectionFailed"
	 * @param detail more text for the message, or null
	 */
	public WireException(String id, String detail)
	{
		super(detail == null ? id : id + ": " + detail);
		this.id = id;
	}

	public boolean isEqual(String id)
	{
		return this.id.equals(id);
	}

	/**
	 * Logs one error line naming the service address and this failure.
	 */
	public void logException(String address, StaticEnvironmentAdaptor env)
	{
		env.getDiagnosticLogger().log(MessageType.ERROR,
			new LocalizableString(env.getResourceBundleFactory("mpssourceimpl_strings"), LOG_KEY, address, getMessage()));
	}

	/**
	 * Logs the given message, then the line of logException(address, env).
	 */
	public void logException(String address, LocalizableString message, StaticEnvironmentAdaptor env)
	{
		env.getDiagnosticLogger().log(MessageType.ERROR, message);
		logException(address, env);
	}
}
