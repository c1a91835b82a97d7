/*
 * Builds the newest server class that loads, falling back from RTSCUtilsServer3 to
 * RTSCUtilsServer2 to RTSCUtilsServer when a class definition is missing at runtime.
 */
package org.eclipse.rtsc.xdctools.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExecutableExtensionFactory;

public class RTSCUtilsServerFactory implements IExecutableExtensionFactory {
    
    public Object create() throws CoreException {
        try {
            return new RTSCUtilsServer3();
        } catch (NoClassDefFoundError t) {
            try {
                return new RTSCUtilsServer2();
            } catch (NoClassDefFoundError e) {
                return new RTSCUtilsServer();
            }

        }
    }
}
