// Stand-in for org.eclipse.ui.IEditorSite: the workbench part that holds an editor.
package org.eclipse.ui;

import org.eclipse.swt.widgets.Shell;

public interface IEditorSite {
    Shell getShell();
}
