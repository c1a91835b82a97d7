package org.eclipse.rtsc.xdctools.ui.properties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.rtsc.xdctools.buildDefinitions.XDC.properties.IProjectPropertyProvider;

/**
 * The XDC settings of an RTSC build project: a package whose folder holds the XDC environment
 * makefile xdcenv.mak (XDCROOT, PKGPATH, XDCTARGETS), read by XDCEnvMak.
 */
public class RTSCBuildPropertyProvider implements IProjectPropertyProvider {

	static final String ENV_MAKEFILE = "xdcenv.mak";

	private XDCEnvMak envMak;

	public static boolean isApplicable(IProject project) {
		return new File(project.getLocation().toFile(), ENV_MAKEFILE).isFile();
	}

	public void init(IProject project) throws Exception {
		envMak = new XDCEnvMak(new File(project.getLocation().toFile(), ENV_MAKEFILE).getPath());
		envMak.init();
	}

	public XDCEnvMak getXDCEnvMak() {
		return envMak;
	}

	/**
	 * Null when the makefile sets no XDCROOT.
	 */
	public IPath getXDCToolLocation() {
		String root = envMak.get("XDCROOT");
		return root.isEmpty() ? null : new Path(envMak.pathToFile(root).getPath());
	}

	/**
	 * The PKGPATH entries, "^" expanded and resolved against the package folder.
	 */
	public List<String> getXDCPath() {
		List<String> path = new ArrayList<String>();
		for (String entry : envMak.get("PKGPATH").split(";")) {
			if (!entry.isEmpty()) {
				path.add(envMak.pathToFile(entry).getPath());
			}
		}
		return path;
	}

	public String getXDCTarget() {
		String targets = envMak.get("XDCTARGETS");
		return targets.isEmpty() ? null : targets;
	}

	public IPath getCodegenToolLocation() {
		return null;
	}

	public IPath getXDCBuildConfigurationFile() {
		return null;
	}

	public String getConfigurationScriptArguments() {
		return null;
	}

	public String getXDCPlatform() {
		return null;
	}

	public List<String> getJavaProperties() {
		return null;
	}
}
