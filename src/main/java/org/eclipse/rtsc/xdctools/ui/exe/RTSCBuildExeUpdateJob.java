package org.eclipse.rtsc.xdctools.ui.exe;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.rtsc.xdctools.ui.properties.RTSCBuildPropertyProvider;

/**
 * Builds the RTSC package of the makefile's package directory with the xdc command of the XDC
 * tools.
 */
public class RTSCBuildExeUpdateJob extends ConfiguroExeUpdateJob {

	private final RTSCBuildPropertyProvider properties;

	public RTSCBuildExeUpdateJob(IFile file, RTSCBuildPropertyProvider properties) {
		super(file, null);
		this.properties = properties;
	}

	protected List<String> command(String xdcRoot) {
		return Arrays.asList(xdcRoot + "/xdc"); //$NON-NLS-1$
	}

	protected File directory() {
		return properties.getXDCEnvMak().getPkgDir();
	}
}
