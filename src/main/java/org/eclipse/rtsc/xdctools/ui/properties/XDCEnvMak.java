/*
 * Reads an environment makefile, collects its KEY = value lines into a map, then takes a package
 * root from the last PKGPATH entry. init() must run before get, expand or getPkgRoot, because the
 * map is only created there. Paths are expanded by putting that root in place of each '^' and are
 * resolved against the makefile's directory.
 */
package org.eclipse.rtsc.xdctools.ui.properties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Parses and provides the KEY = value assignments of an XDC environment makefile.
 */
public class XDCEnvMak {

    XDCEnvMak(String path) {
        file = new File(path);
        pkgDir = file.getParentFile();
    }

    public void init() throws IOException {
        map = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // The optional first word lets a line such as "export KEY = v" match. Keys may hold
            // only uppercase letters and underscores, and a later line replaces an earlier one
            // with the same key.
            Pattern pattern = Pattern.compile("\\s*(?:\\S+\\s+)?([_A-Z]+)\\s*=\\s*(.*)");
            while(reader.ready()) {
                Matcher matcher = pattern.matcher(reader.readLine());
                if(matcher.matches()) {
                    map.put(matcher.group(1), matcher.group(2));
                }
            }
        }
        initDirs();
    }

    private void initDirs() throws IOException {
        pkgRoot = null;
        // A missing PKGPATH gives "" and a single empty token, which fails the check below and
        // leaves pkgRoot null.
        String[] lastTokens = get("PKGPATH").split(";");
        if(lastTokens.length == 0) {
            return;
        }
        String lastToken = lastTokens[lastTokens.length - 1];
        // Only a token made of dots and slashes, such as "../..", becomes the root, resolved
        // against pkgDir.
        if(!lastToken.matches("[\\.\\\\/]+")) {
            return;
        }
        pkgRoot = new File(pkgDir, lastToken).getCanonicalFile();
    }

    public File getFile() {
        return file;
    }

    public File getPkgDir() {
        return pkgDir;
    }

    public String get(String key) {
        String value = map.get(key);
        return value != null ? value : "";
    }

    public File pathToFile(String path) {
        String expanded = expand(path);
        File file = new File(expanded);
        // A relative result such as "src" becomes pkgDir/src.
        if(!file.isAbsolute()) {
            file = new File(pkgDir, expanded);
        }
        return file;
    }

    public File getPkgRoot() {
        return pkgRoot;
    }

    /**
     * Without a pkgRoot the path is kept as it is. quoteReplacement keeps '\' and '$' in the root
     * literal.
     */
    public String expand(String path) {
        return pkgRoot == null ? path : path.replaceAll("\\^", Matcher.quoteReplacement(pkgRoot.toString()));
    }

    File file;
    File pkgDir;
    File pkgRoot;
    HashMap<String, String> map;
}
