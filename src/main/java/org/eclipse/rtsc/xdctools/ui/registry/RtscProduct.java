package org.eclipse.rtsc.xdctools.ui.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.rtsc.xdctools.ui.registry.RtscProductRegistry.NameFamilyPattern;
import org.eclipse.rtsc.xdctools.ui.registry.RtscProductRegistry.RtscTargetInfo;
import org.eclipse.rtsc.xdctools.ui.utils.PlatformMapping;
import org.eclipse.rtsc.xdctools.ui.utils.TargetMapping;

import xdc.services.spec.BrowserSession;

/**
 * A tool product as contributed to the productInfo extension point: its install location,
 * repositories, targets, platforms and the devices it applies to.
 */
public class RtscProduct
{

    /**
     * A node of device patterns. It matches when both of its patterns match (a missing pattern
     * matches anything) and its "and" chain matches, or else when its "or" chain matches.
     */
    public static class Applicability
    {
        public String deviceVariantPattern;

        public String deviceFamilyPattern;

        public Applicability and;

        public Applicability or;

        /**
         * A node without patterns applies to every device.
         */
        public boolean isDefault()
        {
            return deviceVariantPattern == null && deviceFamilyPattern == null;
        }

        public boolean matches(ApplicabilityData data)
        {
            if (matches(deviceVariantPattern, data.deviceVariant)
                    && matches(deviceFamilyPattern, data.deviceFamily)
                    && (and == null || and.matches(data)))
            {
                return true;
            }
            return or != null && or.matches(data);
        }

        private static boolean matches(String pattern, String value)
        {
            return pattern == null || find(pattern, value);
        }
    }

    /**
     * The device that an Applicability is checked against.
     */
    public static class ApplicabilityData
    {
        public String deviceFamily;

        public String deviceVariant;
    }

    public static class HelpToc
    {
        public final IPath file;

        public final boolean primary;

        public HelpToc(IPath file, boolean primary)
        {
            this.file = file;
            this.primary = primary;
        }
    }

    private String name;

    private String version;

    private IPath location;

    private String toolPluginName;

    private String uiPluginName;

    private String rtscTemplate;

    private String productViewModule;

    private boolean containsRtscPlatforms;

    private List<IPath> repositories = new ArrayList<IPath>();

    private List<IPath> docsLocations = new ArrayList<IPath>();

    private List<HelpToc> helpTocs = new ArrayList<HelpToc>();

    private List<String> platforms = new ArrayList<String>();

    private PlatformMapping platformMap;

    private TargetMapping targetMapping;

    private LinkedHashMap<NameFamilyPattern, List<RtscTargetInfo>> targetMap;

    private Applicability applicability;

    /**
     * Adds what the other product, from the same site, declares to this one and returns this
     * product. Single values of this product win; lists are joined.
     */
    public RtscProduct mergeProduct(RtscProduct other)
    {
        name = name != null ? name : other.name;
        version = version != null ? version : other.version;
        rtscTemplate = rtscTemplate != null ? rtscTemplate : other.rtscTemplate;
        containsRtscPlatforms |= other.containsRtscPlatforms;
        repositories.addAll(other.repositories);
        docsLocations.addAll(other.docsLocations);
        helpTocs.addAll(other.helpTocs);
        platforms.addAll(other.platforms);
        platformMap = platformMap != null ? platformMap : other.platformMap;
        targetMapping = targetMapping != null ? targetMapping : other.targetMapping;
        if (targetMap == null)
        {
            targetMap = other.targetMap;
        }
        else if (other.targetMap != null)
        {
            targetMap.putAll(other.targetMap);
        }
        if (applicability == null)
        {
            applicability = other.applicability;
        }
        else if (other.applicability != null)
        {
            Applicability last = applicability;
            while (last.or != null)
            {
                last = last.or;
            }
            last.or = other.applicability;
        }
        return this;
    }

    /**
     * The target for a device: from the target mapping file when the product has one, else from
     * its rtscTarget elements, where the first element whose name and family patterns match the
     * device ("device" or "deviceVariant", "deviceFamily") and whose other patterns all find a
     * match wins, with TargetMapping's elf and endianness options. Null when nothing matches.
     */
    public String getRtscTarget(Map<String, String> deviceParameters)
    {
        if (targetMapping != null)
        {
            return targetMapping.getTarget(deviceParameters);
        }
        if (targetMap == null)
        {
            return null;
        }
        for (Map.Entry<NameFamilyPattern, List<RtscTargetInfo>> entry : targetMap.entrySet())
        {
            if (!matchesDevice(entry.getKey(), deviceParameters.get("device"),
                    deviceParameters.get("deviceVariant"), deviceParameters.get("deviceFamily")))
            {
                continue;
            }
            for (RtscTargetInfo info : entry.getValue())
            {
                if (info.isSupported() && matchesAll(info.requiredAttributes, deviceParameters))
                {
                    return TargetMapping.applyOptions(info.pkgName + ".elf." + info.baseTargetName, //$NON-NLS-1$
                            deviceParameters);
                }
            }
        }
        return null;
    }

