package org.eclipse.rtsc.xdctools.ui.wizards.platform;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;

/**
 * A wizard over a platform package: its start page picks the package and CPU core, the
 * DevicePage edits the device; Finish writes the package back to its repository as spec files.
 */
public class PlatformWizard extends Wizard
{
    private final IPlatformWizardStartPage startPage;

    private String userRepo = System.getProperty("user.home") + File.separator + "myRepository" //$NON-NLS-1$
            + File.separator + "packages"; //$NON-NLS-1$

    public PlatformWizard(IPlatformWizardStartPage startPage, String title)
    {
        this.startPage = startPage;
        setWindowTitle(title);
        setNeedsProgressMonitor(true);
        setForcePreviousAndNextButtons(true);
    }

    public void addPages()
    {
        addPage(startPage);
    }

    /**
     * The repository the start page lists platforms from; ~/myRepository/packages by default.
     */
    public String getUserRepo()
    {
        return userRepo;
    }

    public void setUserRepo(String userRepo)
    {
        this.userRepo = userRepo;
    }

    /**
     * Only the device page, when complete, can finish.
     */
    public boolean canFinish()
    {
        DevicePage page = startPage.getDevicePage();
        return page != null && getContainer().getCurrentPage() == page && page.isPageComplete();
    }

    public boolean performFinish()
    {
        DevicePage page = startPage.getDevicePage();
        String pkgName = startPage.getPlatformPackageName();
        File dir = new File(startPage.getPlatformPackageRepository(), pkgName.replace('.', File.separatorChar));
        try
        {
            new File(dir, "package").mkdirs(); //$NON-NLS-1$
            write(new File(dir, "package.xdc"), "package " + pkgName + " {\n    module Platform;\n}\n", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            write(new File(dir, "package/package.bld.xml"), "<package name=\"" + pkgName + "\"/>\n", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            write(new File(dir, "Platform.xdc"), platformSpec(page), true); //$NON-NLS-1$
            return true;
        }
        catch (IOException e)
        {
            XDCLogger.LogException(e);
            page.setErrorMessage("Cannot write " + dir + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
    }

    private static void write(File file, String text, boolean replace) throws IOException
    {
        if (replace || !file.exists())
        {
            Files.write(file.toPath(), text.getBytes("UTF-8")); //$NON-NLS-1$
        }
    }

    /**
     * The Platform module: one generic platform instance whose parameters hold the device, the
     * clock, the other device settings and the memory map, then the code, data and stack
     * sections.
     */
    private static String platformSpec(DevicePage page)
    {
        StringBuilder spec = new StringBuilder("metaonly module Platform inherits xdc.platform.IPlatform {\n") //$NON-NLS-1$
                .append("    config ti.platforms.generic.Platform.Instance CPU =\n") //$NON-NLS-1$
                .append("        ti.platforms.generic.Platform.create(\"CPU\", {\n") //$NON-NLS-1$
                .append("            clockRate: ").append(value(page.getClock())).append(",\n") //$NON-NLS-1$ //$NON-NLS-2$
                .append("            catalogName: ").append(value(page.getCatalog())).append(",\n") //$NON-NLS-1$ //$NON-NLS-2$
                .append("            deviceName: ").append(value(page.getDevice())).append(",\n"); //$NON-NLS-1$ //$NON-NLS-2$
        for (Map.Entry<String, String> setting : page.getSettings().entrySet())
        {
            spec.append("            ").append(setting.getKey()).append(": ") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(value(setting.getValue())).append(",\n"); //$NON-NLS-1$
        }
        spec.append("            ").append(page.isCustomMemoryMap() ? "customMemoryMap" : "externalMemoryMap") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append(": [\n"); //$NON-NLS-1$
        for (EditableTableItem item : page.getMemoryMap())
        {
            spec.append("                [").append(value(item.name)).append(", {name: ").append(value(item.name)) //$NON-NLS-1$ //$NON-NLS-2$
                    .append(", base: ").append(item.base).append(", len: ").append(item.len); //$NON-NLS-1$ //$NON-NLS-2$
            if (item.space != null)
            {
                spec.append(", space: ").append(value(DevicePage.SPACES[item.space])); //$NON-NLS-1$
            }
            if (item.access != null)
            {
                spec.append(", access: ").append(value(DevicePage.ACCESSES[item.access])); //$NON-NLS-1$
            }
            spec.append("}],\n"); //$NON-NLS-1$
        }
        spec.append("            ]\n        });\n"); //$NON-NLS-1$
        String[][] sections = { { "codeMemory", page.getCodeMemory() }, //$NON-NLS-1$
                { "dataMemory", page.getDataMemory() }, { "stackMemory", page.getStackMemory() } }; //$NON-NLS-1$ //$NON-NLS-2$
        for (String[] section : sections)
        {
            if (section[1] != null && !section[1].isEmpty())
            {
                spec.append("    override config ").append(section[0]).append(" = ") //$NON-NLS-1$ //$NON-NLS-2$
                        .append(value(section[1])).append(";\n"); //$NON-NLS-1$
            }
        }
        return spec.append("}\n").toString(); //$NON-NLS-1$
    }

    /**
     * Numbers and true/false as written, anything else as a string.
     */
    private static String value(String text)
    {
        if (text.matches("-?(0[xX][0-9a-fA-F]+|\\d+(\\.\\d+)?)|true|false")) //$NON-NLS-1$
        {
            return text;
        }
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    }
}
