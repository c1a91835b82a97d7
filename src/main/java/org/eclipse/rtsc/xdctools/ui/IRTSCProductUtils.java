/*
 * Declares the queries a caller can make about an RTSC product installation given as a path: the
 * target for a set of launch attributes, the platforms and default platform, the package
 * repositories, the build profiles, and whether a named package can be found. The listing,
 * repository and package lookups may throw IOException.
 */
package org.eclipse.rtsc.xdctools.ui;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IRTSCProductUtils {

	public abstract String getRTSCTarget(IPath product, List<IPath> packagePaths,
			Map<String, String> launchAttrs);

	public abstract List<String> getRTSCPlatforms(IPath product, List<IPath> packagePaths,
			Map<String, String> launchAttrs, IProgressMonitor monitor) throws IOException;

	public abstract List<String> getRTSCPlatforms(IPath product, List<IPath> packagePaths)
			throws IOException;

	public abstract String getDefaultRTSCPlatform(IPath product, List<IPath> packagePaths,
			Map<String, String> launchAttrs);

	public abstract List<IPath> getRTSCPackageRepositories(IPath product) throws IOException;

	public abstract List<String> getRTSCBuildProfiles(IPath product, List<IPath> packagePaths,
			Map<String, String> launchAttrs);

	public abstract boolean isPackageAvailable(String packageName, IPath product, List<IPath> userPackageRepos) throws IOException;
	
}
