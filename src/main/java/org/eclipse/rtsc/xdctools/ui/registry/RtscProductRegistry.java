/*
 * Builds one registry of tool products declared through the productInfo extension point and
 * answers lookups about them by location, repository, plugin name or device parameters. The
 * constructor walks each contributing extension, resolves its site directory, and turns the
 * extension's child elements into an RtscProduct. It merges products that share a site and fills
 * lookup maps, most of them keyed by canonical paths. Once the product array is fixed, it scans
 * help content producers to attach UI and help plugin names to product repositories, a pass that
 * depends on the site-to-product map built first. No method here changes the maps or the array
 * after construction; the getters only read them.
 */
package org.eclipse.rtsc.xdctools.ui.registry;

import com.ti.common.managedbuild.core.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.rtsc.project.core.extdiscovery.ExtensionSiteDiscoveryManager;
import org.eclipse.rtsc.xdctools.buildDefinitions.XDC.tools.XDCToolDiscoveryManager;
import org.eclipse.rtsc.xdctools.managedbuild.core.products.RTSCProductDescriptor;
import org.eclipse.rtsc.xdctools.managedbuild.ui.preferences.RTSCPreferenceProvider;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.rtsc.xdctools.ui.utils.PlatformMapping;
import org.eclipse.rtsc.xdctools.ui.utils.TargetMapping;
import org.osgi.framework.Bundle;

/**
 * Tool product registry.
 */
public class RtscProductRegistry
{

    /**
     * Plugin id that getProductLocation handles specially: it resolves to the highest available
     * XDC tool instead of being looked up in the plugin map.
     */
    public static final String XDCTOOLS_PRODUCT_UI_PLUGIN_ID = "org.eclipse.rtsc.xdctools.product.ui";

    /**
     * Created eagerly when the class initializes, so the whole extension scan runs on first use of
     * the class. The string constants declared after it are compile-time constants and are
     * therefore already usable by the constructor.
     */
    private static RtscProductRegistry INSTANCE = new RtscProductRegistry();

    private static final String PRODUCT_INFO_EXT_POINT = "org.eclipse.rtsc.xdctools.ui.productInfo"; //$NON-NLS-1$

    private static final String PRODUCT_VIEW_EXT_POINT = "org.eclipse.rtsc.xdctools.model.productView"; //$NON-NLS-1$

    private static final String HELP_EXT_POINT = "org.eclipse.help.contentProducer"; //$NON-NLS-1$

    private static final String PRODUCT_INFO_ELEM = "info"; //$NON-NLS-1$

    private static final String REPOSITORY_ELEM = "repository"; //$NON-NLS-1$

    private static final String DOCS_ELEM = "docs"; //$NON-NLS-1$

    private static final String RTSC_TARGET_ELEM = "rtscTarget"; //$NON-NLS-1$

    private static final String RTSC_PLATFORM_ELEM = "rtscPlatform"; //$NON-NLS-1$

    private static final String APPLICABILITY_ELEM = "applicability"; //$NON-NLS-1$

    private static final String APPLICABILITY_FOR_ELEM = "for"; //$NON-NLS-1$

    /**
     * Holds every distinct product and is assigned only at the end of the constructor.
     * getHelpContributions reads it, so it must be set before that call.
     */
    private RtscProduct[] products;

    /**
     * Maps a tool bundle name, and later a help plugin name, to the site directory of its product.
     */
    private HashMap<String, IPath> pluginName2ProductLocationMap = new HashMap<String, IPath>();

    /**
     * Keyed by the canonical product site path. The values are repository paths relative to that
     * site, such as "packages", or "." for the site itself.
     */
    private HashMap<String, List<IPath>> productLoc2Repositories = new HashMap<String, List<IPath>>();

    /**
     * Canonical repository path to tool bundle name, filled only for bundles that also contribute
     * to the product view extension point.
     */
    private HashMap<String, String> repository2PluginNameMap = new HashMap<String, String>();

    /**
     * Canonical repository path to the help content producer plugin, shared by every product
     * version with the same name.
     */
    private HashMap<String, String> repository2HelpPluginNameMap = new HashMap<String, String>();

