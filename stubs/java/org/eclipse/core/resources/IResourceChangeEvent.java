// Stand-in for org.eclipse.core.resources.IResourceChangeEvent.
package org.eclipse.core.resources;

/**
 * A class holding only a delta; Eclipse's is an interface that also reports a type.
 */
public class IResourceChangeEvent {
    private final IResourceDelta delta;

    IResourceChangeEvent(IResourceDelta delta) {
        this.delta = delta;
    }

    public IResourceDelta getDelta() {
        return delta;
    }
}
