// Stand-in for the host's IExeUpdateJob: what the config editor runs to bring a configuration up to date.
package org.eclipse.rtsc.xdctools.model;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IExeUpdateJob {
    /** Runs the XDC tool of this XDC root with this XDC path; the status tells of its failure. */
    IStatus run(String xdcRoot, String xdcPath, IProgressMonitor monitor);
}
