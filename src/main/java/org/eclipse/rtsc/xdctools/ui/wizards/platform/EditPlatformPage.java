/*
 * Drives the first page of a platform wizard: it finds the highest available XDCtools install,
 * lets the user pick a repository directory, lists the platform packages in it, and reads the
 * chosen package's Platform module to offer its CPU cores and memory defaults. createControl calls
 * init and builds the widgets, then updatePlatforms fills the package combo through getPlatforms.
 * Picking a package runs parsePlatform and then dialogChanged, which checks every field and looks
 * up deviceInfo for the chosen core. getPlatforms sets browserSession, and parsePlatform needs it.
 * getNextPage hands all the gathered state to a DevicePage and builds a new one only after the
 * package or core changed.
 */
package org.eclipse.rtsc.xdctools.ui.wizards.platform;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.rtsc.xdctools.buildDefinitions.XDC.tools.XDCToolDiscoveryManager;
import org.eclipse.rtsc.xdctools.managedbuild.core.products.RTSCProductDescriptor;
import org.eclipse.rtsc.xdctools.managedbuild.ui.preferences.RTSCPreferenceProvider;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.rtsc.xdctools.ui.reflect.Module;
import org.eclipse.rtsc.xdctools.ui.reflect.Reflect;
import org.eclipse.rtsc.xdctools.ui.utils.XDCUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import xdc.services.global.Env;
import xdc.services.spec.BrowserSession;
import xdc.services.spec.Pkg;
import xdc.services.spec.Unit;

/**
 * This is the first page of the Edit Platform Wizard.
 * It allows the user to input the Package name, CPU Core 
 * and Platform Package Repository.
 * 
 */
public class EditPlatformPage extends WizardPage implements IPlatformWizardStartPage
{
    
    /*
     * Private Members
     */

    private Combo platformComboBox = null;
    private Combo cpuCoreComboBox = null;
    private Text platformPackageRepositoryTextBox = null;
    private String userRepo = null;
    private BrowserSession browserSession = null;
    private DevicePage devicePage = null;
    private String xdcToolsLoc = null;
    private String platformPkgRep = null;
    private List<IPath> prodPath = null;
    private String platformName = null;
    /**
     * Starts true so that the first getNextPage call creates a DevicePage; the package and core
     * listeners set it back to true, and getNextPage clears it once a page has been handed out.
     */
    private boolean devicePageInputChanged = true;
    /**
     * True when the last parsed platform instance had a customMemoryMap parameter; DevicePage
     * receives this flag.
     */
    private boolean customMemoryMap = false;

    private static final String PLATFORM = "Platform";
    private static final String EXT_MEM_MAP = "externalMemoryMap";
    private static final String CUSTOM_MEM_MAP = "customMemoryMap";
    /**
     * Memory sections collected by parsePlatform, cleared at the start of each parse and passed to
     * DevicePage as this same list object.
     */
    private ArrayList<MemorySection> extMemSectionList = 
        new ArrayList<MemorySection>();
    private static final String CODE_MEMORY = "codeMemory";
    private static final String DATA_MEMORY = "dataMemory";
    private static final String STACK_MEMORY = "stackMemory";
    /**
     * Names read from the platform's codeMemory, dataMemory and stackMemory configs; each stays
     * null when the config is missing or has no value.
     */
    private String initialCodeMemorySection = null;
    private String initialDataMemorySection = null;
    private String initialStackMemorySection = null;

    /**
     * Device info for the CPU core that dialogChanged last accepted; null until a core passes
     * validation or when the core has no entry in devInfoMap.
     */
    XDCUtils.DeviceInfo deviceInfo = null;
    /**
     * Maps a CPU config name to its device info. Entries are only ever added, so a later parse
     * replaces an entry with the same config name.
     */
    private HashMap<String, XDCUtils.DeviceInfo> devInfoMap = 
        new HashMap<String, XDCUtils.DeviceInfo>();

    
    /**
     * Constructor
     */
    public EditPlatformPage()
    {
        super("");
        setTitle("Page 1 of 2- Basic Information"); /*$NON-NLS-1$*/
    }

