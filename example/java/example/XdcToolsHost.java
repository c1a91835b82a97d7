// The host's part, as the IDE does it: builds the real extension registry from the plug-in's plugin.xml, the
// stand-in host plug-ins and the stand-in product installs, installs the product bundles in an Equinox
// framework, opens a workspace folder, creates the plug-in's contributions from plugin.xml by class name and
// calls them the way the IDE does. One job a run: see README.md.
package example;

import com.ti.common.core.ICommonTypes;
import com.ti.common.managedbuild.core.Version;
import com.ti.common.project.core.IOutputType;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.templates.ProjectTemplateReference;
import com.ti.common.project.ui.wizards.IProjectTemplatesPageContribution;
import com.ti.common.project.ui.wizards.ProjectTemplatesPage;
import com.ti.common.ui.activeproject.ActiveProjectManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Stream;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.rtsc.xdctools.managedbuild.core.IRTSCUtilsServer3;
import org.eclipse.rtsc.xdctools.managedbuild.core.RTSCManagedBuildCoreConstants;
import org.eclipse.rtsc.xdctools.managedbuild.ui.preferences.RTSCPreferenceProvider;
import org.eclipse.rtsc.xdctools.model.IXDCProperties;
import org.eclipse.rtsc.xdctools.model.ui.prefs.ModelPreferencesDelegate;
import org.eclipse.rtsc.xdctools.project.ui.wizards.ProjectTemplatesPageContribution;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Starts an OSGi framework and an extension registry once per JVM, opens a workspace, then maps
 * the job name in the second argument to a routine that creates the plug-in's contributions
 * through the registry, calls them and prints what they return; start must have run before
 * contribution() or any job can find a contribution.
 */
public class XdcToolsHost {
    /**
     * Set only as the last step of the setup block, so an exception partway through leaves it
     * false; start is synchronized, so two threads never run the setup at once.
     */
    private static boolean started;

    /** The stand-in product installs: the folder of system property xdc.installs, or stubs/installs. */
    public static File installs() {
        // getAbsoluteFile resolves a relative value against the JVM's working directory, so the
        // default "stubs/installs" only works when launched from the folder that holds it.
        return new File(System.getProperty("xdc.installs", "stubs/installs")).getAbsoluteFile();
    }

