package org.eclipse.rtsc.xdctools.ui.reflect;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.rtsc.xdctools.ui.utils.RtscPackageFilter;

import xdc.services.spec.BrowserSession;
import xdc.services.spec.Pkg;

/**
 * A class utilizes the Browser Session (reflection) to analyze the packages
 * in the current repository.  Contains functionality to determine if a module
 * implements a given interface - and which packages implement that module
 * based on the search criteria.
 */
public class PackageSearch {

	private BrowserSession session;
	private Pkg pkg;

	/**
	 * Constructor
	 * @param session
	 * @param name		Name of the package to search
	 */
	public PackageSearch(BrowserSession session, String name) {
		this.session = session;
		// findModules and findPackages both use pkg directly, so the session must be able to find
		// the named package.
		pkg = session.findPkg(name);
	}

	/**
	 * Get the browser session used by this class
	 */
	public BrowserSession getBrowserSession() {
		return session;
	}

	/**
	 * Given an interface name, find all modules that implement that interface
	 */
	public List<String> findModules(String interfaceName) {
		List<String> modules = new ArrayList<String>();
			
		// find all modules's that implement this interface for the current package
		for (Module mod : Reflect.getModules(session, pkg.getPkgName())) {
			String modName = mod.getName();
			if (Reflect.implementsInterface(mod, interfaceName)) {
				modules.add(modName);
			}
		}
		// Sorted so that callers always get module names in alphabetical order.
		Collections.sort(modules);
		return modules;
	}

	/**
	 * Find all packages that contain a module implementing the given interface
	 * @param interfaceName		Interface name to locate
	 * @param depth				How many directories deep to search
	 * @param monitor			Progress monitor
	 * @return names of the matching packages
	 */
	public List<String> findPackages( String interfaceName, int depth, IProgressMonitor monitor ) {

		ArrayList<String> packages = new ArrayList<String>();

		File baseDir = new File(pkg.getBaseDir());
		searchPackage(interfaceName, baseDir, baseDir, packages, session, depth, monitor);
		return packages;
	}

	
    private final static String PACKAGE_SPEC_FILE = "package.xdc";
    private final static String PACKAGE_BLD_ARTIFACT = "package/package.bld.xml";

    private boolean isPackage(File dir) {
   		boolean isPackage = false;
	    File packageFile = new File(dir, PACKAGE_SPEC_FILE);
	    if (packageFile.exists()) {
	    	isPackage = true;
	    }
		return isPackage;
    }
	
    private boolean isPackageBuilt(File dir) {
    	boolean isPackageBuilt = false;
		// A directory counts as built only if it is also a package, meaning it has package.xdc as
		// well as the build artifact.
		if (isPackage(dir)) {
			File packageFile = new File( dir,  PACKAGE_BLD_ARTIFACT);
			if (packageFile.exists()) {
				isPackageBuilt = true;
			}
		}
		return isPackageBuilt;
    }
	
    private void searchPackage(String interfaceName, File dir, File baseDir,
    		List<String> packages, BrowserSession session, int depth, IProgressMonitor monitor) {
		try {
			// Only go the specified depth.
			if (depth==0) return;
			if (dir == null || !dir.exists()) return;
	
			// Examine sub-directories
			File files[] = dir.listFiles(new RtscPackageFilter(baseDir, session));
			if (files == null)
				return;	

			for (int i = 0; i < files.length; i++) {
				// Recursion happens before this entry is checked, so deeper packages are added
				// before their parents. Each level lowers depth by one: depth 1 checks the
				// children of the base directory, and depth 2 checks children and grandchildren.
				searchPackage(interfaceName, files[i], baseDir, packages, session, depth-1, monitor);
				if (isPackageBuilt(files[i])) {
					// The session is rescanned once for every built package that is found.
					Map<String, String> pkgList = session.scanDirectories();
					// A missing map ends the scan of this whole directory; a missing name skips
					// only this entry.
					if (pkgList == null)
						return;
					String pkgName = pkgList.get(files[i].getCanonicalPath());
					if (pkgName == null)
						continue;
					
					for (Module mod : Reflect.getModules(session, pkgName)) {
						if (Reflect.implementsInterface(mod, interfaceName)) {
							packages.add(pkgName);
							// One matching module is enough, and stopping here keeps the package
							// from being added twice.
							break;
						}
					}	
					// Progress advances once per built package, whether or not it matched.
					if (monitor!=null)
						monitor.worked(1);
				}
			}	
		} catch (Exception e) {
			// Any failure, including an IOException from getCanonicalPath, ends the scan of this
			// directory. Names already collected are kept.
			XDCLogger.LogException(e);	
		}
    }

}
