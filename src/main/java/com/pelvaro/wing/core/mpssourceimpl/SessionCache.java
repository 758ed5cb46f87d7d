/*
 * Holds one AppSet together with a flag saying whether it has active sessions, with every access
 * synchronized on the instance so that a reader never sees the set from one update with the flag
 * from another.
 */
package com.pelvaro.wing.core.mpssourceimpl;

/**
 * Thread-safe container of AppSet so that
 * we avoid concurrent modification of the cache
 */
class SessionCache {

    private AppSet sessions;
    private boolean hasActiveSessions;

    public SessionCache() {
        sessions = null;
        hasActiveSessions = false;
    }

    public synchronized void setSessions(AppSet sessions, boolean hasActiveSessions) {
        // The parameter, not the field, is tested here: a null set always clears the flag, so
        // hasSessions(true) can never be true without a set.
        if (sessions == null) {
            this.sessions = null;
            this.hasActiveSessions = false;
        }
        else {
            this.sessions = sessions;
            this.hasActiveSessions = hasActiveSessions;
        }
    }

    public synchronized boolean hasSessions(boolean activeSessionsOnly) {
        if (activeSessionsOnly) {
            return (sessions != null && hasActiveSessions);
        }
        else {
            return (sessions != null);
        }
    }

    public synchronized AppSet getSessions(boolean activeSessionsOnly) {
        AppSet ret = null;
        // hasSessions reenters this instance's lock, so check and read stay atomic; a failed check
        // yields null.
        if (hasSessions(activeSessionsOnly)) {
            ret = sessions;
        }
        return ret;
    }

}

// end SessionCache.java
