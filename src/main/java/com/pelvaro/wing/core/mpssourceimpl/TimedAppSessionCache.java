/*
 * Stores SessionCache values in an insertion-ordered list, keyed by a UserKey built from an access
 * token, and hands them back only while younger than a fixed validity period. put appends without
 * replacing earlier entries for the same key. get and remove first purge expired entries from the
 * front, then scan the whole list while holding the list's lock. A token that yields no key is
 * ignored by put and remove, and makes get return null.
 */
package com.pelvaro.wing.core.mpssourceimpl;

import com.pelvaro.authentication.tokens.AccessToken;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Map UserKeys to SessionCaches with a TTL
 */
 class TimedAppSessionCache {

    private long validityPeriodInMillis;
    private LinkedList sessionCacheList;

    public TimedAppSessionCache(long validityPeriodInMillis) {
        this.validityPeriodInMillis = validityPeriodInMillis;
        this.sessionCacheList = new LinkedList();
    }

    public void put(AccessToken token, SessionCache value) {
        TimestampedSessionData tsd = new TimestampedSessionData(value);
        UserKey userKey = UserKey.makeUserKey(token);
        if (userKey != null) {
            SessionListEntry entry = new SessionListEntry(userKey, tsd);
            synchronized (sessionCacheList) {
                sessionCacheList.add(entry);
            }
        }
    }

    public SessionCache get(AccessToken token) {
        TimestampedSessionData tsd = null;

        purge();
        UserKey userKey = UserKey.makeUserKey(token);
        if (userKey != null) {
            synchronized (sessionCacheList) {
                // The loop does not stop at a match, so tsd ends as the last matching entry, which
                // is the most recently put one.
                for (ListIterator iter = sessionCacheList.listIterator(); iter.hasNext();) {
                    SessionListEntry entry = (SessionListEntry) iter.next();
                    if (userKey.equals(entry.getKey())) {
                        tsd = entry.getTimestampedSessionData();
                    }
                }
            }
        }

        SessionCache ret = null;
        // isValid is strict: with a 1000 ms period, an entry stored at t=0 is rejected from t=1000
        // on. This check also catches entries that purge left in place behind a valid one.
        if (tsd != null && tsd.isValid(validityPeriodInMillis)) {
            ret = tsd.getSessionCache();
        }
        return ret;
    }

    public void remove(AccessToken token) {
        purge();
        UserKey userKey = UserKey.makeUserKey(token);
        if (userKey != null) {
            synchronized (sessionCacheList) {
                for (ListIterator iter = sessionCacheList.listIterator(); iter.hasNext();) {
                    SessionListEntry entry = (SessionListEntry) iter.next();
                    if (userKey.equals(entry.getKey())) {
                        // Every matching entry is removed, including older duplicates left by
                        // repeated puts.
                        iter.remove();
                    }
                }
            }
        }
    }

    private void purge() {
        synchronized (sessionCacheList) {
            // Only the leading run of expired entries is removed; the scan stops at the first
            // valid entry and relies on put appending entries in time order.
            for (ListIterator iter = sessionCacheList.listIterator(); iter.hasNext();) {
                SessionListEntry entry = (SessionListEntry) iter.next();
                TimestampedSessionData tsd = entry.getTimestampedSessionData();
                if (tsd.isValid(validityPeriodInMillis)) {
                    break;  // as soon as one good entry is found, exit loop
                }
                // The key's password copy is zeroed before the entry is unlinked. After that its
                // equals would throw, but the key is no longer in the list.
                entry.getKey().destroy();
                iter.remove();
            }
        }
    }

}

// end TimedAppSessionCache.java
