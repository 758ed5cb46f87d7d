/*
 * Pairs a UserKey with its timestamped SessionCache as one element of the cache list, so purge,
 * get and remove can match the key and test the age together.
 */
package com.pelvaro.wing.core.mpssourceimpl;

/**
 * Maintain a link between a UserKey and a TimestampedSessionData
 */
 class SessionListEntry {

    /**
     * Both fields are set only in the constructor, so an entry's pairing never changes.
     */
    private UserKey key;
    private TimestampedSessionData timestampedSessionData;

    public SessionListEntry(UserKey key, TimestampedSessionData timestampedSessionData) {
        this.key = key;
        this.timestampedSessionData = timestampedSessionData;
    }

    public UserKey getKey() {
        return key;
    }

    public TimestampedSessionData getTimestampedSessionData() {
        return timestampedSessionData;
    }

}

// end SessionListEntry.java
