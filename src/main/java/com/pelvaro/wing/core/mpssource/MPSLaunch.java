/*
 * Declares one operation: launching a farm resource for a caller's Context with a HashMap of
 * parameters and AppLaunchParams, giving CommonAppLaunchInfo or failing with source, token or
 * resource-use exceptions.
 */
package com.pelvaro.wing.core.mpssource;

import com.pelvaro.wing.AccessTokenException;
import com.pelvaro.wing.AppLaunchParams;
import com.pelvaro.wing.CommonAppLaunchInfo;
import com.pelvaro.wing.ResourceUseException;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.core.Context;

import java.util.HashMap;

/**
 * Launch behaviour of a farm resource.
 */
public interface MPSLaunch
{
	CommonAppLaunchInfo launch(HashMap params, Context context, AppLaunchParams launchParams)
		throws SourceIOException, AccessTokenException, ResourceUseException;
}
