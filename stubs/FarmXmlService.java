/*
 * Serves an HTTP exchange from an in-memory farm model built by start(): the parsed data file,
 * plus a list of App elements with their folder paths. Each POSTed Request goes through the
 * synchronized handle() to answer(), which picks a handler by the request's type attribute. Most
 * handlers first resolve the caller through caller(). A Status thrown anywhere in a handler clears
 * the partly built Reply and leaves one ErrorStatus in it. Keys from newKey() chain the launch
 * steps: Address issues a ticket tag, and LaunchReference and Ticket must name a live tag of the
 * same user. Sessions, grants and password edits live only in this object.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stands in for the farm's XML service, which can't be had here. It serves the XML client's wire
 * format over HTTP on the loopback address, from the farm data file (stubs/farm.xml by default)
 * read at start: users, servers, published items in folders and capability names. Password
 * changes, tickets, launch references and sessions are kept in memory while it runs.
 * Usage: java stubs.FarmXmlService PORT [DATAFILE]
 */
public class FarmXmlService implements HttpHandler
{
	private static final String UNSPECIFIED = "CharlotteErrorUnspecified";
	private static final String INVALID_CREDENTIALS = "CharlotteErrorInvalidCredentials";
	private static final String MUST_CHANGE = "CharlotteErrorCredentialsMustChange";
	private static final String DISALLOWED = "Disallowed";
	/** Data attributes of a published item that stay in the service. */
	private static final List INTERNAL = Arrays.asList(new String[] { "users", "servers", "workstations", "package", "anonymous" });

	private HttpServer server;
	private Element farm;
	private List apps = new ArrayList();
	private HashMap folders = new HashMap();
	private List sessions = new ArrayList();
	private HashMap grants = new HashMap();
	private int nextSessionId = 1;
	private int requestCount;
	private SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception
	{
		if (args.length < 1) {
			System.err.println("usage: java stubs.FarmXmlService PORT [DATAFILE]");
			System.exit(2);
		}
		FarmXmlService service = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/farm.xml");
		System.out.println("Farm XML service stand-in listening on port " + service.getPort());
	}

