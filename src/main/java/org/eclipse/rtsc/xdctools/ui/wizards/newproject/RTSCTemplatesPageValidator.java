/*
 * Checks the XDCtools version chosen on a new-project templates page and, when it does not suit
 * the project's device, switches to the first installed version that does. DialogAdapter reads the
 * page's data and reaches the RTSC settings page through reflection, while XDCtoolsVersionPicker
 * decides which versions are valid and which is the default. handleTemplateSelection and
 * isDataComplete run this check, and isDataComplete always reports the page as complete. On
 * finish, for BIOS5 application templates, each configuration's XDC_CG_ROOT macro is rewritten
 * through MacroAdapter when it points at an unsuitable install. The other callbacks use the
 * adapter that init creates and dispose clears.
 */
package org.eclipse.rtsc.xdctools.ui.wizards.newproject;

import com.ti.common.managedbuild.core.Version;
import com.ti.common.project.core.IOutputType;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.templates.ProjectTemplateReference;
import com.ti.common.project.ui.wizards.IProjectTemplatesPageContribution;
import com.ti.common.project.ui.wizards.ProjectTemplatesPage;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.rtsc.xdctools.managedbuild.core.RTSCManagedBuildCoreConstants;
import org.eclipse.rtsc.xdctools.project.ui.wizards.ProjectTemplatesPageContribution;

public class RTSCTemplatesPageValidator implements IProjectTemplatesPageContribution{

    /**
     * Wraps the templates page: it reads values from the page data map and reaches the RTSC
     * settings page's private field and method through reflection.
     */
    private class DialogAdapter {

        private ProjectTemplatesPage templatesPage;
        /**
         * Holds the last RTSC settings page found, so a later lookup that fails or finds no
         * contribution still returns it.
         */
        private Object rtscSettingsPage;

        public DialogAdapter(ProjectTemplatesPage page) {
            templatesPage = page;
        }

        public ProjectAttributes getProjectAttributes() {
            return templatesPage.getProjectAttributes();
        }

        /**
         * Returns null when the page has no data map or the entry is absent.
         */
        public Object getPageData(String entry) {
            Map<String, Object> pageData = templatesPage.getPageData();
            if (pageData == null) {
                return null;
            }
            return pageData.get(entry);
        }

        public Version getXDCtoolsVersion() {
            // Anything other than a Version under this key, including a missing entry, gives null.
            Object version = getPageData("RTSC.XDC_TOOL_VERSION");
            if (!(version instanceof Version)) {
                return null;
            }
            return (Version) version;
        }

        /**
         * Walks the page's private activeContributions collection, takes the first
         * ProjectTemplatesPageContribution and reads its private page_RtscSettings field. Any
         * reflection failure is swallowed and the cached page is returned, which may be null.
         */
        public Object getRtscSettingsPage() {
            try {
                Field fContributions = templatesPage.getClass().getDeclaredField("activeContributions");
                fContributions.setAccessible(true);
                Collection contributions = (Collection) fContributions.get(templatesPage);

                ProjectTemplatesPageContribution contribution = null;
                for (Object cont : contributions) {
                    if (cont instanceof ProjectTemplatesPageContribution) {
                        contribution = (ProjectTemplatesPageContribution) cont;
                        break;
                    }
                }
                if (contribution == null) {
                    return rtscSettingsPage;
                }

                Field fRtscPage = contribution.getClass().getDeclaredField("page_RtscSettings");
                fRtscPage.setAccessible(true);
                Object page = fRtscPage.get(contribution);
                // A null field value leaves the previously cached page in place.
                if (page != null) {
                    rtscSettingsPage = page;
                }
            } catch (Exception e) {}
            return rtscSettingsPage;
        }

        /**
         * Does nothing when no settings page is found or when it lacks
         * setSelectedXDCVersion(Version), because the reflection error is swallowed.
         */
        public void setXDCtoolsVersion(Version version) {
            Object page = getRtscSettingsPage();
            if (page == null) {
                return;
            }
            try {
                Method call = page.getClass().getDeclaredMethod("setSelectedXDCVersion", Version.class);
                call.setAccessible(true);
                call.invoke(page, version);
            } catch (Exception e) {}
        }
    }

    // This class abstracts environment testing and managing macros through
    // reflection, so it works with both newer and legacy CDT APIs.
    //
    private class MacroAdapter {

        private final IConfiguration config;
        private final IToolChain toolChain;

        public MacroAdapter(IConfiguration config) {
            this.config = config;
            // The tool chain is read once here and used only by the legacy macro path.
            toolChain = config.getToolChain();
        }

