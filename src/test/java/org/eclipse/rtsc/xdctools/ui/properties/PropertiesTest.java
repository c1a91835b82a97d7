/*
 * Tests how XDC project properties are read, cached and refreshed, against a fresh workspace from
 * Host and the installs xdctools_3_60 and bios_6_40. Each test reads settings through the
 * properties managers or a CCSConfigEditor, rewrites project files such as .cdtbuild or
 * xdcenv.mak, and checks what changes. Workspace change signals are followed by Host.drain(),
 * because the listeners' follow-up work runs from the display queue. The editor's refresh count,
 * closed flag and save status are what show whether a change reached it.
 */
package org.eclipse.rtsc.xdctools.ui.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.common.ui.activeproject.ActiveProjectManager;

import example.Host;
import example.XdcToolsHost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.managedbuild.ui.preferences.RTSCPreferenceProvider;
import org.eclipse.rtsc.xdctools.model.IXDCProperties;
import org.eclipse.rtsc.xdctools.model.ui.prefs.ModelPreferencesDelegate;
import org.eclipse.rtsc.xdctools.ui.CCSConfigEditor;
import org.eclipse.rtsc.xdctools.ui.XDCPropertiesManager;
import org.eclipse.rtsc.xdctools.ui.exe.ConfiguroExeUpdateJob;
import org.eclipse.rtsc.xdctools.ui.exe.RTSCBuildExeUpdateJob;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.junit.Before;
import org.junit.Test;

import xdc.services.global.XDCException;

public class PropertiesTest {
    private File workspace;
    private String xdctools;
    private String bios;

    @Before
    public void start() throws Exception {
        // Each test gets a new workspace, so files rewritten by earlier tests do not carry over.
        workspace = Host.workspace();
        xdctools = Host.installs("xdctools_3_60");
        bios = Host.installs("bios_6_40");
    }

    private static ModelPreferencesDelegate prefs(String project) throws Exception {
        XDCPropertiesManager manager = new XDCPropertiesManager();
        manager.init(Host.project(project));
        return manager.getModelPreferences();
    }

    private CCSConfigEditor open(String project, String file) throws Exception {
        CCSConfigEditor editor = (CCSConfigEditor) XdcToolsHost.contribution("org.eclipse.ui.editors",
                "org.eclipse.rtsc.xdctools.ui.CCSConfigEditor");
        // The lambda implements the input's single abstract method and supplies the project file.
        IFileEditorInput input = () -> Host.project(project).getFile(file);
        editor.init(null, input);
        return editor;
    }

    private void write(String relative, String text) throws Exception {
        // Paths are relative to the workspace folder, where each project has its own folder; the
        // file is overwritten, using the default charset.
        Files.write(new File(workspace, relative).toPath(), text.getBytes());
    }

    @Test
    public void modelPreferencesOfProjects() throws Exception {
        ModelPreferencesDelegate cdt = prefs("cdtapp");
        String config = workspace + "/cdtapp/.config/";
        assertEquals(xdctools, cdt.getXdcRoot());
        // The expected XDCPATH is ordered bios packages, then the temp config directory, then the
        // xdctools packages last.
        assertEquals(bios + "/packages;" + config + ";" + xdctools + "/packages", cdt.getXdcPath());
        assertEquals("true", cdt.getJavaProperties().get("xdc.cfg.check"));
        assertEquals("b=c", cdt.getJavaProperties().get("a"));
        assertEquals(config, cdt.getTempConfigDirLocation());
        assertEquals(xdctools, cdt.getModelDB().getProductXdcroot());
        assertTrue(cdt.isPackageView());
        assertTrue(cdt.isHideTempConfigDirLocation());
        // A second read of the same project returns the identical delegate, so the preferences are
        // cached per project.
        assertSame(cdt, prefs("cdtapp"));

        ModelPreferencesDelegate rtsc = prefs("rtscpkg");
        assertEquals(workspace.getCanonicalPath() + "/", rtsc.getTempConfigDirLocation());
        // For the package project, "rtscpkg/.." takes the config directory's place in the path.
        assertEquals(bios + "/packages;" + workspace + "/rtscpkg/..;" + xdctools + "/packages", rtsc.getXdcPath());
        assertFalse(rtsc.isHideTempConfigDirLocation());

        ModelPreferencesDelegate plain = prefs("plainproj");
        assertFalse(plain.isPackageView());
        assertNull(plain.getXdcRoot());

        // A .cdtbuild that sets XDCPATH but no XDC_CG_ROOT makes init throw; the expected message
        // ends in a space.
        write("cdtapp/.cdtbuild", "configurations=Debug\nDebug.XDCPATH=/x\n");
        try {
            prefs("cdtapp");
            fail();
        } catch (XDCException e) {
            assertEquals("Invalid XDCtools location ", e.getMessage());
        }
    }

