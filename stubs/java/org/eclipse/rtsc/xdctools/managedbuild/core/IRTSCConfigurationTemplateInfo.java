// Stand-in for the host's IRTSCConfigurationTemplateInfo.
package org.eclipse.rtsc.xdctools.managedbuild.core;

public interface IRTSCConfigurationTemplateInfo {
}
