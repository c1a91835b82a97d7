/*
 * Holds one project's XDC tool settings (XDCROOT, XDCPATH, Java properties, platform, target and
 * product lookup maps) and tells registered listeners when the root, path, Java properties or
 * product root change. setXdcToolsProperties stores the root first and then passes the path to
 * setXdcPath. setXdcPath appends the root's packages directory via computeFullXDCPATH and parses
 * the result into repository entries kept in xdcPathFiles and xdcPathRepositories. Change events
 * are delivered synchronously through notifyChangeListeners on the caller's thread and carry the
 * old and new values. The product view map is filled from the platform extension registry by
 * initializeXDCProperties.
 */
package org.eclipse.rtsc.xdctools.ui.properties;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.buildDefinitions.XDC.properties.IProjectPropertyProvider;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;

/**
 * This class contains the properties that may be configured by plugin or user
 * for particular product or environment
 */
public class RTSCProjectProperties
{
    /**
     * Property names carried by the PropertyChangeEvents this class fires, so listeners can tell
     * which setting changed.
     */
    static public final String PROP_XDCROOT = "xdcRoot";
    static public final String PROP_XDCPATH = "xdcPath";
    static public final String PROP_JAVAPROPERTIES = "javaProperties";
    static public final String PROP_PRODUCTXDCROOT = "productXdcRoot";

    public static final String PRODUCT_VIEW_EXTENSION_POINT_ID = "org.eclipse.rtsc.xdctools.model.productView"; //$NON-NLS-1$
    
    /**
     * Listeners in registration order; addPropertyChangeListener keeps the same object from being
     * added twice, compared by identity.
     */
    private Vector<IPropertyChangeListener> changeListeners = new Vector<IPropertyChangeListener>();
    private static final String XDCPATH_SEPARATOR = ";"; //$NON-NLS-1$
    /**
     * Keyed by owner and valued by repository; the first repository added for an owner is kept and
     * later ones are ignored.
     */
    private HashMap<String,String> productViewRepositories = new HashMap<String,String>();
    /**
     * Filled by setupProductViewRepositories, mapping each contributing plugin name to the
     * moduleName attribute of its productView element.
     */
    private HashMap<String,String> pluginName2ProductViewModuleMap = new HashMap<String,String>();
    
    private String xdcRoot = null;
    private String xdcPath = null;
    /**
     * Maps each repository path to its File in first-seen order, using the canonical path where it
     * can be computed and the path as written otherwise. It is cleared and refilled in place on
     * every setXdcPath and read by getXdcPathRepositoryFiles.
     */
    private LinkedHashMap<String, File> xdcPathFiles = new LinkedHashMap<String, File>();
    /**
     * Keys of xdcPathFiles captured at the last setXdcPath; null until a path has been set.
     */
    private String[] xdcPathRepositories = null;
    private String tempConfigDirLocation = null;
    private HashMap<String,String> repository2PluginNameMap = null;
    private HashMap<String,String> repository2HelpPluginNameMap = null;
    private HashMap<String,IPath> pluginName2DocLocationMap = null;
    private HashMap<String,String> javaProperties = null;
    
    /**
     * Explicit product root; while null, getProductXdcroot falls back to xdcRoot.
     */
    private String productXdcroot;

    private IProjectPropertyProvider projectProperties = null;

    private String platform = null;

    private String target = null;

    public void setRepository2PluginNameMap(HashMap<String,String> r2pnMap)
    {
        repository2PluginNameMap = r2pnMap;
    }

    public HashMap<String,String> getRepository2PluginNameMap()
    {
        return repository2PluginNameMap;
    }

    public void setRepository2HelpPluginNameMap(HashMap<String,String> r2pnMap)
    {
        repository2HelpPluginNameMap = r2pnMap;
    }

    public HashMap<String,String> getRepository2HelpPluginNameMap()
    {
        return repository2HelpPluginNameMap;
    }

    public void setPluginName2DocLocationMap(HashMap<String,IPath> docLocationMap)
    {
        pluginName2DocLocationMap = docLocationMap;
    }

