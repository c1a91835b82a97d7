// Stand-in for org.eclipse.core.resources.IWorkspaceRoot: the workspace folder; each sub-folder a project.
package org.eclipse.core.resources;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class IWorkspaceRoot {
    private final File folder;
    private final Map<String, IProject> projects = new HashMap<String, IProject>();

    IWorkspaceRoot(File folder) {
        this.folder = folder;
    }

    public IPath getLocation() {
        return new Path(folder.getAbsolutePath());
    }

    /** The project of this name, made once; its folder need not exist. */
    public IProject getProject(String name) {
        IProject project = projects.get(name);
        if (project == null) {
            project = new IProject(name, getLocation().append(name));
            projects.put(name, project);
        }
        return project;
    }

    /** The projects, by name: every sub-folder that is not hidden. */
    public IProject[] getProjects() {
        Map<String, IProject> result = new TreeMap<String, IProject>();
        File[] dirs = folder.listFiles(File::isDirectory);
        for (File dir : dirs != null ? dirs : new File[0]) {
            if (!dir.getName().startsWith(".")) {
                result.put(dir.getName(), getProject(dir.getName()));
            }
        }
        return result.values().toArray(new IProject[0]);
    }
}