    @Test
    public void exeUpdateJobsRunTheXdcTools() throws Exception {
        CCSConfigEditor cdt = open("cdtapp", "app.cfg");
        assertTrue(cdt.getExeUpdateJob() instanceof ConfiguroExeUpdateJob);
        IStatus status = cdt.doSave(null);
        // The status message is passed as the assertion text, so a failure shows the tool's own
        // output.
        assertTrue(status.getMessage(), status.isOK());
        assertTrue(new File(workspace, "cdtapp/.config/linker.cmd").isFile());

        // The configuration now uses a module from a package that is not on the path, so saving
        // must report a failed status naming that package.
        write("cdtapp/app.cfg", "xdc.useModule('acme.missing.Module');\n");
        status = cdt.doSave(null);
        assertFalse(status.isOK());
        assertTrue(status.getMessage(), status.getMessage().contains("package acme.missing is not on the package path"));

        CCSConfigEditor rtsc = open("rtscpkg", "main.cfg");
        // The package project gets the RTSC build job, whose output lands under package/cfg/main
        // rather than under .config.
        assertTrue(rtsc.getExeUpdateJob() instanceof RTSCBuildExeUpdateJob);
        status = rtsc.doSave(null);
        assertTrue(status.getMessage(), status.isOK());
        assertTrue(new File(workspace, "rtscpkg/package/cfg/main/compiler.opt").isFile());
        cdt.dispose();
        rtsc.dispose();
    }

    @Test
    public void disposedEditorIsLeftAloneAndBadInputFails() throws Exception {
        CCSConfigEditor editor = open("cdtapp", "app.cfg");
        // The editor is disposed before the change, so its refresh count must stay 0.
        editor.dispose();
        ResourcesPlugin.getWorkspace().changed(Host.project("cdtapp").getFile(".cdtbuild"));
        Host.drain();
        assertEquals(0, editor.getRefreshCount());
        try {
            // A plain IEditorInput that is not an IFileEditorInput is rejected with a
            // PartInitException.
            new CCSConfigEditor().init(null, new IEditorInput() {});
            fail();
        } catch (PartInitException e) {
            assertEquals("Error in initialization of CCSConfigEditor", e.getMessage());
        }
    }

