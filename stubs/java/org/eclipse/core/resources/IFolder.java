// Stand-in for org.eclipse.core.resources.IFolder.
package org.eclipse.core.resources;

/**
 * A class here; Eclipse's IFolder is an interface.
 */
public class IFolder extends IResource {
    IFolder(IProject project, String relative) {
        super(project, relative);
    }
}
