// Stand-in for org.eclipse.ui.PlatformUI: the one workbench.
package org.eclipse.ui;

public final class PlatformUI {
    private static final IWorkbench WORKBENCH = new IWorkbench();

    private PlatformUI() {
    }

    public static IWorkbench getWorkbench() {
        return WORKBENCH;
    }
}
