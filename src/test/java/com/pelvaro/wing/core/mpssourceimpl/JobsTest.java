/*
 * Exercises each job of the farm source end to end against an in-process XML service that every
 * test starts on a free port and stops afterwards. Each test builds a TestFarm pointed at that
 * port, reaches the facade, launch and session-control behaviours through resources found by
 * query, and checks results against the service's data file. Because the source caches lists,
 * tests that need the service's current state build a fresh TestFarm with farm() before reading
 * sessions, and the service's request count shows whether a call reached it at all.
 */
package com.pelvaro.wing.core.mpssourceimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelvaro.authentication.tokens.MPSAuthTicket;
import com.pelvaro.authentication.tokens.PasswordBasedToken;
import com.pelvaro.wing.AccessTokenValidity;
import com.pelvaro.wing.AppLaunchInfo;
import com.pelvaro.wing.AppLaunchParams;
import com.pelvaro.wing.DeviceInfo;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.StreamedAppLaunchInfo;
import com.pelvaro.wing.core.AccessPrefs;
import com.pelvaro.wing.core.Context;
import com.pelvaro.wing.core.Query;
import com.pelvaro.wing.core.QueryOperator;
import com.pelvaro.wing.core.QueryRule;
import com.pelvaro.wing.core.Resource;
import com.pelvaro.wing.core.mpssource.MPSLaunch;
import com.pelvaro.wing.core.mpssource.MPSSessionControl;
import com.pelvaro.wing.types.AccessTokenValidationResult;
import com.pelvaro.wing.types.ChangePasswordResult;
import com.pelvaro.wing.types.ClientType;
import com.pelvaro.wing.types.IPv4Address;
import com.pelvaro.wing.types.StreamingLicenseType;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.FarmXmlService;

/**
 * One test per job of the farm source, each against the stand-in XML service started in-process
 * on a free port, called as the front end calls it: credential check, password change, listing,
 * sessions, remoted and streamed launch, reconnect, disconnect, log off and failover.
 */
public class JobsTest
{
	/**
	 * Id prefixes of applications and sessions of the farm named DemoFarm; a session id adds
	 * server and session number, e.g. SRV2.1.
	 */
	private static final String APP = "Citrix.MPS.App.DemoFarm.";
	private static final String SESSION = "Citrix.MPS.Session.DemoFarm.";

	private FarmXmlService svc;

	@Before
	public void start() throws Exception
	{
		// Port 0 lets the service take a free port, read back through getPort.
		svc = FarmXmlService.start(0, "stubs/farm.xml");
	}

	@After
	public void stop()
	{
		svc.stop();
	}

	private TestFarm farm(String... settings) throws Exception
	{
		// Settings are passed through as name=value strings, e.g. "farm.useTicketing=false".
		return new TestFarm("127.0.0.1:" + svc.getPort(), settings);
	}

	private static PasswordBasedToken alice()
	{
		return TestFarm.user("alice", "alice-pw");
	}

	/** A context of the token on another client device. */
	private static Context client(PasswordBasedToken token, String clientName)
	{
		HashMap tokens = new HashMap();
		tokens.put(TestFarm.FARM, token);
		// Same token under the farm's name, but a different device name and address, so the source
		// sees a second client.
		return new Context(tokens, new DeviceInfo(clientName, new IPv4Address("127.0.0.2"), null), null, new AccessPrefs(ClientType.ICA_30));
	}

	/** The resources of a query of HAS_VALUE rules given as attribute, value pairs. */
	private static Vector find(TestFarm f, Context ctx, String... pairs) throws Exception
	{
		List rules = new ArrayList();
		for (int i = 0; i < pairs.length; i += 2) {
			rules.add(new QueryRule(pairs[i], QueryOperator.HAS_VALUE, pairs[i + 1]));
		}
		return f.source.findResources(new Query(rules), ctx).getApps();
	}

