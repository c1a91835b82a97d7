/*
 * Checks the RTSC registry lookups against the xdctools_3_60 and bios_6_40 installs resolved once
 * in start: target names from device attributes, platforms and build profiles, package
 * availability, product metadata, package search and TargetMapping rules. All tests but
 * targetMappingRules read the static fields, so they rely on start having run, and none reassigns
 * them. Unsupported inputs are pinned to null or an empty list rather than an exception.
 */
package org.eclipse.rtsc.xdctools.ui.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.common.core.ICommonTypes.DeviceFamily;
import com.ti.common.core.ICommonTypes.DeviceVariant;
import com.ti.common.core.ICommonTypes.Endianness;
import com.ti.common.core.ICommonTypes.ToolChain;

import example.Host;
import example.XdcToolsHost;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.rtsc.xdctools.managedbuild.core.IRTSCUtilsServer3;
import org.eclipse.rtsc.xdctools.ui.RTSCProductUtils;
import org.eclipse.rtsc.xdctools.ui.reflect.PackageSearch;
import org.eclipse.rtsc.xdctools.ui.utils.PluginParser;
import org.eclipse.rtsc.xdctools.ui.utils.TargetMapping;
import org.eclipse.rtsc.xdctools.ui.utils.XDCUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class RegistryTest {
    private static IRTSCUtilsServer3 server;
    private static IPath xdctools;
    private static IPath bios;
    private static List<IPath> biosPackages;

    @BeforeClass
    public static void start() throws Exception {
        Host.workspace();
        server = XdcToolsHost.utilsServer();
        xdctools = new Path(Host.installs("xdctools_3_60"));
        bios = new Path(Host.installs("bios_6_40"));
        // A one-element, fixed-size list holding bios/packages; productsOfLocations compares it by
        // element with XDCUtils.constructLatestPathList.
        biosPackages = Arrays.asList(bios.append("packages"));
    }

    @Test
    public void targetForDevice() {
        // ELF on and little endian give the ti.targets.elf name; the next call passes the variant
        // as a string, BIG and ELF off, and expects the non-elf name plus _big_endian.
        assertEquals("ti.targets.elf.C674", server.getRtscTarget(DeviceFamily.C6000, DeviceVariant.TMS320C6748,
                ToolChain.TI, Endianness.LITTLE, true));
        assertEquals("ti.targets.C674_big_endian", server.getRtscTarget(DeviceFamily.C6000, "TMS320C674x",
                ToolChain.TI, Endianness.BIG, false));
        // The toolChain argument stays TI, yet a gnu target is expected, so the GNU entry in the
        // extra map decides; the next call, without the map and with ELF off, expects
        // ti.targets.arm.M3.
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("toolChain", "GNU");
        assertEquals("gnu.targets.arm.elf.M3", server.getRtscTarget(DeviceFamily.ARM, DeviceVariant.CortexM3,
                "LM3S9B92", extra, ToolChain.TI, null, true));
        assertEquals("ti.targets.arm.M3", server.getRtscTarget(DeviceFamily.ARM, DeviceVariant.CortexM3,
                ToolChain.TI, null, false));
        assertNull(server.getRtscTarget(DeviceFamily.C2000, DeviceVariant.TMS320F28335, ToolChain.TI, null, true));

        // Same lookup through RTSCProductUtils with every attribute a string; elf given as "true"
        // must give the same name as the first server call.
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("deviceName", "TMS320C6748");
        attrs.put("deviceFamily", "C6000");
        attrs.put("elf", "true");
        assertEquals("ti.targets.elf.C674", new RTSCProductUtils().getRTSCTarget(xdctools, biosPackages, attrs));
    }

    @Test
    public void platformsOfProductAndTarget() throws Exception {
        // the map lists lcdk6748 too, but only installed platforms count
        assertEquals(Arrays.asList("ti.platforms.evm6748"), server.getRTSCPlatforms(bios, null));
        // Builds a second repository: evm6748 is renamed to board and package.xdc rewritten so the
        // declared package name matches the new folder.
        File userRepo = Host.copy("bios_6_40/packages");
        new File(userRepo, "ti/platforms/evm6748").renameTo(new File(userRepo, "ti/platforms/board"));
        Files.write(new File(userRepo, "ti/platforms/board/package.xdc").toPath(),
                "package ti.platforms.board {\n    module Platform;\n}\n".getBytes());
        List<IPath> paths = Arrays.asList(bios.append("packages"), new Path(userRepo.getPath()));
        // board comes before evm6748 although its repository is second on the path, so the result
        // is not in repository order.
        assertEquals(Arrays.asList("ti.platforms.board", "ti.platforms.evm6748"),
                server.getRTSCPlatforms(xdctools, "ti.targets.elf.C674", paths, new NullProgressMonitor()));
        assertEquals(Collections.emptyList(),
                server.getRTSCPlatforms(xdctools, "ti.targets.elf.C64P", biosPackages, new NullProgressMonitor()));
    }

    @Test
    public void defaultPlatformAndProfilesOfTarget() {
        assertEquals("ti.platforms.evm6748", server.getDefaultRTSCPlatform(xdctools, biosPackages, "ti.targets.C674"));
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("target", "ti.targets.C674");
        assertEquals(Arrays.asList("debug", "release", "whole_program"),
                new RTSCProductUtils().getRTSCBuildProfiles(xdctools, biosPackages, attrs));
        assertNull(server.getDefaultRTSCPlatform(xdctools, biosPackages, "ti.targets.Missing"));
    }

    @Test
    public void packageAvailability() throws Exception {
        assertTrue(server.isPackageAvailable("ti.targets", xdctools, biosPackages));
        assertTrue(server.isPackageAvailable("ti.targets:1.0", xdctools, biosPackages));
        // With no repositories the answer is false, so the xdctools root argument alone does not
        // make ti.targets available here.
        assertFalse(server.isPackageAvailable("ti.targets", xdctools, Collections.<IPath>emptyList()));
        assertFalse(server.isPackageAvailable("ti.nothere", xdctools, biosPackages));
    }

    @Test
    public void productsOfLocations() throws Exception {
        assertEquals("SYS/BIOS", server.getRTSCProductName(bios));
        assertEquals("6.40.0", server.getRTSCProductVersion(bios));
        // The repository comes back relative to the product root, as packages, not bios/packages.
        assertEquals(Arrays.asList(new Path("packages")), server.getRTSCPackageRepositories(bios));
        // the XDCtools repositories are left out; the latest XDCtools is 3.60, not 3.50, and SYS/BIOS 6.40, not 6.9
        assertEquals(biosPackages, XDCUtils.constructLatestPathList());
        PluginParser parser = new PluginParser(bios);
        assertEquals("rtsc/targets.json", parser.getRtscTargetFile());
        assertEquals("rtsc/platforms.json", parser.getRtscPlatformFile());
    }

    @Test
    public void packageSearch() throws Exception {
        // The session is built from the xdctools root and the XDCPATH string made from
        // biosPackages; the search is rooted at one platform package.
        PackageSearch search = new PackageSearch(XDCUtils.getBrowserSession(xdctools.toString(),
                XDCUtils.constructXDCPath(biosPackages)), "ti.platforms.evm6748");
        assertEquals(Arrays.asList("ti.platforms.evm6748.Platform"), search.findModules("xdc.platform.IPlatform"));
        assertEquals(Collections.emptyList(), search.findModules("xdc.bld.ITarget"));
        PackageSearch parent = new PackageSearch(search.getBrowserSession(), "ti.platforms");
        // With depth 2 the search reaches evm6748 below ti.platforms; with depth 0 it finds
        // nothing, so 0 does not mean unlimited.
        assertEquals(Arrays.asList("ti.platforms.evm6748"), parent.findPackages("xdc.platform.IPlatform", 2, null));
        assertEquals(Collections.emptyList(), parent.findPackages("xdc.platform.IPlatform", 0, null));
    }

    @Test
    public void targetMappingRules() throws Exception {
        File json = File.createTempFile("targets", ".json");
        // Three rules in order: C6000 with isa pattern ^674 giving A, plain C6000 giving B, and a
        // rule with no criteria giving q.Any.
        Files.write(json.toPath(), ("[{\"deviceFamilyPattern\": \"C6000\", \"isa\": \"^674\", \"packageName\": \"p\","
                + " \"baseTargetName\": \"A\"}, {\"deviceFamily\": \"C6000\", \"packageName\": \"p\","
                + " \"baseTargetName\": \"B\"}, {\"packageName\": \"q\", \"baseTargetName\": \"Any\"}]").getBytes());
        TargetMapping mapping = new TargetMapping();
        mapping.readFile(json.getPath());
        Map<String, String> criteria = new HashMap<String, String>();
        criteria.put("deviceFamily", "C6000");
        criteria.put("isa", "674");
        criteria.put("elf", "true");
        // isa 674 matches ^674, so rule A applies, and elf true puts .elf between the package and
        // base name.
        assertEquals("p.elf.A", mapping.getTarget(criteria));
        criteria.put("isa", "64P");
        criteria.put("endianness", "BE32");
        // isa 64P fails ^674, so the plain C6000 rule gives B; BE32 endianness adds the
        // _big_endian suffix.
        assertEquals("p.elf.B_big_endian", mapping.getTarget(criteria));
        criteria.put("deviceFamily", "ARM");
        criteria.put("elf", "TRUE");
        criteria.put("endianness", "little");
        // ARM matches neither C6000 rule, so only the last fits; q.Any carries no .elf although
        // elf is TRUE in capitals, and little endian adds nothing.
        assertEquals("q.Any", mapping.getTarget(criteria));
    }
}
