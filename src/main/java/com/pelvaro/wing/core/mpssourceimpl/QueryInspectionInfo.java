/*
 * Reads a Query once, through the static factory inspectQuery, and records which kinds of MPS
 * resources this farm should return and whether this farm is addressed at all; callers can only
 * read these flags. inspectQuery walks every rule of the query and compares each against fixed
 * template rules plus a rule built from the farm name, latching each flag the first time a rule
 * matches. After the walk, it widens the request when only a display path was given. It then sets
 * farm selection to true when no source rule was seen. Finally, a resource id found in the query
 * can override both the kind flags and the farm selection through inspectForSpecificResource.
 */
package com.pelvaro.wing.core.mpssourceimpl;

import com.pelvaro.wing.core.Query;
import com.pelvaro.wing.core.QueryOperator;
import com.pelvaro.wing.core.QueryRule;

import java.util.Iterator;

/**
 * This class is used to determine whether the query wants
 * published applications, published documents,
 * published desktops, folders, and/or
 * disconnected sessions from this MPS farm.
 * 
 */
final public class QueryInspectionInfo
{
    /**
     * Every flag starts false and is only set inside inspectQuery or inspectForSpecificResource;
     * false means that kind of resource is not requested.
     */
    private boolean getPublishedApps = false;

    private boolean getPublishedDesktops = false;

    private boolean getPublishedDocs = false;

    private boolean getFolders = false;

    private boolean getSessions = false;

    /**
     * Read together with getSessions; inspectForSpecificResource forces it back to false when one
     * particular session id is asked for.
     */
    private boolean disconnectedSessionsOnly = false;
    
    /**
     * Set when a rule covers the current-sessions resource type, or when the id names a
     * current-sessions resource or has an unrecognised prefix.
     */
    private boolean getSessionControl = false;
    
    /**
     * True when this farm is among the sources the query addresses; it is also forced true after
     * the rule walk when no any-farm rule was seen.
     */
    private boolean farmSelected = false;

    /**
     * Stays null unless the query carried a non-empty resource id; only inspectForSpecificResource
     * assigns it.
     */
    private String specificResourceId = null;

    // these QueryRules are the target of the inspection

    private static QueryRule sessionRule = new QueryRule("Citrix.ResourceType",
                                                         QueryOperator.HAS_VALUE,
                                                         "Citrix.MPS.Session");

    /**
     * The resource-type and session-state templates are static and shared by every call; they are
     * passed as the argument of the query rule's isSuperSet.
     */
    private static QueryRule sessionControlRule = new QueryRule("Citrix.ResourceType",
                                                                QueryOperator.HAS_VALUE,
                                                                "Citrix.MPS.CurrentSessions");

    private static QueryRule disconnectedSessionRule = new QueryRule("Citrix.MPS.SessionState",
                                                                    QueryOperator.HAS_VALUE,
                                                                    "Disconnected");

    private static QueryRule appRule = new QueryRule("Citrix.ResourceType",
                                                     QueryOperator.HAS_VALUE,
                                                     "Citrix.MPS.Application");

    private static QueryRule docRule = new QueryRule("Citrix.ResourceType",
                                                     QueryOperator.HAS_VALUE,
                                                     "Citrix.MPS.Document");

    private static QueryRule deskRule = new QueryRule("Citrix.ResourceType",
                                                      QueryOperator.HAS_VALUE,
                                                      "Citrix.MPS.Desktop");

    private static QueryRule folderRule = new QueryRule("Citrix.ResourceType",
                                                        QueryOperator.HAS_VALUE,
                                                        "Citrix.Folder");

    /**
     * These three templates are used the other way round, as the receiver
     * (template.isSuperSet(queryRule)), and use HAS_VALUE_STARTING instead of HAS_VALUE.
     */
    private static QueryRule displayPathRule = new QueryRule("Citrix.DisplayPath",
                                                             QueryOperator.HAS_VALUE_STARTING,
                                                             "");

    private static QueryRule anyFarmRule = new QueryRule("Citrix.NameOfSource",
                                                         QueryOperator.HAS_VALUE_STARTING,
                                                         "");

