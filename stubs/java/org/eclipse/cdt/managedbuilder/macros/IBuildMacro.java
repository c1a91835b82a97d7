// Stand-in for CDT's IBuildMacro.
package org.eclipse.cdt.managedbuilder.macros;

public class IBuildMacro {
    private final String name;
    private final String value;

    public IBuildMacro(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getStringValue() {
        return value;
    }
}
