/*
 * Runs one farm request from the command line. It loads settings from the file named by the system
 * property settings (default example/farm.properties), builds the source, and logs the user in
 * args[0] on with a password token filed under the farm's name. args[2] chooses the command. The
 * query commands turn QueryRule lists into a Query through find, or ask for one attribute value
 * through findOne. Each command prints its outcome, and run then disposes the farm facade.
 */
package example;

import com.pelvaro.authentication.AccountIdentity;
import com.pelvaro.authentication.tokens.MPSAuthTicket;
import com.pelvaro.authentication.tokens.PasswordBasedToken;
import com.pelvaro.wing.AccessTokenValidity;
import com.pelvaro.wing.AppLaunchInfo;
import com.pelvaro.wing.AppLaunchParams;
import com.pelvaro.wing.CommonAppLaunchInfo;
import com.pelvaro.wing.DeviceInfo;
import com.pelvaro.wing.Logger;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.StreamedAppLaunchInfo;
import com.pelvaro.wing.config.GlobalConfiguration;
import com.pelvaro.wing.config.MPSFarmConfig;
import com.pelvaro.wing.core.AccessPrefs;
import com.pelvaro.wing.core.Context;
import com.pelvaro.wing.core.Query;
import com.pelvaro.wing.core.QueryOperator;
import com.pelvaro.wing.core.QueryRule;
import com.pelvaro.wing.core.Resource;
import com.pelvaro.wing.core.mpssource.MPSLaunch;
import com.pelvaro.wing.core.mpssource.MPSSessionControl;
import com.pelvaro.wing.core.mpssourceimpl.MPSSourceImpl;
import com.pelvaro.wing.types.ClientType;
import com.pelvaro.wing.types.IPv4Address;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Plays the web front end that hosts the farm source: reads example/farm.properties, logs the user
 * named on the command line on with a password token and runs one job.
 * Usage: Example USER PASSWORD check | passwd OLD NEW | list [apps|docs|desktops|folders|all] [FOLDER]
 * | sessions [disconnected] | launch ID [CLIENTTYPE] | disconnect | logoff
 */
public class Example
{
	/**
	 * Any exception from run is printed on standard error as its class name and message, and the
	 * process ends with status 1. This includes ArrayIndexOutOfBoundsException when a command
	 * reads more arguments than were given.
	 */
	public static void main(String[] args)
	{
		try {
			run(args);
		}
		catch (Exception e) {
			System.err.println("error: " + e.getClass().getName() + ": " + e.getMessage());
			System.exit(1);
		}
	}

