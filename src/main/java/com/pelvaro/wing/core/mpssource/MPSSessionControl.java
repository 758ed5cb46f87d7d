package com.pelvaro.wing.core.mpssource;

import com.pelvaro.wing.AccessTokenException;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.core.Context;

/**
 * Session control behaviour of a farm: disconnect or log off the caller's sessions.
 */
public interface MPSSessionControl
{
	boolean disconnectSessions(Context context) throws SourceIOException, AccessTokenException;

	boolean logoffSessions(Context context) throws SourceIOException, AccessTokenException;
}
