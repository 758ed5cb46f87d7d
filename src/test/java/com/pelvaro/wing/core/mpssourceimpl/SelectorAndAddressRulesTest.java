/*
 * Checks service selection through ServicePool and its selectors, and the address forms of
 * AddressInfo. A service marked failed is skipped by every selector of the same pool while the
 * bypass time lasts, but not when that time is 0. Tried marks stay with the one selector that set
 * them. A load-balancing pool starts each new selector one service further on, while a failover
 * pool starts again at the first. Each address form must give the expected host and port, a
 * missing address or form gives none, and malformed ones throw IllegalArgumentException.
 */
package com.pelvaro.wing.core.mpssourceimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.pelvaro.wing.core.xmlclient.types.AddressType;
import com.pelvaro.wing.types.ServiceAddress;
import com.pelvaro.wing.util.serviceselector.ServicePool;
import com.pelvaro.wing.util.serviceselector.ServiceSelector;
import com.pelvaro.wing.util.serviceselector.ServiceSelectorType;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Rules of the service selection (failed and tried services, the bypass time, load balancing) and of
 * the address forms that an address reply gives.
 */
public class SelectorAndAddressRulesTest
{
	private static final List ABC = Arrays.asList(new String[] { "a", "b", "c" });

	/** What the selector hands out until it has nothing left (at most ten). */
	private static String drain(ServiceSelector selector)
	{
		String out = "";
		// Stops at the first null or after ten one-letter services, so a selector that never ran
		// out would still let the test end.
		for (Object s = selector.getService(); s != null && out.length() < 10; s = selector.getService()) {
			out += s;
		}
		return out;
	}

	@Test
	public void failedServicesAreSkippedByFreshSelectorsForTheBypassTime()
	{
		ServicePool pool = new ServicePool(ServiceSelectorType.FAILOVER, ABC, 60);
		ServiceSelector first = pool.getServiceSelector();
		assertEquals("a", first.getService());
		first.markFailed("a");
		// A failed mark made through one selector is seen by a fresh selector of the pool. The
		// marking selector has already handed out a, so it goes on with b and c.
		assertEquals("bc", drain(pool.getServiceSelector()));
		assertEquals("bc", drain(first));

		ServicePool noBypass = new ServicePool(ServiceSelectorType.FAILOVER, ABC, 0);
		noBypass.getServiceSelector().markFailed("a");
		// With a bypass time of 0 the failure is not kept, so a fresh selector starts at a again.
		assertEquals("abc", drain(noBypass.getServiceSelector()));

		// with every service failed a fresh selector still tries them, once each
		pool.getServiceSelector().markFailed("b");
		// a was already marked failed in this pool, so after this line all three are failed.
		pool.getServiceSelector().markFailed("c");
		assertEquals("abc", drain(pool.getServiceSelector()));
	}

	@Test
	public void aSelectorHandsOutEachServiceOnceAndKeepsItsTriedMarksToItself()
	{
		ServicePool pool = new ServicePool(ServiceSelectorType.FAILOVER, ABC, 60);
		ServiceSelector selector = pool.getServiceSelector();
		selector.markTried("b");
		// Only this selector skips b, and once a and c are out it gives null rather than starting
		// over.
		assertEquals("ac", drain(selector));
		assertNull(selector.getService());
		assertEquals("abc", drain(pool.getServiceSelector()));
		selector.clearTriedServices();
		// After clearing, the same selector hands out every service again.
		assertEquals("abc", drain(selector));
	}

	@Test
	public void loadBalancerStartsEachSelectorAtTheNextService()
	{
		ServicePool balanced = new ServicePool(ServiceSelectorType.LOAD_BALANCER, ABC, 60);
		assertEquals("abc", drain(balanced.getServiceSelector()));
		// Each selector starts one further on and wraps around: a, b, c, then a again for the
		// fourth.
		assertEquals("bca", drain(balanced.getServiceSelector()));
		assertEquals("cab", drain(balanced.getServiceSelector()));
		assertEquals("abc", drain(balanced.getServiceSelector()));
		ServiceSelector skipping = balanced.getServiceSelector();
		skipping.markFailed("c");
		// The fifth selector starts at b, and with c failed it gives b then a.
		assertEquals("ba", drain(skipping));

		ServicePool failover = new ServicePool(ServiceSelectorType.FAILOVER, ABC, 60);
		failover.getServiceSelector();
		// The failover pool does not rotate: its second selector also starts at a.
		assertEquals("abc", drain(failover.getServiceSelector()));
	}

	/** The server address of an address reply with that address and form, as "host port". */
	private static String server(String address, AddressType type)
	{
		// Only the server address and its form vary. The relay and CGP pairs (third and fourth,
		// sixth and seventh arguments) are null here.
		ServiceAddress a = new AddressInfo(address, type, null, null, "TT", null, null, null).getServerAddress();
		return (a == null) ? null : a.getHost() + " " + a.getPort();
	}

	@Test
	public void addressFormsGiveHostAndPort()
	{
		// Forms without a port give port -1.
		assertEquals("srv1.demo.test -1", server("srv1.demo.test", AddressType.DNS));
		assertEquals("127.0.1.11 -1", server("127.0.1.11", AddressType.IPv4));
		assertEquals("srv1.demo.test 1494", server("srv1.demo.test:1494", AddressType.DNS_PORT));
		assertEquals("127.0.1.11 2598", server("127.0.1.11:2598", AddressType.IPv4_PORT));
		// The port-only form sets no host, so it prints as null.
		assertEquals("null 1494", server("1494", AddressType.PORT));
		assertNull(server(null, AddressType.DNS));
		assertNull(server("srv1.demo.test", null));

		// Pairs of address and form name: a DNS address whose port is not a number, and a
		// port-only address that is not a number.
		String[] bad = { "srv1.demo.test:x", "dns-port", "14x", "port" };
		for (int i = 0; i < bad.length; i += 2) {
			try {
				// Both the form lookup and the address parsing are inside the try, so the
				// exception may come from either.
				server(bad[i], AddressType.fromString(bad[i + 1]));
				fail("no IllegalArgumentException for " + bad[i]);
			}
			catch (IllegalArgumentException expected) {
			}
		}

		AddressInfo all = new AddressInfo("srv1", AddressType.DNS, "relay:443", AddressType.DNS_PORT, "TT",
										  "srv1:2598", AddressType.DNS_PORT, null);
		// The relay and CGP addresses keep their text as given, port included.
		assertEquals("relay:443 srv1:2598", all.getSSLRelayAddress().getAddress() + " " + all.getCGPAddress().getAddress());
	}
}