    @Test
    public void changeListenerFollowsBuildSettingsAndPreferences() throws Exception {
        CCSConfigEditor cdt = open("cdtapp", "app.cfg");
        CCSConfigEditor plain = open("plainproj", "src/README");
        ModelPreferencesDelegate prefs = cdt.getModelPreferences();

        // a cdtbuild change re-initializes the project's properties and refreshes its editors only
        write("cdtapp/.cdtbuild", "configurations=Debug\nDebug.XDC_CG_ROOT=" + xdctools + "\nDebug.XDCPATH=/changed\n");
        ResourcesPlugin.getWorkspace().changed(Host.project("cdtapp").getFile(".cdtbuild"));
        Host.drain();
        // The delegate fetched before the change reports the new path, so re-initialization
        // updates it in place.
        assertTrue(prefs.getXdcPath(), prefs.getXdcPath().startsWith("/changed;"));
        assertEquals(1, cdt.getRefreshCount());
        assertEquals(0, plain.getRefreshCount());

        // a cdtbuild change in a project without the XDC nature is not one
        write("plainproj/.cdtbuild", "configurations=Debug\n");
        ResourcesPlugin.getWorkspace().changed(Host.project("plainproj").getFile(".cdtbuild"));
        Host.drain();
        assertEquals(0, plain.getRefreshCount());

        // an XDC preference change re-initializes the active project
        ActiveProjectManager.INSTANCE.setActiveProject(Host.project("cdtapp"));
        write("cdtapp/.cdtbuild", "configurations=Debug\nDebug.XDC_CG_ROOT=" + xdctools + "\nDebug.XDCPATH=/pref\n");
        // No drain follows: setting the preference re-initializes the active project before
        // setValue returns.
        RTSCPreferenceProvider.INSTANCE.getPreferenceStore().setValue("XDCPATH", workspace.getPath());
        assertTrue(prefs.getXdcPath(), prefs.getXdcPath().startsWith("/pref;"));

        // closing the project closes its editors
        Host.project("cdtapp").close();
        Host.drain();
        // Only the editor on the closed project is closed; the other stays open.
        assertTrue(cdt.isClosed());
        assertFalse(plain.isClosed());
        plain.dispose();
    }

    @Test
    public void activeProjectPropertiesContribution() throws Exception {
        ActiveProjectManager.INSTANCE.setActiveProject(Host.project("cdtapp"));
        ((IXDCProperties) XdcToolsHost.contribution("org.eclipse.rtsc.xdctools.model.xdcProperties",
                "org.eclipse.rtsc.xdctools.ui.XDCProperties")).init();
        // The delegate is cached as a session property keyed by its class's canonical name, with a
        // null qualifier.
        Object cached = Host.project("cdtapp").getSessionProperty(new org.eclipse.core.runtime.QualifiedName(null,
                ModelPreferencesDelegate.class.getCanonicalName()));
        assertEquals(xdctools, ((ModelPreferencesDelegate) cached).getXdcRoot());
    }

    @Test
    public void olderManagerFillsSharedProjectProperties() throws Exception {
        // The older manager is named in full because the imported XDCPropertiesManager has the
        // same simple name.
        org.eclipse.rtsc.xdctools.ui.properties.XDCPropertiesManager manager =
                new org.eclipse.rtsc.xdctools.ui.properties.XDCPropertiesManager();
        manager.init(Host.project("cdtapp"));
        RTSCProjectProperties props = manager.getRTSCProjectProperties();
        List<String> heard = new ArrayList<String>();
        // Records each changed property name in the order the events arrive.
        props.addPropertyChangeListener((PropertyChangeEvent e) -> heard.add(e.getProperty()));
        assertEquals(xdctools, props.getXdcRoot());
        assertEquals("ti.platforms.evm6748", props.getPlatform());
        assertEquals("ti.targets.elf.C674", props.getTarget());
        assertTrue(manager.getProjectProperties() instanceof CDTEnvVarPropertyProvider);

        write("cdtapp/.cdtbuild", "configurations=Debug\nDebug.XDC_CG_ROOT=" + Host.installs("xdctools_3_50")
                + "\nDebug.RTSC_JAVA_PROPERTIES=k=v\n");
        org.eclipse.rtsc.xdctools.ui.properties.XDCPropertiesManager again =
                new org.eclipse.rtsc.xdctools.ui.properties.XDCPropertiesManager();
        again.init(Host.project("cdtapp"));
        // A second manager reuses the same properties object and updates it, firing xdcRoot,
        // xdcPath and javaProperties in that order.
        assertSame(props, again.getRTSCProjectProperties());
        assertEquals("[xdcRoot, xdcPath, javaProperties]", heard.toString());
        assertEquals(Host.installs("xdctools_3_50") + "/packages", props.getXdcPath());
        props.setJavaProperties(null);
        // Setting null twice fires two events, so no event is suppressed when the value is
        // unchanged.
        props.setJavaProperties(null);
        assertEquals("[xdcRoot, xdcPath, javaProperties, javaProperties]", heard.toString());
    }

