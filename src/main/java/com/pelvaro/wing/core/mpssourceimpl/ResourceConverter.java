/*
 * Turns MPS farm data, delivered as App objects, into ResourceImpl objects with string-keyed
 * attributes and launch or session-control behaviours, each tagged with the owning source's name.
 * buildAppAndDocResources is the main path. Guided by a QueryInspectionInfo, it decides for each
 * app whether to emit an application, desktop or document resource (populateResources) and whether
 * to emit its folder chain (populateFolders). Both write into one result list and share one folder
 * map, so each folder path appears once. buildSessionResource and buildSessionControlResource each
 * build a single resource, and the add...Attribute helpers set an attribute only when they can map
 * the MPS value.
 */
package com.pelvaro.wing.core.mpssourceimpl;

import com.pelvaro.wing.Icon;
import com.pelvaro.wing.Icon4Bpp;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.config.MPSFarmConfig;
import com.pelvaro.wing.core.Context;
import com.pelvaro.wing.core.Resource;
import com.pelvaro.wing.core.ResourceImpl;
import com.pelvaro.wing.core.xmlclient.types.App;
import com.pelvaro.wing.core.xmlclient.util.NameValueTargetTriplet;
import com.pelvaro.wing.types.AppDisplaySize;
import com.pelvaro.wing.types.AudioQuality;
import com.pelvaro.wing.types.ClientCookie;
import com.pelvaro.wing.types.ClientType;
import com.pelvaro.wing.types.ColorDepth;
import com.pelvaro.wing.types.EncryptionLevel;
import com.pelvaro.wing.types.FileType;
import com.pelvaro.wing.types.IconType;
import com.pelvaro.wing.types.StreamingLicenseType;
import com.pelvaro.wing.util.FolderPath;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Converts XML structure into wing Resource object.
 * 
 */
final class ResourceConverter
{
    /**
     * Its name goes into every Citrix.Id and Citrix.NameOfSource, and its client type list filters
     * the access clients an app can offer.
     */
    private MPSSourceImpl source = null;

    /**
     * Rejecting null here means later source.getName() and getClientTypeList() calls never hit a
     * null source.
     */
    public ResourceConverter(MPSSourceImpl source)
    {
        if (source == null)
        {
            throw new IllegalArgumentException("source must be non-null");
        }

        this.source = source;
    }

    /**
     * Converts MPS session to Wing disconnected session
     */
    public Resource buildSessionResource(App app, App sourceApp)
            throws SourceIOException
    {
        // app supplies the session identity (host, session id, cookies), while sourceApp supplies
        // the published settings: display size, colour depth, audio, encryption, publisher and
        // SSL. Both are dereferenced without a null check.
        Resource sr = new ResourceImpl();
        sr.setAttribute("Citrix.ResourceType",
                        "Citrix.MPS.Session");

        String mpsReidPrefix = new StringBuffer()
                .append("Citrix.MPS.Session.").append(
                        source.getName()).toString();

        // Example: source F, host H1 and session 7 give Citrix.MPS.Session.F.H1.7, which
        // QueryInspectionInfo reads as a session belonging to farm F.
        sr.setAttribute("Citrix.Id", new StringBuffer().append(
                mpsReidPrefix).append(".").append(app.getHostId()).append(".")
                .append(app.getSessionId()).toString());

        sr.setAttribute("Citrix.NameOfSource", source.getName());
        sr.setAttribute("Citrix.IdAtSource", app.getAppName());

        // True exactly when the session's app is not marked disabled.
        sr.setAttribute("Citrix.MPS.RemoteAccessEnabled", new Boolean(app
                .getDisabled() == false));
        sr.setAttribute("Citrix.MPS.ServerType", app
                .getServerType());
        sr.setAttribute("Citrix.MPS.ClientType",
                ClientType.ICA_30);
        sr.setAttribute("Citrix.MPS.HostId", app.getHostId());
        sr.setAttribute("Citrix.MPS.HostId.Type", app
                .getHostIdType());

        sr.setAttribute("Citrix.MPS.SessionId", app
                .getSessionId());

        sr.setAttribute("Citrix.MPS.AppIsDesktop", new Boolean(
                sourceApp.getAppIsDesktop()));

        // TODO: should we get these of app or sourceApp?
        addCookies(app, sr);
        addDisplaySizeAttribute(sourceApp, sr);
        addColorDepthAttribute(sourceApp, sr);
        addAudioQualityAttribute(sourceApp, sr);
        addEncryptionAttribute(sourceApp, sr);
        // Falls back to the source name when sourceApp reports no publisher.
        if (sourceApp.getPublisherName() != null)
        {
            sr.setAttribute("Citrix.MPS.PublisherName",
                    sourceApp.getPublisherName());
        }
        else
        {
            sr.setAttribute("Citrix.MPS.PublisherName", source
                    .getName());
        }
        sr.setAttribute("Citrix.MPS.SSLEnabled", new Boolean(
                sourceApp.getSSLEnabled()));
        // The value Disconnected is the one the disconnected-session query rule looks for.
        sr.setAttribute("Citrix.MPS.SessionState",
                "Disconnected");
        sr.setAttribute("Citrix.MPS.SessionState",
                "Disconnected");
        // other attributes will be blank

        // Create behaviors
        sr.setBehavior("Citrix.MPS.Launch", new MPSLaunchImpl(source, sr));

        // set client type explicitly to ICA, we may need to update it with
        // access list
        sr.appendAttributeValue("Citrix.MPS.AccessClient",
                ClientType.ICA_30);

        return sr;
    }

