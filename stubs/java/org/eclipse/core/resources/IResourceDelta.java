// Stand-in for org.eclipse.core.resources.IResourceDelta: a changed resource and its changed children.
package org.eclipse.core.resources;

public class IResourceDelta {
    private final IResource resource;
    private final IResourceDelta[] children;

    IResourceDelta(IResource resource, IResourceDelta... children) {
        this.resource = resource;
        this.children = children;
    }

    public IResource getResource() {
        return resource;
    }

    public IResourceDelta[] getAffectedChildren() {
        return children;
    }
}
