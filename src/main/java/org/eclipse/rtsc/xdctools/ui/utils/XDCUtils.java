/*
 * Builds XDC browser sessions over RTSC package repositories and queries them for platforms,
 * default platforms, build profiles and execution-context settings. Most entry points first turn a
 * base location plus extra paths into an XDC path with constructXDCPath. They then open a session
 * with getBrowserSession and read module configuration through Reflect. Platform discovery walks
 * repository directory trees with RtscPackageFilter and caches each search path's result in a
 * static map until clearCache runs. Repositories and product data come from the
 * RtscProductRegistry singleton.
 */
package org.eclipse.rtsc.xdctools.ui.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.rtsc.xdctools.ui.reflect.Module;
import org.eclipse.rtsc.xdctools.ui.reflect.Reflect;
import org.eclipse.rtsc.xdctools.ui.registry.RtscProduct;
import org.eclipse.rtsc.xdctools.ui.registry.RtscProductRegistry;

import xdc.services.global.Env;
import xdc.services.spec.BrowserSession;
import xdc.services.spec.Pkg;

/**
 * This class has various utility methods to access the RTSC repository.
 * It constructs a path to the RTSC repository and sets up a session with
 * RTSC using the path. Following the session creation, there are utility
 * methods to query the session for packages that implement an interface,
 * or browse the contents of a module.
 */
public class XDCUtils
{
	private static final String  RTSC_PLATFORM_INTERFACE   = "xdc.platform.IPlatform";
	private static final String  XDCTOOLS_REPOSITORY_LOC   = "/packages/";
	private static final String  CATALOG_NAME              = "catalogName";
	private static final String  DEVICE_NAME               = "deviceName";
	private static final String  CLOCK_RATE                = "clockRate";
	private static final String  PACKAGE_SPEC_FILE         = "package.xdc";
	private static final String  PACKAGE_BLD_ARTIFACT      = "package/package.bld.xml";
	private static final int     MONITOR_SEED              = 100;

	public static final String   IEXECONTEXT_TYPE          = "xdc.platform.IExeContext.Cpu";
	public static final String   GENERIC_PLATFORM_INSTANCE_TYPE = "ti.platforms.generic.Platform.Instance";
	
	/**
	 * Maps a platform search path's string form to the platform packages found under it. It is
	 * filled by the synchronized getRTSCPlatforms and emptied by clearCache.
	 */
	private static HashMap<String, List<String>>platformListCache =
	      new HashMap<String, List<String>>();
	
	/**
	 * Holds the catalog, device and clock of an execution context, with every other property kept
	 * in cacheMap.
	 */
	public static class DeviceInfo
	{
		public String catalog;
		public String device;
		public String clock;
		public HashMap<String, String> cacheMap;
		
		DeviceInfo(String catalog, String device, String clock, HashMap<String, String>cacheMap)
		{
			this.catalog  = catalog;
			this.device   = device;
			this.clock    = clock;
			this.cacheMap = cacheMap;
		}
	}

	/**
	 * Returns null for a null or blank base location. Each repository the registry lists for the
	 * base is appended to it; if there are none, base + "/packages/" is used. For base "/x",
	 * repositories packages and more, and configured paths "/u", the XDC path is
	 * "/u;/x/packages;/x/more". The root is stored as given, without trimming.
	 */
	public static BrowserSession getBrowserSession(String baseRSCLocation, String configuredPaths) throws IOException {
		BrowserSession session = null;
		if ( baseRSCLocation == null || baseRSCLocation.trim().length() == 0)
		{
			return session;
		}
		String path  = null;
		List<IPath>paths      = new ArrayList<IPath>();
		List<IPath> rtscPackageRepositories = getRtscPackageRepositories(new Path(baseRSCLocation.trim()));
		if ( rtscPackageRepositories == null || rtscPackageRepositories.size() == 0)
		{
			paths.add(new Path(baseRSCLocation.trim() + XDCTOOLS_REPOSITORY_LOC));
		}
		else
		{
			for (IPath repos : rtscPackageRepositories)
			{
				paths.add(new Path(baseRSCLocation.trim() + "/" + repos));
			}
		}

		path = XDCUtils.constructXDCPath(paths);
		
		// Add the user defined paths in front so that they get resolved first.
		if ( configuredPaths != null && configuredPaths.trim().length() != 0)
		{
	         path = configuredPaths.trim() + ";" + path;
		}

		// Session properties, falling back to the system properties
		Properties props = new Properties(System.getProperties());
		props.setProperty("XDCPATH", path);
		props.setProperty("xdc.path", path);
		props.setProperty("XDCROOT", baseRSCLocation);
		props.setProperty("xdc.root", baseRSCLocation);

		Env env = new Env(props);
		session = new BrowserSession(env);
	
		return session;
	}
	