    /**
     * Canonical repository path to the product that declares it; a later product declaring the
     * same repository replaces the earlier one.
     */
    private HashMap<String, RtscProduct> repository2ProductMap = new HashMap<String, RtscProduct>();

    /**
     * Canonical repository path to the absolute platform search directories declared on that
     * repository element.
     */
    private HashMap<String, List<IPath>> repository2PlatformSearchPathMap = new HashMap<String, List<IPath>>();

    /**
     * Product name to the product with the highest version seen for that name; on equal versions,
     * the first one read is kept.
     */
    private HashMap<String, RtscProduct> name2LatestProductMap = new HashMap<String, RtscProduct>();

    /**
     * Canonical site directory to the product built for that site after merging;
     * getHelpContributions uses it to go from a help plugin's site to its product.
     */
    private HashMap<String, RtscProduct> pluginBaseDir2ProductMap = new HashMap<String, RtscProduct>();

    /**
     * Splits a semicolon-separated list and prefixes each entry with the repository's canonical
     * path, so repository /opt/xdc/packages with "a;b/c" yields /opt/xdc/packages/a and
     * /opt/xdc/packages/b/c. String.split drops trailing empty entries, so "a;" yields one path.
     * Throws IOException if canonicalization fails.
     */
    private List<IPath> getPlatformSearchPath(IPath repository, String searchPath)
            throws IOException
    {
        List<IPath> result = new ArrayList<IPath>();
        String[] dirs = searchPath.split(";"); //$NON-NLS-1$
        for (String dir : dirs)
        {
            result.add(new Path(repository.toFile().getCanonicalPath() + "/" + dir)); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Links help content producer plugins to products: each producer's site is matched against
     * pluginBaseDir2ProductMap. On a match, the plugin is recorded as the product's UI plugin and
     * as the help plugin for its repositories. A failure for one extension is logged and the
     * remaining extensions are still processed.
     */
    private void getHelpContributions()
    {
        IExtensionPoint extPoint = Platform.getExtensionRegistry()
                .getExtensionPoint(HELP_EXT_POINT);
        for (IExtension extension : extPoint.getExtensions())
        {
            String pluginName = extension.getContributor().getName();
            try
            {
                File pluginLocation = findContributingSite(pluginName);
                if (pluginLocation == null)
                {
                    //  For a product.ui plugin without its own site, look up the site
                    //  of the versioned core plugin instead
                    if (pluginName.endsWith("product.ui"))
                    {
                        Bundle bundle = Platform.getBundle(pluginName);
                        // Drops the trailing ".ui" and appends the bundle version, so
                        // "x.product.ui" at version 1.2.0 is looked up as "x.product_1.2.0".
                        String corePluginName = pluginName.substring(0, pluginName.length() - 3);
                        corePluginName = corePluginName + "_" + bundle.getHeaders().get("Bundle-Version");
                        pluginLocation = findContributingSite(corePluginName);
                    }
                }
                if (pluginLocation != null)
                {
                    // The site file is canonicalized because the map keys were stored as canonical
                    // paths in the constructor.
                    RtscProduct product = pluginBaseDir2ProductMap.get(pluginLocation.getCanonicalPath());
                    if (product != null)
                    {
                        pluginName2ProductLocationMap.put(pluginName, product.getLocation());
                        product.setUiPluginName(pluginName);
                        for (IPath repository : product.getRepositories())
                        {
                            repository2HelpPluginNameMap.put(
                                    repository.toFile().getCanonicalPath(), pluginName);
                        }
                        //  Associate the same ui plugin with all other versions of
                        //  the product
                        String curProdName = product.getName();
                        // Products with the same name are other versions and share this help
                        // plugin. Since later producers overwrite earlier ones, the last matching
                        // producer wins for a given repository.
                        for (int i = 0; i < products.length; i++)
                        {
                            if (product != products[i]
                                    && products[i].getName().equals(curProdName))
                            {
                                for (IPath repository : products[i].getRepositories())
                                {
                                    repository2HelpPluginNameMap.put(
                                            repository.toFile().getCanonicalPath(), pluginName);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception for this extension is logged, and the loop continues with the next
                // extension.
                XDCLogger.LogException(e);
            }
        }
    }

    private File findContributingSite(String pluginId)
    {
        // Returns null for a bundle id that is not installed, so callers treat "not installed" and
        // "no site found" alike.
        Bundle bundle = Platform.getBundle(pluginId);
        if (bundle == null)
        {
            return null;
        }
        return ExtensionSiteDiscoveryManager.INSTANCE.findContributingSite(bundle);
    }
    
    /**
     * Collects each attribute whose name contains "Pattern", except the device name and family
     * patterns. The key is the text before the first "Pattern": "cpuCorePattern" gives key
     * "cpuCore" with that attribute's value. The result becomes the required attributes of one
     * target entry.
     */
    private Map<String, String> parseDeviceParameters(String[] attributeNames, IConfigurationElement element)
    {
        Map<String, String> result = new HashMap<String, String>();
        for (String attributeName : attributeNames)
        {
            if (attributeName.contains("Pattern") //$NON-NLS-1$
                    && !attributeName.equals("deviceNamePattern") //$NON-NLS-1$
                    && !attributeName.equals("deviceFamilyPattern")) //$NON-NLS-1$
            {
                String key = attributeName.substring(0, 
                        attributeName.indexOf("Pattern")); //$NON-NLS-1$
                String value = element.getAttribute(attributeName);
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * Initializes the product registry.
     */
    private RtscProductRegistry()
    {
        // Each productInfo extension becomes one RtscProduct. An extension whose bundle has no
        // contributing site is skipped without any log entry.
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(PRODUCT_INFO_EXT_POINT);
        String curBundle = null;
        Set<RtscProduct> prodSet = new HashSet<RtscProduct>();
        for (IExtension extension : point.getExtensions())
        {
            try
            {
                // A fresh product for each extension; if another extension shares the same site,
                // the two are merged further down.
                RtscProduct product = new RtscProduct();
                curBundle = extension.getContributor().getName();
                product.setToolPluginName(curBundle);
                File pluginLocation = findContributingSite(curBundle);
                if (pluginLocation != null)
                {
                    // The canonical site path becomes the product location, the key for
                    // productLoc2Repositories, and the base for relative repository paths.
                    String pluginLocationStr = pluginLocation.getCanonicalPath();
                    product.setLocation(new Path(pluginLocationStr));
                    for (IConfigurationElement element : extension.getConfigurationElements())
                    {
                        // The element names tested below are all distinct, so at most one branch
                        // runs for each element.
                        if (element.getName().equals(RTSC_PLATFORM_ELEM))
                        {
                            String fileName = element.getAttribute("sourceFile"); //$NON-NLS-1$
                            if (fileName != null)
                            {
                                PlatformMapping platformMap = new PlatformMapping();
                                // A sourceFile names a mapping file read relative to the site
                                // directory; otherwise the element adds one inline platform name.
                                platformMap.readFile(pluginLocationStr + "/" + fileName); //$NON-NLS-1$
                                product.setPlatformMap(platformMap);
                            }
                            else
                            {
                                product.addPlatform(element.getAttribute("name")); //$NON-NLS-1$
                            }
                        }
                        if (element.getName().equals(RTSC_TARGET_ELEM))
                        {
                            String fileName = element.getAttribute("sourceFile"); //$NON-NLS-1$
                            if (fileName != null)
                            {
                                TargetMapping targetMap = new TargetMapping();
                                targetMap.readFile(pluginLocationStr + "/" + fileName); //$NON-NLS-1$
                                product.setTargetMap(targetMap);
                            }
                            else
                            {
                                // An inline target combines the extra pattern attributes with
                                // package and base target names into one RtscTargetInfo.
                                Map<String, String> deviceParams = parseDeviceParameters(element.getAttributeNames(), element);
                                NameFamilyPattern namePatterns;
                                String namePattern = element.getAttribute("deviceNamePattern"); //$NON-NLS-1$
                                String familyPattern = element.getAttribute("deviceFamilyPattern"); //$NON-NLS-1$
                                String pkgName = element.getAttribute("packageName"); //$NON-NLS-1$
                                String baseTargetName = element.getAttribute("baseTargetName"); //$NON-NLS-1$
                                // The LinkedHashMap keeps pattern groups in the order their first
                                // element was declared; within a group, targets keep declaration
                                // order.
                                LinkedHashMap<NameFamilyPattern, List<RtscTargetInfo>> targetMap 
                                    = product.getTargetMap();
                                if (targetMap == null)
                                {
                                    targetMap = new LinkedHashMap<RtscProductRegistry.NameFamilyPattern, List<RtscTargetInfo>>();
                                    product.setTargetMap(targetMap);
                                }
                                // Elements with the same name and family patterns share one entry.
                                namePatterns = new NameFamilyPattern(namePattern, familyPattern);
                                List<RtscTargetInfo> targets = targetMap.get(namePatterns);
                                if (targets == null)
                                {
                                    targets = new ArrayList<RtscTargetInfo>();
                                    targetMap.put(namePatterns, targets);
                                }
                                targets.add(new RtscTargetInfo(pkgName, baseTargetName, deviceParams));
                            }
                        }
                        if (element.getName().equals(REPOSITORY_ELEM))
                        {
                            // The location is appended to the site's absolute path. A missing
                            // location attribute yields the site itself, and getPathAttribute
                            // strips a leading "../../..".
                            IPath relativeRepositoryPath = getPathAttribute(element, "location"); //$NON-NLS-1$
                            IPath absoluteRepositoryPath = new Path(pluginLocation.getAbsolutePath()).append(relativeRepositoryPath);
                            product.addRepository(absoluteRepositoryPath);

                            String searchPath = element.getAttribute("platformSearchPath"); //$NON-NLS-1$
                            if (searchPath != null)
                            {
                                // Keyed by canonical repository path to match the lookup in
                                // getPlatformSearchPath(IPath).
                                List<IPath> paths = getPlatformSearchPath(absoluteRepositoryPath, searchPath);
                                repository2PlatformSearchPathMap.put(
                                        absoluteRepositoryPath.toFile()
                                                .getCanonicalPath(), paths);
                            }
                        }
                        if (element.getName().equals("toc")) //$NON-NLS-1$
                        {
                            IPath fileName = getPathAttribute(element, "file"); //$NON-NLS-1$
                            // parseBoolean returns false for a missing attribute, so a toc is
                            // primary only when the attribute reads "true", ignoring case.
                            boolean primary = Boolean.parseBoolean(element.getAttribute("primary")); //$NON-NLS-1$
                            product.addHelpToc(new RtscProduct.HelpToc(fileName, primary));
                        }
                        if (element.getName().equals(DOCS_ELEM))
                        {
                            IPath relativeDocsPath = getPathAttribute(element, "location"); //$NON-NLS-1$
                            IPath absoluteDocsPath = new Path(pluginLocation.getAbsolutePath()).append(relativeDocsPath);
                            product.addDocsLocation(absoluteDocsPath);
                        }
                        if (element.getName().equals(APPLICABILITY_ELEM))
                        {
                            // newApp is null when the element and its children carry no usable
                            // patterns; such an element is ignored.
                            RtscProduct.Applicability newApp =  parseApplicability(element);
                            if (newApp != null)
                            {
                                RtscProduct.Applicability curApp = product.getApplicability();
                                if (curApp != null)
                                {
                                    // Walks to the end of the or-chain, so each further
                                    // applicability element becomes another alternative: elements
                                    // A then B give A or B.
                                    while (curApp.or != null)
                                    {
                                        curApp = curApp.or;
                                    }
                                    curApp.or = newApp;
                                }
                                else
                                {
                                    product.setApplicability(newApp);
                                }
                            }
                        }
                        if (element.getName().equals(PRODUCT_INFO_ELEM))
                        {
                            String prodName = element.getAttribute("productName"); //$NON-NLS-1$
                            product.setName(prodName);
                            String prodVersion = element.getAttribute("versionNumber"); //$NON-NLS-1$
                            if (pluginLocationStr != null && prodVersion != null)
                            {
                                product.setVersion(prodVersion);
                            }
                            // A docsLocation on the info element is resolved against the site just
                            // like a docs element.
                            if (element.getAttribute("docsLocation") != null) //$NON-NLS-1$
                            {
                                product.addDocsLocation(new Path(
                                        pluginLocation.getAbsolutePath()).append(getPathAttribute(element, "docsLocation"))); //$NON-NLS-1$
                            }

                            String rtscTemplate = element.getAttribute("templateModule"); //$NON-NLS-1$
                            if (rtscTemplate != null && pluginLocationStr != null)
                            {
                                product.setRtscTemplate(rtscTemplate);
                            }
                            // A missing containsRTSCPlatforms means false. Otherwise
                            // Boolean.valueOf applies, so any value other than "true" (ignoring
                            // case) is false.
                            String containsRTSCPlatformsAttribute = element.getAttribute("containsRTSCPlatforms"); //$NON-NLS-1$
                            if (containsRTSCPlatformsAttribute != null)
                            {
                                product.setContainsRtscPlatforms( Boolean.valueOf(containsRTSCPlatformsAttribute));
                            }
                            else
                            {
                                product.setContainsRtscPlatforms( false);
                            }
                            // Versions are compared part by part, numbers as numbers, so "10.0"
                            // ranks above "9.0". A missing version throws here; the catch below
                            // logs it and the extension is dropped.
                            RtscProduct latestProduct = name2LatestProductMap.get(prodName);
                            if (latestProduct == null
                                    || Version.parse(product.getVersion().replaceAll("[^0-9A-Za-z]", ".")).compareTo( //$NON-NLS-1$ //$NON-NLS-2$
                                            Version.parse(latestProduct.getVersion().replaceAll("[^0-9A-Za-z]", "."))) > 0) //$NON-NLS-1$ //$NON-NLS-2$
                            {
                                // Map latest product to the product name
                                name2LatestProductMap.put(prodName, product);
                            }
                        }
                    }
                    // Products are matched by site location. A second extension from the same site
                    // is merged into the earlier product, and the maps below store the merged
                    // result.
                    for (RtscProduct curProd : prodSet)
                    {
                        if (curProd.getLocation().equals(product.getLocation()))
                        {
                            product = curProd.mergeProduct(product);
                            break;
                        }
                    }
                    // Keyed by canonical site path so getHelpContributions can find it from a
                    // canonicalized site file.
                    pluginBaseDir2ProductMap.put(pluginLocation.getCanonicalPath(), product);
                    if (pluginLocationStr != null)
                    {
                        List<IPath> productRepositories = product.getRepositories();
                        // Record paths
                        List<IPath> repositoriesList = new ArrayList<IPath>();
                        List<IPath> repositoryFiles = new ArrayList<IPath>();
                        for (IPath p : productRepositories)
                        {
                            // Repository keys are always canonical, so getProductByRepository and
                            // getPlatformSearchPath match any path form of the same directory.
                            String canonicalPath = p.toFile().getCanonicalPath();
                            // Record file
                            repositoryFiles.add(new Path(canonicalPath));

                            // Map product invocation repository
                            repository2ProductMap.put(canonicalPath, product);

                            // Only products contributing to the product view are added to
                            // the repositories2plugin map
                            if(contributesToProductView(curBundle, product)) {
                              repository2PluginNameMap.put(canonicalPath, curBundle);
                            }
                            
                            // Calculate relative path
                            String path = getRelativePath(pluginLocationStr, canonicalPath);
                            // Record relative path as an invocation
                            repositoriesList.add(new Path(path));
                        }
                        // Products without repositories get no entry, so getRepositories returns
                        // null for them rather than an empty list.
                        if (productRepositories.size() > 0)
                        {
                            productLoc2Repositories.put(pluginLocationStr, repositoriesList);
                        }
                        List<IPath> docsLocations = product.getDocsLocations();
                        List<IPath> docsLocList = new ArrayList<IPath>();
                        for (IPath p : docsLocations)
                        {
                            String absPath = p.toFile().getAbsolutePath();
                            docsLocList.add(new Path(absPath));
                        }
                        // Records the tool bundle name against the merged product's site location.
                        pluginName2ProductLocationMap.put(curBundle, product.getLocation());
                        prodSet.add(product);
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure, including a missing or unparseable version, logs a warning naming
                // the bundle and drops the extension. Map entries already written for that
                // extension before the failure remain.
                XDCLogger.getLogger().log(Level.WARNING, "Error reading plugin " + curBundle //$NON-NLS-1$
                        + ":" + e.getMessage()); //$NON-NLS-1$
            }
        }

        // Built after all extensions are read; element order follows the HashSet and is
        // unspecified.
        products = prodSet.toArray(new RtscProduct[prodSet.size()]);

        // Must run after products and pluginBaseDir2ProductMap are complete, since it reads both.
        getHelpContributions();
    }
    
    /**
     * Reports whether the bundle has any extension on the productView point, whether or not that
     * extension has a productview element. As a side effect, it records on the product the
     * moduleName of each such productview element, with the last one winning. It runs once per
     * repository, so a product with several repositories scans the extension point several times.
     */
    private boolean contributesToProductView(String curBundle, RtscProduct product)
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(PRODUCT_VIEW_EXT_POINT);
        boolean contributesToProductView = false;

        for (IExtension extension : point.getExtensions())
        {
            if (extension.getContributor().getName().equals(curBundle))
            {
                contributesToProductView = true;
                for (IConfigurationElement element : extension.getConfigurationElements())
                {
                    if (element.getName().equals("productview"))
                    {
                        product.setProductViewModule(element.getAttribute("moduleName"));
                    }
                }        
            }
        }
        return contributesToProductView;
    }

    /**
     * Get relative installation path
     * 
     * @param product the product installation location
     * @param repository the repository location
     * @return the repository path relative to the product installation
     */
    private String getRelativePath(String product, String repository)
    {
        // Expects the repository to lie under the product directory and strips the product path
        // plus one separator. Product /opt/xdc with repository /opt/xdc/packages gives "packages",
        // and equal paths give ".". A repository no longer than the product path plus one
        // character throws IndexOutOfBoundsException.
        if (product.equals(repository))
        {
            return "."; //$NON-NLS-1$
        }
        if (product.length() + 1 > repository.length())
        {
            throw new IndexOutOfBoundsException(
                    "Incorrect repository/product installation location. " //$NON-NLS-1$
                            + "Specified product installation : " + product //$NON-NLS-1$
                            + "; specified repository : " + repository); //$NON-NLS-1$
        }
        return repository.substring(product.length() + 1, repository.length());
    }

    private RtscProduct.Applicability parseApplicability(IConfigurationElement applic)
    {
        // The element's own patterns form the first node. Its "and" link points to a chain of
        // "for" alternatives joined by "or", meaning the top-level patterns combined with any one
        // alternative.
        RtscProduct.Applicability and = new RtscProduct.Applicability();
        and.deviceVariantPattern = applic.getAttribute("deviceNamePattern"); //$NON-NLS-1$
        and.deviceFamilyPattern = applic.getAttribute("deviceFamilyPattern"); //$NON-NLS-1$
        IConfigurationElement[] disjuncts = applic.getChildren(APPLICABILITY_FOR_ELEM);
        RtscProduct.Applicability last = null;
        for (IConfigurationElement disjunct : disjuncts)
        {
            RtscProduct.Applicability cur = new RtscProduct.Applicability();
            cur.deviceVariantPattern = disjunct.getAttribute("deviceNamePattern"); //$NON-NLS-1$
            cur.deviceFamilyPattern = disjunct.getAttribute("deviceFamilyPattern"); //$NON-NLS-1$
            // Children that isDefault reports as default are skipped, so they neither start nor
            // extend the chain.
            if (!cur.isDefault())
            {
                if (last == null)
                {
                    and.and = cur;
                }
                else
                {
                    last.or = cur;
                }
                last = cur;
            }
        }
        // When the top-level node is default, only the chain of alternatives is returned. That
        // chain is null if no child qualified, and the caller then ignores the element.
        if (and.isDefault())
        {
            return and.and;
        }
        else
        {
            return and;
        }
    }

    /**
     * @return the instance
     */
    public static RtscProductRegistry getInstance()
    {
        // Every caller gets the same instance, built during class initialization.
        return INSTANCE;
    }

    /**
     * @return all registered products
     */
    public RtscProduct[] getProducts()
    {
        // Returns the field itself, so callers share one array.
        return products;
    }

    /**
     * @return the latest version of each product name
     */
    public RtscProduct[] getLatestProducts()
    {
        // Returns a new array with one product per name; order follows the HashMap and is
        // unspecified.
        return name2LatestProductMap.values().toArray(new RtscProduct[0]);
    }

    /**
     * Returns the live map that the constructor and the help scan filled.
     */
    public HashMap<String, IPath> getPluginName2ProductLocationMap()
    {
        return pluginName2ProductLocationMap;
    }

    /**
     * Scans linearly and compares the given location with IPath.equals without canonicalizing it,
     * while stored locations are canonical. A path naming the same directory differently therefore
     * does not match. Products without a location are logged and skipped, and the first match
     * wins.
     */
    public RtscProduct getProductByLocation(IPath location)
    {
        RtscProduct[] products = getProducts();
        for (RtscProduct product : products)
        {
            IPath prodLocation = product.getLocation();
            if (prodLocation == null)
            {
                XDCLogger.getLogger().log(Level.WARNING,
                        "Invalid location for product: Tool plugin = " //$NON-NLS-1$
                                + product.getToolPluginName() + "; UI plugin = " //$NON-NLS-1$
                                + product.getUiPluginName());
                continue;
            }
            if (prodLocation.equals(location))
            {
                return product;
            }
        }
        return null;
    }
    
    /**
     * Asks the latest product of each name, in HashMap order, and returns the first non-null
     * target. Otherwise it falls back to the product at the XDC tool location set in preferences,
     * and returns null if neither yields a target.
     */
    public String getRtscTarget(Map<String, String> deviceParameters)
    {
        String target;
        for (RtscProduct curProduct : name2LatestProductMap.values())
        {
            target = curProduct.getRtscTarget(deviceParameters);
            if (target != null)
            {
                return target;
            }
        }
        RtscProduct defaultProduct = getProductByLocation(RTSCPreferenceProvider.INSTANCE.getXDCToolLocation());
        if (defaultProduct != null)
        {
            return defaultProduct.getRtscTarget(deviceParameters);
        }
        return null;
    }

    /**
     * Canonicalizes the argument before the lookup; returns null if no product declared that
     * repository.
     */
    public RtscProduct getProductByRepository(IPath repo) throws IOException
    {
        return repository2ProductMap.get(repo.toFile().getCanonicalPath());
    }

    /**
     * Returns null when the repository is unknown or had no platformSearchPath attribute.
     */
    public List<IPath> getPlatformSearchPath(IPath repo) throws IOException
    {
        return repository2PlatformSearchPathMap.get(repo.toFile().getCanonicalPath());
    }

    /**
     * Returns the tool plugin name, not the UI plugin name recorded by the help scan.
     */
    public String getProductPluginName(IPath location)
    {
        RtscProduct product = getProductByLocation(location);
        return product != null ? product.getToolPluginName() : null;
    }

    /**
     * Return the name of the product
     * 
     * @param location
     * @return the name of the product
     */
    public String getProductName(IPath location) throws IOException
    {
        // Returns null when no product has exactly this location.
        RtscProduct product = getProductByLocation(location);
        return product != null ? product.getName() : null;
    }

    /**
     * Return the list of repositories for this product location
     * 
     * @param location
     * @return the list of repositories for this product location
     */
    public List<IPath> getRepositories(IPath location) throws IOException
    {
        // Returns the relative repository paths as stored; null when the location is unknown or
        // its product has no repositories.
        return productLoc2Repositories.get(location.toFile().getCanonicalPath());
    }

    /**
     * Return the template module of the product
     * 
     * @param location
     * @return the template module of the product
     */
    public String getRtscTemplate(IPath location)
    {
        // Returns null when no product has exactly this location.
        RtscProduct product = getProductByLocation(location);
        return product != null ? product.getRtscTemplate() : null;
    }

    /**
     * Return the version of the product
     * 
     * @param location
     * @return the version of the product
     */
    public String getProductVersion(IPath location) throws IOException
    {
        // Returns the version string as declared, before the dot substitution used for ranking.
        RtscProduct product = getProductByLocation(location);
        return product != null ? product.getVersion() : null;
    }

    /**
     * Returns the live map, which covers only product view contributors.
     */
    public HashMap<String, String> getRepository2PluginNameMap()
    {
        return repository2PluginNameMap;
    }

    /**
     * @return the map of repository2 help plugin names contributing this repository to the help
     *         index
     */
    public HashMap<String, String> getRepository2HelpPluginNameMap()
    {
        return repository2HelpPluginNameMap;
    }

    /**
     * Return the location of the product plugin by symbolic name.
     * 
     * @param pluginName
     * @return the location of the product plugin
     */
    public IPath getProductLocation(String pluginName)
    {
        IPath location = null;
        // The xdctools product UI id resolves to the location of the highest available XDC tool,
        // or null when the discovery manager returns no descriptor. Any other name is looked up in
        // the plugin map.
        if (pluginName.equals(RtscProductRegistry.XDCTOOLS_PRODUCT_UI_PLUGIN_ID))
        {
            String highestXdcVersion = XDCToolDiscoveryManager.getHighestAvailableVersion();
            RTSCProductDescriptor highestToolVersion = XDCToolDiscoveryManager
                    .getTool(highestXdcVersion);
            if (highestToolVersion != null)
            {
                location = highestToolVersion.getLocation();
            }
        }
        else
        {
            location = pluginName2ProductLocationMap.get(pluginName);
        }
        return location;
    }

    /**
     * Return the product name for the given plugin name
     * 
     * @param pluginName
     * @return the product name, or null if the plugin has no product location
     * @throws IOException
     */
    public String getProductName(String pluginName) throws IOException
    {
        // Chains plugin name to location to product name, returning null when either step finds
        // nothing.
        IPath location = getProductLocation(pluginName);
        if (location != null)
        {
            return getProductName(location);
        }
        return null;
    }

    /**
     * One inline target declaration. As a non-static inner class, each instance belongs to a
     * registry instance.
     */
    public class RtscTargetInfo
    {
        public String pkgName;

        public String baseTargetName;

        public Map<String, String> requiredAttributes;

        public RtscTargetInfo(String pkgName, String baseTargetName,
                Map<String, String> requiredAttributes)
        {
            this.pkgName = pkgName;
            this.baseTargetName = baseTargetName;
            this.requiredAttributes = requiredAttributes;
        }
        
        /**
         * A target is usable only when both the package name and the base target name are non-null
         * and non-empty.
         */
        public boolean isSupported()
        {
            if (pkgName == null || pkgName.equals("") ||
                    baseTargetName == null || baseTargetName.equals(""))
            {
                return false;
            }
            return true;
        }
        
    }
    
    /**
     * Key that groups inline target declarations by their device name and family patterns.
     */
    public class NameFamilyPattern
    {
        public String namePattern;
        
        public String familyPattern;
        
        public NameFamilyPattern(String namePattern, String familyPattern)
        {
            this.namePattern = namePattern;
            this.familyPattern = familyPattern;
        }

        /**
         * Equality is null-safe on both fields, so two elements with the same patterns, including
         * both missing, share one key.
         */
        public boolean equals(Object o)
        {
            return o instanceof NameFamilyPattern && Objects.equals(namePattern, ((NameFamilyPattern) o).namePattern)
                    && Objects.equals(familyPattern, ((NameFamilyPattern) o).familyPattern);
        }

        /**
         * Consistent with equals, as use as a LinkedHashMap key requires.
         */
        public int hashCode()
        {
            return Objects.hash(namePattern, familyPattern);
        }
    }

    /**
     * Read a path attribute from config element.
     * 
     * @param elem The config element
     * @param attName The attribute name
     * @return the path, or an empty path if the attribute is missing
     */
    private static IPath getPathAttribute(IConfigurationElement elem, String attName)
    {
        // A missing attribute gives an empty path, and appending that to a site path yields the
        // site itself.
        String attValue = elem.getAttribute(attName);
        if (attValue == null)
        {
            return Path.EMPTY;
        }
        IPath result = Path.fromOSString(attValue);
        // Paths starting with "./" or ".\" are kept as written. Otherwise, a leading "../../.." is
        // removed, so "../../../packages" becomes "packages".
        if (!attValue.startsWith( "./") && !attValue.startsWith( ".\\")) //$NON-NLS-1$ //$NON-NLS-2$
        {
            if (result.segmentCount() >= 3)
            {
                IPath prefix = Path.fromOSString("../../.."); //$NON-NLS-1$
                if (result.matchingFirstSegments(prefix) == 3)
                {
                    result = result.removeFirstSegments(3);
                }
            }
        }
        return result;
    }
}