	/** The sorted ids of the resources whose attribute has that value (all of them for a null attribute). */
	private static String ids(Vector resources, String attribute, String value)
	{
		List ids = new ArrayList();
		for (int i = 0; i < resources.size(); i++) {
			Resource r = (Resource) resources.get(i);
			// A null attribute short-circuits before value is used, so value may then be null too.
			if (attribute == null || value.equals(r.getAttribute(attribute))) {
				ids.add(r.getAttribute("Citrix.Id"));
			}
		}
		// Sorting makes the comparison independent of the order the source returns resources in.
		Collections.sort(ids);
		return ids.toString();
	}

	private static String sessions(TestFarm f, Context ctx, boolean disconnectedOnly) throws Exception
	{
		Vector found = disconnectedOnly
			? find(f, ctx, "Citrix.ResourceType", "Citrix.MPS.Session", "Citrix.MPS.SessionState", "Disconnected")
			: find(f, ctx, "Citrix.ResourceType", "Citrix.MPS.Session");
		return ids(found, null, null);
	}

	private static AppLaunchInfo launch(TestFarm f, Context ctx, String id) throws Exception
	{
		MPSLaunch launch = (MPSLaunch) f.resource(ctx, id).getBehavior("Citrix.MPS.Launch");
		// Asks for an ICA 3.0 launch; the result is cast, so a streamed reply would fail with
		// ClassCastException.
		return (AppLaunchInfo) launch.launch(null, ctx, new AppLaunchParams(ClientType.ICA_30, ClientType.ICA_30, true, null));
	}

	private static MPSSessionControl control(TestFarm f, Context ctx) throws Exception
	{
		// Takes the first CurrentSessions resource; an empty result throws
		// ArrayIndexOutOfBoundsException.
		Resource r = (Resource) find(f, ctx, "Citrix.ResourceType", "Citrix.MPS.CurrentSessions").get(0);
		return (MPSSessionControl) r.getBehavior("Citrix.MPS.SessionControl");
	}

	@Test
	public void checksCredentials() throws Exception
	{
		MPSFarmFacade facade = farm().source.getFarmFacade();
		AccessTokenValidity v = facade.checkAccessTokenWithExpiry(alice());
		assertEquals(AccessTokenValidationResult.SUCCESS, v.getResult());
		assertFalse(v.isPasswordWarningRequired());

		// bob's account in the service data is five days from expiry, which turns success into
		// SUCCESS_IN_EXPIRY_PERIOD with a warning.
		v = facade.checkAccessTokenWithExpiry(TestFarm.user("bob", "bob-pw12"));
		assertEquals(AccessTokenValidationResult.SUCCESS_IN_EXPIRY_PERIOD, v.getResult());
		assertTrue(v.isPasswordWarningRequired());
		assertEquals(5, v.getDaysUntilPasswordExpiry());

		assertEquals(AccessTokenValidationResult.FAILED_INVALID_CREDENTIALS,
					 facade.checkAccessTokenWithExpiry(TestFarm.user("alice", "wrong-pw")).getResult());

		PasswordBasedToken carol = TestFarm.user("carol", "carol-pw");
		// An expired password fails the check and also flags the token itself as expired.
		assertEquals(AccessTokenValidationResult.FAILED_SECRET_EXPIRED, facade.checkAccessTokenWithExpiry(carol).getResult());
		assertTrue(carol.isPasswordExpired());

		// A service without separate credential validation: the plain list check, with no expiry details.
		File data = File.createTempFile("farm", ".xml");
		data.deleteOnExit();
		String xml = new String(Files.readAllBytes(Paths.get("stubs/farm.xml")), "UTF-8");
		// Dropping that attribute from a copy of the data file gives a service without separate
		// credential validation, started alongside the first on its own port.
		Files.write(data.toPath(), xml.replace(" separate-credentials-validation", "").getBytes("UTF-8"));
		FarmXmlService plain = FarmXmlService.start(0, data.getPath());
		try {
			facade = new TestFarm("127.0.0.1:" + plain.getPort(), null).source.getFarmFacade();
			v = facade.checkAccessTokenWithExpiry(TestFarm.user("bob", "bob-pw12"));
			// Without it the check reports plain success even for bob, who is near expiry.
			assertEquals(AccessTokenValidationResult.SUCCESS, v.getResult());
			assertFalse(v.isPasswordWarningRequired());
			assertEquals(AccessTokenValidationResult.FAILED_INVALID_CREDENTIALS,
						 facade.checkAccessTokenWithExpiry(TestFarm.user("bob", "wrong-pw")).getResult());
		}
		finally {
			plain.stop();
		}
	}