        // check if object has method of certain name
        // returns false if there is no such method
        private boolean exists(String method, Object o) {
            // getDeclaredMethods sees only methods declared on the runtime class itself, not
            // inherited ones, so an inherited method counts as missing.
            for (java.lang.reflect.Method call : o.getClass().getDeclaredMethods()) {
                if (call.getName().equals(method)) {
                    return true;
                }
            }
            return false;
        }

        // call object's method of certain name with parameters
        // returns 'null' if there is no such method or call fails
        private Object call(String method, Object o, Object... params) {
            return call(method, o.getClass(), o, params);
        }

        // call static method of specified class in given object
        // returns 'null' if there is no such method or call fails
        private Object callStatic(String clazz, String method, Object... params) {
            try {
                return call(method, Class.forName(clazz), null, params);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }

        /**
         * Invokes the first declared method with this name and argument count whose parameter
         * types accept the arguments' runtime classes. It returns null when nothing matches or the
         * invocation throws. Each argument must be non-null, since its class is read for matching.
         */
        private Object call(String method, Class<?> clazz, Object o, Object... params) {
            for (java.lang.reflect.Method call : clazz.getDeclaredMethods()) {
                if (call.getName().equals(method)) {
                    java.lang.reflect.Type[] types = call.getParameterTypes();
                    if (types.length != params.length) {
                        continue;
                    }

                    boolean match = true;
                    for (int i = 0; i < types.length; i++) {
                        Class<?> left = (Class<?>) types[i];
                        Class<?> right = params[i].getClass();

                        // A primitive parameter accepts any java.lang argument. For example, the
                        // int 5 passed to createMacro is boxed to Integer, so it matches an int
                        // parameter.
                        if (left.isPrimitive() && right.getCanonicalName().startsWith("java.lang.")
                             || left.isAssignableFrom(right)) {
                            continue;
                        }
                        match = false;
                        break;
                    }
                    if (!match) {
                        continue;
                    }

                    try {
                        // Needed because getDeclaredMethods also returns non-public methods.
                        if (!call.isAccessible()) {
                            call.setAccessible(true);
                        }
                        return call.invoke(o, params);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
            return null;
        }

        // create build macro in given configuration
        //
        public void createMacro(String name, int type, String value) {
            // modern version
            if (exists("getConfigurationData", config)) {
                // On the newer API the configuration's description and the user-defined variable
                // supplier are both fetched statically. A failed lookup yields null, which is
                // passed on unchanged.
                Object descr = callStatic(
                        "org.eclipse.cdt.managedbuilder.core.ManagedBuildManager",
                        "getDescriptionForConfiguration",
                        config);

                Object supplier = callStatic(
                        "org.eclipse.cdt.internal.core.cdtvariables.UserDefinedVariableSupplier",
                        "getInstance");

                // The arguments must fit one of the supplier's createMacro overloads in both count
                // and type. If none fits, the call returns null and no macro is created.
                call("createMacro", supplier, name, type, value, 0x3, descr);
            }
            // and compatible legacy call
            //
            else if (exists("getUserDefinedMacros", toolChain)) {
                // Legacy path: the tool chain's user-defined macro provider creates the macro with
                // only the name, type and value.
                Object macroProvider = call("getUserDefinedMacros", toolChain);
                call("createMacro", macroProvider, name, type, value);
            }
        }
    }

    /**
     * Created by init and set to null by dispose.
     */
    private DialogAdapter dialog;
    /**
     * Caches discovered installs and products for as long as this contribution exists.
     */
    private XDCtoolsVersionPicker picker = new XDCtoolsVersionPicker();
    /**
     * Set by handleTemplateSelection when no installed XDCtools suits the project. It is reported
     * only as a warning, never as an error.
     */
    private String noXDCtoolsMessage = null;

    @Override
    public void init(IProjectType type, ProjectTemplatesPage page) {
        init(type, page, null);
    }

    @Override
    public void init(IProjectType type, ProjectTemplatesPage page, IDialogSettings settings) {
        dialog = new DialogAdapter(page);
    }

    @Override
    public void dispose() {
        dialog = null;
    }

    @Override
    public void setVisible(boolean visible) {
        // nothing interesting here
    }

    // If the selected XDCtools version doesn't suit the project, switch to the
    // default one. The page data is always reported as complete.
    //
    @Override
    public boolean isDataComplete() {
        // Any exception is swallowed, so the method returns true on every path. Its only effect is
        // the possible version switch.
        try {
            if (isXDCtoolsValid()) {
                return true;
            }

            ProjectAttributes projectAttributes = dialog.getProjectAttributes();
            if (projectAttributes == null) {
                return true;
            }

            Version defVersion = picker.getDefaultVersion(projectAttributes);
            if (defVersion == null) {
                return true;
            }

            // Reached only when the current selection is invalid and a suitable default exists;
            // that default is pushed into the RTSC settings page.
            dialog.setXDCtoolsVersion(defVersion);
        } catch (Exception e) {}
        return true;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public String getWarningMessage() {
        return noXDCtoolsMessage;
    }

    /**
     * A missing version or missing attributes counts as valid, so nothing is replaced when there
     * is nothing to compare.
     */
    private boolean isXDCtoolsValid() {
        Version version = dialog.getXDCtoolsVersion();
        ProjectAttributes attr = dialog.getProjectAttributes();
        if (version == null || attr == null) {
            return true;
        }
        return picker.isValid(version, attr);
    }

    @Override
    public String getInfoMessage() {
        return null;
    }

    @Override
    public void persistPageSettings(IDialogSettings page) {}

    @Override
    public Map<String, Object> getUserData() {
        return null;
    }

    @Override
    public void handleTemplateSelection(ProjectTemplateReference reference) {
        try {
            // The warning is cleared first, so a previous template's message does not carry over
            // to templates that return early.
            noXDCtoolsMessage = null;

            IOutputType type = reference.getOutputType();
            if (type == null) {
                return;
            }
            // Only RTSC application templates are checked.
            if (!type.isSubTypeOf(RTSCManagedBuildCoreConstants.OUTPUT_TYPE__RTSC_APPLICATION)) {
                return;
            }

            ProjectAttributes attr = dialog.getProjectAttributes();
            if (attr == null) {
                return;
            }

            Version version = picker.getDefaultVersion(attr);
            if (version == null) {
                // No installed version suits the device, so the warning explains why and the
                // selection is left as it is.
                noXDCtoolsMessage = picker.getErrorMessage(attr);
                return;
            }

            // A valid current selection is kept even if it is not the default.
            if (isXDCtoolsValid()) {
                return;
            }

            dialog.setXDCtoolsVersion(version);
        } catch (Exception e) {
            noXDCtoolsMessage = null;
        }
    }

    /**
     * For each configuration whose XDC_CG_ROOT path matches a known install that does not suit the
     * device, the macro is recreated with the default version's root. Configurations with no
     * macro, with a path outside every known install, with an already valid version, or that raise
     * an error are left alone. Nothing changes when there is no default version.
     */
    private void fixBIOS5Project(IProject project, ProjectAttributes attrib) {
        IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
        if (info == null) {
            return;
        }

        IManagedProject proj = info.getManagedProject();
        IConfiguration[] confs = proj.getConfigurations();

        Version version = picker.getDefaultVersion(attrib);
        if (version == null) {
            return;
        }

        for (IConfiguration c : confs) {
            IToolChain chain = c.getToolChain();
            IBuildMacro macro = chain.getBuildMacroSupplier().getMacro(
                    "XDC_CG_ROOT", c, null);
            if (macro == null) {
                continue;
            }

            try {
                String macroPath = macro.getStringValue();
                File macroLocation = new File(macroPath);
                Version macroVersion = null;
                for (Version v : picker.getInstalledVersions()) {
                    File location = new File(picker.getXDCROOT(v));
                    // File.equals compares abstract paths, so two different spellings of the same
                    // directory do not match.
                    if (!location.equals(macroLocation)) {
                        continue;
                    }
                    macroVersion = v;
                    break;
                }
                if (macroVersion == null) {
                    continue;
                }
                // Only configurations that get past this check have their macro recreated.
                if (picker.isValid(macroVersion, attrib)) {
                    continue;
                }
            }
            catch (Exception e) {
                // fail silently, won't fix
                continue;
            }

            (new MacroAdapter(c)).createMacro("XDC_CG_ROOT",
                                              5,
                                              picker.getXDCROOT(version));
        }
    }

    @Override
    public void onFinish(IProject project, ProjectTemplateReference template, Set<File> set) {
        // Delegates with a null project type, which the other overload does not use.
        onFinish(project, null, template, set);
    }

    @Override
    public void onFinish(IProject project, IProjectType ptype, ProjectTemplateReference template, Set<File> set) {
        try {
            IOutputType type = template.getOutputType();
            if (type == null) {
                return;
            }

            // Only BIOS5 application templates get their macros adjusted.
            if (type.isSubTypeOf(RTSCManagedBuildCoreConstants.OUTPUT_TYPE__BIOS5_APPLICATION)) {
                fixBIOS5Project(project, dialog.getProjectAttributes());
            }
        } catch (Exception e) {
            // fail silently
        }
    }
}
