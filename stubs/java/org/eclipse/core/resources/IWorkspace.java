// Stand-in for org.eclipse.core.resources.IWorkspace: its root folder and its resource change listeners.
package org.eclipse.core.resources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IWorkspace {
    private IWorkspaceRoot root;
    private final List<IResourceChangeListener> listeners = new ArrayList<IResourceChangeListener>();

    IWorkspace(File folder) {
        root = new IWorkspaceRoot(folder);
    }

    /** Opens another folder; the listeners stay. */
    void open(File folder) {
        root = new IWorkspaceRoot(folder);
    }

    public IWorkspaceRoot getRoot() {
        return root;
    }

    public void addResourceChangeListener(IResourceChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Tells the listeners that a resource changed, with a delta from its project down to it; for a
     * project, every file and folder at its top is in the delta too.
     */
    public void changed(IResource resource) {
        IProject project = resource.getProject();
        List<IResourceDelta> children = new ArrayList<IResourceDelta>();
        if (resource == project) {
            String[] names = project.location.toFile().list();
            for (String name : names != null ? names : new String[0]) {
                children.add(new IResourceDelta(new File(project.location.toFile(), name).isDirectory()
                        ? project.getFolder(name) : project.getFile(name)));
            }
        } else {
            children.add(new IResourceDelta(resource));
        }
        IResourceChangeEvent event = new IResourceChangeEvent(new IResourceDelta(project,
                children.toArray(new IResourceDelta[0])));
        for (IResourceChangeListener listener : new ArrayList<IResourceChangeListener>(listeners)) {
            listener.resourceChanged(event);
        }
    }
}
