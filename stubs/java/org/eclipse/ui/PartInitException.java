// Stand-in for org.eclipse.ui.PartInitException: an editor that cannot open.
package org.eclipse.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

public class PartInitException extends CoreException {
    private static final long serialVersionUID = 1L;

    public PartInitException(String message) {
        super(new Status(Status.ERROR, "org.eclipse.ui", message));
    }
}