	/**
	 * Reads the data file and starts serving on the port (0 picks a free one).
	 */
	public static FarmXmlService start(int port, String dataFile) throws Exception
	{
		FarmXmlService service = new FarmXmlService();
		service.farm = newBuilder().parse(new File(dataFile)).getDocumentElement();
		service.collectApps(service.farm, "");
		service.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		service.server.createContext("/", service);
		service.server.start();
		return service;
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	/**
	 * @return how many HTTP requests came in so far
	 */
	public synchronized int getRequestCount()
	{
		return requestCount;
	}

	public void stop()
	{
		server.stop(0);
	}

	/**
	 * Answers a POSTed &lt;Request&gt;; another method gets 405 and an unreadable request 400.
	 */
	public synchronized void handle(HttpExchange exchange) throws IOException
	{
		requestCount++;
		int status = 200;
		byte[] body = null;
		try {
			Element request = null;
			try {
				request = newBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			}
			catch (Exception e) {
				request = null;
			}
			if (!"POST".equals(exchange.getRequestMethod())) {
				status = 405;
			}
			else if (request == null || !"Request".equals(request.getTagName())) {
				status = 400;
			}
			else {
				body = answer(request);
			}
		}
		catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private byte[] answer(Element request)
	{
		Document doc = newBuilder().newDocument();
		Element reply = doc.createElement("Reply");
		doc.appendChild(reply);
		String type = request.getAttribute("type");
		try {
			if (type.equals("Capabilities")) {
				StringTokenizer names = new StringTokenizer(first(farm, "Capabilities").getTextContent());
				while (names.hasMoreTokens()) {
					add(reply, "Capability", names.nextToken());
				}
			}
			else if (type.equals("ValidateCredentials")) {
				validate(request, reply);
			}
			else if (type.equals("ChangePassword")) {
				changePassword(request);
			}
			else if (type.equals("Applist")) {
				applist(request, reply);
			}
			else if (type.equals("Address")) {
				address(request, reply);
			}
			else if (type.equals("LaunchReference")) {
				launchReference(request, reply);
			}
			else if (type.equals("Ticket")) {
				ticket(request, reply);
			}
			else if (type.equals("Reconnect") || type.equals("Disconnect") || type.equals("Logoff")) {
				sessions(type, request, reply);
			}
			else {
				throw new Status("CharlotteErrorBadRequest", "unknown request type " + type);
			}
		}
		catch (Status s) {
			while (reply.getFirstChild() != null) {
				reply.removeChild(reply.getFirstChild());
			}
			Element error = add(reply, "ErrorStatus", null);
			error.setAttribute("id", s.id);
			error.setAttribute("message", s.getMessage());
		}
		return serialize(doc);
	}

	// ---- credentials

	/**
	 * @return the caller's user name; "" for an anonymous caller, "*" for all users
	 */
	private String caller(Element request) throws Status
	{
		Element c = first(request, "Credentials");
		String kind = (c == null) ? "" : c.getAttribute("kind");
		if (kind.equals("anonymous")) {
			return "";
		}
		if (kind.equals("allusers")) {
			return "*";
		}
		if (kind.equals("ticket")) {
			Grant ticket = grant(c.getAttribute("ticket"), "ticket");
			if (ticket == null) {
				throw new Status(INVALID_CREDENTIALS, "unknown or expired ticket");
			}
			return ticket.user;
		}
		Element user = (c == null) ? null : user(c.getAttribute("user"), c.getAttribute("domain"));
		boolean password = kind.equals("password");
		if (user == null || !password && !kind.equals("integrated")
				|| password && !user.getAttribute("password").equals(c.getAttribute("password"))) {
			throw new Status(INVALID_CREDENTIALS, "wrong user name or password");
		}
		if (password && user.hasAttribute("expiresInDays") && number(user, "expiresInDays") <= 0) {
			throw new Status(MUST_CHANGE, "the password has expired");
		}
		return user.getAttribute("name");
	}

	private Element user(String name, String domain)
	{
		NodeList users = farm.getElementsByTagName("User");
		for (int i = 0; i < users.getLength(); i++) {
			Element user = (Element) users.item(i);
			if (user.getAttribute("name").equalsIgnoreCase(name) && user.getAttribute("domain").equalsIgnoreCase(domain)) {
				return user;
			}
		}
		return null;
	}

	/**
	 * Password users get the days until their password expires, and the warning within the farm's
	 * warning period.
	 */
	private void validate(Element request, Element reply) throws Status
	{
		String who = caller(request);
		Element c = first(request, "Credentials");
		Element user = (c == null) ? null : user(c.getAttribute("user"), c.getAttribute("domain"));
		if (who.length() > 0 && user != null && c.getAttribute("kind").equals("password") && user.hasAttribute("expiresInDays")) {
			int days = number(user, "expiresInDays");
			add(reply, "DaysUntilPasswordExpiry", String.valueOf(days));
			add(reply, "ShowPasswordExpiryWarning", String.valueOf(days <= number(farm, "warningDays")));
		}
	}

	/**
	 * The old password must be the user's; the new one needs the farm's minimum length and must
	 * differ from the old. A new password starts a fresh expiry period.
	 */
	private void changePassword(Element request) throws Status
	{
		Element c = first(request, "Credentials");
		Element user = (c == null) ? null : user(c.getAttribute("user"), c.getAttribute("domain"));
		String oldPassword = text(request, "OldPassword");
		String newPassword = text(request, "NewPassword");
		if (user == null || !user.getAttribute("password").equals(oldPassword)) {
			throw new Status("ChangePasswordOldInvalid", "wrong user name or old password");
		}
		if (newPassword == null || newPassword.length() < number(farm, "minPasswordLength") || newPassword.equals(oldPassword)) {
			throw new Status("ChangePasswordNewInvalid", "the new password is too short or not new");
		}
		user.setAttribute("password", newPassword);
		user.setAttribute("expiresInDays", farm.getAttribute("passwordLifeDays"));
	}

	// ---- published items

	private void collectApps(Element folder, String path)
	{
		for (Node n = folder.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeName().equals("Folder")) {
				collectApps((Element) n, path + "\\" + ((Element) n).getAttribute("name"));
			}
			else if (n.getNodeName().equals("App")) {
				apps.add(n);
				folders.put(n, path);
			}
		}
	}

	private Element app(String name)
	{
		for (Iterator it = apps.iterator(); it.hasNext();) {
			Element app = (Element) it.next();
			if (app.getAttribute("name").equals(name)) {
				return app;
			}
		}
		return null;
	}

	/**
	 * All users may use every item; the anonymous caller the anonymous items; a user the items
	 * whose users list names them or "*".
	 */
	private boolean allowed(Element app, String who)
	{
		if (who.equals("*")) {
			return true;
		}
		if (who.length() == 0) {
			return "true".equals(app.getAttribute("anonymous"));
		}
		List users = words(app.getAttribute("users"));
		return users.contains(who) || users.contains("*");
	}

	/**
	 * The caller's items of the requested client and server types, or the named items alone.
	 */
	private void applist(Element request, Element reply) throws Status
	{
		String who = caller(request);
		List names = texts(request, "AppName");
		List clientTypes = texts(request, "ClientType");
		String serverType = text(request, "ServerType");
		for (Iterator it = apps.iterator(); it.hasNext();) {
			Element app = (Element) it.next();
			List types = words(app.getAttribute("clientTypes"));
			boolean listed = names.isEmpty()
				? (clientTypes.isEmpty() || types.contains("all") || !intersection(types, clientTypes).isEmpty())
					&& (serverType == null || serverType.equals("all") || !app.hasAttribute("serverType") || serverType.equals(app.getAttribute("serverType")))
				: names.contains(app.getAttribute("name"));
			if (listed && allowed(app, who)) {
				writeApp(request, reply, app);
			}
		}
	}

	/**
	 * Writes the item's plain attributes, and the details that the request's desired attributes
	 * and icons ask for.
	 */
	private void writeApp(Element request, Element reply, Element app)
	{
		List desired = texts(request, "DesiredAttribute");
		boolean defaults = desired.contains("defaults");
		Element out = add(reply, "App", null);
		copyAttributes(app, out);
		out.setAttribute("appName", app.getAttribute("name"));
		if (((String) folders.get(app)).length() > 0) {
			out.setAttribute("folder", (String) folders.get(app));
		}
		Element settings = first(app, "Settings");
		if (settings != null && (defaults || desired.contains("rade-offline-mode"))) {
			Element copy = add(out, "Settings", null);
			if (defaults) {
				copyAttributes(settings, copy);
			}
			else if (settings.hasAttribute("offlineMode")) {
				copy.setAttribute("offlineMode", settings.getAttribute("offlineMode"));
			}
		}
		for (Node n = app.getFirstChild(); n != null; n = n.getNextSibling()) {
			String name = n.getNodeName();
			if (name.equals("Defaults") && defaults) {
				copyAttributes((Element) n, out);
			}
			else if (name.equals("Cookie") && defaults || name.equals("FileType") && desired.contains("file-type")) {
				out.appendChild(out.getOwnerDocument().importNode(n, true));
			}
		}
		List icons = children(app, "Icon");
		if (desired.contains("icon") && !icons.isEmpty()) {
			Element icon = (Element) icons.get(0);
			for (int i = 0; i < icons.size(); i++) {
				Element e = (Element) icons.get(i);
				if (e.getAttribute("size").equals("32") && e.getAttribute("depth").equals("4")) {
					icon = e;
				}
			}
			out.appendChild(out.getOwnerDocument().importNode(icon, true));
		}
		List wanted = children(request, "DesiredIcon");
		for (int i = 0; i < wanted.size(); i++) {
			Element w = (Element) wanted.get(i);
			for (int j = 0; j < icons.size(); j++) {
				Element icon = (Element) icons.get(j);
				if (icon.getAttribute("size").equals(w.getAttribute("size")) && icon.getAttribute("depth").equals(w.getAttribute("depth"))) {
					Element copy = add(out, "IconData", icon.getTextContent().trim());
					copyAttributes(icon, copy);
					copy.setAttribute("format", w.getAttribute("format"));
				}
			}
		}
	}

	// ---- launches

	/**
	 * A streamed launch (client type "rade") gets the package location; a remoted one the address
	 * of the least-loaded server that publishes the item, and a session. Both get a ticket tag.
	 */
	private void address(Element request, Element reply) throws Status
	{
		String who = caller(request);
		String name = text(request, "NameToResolve");
		Element app = app(name);
		if (app == null) {
			throw new Status(UNSPECIFIED, "no published item " + name);
		}
		if (who.equals("*") || !allowed(app, who) || "true".equals(app.getAttribute("content"))) {
			throw new Status(DISALLOWED, (who.equals("*") ? "all users" : who.length() == 0 ? "anonymous users" : who) + " may not launch " + name);
		}
		Grant tag = new Grant("tag", who, app, null, null, Long.MAX_VALUE);
		if ("rade".equals(text(request, "ClientType"))) {
			if (!app.hasAttribute("package")) {
				throw new Status(DISALLOWED, name + " is not streamed");
			}
			address(reply, "ServerAddress", app.getAttribute("package"), "dns");
		}
		else {
			if (!app.hasAttribute("servers")) {
				throw new Status(DISALLOWED, name + " runs on no server");
			}
			Session session = session(request, who, app);
			tag.server = session.server;
			String addressing = text(request, "AddressingType");
			boolean alternate = "true".equals(text(request, "Alternate")) && session.server.hasAttribute("alternate");
			boolean ip = alternate || addressing != null && addressing.startsWith("ipv4");
			String host = session.server.getAttribute(alternate ? "alternate" : ip ? "ip" : "dns");
			String form = ip ? "ipv4" : "dns";
			if (addressing != null && addressing.endsWith("-port")) {
				address(reply, "ServerAddress", host + ":" + session.server.getAttribute("port"), form + "-port");
			}
			else {
				address(reply, "ServerAddress", host, form);
			}
			if (session.server.hasAttribute("cgpPort")) {
				address(reply, "CGPAddress", host + ":" + session.server.getAttribute("cgpPort"), form + "-port");
			}
		}
		add(reply, "TicketTag", newKey("TT", tag));
	}

	/**
	 * The session to run the item in: the one named by session and host id, or the caller's
	 * session of the item from the same client, or a new one within the farm's session limit and
	 * (for a desktop) its free workstations.
	 */
	private Session session(Element request, String who, Element app) throws Status
	{
		String client = text(request, "ClientName");
		String sessionId = text(request, "SessionId");
		String hostId = text(request, "HostId");
		int count = 0;
		int onDesktop = 0;
		for (Iterator it = sessions.iterator(); it.hasNext();) {
			Session s = (Session) it.next();
			boolean named = sessionId != null && sessionId.equals(String.valueOf(s.id))
				&& (hostId == null || hostId.equals(s.server.getAttribute("name")));
			if (s.user.equals(who) && (named || sessionId == null && s.app == app && equal(s.client, client))) {
				s.active = true;
				s.client = client;
				return s;
			}
			count += s.user.equals(who) ? 1 : 0;
			onDesktop += (s.app == app) ? 1 : 0;
		}
		if (who.length() > 0 && count >= number(farm, "sessionLimit")) {
			throw new Status("ActiveSessionLimitReached", who + " has " + count + " sessions");
		}
		if ("true".equals(app.getAttribute("isDesktop")) && onDesktop >= number(app, "workstations")) {
			throw new Status("NoAvailableWorkstation", "no free workstation for " + app.getAttribute("name"));
		}
		Element best = null;
		int bestLoad = Integer.MAX_VALUE;
		List names = words(app.getAttribute("servers"));
		NodeList servers = farm.getElementsByTagName("Server");
		for (int i = 0; i < servers.getLength(); i++) {
			Element server = (Element) servers.item(i);
			int load = number(server, "load");
			for (Iterator it = sessions.iterator(); it.hasNext();) {
				load += (((Session) it.next()).server == server) ? 1 : 0;
			}
			if (names.contains(server.getAttribute("name")) && load < bestLoad) {
				best = server;
				bestLoad = load;
			}
		}
		if (best == null) {
			throw new Status(UNSPECIFIED, "no server publishes " + app.getAttribute("name"));
		}
		Session session = new Session(nextSessionId++, who, app, best, client);
		sessions.add(session);
		return session;
	}

	private void launchReference(Element request, Element reply) throws Status
	{
		String who = (first(request, "Credentials") == null) ? null : caller(request);
		String tagKey = text(request, "TicketTag");
		Grant tag = grant(tagKey, "tag");
		if (tag == null) {
			throw new Status(UNSPECIFIED, "unknown ticket tag");
		}
		if (who != null && !who.equals(tag.user)) {
			throw new Status(DISALLOWED, "the ticket tag is another user's");
		}
		add(reply, "LaunchReference", newKey("LR", new Grant("reference", tag.user, tag.app, tag.server, tagKey, expiry(request))));
	}

	/**
	 * A logon ticket for the caller of the tag's launch; it stands for the caller's credentials
	 * until it expires.
	 */
	private void ticket(Element request, Element reply) throws Status
	{
		String who = caller(request);
		String tagKey = text(request, "TicketTag");
		Grant tag = grant(tagKey, "tag");
		if (tag == null) {
			throw new Status(UNSPECIFIED, "unknown ticket tag");
		}
		if (!who.equals(tag.user)) {
			throw new Status(DISALLOWED, "the ticket tag is another user's");
		}
		String reference = text(request, "LaunchReference");
		if (reference != null) {
			Grant r = grant(reference, "reference");
			if (r == null || !tagKey.equals(r.tag)) {
				throw new Status(UNSPECIFIED, "unknown launch reference");
			}
		}
		add(reply, "Ticket", newKey("TK", new Grant("ticket", who, tag.app, tag.server, tagKey, expiry(request))));
	}

	// ---- sessions

	/**
	 * The caller's sessions: for Reconnect all of them, or the disconnected ones; for Disconnect
	 * and Logoff all of them, or those of the named client.
	 */
	private void sessions(String type, Element request, Element reply) throws Status
	{
		String who = caller(request);
		boolean all = "true".equals(text(request, "AllSessions"));
		String client = text(request, "ClientName");
		for (Iterator it = sessions.iterator(); it.hasNext();) {
			Session s = (Session) it.next();
			if (who.length() == 0 || !s.user.equals(who)) {
				continue;
			}
			if (type.equals("Reconnect") && (all || !s.active)) {
				Element out = add(reply, "App", null);
				out.setAttribute("name", s.app.getAttribute("name"));
				out.setAttribute("hostId", s.server.getAttribute("name"));
				out.setAttribute("hostIdType", "name");
				out.setAttribute("sessionId", String.valueOf(s.id));
				out.setAttribute("serverType", s.app.hasAttribute("serverType") ? s.app.getAttribute("serverType") : "win32");
				out.setAttribute("state", s.active ? "active" : "disconnected");
				out.setAttribute("clientName", s.client == null ? "" : s.client);
			}
			else if (!type.equals("Reconnect") && (all || client == null || client.length() == 0 || client.equals(s.client))) {
				s.active = false;
				if (type.equals("Logoff")) {
					it.remove();
				}
			}
		}
	}

	// ---- tags, references and tickets

	private String newKey(String prefix, Grant grant)
	{
		byte[] bytes = new byte[12];
		random.nextBytes(bytes);
		StringBuffer key = new StringBuffer(prefix);
		for (int i = 0; i < bytes.length; i++) {
			key.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
		}
		grants.put(key.toString(), grant);
		return key.toString();
	}

	/**
	 * @return the live grant of that key and kind, or null
	 */
	private Grant grant(String key, String kind)
	{
		Grant grant = (key == null) ? null : (Grant) grants.get(key);
		if (grant != null && grant.expires < System.currentTimeMillis()) {
			grants.remove(key);
			grant = null;
		}
		return (grant != null && grant.kind.equals(kind)) ? grant : null;
	}

	private long expiry(Element request)
	{
		String ttl = text(request, "TimeToLive");
		return (ttl == null || Integer.parseInt(ttl) <= 0) ? Long.MAX_VALUE : System.currentTimeMillis() + Integer.parseInt(ttl) * 1000L;
	}

	// ---- XML helpers

	private static void address(Element reply, String name, String address, String type)
	{
		add(reply, name, address).setAttribute("type", type);
	}

	private static void copyAttributes(Element from, Element to)
	{
		NamedNodeMap map = from.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			if (!INTERNAL.contains(map.item(i).getNodeName())) {
				to.setAttribute(map.item(i).getNodeName(), map.item(i).getNodeValue());
			}
		}
	}

