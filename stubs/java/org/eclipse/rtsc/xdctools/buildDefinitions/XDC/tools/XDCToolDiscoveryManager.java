// Stand-in for the host's XDCToolDiscoveryManager: the installed XDCtools, found as the tool plug-ins
// (org.eclipse.rtsc.xdctools.product_*) that contribute product info, with their bundle versions and sites.
package org.eclipse.rtsc.xdctools.buildDefinitions.XDC.tools;

import com.ti.common.managedbuild.core.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.rtsc.project.core.extdiscovery.ExtensionSiteDiscoveryManager;
import org.eclipse.rtsc.xdctools.managedbuild.core.products.RTSCProductDescriptor;
import org.osgi.framework.Bundle;

public class XDCToolDiscoveryManager {
    private static List<RTSCProductDescriptor> tools() {
        List<RTSCProductDescriptor> tools = new ArrayList<RTSCProductDescriptor>();
        for (IExtension extension : Platform.getExtensionRegistry()
                .getExtensionPoint("org.eclipse.rtsc.xdctools.ui.productInfo").getExtensions()) {
            Bundle bundle = Platform.getBundle(extension.getContributor().getName());
            if (bundle != null && bundle.getSymbolicName().startsWith("org.eclipse.rtsc.xdctools.product_")) {
                File site = ExtensionSiteDiscoveryManager.INSTANCE.findContributingSite(bundle);
                tools.add(new RTSCProductDescriptor(Version.parse(bundle.getVersion().toString()),
                        new Path(site.getAbsolutePath())));
            }
        }
        Collections.sort(tools, (a, b) -> b.getVersion().compareTo(a.getVersion()));
        return tools;
    }

    /** The installed versions, the highest first. */
    public static List<Version> getToolVersions() {
        List<Version> versions = new ArrayList<Version>();
        for (RTSCProductDescriptor tool : tools()) {
            versions.add(tool.getVersion());
        }
        return versions;
    }

    /** Null when none is installed. */
    public static String getHighestAvailableVersion() {
        List<Version> versions = getToolVersions();
        return versions.isEmpty() ? null : versions.get(0).toString();
    }

    /** Null for a version that is not installed, or none. */
    public static RTSCProductDescriptor getTool(String version) {
        for (RTSCProductDescriptor tool : tools()) {
            if (version != null && tool.getVersion().equals(Version.parse(version))) {
                return tool;
            }
        }
        return null;
    }
}
