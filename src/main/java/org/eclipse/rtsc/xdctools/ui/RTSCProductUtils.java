/*
 * Answers the IRTSCProductUtils queries by passing them to XDCUtils, the properties cache and the
 * product registry. It also remembers the attributes of the last target lookup in targetSearchMap.
 * getRTSCTarget records the attributes it was given plus the target it resolved. A later
 * getRTSCPlatforms call for that same target copies the remembered attributes into its own map
 * before searching, so calling getRTSCTarget first gives the platform search more to match on.
 * Because the field is shared, results from one instance depend on the order of calls.
 */
package org.eclipse.rtsc.xdctools.ui;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rtsc.xdctools.ui.properties.RTSCPropertiesCache;
import org.eclipse.rtsc.xdctools.ui.registry.RtscProductRegistry;
import org.eclipse.rtsc.xdctools.ui.utils.XDCUtils;

public class RTSCProductUtils implements IRTSCProductUtils {

	/**
	 * Null until a target lookup or platform search runs. After that it holds the attributes of
	 * the last target lookup, with the resolved value under "target".
	 */
	private Map<String, String> targetSearchMap;

	public String getRTSCProductName(IPath product)
			throws IOException {
		return XDCUtils.getRtscProductName(product);
	}

	public String getRTSCProductVersion(IPath product) throws IOException {
		return XDCUtils.getRtscProductVersion(product);
	}

	public List<IPath> getRTSCPackageRepositories(IPath product)
			throws IOException {
		return XDCUtils.getRtscPackageRepositories(product);
	}
	
	public boolean isPackageAvailable(String packageName, IPath product, List<IPath> userPackageRepos) throws IOException {
		return XDCUtils.isPackageAvailable( packageName, product, userPackageRepos );
	}
	
	public List<String> getRTSCBuildProfiles(IPath product, List<IPath> packagePaths,
			Map<String, String> launchAttrs) {
		return XDCUtils.getTargetBuildProfiles2(product, packagePaths, launchAttrs.get("target"));
	}

	/**
	 * packagePaths is not used here; the cached platform list depends on the product alone.
	 */
	public List<String> getRTSCPlatforms(IPath product,
			List<IPath> packagePaths) throws IOException {
		return RTSCPropertiesCache.getInstance().getPlatformList(product);
	}

	public List<String> getRTSCPlatforms(IPath product,
			List<IPath> packagePaths, Map<String, String> launchAttrs,
			IProgressMonitor monitor)
			throws IOException {
			
		String target = launchAttrs.get("target");
		String oldTarget = null;
		if (targetSearchMap != null) {
			oldTarget = targetSearchMap.get("target");
		}

		// Same target as the last search: fill in the attributes used to find it
		if (target != null && oldTarget != null && target.equals(oldTarget)) {
			// Keys already in launchAttrs take precedence. For example, with {target=T, device=D}
			// remembered and a call with {target=T, device=E}, only missing keys are copied, so
			// device stays E.
			for (String key : targetSearchMap.keySet()) {
				if (!launchAttrs.containsKey(key)) {
					launchAttrs.put(key, targetSearchMap.get(key));
				}
			}
		} else {
			// A different or absent target discards the remembered attributes, so a later search
			// for this target inherits only "target" itself.
			targetSearchMap = new HashMap<String, String>();
			if (target != null) {
				targetSearchMap.put("target", target);
			}
		}
		
		return XDCUtils.getRTSCPlatforms(product, packagePaths, launchAttrs, monitor);
	}

	public String getDefaultRTSCPlatform(IPath product,
			List<IPath> packagePaths, Map<String, String> launchAttrs) {
		return XDCUtils.getDefaultPlatform(product, packagePaths, launchAttrs.get("target"));
	}

	public String getRTSCTarget(IPath product, List<IPath> packagePaths,
			Map<String, String> launchAttrs) {

		// This changes the caller's map: a "deviceName" entry is renamed to "device" before the
		// copy and the registry lookup, so both see the renamed key.
		targetSearchMap = new HashMap<String, String>();
		if (launchAttrs.containsKey("deviceName")) {
			launchAttrs.put("device", launchAttrs.remove("deviceName"));
		}
		targetSearchMap.putAll(launchAttrs);

		String target = RtscProductRegistry.getInstance().getRtscTarget(launchAttrs);

		targetSearchMap.put("target", target);
		
		return target;
	}
	
	public String getRTSCTarget(Map<String, String> attrs) {
		
		targetSearchMap = new HashMap<String, String>();
		if (attrs.containsKey("deviceName")) {
			attrs.put("device", attrs.remove("deviceName"));
		}
		targetSearchMap.putAll(attrs);
		
		String target = RtscProductRegistry.getInstance().getRtscTarget(attrs);

		targetSearchMap.put("target", target);
		
		return target;
	}
}
