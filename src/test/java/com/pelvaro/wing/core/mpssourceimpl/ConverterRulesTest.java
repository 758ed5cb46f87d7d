/*
 * Feeds hand-written App elements through ResourceConverter and checks the resources it builds,
 * keyed by display name. Each test parses an XML fragment into items, sets the client types the
 * source offers and whether file types are enabled, then chooses a query of one resource type or a
 * display path query, which decides which resource kinds come out. Expected values sit in flat
 * name/value arrays walked two at a time, the name doubling as the assertion message.
 */
package com.pelvaro.wing.core.mpssourceimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvaro.wing.config.MPSFarmConfig;
import com.pelvaro.wing.core.Query;
import com.pelvaro.wing.core.QueryOperator;
import com.pelvaro.wing.core.QueryRule;
import com.pelvaro.wing.core.Resource;
import com.pelvaro.wing.core.xmlclient.types.App;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Rules of the converter that turns the farm's published items into resources: session settings,
 * file types, access clients, the folder tree and the streaming licence type.
 */
public class ConverterRulesTest
{
	/** The items of the &lt;App&gt; elements in the text, as a reply gives them. */
	static Vector apps(String xml) throws Exception
	{
		// Wraps the fragment in one Reply root so several sibling App elements parse as a single
		// document; getElementsByTagName also finds nested App elements.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new InputSource(new StringReader("<Reply>" + xml + "</Reply>"))).getDocumentElement();
		NodeList list = root.getElementsByTagName("App");
		Vector apps = new Vector();
		for (int i = 0; i < list.getLength(); i++) {
			apps.add(new App((Element) list.item(i)));
		}
		return apps;
	}

	/**
	 * The resources by display name that a source offering the client types builds from the items
	 * for a query of one resource type (null: a display path query, which asks for every path type).
	 */
	private static Map convert(String clientTypes, String type, boolean fileTypes, String xml) throws Exception
	{
		TestFarm farm = new TestFarm("127.0.0.1:1", new String[] { "clientTypes=" + clientTypes });
		List rules = new ArrayList();
		// A display path rule on the root asks for every path type; a resource type rule limits
		// the output to that type.
		rules.add(type == null ? new QueryRule("Citrix.DisplayPath", QueryOperator.HAS_VALUE, "\\")
							   : new QueryRule("Citrix.ResourceType", QueryOperator.HAS_VALUE, type));
		Properties props = new Properties();
		// Writes the boolean as "true" or "false"; false leaves the file-type attributes empty.
		props.setProperty("farm.ftaEnabled", String.valueOf(fileTypes));
		List built = new ResourceConverter(farm.source).buildAppAndDocResources(new MPSFarmConfig(props), apps(xml),
			TestFarm.context(TestFarm.user("alice", "pw")), QueryInspectionInfo.inspectQuery(new Query(rules), TestFarm.FARM));
		Map byName = new HashMap();
		for (int i = 0; i < built.size(); i++) {
			Resource r = (Resource) built.get(i);
			// Resources with the same display name overwrite each other, so each expected name
			// must be unique in the fragment; the root folder is keyed by "".
			byName.put(r.getAttributeString("Citrix.DisplayName"), r);
		}
		return byName;
	}

	private static String values(Map resources, String name, String attribute)
	{
		// Throws NullPointerException when no resource has that display name, which fails the
		// test.
		return Arrays.asList(((Resource) resources.get(name)).getAttributeValues(attribute)).toString();
	}

	private static String attribute(Map resources, String name, String attribute)
	{
		return ((Resource) resources.get(name)).getAttributeString(attribute);
	}

	@Test
	public void sessionSettingsMapToTheirLevels() throws Exception
	{
		// Traced from the expected strings: colorDepth 1, 2, 4 and 8 give 16, 256, high-color and
		// true-color while 3 gives nothing; sound none gives off, basic or absent gives nothing;
		// window types pixels, percent, fullscreen and seamless give 640x480, 90%, fullscreen and
		// seamless, tiled nothing; an unknown encryption such as rc5-256 gives nothing.
		Map r = convert("ica30", null, true,
			"<App name='c1' colorDepth='1' encryption='basic' sound='none' windowType='pixels' windowWidth='640' windowHeight='480'/>"
			+ "<App name='c2' colorDepth='2' encryption='rc5-login' sound='basic' windowType='percent' windowPercent='90'/>"
			+ "<App name='c4' colorDepth='4' encryption='rc5-40' windowType='fullscreen'/>"
			+ "<App name='c8' colorDepth='8' encryption='rc5-56' windowType='seamless'/>"
			+ "<App name='c3' colorDepth='3' encryption='rc5-128' windowType='tiled'/>"
			+ "<App name='c0' encryption='rc5-256'/>");
		String[] expected = {
			"c1", "16 basic 640x480 off", "c2", "256 rc5-login 90% null", "c4", "high-color rc5-40 fullscreen null",
			"c8", "true-color rc5-56 seamless null", "c3", "null rc5-128 null null", "c0", "null null null null" };
		for (int i = 0; i < expected.length; i += 2) {
			// String concatenation prints a missing attribute as null, so the four settings
			// compare as one line per item.
			assertEquals(expected[i], expected[i + 1], attribute(r, expected[i], "Citrix.MPS.ColorDepth")
				+ " " + attribute(r, expected[i], "Citrix.MPS.Encryption") + " " + attribute(r, expected[i], "Citrix.MPS.AppDisplaySize")
				+ " " + attribute(r, expected[i], "Citrix.MPS.AudioQuality"));
		}
	}