    /** Starts the host once: Equinox with the product bundles, the extension registry, the workspace. */
    public static synchronized void start(File workspace) throws Exception {
        if (!started) {
            Map<String, String> config = new HashMap<String, String>();
            // A fresh temporary directory per run, so no bundle cache is carried over from an
            // earlier run.
            config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("xdc-host").toString());
            // Takes the first FrameworkFactory that ServiceLoader finds on the class path; with
            // none, next() throws NoSuchElementException.
            Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
            framework.start();
            BundleContext context = framework.getBundleContext();
            Object token = new Object();
            // One object serves as both master and user token, and every addContribution call
            // below must hand back the same object.
            IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, token);
            // Made the default provider so code that asks RegistryFactory for the default registry
            // gets this one.
            RegistryFactory.setDefaultRegistryProvider(() -> registry);
            // The host's plugin.xml goes in first, then the plug-in's own plugin.xml from the
            // class path root, then the bundles of each product install.
            contribute(registry, token, "org.eclipse.rtsc.host.stubs", new FileInputStream("stubs/host/plugin.xml"));
            contribute(registry, token, "org.eclipse.rtsc.xdctools.ui",
                    XdcToolsHost.class.getResourceAsStream("/plugin.xml"));
            File[] products = installs().listFiles();
            // Sorting by path fixes the order in which installs contribute; bundle folders inside
            // one product are taken in whatever order listFiles gives.
            Arrays.sort(products);
            for (File product : products) {
                File[] bundles = new File(product, "eclipse/plugins").listFiles();
                // A product folder without eclipse/plugins contributes nothing.
                for (File dir : bundles != null ? bundles : new File[0]) {
                    // A "reference:" location installs the bundle in place from its folder without
                    // copying it into framework storage; each bundle folder must also hold a
                    // plugin.xml, registered under the bundle's symbolic name.
                    Bundle bundle = context.installBundle("reference:" + dir.toURI());
                    contribute(registry, token, bundle.getSymbolicName(),
                            new FileInputStream(new File(dir, "plugin.xml")));
                }
            }
            Platform.start(context);
            started = true;
        }
        // Runs on every call, not just the first, so each call opens the given workspace folder.
        ResourcesPlugin.open(workspace(workspace));
    }

    private static void contribute(IExtensionRegistry registry, Object token, String name, InputStream xml)
            throws IOException {
        // The try closes the stream even when addContribution throws; false means the contribution
        // is not persisted, and the null translation bundle leaves "%" keys untranslated.
        try (InputStream in = xml) {
            registry.addContribution(in, ContributorFactorySimple.createContributor(name), false, name, null, token);
        }
    }

    /**
     * A new workspace folder gets the example's projects, with @INSTALLS@ in their settings made the
     * absolute path of the installs.
     */
    private static File workspace(File folder) throws IOException {
        // An existing folder is opened as it is, with any changes a previous run made to it.
        if (!folder.exists()) {
            Path template = new File("example/workspace").toPath();
            try (Stream<Path> files = Files.walk(template)) {
                // The cast lets for-each walk the stream; walk visits the template root first,
                // whose relative path is empty, so the target folder itself is created, and each
                // directory comes before the files under it.
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path target = folder.toPath().resolve(template.relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(target);
                    } else {
                        // Every file is read and written as UTF-8 text; for example
                        // "@INSTALLS@/xdctools" becomes "/work/stubs/installs/xdctools" when the
                        // installs folder is /work/stubs/installs, with symbolic links and ".."
                        // resolved by getCanonicalPath.
                        Files.write(target, new String(Files.readAllBytes(file), "UTF-8")
                                .replace("@INSTALLS@", installs().getCanonicalPath()).getBytes("UTF-8"));
                    }
                }
            }
        }
        return folder;
    }

    /** Creates the plug-in's contribution to this extension point, by class name, as the IDE does. */
    public static Object contribution(String point, String className) throws Exception {
        // Each element of the point is compared by its exact class attribute, and the first match
        // wins; an element without that attribute yields null and is skipped.
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(point)) {
            if (className.equals(element.getAttribute("class"))) {
                // createExecutableExtension instantiates the class through its contributor and, if
                // the class implements IExecutableExtension, hands it the element's initialization
                // data.
                return element.createExecutableExtension("class");
            }
        }
        // Reached when no element of the point names this class, for example a misspelt class name
        // or a point the plugin.xml does not extend.
        throw new IllegalArgumentException("No contribution " + className + " to " + point);
    }

    public static IRTSCUtilsServer3 utilsServer() throws Exception {
        // Not cached: each call creates a new server from the registry and runs init on it.
        IRTSCUtilsServer3 server = (IRTSCUtilsServer3) contribution(
                "org.eclipse.rtsc.xdctools.managedbuild.core.rtscUtilsServer",
                "org.eclipse.rtsc.xdctools.ui.RTSCUtilsServerFactory");
        server.init();
        return server;
    }

    public static IPath product(String dir) throws IOException {
        // The canonical form, so "products/../products/x" and "products/x" give the same IPath;
        // the fully qualified name is needed because java.nio.file.Path is imported.
        return new org.eclipse.core.runtime.Path(new File(dir).getCanonicalPath());
    }

    public static List<IPath> paths(List<String> dirs) throws IOException {
        List<IPath> paths = new ArrayList<IPath>();
        for (String dir : dirs) {
            paths.add(product(dir));
        }
        return paths;
    }

    private static <E extends Enum<E>> E value(Class<E> type, String name) {
        // "-" on the command line stands for null; any other name must match a constant exactly,
        // or valueOf throws IllegalArgumentException and main exits with 1.
        return name.equals("-") ? null : Enum.valueOf(type, name);
    }

    /** Runs the job; a job that throws prints its stack trace and exits 1, as the framework's threads live on. */
    public static void main(String[] args) {
        try {
            run(args);
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    private static void run(String[] args) throws Exception {
        // With fewer than two arguments nothing is started and the JVM exits with status 2.
        if (args.length < 2) {
            System.err.println("usage: XdcToolsHost WORKSPACE JOB [ARGS...] (see README.md)");
            System.exit(2);
        }
        // The host starts before the job name is checked, so an unknown job still starts the
        // framework and opens the workspace before exiting with 2.
        start(new File(args[0]));
        // A mutable copy of the arguments after the job name; a job whose required arguments are
        // missing fails on rest.get with IndexOutOfBoundsException, which main turns into status
        // 1.
        List<String> rest = new ArrayList<String>(Arrays.asList(args).subList(2, args.length));
        IRTSCUtilsServer3 server;
        switch (args[1]) {
        case "products":
            server = utilsServer();
            for (String dir : rest) {
                IPath product = product(dir);
                System.out.println(server.getRTSCProductName(product) + " " + server.getRTSCProductVersion(product)
                        + " at " + product + ": repositories " + server.getRTSCPackageRepositories(product));
                org.eclipse.rtsc.xdctools.ui.utils.PluginParser parser =
                        new org.eclipse.rtsc.xdctools.ui.utils.PluginParser(product);
                System.out.println("  plugin " + org.eclipse.rtsc.xdctools.ui.utils.PluginParser
                        .findProductUIPluginLocation(product) + ": target file " + parser.getRtscTargetFile()
                        + ", platform file " + parser.getRtscPlatformFile());
            }
            // Printed once after all products, not once per product.
            System.out.println("latest path: " + org.eclipse.rtsc.xdctools.ui.utils.XDCUtils.constructLatestPathList());
            break;
        case "target": {
            // FAMILY VARIANT|- TOOLCHAIN|- ENDIANNESS|- ELF [DEVICE|- [KEY=VALUE...]]
            server = utilsServer();
            ICommonTypes.DeviceFamily family = value(ICommonTypes.DeviceFamily.class, rest.get(0));
            ICommonTypes.DeviceVariant variant = value(ICommonTypes.DeviceVariant.class, rest.get(1));
            ICommonTypes.ToolChain chain = value(ICommonTypes.ToolChain.class, rest.get(2));
            ICommonTypes.Endianness endian = value(ICommonTypes.Endianness.class, rest.get(3));
            // parseBoolean gives true only for "true" in any case; any other word, "-" included,
            // means false.
            boolean elf = Boolean.parseBoolean(rest.get(4));
            // DEVICE is optional: absent or "-" both pass a null device name to the lookups below.
            String device = rest.size() > 5 && !rest.get(5).equals("-") ? rest.get(5) : null;
            Map<String, String> extra = new HashMap<String, String>();
            // Math.min keeps subList valid when fewer than seven arguments are given, leaving the
            // map empty.
            for (String pair : rest.subList(Math.min(6, rest.size()), rest.size())) {
                // Each pair must contain '=' and splits at the first one: "cpu=C64" gives key
                // "cpu" and value "C64", and "a=b=c" gives "a" and "b=c".
                extra.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            // The three lookups use the same family, tool chain, endianness and ELF flag; only the
            // way the target is named changes.
            System.out.println("by variant: " + server.getRtscTarget(family, variant, chain, endian, elf));
            System.out.println("by device name: " + server.getRtscTarget(family, device, chain, endian, elf));
            System.out.println("by name, variant and extra info: "
                    + server.getRtscTarget(family, variant, device, extra, chain, endian, elf));
            break;
        }
        case "platforms": {
            // PRODUCT [TARGET|- [REPOSITORY...]]
            server = utilsServer();
            IPath product = product(rest.get(0));
            // Repositories start at index 2; Math.min lets the job run with only PRODUCT, giving
            // an empty list, and with "x - repoA" the list is [repoA] and the per-target query is
            // skipped.
            List<IPath> repos = paths(rest.subList(Math.min(2, rest.size()), rest.size()));
            System.out.println("platforms of " + product + ": " + server.getRTSCPlatforms(product, repos));
            if (rest.size() > 1 && !rest.get(1).equals("-")) {
                System.out.println("platforms for " + rest.get(1) + ": "
                        + server.getRTSCPlatforms(product, rest.get(1), repos, new NullProgressMonitor()));
            }
            break;
        }
        case "target-module": {
            // PRODUCT TARGET_MODULE [REPOSITORY...]
            server = utilsServer();
            IPath product = product(rest.get(0));
            // Unlike the platforms job, this subList needs at least PRODUCT and TARGET_MODULE,
            // since fromIndex 2 beyond size throws.
            List<IPath> repos = paths(rest.subList(2, rest.size()));
            Map<String, String> attrs = new HashMap<String, String>();
            // getRTSCBuildProfiles reads the target module from this map under the key "target".
            attrs.put("target", rest.get(1));
            org.eclipse.rtsc.xdctools.ui.RTSCProductUtils utils = new org.eclipse.rtsc.xdctools.ui.RTSCProductUtils();
            System.out.println("default platform: " + server.getDefaultRTSCPlatform(product, repos, rest.get(1)));
            System.out.println("build profiles: " + utils.getRTSCBuildProfiles(product, repos, attrs));
            break;
        }
        case "package": {
            // PRODUCT PACKAGE [REPOSITORY...]
            server = utilsServer();
            System.out.println(rest.get(1) + " available: " + server.isPackageAvailable(rest.get(1),
                    product(rest.get(0)), paths(rest.subList(2, rest.size()))));
            break;
        }
        case "search": {
            // PRODUCT PACKAGE INTERFACE DEPTH [REPOSITORY...]
            xdc.services.spec.BrowserSession session = org.eclipse.rtsc.xdctools.ui.utils.XDCUtils.getBrowserSession(
                    product(rest.get(0)).toString(), org.eclipse.rtsc.xdctools.ui.utils.XDCUtils.constructXDCPath(
                            paths(rest.subList(4, rest.size()))));
            org.eclipse.rtsc.xdctools.ui.reflect.PackageSearch search =
                    new org.eclipse.rtsc.xdctools.ui.reflect.PackageSearch(session, rest.get(1));
            System.out.println("modules of " + rest.get(1) + " implementing " + rest.get(2) + ": "
                    + search.findModules(rest.get(2)));
            System.out.println("packages under " + rest.get(1) + " implementing " + rest.get(2) + ": "
                    + search.findPackages(rest.get(2), Integer.parseInt(rest.get(3)), new NullProgressMonitor()));
            break;
        }
        case "properties":
            properties(rest.get(0));
            break;
        case "editor":
            editor(rest);
            break;
        case "edit-platform":
            // [REPOSITORY]
            openWizard(wizard("org.eclipse.rtsc.xdctools.ui.wizards.platform.EditPlatformWizard", rest), null);
            break;
        case "import-platform": {
            // PLATFORM... (the first is the matched one)
            Shell shell = new Shell(Display.getDefault());
            org.eclipse.rtsc.xdctools.ui.wizards.platform.ImportPlatformsDialog dialog =
                    new org.eclipse.rtsc.xdctools.ui.wizards.platform.ImportPlatformsDialog(shell, rest,
                            rest.isEmpty() ? null : rest.get(0));
            dialog.open();
            System.out.println("selected platform: " + dialog.getSelectedPlatform());
            break;
        }
        case "templates":
            templates(rest);
            break;
        case "new-config":
            // [PROJECT[/FOLDER...]]
            newConfig(rest.isEmpty() ? null : rest.get(0));
            break;
        default:
            System.err.println("unknown job " + args[1]);
            System.exit(2);
        }
    }

    private static IProject project(String name) {
        // getProject returns a handle whether or not a project of that name exists in the
        // workspace.
        return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    }

    /** PROJECT: the XDC properties contribution for the project made active, then what it set up. */
    private static void properties(String name) throws Exception {
        IProject project = project(name);
        // The project is made active before the XDC properties contribution runs init, and both
        // managers are then initialised on the same project.
        ActiveProjectManager.INSTANCE.setActiveProject(project);
        ((IXDCProperties) contribution("org.eclipse.rtsc.xdctools.model.xdcProperties",
                "org.eclipse.rtsc.xdctools.ui.XDCProperties")).init();
        org.eclipse.rtsc.xdctools.ui.XDCPropertiesManager manager = new org.eclipse.rtsc.xdctools.ui.XDCPropertiesManager();
        manager.init(project);
        ModelPreferencesDelegate prefs = manager.getModelPreferences();
        // The simple class name shows which property provider the manager picked for this project.
        System.out.println("provider: " + manager.getProjectProperties().getClass().getSimpleName());
        System.out.println("package view: " + prefs.isPackageView());
        System.out.println("XDC root: " + prefs.getXdcRoot());
        System.out.println("XDC path: " + prefs.getXdcPath());
        System.out.println("java properties: " + prefs.getJavaProperties());
        System.out.println("temp config dir: " + prefs.getTempConfigDirLocation());
        System.out.println("product XDC root: " + prefs.getModelDB().getProductXdcroot());
        // A second manager class of the same simple name, from the properties package, whose RTSC
        // project properties are printed after the model preferences.
        org.eclipse.rtsc.xdctools.ui.properties.XDCPropertiesManager older =
                new org.eclipse.rtsc.xdctools.ui.properties.XDCPropertiesManager();
        older.init(project);
        org.eclipse.rtsc.xdctools.ui.properties.RTSCProjectProperties props = older.getRTSCProjectProperties();
        System.out.println("project properties: root " + props.getXdcRoot() + ", path " + props.getXdcPath()
                + ", platform " + props.getPlatform() + ", target " + props.getTarget());
    }

    /**
     * PROJECT FILE [STEP...]: opens the .cfg editor, then runs each step: save (runs the update job),
     * touch-cdtbuild, set-pref KEY=VALUE, close-project, dispose.
     */
    private static void editor(List<String> args) throws Exception {
        IProject project = project(args.get(0));
        ActiveProjectManager.INSTANCE.setActiveProject(project);
        IFile file = project.getFile(args.get(1));
        org.eclipse.rtsc.xdctools.ui.CCSConfigEditor editor = (org.eclipse.rtsc.xdctools.ui.CCSConfigEditor)
                contribution("org.eclipse.ui.editors", "org.eclipse.rtsc.xdctools.ui.CCSConfigEditor");
        Shell shell = new Shell(Display.getDefault());
        // The input answers the file and the site answers the shell, which is all the editor is
        // given by init.
        IFileEditorInput input = () -> file;
        editor.init(() -> shell, input);
        System.out.println("opened " + editor.getPartName() + " with " + editor.getExeUpdateJob().getClass().getSimpleName()
                + ", XDC root " + editor.getModelPreferences().getXdcRoot());
        // Steps run in command-line order; a step name not listed below changes nothing but still
        // drains the UI queue and prints the status line.
        for (String step : args.subList(2, args.size())) {
            if (step.equals("save")) {
                org.eclipse.core.runtime.IStatus status = editor.doSave(new NullProgressMonitor());
                System.out.println("save: " + (status.isOK() ? "ok" : "failed") + ": " + status.getMessage().trim());
            } else if (step.equals("touch-cdtbuild")) {
                ResourcesPlugin.getWorkspace().changed(project.getFile(".cdtbuild"));
            } else if (step.startsWith("set-pref")) {
                // The step must contain two '=': "set-pref=xdcRoot=/opt/xdc" leaves pair
                // "xdcRoot=/opt/xdc", stored as key "xdcRoot" with value "/opt/xdc".
                String pair = step.substring(step.indexOf('=') + 1);
                RTSCPreferenceProvider.INSTANCE.getPreferenceStore().setValue(pair.substring(0, pair.indexOf('=')),
                        pair.substring(pair.indexOf('=') + 1));
            } else if (step.equals("close-project")) {
                project.close();
            } else if (step.equals("dispose")) {
                editor.dispose();
            }
            // readAndDispatch returns false once no event or queued runnable is left, so the
            // counts printed next include work posted to the display during the step.
            while (Display.getDefault().readAndDispatch()) {
                // run what the listener queued for the UI thread
            }
            System.out.println(step + ": refreshed " + editor.getRefreshCount() + " time(s), closed " + editor.isClosed()
                    + ", XDC path " + editor.getModelPreferences().getXdcPath());
        }
    }

    private static IWizard wizard(String className, List<String> args) throws Exception {
        Display.getDefault(); // the IDE's UI thread
        IWizard wizard = (IWizard) contribution("org.eclipse.ui.newWizards", className);
        // The user repository is set only on PlatformWizard instances and only when an argument is
        // given; it is made absolute against the working directory.
        if (!args.isEmpty() && wizard instanceof org.eclipse.rtsc.xdctools.ui.wizards.platform.PlatformWizard) {
            ((org.eclipse.rtsc.xdctools.ui.wizards.platform.PlatformWizard) wizard).setUserRepo(
                    new File(args.get(0)).getAbsolutePath());
        }
        return wizard;
    }

    /** Opens the wizard in a JFace WizardDialog, as File > New does, and says how it ended. */
    public static WizardDialog openWizard(IWizard wizard, StructuredSelection selection) {
        // Only INewWizard instances get the workbench and selection, and the selection may be
        // null.
        if (wizard instanceof INewWizard) {
            ((INewWizard) wizard).init(PlatformUI.getWorkbench(), selection);
        }
        WizardDialog dialog = new WizardDialog(new Shell(Display.getDefault()), wizard);
        // open blocks until the dialog closes; WizardDialog.OK prints "finished" and any other
        // return code prints "cancelled".
        System.out.println(wizard.getWindowTitle() + ": " + (dialog.open() == WizardDialog.OK ? "finished" : "cancelled"));
        return dialog;
    }

    /** [PROJECT[/FOLDER...]]: the selection as the IDE's project tree gives it. */
    private static void newConfig(String selected) throws Exception {
        StructuredSelection selection = null;
        if (selected != null) {
            // "app/src/cfg" gives the tree path [project app, folder "src", folder "src/cfg"],
            // each folder addressed by its path from the project root.
            String[] segments = selected.split("/");
            IProject project = project(segments[0]);
            List<Object> path = new ArrayList<Object>();
            path.add(project);
            for (int i = 1; i < segments.length; i++) {
                path.add(project.getFolder(String.join("/", Arrays.copyOfRange(segments, 1, i + 1))));
            }
            selection = new TreeSelection(new TreePath(path.toArray()));
        } else if (ResourcesPlugin.getWorkspace().getRoot().getProjects().length > 0) {
            ActiveProjectManager.INSTANCE.setActiveProject(ResourcesPlugin.getWorkspace().getRoot().getProjects()[0]);
        }
        openWizard(wizard("org.eclipse.rtsc.xdctools.ui.wizards.configfile.RTSCConfigFileWizard", new ArrayList<String>()),
                selection);
    }

    /**
     * FAMILY VARIANT SELECTED_VERSION [PROJECT]: the templates page contribution on an RTSC application
     * template; with PROJECT, then finishing a BIOS5 application project.
     */
    private static void templates(List<String> args) throws Exception {
        ProjectAttributes attributes = new ProjectAttributes();
        attributes.deviceFamily = value(ICommonTypes.DeviceFamily.class, args.get(0));
        attributes.deviceVariant = value(ICommonTypes.DeviceVariant.class, args.get(1));
        ProjectTemplatesPage page = templatesPage(attributes);
        // The version is stored before the validator sees the page and printed again after
        // template selection, so the output shows the value the validator left there.
        page.getPageData().put("RTSC.XDC_TOOL_VERSION", Version.parse(args.get(2)));
        IProjectTemplatesPageContribution validator = (IProjectTemplatesPageContribution) contribution(
                "com.ti.common.project.ui.projectTemplatesPageContributions",
                "org.eclipse.rtsc.xdctools.ui.wizards.newproject.RTSCTemplatesPageValidator");
        validator.init(null, page);
        // The RTSC application output type has no parent; the BIOS5 type passed at finish has it
        // as parent.
        IOutputType rtscApp = new IOutputType(RTSCManagedBuildCoreConstants.OUTPUT_TYPE__RTSC_APPLICATION, null);
        validator.handleTemplateSelection(new ProjectTemplateReference(rtscApp));
        System.out.println("data complete: " + validator.isDataComplete());
        System.out.println("XDCtools version: " + page.getPageData().get("RTSC.XDC_TOOL_VERSION"));
        System.out.println("warning: " + validator.getWarningMessage());
        if (args.size() > 3) {
            IProject project = project(args.get(3));
            validator.onFinish(project, new ProjectTemplateReference(new IOutputType(
                    RTSCManagedBuildCoreConstants.OUTPUT_TYPE__BIOS5_APPLICATION, rtscApp)), new HashSet<File>());
            // Each configuration of the finished project prints its XDC_CG_ROOT macro value, or
            // null when the macro is not defined.
            for (IConfiguration config : ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations()) {
                IBuildMacro macro = config.getToolChain().getBuildMacroSupplier().getMacro("XDC_CG_ROOT", config, null);
                System.out.println(config.getName() + " XDC_CG_ROOT: " + (macro != null ? macro.getStringValue() : null));
            }
        }
    }

    /** The host's templates page, with the host's RTSC contribution among its active contributions. */
    public static ProjectTemplatesPage templatesPage(ProjectAttributes attributes) throws Exception {
        ProjectTemplatesPage page = new ProjectTemplatesPage(attributes);
        // Reads the page's private field by name; if ProjectTemplatesPage has no field called
        // activeContributions, getDeclaredField throws NoSuchFieldException.
        java.lang.reflect.Field field = ProjectTemplatesPage.class.getDeclaredField("activeContributions");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        java.util.Collection<Object> contributions = (java.util.Collection<Object>) field.get(page);
        // Added after construction, so it is in the collection before any caller uses the returned
        // page.
        contributions.add(new ProjectTemplatesPageContribution(page));
        return page;
    }
}
