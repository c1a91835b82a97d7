/*
 * Initializes XDC model preferences and project properties for the project that is active in the
 * workbench.
 */
package org.eclipse.rtsc.xdctools.ui;

import com.ti.common.ui.activeproject.ActiveProjectManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.rtsc.xdctools.model.IXDCProperties;

public class XDCProperties implements IXDCProperties {

	public void init() throws Exception {
		
		// With no active project this is null, and the manager's init throws
		// UnsupportedOperationException out of this method.
		IProject  project =ActiveProjectManager.INSTANCE.getActiveProject();
		// Initialize the properties for the active project.
		XDCPropertiesManager xdcPropMgr = new XDCPropertiesManager();
		xdcPropMgr.init(project);
		
	}
}
