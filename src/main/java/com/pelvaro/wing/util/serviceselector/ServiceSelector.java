package com.pelvaro.wing.util.serviceselector;

import java.util.HashSet;

/**
 * Hands out the services of a pool for one operation, each at most once until
 * clearTriedServices is called.
 */
public class ServiceSelector
{
	private ServicePool pool;
	private int start;
	private HashSet tried = new HashSet();

	ServiceSelector(ServicePool pool, int start)
	{
		this.pool = pool;
		this.start = start;
	}

	/**
	 * The next service to try, or null when none is left.
	 */
	public synchronized Object getService()
	{
		Object service = pool.nextService(tried, start);
		if (service != null)
		{
			tried.add(service);
		}
		return service;
	}

	/**
	 * Marks the service failed in the pool, so every selector skips it for the bypass time.
	 */
	public synchronized void markFailed(Object service)
	{
		tried.add(service);
		pool.markFailed(service);
	}

	/**
	 * Marks the service tried for this selector only.
	 */
	public synchronized void markTried(Object service)
	{
		tried.add(service);
	}

	public synchronized void clearTriedServices()
	{
		tried.clear();
	}
}
