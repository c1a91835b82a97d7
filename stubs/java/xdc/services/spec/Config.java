// Stand-in for a config declaration of XDCtools' spec model: name, type signature and the initializer
// parsed by Rhino.
package xdc.services.spec;

import org.mozilla.javascript.ast.AstNode;

public class Config {
    private final String name;
    private final String typeSig;
    private final AstNode init;
    private final boolean override;

    public Config(String name, String typeSig, AstNode init, boolean override) {
        this.name = name;
        this.typeSig = typeSig;
        this.init = init;
        this.override = override;
    }

    public String getName() {
        return name;
    }

    /** Null for an override, which keeps the type of the config it overrides. */
    public String getTypeSig() {
        return typeSig;
    }

    public AstNode getInit() {
        return init;
    }

    public boolean isOverride() {
        return override;
    }
}
