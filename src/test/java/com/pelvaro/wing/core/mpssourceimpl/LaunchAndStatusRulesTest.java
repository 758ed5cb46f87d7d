/*
 * The tests run small HTTP services on the loopback address. Each service answers a request with a
 * fixed reply chosen by the request's type attribute. Each test points a TestFarm at one service,
 * or at the same service listed twice, and then drives launches, credential checks, session
 * listings and session control. The checks look at the returned objects, the simple names of
 * thrown exceptions, the farm's log text, and how many requests of each type a service received.
 * Every Service adds itself to the services list when it is built, and stopServices stops each one
 * after every test.
 */
package com.pelvaro.wing.core.mpssourceimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelvaro.authentication.AccountIdentity;
import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.GuestToken;
import com.pelvaro.authentication.tokens.MPSAuthTicket;
import com.pelvaro.authentication.tokens.PasswordBasedToken;
import com.pelvaro.authentication.tokens.WindowsToken;
import com.pelvaro.wing.AppLaunchInfo;
import com.pelvaro.wing.AppLaunchParams;
import com.pelvaro.wing.DesktopUnavailableException;
import com.pelvaro.wing.RetryRequiredException;
import com.pelvaro.wing.core.Context;
import com.pelvaro.wing.core.Query;
import com.pelvaro.wing.core.QueryOperator;
import com.pelvaro.wing.core.QueryRule;
import com.pelvaro.wing.core.Resource;
import com.pelvaro.wing.core.ResourceImpl;
import com.pelvaro.wing.types.AccessTokenValidationResult;
import com.pelvaro.wing.types.ClientType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;

/**
 * Rules of the remoted launch (when a launch reference and a logon ticket are asked for, refused and
 * disabled launches) and the mapping of the service statuses that the stand-in never gives. A small
 * XML service of the test's own gives fixed replies.
 */
public class LaunchAndStatusRulesTest
{
	/**
	 * This is the reply to Capabilities requests. When launchReferenceConditions empties it, a
	 * launch that sets requireLaunchReference=true fails with SourceIOException.
	 */
	private static final String CAPABILITIES = "<Capability>launch-reference</Capability><Capability>separate-credentials-validation</Capability>";
	/**
	 * These are pairs of request type and reply body, which Service's constructor reads two at a
	 * time. The ticket tag in the Address reply is what ticketing launches need: once it is
	 * removed, only a launch with farm.useTicketing=false succeeds.
	 */
	private static final String[] LAUNCH = { "Capabilities", CAPABILITIES,
		"Address", "<ServerAddress type='dns-port'>srv1.demo.test:1494</ServerAddress><TicketTag>TT1</TicketTag>",
		"LaunchReference", "<LaunchReference>LR1</LaunchReference>", "Ticket", "<Ticket>TK1</Ticket>" };
	/**
	 * With this setting, alice's ordinary launch gets no launch reference. It does get one when
	 * requireLaunchReference=true is also set, when a desktop launch also sets
	 * farm.useTicketing=false, or when a guest launches.
	 */
	private static final String OVERRIDE = "overrideIcaClientname=true";

	/**
	 * Every Service started during the current test, kept so that stopServices can reach them.
	 */
	private final List services = new ArrayList();
	private final PasswordBasedToken alice = TestFarm.user("alice", "pw");
	/**
	 * This is reassigned by each call of launch before it launches, so a test can read
	 * farm.logText() even after that launch threw.
	 */
	private TestFarm farm;

	@After
	public void stopServices()
	{
		// Stopping with a delay of 0 shuts each server down at once, so none keeps listening into
		// the next test.
		for (int i = 0; i < services.size(); i++) {
			((Service) services.get(i)).http.stop(0);
		}
	}

	private static String error(String id)
	{
		// The id is the service status that the code under test maps, for example ServerBusy to
		// SourceIOException.
		return "<ErrorStatus id='" + id + "' message='test'/>";
	}

	/** A call of the code under test. */
	private interface Call
	{
		Object run() throws Exception;
	}

	/** The exception that the call throws, or null. */
	private static Exception thrown(Call call)
	{
		// Only Exception is caught, so an Error such as an AssertionError raised inside the call
		// still fails the test.
		try {
			call.run();
			return null;
		}
		catch (Exception e) {
			return e;
		}
	}

	/** The simple name of the exception that the call throws, or "none". */
	private static String outcome(Call call)
	{
		Exception e = thrown(call);
		// For example, a launch refused with SourceIOException gives "SourceIOException", and a
		// call that returns normally gives "none".
		return (e == null) ? "none" : e.getClass().getSimpleName();
	}

