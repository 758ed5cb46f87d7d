package com.pelvaro.wing.core.mpssource;

import com.pelvaro.wing.config.MPSConnectionConfig;

import java.util.List;

/**
 * One XML service of a farm: its connection and its discovered capabilities.
 */
public interface MPSService
{
	MPSConnectionConfig getConnectionConfig();

	boolean capabilitiesDiscovered();

	List getCapabilities();

	void setCapabilities(List capabilityList);

	boolean hasCapability(MPSServiceCapabilityType capability);
}
