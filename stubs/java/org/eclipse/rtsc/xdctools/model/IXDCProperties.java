// Stand-in for the host's IXDCProperties: a contribution that sets up the XDC properties of the active project.
package org.eclipse.rtsc.xdctools.model;

public interface IXDCProperties {
    void init() throws Exception;
}
