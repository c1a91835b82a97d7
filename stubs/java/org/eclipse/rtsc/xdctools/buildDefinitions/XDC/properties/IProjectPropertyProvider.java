// Stand-in for the host's IProjectPropertyProvider: the XDC settings of a project.
package org.eclipse.rtsc.xdctools.buildDefinitions.XDC.properties;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public interface IProjectPropertyProvider {
    void init(IProject project) throws Exception;

    IPath getCodegenToolLocation();

    IPath getXDCToolLocation();

    IPath getXDCBuildConfigurationFile();

    String getConfigurationScriptArguments();

    String getXDCTarget();

    String getXDCPlatform();

    List<String> getXDCPath();

    List<String> getJavaProperties();
}
