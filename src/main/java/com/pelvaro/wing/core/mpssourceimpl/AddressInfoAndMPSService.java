/*
 * Holds an AddressInfo together with an MPSService so both can be passed or returned as one value.
 * Both fields are set in the constructor and are only read afterwards.
 */
package com.pelvaro.wing.core.mpssourceimpl;

import com.pelvaro.wing.core.mpssource.MPSService;

/**
 * Pair of an AddressInfo and an MPSService.
 */
public final class AddressInfoAndMPSService
{
    private AddressInfo addressInfo;
    private MPSService mpsService;

    public 
    AddressInfoAndMPSService(AddressInfo addressInfo, MPSService mpsService)
    {
        this.addressInfo = addressInfo;
        this.mpsService = mpsService;
    }

    public
    AddressInfo getAddressInfo()
    {
        return addressInfo;
    }

    public
    MPSService getMPSService()
    {
        return mpsService;
    }
}
