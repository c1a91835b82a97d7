// Stand-in for org.eclipse.core.resources.IResourceChangeListener.
package org.eclipse.core.resources;

/**
 * Eclipse's real interface extends java.util.EventListener; this stub does not.
 */
public interface IResourceChangeListener {
    void resourceChanged(IResourceChangeEvent event);
}
