// Stand-in for org.eclipse.core.resources.IFile.
package org.eclipse.core.resources;

/**
 * A class here; Eclipse's IFile is an interface.
 */
public class IFile extends IResource {
    IFile(IProject project, String relative) {
        super(project, relative);
    }
}
