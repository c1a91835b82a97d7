// Stand-in for org.eclipse.core.resources.IResource: a file or folder of a workspace that is a folder on disk.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public abstract class IResource implements IAdaptable {
    final IProject project;
    final String relative;

    IResource(IProject project, String relative) {
        this.project = project;
        this.relative = relative;
    }

    public IProject getProject() {
        return project;
    }

    /** The project-relative path, "" for the project itself. */
    IPath relativePath() {
        return new Path(relative);
    }

    public String getName() {
        return relativePath().lastSegment();
    }

    public IPath getFullPath() {
        return new Path("/" + getProject().getName()).append(relative);
    }

    /** Null while the project is closed. */
    public IPath getLocation() {
        IPath root = getProject().getLocation();
        return root == null ? null : root.append(relative);
    }

    public boolean exists() {
        IPath location = getLocation();
        return location != null && location.toFile().exists();
    }

    /** As the IDE's resources do: the adapter manager's answer, this resource when it is one. */
    public <T> T getAdapter(Class<T> adapter) {
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }

    /** The name, as the IDE's tree shows it. */
    public String toString() {
        return getName();
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((IResource) o).getFullPath().equals(getFullPath());
    }

    public int hashCode() {
        return getFullPath().hashCode();
    }
}