	private static Element add(Element parent, String name, String text)
	{
		Element e = parent.getOwnerDocument().createElement(name);
		if (text != null) {
			e.appendChild(parent.getOwnerDocument().createTextNode(text));
		}
		parent.appendChild(e);
		return e;
	}

	private static List children(Element parent, String name)
	{
		List list = new ArrayList();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeName().equals(name)) {
				list.add(n);
			}
		}
		return list;
	}

	private static Element first(Element parent, String name)
	{
		List list = children(parent, name);
		return list.isEmpty() ? null : (Element) list.get(0);
	}

	private static String text(Element parent, String name)
	{
		Element e = first(parent, name);
		return (e == null) ? null : e.getTextContent();
	}

	private static List texts(Element parent, String name)
	{
		List list = children(parent, name);
		for (int i = 0; i < list.size(); i++) {
			list.set(i, ((Element) list.get(i)).getTextContent());
		}
		return list;
	}

	private static List words(String text)
	{
		List list = new ArrayList();
		StringTokenizer st = new StringTokenizer(text);
		while (st.hasMoreTokens()) {
			list.add(st.nextToken());
		}
		return list;
	}

	private static List intersection(List a, List b)
	{
		List list = new ArrayList(a);
		list.retainAll(b);
		return list;
	}

	private static int number(Element e, String attribute)
	{
		return e.hasAttribute(attribute) ? Integer.parseInt(e.getAttribute(attribute)) : 0;
	}

	private static boolean equal(String a, String b)
	{
		return (a == null) ? b == null : a.equals(b);
	}

	private static DocumentBuilder newBuilder()
	{
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			return builder;
		}
		catch (Exception e) {
			throw new IllegalStateException("No XML parser: " + e);
		}
	}

	private static byte[] serialize(Document doc)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		}
		catch (Exception e) {
			throw new IllegalStateException("Cannot write the reply: " + e);
		}
		return out.toByteArray();
	}

	/**
	 * An error status that ends a request.
	 */
	private static class Status extends Exception
	{
		String id;

		Status(String id, String message)
		{
			super(message);
			this.id = id;
		}
	}

	/**
	 * A ticket tag, launch reference or logon ticket: whose it is, for which item and server, the
	 * tag it came from and when it expires.
	 */
	private static class Grant
	{
		String kind;
		String user;
		Element app;
		Element server;
		String tag;
		long expires;

		Grant(String kind, String user, Element app, Element server, String tag, long expires)
		{
			this.kind = kind;
			this.user = user;
			this.app = app;
			this.server = server;
			this.tag = tag;
			this.expires = expires;
		}
	}

	/**
	 * A user's session of a published item on a server, from a client; active or disconnected.
	 */
	private static class Session
	{
		int id;
		String user;
		Element app;
		Element server;
		String client;
		boolean active = true;

		Session(int id, String user, Element app, Element server, String client)
		{
			this.id = id;
			this.user = user;
			this.app = app;
			this.server = server;
			this.client = client;
		}
	}
}
