// Stand-in for CDT's ManagedBuildManager: a project's build settings, kept in its .cdtbuild file as
// properties ("configurations=Debug,Release" and "<configuration>.<macro>=value").
package org.eclipse.cdt.managedbuilder.core;

import java.io.File;

import org.eclipse.core.resources.IProject;

public class ManagedBuildManager {
    /** Null for a project without .cdtbuild. */
    public static IManagedBuildInfo getBuildInfo(IProject project) {
        if (project.getLocation() == null) {
            return null;
        }
        File file = project.getLocation().append(".cdtbuild").toFile();
        return file.isFile() ? new IManagedBuildInfo(file) : null;
    }
}