	/**
	 * An XML service that answers each request type with a fixed reply (what goes in &lt;Reply&gt;;
	 * a number is sent as that HTTP status instead) and keeps the requests.
	 */
	private class Service implements HttpHandler
	{
		/**
		 * Request type to reply text. Tests replace entries between calls, and handle reads the
		 * map on each request, so the next request gets the new reply.
		 */
		final Map replies = new HashMap();
		/**
		 * The full body of every request in arrival order. Tests count entries through of, or read
		 * requests.size() directly.
		 */
		final List requests = new ArrayList();
		final HttpServer http;

		Service(String[] typesAndReplies) throws IOException
		{
			for (int i = 0; i < typesAndReplies.length; i += 2) {
				replies.put(typesAndReplies[i], typesAndReplies[i + 1]);
			}
			// Port 0 lets the system pick a free port, which address() reads back. A backlog of 0
			// means the system default.
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", this);
			http.start();
			// Registering only after start means stopServices never meets a server that was not
			// started.
			services.add(this);
		}

		String address()
		{
			return "127.0.0.1:" + http.getAddress().getPort();
		}

		/** The requests of that type so far, oldest first. */
		synchronized List of(String type)
		{
			List found = new ArrayList();
			for (int i = 0; i < requests.size(); i++) {
				// The match includes the closing quote, so type="Ticket" does not also match a
				// longer type such as type="TicketX".
				if (((String) requests.get(i)).contains("type=\"" + type + "\"")) {
					found.add(requests.get(i));
				}
			}
			return found;
		}

		String last(String type)
		{
			// This throws IndexOutOfBoundsException when no request of that type was received yet.
			return (String) of(type).get(of(type).size() - 1);
		}

		public synchronized void handle(HttpExchange exchange) throws IOException
		{
			// The \A delimiter makes the whole body one token. An empty body would make next()
			// throw NoSuchElementException.
			String request = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
			requests.add(request);
			// The request type is taken from the first type="word" attribute. For example, a body
			// with type="Ticket" looks up "Ticket" and gets "<Ticket>TK1</Ticket>". A body without
			// a type attribute stays unchanged and is looked up whole, which normally finds
			// nothing, so the reply is an empty Reply element.
			String reply = (String) replies.get(request.replaceFirst("(?s).*?type=\"(\\w+)\".*", "$1"));
			byte[] body = ("<Reply>" + (reply == null ? "" : reply) + "</Reply>").getBytes("UTF-8");
			// A reply of digits only, such as "405", is sent as that HTTP status with length -1,
			// which means no response body at all.
			if (reply != null && reply.matches("\\d+")) {
				exchange.sendResponseHeaders(Integer.parseInt(reply), -1);
			}
			else {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		}
	}

	/**
	 * The resource lists ICA_30 as its only access client, which is why an RDP launch of it is
	 * refused.
	 */
	private static Resource writer(boolean desktop)
	{
		Resource r = new ResourceImpl();
		r.setAttribute("Citrix.IdAtSource", "Writer");
		r.setAttribute("Citrix.MPS.AppIsDesktop", Boolean.valueOf(desktop));
		r.appendAttributeValue("Citrix.MPS.AccessClient", ClientType.ICA_30);
		return r;
	}

	/** Launches the resource on a farm of the settings whose one XML service is the given one. */
	private AppLaunchInfo launch(Service service, String[] settings, AccessToken token, Resource r, ClientType client, ClientType primary)
		throws Exception
	{
		farm = new TestFarm(service.address(), settings);
		// A fresh MPSLaunchImpl is built for each launch, with a context carrying the given token.
		// The false and null launch parameters are the same in every test.
		return (AppLaunchInfo) new MPSLaunchImpl(farm.source, r).launch(null, TestFarm.context(token), new AppLaunchParams(client, primary, false, null));
	}

	private AppLaunchInfo launch(Service service, String[] settings, AccessToken token, boolean desktop) throws Exception
	{
		// The common case: ICA_30 as both the requested and the primary client.
		return launch(service, settings, token, writer(desktop), ClientType.ICA_30, ClientType.ICA_30);
	}

	@Test
	public void launchReferenceConditions() throws Exception
	{
		Service s = new Service(LAUNCH);
		// With default settings, the launch reference is requested and is then sent inside the
		// Ticket request.
		assertEquals("LR1", launch(s, null, alice, false).getLaunchReference());
		assertTrue(s.last("Ticket").contains("<LaunchReference>LR1</LaunchReference>"));
		assertNull(launch(s, new String[] { OVERRIDE }, alice, false).getLaunchReference());
		assertEquals("LR1", launch(s, new String[] { OVERRIDE, "requireLaunchReference=true" }, alice, false).getLaunchReference());
		assertNull(launch(s, new String[] { OVERRIDE }, alice, true).getLaunchReference());
		assertEquals("LR1", launch(s, new String[] { OVERRIDE, "farm.useTicketing=false" }, alice, true).getLaunchReference());
		assertEquals("LR1", launch(s, new String[] { OVERRIDE }, new GuestToken(), true).getLaunchReference());
		// A guest's launch reference request contains no Credentials element.
		assertFalse("a guest's launch reference request carries no credentials", s.last("LaunchReference").contains("<Credentials"));

		// a service without launch references cannot meet the requirement
		s.replies.put("Capabilities", "");
		assertEquals("SourceIOException", outcome(() -> launch(s, new String[] { "requireLaunchReference=true" }, alice, false)));
	}

