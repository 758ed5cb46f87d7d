package com.pelvaro.wing.core.mpssourceimpl;

import com.pelvaro.authentication.AccountIdentity;
import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.PasswordBasedToken;
import com.pelvaro.wing.DeviceInfo;
import com.pelvaro.wing.Logger;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.config.GlobalConfiguration;
import com.pelvaro.wing.config.MPSFarmConfig;
import com.pelvaro.wing.core.AccessPrefs;
import com.pelvaro.wing.core.Context;
import com.pelvaro.wing.core.Query;
import com.pelvaro.wing.core.QueryOperator;
import com.pelvaro.wing.core.QueryRule;
import com.pelvaro.wing.core.Resource;
import com.pelvaro.wing.types.ClientType;
import com.pelvaro.wing.types.IPv4Address;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Test fixture: builds the farm source from settings as the front end does, with the diagnostic log
 * kept in memory, and a context holding one user's token.
 */
class TestFarm
{
	static final String FARM = "DemoFarm";

	final ByteArrayOutputStream log = new ByteArrayOutputStream();
	final MPSSourceImpl source;

	/** @param settings key=value pairs over the defaults (farm name and the given connections) */
	TestFarm(String connections, String[] settings) throws Exception
	{
		Properties props = new Properties();
		props.setProperty("farm.name", FARM);
		props.setProperty("farm.connections", connections);
		props.setProperty("network.timeoutMillis", "2000");
		for (int i = 0; settings != null && i < settings.length; i++) {
			int eq = settings[i].indexOf('=');
			props.setProperty(settings[i].substring(0, eq), settings[i].substring(eq + 1));
		}
		source = new MPSSourceImpl(new MPSFarmConfig(props), new GlobalConfiguration(props),
								   new StaticEnvironmentAdaptor(new Logger(new PrintStream(log, true))));
	}

	static PasswordBasedToken user(String name, String password)
	{
		return new PasswordBasedToken(new AccountIdentity(name, "DEMO", "NT"), password);
	}

	static Context context(AccessToken token)
	{
		HashMap tokens = new HashMap();
		tokens.put(FARM, token);
		return new Context(tokens, new DeviceInfo("WS-TEST", new IPv4Address("127.0.0.1"), null), null, new AccessPrefs(ClientType.ICA_30));
	}

	/** The resources that a query of one rule (attribute HAS_VALUE value) returns. */
	Vector find(Context ctx, String attribute, String value) throws Exception
	{
		List rules = new ArrayList();
		rules.add(new QueryRule(attribute, QueryOperator.HAS_VALUE, value));
		return source.findResources(new Query(rules), ctx).getApps();
	}

	/** The one resource with that id. */
	Resource resource(Context ctx, String id) throws Exception
	{
		return (Resource) find(ctx, "Citrix.Id", id).get(0);
	}

	String logText()
	{
		return log.toString();
	}
}
