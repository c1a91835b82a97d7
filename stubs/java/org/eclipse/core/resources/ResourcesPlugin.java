// Stand-in for org.eclipse.core.resources.ResourcesPlugin: the workspace of this run.
package org.eclipse.core.resources;

import java.io.File;

public final class ResourcesPlugin {
    private static IWorkspace workspace;

    private ResourcesPlugin() {
    }

    /** The host's start: opens the workspace folder. */
    public static void open(File folder) {
        if (workspace == null) {
            workspace = new IWorkspace(folder);
        } else {
            workspace.open(folder);
        }
    }

    public static IWorkspace getWorkspace() {
        return workspace;
    }
}
