/*
 * Drives the platform editing wizard and the import-platforms dialog through their widgets. open
 * sets the wizard's user repository and shows it without blocking; devicePage selects the only
 * platform package on the first page and moves to the device page. editedPlatformIsReadBack edits
 * clock, memory map and a region name, finishes, then reopens the same repository to read the
 * saved platform back. pageChecks covers an empty repository and an altered CPU declaration, and
 * importDialogOkAndCancel answers the dialog through handlers passed to Host.onNextShell before it
 * opens.
 */
package org.eclipse.rtsc.xdctools.ui.wizards.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import example.Host;
import example.XdcToolsHost;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

public class EditPlatformWizardTest {
    @BeforeClass
    public static void start() throws Exception {
        Host.workspace();
    }

    private static WizardDialog open(File repository) throws Exception {
        EditPlatformWizard wizard = (EditPlatformWizard) XdcToolsHost.contribution("org.eclipse.ui.newWizards",
                "org.eclipse.rtsc.xdctools.ui.wizards.platform.EditPlatformWizard");
        // Set before open, so the first page's package combo is filled from this repository.
        wizard.setUserRepo(repository.getPath());
        WizardDialog dialog = new WizardDialog(new Shell(Display.getDefault()), wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        Host.drain();
        return dialog;
    }

    /** Picks the package on page 1 and goes to the device page. */
    private static DevicePage devicePage(WizardDialog dialog, String pkg) {
        EditPlatformPage first = (EditPlatformPage) dialog.getCurrentPage();
        Combo packages = Host.widgets((org.eclipse.swt.widgets.Composite) first.getControl(), Combo.class).get(0);
        // The combo must list exactly this one package; another platform in the repository fails
        // the test here.
        assertEquals(Arrays.asList(pkg), Arrays.asList(packages.getItems()));
        Host.select(packages, pkg);
        assertTrue(first.isPageComplete());
        Host.click(dialog.getShell(), "Next >");
        return (DevicePage) dialog.getCurrentPage();
    }

    @Test
    public void editedPlatformIsReadBack() throws Exception {
        File repository = Host.copy("bios_6_40/packages");
        WizardDialog dialog = open(repository);
        DevicePage page = devicePage(dialog, "ti.platforms.evm6748");
        assertEquals("TMS320C6748", page.getDevice());
        assertEquals("300", page.getClock());
        assertEquals("SHRAM", page.getStackMemory());
        // Copied into a TreeMap so the string lists keys in sorted order whatever the page's map
        // type.
        assertEquals("{id=0, l2Mode=32k}", new java.util.TreeMap<String, String>(page.getSettings()).toString());
        Text clock = Host.widgets((org.eclipse.swt.widgets.Composite) page.getControl(), Text.class).get(2);
        clock.setText("456");
        Host.click(dialog.getShell(), "Add");
        assertEquals("456", page.getClock());
        org.eclipse.swt.widgets.Table memory = Host.widgets((org.eclipse.swt.widgets.Composite) page.getControl(),
                org.eclipse.swt.widgets.Table.class).get(0);
        // Cells are addressed by row then column; row 0 column 2 is the first region's length,
        // read back below as 0x10000000.
        page.editCell(memory, 0, 2, "0x10000000");
        page.editCell(memory, 1, 4, "RW");
        // A non-numeric clock sets an error, so 456 is restored before leaving the page.
        clock.setText("fast");
        assertEquals("Clock must be a number", page.getErrorMessage());
        clock.setText("456");
        // going back and forward keeps the page's edits; a renamed row keeps the sections that named it
        Host.click(dialog.getShell(), "< Back");
        Host.click(dialog.getShell(), "Next >");
        assertEquals("456", page.getClock());
        page.editCell(memory, 0, 0, "EXT");
        Host.click(dialog.getShell(), "Finish");
        // A closed JFace window returns null from getShell, so this checks that Finish closed the
        // dialog.
        assertTrue(dialog.getShell() == null);

        page = devicePage(open(repository), "ti.platforms.evm6748");
        assertEquals("456", page.getClock());
        EditableTableItem ddr = page.getMemoryMap().get(0);
        EditableTableItem shram = page.getMemoryMap().get(1);
        assertEquals(3, page.getMemoryMap().size());
        assertEquals("EXT 0xC0000000 0x10000000 2 0", ddr.name + " " + ddr.base + " " + ddr.len + " " + ddr.space
                + " " + ddr.access);
        assertEquals("SHRAM 1 1", shram.name + " " + shram.space + " " + shram.access);
        assertEquals("{id=0, l2Mode=32k}", new java.util.TreeMap<String, String>(page.getSettings()).toString());
        // Both code and data memory now name EXT, the region renamed from row 0.
        assertEquals("EXT EXT", page.getCodeMemory() + " " + page.getDataMemory());
        // The reopened dialog was not kept in a variable, so it is closed through the page's
        // shell.
        page.getShell().close();
    }

    @Test
    public void pageChecks() throws Exception {
        // A new empty directory has no platform packages, so the first page asks for one.
        File empty = java.nio.file.Files.createTempDirectory("empty-repo").toFile();
        WizardDialog dialog = open(empty);
        assertEquals("Need to select platform package", ((EditPlatformPage) dialog.getCurrentPage()).getMessage());
        dialog.close();

        File repository = Host.copy("bios_6_40/packages");
        File broken = new File(repository, "ti/platforms/evm6748/Platform.xdc");
        // Swaps the declared type of the CPU config, after which selecting the package reports
        // Invalid platform.
        java.nio.file.Files.write(broken.toPath(), new String(java.nio.file.Files.readAllBytes(broken.toPath()))
                .replace("config xdc.platform.IExeContext.Cpu CPU = {", "config ti.platforms.generic.Platform.Instance CPU = {")
                .getBytes());
        dialog = open(repository);
        EditPlatformPage first = (EditPlatformPage) dialog.getCurrentPage();
        Host.select(Host.widgets((org.eclipse.swt.widgets.Composite) first.getControl(), Combo.class).get(0),
                "ti.platforms.evm6748");
        assertEquals("Invalid platform", first.getMessage());
        dialog.close();
    }

    @Test
    public void importDialogOkAndCancel() {
        Shell shell = new Shell(Display.getDefault());
        // The third argument preselects a platform; confirming with OK returns it.
        ImportPlatformsDialog dialog = new ImportPlatformsDialog(shell, Arrays.asList("a.p1", "b.p2"), "b.p2");
        // Queued before open, since the test drives the dialog only through these handlers; the
        // inner one answers Yes to the shell that appears after OK.
        Host.onNextShell(s -> {
            Host.onNextShell(question -> Host.click(question, "Yes"));
            Host.click(s, "OK");
        });
        dialog.open();
        assertEquals("b.p2", dialog.getSelectedPlatform());

        dialog = new ImportPlatformsDialog(shell, Arrays.asList("a.p1", "b.p2"), null);
        Host.onNextShell(s -> Host.click(s, "Cancel"));
        dialog.open();
        assertNull(dialog.getSelectedPlatform());
        shell.dispose();
    }
}
