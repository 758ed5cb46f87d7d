package com.pelvaro.wing.core.mpssourceimpl;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.AccessTokenException;
import com.pelvaro.wing.AccessTokenRequiredException;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.core.Context;
import com.pelvaro.wing.core.mpssource.MPSSessionControl;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.util.AccessStatusConverter;

/**
 * @see MPSSessionControl
 */
public class MPSSessionControlImpl implements MPSSessionControl {

	private MPSSourceImpl mpsSource;

	/**
	 * @param mpsSource the source object to which this instance belongs
	 */
	public MPSSessionControlImpl(MPSSourceImpl mpsSource) {
		
		this.mpsSource = mpsSource;
	}
	
	/**
	 * @throws AccessTokenException if an access token exception occurred
	 * @throws SourceIOException if a network or IO problem occurred
	 */
	public boolean disconnectSessions(Context context) throws SourceIOException, AccessTokenException {
		
		// A null token fails before any farm transaction.
		AccessToken token = context.getAccessToken(mpsSource.getName());
		if (token == null) {
			throw new AccessTokenRequiredException("Access token required for disconnect transaction", mpsSource.getName(), mpsSource);
		}

		try {
			// Call the farm facade object to carry out the transaction.
			boolean overrideIcaClientname = mpsSource.getGlobalConfig().getOverrideIcaClientname();
						
			// The override setting is read from global config on every call rather than cached.
			return (mpsSource.getFarmFacade().disconnectSessions(context, token, overrideIcaClientname));
		} catch (TransactionStatusException tse) {
			// A null result means the error is not token related, so it is wrapped as
			// SourceIOException.
			AccessTokenException ate = AccessStatusConverter.convertToException(tse, 
										"Access token exception in disconnect transaction", 
										token, 
										mpsSource.getName(), 
										mpsSource, 
										mpsSource);						
			if (ate != null) {
				throw ate;
			} else {
			    throw new SourceIOException(tse);
			}
		}
	}
	
	
	/**
	 * @throws AccessTokenException if an access token exception occurred
	 * @throws SourceIOException if a network or IO problem occurred
	 */
	public boolean logoffSessions(Context context) throws SourceIOException, AccessTokenException {

		AccessToken token = context.getAccessToken(mpsSource.getName());
		if (token == null) {
			// Same null token rule as disconnectSessions, before any farm transaction.
			throw new AccessTokenRequiredException("Access token required for disconnect transaction", mpsSource.getName(), mpsSource);
		}
		
		
		try {
			// Call the farm facade object to carry out the transaction.
			boolean overrideIcaClientname = mpsSource.getGlobalConfig().getOverrideIcaClientname();

			return (mpsSource.getFarmFacade().logoffSessions(context, token, overrideIcaClientname));
		} catch (TransactionStatusException tse) {
			// Errors are mapped exactly as in disconnectSessions: access token exceptions first,
			// everything else as SourceIOException.
			AccessTokenException ate = AccessStatusConverter.convertToException(tse, 
										"Access token exception in disconnect transaction", 
										token, 
										mpsSource.getName(), 
										mpsSource, 
										mpsSource);
									
			if (ate != null) {
				throw ate;
			} else {
			    throw new SourceIOException(tse);
			}
		}
	}
}
