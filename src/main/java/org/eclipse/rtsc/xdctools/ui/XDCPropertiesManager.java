package org.eclipse.rtsc.xdctools.ui;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.rtsc.xdctools.buildDefinitions.XDC.properties.DefaultProjectPropertyProvider;
import org.eclipse.rtsc.xdctools.buildDefinitions.XDC.properties.IProjectPropertyProvider;
import org.eclipse.rtsc.xdctools.model.IExeUpdateJob;
import org.eclipse.rtsc.xdctools.model.ui.prefs.IModelPreferencesProvider;
import org.eclipse.rtsc.xdctools.model.ui.prefs.ModelPreferencesDelegate;
import org.eclipse.rtsc.xdctools.ui.exe.ConfiguroExeUpdateJob;
import org.eclipse.rtsc.xdctools.ui.exe.RTSCBuildExeUpdateJob;
import org.eclipse.rtsc.xdctools.ui.properties.CDTEnvVarPropertyProvider;
import org.eclipse.rtsc.xdctools.ui.properties.RTSCBuildPropertyProvider;
import org.eclipse.rtsc.xdctools.ui.registry.RtscProductRegistry;

import xdc.services.global.XDCException;

/**
 * This class manages the model preferences and the project properties
 * of a project.
 *
 */
public class XDCPropertiesManager implements IModelPreferencesProvider 
{
	
	/**
	 * Session property key. It holds one delegate per project for the session, so every manager
	 * for a project shares and changes the same delegate.
	 */
	private static final QualifiedName cachedPepKey = new QualifiedName(null,ModelPreferencesDelegate.class.getCanonicalName());
	private ModelPreferencesDelegate pep;
	private IProjectPropertyProvider properties;
	private IExeUpdateJob exeUpdateJob;
	
	/**
	 * Initialize the preferences and properties for the given project.
	 * @param project
	 * @throws Exception
	 */
	public void init(IProject project) throws Exception {
		// A null project throws. A project without a location returns early and leaves pep and
		// properties null.
		if(project == null) {
			throw new UnsupportedOperationException("Opening without a project is not supported");
		}
		
		// If the project is still in the process of getting closed then return back.
		if (project.getLocation() == null)
			return;

		initPrefs(project);
	}
 
	/**
	 * Generate the preferences using the project properties
	 * @param project Attach the default adapters/properties to the project and initialize it.
	 * @throws Exception
	 */
	private void initPrefs(IProject project) throws Exception{

		// Check the project preferences are cached, if cached get them back.
		Object cachedPep = project.getSessionProperty(cachedPepKey);
		if (cachedPep instanceof ModelPreferencesDelegate)
		{
			pep = (ModelPreferencesDelegate)cachedPep;
		}
		else 
		{
			pep = new ModelPreferencesDelegate();
			project.setSessionProperty(cachedPepKey, pep);
		}

		// The adapter is loaded, not just looked up, so its plug-in is activated if needed.
		properties =
			 (IProjectPropertyProvider)Platform.getAdapterManager().loadAdapter(project, IProjectPropertyProvider.class.getName());

		// The default provider is replaced by the CDT env-var provider first, then the RTSC build
		// provider, whichever applies.
		if (properties instanceof DefaultProjectPropertyProvider){
			if (CDTEnvVarPropertyProvider.isApplicable(project)) {
				properties = new CDTEnvVarPropertyProvider();
				properties.init(project);
			} else if (RTSCBuildPropertyProvider.isApplicable(project)) {
				properties = new RTSCBuildPropertyProvider();
				properties.init(project);
			}
		}

		// With no specific provider, only the package view is turned off. No tool locations or
		// paths are set.
		if (properties instanceof DefaultProjectPropertyProvider) {
			pep.setPackageView(false);
			return;
		}

		// Set the xdctools location
		String xdcToolsLoc = CCSProjectProperties.getXdcToolsLocation(properties);

		if(xdcToolsLoc == null){
			throw new XDCException("org.eclipse.rtsc.xdctools.INVALID_XDCTOOLS_LOCATION", "Invalid XDCtools location ");
		}

		String xdcPath;
		String configDirLocation;
		if (properties instanceof RTSCBuildPropertyProvider) {
			xdcPath = CCSProjectProperties.getXdcPath(properties);
			RTSCBuildPropertyProvider props = (RTSCBuildPropertyProvider) properties;
			File pkgRoot = props.getXDCEnvMak().getPkgRoot();
			// The package root becomes the config directory, with a trailing "/"; none without a root.
			configDirLocation = pkgRoot == null ? null : pkgRoot.getAbsolutePath() + "/";

			pep.setHideTempConfigDirLocation(false);
		} else {
			xdcPath = CCSProjectProperties.getXdcPath(properties);
			configDirLocation = project.getLocation() + "/" + ".config/";
			// The .config directory is appended to the XDC path. For example, "a;b" becomes
			// "a;b;/ws/p/.config/", and "" becomes "/ws/p/.config/". A null path stays null.
			if (xdcPath != null) {
				if (!xdcPath.isEmpty()) {
					xdcPath += ";" + configDirLocation;
				} else {
					xdcPath = configDirLocation;
				}
			}
			pep.setHideTempConfigDirLocation(true);
		}

		pep.setXdcToolsProperties(xdcToolsLoc, xdcPath);
		pep.setTempConfigDirLocation(configDirLocation);
		
		List<String> javaProps = CCSProjectProperties.getJavaProperties(properties);
		if (javaProps != null) {
			Iterator<String> iter = javaProps.iterator();
			HashMap<String, String> javaPropMap = new HashMap<String, String>();
			while (iter.hasNext()) {
				String property = iter.next();
				// Entries are split at the first "=": "k=v=w" gives k -> "v=w" and "k=" gives
				// k -> "". An entry without "=" is dropped, and "=v" keeps an empty key. Later
				// duplicate keys overwrite earlier ones.
				String[] pair = property.split("=", 2);
				if (pair != null && pair.length == 2) {
					javaPropMap.put(pair[0], pair[1]);
				}
			}
			pep.setJavaProperties(javaPropMap);
		}

		pep.setPackageView(true);

		pep.setRepository2PluginNameMap(RtscProductRegistry.getInstance().getRepository2PluginNameMap());
		pep.setRepository2HelpPluginNameMap(RtscProductRegistry.getInstance().getRepository2HelpPluginNameMap());
		RtscProductRegistry registry = RtscProductRegistry.getInstance();
		HashMap<String,IPath> map = registry.getPluginName2ProductLocationMap();
		IPath xdcRootPath =  map.get("org.eclipse.rtsc.xdctools.product.ui");
		pep.getModelDB().setProductXdcroot(xdcRootPath.toString());

		// Reset runs last, so the model DB is rebuilt with all the settings above.
		pep.getModelDB().reset();
	}
	
	public ModelPreferencesDelegate getModelPreferences(){
		return pep;
	}

	public IProjectPropertyProvider getProjectProperties(){
		return properties;
	}
	
	public IExeUpdateJob getExeUpdateJob(IFile file) {
		// RTSC build projects get their own job. All other projects use the temp config directory
		// that initPrefs stored in pep.
		if(properties instanceof RTSCBuildPropertyProvider) {
			exeUpdateJob = new RTSCBuildExeUpdateJob(file, (RTSCBuildPropertyProvider)properties);
		}
		else {
			exeUpdateJob = new ConfiguroExeUpdateJob(file, pep.getTempConfigDirLocation());
		}
		return exeUpdateJob;

	}
}
