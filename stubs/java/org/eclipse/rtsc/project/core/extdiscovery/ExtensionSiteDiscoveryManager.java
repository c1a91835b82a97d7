// Stand-in for the host's ExtensionSiteDiscoveryManager: the product install (site) that a bundle of
// <site>/eclipse/plugins/ comes from.
package org.eclipse.rtsc.project.core.extdiscovery;

import java.io.File;

import org.osgi.framework.Bundle;

public class ExtensionSiteDiscoveryManager {
    public static final ExtensionSiteDiscoveryManager INSTANCE = new ExtensionSiteDiscoveryManager();

    /** Null for a bundle that is not in a product install. */
    public File findContributingSite(Bundle bundle) {
        File dir = new File(bundle.getLocation().replaceFirst("^reference:", "").replaceFirst("^file:", ""));
        File plugins = dir.getAbsoluteFile().getParentFile();
        if (plugins == null || !plugins.getName().equals("plugins")
                || !plugins.getParentFile().getName().equals("eclipse")) {
            return null;
        }
        return plugins.getParentFile().getParentFile();
    }
}