    /**
     * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
     */
    public IWizardPage getNextPage()
    {
        // With no XDCtools found there is no next page, so the wizard stays on this one.
        if (xdcToolsLoc == null)
        {
            return null;
        }

        /* Construct the search path*/
        List<IPath> repList = new ArrayList<IPath>();
        // The chosen repository comes first in the search path, and the preference path entries
        // follow it.
        repList.add(new Path(platformPkgRep));
        if (prodPath != null)
            repList.addAll(prodPath);
        
        // When the package and core are unchanged, the existing DevicePage instance is entered
        // again with the current values instead of being replaced.
        if(this.devicePageInputChanged == true)
            devicePage = new DevicePage();
        devicePage.onEnterPage(
                xdcToolsLoc,
                XDCUtils.constructXDCPath(repList),
                deviceInfo != null ?
                        deviceInfo.catalog : null,
                deviceInfo != null ?
                        deviceInfo.device : null,
                deviceInfo != null ?
                        deviceInfo.clock : null,
                extMemSectionList,
                deviceInfo != null ?
                        deviceInfo.cacheMap : null,
                initialCodeMemorySection,
                initialDataMemorySection,
                initialStackMemorySection,
                customMemoryMap
        );
        devicePage.setWizard(getWizard());
        // The DevicePage starts incomplete and must be completed by its own input.
        devicePage.setPageComplete(false);   
        devicePageInputChanged = false;
        return devicePage;

    }

    public DevicePage getDevicePage()
    {
        return devicePage;
    }
    
    /**
     * Initialize. Detect XDCtools
     */
    private void init()
    {
        try
        {
            // Asks for the tool of the highest available version; its location is stored as a
            // canonical path so that xdc.root and the search paths get one consistent form.
            RTSCProductDescriptor r = 
                XDCToolDiscoveryManager.getTool(XDCToolDiscoveryManager.getHighestAvailableVersion());
            if (r != null)
            {
                xdcToolsLoc = r.getLocation().toFile().getCanonicalPath();
            }
            // May be null; getNextPage checks for that before adding these entries.
            this.prodPath = RTSCPreferenceProvider.INSTANCE.getXDCPath();
            // Any failure here, including a null repository (the File constructor throws on null),
            // turns into a warning on the page and a log entry instead of aborting the wizard.
            userRepo = ((PlatformWizard) getWizard()).getUserRepo();
            
            // Make sure the repository directory exists
            File f = new File(userRepo);
            // Creates the repository directory and any missing parents so that the existence check
            // in dialogChanged passes for the default repository.
            f.mkdirs();
        }
        catch (Exception e)
        {
            updateStatus(e.getMessage(), false);
            XDCLogger.LogException(e);
        }
    }

