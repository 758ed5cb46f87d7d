package com.pelvaro.wing.core.mpssourceimpl;

/**
 * Hold a SessionCache with the time that it was stored
 */
 class TimestampedSessionData {

    private SessionCache sessionCache;
    private long timestampInMillis;

    public TimestampedSessionData(SessionCache sessionCache) {
        this.sessionCache = sessionCache;
        // Stamped at construction, so the period counts from put.
        this.timestampInMillis = System.currentTimeMillis();
    }

    public SessionCache getSessionCache() {
        return sessionCache;
    }

    /**
     * Strict compare: with a 1000 ms period, an entry stored at 0 is valid at 999 ms and expired
     * at 1000. A period of zero or less is never valid.
     */
    public boolean isValid(long validityPeriodInMillis) {
        return (System.currentTimeMillis() - timestampInMillis) < validityPeriodInMillis;
    }

}

// end TimestampedSessionData.java
