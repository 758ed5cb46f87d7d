package com.pelvaro.wing.util.serviceselector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A list of services shared by selectors. A service marked failed is skipped by every selector for
 * the bypass time, unless every service is failed.
 */
public class ServicePool
{
	private ServiceSelectorType type;
	private List services;
	private long bypassMillis;
	private HashMap failedAt = new HashMap();
	private int nextStart = 0;

	public ServicePool(ServiceSelectorType type, List services, int bypassSeconds)
	{
		this.type = type;
		this.services = new ArrayList(services);
		this.bypassMillis = bypassSeconds * 1000L;
	}

	/**
	 * A new selector: FAILOVER ones start at the first service, LOAD_BALANCER ones each at the next.
	 */
	public synchronized ServiceSelector getServiceSelector()
	{
		int start = 0;
		if (type == ServiceSelectorType.LOAD_BALANCER && services.size() > 0)
		{
			start = nextStart;
			nextStart = (nextStart + 1) % services.size();
		}
		return new ServiceSelector(this, start);
	}

	synchronized void markFailed(Object service)
	{
		failedAt.put(service, new Long(System.currentTimeMillis()));
	}

	/**
	 * The first service from start on (wrapping) that is not in handedOut and not failed; when
	 * every service is failed, the first one not in handedOut. Null when none is left.
	 */
	synchronized Object nextService(Set handedOut, int start)
	{
		expireFailures();
		int n = services.size();
		Object fallback = null;
		for (int i = 0; i < n; i++)
		{
			Object service = services.get((start + i) % n);
			if (handedOut.contains(service))
			{
				continue;
			}
			if (!failedAt.containsKey(service))
			{
				return service;
			}
			if (fallback == null)
			{
				fallback = service;
			}
		}
		if (fallback != null && allFailed())
		{
			return fallback;
		}
		return null;
	}

	private boolean allFailed()
	{
		for (int i = 0; i < services.size(); i++)
		{
			if (!failedAt.containsKey(services.get(i)))
			{
				return false;
			}
		}
		return true;
	}

	private void expireFailures()
	{
		long now = System.currentTimeMillis();
		for (Iterator it = failedAt.values().iterator(); it.hasNext();)
		{
			long time = ((Long) it.next()).longValue();
			if (now - time >= bypassMillis)
			{
				it.remove();
			}
		}
	}
}
