// Stand-in for CDT's IToolChain: the build macros of a configuration; it is its own macro supplier and
// offers the legacy user-defined macros (getUserDefinedMacros().createMacro(name, type, value)).
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;

public class IToolChain {
    private final IConfiguration configuration;

    IToolChain(IConfiguration configuration) {
        this.configuration = configuration;
    }

    public IToolChain getBuildMacroSupplier() {
        return this;
    }

    /** Null when the configuration has no such macro. */
    public IBuildMacro getMacro(String name, IConfiguration config, Object provider) {
        String value = config.info.settings.getProperty(config.name + "." + name);
        return value != null ? new IBuildMacro(value) : null;
    }

    public IToolChain getUserDefinedMacros() {
        return this;
    }

    public void createMacro(String name, int type, String value) {
        configuration.info.settings.setProperty(configuration.name + "." + name, value);
        configuration.info.save();
    }
}
