package org.eclipse.rtsc.xdctools.ui;

import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.rtsc.xdctools.buildDefinitions.XDC.properties.IProjectPropertyProvider;
import org.eclipse.rtsc.xdctools.ui.utils.XDCUtils;

/**
 * Null-tolerant accessors: each one returns null when the provider is null. Most also return null
 * when the underlying value is null.
 */
public class CCSProjectProperties {

	/**
	 * Utility method to grab codegen tools directory from
	 * project properties provider
	 * 
	 * @return String - full path to the codegen tools directory
	 */
	public static String getCodegenToolsDir(IProjectPropertyProvider properties) {
		String codegenToolsDir = null;
		if (properties != null && properties.getCodegenToolLocation() != null) {
			// Path values are turned into strings with toString(). The string values below are
			// returned as they are.
			codegenToolsDir = properties.getCodegenToolLocation().toString();
		}
		return codegenToolsDir;
	}
	
	/**
	 * Utility method to grab xdctools location from
	 * project properties
	 * 
	 * @return String - full path to XDCTools location
	 */
	public static String getXdcToolsLocation(IProjectPropertyProvider properties){
		String xdctoolslocation = null;
		if (properties != null && properties.getXDCToolLocation() != null) {
			xdctoolslocation = properties.getXDCToolLocation().toString();
		}
		return xdctoolslocation;	
	}

	/**
	 * Utility method to grab cfg file location from
	 * project properties
	 * 
	 * @return String - full path to config file
	 */
	public static String getBuildConfigurationFileLocation(IProjectPropertyProvider properties) {
		String buildConfigurationFileLocation = null;
		if (properties != null && properties.getXDCBuildConfigurationFile() != null) {
			buildConfigurationFileLocation = properties.getXDCBuildConfigurationFile().toString();
		}
		return buildConfigurationFileLocation;
	}

	/**
	 * Utility method to grab cfg arguments from
	 * project properties
	 * 
	 * @return String - configuration arguments 
	 */
	public static String getConfigScriptArgs(IProjectPropertyProvider properties) {
		String configScriptArgs = null;
		if (properties != null && properties.getConfigurationScriptArguments() != null) {
			configScriptArgs = properties.getConfigurationScriptArguments();
		}
		return configScriptArgs;
	
	}

	/**
	 * Utility method to grab cpu/target info from
	 * project properties provider
	 * 
	 * @return String - cpu/target
	 */
	public static String getTarget(IProjectPropertyProvider properties){
		String target = null;
		if (properties != null) {
			// Unlike the path getters, the provider value is returned without a null check of its
			// own.
			target =  properties.getXDCTarget();
		}
		return target;
	}

	/**
	 * Utility method to grab platform info from
	 * project properties provider
	 * 
	 * @return String - platform
	 */
	public static String getPlatform(IProjectPropertyProvider properties){
		String platform = null;
		if (properties != null) {
			platform = properties.getXDCPlatform();
		}
		return platform;
	}

	/**
	 * Utility method to grab xdc path info from
	 * project properties provider
	 * 
	 * @return String - xdc path
	 */
	public static String getXdcPath(IProjectPropertyProvider properties) {
		String path = null; 
		if (properties != null) {
			// The raw getXDCPath value is passed on even when it is null.
			path = XDCUtils.constructXDCPath(properties.getXDCPath());
		}
		return path;
	}

	/**
	 * Utility method to grab java properties info from
	 * project properties provider
	 * 
	 * @return List - java properties
	 */
	public static List<String> getJavaProperties(IProjectPropertyProvider properties) {
		List<String> javaProperties = null;
		if (properties != null) {
			javaProperties = properties.getJavaProperties();
		}
		return javaProperties;
	}
	
	/**
	 * Utility method to grab additional compiler options from
	 * project properties provider
	 * 
	 * @param properties project properties provider
	 * @return String - additional compiler options, or null if unavailable
	 */
	public static String getAdditionalCompilerOptions(IProjectPropertyProvider properties) {
		String result = null;
		try {
			// Looked up by reflection so this works with provider interfaces that lack the method.
			Method getAdditionalCompilerOptions = IProjectPropertyProvider.class.getMethod("getAdditionalCompilerOptions");
			// A null provider makes invoke throw NullPointerException. That exception, a missing
			// method, or a non-String result all end up returning null.
			result = (String) getAdditionalCompilerOptions.invoke(properties);
		}
		catch (Exception e) {
			// Fails when the provider interface doesn't have the getAdditionalCompilerOptions method
		}
		return result;
		
	}


}