	@Test
	public void changesPassword() throws Exception
	{
		MPSFarmFacade facade = farm().source.getFarmFacade();
		PasswordBasedToken token = alice();
		// A successful change also updates the password held in the token, so the new one works
		// for the next check.
		assertEquals(ChangePasswordResult.SUCCESS, facade.changePassword(token, "alice-pw", "alice-new-pw"));
		assertEquals("alice-new-pw", token.getPassword());
		assertEquals(AccessTokenValidationResult.SUCCESS,
					 facade.checkAccessTokenWithExpiry(TestFarm.user("alice", "alice-new-pw")).getResult());

		int requests = svc.getRequestCount();
		// The old password no longer matches the token, and the unchanged request count shows this
		// is refused before any request is sent.
		assertEquals(ChangePasswordResult.USER_OR_OLD_INVALID, facade.changePassword(token, "alice-pw", "alice-pw-3"));
		assertEquals(requests, svc.getRequestCount());

		// A too-short new password gives NEW_INVALID and leaves the token's password as it was.
		assertEquals(ChangePasswordResult.NEW_INVALID, facade.changePassword(token, "alice-new-pw", "short"));
		assertEquals("alice-new-pw", token.getPassword());
	}

	@Test
	public void listsPublishedResources() throws Exception
	{
		TestFarm f = farm();
		Context ctx = TestFarm.context(alice());
		String[] byType = {
			"Citrix.MPS.Application", "[" + APP + "Calculator, " + APP + "Paint, " + APP + "Writer]",
			"Citrix.MPS.Document", "[Citrix.MPS.Doc.DemoFarm.Handbook]",
			"Citrix.MPS.Desktop", "[Citrix.MPS.Desktop.DemoFarm.Desktop]",
			"Citrix.Folder", "[Citrix.Folder.\\, Citrix.Folder.\\Documents, Citrix.Folder.\\Office, Citrix.Folder.\\Office\\Tools]" };
		Vector found = null;
		for (int i = 0; i < byType.length; i += 2) {
			found = f.find(ctx, "Citrix.ResourceType", byType[i]);
			// only that type, and the root folder
			assertEquals(byType[i + 1], ids(found, "Citrix.ResourceType", byType[i]));
			// Every type but folders also returns the root folder, which sorts first; e.g. for
			// documents the expected text is the root folder id followed by the Handbook id, while
			// at i == 6 the folder list already holds the root.
			assertEquals(i == 6 ? byType[7] : "[Citrix.Folder.\\, " + byType[i + 1].substring(1), ids(found, null, null));
			if (i == 0) {
				// the caches: the same query again asks the service nothing
				int requests = svc.getRequestCount();
				assertEquals(found.size(), f.find(ctx, "Citrix.ResourceType", byType[0]).size());
				assertEquals(requests, svc.getRequestCount());
			}
		}

		// a folder path gives every type; what lies in \Office
		found = f.find(ctx, "Citrix.DisplayPath", "\\Office");
		// A display path query returns folders too; only Tools and Writer lie directly in \Office,
		// while Calculator and Paint sit one level down under \Office\Tools.
		assertEquals(byType[7], ids(found, "Citrix.ResourceType", "Citrix.Folder"));
		assertEquals("[Citrix.Folder.\\Office\\Tools, " + APP + "Writer]", ids(found, "Citrix.DisplayPath", "\\Office"));
		assertEquals("[" + APP + "Calculator, " + APP + "Paint]", ids(found, "Citrix.DisplayPath", "\\Office\\Tools"));

		assertEquals("[Citrix.MPS.Doc.DemoFarm.Handbook]", ids(f.find(ctx, "Citrix.Id", "Citrix.MPS.Doc.DemoFarm.Handbook"), null, null));
		// A query naming another source yields nothing from this one.
		assertTrue(find(f, ctx, "Citrix.NameOfSource", "OtherFarm", "Citrix.ResourceType", "Citrix.MPS.Application").isEmpty());
	}