    /**
     * Convert MPS App List to a Wing Resources. Possible types of Resources are
     * Application, Folder and Document.
     * 
     * @param appList
     *            the list of MPS apps to convert
     * @return Equivalent list of Resources
     */
    public ArrayList buildAppAndDocResources(MPSFarmConfig farmConfig,
                                             Vector appList,
                                             Context context,
                                             QueryInspectionInfo info)
    {
        // Output order is the root folder first; then, for each app in list order, its new folders
        // from deepest to outermost, followed by its resource. The root folder is added even when
        // folders were not requested.
        ArrayList result = new ArrayList();

        // Hashmap of folderPaths already in the appList.
        // Key: folder path, value: folder Resource
        HashMap existingFoldersHash = new HashMap();

        // Always create a FOLDER Resource for the root folder. Also creates
        // the desired "has app" attribute.
        populateFolders(existingFoldersHash, result, new FolderPath(null),
                false);

        // A null or empty list yields a result holding only the root folder.
        if (appList != null && appList.size() > 0)
        {
            for (Enumeration e = appList.elements(); e.hasMoreElements();)
            {
                App app = (App) e.nextElement();
                FolderPath folderPath = new FolderPath(app.getFolder());

                // Based on whether the user wants to have Desktops, Apps and/or
                // Docs returned,
                // determine whether we add a folder resource for this folder
                // path and/or
                // add a APP, DESKTOP or DOC resource for this app.
                boolean addFolder = false;
                boolean addResource = false;
                boolean appIsDesktop = false;

                // Are we returning back any desktops, apps and/or docs?
                if (info.getPublishedDesktops() || info.getPublishedApps()
                        || info.getPublishedDocs())
                {
                    // An app passes only when its own kind is requested. For example, with only
                    // desktops requested, a content app and a plain app are skipped, and a desktop
                    // app is kept.
                    boolean addApp = false;
                    if ((app.getAppIsContent() && info.getPublishedDocs())
                            || (app.getAppIsDesktop() && info
                                    .getPublishedDesktops())
                            || ((!app.getAppIsContent())
                                    && (!app.getAppIsDesktop()) && info
                                    .getPublishedApps()))
                    {
                        addApp = true;
                    }

                    // If we are presenting back an app, add|populate if and only
                    // if we need too
                    if (addApp)
                    {
                        // Folders are emitted for an app only when the app itself is emitted and
                        // folders were requested, so an app filtered out by kind adds no folder
                        // chain.
                        addFolder = info.getFolders();
                        addResource = true;
                        // Passed on as Citrix.MPS.FolderHasDesktop for the app's folder chain; it
                        // stays false when no resource is added.
                        appIsDesktop = app.getAppIsDesktop();
                    }

                }
                else
                // Return back any folders that are requested
                {
                    // When no apps, desktops or docs are wanted, every app's folder chain is still
                    // listed if folders are requested, with the desktop marker left false.
                    addFolder = info.getFolders();
                }

                if (addFolder)
                {
                    populateFolders(existingFoldersHash, result, folderPath,
                            appIsDesktop);
                }

                if (addResource)
                {
                    populateResources(result, app, folderPath, farmConfig,
                            context);
                }

            }
        }

        return result;
    }