	private static boolean isPackage(File pkg)
	{
		boolean isPkg  = false;
		
		if ( (new File(pkg, PACKAGE_SPEC_FILE)).exists() )
		{
			isPkg = true;
		}
		
		return isPkg;
	}
	
	/**
	 * A package counts as built when both package.xdc and package/package.bld.xml are present in
	 * it.
	 */
	private static boolean isPackageBuilt(File pkg)
	{
		boolean isBuilt = false;
		
		if ( isPackage(pkg) == true )
		{
			
			if ( (new File(pkg, PACKAGE_BLD_ARTIFACT)).exists() )
			{
				isBuilt = true;
			}
		}
		return isBuilt;
	}
	
	/**
	 * Walks depth-first: children accepted by RtscPackageFilter are visited first, each adding one
	 * unit of monitor work, and then iPath itself is checked. If iPath is a built package, its
	 * canonical path is looked up in the session's scanned directories to get the package name.
	 * That name is added once when any of its modules implements iFace. Exceptions are logged and
	 * end that branch, keeping what pkgList already holds.
	 */
	private static void getPackageList(String         iFace, 
	                                   File           iPath, 
	                                   File           rootPath,
			                           List<String>   pkgList, 
			                           BrowserSession session, 
			                           IProgressMonitor monitor) {
		try
		{
			if ( iPath == null || !iPath.exists())
			{
				return;
			}
			
			File[] elems = iPath.listFiles(new RtscPackageFilter(rootPath, session));
			
			if ( elems != null )
			{
				for ( int i = 0; i < elems.length; i++)
				{
					getPackageList(iFace, elems[i], rootPath, pkgList, session, monitor);
					if (monitor != null)
					{
						monitor.worked(1);
					}
				}
				
				// Only reached when listing succeeded, so iPath is checked as a package only when
				// it is a readable directory.
				if ( isPackageBuilt(iPath) )
				{
					Map<String, String> scanDirs = session.scanDirectories();
					if ( scanDirs == null )
					{
						return;
					}
					
					String pkg = scanDirs.get(iPath.getCanonicalPath());
					if ( pkg != null )
					{
						List<Module> pkgMods   = Reflect.getModules(session, pkg);
						
						for(Module mod: pkgMods) {
							if(Reflect.implementsInterface(mod, iFace)) {
								pkgList.add(pkg);
								break;
							}
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			XDCLogger.LogException(ex);
		}
	}
	  
	/**
	 * Reads every property of the context through Reflect and picks out clockRate, catalogName and
	 * deviceName. All other properties go into the map. A property whose read throws
	 * IllegalArgumentException gets a null value.
	 */
	public static DeviceInfo getExeContextParams(Object execContext)
	{
	      String  catalog      = null;
	      String  device       = null;
	      String  clock        = null;
	      Object  prop         = null;
	      String  propName     = null;
	      String  propValue    = null;
	      HashMap<String, String> props = new HashMap<String, String>();
	      
	      Object[] properties = Reflect.getProperties(execContext);
	      for (int i = 0; i < properties.length; i++)
	      {
	         propName =  Reflect.getString(properties[i]);
	         prop     =  null;
	         try {
	            prop     =  Reflect.getProperty(execContext, propName);
	            propValue = Reflect.getString(prop);
	         }
	         catch (IllegalArgumentException e) {
	            propValue = null;
	         }
	         
	         if (propName.equals(CLOCK_RATE))
	         {
	            clock = propValue;
	         }
	         else 
	         if (propName.equals(CATALOG_NAME))
	         {
	            catalog = propValue;
	         }
	         else if (propName.equals(DEVICE_NAME))
	         {
	            device = propValue;
	         }
	         else
	         {
	            props.put(propName, propValue);
	         }
	      }
	      
	      // A DeviceInfo is returned only when clock, catalog and device are all found and device
	      // is not empty; otherwise the result is null.
	      if (clock == null || catalog == null || device == null || device.equals(""))
	      {
	         return null;
	      }
	      else
	      {
	         return new DeviceInfo(catalog, device, clock, props);
	      }
	}

	public static synchronized void clearCache()
	{
	      platformListCache.clear();
	}
	  
	/**
	 * Builds a fresh session on each call. Returns false for an empty base path, a null session or
	 * a lookup that throws.
	 */
	public static synchronized boolean isPackageAvailable(String packageID, IPath rtscBasePath, List<IPath>extraPaths) throws IOException
	{
		String xdcPath    = null;
		Pkg    pkg        = null;

		if (rtscBasePath == null || rtscBasePath.toString().length() == 0)
		{
		    return false;
		}

		xdcPath = constructXDCPath( extraPaths);

		BrowserSession    session = getBrowserSession(rtscBasePath.toString(), xdcPath);

		if (session == null) {
		        return false;
		}
		
		try {
            // Strips everything from a colon to the end, so "ti.foo:1.0.0" is looked up as
            // "ti.foo". A tail that contains '$' is not stripped.
            String packageName = packageID.replaceAll(":([^$]*)$", "");
			pkg = session.findPkg(packageName);
		}
		catch(Exception ex)
		{
			pkg = null;
		}
		return (pkg != null);
	}
	  
	/**
	 * For each entry of the session's XDC path, a registered product supplies its own platforms.
	 * Other entries not ending in ccs_base are scanned on disk, using the registry's search paths
	 * or else the entry itself. The combined list is deduplicated and sorted, and a null session
	 * gives null.
	 */
	public static synchronized List<String> getRTSCPlatforms(BrowserSession session, Map<String, String>tagInfo, IProgressMonitor monitor) throws IOException {

		if (session == null) {
	        return null;
		}
		
		String[]          paths    = session.getEnv().getPath();

		List<String> pkgList           = new ArrayList<String>();
		List<String>tmpPkgList         = null;
		
		if ( monitor != null)
		{
			// Scanning uncached repositories can take a long time, so report progress.
			monitor.beginTask("Searching for Platforms", ((paths.length) * MONITOR_SEED));
		}
		
		for ( int i = 0; i < paths.length; i++)
		{
			IPath         path     = new Path(paths[i]);
			RtscProduct aProduct = RtscProductRegistry.getInstance().getProductByRepository(path);
			if(aProduct != null) {
				tmpPkgList  = aProduct.getPlatforms(tagInfo, session);
				if(tmpPkgList != null && tmpPkgList.size()>0) {
					pkgList.addAll(tmpPkgList);
				}
			} else {
			    // Repositories ending in ccs_base are skipped.
			    if(!path.toString().matches(".*ccs_base$")) {
			// Now search the directories to see if they have any possible platforms
				List<IPath> searchPaths = RtscProductRegistry.getInstance().getPlatformSearchPath(path);
				if(searchPaths == null) {
				    searchPaths = new ArrayList<IPath>();
				    searchPaths.add(path);
				}
				for(IPath searchPath : searchPaths) {
					File currPath = new File(searchPath.toFile().getCanonicalPath());

					if (currPath != null && currPath.exists())
					{
						if ( monitor != null )
						{
							monitor.setTaskName("Searching: " + searchPath.toFile().getCanonicalPath());
						}
						// The cache is keyed by the search path. Once a search path has been
						// scanned, later calls reuse the list until clearCache is called.
						tmpPkgList = platformListCache.get(searchPath.toString());
						if (tmpPkgList == null)
						{
							tmpPkgList = new ArrayList<String>();
							getPackageList(RTSC_PLATFORM_INTERFACE, currPath, currPath, tmpPkgList, session, monitor);
							platformListCache.put(searchPath.toString(), tmpPkgList);
						}
						pkgList.addAll(tmpPkgList);
						if ( monitor != null )
						{
							monitor.worked(1);
						}
					}
				}
			    }
			}
		}
		List <String>listPkg       = new ArrayList<String>();
		// The set removes packages found in more than one repository, and sorting gives a stable
		// alphabetical order regardless of set iteration.
		Set<String> disposeDups    = new HashSet<String>(pkgList);
		listPkg.clear();
		listPkg.addAll(disposeDups);
		Collections.sort(listPkg);
		return listPkg;
	  }
	  
	/**
	 * Builds the XDC path from extraPaths and a session from rtscBasePath, then delegates to the
	 * session overload. It returns null for an empty base path, and an IOException from
	 * getBrowserSession reaches the caller.
	 */
	public static synchronized List<String> getRTSCPlatforms(IPath rtscBasePath, List<IPath> extraPaths, Map<String, String>tagInfo, IProgressMonitor monitor) throws IOException
	{
	      String        path       = null;

	      if (rtscBasePath == null || rtscBasePath.toString().length() == 0)
	      {
	          return null;
	      }

	      path = constructXDCPath(extraPaths);
	      BrowserSession    session = getBrowserSession(rtscBasePath.toString(), path);
	      
	      return getRTSCPlatforms(session, tagInfo, monitor);
	}
	  
	public static List<String> getRTSCPlatforms(IPath rtscBasePath, List<IPath> extraPaths) throws IOException
	{
	    return getRTSCPlatforms(rtscBasePath, extraPaths, null, null);
	}
	  
	/**
	 * Returns the initial value of the target module's platform config parameter as a string. Null
	 * comes back for an empty base path or module name, a session that fails with IOException, or
	 * a null session.
	 */
	public static String getDefaultPlatform( IPath rtscBasePath, List<IPath> extraPaths, String targetModule) {
	      String         path       = null;
	      String         platform   = null;

	      if (rtscBasePath == null || rtscBasePath.toString().length() == 0 )
	      {
	          return null;
	      }
	      
	      if (targetModule == null || targetModule.length() == 0) {
	          return null;
	      }
	      
	      path = constructXDCPath( extraPaths);
	      BrowserSession    session = null;
	      try
	      {
	    	  session = getBrowserSession(rtscBasePath.toString(), path);
	      }
	      catch(IOException ex)
	      {
	    	  return null;
	      }
	      
	      if (session == null)
	      {
	          return null;
	      }

	      Module cfgModule = new Module(session, targetModule);

	      Object prop    = Reflect.getModuleConfig(cfgModule,  "platform");
	      Object value   = Reflect.getConfigInit(prop);
	      platform       = Reflect.getString(value);
	      
		return platform;
	}
  
	/**
	 * Returns a new list holding "release" then "debug".
	 */
	public static List<String> getTargetBuildProfiles( IPath rtscBasePath, List<IPath> extraPaths, String targetModule) {
		List<String> buildProfiles = new Vector<String>();
	      buildProfiles.addAll(Arrays.asList("release", "debug"));
	      return buildProfiles;
	}
  
	/**
	 * Reads the target module's profiles config parameter, an array of records whose first element
	 * is the profile name, and returns those names in order. An empty base path, an empty module
	 * name or a session IOException gives null, while a null session gives an empty list.
	 */
	public static List<String> getTargetBuildProfiles2( IPath rtscBasePath, List<IPath> extraPaths, String targetModule) {
	      String         path       = null;

	      if (rtscBasePath == null || rtscBasePath.toString().length() == 0 )
	      {
	          return null;
	      }
	      
	      if (targetModule == null || targetModule.length() == 0) {
	          return null;
	      }
	      
	      path = constructXDCPath( extraPaths);
	      List<String>  buildProfiles  = new Vector<String>();
	      BrowserSession    session = null;
	      try
	      {
	    	  session = getBrowserSession(rtscBasePath.toString(), path);
	      }
	      catch(IOException ex)
	      {
	    	  return null;
	      }

	      if (session == null)
	      {
	          return buildProfiles;
	      }

	      Module cfgModule = new Module(session, targetModule);

	      Object prop    = Reflect.getModuleConfig(cfgModule, "profiles");
	      Object value   = Reflect.getConfigInit(prop);

	      for ( int i = 0; i < Reflect.getArrayLength(value); i++)
	      {
	    	  Object rec     = Reflect.getArrayElem(value, i);
	    	  Object key     = Reflect.getArrayElem(rec, 0);
	    	  String profile = Reflect.getString(key);
	    	  buildProfiles.add(profile);
	      }
	      return buildProfiles;
	}
	  
	public static List<IPath> getRtscPackageRepositories(IPath productRegRoot) throws IOException
	{
		return RtscProductRegistry.getInstance().getRepositories(productRegRoot);
	}
	
	public static String getRtscProductName(IPath productRegRoot) throws IOException
	{
		return RtscProductRegistry.getInstance().getProductName(productRegRoot);
	}
	
	public static String getRtscProductVersion(IPath productRegRoot) throws IOException
	{
		return RtscProductRegistry.getInstance().getProductVersion(productRegRoot);
	}
	
	/**
	 * Collects the repositories of each latest registered product, skipping the product whose id
	 * is com.ti.rtsc.XDCtools.
	 */
	public static List<IPath>constructLatestPathList() {
		List<IPath> paths = new ArrayList<IPath>();
		RtscProduct[] products = RtscProductRegistry.getInstance().getLatestProducts();
		for(int i = 0; i < products.length; i++) {
		    if(!products[i].getProductId().equals("com.ti.rtsc.XDCtools")) {
			paths.addAll(products[i].getRepositories());
		    }
		}
		return paths;
	}

	/**
	 * Joins the IPath and String entries with ';' and skips other objects. For [a, b] it builds
	 * "a;b;" and then drops the last ';' to give "a;b". A null list gives null, and a list with no
	 * usable entries gives "".
	 */
	public static String constructXDCPath(List<?>xdcPathList) {
		if ( xdcPathList == null )
		{
			return null;
		}
		
		String xdcPath = "";
		
		for ( Object obj : xdcPathList )
		{
			if ( obj instanceof IPath || obj instanceof String)
			{
				xdcPath = xdcPath + obj + ";";
			}
		}
		
		if ( xdcPath != "" )
		{
			xdcPath = xdcPath.substring(0, xdcPath.length() - 1);
		}
		
		return xdcPath;
	}
}
