/*
 * Checks the RTSC validator contributed to the new-project templates page: on template selection
 * it checks the XDCtools version kept in the page data under RTSC.XDC_TOOL_VERSION, switching it
 * or setting a warning when it does not support the device, and on finish it rewrites XDC_CG_ROOT
 * in a BIOS 5 project's build configurations. pickerRules checks XDCtoolsVersionPicker's validity
 * rules directly. The helpers build device attributes, a page seeded with a version, and the
 * validator found by its contribution id and bound to that page.
 */
package org.eclipse.rtsc.xdctools.ui.wizards.newproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.common.core.ICommonTypes.DeviceFamily;
import com.ti.common.core.ICommonTypes.DeviceVariant;
import com.ti.common.managedbuild.core.Version;
import com.ti.common.project.core.IOutputType;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.templates.ProjectTemplateReference;
import com.ti.common.project.ui.wizards.IProjectTemplatesPageContribution;
import com.ti.common.project.ui.wizards.ProjectTemplatesPage;

import example.Host;
import example.XdcToolsHost;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.rtsc.xdctools.managedbuild.core.RTSCManagedBuildCoreConstants;
import org.junit.Before;
import org.junit.Test;

public class TemplatesPageValidatorTest {
    private static final IOutputType RTSC_APP = new IOutputType(
            RTSCManagedBuildCoreConstants.OUTPUT_TYPE__RTSC_APPLICATION, null);
    private static final IOutputType BIOS5_APP = new IOutputType(
            RTSCManagedBuildCoreConstants.OUTPUT_TYPE__BIOS5_APPLICATION, RTSC_APP);

    private File workspace;

    @Before
    public void start() throws Exception {
        workspace = Host.workspace();
    }

    private static ProjectAttributes device(DeviceFamily family, DeviceVariant variant) {
        ProjectAttributes attributes = new ProjectAttributes();
        attributes.deviceFamily = family;
        attributes.deviceVariant = variant;
        return attributes;
    }

    private static ProjectTemplatesPage page(ProjectAttributes attributes, String version) throws Exception {
        ProjectTemplatesPage page = XdcToolsHost.templatesPage(attributes);
        // Seeds the version that the validator reads and may replace; tests read the same key
        // back.
        page.getPageData().put("RTSC.XDC_TOOL_VERSION", Version.parse(version));
        return page;
    }

    private static IProjectTemplatesPageContribution validator(ProjectTemplatesPage page) throws Exception {
        IProjectTemplatesPageContribution validator = (IProjectTemplatesPageContribution) XdcToolsHost.contribution(
                "com.ti.common.project.ui.projectTemplatesPageContributions",
                "org.eclipse.rtsc.xdctools.ui.wizards.newproject.RTSCTemplatesPageValidator");
        // No project type is passed; these tests rely on the page alone.
        validator.init(null, page);
        return validator;
    }

    @Test
    public void unsupportedVersionIsSwitched() throws Exception {
        // 3.50 does not support MSP430 devices (see pickerRules), so selecting an RTSC template
        // switches the page to 3.60, and no warning remains since a supported version was found.
        ProjectTemplatesPage page = page(device(DeviceFamily.MSP430, DeviceVariant.MSP430F5529), "3.50.0");
        IProjectTemplatesPageContribution validator = validator(page);
        validator.handleTemplateSelection(new ProjectTemplateReference(RTSC_APP));
        assertEquals(Version.parse("3.60"), page.getPageData().get("RTSC.XDC_TOOL_VERSION"));
        assertNull(validator.getWarningMessage());
    }

    @Test
    public void warningWhenNoVersionSupportsTheDevice() throws Exception {
        // No version supports C2000, so the warning names the family and the seeded 3.50 is left
        // in place.
        ProjectTemplatesPage page = page(device(DeviceFamily.C2000, DeviceVariant.TMS320F28335), "3.50.0");
        IProjectTemplatesPageContribution validator = validator(page);
        validator.handleTemplateSelection(new ProjectTemplateReference(RTSC_APP));
        assertEquals("This project requires XDCtools, but none of the installed versions support C2000",
                validator.getWarningMessage());
        assertEquals(Version.parse("3.50"), page.getPageData().get("RTSC.XDC_TOOL_VERSION"));
        // Selecting a template whose output type is not RTSC clears the warning again.
        validator.handleTemplateSelection(new ProjectTemplateReference(new IOutputType("other", null)));
        assertNull(validator.getWarningMessage());
    }

    @Test
    public void bios5ProjectGetsTheDefaultXdcRoot() throws Exception {
        File cdtbuild = new File(workspace, "cdtapp/.cdtbuild");
        // Three configurations: Debug on xdctools_3_50, Release on xdctools_3_60 and Other on a
        // path that is no known install; after finishing with a BIOS 5 template and page version
        // 3.60 the expected roots are 3.60, 3.60 and the unchanged unknown path.
        Files.write(cdtbuild.toPath(), ("configurations=Debug,Release,Other\nDebug.XDC_CG_ROOT="
                + Host.installs("xdctools_3_50") + "\nRelease.XDC_CG_ROOT=" + Host.installs("xdctools_3_60")
                + "\nOther.XDC_CG_ROOT=/opt/unknown\n").getBytes());
        IProjectTemplatesPageContribution validator = validator(page(device(DeviceFamily.MSP430,
                DeviceVariant.MSP430F5529), "3.60"));
        validator.onFinish(Host.project("cdtapp"), new ProjectTemplateReference(BIOS5_APP), new HashSet<File>());
        IConfiguration[] configs = ManagedBuildManager.getBuildInfo(Host.project("cdtapp")).getManagedProject()
                .getConfigurations();
        String[] expected = { Host.installs("xdctools_3_60"), Host.installs("xdctools_3_60"), "/opt/unknown" };
        // Configurations are matched to expected by position, so their order must follow the
        // configurations line.
        for (int i = 0; i < configs.length; i++) {
            assertEquals(expected[i], configs[i].getToolChain().getBuildMacroSupplier()
                    .getMacro("XDC_CG_ROOT", configs[i], null).getStringValue());
        }
    }

    @Test
    public void pickerRules() {
        XDCtoolsVersionPicker picker = new XDCtoolsVersionPicker();
        // a missing family or variant is valid; an unknown version is not
        assertTrue(picker.isValid(Version.parse("3.50"), device(null, DeviceVariant.MSP430F5529)));
        assertFalse(picker.isValid(Version.parse("9.9"), device(DeviceFamily.C6000, DeviceVariant.TMS320C6748)));
        // 3.50 has only target info: a supported target, an unsupported one, none at all
        assertTrue(picker.isValid(Version.parse("3.50"), device(DeviceFamily.C6000, DeviceVariant.TMS320C6748)));
        assertFalse(picker.isValid(Version.parse("3.50"), device(DeviceFamily.MSP430, DeviceVariant.MSP430F5529)));
        assertTrue(picker.isValid(Version.parse("3.50"), device(DeviceFamily.ARM, DeviceVariant.CortexM3)));
        // With neither family nor variant the message ends in it where the C2000 warning above
        // names the family.
        assertEquals("This project requires XDCtools, but none of the installed versions support it",
                picker.getErrorMessage(device(null, null)));
    }
}
