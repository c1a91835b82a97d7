/*
 * Serves the IRTSCUtilsServer2 calls through XDCUtils, the platform cache and one RTSCProductUtils
 * helper created by init. init must run before the target methods and the platform-by-target
 * method use that helper. Unlike RTSCUtilsServer, a platform search by target goes through the
 * helper. As a result, a target just found by getRtscTarget has its device attributes filled back
 * in before XDCUtils searches. reset clears the XDCUtils cache but keeps the helper and its
 * remembered attributes.
 */
package org.eclipse.rtsc.xdctools.ui;

import com.ti.common.core.ICommonTypes;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rtsc.xdctools.managedbuild.core.IRTSCApplicationTemplateInfo;
import org.eclipse.rtsc.xdctools.managedbuild.core.IRTSCConfigurationTemplateInfo;
import org.eclipse.rtsc.xdctools.managedbuild.core.IRTSCUtilsServer2;
import org.eclipse.rtsc.xdctools.ui.properties.RTSCPropertiesCache;
import org.eclipse.rtsc.xdctools.ui.utils.XDCUtils;

@SuppressWarnings("restriction")
public class RTSCUtilsServer2 implements IRTSCUtilsServer2 {

	/**
	 * Shared by getRtscTarget and getRTSCPlatforms; its remembered attributes link those calls.
	 */
	protected RTSCProductUtils prodUtils;

	public String getDefaultRTSCPlatform(IPath product,
			List<IPath> packagePaths, String target) {
		return XDCUtils.getDefaultPlatform(product, packagePaths, target);
	}

	public List<String> getRTSCBuildProfiles(IPath product,
			List<IPath> packagePaths, String target) {
		return XDCUtils.getTargetBuildProfiles(product, packagePaths, target);
	}

	public List<IPath> getRTSCPackageRepositories(IPath product) throws IOException {
		return XDCUtils.getRtscPackageRepositories(product);
	}

	public List<String> getRTSCPlatforms(IPath product, List<IPath> packagePaths)
			throws IOException {
		// packagePaths is not used here; the cached list depends on the product only.
		return RTSCPropertiesCache.getInstance().getPlatformList(product);		
	}

	public String getRTSCProductName(IPath product) throws IOException {
		return XDCUtils.getRtscProductName(product);
	}

	public String getRTSCProductVersion(IPath product) throws IOException {
		return XDCUtils.getRtscProductVersion(product);
	}

	public List<IRTSCApplicationTemplateInfo> getRTSCApplicationTemplates(
			IPath product, List<IPath> packagePaths, IPath projectRoot)
			throws IOException {
		// No templates are produced, so callers receive null.
		return null;
	}

	public List<IRTSCConfigurationTemplateInfo> getRTSCConfigurationTemplates(
			IPath product, List<IPath> packagePaths, IPath projectRoot)
			throws IOException {
		return null;
	}

	public List<String> getRTSCPlatforms(IPath product, String target,
			List<IPath> packagePaths, IProgressMonitor monitor)
			throws IOException {
		// The map holds only the target. For example, after getRtscTarget returned T for family F
		// and device D, a search for T gets deviceFamily=F, device=D and the other remembered keys
		// added by the helper.
		Map<String, String> attrs = new HashMap<String, String>();
		attrs.put("target", target);
		return prodUtils.getRTSCPlatforms(product, packagePaths, attrs, monitor);
	}

	public void init() {
		XDCUtils.clearCache();
		prodUtils = new RTSCProductUtils();
	}

	public String getRtscTarget(ICommonTypes.DeviceFamily family, ICommonTypes.DeviceVariant variant,
			ICommonTypes.ToolChain tchain, ICommonTypes.Endianness endian, boolean supportElf) {
		Map<String, String> attrs = new HashMap<String, String>();
		
		if(variant != null) {
			attrs.put("deviceVariant", variant.name());
		}
		if(family != null) {
			attrs.put("deviceFamily", family.name());
		}
		if(endian != null) {
			// Endianness is passed lowercased, so a constant named LITTLE would be sent as
			// "little"; the other enums keep their declared names.
			attrs.put("endianness", endian.name().toLowerCase());
		}
		if(tchain != null) {
			attrs.put("toolChain", tchain.name());
		}
		attrs.put("elf", supportElf ? "true" : "false" );
		
		return prodUtils.getRTSCTarget(attrs);
	}

	public String getRtscTarget(ICommonTypes.DeviceFamily family, String deviceName,
			ICommonTypes.ToolChain tchain, ICommonTypes.Endianness endian, boolean supportElf) {

		Map<String, String> attrs = new HashMap<String, String>();
		
		// This entry is stored even when deviceName is null; the helper renames it to "device"
		// before the registry lookup.
		attrs.put("deviceName", deviceName);
		
		if(family != null) {
			attrs.put("deviceFamily", family.name());
		}
		if(endian != null) {
			attrs.put("endianness", endian.name().toLowerCase());
		}
		if(tchain != null) {
			attrs.put("toolChain", tchain.name());
		}
		attrs.put("elf", supportElf ? "true" : "false" );
		
		return prodUtils.getRTSCTarget(attrs);
	}

	public boolean isPackageAvailable(String packageName, IPath product, List<IPath> userPackageRepos) throws IOException {
		return XDCUtils.isPackageAvailable( packageName, product, userPackageRepos );
	}
	
	public void reset() {
		// Only the XDCUtils cache is cleared; prodUtils and its remembered target attributes stay
		// as they are.
		XDCUtils.clearCache();
	}
}