	@Test
	public void ticketConditionsAndLifetime() throws Exception
	{
		Service s = new Service(LAUNCH);
		String[] ttl = { "farm.ticketTimeToLive=100", "farm.radeTicketTimeToLive=200" };
		// The ticket replaces alice's password token. The plain ticket lifetime of 100 is sent
		// unchanged.
		assertEquals("TK1", ((MPSAuthTicket) launch(s, ttl, alice, false).getAccessToken()).getTicket());
		assertTrue(s.last("Ticket").contains("<TimeToLive>100</TimeToLive>"));
		launch(s, ttl, alice, writer(false), ClientType.ICA_30, ClientType.RADE);
		// With RADE as the primary client, the two lifetimes add up: 100 + 200 = 300.
		assertTrue("a streaming primary client adds the streaming lifetime", s.last("Ticket").contains("<TimeToLive>300</TimeToLive>"));
		AccountIdentity id = new AccountIdentity("alice", "DEMO", "NT");
		assertTrue(launch(s, null, new WindowsToken(id, true), false).getAccessToken() instanceof MPSAuthTicket);

		int tickets = s.of("Ticket").size();
		AccessToken[] kept = { new GuestToken(), new WindowsToken(id, false) };
		for (int i = 0; i < kept.length; i++) {
			assertSame(kept[i], launch(s, null, kept[i], false).getAccessToken());
		}
		assertSame(alice, launch(s, new String[] { "farm.useTicketing=false" }, alice, false).getAccessToken());

		// without a ticket tag only a launch without ticketing goes ahead
		s.replies.put("Address", "<ServerAddress type='dns'>srv1.demo.test</ServerAddress>");
		assertSame(alice, launch(s, new String[] { "farm.useTicketing=false" }, alice, false).getAccessToken());
		assertEquals("SourceIOException", outcome(() -> launch(s, null, alice, false)));
		assertTrue(farm.logText().contains("ERROR: Farm DemoFarm gave no ticket tag, so ticketing is not supported."));
		assertEquals(tickets, s.of("Ticket").size());
	}

	@Test
	public void refusedClientTypeAndDisabledAppSendNoRequest() throws Exception
	{
		Service s = new Service(LAUNCH);
		Resource r = writer(false);
		assertEquals("UnsupportedResourceOperationException", outcome(() -> launch(s, null, alice, r, ClientType.RDP, ClientType.RDP)));
		r.setAttribute("Citrix.Enabled", Boolean.FALSE);
		assertEquals("SourceIOException", outcome(() -> launch(s, null, alice, r, ClientType.ICA_30, ClientType.ICA_30)));
		assertTrue(farm.logText().contains("WARNING: A launch of the disabled application Writer was refused."));
		assertEquals(0, s.requests.size());
	}

	@Test
	public void addressStatusesMapToLaunchExceptions() throws Exception
	{
		Service s = new Service(LAUNCH);
		s.replies.put("Address", "<ErrorStatus id='RetryRequired' message='busy'><Property name='RetryDelayHint' value='5' type='int'/>"
			+ "<Property name='RetryReason' value='starting'/><Property name='RetryKey' value='K1'/></ErrorStatus>");
		// The retry details come from the Property elements: delay hint 5, reason "starting", key
		// "K1".
		RetryRequiredException retry = (RetryRequiredException) thrown(() -> launch(s, null, alice, false));
		assertEquals("5 starting K1", retry.getRetryDelayHint() + " " + retry.getRetryReason() + " " + retry.getRetryKey());
		String[] desktop = { "ConnectionRefused", "WorkstationInMaintenance" };
		for (int i = 0; i < desktop.length; i++) {
			s.replies.put("Address", error(desktop[i]));
			// For desktop launches, each of these status ids becomes a DesktopUnavailableException
			// whose error type prints as the same id.
			assertEquals(desktop[i], ((DesktopUnavailableException) thrown(() -> launch(s, null, alice, true))).getErrorType().toString());
		}
		s.replies.put("Address", error("CharlotteErrorInvalidCredentials"));
		assertEquals("AccessTokenException", outcome(() -> launch(s, null, alice, false)));
		s.replies.put("Address", error("ServerBusy"));
		assertEquals("SourceIOException", outcome(() -> launch(s, null, alice, false)));
	}