    /**
     * The first rtscTarget element for this device variant and family, supported or not; null
     * when none matches.
     */
    public RtscTargetInfo getRtscTarget(String deviceVariant, String deviceFamily)
    {
        if (targetMap != null)
        {
            for (Map.Entry<NameFamilyPattern, List<RtscTargetInfo>> entry : targetMap.entrySet())
            {
                if (matchesDevice(entry.getKey(), null, deviceVariant, deviceFamily)
                        && !entry.getValue().isEmpty())
                {
                    return entry.getValue().get(0);
                }
            }
        }
        return null;
    }

    private static boolean matchesDevice(NameFamilyPattern patterns, String device,
            String variant, String family)
    {
        boolean nameMatches = patterns.namePattern == null
                || find(patterns.namePattern, device) || find(patterns.namePattern, variant);
        return nameMatches && (patterns.familyPattern == null || find(patterns.familyPattern, family));
    }

    /**
     * TargetMapping's rule: a pattern applies when it matches part of the value.
     */
    private static boolean find(String pattern, String value)
    {
        return value != null && java.util.regex.Pattern.compile(pattern).matcher(value).find();
    }

    private static boolean matchesAll(Map<String, String> patterns, Map<String, String> values)
    {
        for (Map.Entry<String, String> pattern : patterns.entrySet())
        {
            if (!find(pattern.getValue(), values.get(pattern.getKey())))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The product's platforms for a target and device (all of them for null tagInfo): from its
     * platform map, else the platforms it lists; only those the session finds on its path.
     */
    public List<String> getPlatforms(Map<String, String> tagInfo, BrowserSession session)
    {
        List<String> candidates = platformMap != null ? platformMap.getPlatforms(tagInfo) : platforms;
        List<String> result = new ArrayList<String>();
        for (String platform : candidates)
        {
            if (session.findPkg(platform) != null && !result.contains(platform))
            {
                result.add(platform);
            }
        }
        return result;
    }

    /**
     * The product id, made from its name, for example "com.ti.rtsc.XDCtools".
     */
    public String getProductId()
    {
        return "com.ti.rtsc." + name; //$NON-NLS-1$
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public IPath getLocation()
    {
        return location;
    }

    public void setLocation(IPath location)
    {
        this.location = location;
    }

    public String getToolPluginName()
    {
        return toolPluginName;
    }

    public void setToolPluginName(String toolPluginName)
    {
        this.toolPluginName = toolPluginName;
    }

    public String getUiPluginName()
    {
        return uiPluginName;
    }

    public void setUiPluginName(String uiPluginName)
    {
        this.uiPluginName = uiPluginName;
    }

    public String getRtscTemplate()
    {
        return rtscTemplate;
    }

    public void setRtscTemplate(String rtscTemplate)
    {
        this.rtscTemplate = rtscTemplate;
    }


    public void setProductViewModule(String productViewModule)
    {
        this.productViewModule = productViewModule;
    }


    public void setContainsRtscPlatforms(boolean containsRtscPlatforms)
    {
        this.containsRtscPlatforms = containsRtscPlatforms;
    }

    public List<IPath> getRepositories()
    {
        return repositories;
    }

    public void addRepository(IPath repository)
    {
        repositories.add(repository);
    }

    public List<IPath> getDocsLocations()
    {
        return docsLocations;
    }

    public void addDocsLocation(IPath docsLocation)
    {
        docsLocations.add(docsLocation);
    }


    public void addHelpToc(HelpToc toc)
    {
        helpTocs.add(toc);
    }

    public void addPlatform(String platform)
    {
        platforms.add(platform);
    }

    public void setPlatformMap(PlatformMapping platformMap)
    {
        this.platformMap = platformMap;
    }

    public void setTargetMap(TargetMapping targetMapping)
    {
        this.targetMapping = targetMapping;
    }

    public LinkedHashMap<NameFamilyPattern, List<RtscTargetInfo>> getTargetMap()
    {
        return targetMap;
    }

    public void setTargetMap(LinkedHashMap<NameFamilyPattern, List<RtscTargetInfo>> targetMap)
    {
        this.targetMap = targetMap;
    }

    public Applicability getApplicability()
    {
        return applicability;
    }

    public void setApplicability(Applicability applicability)
    {
        this.applicability = applicability;
    }
}
