/*
 * Holds one connection configuration, fixed at construction and never null, plus a capability list
 * that starts unset and is filled later through setCapabilities. capabilitiesDiscovered reports
 * whether that list has been set, while getCapabilities and hasCapability throw
 * IllegalStateException until it has, so callers must set or check it first.
 */
package com.pelvaro.wing.core.mpssourceimpl;

import com.pelvaro.wing.config.MPSConnectionConfig;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.mpssource.MPSServiceCapabilityType;

import java.util.List;

public class MPSServiceImpl implements MPSService {

    private MPSConnectionConfig connectionConfig = null;

    /**
     * Null means capabilities are not yet discovered; an empty list instead counts as discovered
     * with no capabilities.
     */
    private List capabilityList = null;
    
    public MPSServiceImpl(MPSConnectionConfig connectionConfig) {
        
        if (connectionConfig == null) {
            throw new IllegalArgumentException("Connection config must be non-null");
        }
        
        this.connectionConfig = connectionConfig;
    }
    
    public MPSConnectionConfig getConnectionConfig() {
        return this.connectionConfig;
    }
    
    public boolean capabilitiesDiscovered() {
        return (this.capabilityList != null);
    }
    
    public List getCapabilities() {
        
        if (this.capabilityList == null) {
            throw new IllegalStateException("Capability list not initialized");  
        }
        
        return this.capabilityList;
    }
    
    /**
     * Keeps the given list reference itself, so later changes the caller makes to it show through
     * here.
     */
    public void setCapabilities(List capabilityList) {
        
        if (capabilityList == null) {
            throw new IllegalArgumentException("Capability list must be non-null");
        }

        this.capabilityList = capabilityList;
    }

    public boolean hasCapability(MPSServiceCapabilityType capability) {
        
        if (capability == null) {

            throw new IllegalArgumentException("Capability must be non-null");
        }
        
        if (this.capabilityList == null) {
            throw new IllegalStateException("Capability list not initialized");
        }

        // Membership is decided by the list's contains, so the capability type's equals settles
        // the answer.
        return this.capabilityList.contains(capability);
    }
}
