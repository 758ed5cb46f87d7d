package com.pelvaro.wing.util.serviceselector;

/**
 * How a ServiceSelector orders services: FAILOVER in list order, LOAD_BALANCER spread over them.
 */
public final class ServiceSelectorType
{
	public static final ServiceSelectorType FAILOVER = new ServiceSelectorType("failover");
	public static final ServiceSelectorType LOAD_BALANCER = new ServiceSelectorType("load-balancer");

	private String name;

	private ServiceSelectorType(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