    /**
     * Populate the resources vector with an APP, DESKTOP or DOC resource
     */
    private void populateResources(ArrayList result,
                                   App app,
                                   FolderPath folder,
                                   MPSFarmConfig farmConfig,
                                   Context context)
    {
        // The id is the kind prefix, source name, a dot and app.getName(). For example, a plain
        // app named Notepad on source F gives Citrix.MPS.App.F.Notepad. Content takes precedence
        // over desktop when an app has both flags.
        Resource r = new ResourceImpl();
        String resourceType = null;

        if (app.getAppIsContent())
        {
            resourceType = "Citrix.MPS.Doc.";
        }
        else if (app.getAppIsDesktop())
        {
            resourceType = "Citrix.MPS.Desktop.";
        }
        else
        // is app
        {
            resourceType = "Citrix.MPS.App.";
        }

        String mpsReidPrefix = new StringBuffer().append(resourceType).append(
                source.getName()).append(".").toString();

        r.setAttribute("Citrix.Id", new StringBuffer().append(
                mpsReidPrefix).append(app.getName()).toString());
        r.setAttribute("Citrix.DisplayPath", folder.toString());
        r.setAttribute("Citrix.DisplayName", app
                .getFriendlyName());

        // Server icons are stored as given. The first one with colour depth 4 and size 32 becomes
        // the display icon; if none matches, no display icon is set.
        if (app.getIconData().size() != 0)
        {
            // NOTE:  we do not slice this ourselves.  Use what ever the server gives us.

            // Set acceptable image format attributes
            Object[] oa = app.getIconData().toArray();
            r.setAttributeValues("Citrix.MultiImageIcon", oa);

            //MPS ICONS:  use the icon of their liking and name it default icon
            for (int i = 0; i < oa.length; i++)
            {
                Icon icon = (Icon) oa[i];
                if (icon.getColorDepth() == 4 && icon.getSize() == 32)
                {
                    r.setAttribute("Citrix.DisplayIcon", icon);
                    break;
                }
            }
        }
        else
        {
            // NOTE: MPS source can have one app icon
            r.setAttributeValues("Citrix.MultiImageIcon",
                    new Object[] { app.getIcon() });

            // Without icon data, the single app icon fills both the icon list and the display
            // icon.
            r.setAttribute("Citrix.DisplayIcon", app.getIcon());

        }

        // Reads back the list just stored to build a parallel IconType array, one entry per icon
        // at the same index, each tagged "raw".
        Object[] oa = r
                .getAttributeValues("Citrix.MultiImageIcon");
        IconType[] iconTypes = new IconType[oa.length];
        for (int i = 0; i < oa.length; i++)
        {
            Icon icon = (Icon) oa[i];
            iconTypes[i] = new IconType(icon.getSize(), icon.getColorDepth(),
                    "raw");
        }

        // Set MultiImageIconInfo contains an entry for all MultiImageIcon
        // entries:
        r.setAttributeValues("Citrix.MultiImageIconInfo",
                iconTypes);

        r
                .setAttribute("Citrix.Description", app
                        .getDescription());

        r.setAttribute("Citrix.NameOfSource", source.getName());
        r.setAttribute("Citrix.IdAtSource", app.getAppName());

        r.setAttribute("Citrix.MPS.SequenceNumber", new Integer(
                app.getSequenceNum()));
        r.setAttribute("Citrix.MPS.ServerType", app
                .getServerType());
        r.setAttribute("Citrix.MPS.ShowOnDesktop", new Boolean(
                app.getDesktop()));

        r.setAttribute("Citrix.MPS.StartMenu.Show", new Boolean(
                app.getStartmenu()));
        r.setAttribute("Citrix.MPS.StartMenu.Root", app
                .getStartmenuRoot());
        r.setAttribute("Citrix.MPS.StartMenu.Path", app
                .getStartmenuPath());

        r.setAttribute("Citrix.MPS.RemoteAccessEnabled",
                new Boolean(app.getRemoteAccessEnabled()));
        // Enabled is true exactly when the app is not disabled.
        r.setAttribute("Citrix.Enabled", new Boolean(app
                .getDisabled() == false));

        // Resource type
        if (app.getAppIsContent())
        {
            // Documents get only the common attributes plus their content address. Display,
            // client, streaming and cookie settings and the launch behaviour below are for
            // applications and desktops only.
            r.setAttribute("Citrix.ResourceType",
                    "Citrix.MPS.Document");
            r.setAttribute("Citrix.AccessURL",
                    app.getContentAdr());

        }
        else
        {
            if (app.getAppIsDesktop())
            {
                r.setAttribute("Citrix.ResourceType",
                        "Citrix.MPS.Desktop");
            }
            else
            {
                r.setAttribute("Citrix.ResourceType",
                        "Citrix.MPS.Application");
            }

            addDisplaySizeAttribute(app, r);
            addColorDepthAttribute(app, r);
            addAudioQualityAttribute(app, r);
            addEncryptionAttribute(app, r);

            // add file type attributes only if there is no farm config
            // or FTA is enabled in config
            if ((farmConfig == null) || farmConfig.getFTAEnabled())
            {
                addFileTypeAttributes(app, r);
            }

            if (app.getPublisherName() != null)
            {
                r.setAttribute("Citrix.MPS.PublisherName", app
                        .getPublisherName());
            }
            else
            {
                r.setAttribute("Citrix.MPS.PublisherName",
                        source.getName());
            }

            r.setAttribute("Citrix.MPS.SSLEnabled",
                    new Boolean(app.getSSLEnabled()));

            // Taken from the caller's access preferences, not from the app.
            r.setAttribute("Citrix.MPS.ClientType", context
                    .getAccessPrefs().getClientType());

            // For each client type string MPS reports, access clients are appended only if the
            // source supports them. ICA_30 or "all" can add ICA_30 and RDP, RADE can add RADE, and
            // any other string adds nothing; a null list adds nothing.
            String[] acList = app.getClientTypes();

            if (acList != null)
            {
                for (int i = 0; i < acList.length; i++)
                {

                    // We have to map between clienttype string that MPS source deals
                    // in and ClientType constants

                    ClientType ecl = ClientType.fromString(acList[i]);

                    if(ClientType.ICA_30 == ecl || "all".equals(acList[i]))
                    {
                        if (source.getClientTypeList()
                                .contains(ClientType.ICA_30))
                        {
                            r
                                    .appendAttributeValue(
                                            "Citrix.MPS.AccessClient",
                                            ClientType.ICA_30);
                        }
                        if (source.getClientTypeList().contains(ClientType.RDP))
                        {
                            r
                                    .appendAttributeValue(
                                            "Citrix.MPS.AccessClient",
                                            ClientType.RDP);
                        }
                    }
                    else if(ClientType.RADE == ecl)
                    {
                        if (source.getClientTypeList().contains(ClientType.RADE))
                        {
                            r
                                    .appendAttributeValue(
                                            "Citrix.MPS.AccessClient",
                                            ClientType.RADE);
                        }
                    }

                } // for
            } // if...

            if (app.getSettings().getRadeInitialApp() != null)
            {
                r
                        .setAttribute(
                                "Citrix.MPS.RadeInitialApp",
                                app.getRadeInitialApp());
            }

            if (app.getSettings().getRadeExtraCmdLine() != null)
            {
                r
                        .setAttribute(
                                "Citrix.MPS.RadeExtraCmdLine",
                                app.getRadeExtraCmdLine());
            }

            // A missing offline mode is stored as the string "none".
            if (app.getRadeOfflineMode() == null)
            {
                r.setAttribute("Citrix.MPS.RadeOfflineMode",
                        "none");
            }
            else
            {
                r.setAttribute("Citrix.MPS.RadeOfflineMode",
                        app.getRadeOfflineMode());
            }

            StreamingLicenseType slt = StreamingLicenseType.fromString(app
                    .getRadeLicenseType());

            // When fromString yields null, the license type falls back to ONLINE.
            if (slt == null)
            {
                r
                        .setAttribute(
                                "Citrix.MPS.RadeLicenseType",
                                StreamingLicenseType.ONLINE);
            }
            else
            {
                r
                        .setAttribute(
                                "Citrix.MPS.RadeLicenseType",
                                slt);
            }

            if (app.getSettings().getRadeRunSaferLevel() != null)
            {
                r.setAttribute("Citrix.MPS.RadeRunSaferLevel",
                        app.getRadeRunSaferLevel());
            }

            r.setAttribute("Citrix.MPS.AppIsDesktop",
                    new Boolean(app.getAppIsDesktop()));

            // Only non-document resources get cookies and a launch behaviour.
            addCookies(app, r);

            // behaviours
            r.setBehavior("Citrix.MPS.Launch", new MPSLaunchImpl(source, r));
        }

        // Add this Resource to the Resources collection
        result.add(r);
    }

