package com.pelvaro.wing.core.xmlclient.transactions;

import com.pelvaro.authentication.AccountIdentity;
import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.AllUserToken;
import com.pelvaro.authentication.tokens.GuestToken;
import com.pelvaro.authentication.tokens.MPSAuthTicket;
import com.pelvaro.authentication.tokens.PasswordBasedToken;
import com.pelvaro.authentication.tokens.WindowsToken;
import com.pelvaro.wing.config.MPSConnectionConfig;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One request to a farm's XML service, posted over HTTP, and its reply. The request is
 * &lt;Request type="..."&gt; with one child element per field (the credentials of the access
 * token, the access conditions, the client and the transaction's own fields). The reply is
 * &lt;Reply&gt; with the result elements, or with &lt;ErrorStatus id="..." message="..."&gt; and
 * its &lt;Property name="..." value="..." type="int"?/&gt; elements.
 */
public abstract class XmlTransaction
{
	/** The status id of a request the service could not read; it is raised as a WireException. */
	private static final String BAD_REQUEST = "CharlotteErrorBadRequest";

	private IOConfig ioConfig;
	private MPSConnectionConfig connection;
	private Document request;
	private Element reply;

	protected XmlTransaction(String requestType, IOConfig ioConfig, MPSConnectionConfig connection)
	{
		if (ioConfig == null || connection == null) {
			throw new IllegalArgumentException("I/O configuration and connection must be non-null");
		}
		this.ioConfig = ioConfig;
		this.connection = connection;
		request = newBuilder().newDocument();
		Element root = request.createElement("Request");
		root.setAttribute("type", requestType);
		request.appendChild(root);
	}

	/**
	 * Sends the token's credentials: user, domain and password of a password token; user and
	 * domain of a Windows token (marked integrated); anonymous for a guest; all users; or the
	 * logon ticket. Null sends none.
	 */
	public void setAccessToken(AccessToken token)
	{
		setField("Credentials", null);
		if (token == null) {
			return;
		}
		Element credentials = addField("Credentials", "");
		if (token instanceof PasswordBasedToken) {
			credentials.setAttribute("kind", "password");
			setAccount(credentials, token.getAccountIdentity());
			credentials.setAttribute("password", ((PasswordBasedToken) token).getPassword());
		}
		else if (token instanceof WindowsToken) {
			credentials.setAttribute("kind", "integrated");
			setAccount(credentials, token.getAccountIdentity());
		}
		else if (token instanceof GuestToken) {
			credentials.setAttribute("kind", "anonymous");
		}
		else if (token instanceof AllUserToken) {
			credentials.setAttribute("kind", "allusers");
		}
		else if (token instanceof MPSAuthTicket) {
			credentials.setAttribute("kind", "ticket");
			credentials.setAttribute("ticket", ((MPSAuthTicket) token).getTicket());
		}
		else {
			throw new IllegalArgumentException("Unsupported access token: " + token.getClass().getName());
		}
	}

	public void setAgeSessionId(String sessionId)
	{
		setField("AgeSessionId", sessionId);
	}

	public void setConditions(String[] conditions)
	{
		setFields("Condition", conditions);
	}

	public void setFarmName(String farmName)
	{
		setField("FarmName", farmName);
	}

	public void setFarmId(String farmId)
	{
		setField("FarmId", farmId);
	}

	public void setClientName(String clientName)
	{
		setField("ClientName", clientName);
	}

	public void setClientAddress(String address)
	{
		setField("ClientAddress", address);
	}

	public void setClientAddressType(String addressType)
	{
		setField("ClientAddressType", addressType);
	}

	/**
	 * Posts the request and keeps the reply for the getters. Connection failures are tried again
	 * as often as the I/O configuration allows.
	 *
	 * @throws WireException when no usable reply comes, or the service calls the request bad
	 * @throws TransactionStatusException when the reply is an error status
	 */
	public void Transact()
	{
		if (ioConfig.isDisposed()) {
			throw new IllegalStateException("I/O configuration is disposed");
		}
		String path = connection.getIntegratedAuthentication() ? connection.getIntegratedPNPath() : connection.getPNPath();
		String url = connection.getFormattedAddress() + (path == null ? "" : path);
		byte[] body = serialize();
		IOException failure = null;
		byte[] answer = null;
		for (int attempt = 0; answer == null && attempt <= ioConfig.getRetries(); attempt++) {
			try {
				answer = post(url, body);
			}
			catch (IOException e) {
				failure = e;
			}
		}
		if (answer == null) {
			throw new WireException(failure instanceof SocketTimeoutException ? "Timeout" : "ConnectionFailed", url + ": " + failure);
		}
		Element root;
		try {
			root = newBuilder().parse(new ByteArrayInputStream(answer)).getDocumentElement();
		}
		catch (Exception e) {
			throw new WireException("BadReply", url + ": " + e.getMessage());
		}
		if (!"Reply".equals(root.getTagName())) {
			throw new WireException("BadReply", url + ": <" + root.getTagName() + ">");
		}
		Element error = firstElement(root, "ErrorStatus");
		if (error != null) {
			throw toException(error);
		}
		reply = root;
	}

	/**
	 * Credentials, client name, client type, server type and the all-sessions flag, for the
	 * transactions on a user's sessions.
	 */
	protected void setSessionScope(AccessToken token, String clientName, String clientType, String serverType, boolean allSessions)
	{
		setAccessToken(token);
		setClientName(clientName);
		setField("ClientType", clientType);
		setField("ServerType", serverType);
		setField("AllSessions", String.valueOf(allSessions));
	}

	/**
	 * Replaces the fields of that name with one holding the value; null leaves none.
	 *
	 * @return the new field, or null
	 */
	protected Element setField(String name, String value)
	{
		NodeList old = request.getDocumentElement().getElementsByTagName(name);
		for (int i = old.getLength() - 1; i >= 0; i--) {
			request.getDocumentElement().removeChild(old.item(i));
		}
		return addField(name, value);
	}

	/**
	 * Replaces the fields of that name with one for each value; null leaves none.
	 */
	protected void setFields(String name, String[] values)
	{
		setField(name, null);
		for (int i = 0; values != null && i < values.length; i++) {
			addField(name, values[i]);
		}
	}

	/**
	 * Adds a field holding the value as its text; a null value adds nothing.
	 *
	 * @return the new field, or null
	 */
	protected Element addField(String name, String value)
	{
		if (value == null) {
			return null;
		}
		Element field = request.createElement(name);
		field.appendChild(request.createTextNode(value));
		request.getDocumentElement().appendChild(field);
		return field;
	}

	/**
	 * @return the elements of that name in the reply
	 */
	protected NodeList getReplyElements(String name)
	{
		if (reply == null) {
			throw new IllegalStateException("No reply: the transaction has not succeeded");
		}
		return reply.getElementsByTagName(name);
	}

	/**
	 * @return the first reply element of that name, or null
	 */
	protected Element getReplyElement(String name)
	{
		return (Element) getReplyElements(name).item(0);
	}

	/**
	 * @return the text of the first reply element of that name, or null when there is none
	 */
	protected String getReplyText(String name)
	{
		Element e = getReplyElement(name);
		return (e == null) ? null : e.getTextContent().trim();
	}

	/**
	 * @throws WireException when the reply lacks the element
	 */
	protected String getRequiredReplyText(String name)
	{
		String text = getReplyText(name);
		if (text == null) {
			throw new WireException("BadReply", "no " + name + " in the reply");
		}
		return text;
	}

	/**
	 * @throws WireException when the text is not a number
	 */
	protected int getReplyInt(String name, int defaultValue)
	{
		String text = getReplyText(name);
		try {
			return (text == null) ? defaultValue : Integer.parseInt(text);
		}
		catch (NumberFormatException e) {
			throw new WireException("BadReply", name + " is not a number: " + text);
		}
	}

	private byte[] post(String url, byte[] body)
		throws IOException
	{
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		try {
			http.setConnectTimeout(ioConfig.getTimeoutMillis());
			http.setReadTimeout(ioConfig.getTimeoutMillis());
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			if (!ioConfig.getKeepAlive()) {
				http.setRequestProperty("Connection", "close");
			}
			OutputStream out = http.getOutputStream();
			out.write(body);
			out.close();
			int status = http.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				http.disconnect();
				throw new WireException("HttpErrorPacket" + status, url);
			}
			InputStream in = http.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return answer.toByteArray();
		}
		finally {
			if (!ioConfig.getKeepAlive()) {
				http.disconnect();
			}
		}
	}

	private RuntimeException toException(Element error)
	{
		String id = error.getAttribute("id");
		String message = error.hasAttribute("message") ? error.getAttribute("message") : null;
		if (BAD_REQUEST.equals(id)) {
			return new WireException(id, message);
		}
		HashMap properties = new HashMap();
		NodeList list = error.getElementsByTagName("Property");
		for (int i = 0; i < list.getLength(); i++) {
			Element property = (Element) list.item(i);
			String value = property.getAttribute("value");
			try {
				properties.put(property.getAttribute("name"),
					"int".equals(property.getAttribute("type")) ? (Object) Integer.valueOf(value) : value);
			}
			catch (NumberFormatException e) {
				return new WireException("BadReply", "property " + property.getAttribute("name") + " is not a number: " + value);
			}
		}
		return new TransactionStatusException(id, message, properties);
	}

	private byte[] serialize()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(request), new StreamResult(out));
		}
		catch (Exception e) {
			throw new IllegalStateException("Cannot write the request: " + e);
		}
		return out.toByteArray();
	}

	private static Element firstElement(Element parent, String name)
	{
		return (Element) parent.getElementsByTagName(name).item(0);
	}

	private static void setAccount(Element credentials, AccountIdentity identity)
	{
		if (identity != null && identity.getAccount() != null) {
			credentials.setAttribute("user", identity.getAccount());
		}
		if (identity != null && identity.getAuthority() != null) {
			credentials.setAttribute("domain", identity.getAuthority());
		}
	}

	/**
	 * A parser that reports errors only by throwing.
	 */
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
}
