package org.eclipse.rtsc.xdctools.ui.properties;

import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.rtsc.xdctools.buildDefinitions.XDC.properties.IProjectPropertyProvider;

/**
 * The XDC settings of a CDT project, read from the build macros of its first build
 * configuration: XDC_CG_ROOT (the XDCtools location), XDCPATH, RTSC_TARGET, RTSC_PLATFORM,
 * RTSC_JAVA_PROPERTIES, CG_TOOL_ROOT, RTSC_CONFIG_FILE and RTSC_CONFIG_ARGS. Lists are separated
 * by ';'.
 */
public class CDTEnvVarPropertyProvider implements IProjectPropertyProvider {

	private IConfiguration config;

	/**
	 * True for a project with CDT build settings, whether or not they name the XDC tools.
	 */
	public static boolean isApplicable(IProject project) {
		return ManagedBuildManager.getBuildInfo(project) != null;
	}

	public void init(IProject project) {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		config = info.getManagedProject().getConfigurations()[0];
	}

	private String macro(String name) {
		IBuildMacro macro = config.getToolChain().getBuildMacroSupplier().getMacro(name, config, null);
		return macro != null ? macro.getStringValue() : null;
	}

	private IPath path(String name) {
		String value = macro(name);
		return value != null ? new Path(value) : null;
	}

	private List<String> list(String name) {
		String value = macro(name);
		return value != null ? Arrays.asList(value.split(";")) : null;
	}

	public IPath getCodegenToolLocation() {
		return path("CG_TOOL_ROOT");
	}

	public IPath getXDCToolLocation() {
		return path("XDC_CG_ROOT");
	}

	public IPath getXDCBuildConfigurationFile() {
		return path("RTSC_CONFIG_FILE");
	}

	public String getConfigurationScriptArguments() {
		return macro("RTSC_CONFIG_ARGS");
	}

	public String getXDCTarget() {
		return macro("RTSC_TARGET");
	}

	public String getXDCPlatform() {
		return macro("RTSC_PLATFORM");
	}

	public List<String> getXDCPath() {
		return list("XDCPATH");
	}

	public List<String> getJavaProperties() {
		return list("RTSC_JAVA_PROPERTIES");
	}
}