    private static QueryRule idRule = new QueryRule("Citrix.Id",
                                                    QueryOperator.HAS_VALUE_STARTING,
                                                    "");

    /**
     * Instances are only created by inspectQuery, so a caller never sees a half-filled object.
     */
    private QueryInspectionInfo()
    {
        // no-op
    }

    public boolean getPublishedApps()
    {
        return this.getPublishedApps;
    }

    public boolean getPublishedDesktops()
    {
        return this.getPublishedDesktops;
    }

    public boolean getPublishedDocs()
    {
        return this.getPublishedDocs;
    }

    public boolean getFolders()
    {
        return this.getFolders;
    }

    public boolean getSessions()
    {
        return this.getSessions;
    }

    public boolean getDisconnectedSessionsOnly()
    {
        return this.disconnectedSessionsOnly;
    }
    
    public boolean getSessionControl()
    {
        return this.getSessionControl;
    }

    public boolean isFarmSelected()
    {
        return this.farmSelected;
    }

    public String getSpecificResourceID()
    {
        return this.specificResourceId;
    }

    /**
     * Returns a new object for each call. The query's rule order does not change any flag, because
     * each flag ends true if any rule matches it. farmName is used both for the farm rule and for
     * checking a specific resource id.
     */
    public static QueryInspectionInfo inspectQuery(Query query, String farmName)
    {
        QueryInspectionInfo info = new QueryInspectionInfo();
        // Built per call rather than kept static because it depends on farmName.
        QueryRule farmRule = new QueryRule("Citrix.NameOfSource",
                                           QueryOperator.HAS_VALUE,
                                           farmName);
        // Empty rather than null marks "no id found yet", so the loop can test length() directly;
        // only a non-empty id is handed on.
        String specificResourceId = "";

        // flags which allows you to know whether DISPLAYPATH is specified in query
        boolean displayPathSetInQuery = false;
        // flag that allows you to know that any farm is specified in query
        boolean anyFarmCheckedInQuery = false;

        for (Iterator iter = query.getRules().iterator(); iter.hasNext();)
        {
            QueryRule ir = (QueryRule) iter.next();

            // Each test runs only while its flag is still false, so a later non-matching rule
            // cannot clear a flag that an earlier rule set.
            if (!info.getSessions)
            {
                info.getSessions = ir.isSuperSet(sessionRule);
            }

            if (!info.getSessionControl)
            {
                info.getSessionControl = ir.isSuperSet(sessionControlRule);
            }
            
            if (!info.disconnectedSessionsOnly)
            {
                info.disconnectedSessionsOnly = ir.isSuperSet(disconnectedSessionRule);
            }
            
            if (!displayPathSetInQuery)
            {
                displayPathSetInQuery = displayPathRule.isSuperSet(ir);
            }

            if (!info.getPublishedApps)
            {
                info.getPublishedApps = ir.isSuperSet(appRule);
            }

            if (!info.getPublishedDesktops)
            {
                info.getPublishedDesktops = ir.isSuperSet(deskRule);
            }

            if (!info.getPublishedDocs)
            {
                info.getPublishedDocs = ir.isSuperSet(docRule);
            }

            if (!info.getFolders)
            {
                info.getFolders = ir.isSuperSet(folderRule);
            }

            if (!info.farmSelected)
            {
                info.farmSelected = ir.isSuperSet(farmRule);
            }
            
            // Skipped once this farm is selected, so anyFarmCheckedInQuery may stay false; the
            // post-loop step then sets farmSelected to true, which it already is.
            if (!anyFarmCheckedInQuery && !info.farmSelected)
            {
                anyFarmCheckedInQuery = anyFarmRule.isSuperSet(ir);
            }

            // Only the first rule accepted by idRule that has at least one value supplies the id,
            // and only its first value is kept. A matched rule with no values leaves the id empty,
            // so a later rule can still provide it.
            if ((specificResourceId.length() == 0) && idRule.isSuperSet(ir))
            {
                String[] values = ir.getValues();

                if (values.length > 0)
                {
                    specificResourceId = values[0];
                }
            }
        } // end for

        // if values in DISPLAYPATH are specified in query, return only: publishedApps, publishedDocs, publishedDesktops and this.getFolders
        if (displayPathSetInQuery && (!info.getPublishedApps)
                                  && (!info.getPublishedDocs)
                                  && (!info.getPublishedDesktops)
                                  && (!info.getFolders))
        {
	        // Example: a query with a display path rule but no resource-type rule leaves all four
	        // flags false, so all four are turned on here; sessions and session control are not
	        // affected.
	        info.getPublishedApps    = true;
	        info.getPublishedDocs    = true;
	        info.getPublishedDesktops= true;
	        info.getFolders          = true;
        }

        //
        // Case 1:  access all sources.
        //          no source check was specified in the query
        //
        // Case 2:  access only some sources.
        //          this MPS farm was one of the sources specified in the query
        //
        // Case 3:  access only other sources.
        //          some source check was specified in the query (i.e. "EQ source")
        //          this MPS farm wasn't one of the sources specified in the query
        //
        if (!anyFarmCheckedInQuery)
        {
            // case 1 and 2
            info.farmSelected = true;
        }

        // Runs last so that an id in the query overrides the kind flags and the farm selection
        // worked out above.
        if (specificResourceId.length() > 0)
        {
            inspectForSpecificResource(specificResourceId, farmName, info);
        }

        return info;
    }

