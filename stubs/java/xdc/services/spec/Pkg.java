// Stand-in for XDCtools' xdc.services.spec.Pkg: a package read from its package.xdc
// ("package a.b { module M; interface I; }").
package xdc.services.spec;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes only the package name and its module and interface names from package.xdc, by regular
 * expression after comments are stripped; other declarations in the file are not read, and an
 * unreadable file gives a package with an empty name and no units.
 */
public class Pkg {
    private static final Pattern PACKAGE = Pattern.compile("package\\s+([\\w.]+)[^{]*\\{(.*)\\}", Pattern.DOTALL);
    private static final Pattern UNIT = Pattern.compile("\\b(module|interface)\\s+(\\w+)\\s*;");

    private final String name;
    private final File dir;
    private final List<Unit> children = new ArrayList<Unit>();

    Pkg(BrowserSession session, File dir) {
        this.dir = dir;
        String text = "";
        try {
            text = read(new File(dir, "package.xdc"));
        } catch (IOException e) {
            // an unreadable spec gives an empty package
        }
        Matcher m = PACKAGE.matcher(text);
        name = m.find() ? m.group(1) : "";
        Matcher u = UNIT.matcher(m.find(0) ? m.group(2) : "");
        while (u.find()) {
            children.add(new Unit(session, this, u.group(2), u.group(1).equals("interface"),
                    new File(dir, u.group(2) + ".xdc")));
        }
    }

    static String read(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        return text.replaceAll("(?s)/\\*.*?\\*/", " ").replaceAll("(?m)//.*$", "");
    }

    static String readName(File spec) throws IOException {
        Matcher m = PACKAGE.matcher(read(spec));
        return m.find() ? m.group(1) : null;
    }

    public String getPkgName() {
        return name;
    }

    public String getBaseDir() {
        return dir.getPath() + File.separator;
    }

    public List<Unit> getChildren() {
        return children;
    }

    Unit getChild(String unitName) {
        for (Unit unit : children) {
            if (unit.getName().equals(unitName)) {
                return unit;
            }
        }
        return null;
    }
}
