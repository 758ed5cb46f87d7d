package com.pelvaro.wing.core.xmlclient.types;

import com.pelvaro.wing.MessageType;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.util.LocalizableString;

import java.util.Map;

/**
 * The service answered a transaction with an error status: its id (for example "Disallowed"),
 * an optional text and named properties (RetryDelayHint is an Integer, the others Strings).
 */
public class TransactionStatusException extends RuntimeException
{
	private String errorId;
	private Map properties;

	public TransactionStatusException(String errorId, String detail, Map properties)
	{
		super(detail == null ? errorId : errorId + ": " + detail);
		this.errorId = errorId;
		this.properties = properties;
	}

	public String getErrorId()
	{
		return errorId;
	}

	public boolean isEqual(String id)
	{
		return errorId.equals(id);
	}

	/**
	 * @return the property of that name, or null when the status has none
	 */
	public Object getProperty(String name)
	{
		return properties.get(name);
	}

	/**
	 * Logs one warning line naming the service address and this status.
	 */
	public void logException(String address, StaticEnvironmentAdaptor env)
	{
		env.getDiagnosticLogger().log(MessageType.WARNING,
			new LocalizableString(env.getResourceBundleFactory("mpssourceimpl_strings"), WireException.LOG_KEY, address, getMessage()));
	}

	/**
	 * Logs the given message, then the line of logException(address, env).
	 */
	public void logException(String address, LocalizableString message, StaticEnvironmentAdaptor env)
	{
		env.getDiagnosticLogger().log(MessageType.WARNING, message);
		logException(address, env);
	}
}
