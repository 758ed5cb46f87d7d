package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.XmlTransaction;
import com.pelvaro.wing.core.xmlclient.types.App;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lists the published items that the token's user may use, or, with application names set, the
 * details of those items. Desired attributes ("defaults", "file-type", "icon",
 * "rade-offline-mode") and icon formats say which details the reply carries.
 */
public class ApplistTransaction extends XmlTransaction
{
	private Vector appData;
	private int numBadApps;

	public ApplistTransaction(IOConfig ioConfig, AccessToken token, MPSService service)
	{
		super("Applist", ioConfig, service.getConnectionConfig());
		setAccessToken(token);
	}

	public void setClientTypes(String[] clientTypes)
	{
		setFields("ClientType", clientTypes);
	}

	public void setServerType(String serverType)
	{
		setField("ServerType", serverType);
	}

	public void addDesiredAttribute(String attribute)
	{
		addField("DesiredAttribute", attribute);
	}

	public void addDesiredIconData(String size, String depth, String format)
	{
		Element icon = addField("DesiredIcon", "");
		icon.setAttribute("size", size);
		icon.setAttribute("depth", depth);
		icon.setAttribute("format", format);
	}

	public void setAppNames(String[] appNames)
	{
		setFields("AppName", appNames);
	}

	/**
	 * @return the items of the reply (App), without those that could not be read
	 */
	public Vector getAppData()
	{
		readApps();
		return appData;
	}

	/**
	 * @return how many items of the reply could not be read
	 */
	public int getNumBadApps()
	{
		readApps();
		return numBadApps;
	}

	private void readApps()
	{
		if (appData != null) {
			return;
		}
		NodeList apps = getReplyElements("App");
		Vector result = new Vector(apps.getLength());
		for (int i = 0; i < apps.getLength(); i++) {
			try {
				result.add(new App((Element) apps.item(i)));
			}
			catch (IllegalArgumentException e) {
				numBadApps++;
			}
		}
		appData = result;
	}
}