	@Test
	public void fileTypesAndAccessClients() throws Exception
	{
		String xml = "<App name='Writer' clientTypes='ica30'><FileType mime='text/plain text/rtf' ext='txt Rtf'/>"
			+ "<FileType mime='image/png' ext='png'/></App>"
			+ "<App name='Calc' clientTypes='all'/><App name='Paint' clientTypes='rade'/><App name='Both' clientTypes='ica30 rade'/>";
		// With rdp and rade offered, an item's ica30 or all is met by rdp and its rade by rade, so
		// Both gets both clients.
		Map r = convert("rdp,rade", null, true, xml);
		// Extensions come out upper-cased and MIME types as given, each in element order across
		// both FileType children.
		assertEquals("[TXT, RTF, PNG]", values(r, "Writer", "Citrix.MPS.PlaysFileExtension"));
		assertEquals("[text/plain, text/rtf, image/png]", values(r, "Writer", "Citrix.MPS.PlaysMIMEType"));
		assertEquals("[rdp]", values(r, "Writer", "Citrix.MPS.AccessClient"));
		assertEquals("[rdp]", values(r, "Calc", "Citrix.MPS.AccessClient"));
		assertEquals("[rade]", values(r, "Paint", "Citrix.MPS.AccessClient"));
		assertEquals("[rdp, rade]", values(r, "Both", "Citrix.MPS.AccessClient"));

		// With only ica30 offered and file types off, the extension and file-type lists are empty
		// and Paint, which wants rade alone, gets no client.
		r = convert("ica30", null, false, xml);
		assertEquals("[]", values(r, "Writer", "Citrix.MPS.PlaysFileExtension"));
		assertEquals("[]", values(r, "Writer", "Citrix.MPS.PlaysFileType"));
		assertEquals("[ica30]", values(r, "Calc", "Citrix.MPS.AccessClient"));
		assertEquals("[]", values(r, "Paint", "Citrix.MPS.AccessClient"));
		assertEquals("[ica30]", values(r, "Both", "Citrix.MPS.AccessClient"));
	}

	@Test
	public void folderTreeMarksDesktopsAndLicenceFallsBackToOnline() throws Exception
	{
		String xml = "<App name='Tool' folder='\\Office\\Tools'><Settings licenseType='offline'/></App>"
			+ "<App name='Desk' folder='\\Office\\Desks' isDesktop='true'/><App name='Memo' folder='\\Docs' content='true'/>"
			+ "<App name='Top'><Settings licenseType='floating'/></App>";
		// Four items plus the folders on their paths (root, Office, Desks, Tools, Docs) make nine
		// resources; a folder is marked when a desktop lies at or under it, so root, Office and
		// Desks are true.
		Map r = convert("ica30", null, true, xml);
		String[] folders = { "", "true", "Office", "true", "Desks", "true", "Tools", "false", "Docs", "false" };
		for (int i = 0; i < folders.length; i += 2) {
			assertEquals(folders[i], folders[i + 1], attribute(r, folders[i], "Citrix.MPS.FolderHasDesktop"));
		}
		assertEquals(9, r.size());
		// A folder's id holds its full path while its display path is its parent's; the root has
		// none.
		assertEquals("Citrix.Folder.\\Office\\Tools", attribute(r, "Tools", "Citrix.Id"));
		assertEquals("\\Office", attribute(r, "Tools", "Citrix.DisplayPath"));
		assertNull(attribute(r, "", "Citrix.DisplayPath"));
		assertEquals("\\Office\\Tools", attribute(r, "Tool", "Citrix.DisplayPath"));
		assertEquals("offline", attribute(r, "Tool", "Citrix.MPS.RadeLicenseType"));
		// An unknown licence type such as floating, or none at all as for Desk, falls back to
		// online.
		assertEquals("online", attribute(r, "Top", "Citrix.MPS.RadeLicenseType"));
		assertEquals("online", attribute(r, "Desk", "Citrix.MPS.RadeLicenseType"));

		// folders alone: every item's path, with no desktop mark and no items
		r = convert("ica30", "Citrix.Folder", true, xml);
		assertEquals("[, Desks, Docs, Office, Tools]", new TreeSet(r.keySet()).toString());
		assertEquals("false", attribute(r, "", "Citrix.MPS.FolderHasDesktop"));
		assertEquals("false", attribute(r, "Desks", "Citrix.MPS.FolderHasDesktop"));

		// desktops without folders: the root folder only, and the desktop
		r = convert("ica30", "Citrix.MPS.Desktop", true, xml);
		assertEquals("[, Desk]", new TreeSet(r.keySet()).toString());
	}
}