    /**
     * Given the app folder, create (recursively) folders and the folder parent
     * folders (all the way to root folder).
     */
    private void populateFolders(HashMap existingFoldersHash,
                                 ArrayList result,
                                 FolderPath folder,
                                 boolean hasDesktopApp)
    {
        // Parent of the root folder does not exist, we've reached done...
        if (folder == null)
        {
            return;
        }

        // Walks from the given folder up to the root, creating each missing folder once, keyed by
        // its path string. An existing folder is not added again, but it is marked as holding a
        // desktop when hasDesktopApp is true; the marker is never reset to false. Example: for a
        // desktop app two folders deep, with only the root present, it creates the inner folder,
        // then the outer one, then sets the root's marker.
        if (existingFoldersHash.containsKey(folder.toString()))
        {
            if (hasDesktopApp)
            {
                // Update sibling says that there is a desktop application under
                // this folder
                ((Resource) existingFoldersHash.get(folder.toString()))
                        .setAttribute("Citrix.MPS.FolderHasDesktop",
                                new Boolean(hasDesktopApp));
            }
        }
        else
        {
            // Create folder r
            Resource r = new ResourceImpl();

            r.setAttribute("Citrix.ResourceType",
                    "Citrix.Folder");
            // Ids have the form Citrix.Folder.<path>, the form QueryInspectionInfo treats as a
            // folder id.
            r.setAttribute("Citrix.Id",
                    new StringBuffer()
                            .append("Citrix.Folder.")
                            .append(folder.toString()).toString());

            // The display path is the parent's path, which places the folder inside its parent.
            r.setAttribute("Citrix.DisplayPath", folder
                    .getParentPath());
            r.setAttribute("Citrix.DisplayName", folder
                    .getName());
            r.setAttribute("Citrix.DisplayIcon", new Icon4Bpp(
                    new byte[0], 32));

            r.setAttribute("Citrix.NameOfSource", source.getName());

            r.setAttribute("Citrix.MPS.FolderHasDesktop", new Boolean(
                    hasDesktopApp));

            // Map and result list are updated together, so the map check above keeps duplicates
            // out of the result.
            existingFoldersHash.put(folder.toString(), r);
            result.add(r);
        }

        // Recursive call to do parents
        populateFolders(existingFoldersHash, result, folder.getParent(),
                hasDesktopApp);
    }

