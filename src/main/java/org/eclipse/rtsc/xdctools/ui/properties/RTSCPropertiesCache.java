package org.eclipse.rtsc.xdctools.ui.properties;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.rtsc.xdctools.ui.utils.XDCUtils;

/* *
 * The RTSCPropertiesCache class caches information from the XDC Repositories
 */
public class RTSCPropertiesCache {

	// singleton instance of RTSCPropertiesCache
	private static RTSCPropertiesCache instance = new RTSCPropertiesCache();

	// map of repository path and list of platforms
	private HashMap<String, List<String>> platformListCache;

	/* *
	 * The RTSCPropertiesCache is a singleton class for caching information from the XDC Repositories
	 */
	private RTSCPropertiesCache() {
		platformListCache = new HashMap<String, List<String>>();
	}

	/* *
	 * get the RTSCPropertiesCache instance
	 */
	public static RTSCPropertiesCache getInstance(){
		return(instance);
	}

	/* *
	 * return the list of platforms in the repository
	 */
	public List<String> getPlatformList(IPath repositoryLoc)throws IOException{

		if (repositoryLoc == null)
			return null;

		List<String> platformList = null;

		// Entries are keyed by canonical path, so different spellings of one directory share an
		// entry. This throws IOException when the path cannot be resolved.
		String repositoryPath = repositoryLoc.toFile().getCanonicalPath();


		platformList = platformListCache.get(repositoryPath);

		// Entries are never removed. A null result is stored but still reads back as null, so it
		// is fetched again next time.
		if (platformList == null)
		{
			platformList = XDCUtils.getRTSCPlatforms(repositoryLoc, null);
			platformListCache.put(repositoryPath, platformList);
		}


		return platformList;

	}

}
