/*
 * Builds or reuses the RTSCProjectProperties cached on an Eclipse project and fills it from a
 * property provider chosen for that project. init checks the project and its on-disk location,
 * then initPrefs picks a provider through the adapter manager. It replaces the default provider
 * with a CDT environment-variable provider or an RTSC build provider when either applies. With a
 * non-default provider, the XDCtools location, XDCPATH, Java properties, registry maps, product
 * root, platform and target are copied into the shared properties object; with the default
 * provider that object's settings are left as they were.
 */
package org.eclipse.rtsc.xdctools.ui.properties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.rtsc.xdctools.buildDefinitions.XDC.properties.DefaultProjectPropertyProvider;
import org.eclipse.rtsc.xdctools.buildDefinitions.XDC.properties.IProjectPropertyProvider;
import org.eclipse.rtsc.xdctools.ui.CCSProjectProperties;
import org.eclipse.rtsc.xdctools.ui.registry.RtscProductRegistry;

import xdc.services.global.XDCException;

/**
 * This class encapsulates all of the properties that are relevant to the RTSC
 * plugins for a particular project.
 */
public class XDCPropertiesManager
{

    /* Session property key for the cached project properties */
    private final static QualifiedName cachedPepKey = new QualifiedName(null,
            RTSCProjectProperties.class.getCanonicalName());
    /**
     * Provider chosen by the last initPrefs; it stays unset if init returned early for a project
     * without a location.
     */
    private IProjectPropertyProvider properties;

    /**
     * Shared through the session property with every manager of the same project, so listeners
     * registered on it see the changes made here.
     */
    private RTSCProjectProperties projProps;

    /**
     * Init w/ prefs associated with project.
     */
    public void init(IProject project) throws Exception
    {
        if (project == null) {
            throw new UnsupportedOperationException("Opening without a project is not supported"); //$NON-NLS-1$
        }       
        // Without a location nothing is initialised, and both getters keep their previous values,
        // which are null on a fresh manager.
        if (project.getLocation()==null) {
            // project has no location on disk
            return;
        }
        initPrefs(project);
    }

    private void initPrefs(IProject project) throws Exception {

        // Reusing the cached instance keeps one properties object, and its listeners, per project
        // for the session.
        Object cachedVal = project.getSessionProperty(cachedPepKey);
        if(cachedVal instanceof RTSCProjectProperties){
            projProps = (RTSCProjectProperties) cachedVal;
        } else {
            projProps = new RTSCProjectProperties();    
            project.setSessionProperty(cachedPepKey, projProps);
        }
        
        IAdapterManager adapterManager = Platform.getAdapterManager();
        properties = (IProjectPropertyProvider) adapterManager.loadAdapter(project, IProjectPropertyProvider.class.getName());

        // The CDT environment-variable provider is tried before the RTSC build provider, and only
        // when the adapter yielded the default provider.
        if (properties instanceof DefaultProjectPropertyProvider) { 
            if (CDTEnvVarPropertyProvider.isApplicable(project)) {
                properties = new CDTEnvVarPropertyProvider();   
                properties.init(project);
            }
            else {
                if (RTSCBuildPropertyProvider.isApplicable(project)) {
                    properties = new RTSCBuildPropertyProvider();
                    properties.init(project);
                } 
            }
        }
        
        // Returning here also skips setProjectProperties, so the cached object keeps whatever
        // provider it held before.
        if (properties instanceof DefaultProjectPropertyProvider) { 
            /* No ccs properties found keep defaults */
            return;
        }
        else {
            
            String xdcTools = CCSProjectProperties.getXdcToolsLocation(properties);

            // A missing XDCtools location fails with an XDCException before any setting is written
            // to projProps.
            if (xdcTools == null) {
                throw new XDCException("org.eclipse.rtsc.xdctools.INVALID_XDCTOOLS_LOCATION", //$NON-NLS-1$
                        "Invalid XDCtools location "); //$NON-NLS-1$
            }
            
            String xdcPath = null;
            if (properties instanceof RTSCBuildPropertyProvider) {
                xdcPath = CCSProjectProperties.getXdcPath(properties);
            }
            else { 
                /* Add the project's config directory to the path */
                xdcPath = CCSProjectProperties.getXdcPath(properties);
    
                // For providers other than the RTSC build provider, the project's .config
                // directory is appended. A null path stays null, so computeFullXDCPATH then yields
                // only the XDCtools packages directory.
                String projectConfigDir = project.getLocation() + "/.config/"; //$NON-NLS-1$
                
                if (xdcPath != null) {
                    if (!xdcPath.isEmpty()) {
                        xdcPath += ";" + projectConfigDir; //$NON-NLS-1$
                    } else {
                        xdcPath = projectConfigDir;
                    }
                }
                
            }

            // Root and path are set together, root first, so the packages directory appended to
            // the path comes from this project's XDCtools location.
            projProps.setXdcToolsProperties(xdcTools, xdcPath);
            
            List<String> javaProps = CCSProjectProperties.getJavaProperties(properties);
            
            if (javaProps != null) {
                Iterator<String> propsIter = javaProps.iterator();
                HashMap<String,String> javaPropsMap = new HashMap<String, String>();
                while (propsIter.hasNext()) {
                    String curProp = propsIter.next();
                    // Entries are split at the first "=". Example: "a=b=c" gives a -> "b=c" and
                    // "a=" gives a -> ""; an entry without "=" is dropped.
                    String[] nameValue = curProp.split("=", 2);
                    if ((nameValue != null) && (nameValue.length == 2)) {
                        javaPropsMap.put(nameValue[0],nameValue[1]);
                    }
                }
                // A Java properties event fires only if the parsed map differs from the stored
                // one; a null list leaves the stored properties untouched.
                projProps.setJavaProperties(javaPropsMap);

            }
            projProps.setRepository2PluginNameMap(RtscProductRegistry.getInstance().getRepository2PluginNameMap());
            projProps.setRepository2HelpPluginNameMap(RtscProductRegistry.getInstance().getRepository2HelpPluginNameMap());
            IPath productExplorerRootPath = RtscProductRegistry.getInstance().getProductLocation("org.eclipse.rtsc.xdctools.product.ui");  //$NON-NLS-1$
            if (productExplorerRootPath != null) {
                // Set only when the registry knows the product location; otherwise the stored
                // product root is left as it is.
                projProps.setProductXdcroot(productExplorerRootPath.toString()); 
            }
            projProps.setPlatform(CCSProjectProperties.getPlatform(properties));
            projProps.setTarget(CCSProjectProperties.getTarget(properties));
        }

        projProps.setProjectProperties(properties);
    }

    /**
     * Return the provider for this project.
     */
    public IProjectPropertyProvider getProjectProperties()
    {
        return properties;
    }

    /**
     * Returns the project properties corresponding to this manager.
     */
    public RTSCProjectProperties getRTSCProjectProperties()
    {
        return projProps;
    }
}
