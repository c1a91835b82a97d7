// Stand-in for the host's IRTSCUtilsServer3: target lookup by device name, variant and extra info.
package org.eclipse.rtsc.xdctools.managedbuild.core;

import com.ti.common.core.ICommonTypes;

import java.util.Map;

public interface IRTSCUtilsServer3 extends IRTSCUtilsServer2 {
    String getRtscTarget(ICommonTypes.DeviceFamily deviceFamily, ICommonTypes.DeviceVariant deviceVariant,
            String deviceName, Map<String, String> extraInfo, ICommonTypes.ToolChain toolChain,
            ICommonTypes.Endianness endianness, boolean isElf);
}
