// Stand-in for org.eclipse.ui.IWorkbench: the IDE's display and help system.
package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class IWorkbench {
    private final IWorkbenchHelpSystem help = new IWorkbenchHelpSystem();

    public Display getDisplay() {
        return Display.getDefault();
    }

    public IWorkbenchHelpSystem getHelpSystem() {
        return help;
    }
}