    /**
     * Take user-defined display size, if available, and place in attribute.
     */
    private void addDisplaySizeAttribute(App app, Resource r)
    {
        // Matching is exact and case-sensitive; a null or unknown window type leaves the attribute
        // unset.
        String windowType = app.getWindowType();
        AppDisplaySize ds = null;

        if (windowType != null)
        {
            if (windowType.equals("pixels"))
            {
                ds = AppDisplaySize.fromPixels(app.getWindowWidth(), app
                        .getWindowHeight());
            }
            else if (windowType.equals("percent"))
            {
                ds = AppDisplaySize.fromPercentage(app.getWindowPercentage());
            }
            else if (windowType.equals("fullscreen"))
            {
                ds = AppDisplaySize.fromFullScreen();
            }
            else if (windowType.equals("seamless"))
            {
                ds = AppDisplaySize.fromSeamless();
            }
        }

        if (ds != null)
        {
            r.setAttribute("Citrix.MPS.AppDisplaySize", ds);
        }
    }

    /**
     * Requested client color depth
     */
    private void addColorDepthAttribute(App app, Resource r)
    {
        ColorDepth cd = null;

        // MPS codes 1, 2, 4 and 8 map to 16 colours, 256 colours, high colour and true colour; any
        // other code sets nothing.
        switch (app.getColorDepth())
        {
        case 1:
            cd = ColorDepth.COLOR_16;
            break;

        case 2:
            cd = ColorDepth.COLOR_256;
            break;

        case 4:
            cd = ColorDepth.COLOR_HIGH;
            break;

        case 8:
            cd = ColorDepth.COLOR_TRUE;
            break;

        default:
            break;
        }

        if (cd != null)
        {
            r.setAttribute("Citrix.MPS.ColorDepth", cd);
        }
    }