    /**
     * Only ever sets kind flags to true, so kinds already requested stay requested. For app,
     * desktop, doc and session ids, farmSelected becomes true only when the id continues with this
     * farm name and a dot. With farmName "F", "Citrix.MPS.App.F.Word" selects this farm and
     * "Citrix.MPS.App.G.Word" deselects it, even when the query named F.
     */
    private static void inspectForSpecificResource(String specificResourceId,
                                                   String farmName,
                                                   QueryInspectionInfo info)
    {
        info.specificResourceId = specificResourceId;

        // None of these prefixes is a prefix of another, so the order of the tests does not change
        // which branch runs.
        if (specificResourceId.startsWith("Citrix.MPS.App."))
        {
            info.getPublishedApps = true;
            info.farmSelected = specificResourceId.startsWith("Citrix.MPS.App." +
                                                              farmName +
                                                              ".");
        }
        else if (specificResourceId.startsWith("Citrix.MPS.Desktop."))
        {
            info.getPublishedDesktops = true;
            info.farmSelected = specificResourceId.startsWith("Citrix.MPS.Desktop." +
                                                              farmName +
                                                              ".");
        }
        else if (specificResourceId.startsWith("Citrix.MPS.Doc."))
        {
            info.getPublishedDocs = true;
            info.farmSelected = specificResourceId.startsWith("Citrix.MPS.Doc." +
                                                              farmName +
                                                              ".");
        }
        else if (specificResourceId.startsWith("Citrix.MPS.Session."))
        {
            info.getSessions = true;
            info.farmSelected = specificResourceId.startsWith("Citrix.MPS.Session." +
                                                              farmName +
                                                              ".");
            
            //when we look for the particular session, we want to return ALL session that match the criteria
            info.disconnectedSessionsOnly = false;
        }
        else if (specificResourceId.startsWith("Citrix.Folder."))
        {
            // farmSelected is left as inspectQuery set it for folder ids.
            info.getFolders = true;
        }
        else if (specificResourceId.startsWith("Citrix.MPS.CurrentSessions."))
        {
            // farmSelected is not rechecked for current-sessions ids either.
            info.getSessionControl = true;
        }
        else
        {
            // With an unrecognised prefix, no kind can be ruled out, so every kind is requested;
            // disconnectedSessionsOnly and farmSelected are left unchanged.
            info.getPublishedApps = true;
            info.getPublishedDesktops = true;
            info.getPublishedDocs = true;
            info.getSessions = true;
            info.getFolders = true;
            info.getSessionControl = true;
        }
    }

}
