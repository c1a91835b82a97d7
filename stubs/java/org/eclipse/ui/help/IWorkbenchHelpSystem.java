// Stand-in for org.eclipse.ui.help.IWorkbenchHelpSystem: remembers a control's help context id.
package org.eclipse.ui.help;

import org.eclipse.swt.widgets.Control;

public class IWorkbenchHelpSystem {
    public void setHelp(Control control, String contextId) {
        control.setData("org.eclipse.ui.help", contextId);
    }
}
