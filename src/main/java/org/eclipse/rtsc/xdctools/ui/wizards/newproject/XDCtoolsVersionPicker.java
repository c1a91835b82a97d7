/*
 * Discovers the installed XDCtools versions, maps each to its registered product, and decides
 * which versions support a project's device family and variant. Both the version list and the
 * product map are computed on first use and cached in the picker, so one instance never sees
 * installs added later. getDefaultVersion returns the first valid version in discovery order.
 * getXDCROOT and getErrorMessage support the wizard's default selection and its warning.
 */
package org.eclipse.rtsc.xdctools.ui.wizards.newproject;

import com.ti.common.core.ICommonTypes;
import com.ti.common.managedbuild.core.Version;
import com.ti.common.project.core.initializer.ProjectAttributes;

import java.util.HashMap;
import java.util.List;

import org.eclipse.rtsc.xdctools.buildDefinitions.XDC.tools.XDCToolDiscoveryManager;
import org.eclipse.rtsc.xdctools.ui.registry.RtscProduct;
import org.eclipse.rtsc.xdctools.ui.registry.RtscProductRegistry;

public class XDCtoolsVersionPicker {

    private Version[] installedVersions = null;
    private HashMap<Version, RtscProduct> installedProducts = null;

    /**
     * Keeps registry products whose tool plugin name starts with the XDCtools product prefix or
     * whose UI plugin name equals the product id, and keys them by parsed version.
     */
    private HashMap<Version, RtscProduct> getProducts() {
        if (installedProducts != null) {
            return installedProducts;
        }
        installedProducts = new HashMap<Version, RtscProduct>();
        
        Version[] versions = getInstalledVersions();
        for (RtscProduct prod : RtscProductRegistry.getInstance().getProducts()) {
            String tpn = prod.getToolPluginName();
            String upn = prod.getUiPluginName();
            if ((tpn == null || !tpn.startsWith("org.eclipse.rtsc.xdctools.product_")) &&
                (upn == null || !upn.equals("org.eclipse.rtsc.xdctools.product")))
            {
                continue;
            }
            String verString = prod.getVersion();
            verString = verString.replaceAll("[^0-9A-Za-z]", ".");
            Version version = Version.parse(verString);
            
            // reuse the matching installed Version instance as the key
            for (Version v : versions) {
                if (v.equals(version)) {
                    version = v;
                    break;
                }
            }
            // When two products have equal versions, the later one overwrites the earlier.
            installedProducts.put(version, prod);
        }

        return installedProducts;
    }

    /**
     * A version with no registered product is invalid, and any registered product is valid when
     * the family or variant is unknown. Otherwise the product's applicability rules decide;
     * without rules, its target info decides, and a missing entry counts as supported.
     */
    public boolean isValid(Version version, ProjectAttributes attrib) {
        RtscProduct product = getProducts().get(version);
        if (product == null) {
            return false;
        }
        ICommonTypes.DeviceVariant variant = attrib.deviceVariant;
        ICommonTypes.DeviceFamily family = attrib.deviceFamily;
        if (family == null || variant == null) {
            return true;
        }

        RtscProduct.Applicability a = product.getApplicability();
        if (a != null) {
            RtscProduct.ApplicabilityData ad = new RtscProduct.ApplicabilityData();
            ad.deviceFamily = family.name();
            ad.deviceVariant = variant.name();
            return a.matches(ad);
        }
        else {
            RtscProductRegistry.RtscTargetInfo info = product.getRtscTarget(variant.name(), family.name());
            return info == null || info.isSupported();
        }
    }

    public Version[] getInstalledVersions() {
        if (installedVersions != null) {
            return installedVersions;
        }
        // Discovery order is kept, and getDefaultVersion relies on it to pick the first match.
        List<Version> list = XDCToolDiscoveryManager.getToolVersions();
        installedVersions = list.toArray(new Version[list.size()]);
        return installedVersions;
    }

    public Version getDefaultVersion(ProjectAttributes attrib) {
        for (Version v : getInstalledVersions()) {
            if (isValid(v, attrib)) {
                return v;
            }
        }
        return null;
    }

    public String getXDCROOT(Version version) {
        RtscProduct product = getProducts().get(version);
        // Returns null for a version with no registered product.
        return product != null ? product.getLocation().toOSString() : null;
    }

    public String getErrorMessage(ProjectAttributes a) {
        String error = "This project requires XDCtools, but ";
        
        // Without a family the sentence ends in "it"; with one install, for example, the message
        // reads "...does not support it".
        String family = a.deviceFamily != null ? a.deviceFamily.name() : "it";
        Version[] installs = getInstalledVersions();
        if (installs.length == 0) {
            error += "it is not installed";
        }
        else if (installs.length == 1) {
            error += "XDCtools " + installs[0] + " does not support " + family;
        }
        else {
            error += "none of the installed versions support " + family;
        }
        return error;
    }
}
