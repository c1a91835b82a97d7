// Stand-in for the vendor's ActiveProjectManager: the IDE's active project.
package com.ti.common.ui.activeproject;

import org.eclipse.core.resources.IProject;

public class ActiveProjectManager {
    public static final ActiveProjectManager INSTANCE = new ActiveProjectManager();
    private IProject activeProject;

    public IProject getActiveProject() {
        return activeProject;
    }

    public void setActiveProject(IProject project) {
        activeProject = project;
    }
}