	@Test
	public void listsSessions() throws Exception
	{
		Context ctx = TestFarm.context(alice());
		TestFarm f = farm();
		// Both launches land on SRV2 and open sessions 1 and 2 there.
		launch(f, ctx, APP + "Writer");
		launch(f, ctx, "Citrix.MPS.Desktop.DemoFarm.Desktop");
		// A fresh source, as the session list is cached for 30 s.
		f = farm();
		assertEquals("[" + SESSION + "SRV2.1, " + SESSION + "SRV2.2]", sessions(f, ctx, false));
		// both are active
		assertEquals("[]", sessions(f, ctx, true));
	}

	@Test
	public void launchesRemoted() throws Exception
	{
		PasswordBasedToken token = alice();
		Context ctx = TestFarm.context(token);
		TestFarm f = farm();
		AppLaunchInfo info = launch(f, ctx, APP + "Writer");
		assertEquals("srv2.demo.test:1494", info.getServerAddress().getAddress());
		// With ticketing on by default, the launch gives a ticket in place of the user's token.
		assertNotNull(info.getLaunchReference());
		assertTrue(info.getAccessToken() instanceof MPSAuthTicket);
		// the ticket, got with the reference, logs alice on at the service
		assertEquals(AccessTokenValidationResult.SUCCESS,
					 f.source.getFarmFacade().checkAccessTokenWithExpiry(info.getAccessToken()).getResult());

		// With ticketing off, the user's own token object is handed back as is.
		info = launch(farm("farm.useTicketing=false"), ctx, APP + "Writer");
		assertEquals("srv2.demo.test:1494", info.getServerAddress().getAddress());
		assertNotNull(info.getLaunchReference());
		assertSame(token, info.getAccessToken());
	}

	@Test
	public void launchesStreamed() throws Exception
	{
		Context ctx = TestFarm.context(alice());
		TestFarm f = farm();
		MPSLaunch launch = (MPSLaunch) f.resource(ctx, APP + "Paint").getBehavior("Citrix.MPS.Launch");
		StreamedAppLaunchInfo info = (StreamedAppLaunchInfo) launch.launch(null, ctx, new AppLaunchParams(ClientType.RADE, ClientType.RADE, true, null));
		// Paint's package location and the user and domain come from the service data.
		assertEquals("\\\\files.demo.test\\packages\\paint.profile", info.getPackageLocation());
		// Routing and launch ticket carry generated hexadecimal parts of 24 digits, so only their
		// shape is checked.
		assertTrue(info.getRouting(), info.getRouting().matches("WIFarm:DemoFarm,TT[0-9a-f]{24}"));
		assertTrue(info.getLaunchTicket(), info.getLaunchTicket().matches("LR[0-9a-f]{24}"));
		assertEquals("alice", info.getUserName());
		assertEquals("DEMO", info.getDomain());
		// The third launch parameter true gives offline streaming; false, below, gives online
		// streaming.
		assertSame(StreamingLicenseType.OFFLINE_STREAMING, info.getLicenseType());

		info = (StreamedAppLaunchInfo) launch.launch(null, ctx, new AppLaunchParams(ClientType.RADE, ClientType.RADE, false, null));
		assertSame(StreamingLicenseType.ONLINE_STREAMING, info.getLicenseType());
	}

