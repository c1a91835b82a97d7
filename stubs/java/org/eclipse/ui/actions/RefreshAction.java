// Stand-in for org.eclipse.ui.actions.RefreshAction: the stand-in workspace reads the disk, so a refresh
// has nothing to do.
package org.eclipse.ui.actions;

import org.eclipse.swt.widgets.Shell;

public class RefreshAction {
    public RefreshAction(Shell shell) {
    }

    public void refreshAll() {
    }
}
