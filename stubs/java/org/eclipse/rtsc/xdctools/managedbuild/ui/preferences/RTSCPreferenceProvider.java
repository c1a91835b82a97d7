// Stand-in for the host's RTSCPreferenceProvider: the XDC preferences (XDCROOT, XDCPATH) in a JFace
// preference store; XDCROOT defaults to the highest installed XDCtools.
package org.eclipse.rtsc.xdctools.managedbuild.ui.preferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.rtsc.xdctools.buildDefinitions.XDC.tools.XDCToolDiscoveryManager;
import org.eclipse.rtsc.xdctools.managedbuild.core.products.RTSCProductDescriptor;

public class RTSCPreferenceProvider {
    public static final RTSCPreferenceProvider INSTANCE = new RTSCPreferenceProvider();
    private final PreferenceStore store = new PreferenceStore();

    public PreferenceStore getPreferenceStore() {
        return store;
    }

    public IPath getXDCToolLocation() {
        if (!store.getString("XDCROOT").isEmpty()) {
            return new Path(store.getString("XDCROOT"));
        }
        RTSCProductDescriptor tool = XDCToolDiscoveryManager.getTool(XDCToolDiscoveryManager.getHighestAvailableVersion());
        return tool != null ? tool.getLocation() : null;
    }

    public List<IPath> getXDCPath() {
        List<IPath> path = new ArrayList<IPath>();
        for (String entry : store.getString("XDCPATH").split(";")) {
            if (!entry.trim().isEmpty()) {
                path.add(new Path(entry.trim()));
            }
        }
        return path;
    }
}
