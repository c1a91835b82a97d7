// Stand-in for org.eclipse.core.resources.IProject: a sub-folder of the workspace folder; natures come from
// its .project file, session properties are kept in memory.
package org.eclipse.core.resources;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;

/**
 * A class here, though Eclipse's IProject is an interface.
 */
public class IProject extends IResource {
    private final String name;
    final IPath location;
    private boolean open = true;
    private final Map<QualifiedName, Object> sessionProperties = new HashMap<QualifiedName, Object>();

    IProject(String name, IPath location) {
        super(null, "");
        this.name = name;
        this.location = location;
    }

    public IProject getProject() {
        return this;
    }

    public String getName() {
        return name;
    }

    public IPath getLocation() {
        return open ? location : null;
    }

    public IFile getFile(String path) {
        return new IFile(this, path);
    }

    public IFolder getFolder(String path) {
        return new IFolder(this, path);
    }

    /**
     * Neither session property accessor checks that the project is open, whereas Eclipse's throw a
     * CoreException for a closed project.
     */
    public Object getSessionProperty(QualifiedName key) {
        return sessionProperties.get(key);
    }

    public void setSessionProperty(QualifiedName key, Object value) {
        sessionProperties.put(key, value);
    }

    public IProjectDescription getDescription() throws CoreException {
        if (!open) {
            throw new CoreException(new Status(Status.ERROR, "org.eclipse.core.resources", 372,
                    "Project " + name + " is not open", null));
        }
        try {
            return new IProjectDescription(new String(Files.readAllBytes(location.append(".project")
                    .toFile().toPath()), "UTF-8"));
        } catch (IOException e) {
            return new IProjectDescription("");
        }
    }

    /** Closes the project and tells the workspace's listeners, as the IDE does. */
    public void close() {
        // Takes no progress monitor, unlike Eclipse's close(IProgressMonitor).
        open = false;
        ResourcesPlugin.getWorkspace().changed(this);
    }
}
