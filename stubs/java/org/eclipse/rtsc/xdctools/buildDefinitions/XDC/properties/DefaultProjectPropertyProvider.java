// Stand-in for the host's DefaultProjectPropertyProvider: a project without XDC settings; also the adapter
// factory (declared in the host's plugin.xml) that hands it out for every project.
package org.eclipse.rtsc.xdctools.buildDefinitions.XDC.properties;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IPath;

public class DefaultProjectPropertyProvider implements IProjectPropertyProvider, IAdapterFactory {
    public void init(IProject project) {
    }

    public IPath getCodegenToolLocation() {
        return null;
    }

    public IPath getXDCToolLocation() {
        return null;
    }

    public IPath getXDCBuildConfigurationFile() {
        return null;
    }

    public String getConfigurationScriptArguments() {
        return null;
    }

    public String getXDCTarget() {
        return null;
    }

    public String getXDCPlatform() {
        return null;
    }

    public List<String> getXDCPath() {
        return null;
    }

    public List<String> getJavaProperties() {
        return null;
    }

    public <T> T getAdapter(Object adaptable, Class<T> adapterType) {
        return adapterType.cast(new DefaultProjectPropertyProvider());
    }

    public Class<?>[] getAdapterList() {
        return new Class<?>[] { IProjectPropertyProvider.class };
    }
}
