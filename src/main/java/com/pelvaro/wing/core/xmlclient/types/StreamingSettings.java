package com.pelvaro.wing.core.xmlclient.types;

import org.w3c.dom.Element;

/**
 * The streaming settings of a published application, from its &lt;Settings&gt; element: initial
 * application, extra command line, run-safer level, offline mode and licence type. Each is null
 * when not sent.
 */
public class StreamingSettings
{
	private String initialApp;
	private String extraCmdLine;
	private String runSaferLevel;
	private String offlineMode;
	private String licenseType;

	/**
	 * @param settings the &lt;Settings&gt; element, or null when the reply has none
	 */
	public StreamingSettings(Element settings)
	{
		initialApp = attribute(settings, "initialApp");
		extraCmdLine = attribute(settings, "extraCmdLine");
		runSaferLevel = attribute(settings, "runSaferLevel");
		offlineMode = attribute(settings, "offlineMode");
		licenseType = attribute(settings, "licenseType");
	}

	public String getRadeInitialApp()
	{
		return initialApp;
	}

	public String getRadeExtraCmdLine()
	{
		return extraCmdLine;
	}

	public String getRadeRunSaferLevel()
	{
		return runSaferLevel;
	}

	public String getRadeOfflineMode()
	{
		return offlineMode;
	}

	public String getRadeLicenseType()
	{
		return licenseType;
	}

	private static String attribute(Element e, String name)
	{
		return (e != null && e.hasAttribute(name)) ? e.getAttribute(name) : null;
	}
}