	@Test
	public void reconnectsSession() throws Exception
	{
		PasswordBasedToken token = alice();
		launch(farm(), TestFarm.context(token), APP + "Writer");
		// From another client: without its host and session id, Writer would start anew on SRV1.
		Context other = client(token, "WS-OTHER");
		TestFarm f = farm();
		// The session is found by id from the other client even though it was started elsewhere.
		Vector found = f.find(other, "Citrix.Id", SESSION + "SRV2.1");
		assertEquals("the active session found by its id", 1, found.size());
		Resource session = (Resource) found.get(0);
		AppLaunchInfo info = (AppLaunchInfo) ((MPSLaunch) session.getBehavior("Citrix.MPS.Launch"))
			.launch(null, other, new AppLaunchParams(ClientType.ICA_30, ClientType.ICA_30, true, null));
		assertEquals("srv2.demo.test:1494", info.getServerAddress().getAddress());
		// Still one session, so the launch reconnected to SRV2.1 rather than starting a new one.
		assertEquals("[" + SESSION + "SRV2.1]", sessions(farm(), other, false));
	}

	@Test
	public void disconnectsSessions() throws Exception
	{
		PasswordBasedToken token = alice();
		Context ctx = TestFarm.context(token);
		TestFarm f = farm();
		launch(f, ctx, APP + "Writer");
		// Writer runs under this client's name and the desktop under WS-OTHER.
		launch(f, client(token, "WS-OTHER"), "Citrix.MPS.Desktop.DemoFarm.Desktop");
		assertTrue(control(f, ctx).disconnectSessions(ctx));
		// only this client's session
		assertEquals("[" + SESSION + "SRV2.1]", sessions(farm(), ctx, true));

		// With overrideIcaClientname=true the client name no longer restricts the match, so the
		// desktop session on WS-OTHER is disconnected as well.
		f = farm("overrideIcaClientname=true");
		assertTrue(control(f, ctx).disconnectSessions(ctx));
		assertEquals("[" + SESSION + "SRV2.1, " + SESSION + "SRV2.2]", sessions(farm(), ctx, true));
	}

	@Test
	public void logsOffSessions() throws Exception
	{
		Context ctx = TestFarm.context(alice());
		TestFarm f = farm();
		launch(f, ctx, APP + "Writer");
		launch(f, ctx, "Citrix.MPS.Desktop.DemoFarm.Desktop");
		// Log off ends both sessions of the user, leaving none to list.
		assertTrue(control(f, ctx).logoffSessions(ctx));
		assertEquals("[]", sessions(farm(), ctx, false));
	}

	@Test
	public void failsOver() throws Exception
	{
		// Binding port 0 and closing the socket at once yields a local port that is very likely
		// unused, so connecting to it fails.
		ServerSocket socket = new ServerSocket(0);
		String dead = "127.0.0.1:" + socket.getLocalPort();
		socket.close();
		Context ctx = TestFarm.context(alice());
		// The dead address comes first; the query still succeeds through the second service.
		TestFarm f = new TestFarm(dead + ",127.0.0.1:" + svc.getPort(), null);
		assertEquals("[Citrix.MPS.Doc.DemoFarm.Handbook]", ids(f.find(ctx, "Citrix.Id", "Citrix.MPS.Doc.DemoFarm.Handbook"), null, null));

		f = new TestFarm(dead + "," + dead, null);
		try {
			f.find(ctx, "Citrix.ResourceType", "Citrix.MPS.Application");
			fail("no service answers");
		}
		catch (SourceIOException expected) {
			// With no service left the source throws SourceIOException and logs that every service
			// failed.
			assertTrue(f.logText(), f.logText().contains("All XML services of farm DemoFarm failed."));
		}
	}
}
