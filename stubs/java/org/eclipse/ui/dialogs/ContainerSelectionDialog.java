// Stand-in for org.eclipse.ui.dialogs.ContainerSelectionDialog: a plain JFace dialog listing the
// workspace's projects and their folders; its result is the chosen one's full path.
package org.eclipse.ui.dialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Builds a flat single-selection list of each project and its subfolders, read from disk when the
 * dialog is constructed and skipping names that start with a dot; allowNew is ignored here, unlike
 * the platform dialog, which then offers a field for typing a new folder name.
 */
public class ContainerSelectionDialog extends Dialog {
    private final String message;
    private final List<IPath> containers = new ArrayList<IPath>();
    private org.eclipse.swt.widgets.List list;
    private Object[] result;

    public ContainerSelectionDialog(Shell parent, IWorkspaceRoot root, boolean allowNew, String message) {
        super(parent);
        this.message = message;
        for (IProject project : root.getProjects()) {
            addFolders(project.getFullPath(), project.getLocation().toFile());
        }
    }

    private void addFolders(IPath path, File dir) {
        containers.add(path);
        File[] children = dir.listFiles(File::isDirectory);
        for (File child : children != null ? children : new File[0]) {
            if (!child.getName().startsWith(".")) {
                addFolders(path.append(child.getName()), child);
            }
        }
    }

    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText(message);
        list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        list.setLayoutData(new GridData(300, 200));
        for (IPath path : containers) {
            list.add(path.toString());
        }
        return area;
    }

    protected void okPressed() {
        int index = list.getSelectionIndex();
        result = index >= 0 ? new Object[] { containers.get(index) } : new Object[0];
        super.okPressed();
    }

    public Object[] getResult() {
        return result;
    }
}
