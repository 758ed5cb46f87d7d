package com.pelvaro.wing;

import java.util.ResourceBundle;

/**
 * What a source needs from its host: message bundles and the diagnostic logger.
 */
public class StaticEnvironmentAdaptor
{
	private Logger diagnosticLogger;

	public StaticEnvironmentAdaptor(Logger diagnosticLogger)
	{
		this.diagnosticLogger = diagnosticLogger;
	}

	/**
	 * @return the bundle of that base name for the default locale
	 */
	public ResourceBundle getResourceBundleFactory(String bundleName)
	{
		return ResourceBundle.getBundle(bundleName);
	}

	public Logger getDiagnosticLogger()
	{
		return diagnosticLogger;
	}
}
