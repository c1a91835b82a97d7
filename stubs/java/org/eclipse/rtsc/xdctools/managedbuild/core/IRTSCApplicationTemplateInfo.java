// Stand-in for the host's IRTSCApplicationTemplateInfo.
package org.eclipse.rtsc.xdctools.managedbuild.core;

public interface IRTSCApplicationTemplateInfo {
}
