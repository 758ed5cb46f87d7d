package com.pelvaro.wing.core.xmlclient.types;

import com.pelvaro.wing.Icon;
import com.pelvaro.wing.Icon4Bpp;
import com.pelvaro.wing.core.xmlclient.util.NameValueTargetTriplet;
import com.pelvaro.wing.types.FileType;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A published application, document or desktop, or a user's session of one, read from an
 * &lt;App&gt; element of a reply. Its attributes hold the plain values (name, appName, folder,
 * seq, clientTypes, windowType, colorDepth, hostId, sessionId, ...); child elements hold the icon
 * (&lt;Icon size depth&gt; and &lt;IconData size depth&gt; with base64 text), the file types
 * (&lt;FileType mime ext&gt;, space-separated lists), the cookies (&lt;Cookie name value
 * target&gt;) and the streaming &lt;Settings&gt;.
 */
public class App
{
	private HashMap attributes = new HashMap();
	private int sequenceNum;
	private int windowWidth;
	private int windowHeight;
	private int windowPercentage;
	private int colorDepth;
	private Icon icon;
	private Vector iconData = new Vector();
	private FileType[] fileTypes;
	private NameValueTargetTriplet[] clientCookies;
	private StreamingSettings settings;

	/**
	 * @throws IllegalArgumentException when the element has no name, a number or an icon does
	 *         not parse
	 */
	public App(Element app)
	{
		NamedNodeMap map = app.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			Node a = map.item(i);
			attributes.put(a.getNodeName(), a.getNodeValue());
		}
		if (getName() == null) {
			throw new IllegalArgumentException("Published item without a name");
		}
		sequenceNum = number("seq");
		windowWidth = number("windowWidth");
		windowHeight = number("windowHeight");
		windowPercentage = number("windowPercent");
		colorDepth = number("colorDepth");