	@Test
	public void credentialCheckStatuses() throws Exception
	{
		Service s = new Service(new String[] { "Capabilities", CAPABILITIES, "ValidateCredentials", error("WorkspaceControlNotLicensed") });
		// The farm lists the same service twice, so a move on to the second entry would show up as
		// an extra request. Two checks causing two requests in total means neither check moved on.
		TestFarm f = new TestFarm(s.address() + "," + s.address(), null);
		assertSame(AccessTokenValidationResult.FAILED_NOT_LICENSED, f.source.getFarmFacade().checkAccessTokenWithExpiry(alice).getResult());
		assertTrue(f.logText().contains("ERROR: No licence was available to log on user DEMO\\alice."));
		s.replies.put("ValidateCredentials", error("ServerBusy"));
		assertEquals("SourceIOException", outcome(() -> f.source.getFarmFacade().checkAccessTokenWithExpiry(alice)));
		assertTrue(f.logText().contains("ERROR: The XML service gave a status that is not about the credentials: ServerBusy: test"));
		assertEquals("neither status moves on to the second service", 2, s.of("ValidateCredentials").size());
	}

	@Test
	public void unspecifiedErrorMovesOnWithoutBypassingTheService() throws Exception
	{
		// The first service reports an unspecified error, and the second gives an empty reply,
		// which counts as success.
		Service first = new Service(new String[] { "Capabilities", CAPABILITIES, "ValidateCredentials", error("CharlotteErrorUnspecified") });
		Service second = new Service(new String[] { "Capabilities", CAPABILITIES, "ValidateCredentials", "" });
		TestFarm f = new TestFarm(first.address() + "," + second.address(), null);
		for (int i = 0; i < 2; i++) {
			assertSame(AccessTokenValidationResult.SUCCESS, f.source.getFarmFacade().checkAccessTokenWithExpiry(alice).getResult());
		}
		// Both services are asked on both checks, so the failing first service is not skipped on
		// the second check.
		assertEquals(2, first.of("ValidateCredentials").size());
		assertEquals(2, second.of("ValidateCredentials").size());
		assertTrue(f.logText().contains("WARNING: An XML service reported an unspecified error; the next service is tried."));
	}

	@Test
	public void sessionListStatuses() throws Exception
	{
		Service s = new Service(new String[] { "Capabilities", CAPABILITIES, "Applist", "<App name='Writer'/>" });
		// These are pairs of a Reconnect reply and the expected "status count". For example, "405"
		// gives "partial-persistent 0", and a PartialFailure reply with one App gives
		// "partial-temporary 1".
		String[] cases = { error("WorkspaceControlNotLicensed"), "partial-persistent 0", "405", "partial-persistent 0",
			"<PartialFailure>true</PartialFailure><App name='Writer' hostId='SRV1' sessionId='7'/>", "partial-temporary 1" };
		Query sessions = new Query(Collections.singletonList(new QueryRule("Citrix.ResourceType", QueryOperator.HAS_VALUE, "Citrix.MPS.Session")));
		for (int i = 0; i < cases.length; i += 2) {
			s.replies.put("Reconnect", cases[i]);
			// A new farm is built for each case, with the same service listed twice.
			AppSet found = new TestFarm(s.address() + "," + s.address(), null).source.findResources(sessions, TestFarm.context(alice));
			assertEquals(cases[i], cases[i + 1], found.getStatus() + " " + found.getApps().size());
		}
		assertEquals("no status moves on to the second service", 3, s.of("Reconnect").size());
	}

	@Test
	public void sessionControlAndListingStatuses() throws Exception
	{
		// A 405 reply to Disconnect makes disconnectSessions return false after exactly one
		// request.
		Service s = new Service(new String[] { "Capabilities", CAPABILITIES, "Disconnect", "405" });
		TestFarm f = new TestFarm(s.address() + "," + s.address(), null);
		Context ctx = TestFarm.context(alice);
		MPSSessionControlImpl control = new MPSSessionControlImpl(f.source);
		assertFalse(control.disconnectSessions(ctx));
		assertEquals(1, s.of("Disconnect").size());
		// These are pairs of a status id and the exception name that both disconnecting and
		// listing applications are expected to throw for it.
		String[] cases = { "CharlotteErrorInvalidCredentials", "AccessTokenException", "ServerBusy", "SourceIOException" };
		for (int i = 0; i < cases.length; i += 2) {
			s.replies.put("Disconnect", error(cases[i]));
			s.replies.put("Applist", error(cases[i]));
			assertEquals(cases[i + 1], outcome(() -> control.disconnectSessions(ctx)));
			assertEquals(cases[i + 1], outcome(() -> f.find(ctx, "Citrix.ResourceType", "Citrix.MPS.Application")));
		}
	}
}
