/*
 * Wraps the ServiceSelector taken once from a ServicePool at construction and passes each call
 * straight to it. Callers get a service, mark it tried or failed, and clear the tried marks; how
 * those marks steer selection is up to the underlying selector.
 */
package com.pelvaro.wing.core.mpssourceimpl;

import com.pelvaro.wing.Logger;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.util.serviceselector.ServicePool;
import com.pelvaro.wing.util.serviceselector.ServiceSelector;

/**
 * Wrapper class around a ServiceSelector for MPS services.
 * 
 */
public class MPSServiceSelector {

    private ServiceSelector serviceSelector;
    private Logger logger;

    public MPSServiceSelector(ServicePool pool, Logger logger) {

        this.serviceSelector = pool.getServiceSelector();
        this.logger = logger;
    }   
    
    public MPSService getService() {
    
        // The cast throws ClassCastException if the pool hands back something that is not an
        // MPSService.
        return (MPSService)serviceSelector.getService();
    }
    
    public void markFailed(MPSService mpsService) {
        
        this.serviceSelector.markFailed(mpsService);
    }
    
    public void markTried(MPSService mpsService) {
        
        this.serviceSelector.markTried(mpsService);
    }
    
    public void clearTriedServices() {
        
        this.serviceSelector.clearTriedServices();
    }
}
