// Stand-in for the host's IRTSCUtilsServer2: the utils server with package lookup and reset.
package org.eclipse.rtsc.xdctools.managedbuild.core;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public interface IRTSCUtilsServer2 extends IRTSCUtilsServer {
    boolean isPackageAvailable(String packageName, IPath product, List<IPath> userPackageRepos) throws IOException;

    void reset();
}
