// Stand-in for XDCtools' xdc.services.spec.BrowserSession: finds packages along the XDC path and reads
// their .xdc spec files (see Pkg and Unit).
package xdc.services.spec;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import xdc.services.global.Env;

public class BrowserSession {
    private final Env env;
    private final Map<String, Pkg> pkgs = new HashMap<String, Pkg>();

    public BrowserSession(Env env) {
        this.env = env;
    }

    public Env getEnv() {
        return env;
    }

    /** The first package of this name along the path, or null. */
    public Pkg findPkg(String name) {
        if (!pkgs.containsKey(name)) {
            Pkg found = null;
            for (String repo : env.getPath()) {
                File dir = new File(repo, name.replace('.', File.separatorChar));
                if (new File(dir, "package.xdc").isFile()) {
                    found = new Pkg(this, dir);
                    break;
                }
            }
            pkgs.put(name, found);
        }
        return pkgs.get(name);
    }

    /** The module or interface of this qualified name, or null. */
    public Unit findUnit(String qualName) {
        int dot = qualName.lastIndexOf('.');
        Pkg pkg = dot > 0 ? findPkg(qualName.substring(0, dot)) : null;
        return pkg != null ? pkg.getChild(qualName.substring(dot + 1)) : null;
    }

    /** Canonical package directory to package name, for every package in the path's repositories. */
    public Map<String, String> scanDirectories() {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (String repo : env.getPath()) {
            scan(new File(repo), result);
        }
        return result;
    }

    /** Package name to repository, for every package in the path's repositories; the first one wins. */
    public Map<String, String> scanRepositories() {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (String repo : env.getPath()) {
            Map<String, String> dirs = new LinkedHashMap<String, String>();
            scan(new File(repo), dirs);
            for (String name : dirs.values()) {
                if (!result.containsKey(name)) {
                    result.put(name, repo);
                }
            }
        }
        return result;
    }

    private void scan(File dir, Map<String, String> result) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        if (new File(dir, "package.xdc").isFile()) {
            try {
                result.put(dir.getCanonicalPath(), Pkg.readName(new File(dir, "package.xdc")));
            } catch (IOException e) {
                // an unreadable spec is no package
            }
        }
        for (File child : children) {
            if (child.isDirectory()) {
                scan(child, result);
            }
        }
    }
}
