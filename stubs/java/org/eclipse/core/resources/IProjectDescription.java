// Stand-in for org.eclipse.core.resources.IProjectDescription: the natures of a .project file.
package org.eclipse.core.resources;

public class IProjectDescription {
    private final String projectFile;

    IProjectDescription(String projectFile) {
        this.projectFile = projectFile;
    }

    public boolean hasNature(String natureId) {
        return projectFile.contains("<nature>" + natureId + "</nature>");
    }
}
