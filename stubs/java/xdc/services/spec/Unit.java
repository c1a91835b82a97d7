// Stand-in for XDCtools' xdc.services.spec.Unit: a module or interface read from its .xdc file
// ("[metaonly] module M inherits I { config T name = expr; override config name = expr; }").
package xdc.services.spec;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.ExpressionStatement;
import org.mozilla.javascript.ast.ParenthesizedExpression;

/**
 * Reads its own .xdc once, on the first getInherits or getConfigs call, by regular expression:
 * only the one inherits name and each config statement of the body, with the initializer parsed as
 * a Rhino expression; other members are not read, and an unreadable file or a body that does not
 * match leaves no configs and no base.
 */
public class Unit {
    private static final Pattern CONFIG = Pattern.compile(
            "(?s)(?:\\w+\\s*:\\s*)?(?:@\\w+\\s+|metaonly\\s+|readonly\\s+|final\\s+)*(override\\s+)?config\\s+([^=]*?)(\\w+)\\s*(\\[[^\\]]*\\])?\\s*(?:=(.*))?");

    private final BrowserSession session;
    private final Pkg pkg;
    private final String name;
    private final boolean inter;
    private final File spec;
    private String superName;
    private List<Config> configs;

    Unit(BrowserSession session, Pkg pkg, String name, boolean inter, File spec) {
        this.session = session;
        this.pkg = pkg;
        this.name = name;
        this.inter = inter;
        this.spec = spec;
    }

    public String getName() {
        return name;
    }

    public String getQualName() {
        return pkg.getPkgName() + "." + name;
    }

    public boolean isInter() {
        return inter;
    }

    /** The unit this one inherits from, resolved along the session's path; empty when none is found. */
    public List<Unit> getInherits() {
        parse();
        List<Unit> result = new ArrayList<Unit>();
        Unit base = superName != null ? session.findUnit(superName) : null;
        if (base != null) {
            result.add(base);
        }
        return result;
    }

    /** The configs declared in this unit's own body, overrides included. */
    public List<Config> getConfigs() {
        parse();
        return configs;
    }

    private void parse() {
        if (configs != null) {
            return;
        }
        configs = new ArrayList<Config>();
        String text;
        try {
            text = Pkg.read(spec);
        } catch (IOException e) {
            return;
        }
        Matcher m = Pattern.compile("\\b(?:module|interface)\\s+" + name
                + "(?:\\s+inherits\\s+([\\w.]+))?\\s*\\{(.*)\\}", Pattern.DOTALL).matcher(text);
        if (!m.find()) {
            return;
        }
        superName = m.group(1);
        for (String statement : statements(m.group(2))) {
            Matcher c = CONFIG.matcher(statement.trim());
            if (c.matches()) {
                String type = c.group(2).trim() + (c.group(4) != null ? c.group(4) : "");
                configs.add(new Config(c.group(3), c.group(1) != null && type.isEmpty() ? null : type,
                        c.group(5) != null ? expression(c.group(5)) : null, c.group(1) != null));
            }
        }
    }

    /** Splits a body at the semicolons that stand outside brackets and strings. */
    private static List<String> statements(String body) {
        List<String> result = new ArrayList<String>();
        int depth = 0;
        char quote = 0;
        int start = 0;
        for (int i = 0; i < body.length(); i++) {
            char ch = body.charAt(i);
            if (quote != 0) {
                if (ch == '\\') {
                    i++;
                } else if (ch == quote) {
                    quote = 0;
                }
            } else if (ch == '"' || ch == '\'') {
                quote = ch;
            } else if ("([{".indexOf(ch) >= 0) {
                depth++;
            } else if (")]}".indexOf(ch) >= 0) {
                depth--;
            } else if (ch == ';' && depth == 0) {
                result.add(body.substring(start, i));
                start = i + 1;
            }
        }
        return result;
    }

    private AstNode expression(String source) {
        CompilerEnvirons env = new CompilerEnvirons();
        env.setLanguageVersion(180);
        ExpressionStatement statement = (ExpressionStatement) new Parser(env)
                .parse("(" + source + ");", spec.getPath(), 1).getFirstChild();
        return ((ParenthesizedExpression) statement.getExpression()).getExpression();
    }
}
