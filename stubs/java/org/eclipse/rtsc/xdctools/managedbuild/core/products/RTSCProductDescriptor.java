// Stand-in for the host's RTSCProductDescriptor: an installed XDCtools version and its location.
package org.eclipse.rtsc.xdctools.managedbuild.core.products;

import com.ti.common.managedbuild.core.Version;

import org.eclipse.core.runtime.IPath;

public class RTSCProductDescriptor {
    private final Version version;
    private final IPath location;

    public RTSCProductDescriptor(Version version, IPath location) {
        this.version = version;
        this.location = location;
    }

    public Version getVersion() {
        return version;
    }

    public IPath getLocation() {
        return location;
    }
}
