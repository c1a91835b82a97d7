/*
 * Drives the RTSC configuration-file wizard in a non-blocking WizardDialog and checks the proposed
 * file name, target folder, page messages and the file written on Finish. start clears the active
 * project before each test, because with no usable selection the page falls back to that project.
 * The helpers open the dialog, cast its current page and find the page's Text widgets by index.
 */
package org.eclipse.rtsc.xdctools.ui.wizards.configfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.common.ui.activeproject.ActiveProjectManager;

import example.Host;
import example.XdcToolsHost;

import java.io.File;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Before;
import org.junit.Test;

public class ConfigFileWizardTest {
    private File workspace;

    @Before
    public void start() throws Exception {
        workspace = Host.workspace();
        ActiveProjectManager.INSTANCE.setActiveProject(null);
    }

    /**
     * Display.getDefault creates the display if none exists yet, before the wizard and shell need
     * it; with blocking off, open returns at once so the test can drive the dialog.
     */
    private static WizardDialog open(StructuredSelection selection) throws Exception {
        Display.getDefault();
        RTSCConfigFileWizard wizard = (RTSCConfigFileWizard) XdcToolsHost.contribution("org.eclipse.ui.newWizards",
                "org.eclipse.rtsc.xdctools.ui.wizards.configfile.RTSCConfigFileWizard");
        wizard.init(PlatformUI.getWorkbench(), selection);
        WizardDialog dialog = new WizardDialog(new Shell(Display.getDefault()), wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        Host.drain();
        return dialog;
    }

    private static RTSCConfigPage page(WizardDialog dialog) {
        return (RTSCConfigPage) dialog.getCurrentPage();
    }

    private static Text text(WizardDialog dialog, int index) {
        // The tests treat index 0 as the file name field, so reordering the page's Text widgets
        // breaks them.
        return Host.widgets((Composite) page(dialog).getControl(), Text.class).get(index);
    }

    @Test
    public void finishCreatesTheFileInTheBrowsedFolder() throws Exception {
        WizardDialog dialog = open(new StructuredSelection(Host.project("cdtapp")));
        // A selected project proposes <project>.cfg as the name and the project as the location.
        assertEquals("cdtapp.cfg", text(dialog, 0).getText());
        assertEquals("cdtapp", page(dialog).getLocation());
        // Queued before the Browse... click that opens the folder dialog; it picks /plainproj/src
        // and confirms.
        Host.onNextShell(shell -> {
            List folders = Host.widgets(shell, List.class).get(0);
            folders.setSelection(folders.indexOf("/plainproj/src"));
            Host.click(shell, "OK");
        });
        Host.click(dialog.getShell(), "Browse...");
        // The location is shown without the leading slash and may name a project other than the
        // selected one.
        assertEquals("plainproj/src", page(dialog).getLocation());
        text(dialog, 0).setText("board");
        Host.click(dialog.getShell(), "Finish");
        assertTrue(new File(workspace, "plainproj/src/board.cfg").isFile());
    }

    @Test
    public void folderSelectionAndActiveProject() throws Exception {
        // Creates src on disk so the tree path ends at an existing folder.
        Host.project("cdtapp").getFolder("src").getLocation().toFile().mkdirs();
        WizardDialog dialog = open(new TreeSelection(new TreePath(new Object[] { Host.project("cdtapp"),
                Host.project("cdtapp").getFolder("src") })));
        assertEquals("cdtapp/src", page(dialog).getLocation());
        dialog.close();
        ActiveProjectManager.INSTANCE.setActiveProject(Host.project("rtscpkg"));
        dialog = open(null);
        assertEquals("rtscpkg", page(dialog).getLocation());
        assertEquals("rtscpkg.cfg", text(dialog, 0).getText());
        dialog.close();
        // Tree path segments that are plain strings are not resources, so the location falls back
        // to the active project.
        dialog = open(new TreeSelection(new TreePath(new Object[] { "elsewhere", "item" })));
        assertEquals("rtscpkg", page(dialog).getLocation());
        dialog.close();
    }

    @Test
    public void pageMessages() throws Exception {
        WizardDialog dialog = open(new StructuredSelection(Host.project("cdtapp")));
        RTSCConfigPage page = page(dialog);
        assertNull(page.getMessage());
        text(dialog, 0).setText("app");
        assertEquals("app.cfg already exists in cdtapp", page.getMessage());
        text(dialog, 0).setText(" ");
        assertEquals("A name has to be specified for the new file", page.getMessage());
        text(dialog, 0).setText("app.txt");
        assertEquals("Invalid file extension.  File should end with .cfg", page.getMessage());
        // A wrong extension leaves the page incomplete; new.CFG completes it, so the .cfg check
        // ignores case.
        assertFalse(page.isPageComplete());
        text(dialog, 0).setText("new.CFG");
        assertTrue(page.isPageComplete());
        dialog.close();

        dialog = open(null);
        // start cleared the active project and there is no selection, so no project is found and
        // the location is empty.
        assertEquals("Need to have a project in workspace", page(dialog).getMessage());
        assertEquals("", page(dialog).getLocation());
        dialog.close();
    }
}