    @Test
    public void harmlessMistakes() throws Exception {
        try {
            new XDCPropertiesManager().init(null);
            fail();
        } catch (UnsupportedOperationException e) {
            assertEquals("Opening without a project is not supported", e.getMessage());
        }
        IProject closed = Host.project("plainproj");
        // Opening a closed project is not an error; the manager simply has no preferences.
        closed.close();
        XDCPropertiesManager manager = new XDCPropertiesManager();
        manager.init(closed);
        assertNull(manager.getModelPreferences());
    }

    @Test
    public void envMakefileAndPackageRoot() throws Exception {
        // Comment lines and "export" are accepted, and a later assignment wins, so XDCROOT ends as
        // /opt/xdc2; an unknown key reads as "".
        write("rtscpkg/xdcenv.mak", "# comment\nexport PKGPATH = ^/repo;../..\nXDCROOT=/opt/xdc\nXDCROOT = /opt/xdc2\n");
        XDCEnvMak mak = new XDCEnvMak(new File(workspace, "rtscpkg/xdcenv.mak").getPath());
        mak.init();
        assertEquals("/opt/xdc2", mak.get("XDCROOT"));
        assertEquals("", mak.get("MISSING"));
        assertEquals(workspace.getParentFile().getCanonicalFile(), mak.getPkgRoot());
        // "^" stands for the package root, which here is the workspace's parent, while a plain
        // relative path resolves against the makefile's folder.
        assertEquals(new File(workspace.getParentFile().getCanonicalFile(), "repo"), mak.pathToFile("^/repo"));
        assertEquals(new File(workspace, "rtscpkg/src"), mak.pathToFile("src"));

        write("rtscpkg/xdcenv.mak", "PKGPATH = ../..;/abs\nXDCROOT = " + xdctools + "\n");
        mak.init();
        // Without a "^" entry in PKGPATH there is no package root, yet relative paths still
        // resolve, and the temp config directory becomes null.
        assertNull(mak.getPkgRoot());
        assertEquals(new File(workspace, "rtscpkg/src"), mak.pathToFile("src"));
        assertNull(prefs("rtscpkg").getTempConfigDirLocation());
        // Only checks that the older manager initializes on this project without throwing.
        new org.eclipse.rtsc.xdctools.ui.properties.XDCPropertiesManager().init(Host.project("rtscpkg"));
    }

    @Test
    public void xdcPathWidening() throws Exception {
        RTSCProjectProperties props = new RTSCProjectProperties();
        // The xdctools packages folder is appended when missing and not repeated when already
        // present; null input gives ".;" and an empty path stays empty.
        assertEquals("C:/r1;" + xdctools + "/packages", props.computeFullXDCPATH("C:/r1", xdctools));
        assertEquals(xdctools + "/packages;C:/r1", props.computeFullXDCPATH(xdctools + "/packages;C:/r1", xdctools));
        assertEquals(".;", props.computeFullXDCPATH(null, null));
        assertEquals("", props.computeFullXDCPATH("", null));
        props.setXdcToolsProperties(xdctools, bios + "/packages;" + bios + "/packages");
        // Duplicate repositories in the path are kept, giving two entries.
        assertEquals(2, props.getXdcPathRepositories().length);
        props.appendXdcPath(bios + "/rtsc/../packages");
        // Appending a path that normalizes to an entry already present adds nothing, and the
        // xdctools packages folder ends the path.
        assertEquals(bios + "/packages;" + bios + "/packages;" + xdctools + "/packages", props.getXdcPath());
    }
}
