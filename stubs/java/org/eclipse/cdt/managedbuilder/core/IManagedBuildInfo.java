// Stand-in for CDT's IManagedBuildInfo: the .cdtbuild file of a project.
package org.eclipse.cdt.managedbuilder.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A class here, though CDT's IManagedBuildInfo is an interface; it keeps settings as Java
 * properties.
 */
public class IManagedBuildInfo {
    private final File file;
    final Properties settings = new Properties();

    IManagedBuildInfo(File file) {
        this.file = file;
        try (InputStream in = new FileInputStream(file)) {
            settings.load(in);
        } catch (IOException e) {
            // an unreadable file has no settings
        }
    }

    void save() {
        try (OutputStream out = new FileOutputStream(file)) {
            settings.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public IManagedProject getManagedProject() {
        return new IManagedProject(this);
    }
}
