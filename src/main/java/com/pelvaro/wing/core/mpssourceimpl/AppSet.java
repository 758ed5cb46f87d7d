package com.pelvaro.wing.core.mpssourceimpl;

import com.pelvaro.wing.core.QueryStatus;

import java.util.Vector;

/**
 * Helper class, carries a set of apps together with the status of the
 * query that produced them.
 */
public class AppSet
{
    private Vector apps = null; 
    private QueryStatus status = null;

    /**
     * Both arguments must be non-null. The vector is kept as passed, so later changes by the
     * caller show through getApps.
     */
    public
    AppSet(Vector apps, QueryStatus status)
    {
        if (apps == null)
        {
            throw new IllegalArgumentException("apps must be non-null");
        }

        if (status == null)
        {
            throw new IllegalArgumentException("status must be non-null");
        }

        this.apps = apps;
        this.status = status;
    }

    public Vector
    getApps()
    {
        return apps;
    }

    public QueryStatus
    getStatus()
    {
        return status;
    }
}
