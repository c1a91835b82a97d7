// Stand-in for CDT's IManagedProject: the build configurations of a project.
package org.eclipse.cdt.managedbuilder.core;

/**
 * A class here, while CDT's IManagedProject is an interface.
 */
public class IManagedProject {
    private final IManagedBuildInfo info;

    IManagedProject(IManagedBuildInfo info) {
        this.info = info;
    }

    public IConfiguration[] getConfigurations() {
        String[] names = info.settings.getProperty("configurations", "Default").split(",");
        IConfiguration[] configurations = new IConfiguration[names.length];
        for (int i = 0; i < names.length; i++) {
            configurations[i] = new IConfiguration(info, names[i].trim());
        }
        return configurations;
    }
}
