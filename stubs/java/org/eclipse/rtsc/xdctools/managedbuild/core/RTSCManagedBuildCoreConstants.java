// Stand-in for the host's RTSCManagedBuildCoreConstants: output type ids of RTSC projects.
package org.eclipse.rtsc.xdctools.managedbuild.core;

public interface RTSCManagedBuildCoreConstants {
    String OUTPUT_TYPE__RTSC_APPLICATION = "org.eclipse.rtsc.xdctools.outputType.rtscApplication";
    String OUTPUT_TYPE__BIOS5_APPLICATION = "org.eclipse.rtsc.xdctools.outputType.bios5Application";
}
