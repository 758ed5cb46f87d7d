package com.pelvaro.wing.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Settings of one farm, read from one Properties object. Keys and defaults:
 * <pre>
 * farm.name                        farm
 * farm.connections                 localhost:80  (comma list of host:port; a host alone means port 80)
 * farm.path                        /xml/service
 * farm.integratedPath              /xml/integrated
 * farm.integratedAuthentication    false
 * farm.useLoadBalancing            false
 * farm.bypassSeconds               60
 * farm.ticketTimeToLive            200
 * farm.radeTicketTimeToLive        200
 * farm.useTicketing                true
 * farm.ftaEnabled                  true
 * </pre>
 * A number that does not parse throws NumberFormatException.
 */
public class MPSFarmConfig
{
	private Properties props;

	public MPSFarmConfig(Properties props)
	{
		this.props = props;
	}

	public String getName()
	{
		return props.getProperty("farm.name", "farm").trim();
	}

	/**
	 * @return a new List of MPSConnectionConfig, one per entry of farm.connections, in that order
	 */
	public List getConnections()
	{
		String path = props.getProperty("farm.path", "/xml/service").trim();
		String integratedPath = props.getProperty("farm.integratedPath", "/xml/integrated").trim();
		boolean integrated = GlobalConfiguration.getBoolean(props, "farm.integratedAuthentication", false);

		List connections = new ArrayList();
		StringTokenizer entries = new StringTokenizer(props.getProperty("farm.connections", "localhost:80"), ",");
		while (entries.hasMoreTokens()) {
			String entry = entries.nextToken().trim();
			int colon = entry.lastIndexOf(':');
			String host = (colon < 0) ? entry : entry.substring(0, colon);
			int port = (colon < 0) ? 80 : Integer.parseInt(entry.substring(colon + 1));
			connections.add(new MPSConnectionConfig(host, port, path, integratedPath, integrated));
		}
		return connections;
	}

	public boolean getUseLoadBalancing()
	{
		return GlobalConfiguration.getBoolean(props, "farm.useLoadBalancing", false);
	}

	/**
	 * @return how many seconds a failed server is passed over
	 */
	public int getFailedServerBypassDuration()
	{
		return GlobalConfiguration.getInt(props, "farm.bypassSeconds", 60);
	}

	public int getTicketTimeToLive()
	{
		return GlobalConfiguration.getInt(props, "farm.ticketTimeToLive", 200);
	}

	public int getRadeTicketTimeToLive()
	{
		return GlobalConfiguration.getInt(props, "farm.radeTicketTimeToLive", 200);
	}

	public boolean getUseTicketing()
	{
		return GlobalConfiguration.getBoolean(props, "farm.useTicketing", true);
	}

	public boolean getFTAEnabled()
	{
		return GlobalConfiguration.getBoolean(props, "farm.ftaEnabled", true);
	}
}
