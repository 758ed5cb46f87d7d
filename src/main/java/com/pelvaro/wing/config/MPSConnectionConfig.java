package com.pelvaro.wing.config;

/**
 * One XML service of a farm: its host and port, the paths of its plain and integrated services,
 * and whether integrated authentication is used.
 */
public class MPSConnectionConfig
{
	private String host;
	private int port;
	private String pnPath;
	private String integratedPNPath;
	private boolean integratedAuthentication;

	public MPSConnectionConfig(String host, int port, String pnPath, String integratedPNPath,
			boolean integratedAuthentication)
	{
		this.host = host;
		this.port = port;
		this.pnPath = pnPath;
		this.integratedPNPath = integratedPNPath;
		this.integratedAuthentication = integratedAuthentication;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	/**
	 * @return "http://host:port"
	 */
	public String getFormattedAddress()
	{
		return "http://" + getAddress();
	}

	/**
	 * @return "host:port"
	 */
	public String getAddress()
	{
		return host + ":" + port;
	}

	public String getPNPath()
	{
		return pnPath;
	}

	public String getIntegratedPNPath()
	{
		return integratedPNPath;
	}

	public boolean getIntegratedAuthentication()
	{
		return integratedAuthentication;
	}
}