    /**
     * Create the Control
     */
    public void createControl(Composite parent)
    {

        // Must run before the widgets are built: the repository text box is filled from userRepo,
        // and updatePlatforms returns early without xdcToolsLoc.
        init();

        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 3;
        layout.verticalSpacing = 20;

        /* Add the Platform Package  group */
        Group group = new Group(container, SWT.NULL);
        GridLayout group_layout = new GridLayout(3, false);
        group.setText("Platform Package Details"); /*$NON-NLS-1$*/
        group.setLayout(group_layout);
        GridData grid_data = new GridData(GridData.FILL_HORIZONTAL);
        grid_data.horizontalSpan = 3;
        grid_data.grabExcessHorizontalSpace = true;
        group.setLayoutData(grid_data);

        /* Select Repo */
        Label label = new Label(group, SWT.NULL);
        label.setText("&Platform Package Repository:"); /*$NON-NLS-1$*/
        grid_data = new GridData(GridData.HORIZONTAL_ALIGN_END);
        grid_data.horizontalSpan = 1;
        label.setLayoutData(grid_data);

        /* Text Box for the Platform package repository */
        platformPackageRepositoryTextBox = new Text(
                group,
                SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
        grid_data = new GridData(GridData.FILL_HORIZONTAL);
        grid_data.widthHint = 180;
        grid_data.horizontalSpan = 1;
        platformPackageRepositoryTextBox.setLayoutData(grid_data);
        // The text is set before the modify listener is attached, so it does not trigger
        // dialogChanged here; updatePlatforms calls it at the end of createControl.
        platformPackageRepositoryTextBox.setText(userRepo);
        // The box is read-only, so only handleBrowse changes its text, and each change revalidates
        // the page.
        platformPackageRepositoryTextBox.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e)
            {
                EditPlatformPage.this.dialogChanged();
            }
        });

        /* Browse Button */
        Button button = new Button(group, SWT.PUSH);
        button.setText("Browse..."); /*$NON-NLS-1$*/
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                handleBrowse("Platform Package Repository",
                        platformPackageRepositoryTextBox);
            }
        });
        grid_data = new GridData(GridData.FILL_HORIZONTAL);
        grid_data.horizontalSpan = 1;
        button.setLayoutData(grid_data);

        /* Package name combo box */
        new Label(group, SWT.NULL).setText("&Package Name:"); /*$NON-NLS-1$*/
        platformComboBox = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
        grid_data = new GridData(GridData.FILL_HORIZONTAL);
        grid_data.horizontalSpan = 2;
        grid_data.grabExcessHorizontalSpace = true;
        platformComboBox.setLayoutData(grid_data);
        platformComboBox.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                try
                {
                    // The flag is set before parsing so that the next getNextPage builds a fresh
                    // DevicePage even if the parse fails part way.
                    EditPlatformPage.this.devicePageInputChanged = true;
                    parsePlatform();
                    dialogChanged();
                }
                catch (Exception ex)
                {
                    // Any parse failure, such as an invalid custom or external memory section,
                    // leaves the page incomplete with this warning.
                    updateStatus("Invalid platform", false);
                }

            }
        });
        /* CPU Core combo box */
        new Label(group, SWT.NULL).setText("&CPU Core:"); /*$NON-NLS-1$*/
        cpuCoreComboBox = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
        grid_data = new GridData(GridData.FILL_HORIZONTAL);
        grid_data.horizontalSpan = 2;
        grid_data.grabExcessHorizontalSpace = true;
        cpuCoreComboBox.setLayoutData(grid_data);
        cpuCoreComboBox.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                EditPlatformPage.this.devicePageInputChanged = true;
                dialogChanged();
            }
        });

        setControl(container);

        updatePlatforms();
    }

    /**
     * Update control entries
     */
    private void updatePlatforms()
    {
        try 
        {
            if (xdcToolsLoc == null)
            {
                return;
            }
            
            // Runs the runnable forked and cancelable under the wizard's progress monitor; the
            // scan itself is posted with asyncExec because it updates SWT combos, which must
            // happen on the display thread.
            this.getContainer().run(true, true, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor)
                {
                    monitor.beginTask("Computing Platform List", 2); /*$NON-NLS-1$*/
                    monitor.subTask(""); /*$NON-NLS-1$*/
                    Display display = getShell().getDisplay();
                    monitor.worked(1);
                    display.asyncExec(new Runnable() {
                        public void run()
                        {
                            // The repository scan and the package lookups run inside this
                            // UI-thread runnable.
                            Set<String> packages = getPlatforms(userRepo);
                            // Both combos are cleared: cores belong to a package, so they are
                            // refilled only when a package is parsed again.
                            platformComboBox.removeAll();
                            cpuCoreComboBox.removeAll();
                            for (String pkg : packages)
                            {
                                platformComboBox.add(pkg);
                            }

                            monitor.worked(1);
                        }
                    });
                }
            });
        } 
        catch (Exception e)
        {
            XDCLogger.LogException(e);
        }
        finally
        {
            // Revalidates in every case, including when run throws or XDCtools is missing.
            dialogChanged();
        }
    }

    /**
     * Return the repository map using a browser session
     * @param userRepo the repository to scan
     * @return the repository map
     */
    private Map<String, String> getRepositoryMap(String userRepo)
    {
        // Uses the system properties as defaults and sets xdc.path to the chosen repository alone,
        // so scanRepositories reports only packages from that directory.
        Properties props = new Properties(System.getProperties());
        props.setProperty("xdc.path", userRepo); /*$NON-NLS-1$*/
        props.setProperty("xdc.root", xdcToolsLoc);
        Env env = new Env(props);
        return new BrowserSession(env).scanRepositories();
    }

    /**
     * Get the list of platform package under the given repository
     * @param userRepo the repository to search
     * @return the names of the platform packages
     */
    private Set<String> getPlatforms(String userRepo)
    {

        // A TreeSet, so the combo lists package names sorted and without duplicates.
        Set<String> platformSet = new TreeSet<String>();
        Map<String, String> map = getRepositoryMap(userRepo);
        Set<String> mapSet = map.keySet();
        try
        {
            // Create a browser session to get package list
            browserSession = 
                XDCUtils.getBrowserSession(xdcToolsLoc, userRepo + ";" + 
                        XDCUtils.constructXDCPath(prodPath));
        }
        catch (Exception e) 
        {
            XDCLogger.LogException(e);
        }
        for (String elem : mapSet)
        {
            Pkg p = null;
            try
            {
                // A lookup failure is treated like a missing package, and the loop goes on to the
                // next name.
                p = browserSession.findPkg(elem);
            }
            catch (Exception e) 
            {
            	/* a package from the map that cannot be found is skipped */
            }
            if (p == null)
                continue;

    		List<Unit> pkgList = p.getChildren();
    		
    		for (Unit u : pkgList)
    		{
    			// Only units that are not interfaces are checked. A package is listed if one of
    			// its modules has xdc.platform.IPlatform in its inherits list.
    			if (!u.isInter())
    			{
    			    List<Unit> uList = u.getInherits();
    			    for (Unit bases : uList)
    			    {
    			        if (bases.getQualName().equals("xdc.platform.IPlatform"))
    			        {
    			            platformSet.add(elem);
    			        }
    			    }
    			}
    		}
         
        }
        
        return platformSet;
    }

    /**
     * Collect the custom or external memory map from the platform instance parameters
     * @param params
     */
    private void getMemoryMapFromPlatformInstanceParams(Object params) throws Exception
    {
        // A customMemoryMap parameter takes precedence: when present only it is read and
        // externalMemoryMap is ignored; when both are absent nothing is added.
        Object customMemMap = Reflect.getProperty(params, CUSTOM_MEM_MAP);
        customMemoryMap = customMemMap != null;
        Object extMemMap = customMemMap != null ? customMemMap : Reflect.getProperty(params, EXT_MEM_MAP);
        if (extMemMap == null)
            return;

        for (int idx=0; idx < Reflect.getArrayLength(extMemMap); idx++)
        {
            Object rec = Reflect.getArrayElem(extMemMap, idx);
            MemorySection section = MemorySection.getMemorySection(rec);
            // Here an unreadable section stops the whole parse with an exception, which the
            // package listener reports as an invalid platform.
            if (section == null) throw new Exception("Invalid memory section");
            extMemSectionList.add(section);
        }
    }
    
    /**
     * Parse the selected platform.
     * This will be used to prepopulate some of the subsequent GUI Pages
     */
    private void parsePlatform() throws Exception
    {
        // This local shadows the field; the field is set only by dialogChanged.
        String platformName = platformComboBox.getText();

        // Everything is reset before the early returns so that nothing carried over from a
        // previously selected package reaches DevicePage.
        extMemSectionList.clear();
        initialCodeMemorySection = null;
        initialDataMemorySection = null;
        initialStackMemorySection = null;

        if (xdcToolsLoc == null)
            return;

        // browserSession is null when getPlatforms has not run or could not create a session; the
        // core combo is then left as it was.
        if (browserSession == null)
        {
            return;
        }

        // The module name is the package name plus ".Platform", for example package "my.plat"
        // gives "my.plat.Platform".
        Module module = new Module(browserSession, platformName + "." + PLATFORM);
        cpuCoreComboBox.removeAll();

        /* Run through all the XDC configs looking for
         * the ti.platforms.generic.Platform.Instance 
         * or xdc.platform.IExeContext.Cpu config.
         */
        Object[] configs = Reflect.getModuleConfigs(module);
        // Each config is checked against every case below, and one config can match more than one
        // of them.
        for (int i = 0; i < configs.length; i++)
        {
            String sig = Reflect.getConfigTypeSig(configs[i]);
            String config_name = Reflect.getConfigName(configs[i]);
            XDCUtils.DeviceInfo info = null;

            // For a Platform.Instance config, the second create argument (index 1) is the instance
            // parameter object; both the core's device info and the memory map are read from it.
            if (sig.equals("ti.platforms.generic.Platform.Instance"))
            {
                Object o[] = Reflect.getCreateArgs(Reflect.getConfigInit(configs[i]));
                info = XDCUtils.getExeContextParams(o[1]);
                if (info != null)
                {
                    // Only instances that yield device info add memory sections, and every such
                    // instance appends to the same list.
                    getMemoryMapFromPlatformInstanceParams(o[1]);
                    devInfoMap.put(config_name, info);
                    cpuCoreComboBox.add(config_name);
                }
            }

            // For an IExeContext.Cpu config the initial value itself is read for device info.
            if (sig.equals("xdc.platform.IExeContext.Cpu"))
            {
                info = XDCUtils.getExeContextParams(Reflect.getConfigInit(configs[i]));
                if (info != null)
                {
                    devInfoMap.put(config_name, info);
                    cpuCoreComboBox.add(config_name);
                }
            }

            // A module-level externalMemoryMap config is appended to the same list as the instance
            // maps; here invalid entries are skipped instead of failing the parse.
            if (Reflect.getConfigName(configs[i]).equals(EXT_MEM_MAP))
            {
                Object object = Reflect.getConfigInit(configs[i]);
                if (object == null) continue;

                for (int idx=0; idx < Reflect.getArrayLength(object); idx++)
                {
                    Object rec = Reflect.getArrayElem(object, idx);
                    MemorySection section = MemorySection.getMemorySection(rec);
                    if (section == null) continue;
                    extMemSectionList.add(section);
                }
            }

            // The initial value is read for every config and used by the three name checks below.
            Object object = Reflect.getConfigInit(configs[i]);

            if (Reflect.getConfigName(configs[i]).equals(CODE_MEMORY))
            {
                // A config that is present but has no value sets its memory name back to null.
                initialCodeMemorySection = object == null ? null : Reflect.getString(object);
            }
            
            if (Reflect.getConfigName(configs[i]).equals(DATA_MEMORY))
            {
                initialDataMemorySection = object == null ? null : Reflect.getString(object);
            }            
            
            if (Reflect.getConfigName(configs[i]).equals(STACK_MEMORY))
            {
            	initialStackMemorySection = object == null ? null : Reflect.getString(object);
            }
            
        }

        /* Select first element in list to be default */
        cpuCoreComboBox.select(0);
    }

    /**
     * Obtain directory location and pass back as a Text
     * @param title
     * @param text
     */
    private void handleBrowse(String title, Text text)
    {
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        dialog.setText(title);
        String dirName = dialog.open();
        // Acts only when the dialog was not cancelled (open returns null) and a different
        // directory was chosen.
        if (dirName != null && !text.getText().equals(dirName))
        {
            text.setText(dirName);
            // The field and the wizard get the new path as well, and the package list is scanned
            // again for it.
            userRepo = dirName;
            ((PlatformWizard) getWizard()).setUserRepo(userRepo);
            updatePlatforms();
        }
    }

    /**
     * Get the XDC Tools location
     */
    public String getXdcToolsLoc()
    {
        return xdcToolsLoc;
    }

    /**
     * Get the XDC Path
     */
    public String getXdcPath()
    {
        // Built from the preference path only, without the platform repository that getNextPage
        // puts in front of it.
        return XDCUtils.constructXDCPath(prodPath);
    }

    /**
     * Get the name of the selected platform package
     */
    public String getPlatformPackageName()
    {
        return platformName;
    }

    /**
     * Get the Platform Package Repository
     */
    public String getPlatformPackageRepository()
    {
        return platformPkgRep;
    }

    /**
     * Get the catalog name
     */
    public String getCatalogName()
    {
        return deviceInfo != null ? deviceInfo.catalog : null;
    }

    /**
     * Get the device name
     */
    public String getDeviceName()
    {
        return deviceInfo != null ? deviceInfo.device : null;
    }

    /**
     * Set the status
     * @param message
     * @param complete
     */
    private void updateStatus(String message, boolean complete)
    {
        // A complete page shows the message as information and an incomplete one as a warning; a
        // null message clears the message line.
        setMessage(message, complete ? INFORMATION : WARNING);
        setPageComplete(complete);
    }

    /**
     * Notify that  the user has selected a new platform package
     * or a new CPU core.
     */
    private void dialogChanged()
    {
        if (xdcToolsLoc == null)
        {
            updateStatus("No XDCtools products are currently installed. Please install XDCtools before invoking this wizard.", /*$NON-NLS-2$ */
                    false);
            return;
        }

        // platformPkgRep is refreshed on each validation; getNextPage uses this value.
        platformPkgRep = platformPackageRepositoryTextBox.getText();

        // Checks run in order and stop at the first failure, which sets its warning and leaves the
        // page incomplete.
        if (platformPkgRep == null || platformPkgRep.equals(""))
        {
            updateStatus("Need to specify platform repository location", /*$NON-NLS-1$*/
                    false);

            return;
        }

        File file = new File(platformPkgRep);
        if (!file.exists())
        {
            updateStatus("Repository " + platformPkgRep + " does not exist. Select a valid repository.", /*$NON-NLS-2$*/
                    false);
            return;
        }

        platformName = platformComboBox.getText();

        if (platformName == null || platformName.equals(""))
        {
            updateStatus("Need to select platform package", false); /*$NON-NLS-1$*/
            return;
        }

        // For example "my.plat." is rejected here.
        if (platformName.endsWith("."))
        {
            updateStatus("Package name cannot end with a period. Enter valid platform package name", /*$NON-NLS-1$*/
                    false);
            return;
        }

        String cpuCore = cpuCoreComboBox.getText();

        if (cpuCore == null || cpuCore.equals(""))
        {
            updateStatus("Need to select CPU core", /*$NON-NLS-1$*/
                    false);
            return;
        }

        // deviceInfo comes from the most recent parse, and it is null if that core has no entry.
        deviceInfo = devInfoMap.get(cpuCore);

        updateStatus(null, true);
    }

    public void performHelp()
    {
        // Attaches the plugin's wizard help context to this page's shell.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "org.eclipse.rtsc.xdctools.ui.platform_wizard_help"); /*$NON-NLS-1$*/
    }
}
