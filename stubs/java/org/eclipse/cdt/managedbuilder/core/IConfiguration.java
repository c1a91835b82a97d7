// Stand-in for CDT's IConfiguration: a build configuration (the legacy kind, without configuration data).
package org.eclipse.cdt.managedbuilder.core;

public class IConfiguration {
    final IManagedBuildInfo info;
    final String name;

    IConfiguration(IManagedBuildInfo info, String name) {
        this.info = info;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public IToolChain getToolChain() {
        return new IToolChain(this);
    }
}
