// Stand-in for the host's IRTSCUtilsServer: what the host asks of the utils server.
package org.eclipse.rtsc.xdctools.managedbuild.core;

import com.ti.common.core.ICommonTypes;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IRTSCUtilsServer {
    void init();

    String getRTSCProductName(IPath product) throws IOException;

    String getRTSCProductVersion(IPath product) throws IOException;

    List<IPath> getRTSCPackageRepositories(IPath product) throws IOException;

    List<String> getRTSCPlatforms(IPath product, List<IPath> packagePaths) throws IOException;

    List<String> getRTSCPlatforms(IPath product, String target, List<IPath> packagePaths,
            IProgressMonitor monitor) throws IOException;

    String getDefaultRTSCPlatform(IPath product, List<IPath> packagePaths, String target);

    List<String> getRTSCBuildProfiles(IPath product, List<IPath> packagePaths, String target);

    String getRtscTarget(ICommonTypes.DeviceFamily family, ICommonTypes.DeviceVariant variant,
            ICommonTypes.ToolChain tchain, ICommonTypes.Endianness endian, boolean supportElf);

    String getRtscTarget(ICommonTypes.DeviceFamily family, String deviceName,
            ICommonTypes.ToolChain tchain, ICommonTypes.Endianness endian, boolean supportElf);
}
