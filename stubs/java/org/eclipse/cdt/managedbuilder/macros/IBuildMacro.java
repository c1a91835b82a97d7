// Stand-in for CDT's IBuildMacro.
package org.eclipse.cdt.managedbuilder.macros;

/**
 * A class here; CDT's IBuildMacro is an interface.
 */
public class IBuildMacro {
    private final String value;

    public IBuildMacro(String value) {
        this.value = value;
    }

    public String getStringValue() {
        return value;
    }
}