    private void addCookies(App app, Resource r)
    {
        // Builds one ClientCookie per name/value/target triplet in the same order. A null array
        // sets nothing, while an empty array sets an empty attribute.
        NameValueTargetTriplet[] clientCookies = app.getClientCookies();
        if (clientCookies != null)
        {
            ClientCookie[] cookies = new ClientCookie[clientCookies.length];
            for (int i = 0; i < clientCookies.length; i++)
            {
                cookies[i] = new ClientCookie(clientCookies[i].getName(),
                        clientCookies[i].getValue(), clientCookies[i]
                                .getTarget());
            }
            r.setAttribute("Citrix.MPS.Cookies",
                    cookies);
        }
    }

    /**
     * Controls session sound quality
     */
    private void addAudioQualityAttribute(App app, Resource r)
    {
        String qs = app.getSoundType();

        AudioQuality aq = null;

        // Only a non-null sound type other than "basic" sets the attribute, and then always to
        // OFF; "basic" or null sets nothing.
        if (qs != null && (qs.equals("basic") == false))
        {
            aq = AudioQuality.OFF;
        }

        if (aq != null)
        {
            r.setAttribute("Citrix.MPS.AudioQuality", aq);
        }
    }

    /**
     * Requested encryption level
     */
    private void addEncryptionAttribute(App app, Resource r)
    {
        String el = app.getEncryptionLevel();
        EncryptionLevel le = null;

        // Exactly these five strings are recognised, case-sensitively; any other value leaves the
        // attribute unset.
        if (el != null)
        {
            // there are 5 levels you know..
            if (el.equals("basic"))
            {
                le = EncryptionLevel.BASIC;
            }
            else if (el.equals("rc5-login"))
            {
                le = EncryptionLevel.RC5_LOGIN;
            }
            else if (el.equals("rc5-40"))
            {
                le = EncryptionLevel.RC5_40;
            }
            else if (el.equals("rc5-56"))
            {
                le = EncryptionLevel.RC5_56;
            }
            else if (el.equals("rc5-128"))
            {
                le = EncryptionLevel.RC5_128;
            }
        }

        if (le != null)
        {
            r.setAttribute("Citrix.MPS.Encryption", le);
        }
    }

    /**
     * Content type info. May have multiple entries
     */
    private void addFileTypeAttributes(App app, Resource r)
    {
        // Stores the FileType array as is, then flattens the MIME types and extensions of all
        // entries, skipping null sub-arrays and upper-casing extensions (e.g. "doc" becomes
        // "DOC"). Each flattened attribute is set only when its list is non-empty, and a null
        // array sets nothing at all.
        FileType[] fts = app.getFileTypes();

        if (fts != null)
        {
            r.setAttributeValues("Citrix.MPS.PlaysFileType",
                    fts);

            ArrayList mimeTypes = new ArrayList();
            ArrayList extensions = new ArrayList();

            for (int i = 0; i < fts.length; i++)
            {
                String[] tmp = fts[i].getSupportedMIMETypes();

                if (tmp != null)
                {
                    for (int x = 0; x < tmp.length; x++)
                    {
                        mimeTypes.add(tmp[x]);
                    }
                }

                tmp = fts[i].getSupportedExtensions();

                if (tmp != null)
                {
                    for (int x = 0; x < tmp.length; x++)
                    {
                        extensions.add(tmp[x].toUpperCase());
                    }
                }

            }

            if (extensions.size() > 0)
            {
                r.setAttributeValues(
                        "Citrix.MPS.PlaysFileExtension",
                        extensions.toArray());
            }

            if (mimeTypes.size() > 0)
            {
                r.setAttributeValues(
                        "Citrix.MPS.PlaysMIMEType", mimeTypes
                                .toArray());
            }
        }
    }

    public Resource buildSessionControlResource()
            throws SourceIOException
    {
        // One resource per source, with id Citrix.MPS.CurrentSessions.<source> and no further
        // segment. It carries a session-control behaviour instead of a launch behaviour.
        Resource sr = new ResourceImpl();
        sr.setAttribute("Citrix.ResourceType",
                        "Citrix.MPS.CurrentSessions");

        String mpsReidPrefix = new StringBuffer()
                .append("Citrix.MPS.CurrentSessions.").append(
                        source.getName()).toString();

        sr.setAttribute("Citrix.Id", mpsReidPrefix);

        sr.setAttribute("Citrix.NameOfSource", source.getName());

        // Create behaviors
        sr.setBehavior("Citrix.MPS.SessionControl", new MPSSessionControlImpl(source));

        return sr;
    }
      

}
