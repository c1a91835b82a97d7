// Stand-in for org.eclipse.core.runtime.Platform, whose real one needs a started OSGi platform: hands on to
// the real extension registry, the real AdapterManager and the bundles of the Equinox framework it is given.
package org.eclipse.core.runtime;

import org.eclipse.core.internal.adapter.AdapterManagerListener;
import org.eclipse.core.internal.runtime.AdapterManager;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public final class Platform {
    private static BundleContext bundles;

    private Platform() {
    }

    /** The host's start: the bundles that getBundle finds, and the adapters of the registry's plug-ins. */
    public static void start(BundleContext context) {
        bundles = context;
        new AdapterManagerListener();
    }

    public static IExtensionRegistry getExtensionRegistry() {
        return RegistryFactory.getRegistry();
    }

    public static IAdapterManager getAdapterManager() {
        return AdapterManager.getDefault();
    }

    /** The installed bundle of this symbolic name with the highest version, or null. */
    public static Bundle getBundle(String symbolicName) {
        Bundle found = null;
        for (Bundle bundle : bundles.getBundles()) {
            if (symbolicName.equals(bundle.getSymbolicName())
                    && (found == null || bundle.getVersion().compareTo(found.getVersion()) > 0)) {
                found = bundle;
            }
        }
        return found;
    }
}