	private static void run(String[] args) throws Exception
	{
		Properties props = new Properties();
		// A missing or unreadable settings file fails here with an IOException, before any farm
		// object exists.
		FileInputStream in = new FileInputStream(System.getProperty("settings", "example/farm.properties"));
		props.load(in);
		in.close();

		MPSFarmConfig farm = new MPSFarmConfig(props);
		MPSSourceImpl source = new MPSSourceImpl(farm, new GlobalConfiguration(props), new StaticEnvironmentAdaptor(new Logger(System.err)));
		PasswordBasedToken token = new PasswordBasedToken(new AccountIdentity(args[0], props.getProperty("example.domain"), "NT"), args[1]);
		HashMap tokens = new HashMap();
		tokens.put(farm.getName(), token);
		// No client-supplied address is given, so DeviceInfo.getAddress returns the configured
		// example.clientAddress whether or not such addresses are trusted.
		DeviceInfo device = new DeviceInfo(props.getProperty("example.clientName"), new IPv4Address(props.getProperty("example.clientAddress")), null);
		Context ctx = new Context(tokens, device, null, new AccessPrefs(ClientType.ICA_30));
		String cmd = args[2];

		if (cmd.equals("check")) {
			// With a warning and 5 days left, this prints the result followed by (password expires
			// in 5 days); otherwise it prints only the result.
			AccessTokenValidity validity = source.getFarmFacade().checkAccessTokenWithExpiry(token);
			System.out.println(validity.getResult()
				+ (validity.isPasswordWarningRequired() ? " (password expires in " + validity.getDaysUntilPasswordExpiry() + " days)" : ""));
		}
		else if (cmd.equals("passwd")) {
			System.out.println(source.getFarmFacade().changePassword(token, args[3], args[4]));
		}
		else if (cmd.equals("list")) {
			String kind = args.length > 3 ? args[3] : "all";
			String folder = args.length > 4 ? args[4] : null;
			List rules = new ArrayList();
			List asked = new ArrayList();
			// Pairs a command-line kind with the resource type it asks for, walked two at a time.
			// Kind docs matches at i = 2, so one rule for types[3] is added. Kind all adds four
			// rules, and an unknown kind adds none.
			String[] types = { "apps", "Citrix.MPS.Application", "docs", "Citrix.MPS.Document",
							   "desktops", "Citrix.MPS.Desktop", "folders", "Citrix.Folder" };
			for (int i = 0; i < types.length; i += 2) {
				if (kind.equals("all") || kind.equals(types[i])) {
					rules.add(new QueryRule("Citrix.ResourceType", QueryOperator.HAS_VALUE, types[i + 1]));
					asked.add(types[i + 1]);
				}
			}
			Vector found = find(source, ctx, rules);
			for (int i = 0; i < found.size(); i++) {
				Resource r = (Resource) found.get(i);
				// The front end applies the type and folder rules to what the source returns.
				String path = r.getAttributeString("Citrix.DisplayPath");
				// Keeps a resource when its type was asked for and, if a folder was given, its
				// display path starts with that folder. This is a plain prefix test, so folder
				// Office also keeps Office2, and a pathless resource is dropped.
				if (asked.contains(r.getAttribute("Citrix.ResourceType")) && (folder == null || (path != null && path.startsWith(folder)))) {
					System.out.println(r.getAttribute("Citrix.Id") + "\t" + r.getAttribute("Citrix.DisplayName") + "\t" + path);
				}
			}
		}
		else if (cmd.equals("sessions")) {
			List rules = new ArrayList();
			rules.add(new QueryRule("Citrix.ResourceType", QueryOperator.HAS_VALUE, "Citrix.MPS.Session"));
			// Only the exact word disconnected adds the state rule; any other fourth argument
			// lists sessions in every state.
			if (args.length > 3 && args[3].equals("disconnected")) {
				rules.add(new QueryRule("Citrix.MPS.SessionState", QueryOperator.HAS_VALUE, "Disconnected"));
			}
			Vector found = find(source, ctx, rules);
			for (int i = 0; i < found.size(); i++) {
				Resource r = (Resource) found.get(i);
				System.out.println(r.getAttribute("Citrix.Id") + "\t" + r.getAttribute("Citrix.IdAtSource") + "\t" + r.getAttribute("Citrix.MPS.SessionState"));
			}
		}
		else if (cmd.equals("launch")) {
			// Finds the first resource whose id equals args[3]; findOne throws when none matches.
			Resource r = findOne(source, ctx, "Citrix.Id", args[3]);
			MPSLaunch launch = (MPSLaunch) r.getBehavior("Citrix.MPS.Launch");
			if (launch == null) {
				throw new IllegalArgumentException("resource " + args[3] + " cannot be launched");
			}
			// The same client type serves as both launch and primary type, offline streaming is
			// allowed, and no retry key is sent. Without args[4] the type is ClientType.ICA_30.
			ClientType clientType = args.length > 4 ? ClientType.fromString(args[4]) : ClientType.ICA_30;
			CommonAppLaunchInfo info = launch.launch(null, ctx, new AppLaunchParams(clientType, clientType, true, null));
			// Any result that is not an AppLaunchInfo is cast to StreamedAppLaunchInfo.
			if (info instanceof AppLaunchInfo) {
				AppLaunchInfo remote = (AppLaunchInfo) info;
				System.out.println("server: " + remote.getServerAddress().getAddress());
				System.out.println("launch reference: " + remote.getLaunchReference());
				// A ticket issued by the farm is printed as its text; any other token is shown by
				// its user identity.
				System.out.println("logon token: " + (remote.getAccessToken() instanceof MPSAuthTicket
					? ((MPSAuthTicket) remote.getAccessToken()).getTicket() : remote.getAccessToken().getUserIdentity()));
			}
			else {
				StreamedAppLaunchInfo streamed = (StreamedAppLaunchInfo) info;
				System.out.println("package location: " + streamed.getPackageLocation());
				System.out.println("routing: " + streamed.getRouting());
				System.out.println("launch ticket: " + streamed.getLaunchTicket());
				System.out.println("account: " + streamed.getDomain() + "\\" + streamed.getUserName());
			}
		}
		else if (cmd.equals("disconnect") || cmd.equals("logoff")) {
			// Both commands act on the current-sessions resource and print whether its control
			// call reported success.
			Resource r = findOne(source, ctx, "Citrix.ResourceType", "Citrix.MPS.CurrentSessions");
			MPSSessionControl control = (MPSSessionControl) r.getBehavior("Citrix.MPS.SessionControl");
			boolean done = cmd.equals("disconnect") ? control.disconnectSessions(ctx) : control.logoffSessions(ctx);
			System.out.println(cmd + (done ? " done" : " not done"));
		}
		else {
			throw new IllegalArgumentException("unknown command " + cmd);
		}
		source.getFarmFacade().dispose();
	}

	private static Vector find(MPSSourceImpl source, Context ctx, List rules) throws Exception
	{
		return source.findResources(new Query(rules), ctx).getApps();
	}

	private static Resource findOne(MPSSourceImpl source, Context ctx, String attribute, String value) throws Exception
	{
		List rules = new ArrayList();
		rules.add(new QueryRule(attribute, QueryOperator.HAS_VALUE, value));
		Vector found = find(source, ctx, rules);
		if (found.isEmpty()) {
			throw new IllegalArgumentException("no resource " + value);
		}
		return (Resource) found.get(0);
	}
}