		NodeList list = app.getElementsByTagName("Icon");
		icon = (list.getLength() > 0) ? toIcon((Element) list.item(0)) : new Icon4Bpp(new byte[0], 32);
		list = app.getElementsByTagName("IconData");
		for (int i = 0; i < list.getLength(); i++) {
			iconData.add(toIcon((Element) list.item(i)));
		}
		list = app.getElementsByTagName("FileType");
		if (list.getLength() > 0) {
			fileTypes = new FileType[list.getLength()];
			for (int i = 0; i < fileTypes.length; i++) {
				Element e = (Element) list.item(i);
				fileTypes[i] = new FileType(split(e.getAttribute("mime")), split(e.getAttribute("ext")));
			}
		}
		list = app.getElementsByTagName("Cookie");
		if (list.getLength() > 0) {
			clientCookies = new NameValueTargetTriplet[list.getLength()];
			for (int i = 0; i < clientCookies.length; i++) {
				Element e = (Element) list.item(i);
				clientCookies[i] = new NameValueTargetTriplet(e.getAttribute("name"), e.getAttribute("value"), e.getAttribute("target"));
			}
		}
		settings = new StreamingSettings((Element) app.getElementsByTagName("Settings").item(0));
	}

	/**
	 * @return the published name, unique in the farm
	 */
	public String getName()
	{
		return text("name");
	}

	/**
	 * @return the name that address and detail requests use; the published name when not sent
	 */
	public String getAppName()
	{
		String appName = text("appName");
		return (appName == null) ? getName() : appName;
	}

	/**
	 * @return the display name; the published name when not sent
	 */
	public String getFriendlyName()
	{
		String friendlyName = text("friendlyName");
		return (friendlyName == null) ? getName() : friendlyName;
	}

	public String getDescription()
	{
		return text("description");
	}

	/**
	 * @return the folder path, "\\" separated; null for the root
	 */
	public String getFolder()
	{
		return text("folder");
	}

	/**
	 * @return the single icon; an empty 32-pixel 4-bit icon when none was sent
	 */
	public Icon getIcon()
	{
		return icon;
	}

	/**
	 * @return the multi-image icons (Icon items), empty when none were sent
	 */
	public List getIconData()
	{
		return iconData;
	}

	/**
	 * @return client type names such as "ica30", "rade", "content" or "all"; null when not sent
	 */
	public String[] getClientTypes()
	{
		return (text("clientTypes") == null) ? null : split(text("clientTypes"));
	}

	/**
	 * @return the file types, or null when none were sent
	 */
	public FileType[] getFileTypes()
	{
		return fileTypes;
	}

	/**
	 * @return the cookies, or null when none were sent
	 */
	public NameValueTargetTriplet[] getClientCookies()
	{
		return clientCookies;
	}

	/**
	 * @return "pixels", "percent", "fullscreen", "seamless" or null
	 */
	public String getWindowType()
	{
		return text("windowType");
	}

	public int getWindowWidth()
	{
		return windowWidth;
	}

	public int getWindowHeight()
	{
		return windowHeight;
	}

	public int getWindowPercentage()
	{
		return windowPercentage;
	}

	/**
	 * @return the color depth code: 1 (16 colors), 2 (256), 4 (high), 8 (true color); 0 when not sent
	 */
	public int getColorDepth()
	{
		return colorDepth;
	}

	public String getSoundType()
	{
		return text("sound");
	}

	public String getEncryptionLevel()
	{
		return text("encryption");
	}

	public String getHostId()
	{
		return text("hostId");
	}

	public String getHostIdType()
	{
		return text("hostIdType");
	}

	public String getSessionId()
	{
		return text("sessionId");
	}

	public String getServerType()
	{
		return text("serverType");
	}

	public int getSequenceNum()
	{
		return sequenceNum;
	}

	public boolean getDisabled()
	{
		return flag("disabled", false);
	}

	public boolean getRemoteAccessEnabled()
	{
		return flag("remoteAccess", true);
	}

	/**
	 * @return whether a shortcut goes on the client's desktop
	 */
	public boolean getDesktop()
	{
		return flag("desktop", false);
	}

	public boolean getStartmenu()
	{
		return flag("startmenu", false);
	}

	public String getStartmenuRoot()
	{
		return text("startmenuRoot");
	}

	public String getStartmenuPath()
	{
		return text("startmenuPath");
	}

	public boolean getAppIsContent()
	{
		return flag("content", false);
	}

	public boolean getAppIsDesktop()
	{
		return flag("isDesktop", false);
	}

	public String getContentAdr()
	{
		return text("contentAddress");
	}

	public String getPublisherName()
	{
		return text("publisher");
	}

	public boolean getSSLEnabled()
	{
		return flag("ssl", false);
	}

	public StreamingSettings getSettings()
	{
		return settings;
	}

	public String getRadeInitialApp()
	{
		return settings.getRadeInitialApp();
	}

	public String getRadeExtraCmdLine()
	{
		return settings.getRadeExtraCmdLine();
	}

	public String getRadeRunSaferLevel()
	{
		return settings.getRadeRunSaferLevel();
	}

	public String getRadeOfflineMode()
	{
		return settings.getRadeOfflineMode();
	}

	public String getRadeLicenseType()
	{
		return settings.getRadeLicenseType();
	}

	private String text(String name)
	{
		return (String) attributes.get(name);
	}

	private boolean flag(String name, boolean defaultValue)
	{
		String value = text(name);
		return (value == null) ? defaultValue : value.equals("true");
	}

	private int number(String name)
	{
		String value = text(name);
		return (value == null) ? 0 : Integer.parseInt(value);
	}

	private static Icon toIcon(Element e)
	{
		byte[] data = Base64.getMimeDecoder().decode(e.getTextContent().trim());
		int size = Integer.parseInt(e.getAttribute("size"));
		int depth = Integer.parseInt(e.getAttribute("depth"));
		return (depth == 4) ? new Icon4Bpp(data, size) : new Icon(data, size, depth);
	}

	private static String[] split(String list)
	{
		StringTokenizer tokens = new StringTokenizer(list);
		String[] items = new String[tokens.countTokens()];
		for (int i = 0; i < items.length; i++) {
			items[i] = tokens.nextToken();
		}
		return items;
	}
}