    public HashMap<String,IPath> getPluginName2DocLocationMap()
    {
        return pluginName2DocLocationMap;
    }
    
    public HashMap<String,String> getProductViewRepositories()
    {
        return productViewRepositories;
    }

    public String getPlatform()
    {
        return platform;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public String getTarget()
    {
        return target;
    }

    public void setTarget(String target)
    {
        this.target = target;
    }

    public void setTempConfigDirLocation(String tempConfigDirLocation)
    {
        this.tempConfigDirLocation = tempConfigDirLocation;
    }

    public String getTempConfigDirLocation()
    {
        return tempConfigDirLocation;
    }

    public String getXdcRoot()
    {
        return xdcRoot;
    }

    public String getXdcPath()
    {
        return xdcPath;
    }

    /**
     * A null or empty root leaves the current root unchanged and fires no root event, but the path
     * is still recomputed. The root must be stored before setXdcPath runs, because
     * computeFullXDCPATH appends the packages directory of whatever xdcRoot holds at that moment.
     */
    public void setXdcToolsProperties(String xdcRoot, String xdcPath)
    {
        String oldXdcRoot = this.xdcRoot;
        if (xdcRoot!=null && xdcRoot.length()>0) {
            this.xdcRoot = xdcRoot;
            if ( (oldXdcRoot == null && this.xdcRoot != null) || !oldXdcRoot.equals(this.xdcRoot) ) {
                notifyChangeListeners(new PropertyChangeEvent(this, PROP_XDCROOT, oldXdcRoot, this.xdcRoot));
            }
        }
        setXdcPath(xdcPath);
    }

    /**
     * Splits on every ';' and keeps empty segments, unlike the StringTokenizer in parseXDCPATH:
     * "a;;b" gives ["a", "", "b"] and "a;" gives ["a", ""].
     */
    private List<String> splitXdcPath(String path) {
        int i;
        Vector<String> paths = new Vector<String>();
        while ((i = path.indexOf(';')) != -1) {
            paths.add(path.substring(0, i));
            path = path.substring(i + 1);
        }
        paths.add(path);
        return paths;
    }
    
    /**
     * Seeds root and path from system properties or the environment; either may be null, and
     * computeFullXDCPATH still builds a path, giving ".;" when neither is found.
     */
    public void initPaths() {
        setXdcToolsProperties(computeDefaultXDCROOT(), computeDefaultXDCPATH());
    }

    /**
     * Entries are compared by canonical path, so "r" and "./r" match when they resolve to the same
     * file. An entry whose canonical path can't be computed is logged and skipped, and a null list
     * or null path gives false.
     */
    private boolean containsPath(String paths, String p) {
        if (paths != null && p != null) {
            List<String> pathList = splitXdcPath(paths);
            Iterator<String> itr = pathList.iterator();
            File f1 = new File(p);
            while (itr.hasNext()) {
                File f2 = new File(itr.next());
                try {
                    if (f1.getCanonicalPath().equals(f2.getCanonicalPath())){
                        return true;
                    }
                } catch (IOException e) {
                    XDCLogger.LogException(e);
                }
            }
        }
        return false;
    }
    /**
     * Appends repo to XDCPATH; checks for duplicate and creates XDCPATH if needed.
     */
    public void appendXdcPath(String repo) {
        // A null repo, or one already present by canonical path, leaves the path untouched and
        // fires no event. With no path yet, repo alone becomes the path, and setXdcPath then adds
        // the root's packages directory if it is absent.
        if (repo != null) {
            String xPath = null;
            if (xdcPath != null) {
                if (!containsPath(xdcPath, repo)) {
                    xPath = xdcPath + ";" + repo; //$NON-NLS-1$
                }
            }
            else {
                xPath = repo;
            }
            if (xPath != null) {
                setXdcPath(xPath);
            }
        }
    }

    /**
     * Checks the presence of the repo in XDCPATH
     */
    public boolean inXdcPath(String repo) {
        return containsPath(xdcPath, repo);
    }
    
    
    
    /**
     * Recomputes the full path against the current xdcRoot, then refills xdcPathFiles. The event
     * compares the computed strings, so passing the same value again, or one that expands to the
     * current path, fires nothing.
     */
    public void setXdcPath(String xdcPath)
    {
        String oldXdcPath = this.xdcPath;
        this.xdcPath = computeFullXDCPATH(xdcPath, xdcRoot);
        xdcPathRepositories = parseXDCPATH(this.xdcPath, xdcPathFiles);
        if (!Objects.equals(this.xdcPath, oldXdcPath)){
            notifyChangeListeners(new PropertyChangeEvent(this, PROP_XDCPATH, oldXdcPath, this.xdcPath));
        }
    }
    
    public String[] getXdcPathRepositories()
    {
        return xdcPathRepositories;
    }
    
    public File[] getXdcPathRepositoryFiles()
    {
        // Files come out in the order their repositories first appeared in the path.
        return xdcPathFiles.values().toArray(new File[0]);
    }
    
    public String computeDefaultXDCROOT()
    {
        String xdcRoot = null;
        XDCLogger.Entering(getClass().getSimpleName(), "computeDefaultXDCROOT"); //$NON-NLS-1$
        // The system property xdc.root takes precedence over the XDCROOT environment variable. A
        // non-empty result is trimmed; null or empty is returned as found.
        xdcRoot = System.getProperty("xdc.root"); //$NON-NLS-1$
        if (xdcRoot == null)
            xdcRoot = System.getenv("XDCROOT"); //$NON-NLS-1$
        XDCLogger.Trace(Level.FINEST, "msg.info.XDC_EXECUTABLE_ROOT", xdcRoot); //$NON-NLS-1$
        if (xdcRoot!=null && xdcRoot.length()>0) {
            xdcRoot = xdcRoot.trim();
        }
        XDCLogger.Exiting(getClass().getSimpleName(), "computeDefaultXDCROOT", xdcRoot); //$NON-NLS-1$
        return xdcRoot;
    }
    

    /**
     * Example: path "C:/r1" with root "/opt/xdc" gives "C:/r1;" followed by the canonical form of
     * /opt/xdc/packages. The packages directory is appended only if its canonical path is not
     * already a substring of the path. With a null or empty path and a root, it is the whole
     * result. A null path with a null root gives ".;", and an empty path with a null root returns
     * "". A canonicalisation failure is logged and null is returned.
     */
    public String computeFullXDCPATH(String xdcPath, String xdcRoot) {
        String xdcpath_buff = null;
        File xdcroot_pkgs = null;
        if (xdcPath != null) {
            xdcpath_buff = xdcPath;
        }
        if (xdcRoot != null) {
            xdcroot_pkgs = new File(xdcRoot, "/packages"); //$NON-NLS-1$
        }

        try {
            if (xdcpath_buff != null && xdcpath_buff.length() > 0 && xdcroot_pkgs != null) {

                if (!xdcpath_buff.contains(xdcroot_pkgs.getCanonicalPath())) {
                    xdcpath_buff += ";" + xdcroot_pkgs.getCanonicalPath(); //$NON-NLS-1$
                }
            } else if (xdcroot_pkgs != null) {
                xdcpath_buff = xdcroot_pkgs.getCanonicalPath();
            }
            if (xdcpath_buff == null) {
                xdcpath_buff = ".;"; //$NON-NLS-1$
            }
        } catch (Exception ex) {
            XDCLogger.LogException(ex);
            xdcpath_buff = null;
        }
        return xdcpath_buff;
    }

    public String computeDefaultXDCPATH()
    {
        String xdcPath = null;
        XDCLogger.Entering(getClass().getSimpleName(), "computeDefaultXDCPATH"); //$NON-NLS-1$
        // Lookup order is the system property xdc.path, then the system property XDCPATH, then the
        // environment variable XDCPATH; the result is null if none is set.
        if (xdcPath==null)
            xdcPath = System.getProperty("xdc.path"); //$NON-NLS-1$
        if (xdcPath==null)
            xdcPath = System.getProperty("XDCPATH"); //$NON-NLS-1$
        if (xdcPath==null)
            xdcPath = System.getenv("XDCPATH"); //$NON-NLS-1$
        XDCLogger.Trace(Level.FINEST, "msg.info.XDC_REPOSITORY_PATH", xdcPath); //$NON-NLS-1$
        XDCLogger.Exiting(getClass().getSimpleName(), "computeDefaultXDCPATH", xdcPath); //$NON-NLS-1$
        return xdcPath;
    }

    
    /**
     * Parses into a fresh map, so this instance's repository state is not touched. Each '^' in an
     * entry is replaced by escapeDir when escapeDir is non-null.
     */
    public String[] parseXDCPATH(String xdcPath, boolean removeMissing,
            String escapeDir)
    {
        return parseXDCPATH(xdcPath, new LinkedHashMap<String, File>(), removeMissing, escapeDir);
    }
    
    /**
     * Parses the XDCPATH to identify the list of configured repositories
     * 
     * @param outFiles  A map of strings to Files to be populated by the parsing of the path
     * @return  A string array of the paths parsed from xdcPath, canonical where the path exists
     */
    private String[] parseXDCPATH(String xdcPath, LinkedHashMap<String, File> outFiles)
    {
        // Used by setXdcPath, with no '^' substitution.
        return parseXDCPATH(xdcPath, outFiles, true, null);
        
    }

    /**
     * StringTokenizer drops empty segments. An existing entry is keyed by its canonical path, and
     * a missing one, or one whose canonicalisation fails, by its path as written. Duplicates keep
     * the first File: with an existing directory a, "a;./a" yields a single key. A null xdcPath
     * leaves outFiles as it was and returns its current keys.
     */
    private String[] parseXDCPATH(String xdcPath,
            LinkedHashMap<String, File> outFiles, boolean removeMissing, String escapeDir)
    {
        if (xdcPath != null && outFiles != null) {
            outFiles.clear();
            StringTokenizer st = new StringTokenizer(xdcPath, XDCPATH_SEPARATOR);
            if (st.countTokens()>0) {
                while(st.hasMoreTokens()) {
                    String cur = st.nextToken();
                    if (escapeDir != null && cur.contains("^")) { //$NON-NLS-1$
                        cur = cur.replace("^", escapeDir); //$NON-NLS-1$
                    }
                    File curFile = new File(cur);
                    String cannonPath = curFile.getPath();
                    if (curFile.exists()) {
                        try
                        {
                            cannonPath = curFile.getCanonicalPath();
                        }
                        catch (IOException e)
                        {
                            XDCLogger.LogException(e);
                        }
                    }
                    if ( (!removeMissing) || cannonPath != null) {
                        if (cannonPath != null) {
                            if (outFiles.get(cannonPath)== null) {
                                /* Add to the cannonPath mapping */
                                outFiles.put(cannonPath, curFile);
                            }
                        }
                    }
                    
                }
             }
            
        }
        return outFiles.keySet().toArray(new String[0]);
    }

    public void notifyChangeListeners(PropertyChangeEvent evt)
    {
        // Listeners run one after another on the calling thread, and null entries are skipped. A
        // listener that throws stops delivery to the listeners after it.
        for(int i=0;i<changeListeners.size(); i++) {
            IPropertyChangeListener l = changeListeners.get(i);
            if (l!=null) {
                l.propertyChange(evt);
            }
        }
    }

    public void addProductViewRepository(String repository, String owner)
    {       
        if(!productViewRepositories.containsKey(owner)){
            productViewRepositories.put(owner, repository);
        }
    }

    /**
     * The identity check means a listener object receives each event once, however often it is
     * added.
     */
    public void addPropertyChangeListener(IPropertyChangeListener listener)
    {
        boolean contains = false;
        for(int i=0;i<changeListeners.size();i++) {
            if (listener == changeListeners.get(i)) {
                contains = true;
            }
        }
        if (!contains) {
         changeListeners.add(listener);   
        }

    }

    public void removePropertyChangeListener(IPropertyChangeListener listener)
    {
        // Vector.remove compares with equals and removes only the first match; add allows at most
        // one entry per object.
        changeListeners.remove(listener);
    }

    /**
     * An event fires when exactly one of the old and new maps is null, when their sizes differ, or
     * when a key of the new map is missing from the old one or maps to a different value. Example:
     * {a=1} to {a=2} fires, while a map equal to the current one fires nothing. The map is stored
     * by reference, so changing the stored map and passing it back compares it with itself and
     * fires nothing.
     */
    public void setJavaProperties(HashMap<String,String> javaProps)
    {
        boolean notify = false;
        HashMap<String, String> oldJavaProperties = this.javaProperties;
        this.javaProperties = javaProps;
        // detect difference
        // check sizes
        if (oldJavaProperties == null || this.javaProperties == null) {
            notify = oldJavaProperties != this.javaProperties;
        } else if (oldJavaProperties.size()!=this.javaProperties.size()) {
            notify = true;
        }
        
        if (!notify && this.javaProperties != null) {
            Iterator<String> iter = this.javaProperties.keySet().iterator();
            // check for changed keys or values
            while(iter.hasNext()){
                String key = iter.next();
                if (!oldJavaProperties.containsKey(key)) {
                    notify = true;
                    break;
                }
                String value1 = oldJavaProperties.get(key);
                String value2 = this.javaProperties.get(key);
                if (value1==null && value2!=null) {
                    notify = true;
                    break;
                }
                if (value1 != null &&!value1.equals(value2) ){
                    notify = true;
                    break;
                }
            }
        }
        if (notify) {
            notifyChangeListeners(new PropertyChangeEvent(this, PROP_JAVAPROPERTIES, oldJavaProperties, this.javaProperties));
        }

    }

    public HashMap<String,String> getJavaProperties()
    {
        return javaProperties;
    }

    public void setupProductViewRepositories()
    {
        // getExtensionPoint returns null when the point is not registered, and the resulting
        // exception reaches initializeXDCProperties, which logs it. If one plugin contributes
        // several elements, its last moduleName wins.
        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(PRODUCT_VIEW_EXTENSION_POINT_ID);
        for (IExtension ext : ep.getExtensions()) {
            String pluginName = ext.getContributor().getName(); 
            for (IConfigurationElement config : ext.getConfigurationElements()) {
                try
                {
                    String moduleName = config.getAttribute("moduleName"); //$NON-NLS-1$
                    pluginName2ProductViewModuleMap.put(pluginName, moduleName);

                }
                catch (Exception e)
                {
                    XDCLogger.LogException(e);
                }
               
            }
            
        }
    }

    public HashMap<String,String> getPluginName2ProductViewModuleMap()
    {
        return pluginName2ProductViewModuleMap;
    }

    public void initializeXDCProperties()
    {
        try
        {
            // we are initializing our repositories here
            setupProductViewRepositories();
        }
        catch (Exception e)
        {
            XDCLogger.LogException(e);   
        }
    }

    public void setProductXdcroot(String productXdcroot)
    {
        // Old and new values are the effective ones from getProductXdcroot, which falls back to
        // xdcRoot. Example: with xdcRoot "/x" and no product root, setting "/x" fires nothing,
        // while clearing a product root "/p" fires an event from "/p" to "/x".
        String oldP = getProductXdcroot();
        this.productXdcroot = productXdcroot;
        String newP = getProductXdcroot();
        if (oldP == null && newP!=null || oldP != null && !oldP.equals(newP)) {
            this.notifyChangeListeners(new PropertyChangeEvent(this, PROP_PRODUCTXDCROOT, oldP, newP));
        }
        
    }

    public String getProductXdcroot()
    {
        return productXdcroot!=null?productXdcroot:xdcRoot;
    }
    
    public IProjectPropertyProvider getProjectProperties()
    {
        return projectProperties;
    }

    public void setProjectProperties(IProjectPropertyProvider projProps)
    {
        this.projectProperties = projProps;
    }



}
