package com.pelvaro.wing.core.mpssourceimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.pelvaro.authentication.tokens.PasswordBasedToken;
import com.pelvaro.wing.core.Query;
import com.pelvaro.wing.core.QueryOperator;
import com.pelvaro.wing.core.QueryRule;
import com.pelvaro.wing.core.xmlclient.types.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * Rules of the query inspection (which types a query asks this farm for, and whether it selects the
 * farm at all) and of the caches (expiry of a user's session list, versions of app lists and details).
 */
public class QueryAndCacheRulesTest
{
	private static final String TYPE = "Citrix.ResourceType";
	private static final String SOURCE = "Citrix.NameOfSource";
	private static final String ID = "Citrix.Id";

	/**
	 * The flags for a query of HAS_VALUE rules (attribute, value pairs; a value ending in "*" makes a
	 * HAS_VALUE_STARTING rule), as A(pps) D(ocs) K (desktops) F(olders) S(essions) C(ontrol), "." for
	 * an unset flag, then "+" when the farm is selected, "-" when not.
	 */
	private static String flags(String[] rules)
	{
		QueryInspectionInfo q = inspect(rules);
		return (q.getPublishedApps() ? "A" : ".") + (q.getPublishedDocs() ? "D" : ".") + (q.getPublishedDesktops() ? "K" : ".")
			+ (q.getFolders() ? "F" : ".") + (q.getSessions() ? "S" : ".") + (q.getSessionControl() ? "C" : ".")
			+ (q.isFarmSelected() ? "+" : "-");
	}

	private static QueryInspectionInfo inspect(String[] rules)
	{
		List list = new ArrayList();
		for (int i = 0; i < rules.length; i += 2) {
			boolean starting = rules[i + 1].endsWith("*");
			list.add(new QueryRule(rules[i], starting ? QueryOperator.HAS_VALUE_STARTING : QueryOperator.HAS_VALUE,
								   starting ? rules[i + 1].substring(0, rules[i + 1].length() - 1) : rules[i + 1]));
		}
		return QueryInspectionInfo.inspectQuery(new Query(list), TestFarm.FARM);
	}

	@Test
	public void displayPathTurnsOnEveryPathTypeUnlessATypeIsNamed()
	{
		assertEquals("ADKF..+", flags(new String[] { "Citrix.DisplayPath", "\\Office" }));
		assertEquals("..K...+", flags(new String[] { "Citrix.DisplayPath", "\\Office", TYPE, "Citrix.MPS.Desktop" }));
		assertEquals(".D.F..+", flags(new String[] { TYPE, "Citrix.Folder", "Citrix.DisplayPath", "\\", TYPE, "Citrix.MPS.Document" }));
	}

	@Test
	public void farmIsSelectedWithoutAFarmRuleOrWhenARuleCoversIt()
	{
		assertEquals("......+", flags(new String[0]));
		assertEquals("A.....+", flags(new String[] { TYPE, "Citrix.MPS.Application", SOURCE, TestFarm.FARM }));
		assertEquals("A.....-", flags(new String[] { TYPE, "Citrix.MPS.Application", SOURCE, "OtherFarm" }));
		assertEquals("......+", flags(new String[] { SOURCE, "OtherFarm", SOURCE, TestFarm.FARM }));
		assertEquals("......+", flags(new String[] { SOURCE, "Demo*" }));
	}

	@Test
	public void aResourceIdSelectsItsTypeAndFarm()
	{
		String farm = "." + TestFarm.FARM + ".";
		assertEquals("A.....+", flags(new String[] { ID, "Citrix.MPS.App" + farm + "Writer" }));
		assertEquals(".D....+", flags(new String[] { ID, "Citrix.MPS.Doc" + farm + "Handbook" }));
		assertEquals("..KF..+", flags(new String[] { ID, "Citrix.MPS.Desktop" + farm + "Desktop", TYPE, "Citrix.Folder" }));
		assertEquals(".....C+", flags(new String[] { ID, "Citrix.MPS.CurrentSessions." + TestFarm.FARM }));
		assertEquals("ADKFSC+", flags(new String[] { ID, "Unknown.Writer" }));
		// another farm's id deselects this farm even when a farm rule named it
		assertEquals("A.....-", flags(new String[] { SOURCE, TestFarm.FARM, ID, "Citrix.MPS.App.OtherFarm.Writer" }));
		assertEquals("A.....-", flags(new String[] { ID, "Citrix.MPS.App." + TestFarm.FARM + "2.Writer" }));
		// folder ids name no farm, so the farm rules decide
		assertEquals("...F..-", flags(new String[] { ID, "Citrix.Folder.\\Office", SOURCE, "OtherFarm" }));

		String[] id = { ID, "Citrix.MPS.Session" + farm + "SRV1.1" };
		QueryInspectionInfo session = inspect(id);
		assertEquals(id[1], session.getSpecificResourceID());
		assertNull(inspect(new String[] { TYPE, "Citrix.MPS.Session" }).getSpecificResourceID());
		assertEquals("....S.+", flags(id));
		// a session is looked up by its id among all of the user's sessions, active ones too, as a
		// query for all sessions lists them
		assertFalse("a session id must not narrow the lookup to disconnected sessions", session.getDisconnectedSessionsOnly());
	}

	@Test
	public void sessionListIsValidForItsPeriodNewestFirstUntilRemoved()
	{
		PasswordBasedToken alice = TestFarm.user("alice", "pw");
		SessionCache older = new SessionCache();
		SessionCache newer = new SessionCache();

		TimedAppSessionCache expired = new TimedAppSessionCache(0);
		expired.put(alice, older);
		assertNull(expired.get(alice));

		TimedAppSessionCache cache = new TimedAppSessionCache(60000);
		cache.put(alice, older);
		cache.put(alice, newer);
		assertSame(newer, cache.get(TestFarm.user("alice", "pw")));
		assertNull(cache.get(TestFarm.user("alice", "other-pw")));
		assertNull(cache.get(TestFarm.user("bob", "pw")));
		cache.remove(alice);
		assertNull(cache.get(alice));

		// keys of equal tokens find each other in a hash-based map too
		HashMap byKey = new HashMap();
		byKey.put(UserKey.makeUserKey(alice), newer);
		assertSame(newer, byKey.get(UserKey.makeUserKey(TestFarm.user("alice", "pw"))));
	}

	@Test
	public void appCachesAnswerOnlyForTheVersionPut() throws Exception
	{
		PasswordBasedToken alice = TestFarm.user("alice", "pw");
		AppsCache apps = new AppsCache();
		Vector list = new Vector();
		apps.putApps(alice, "conditions-1", list);
		assertSame(list, apps.getApps(alice, "conditions-1"));
		assertNull(apps.getApps(alice, "conditions-2"));
		assertNull(apps.getApps(alice, null));

		Vector two = ConverterRulesTest.apps("<App name='Writer' seq='3'/><App name='Writer' seq='4'/>");
		AppDetailsCache details = new AppDetailsCache();
		details.putAppDetails("Writer", 3, (App) two.get(0));
		assertSame(two.get(0), details.getAppDetails("Writer", 3));
		assertNull(details.getAppDetails("Writer", 4));
		details.putAppDetails("Writer", 4, (App) two.get(1));
		assertSame(two.get(1), details.getAppDetails("Writer", 4));
		assertNull(details.getAppDetails("Writer", 3));
	}
}
