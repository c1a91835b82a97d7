/*
 * Reads the RTSC target and platform source-file settings that a product's UI plugin declares in
 * its plugin.xml. The constructor locates the plugin folder under the product location and runs a
 * SAX parse. The parse handler is an inner class that writes straight into this object's two
 * fields. The getters then return what was found, or null. Parsing stops when the first extension
 * element closes, so only settings inside or before it are picked up.
 */
package org.eclipse.rtsc.xdctools.ui.utils;

import java.io.File;
import java.io.FilenameFilter;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PluginParser {
	private final SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
	/**
	 * Holds the sourceFile attribute of the last rtscTarget element seen before parsing stopped.
	 * It stays null if none was seen or if the plugin folder or its plugin.xml was not found.
	 */
	private String rtscTargetFile;
	private String rtscPlatformFile;

	public PluginParser(IPath aProductUIPluginLocation) {
		getJSONFileContributions(aProductUIPluginLocation);		
	}

	public String getRtscTargetFile() {
		return rtscTargetFile;
	}
	public void setRtscTargetFile(String rtscTargetFile) {
		this.rtscTargetFile = rtscTargetFile;
	}
	
	public String getRtscPlatformFile() {
		return rtscPlatformFile;
	}
	public void setRtscPlatformFile(String rtscPlatformFile) {
		this.rtscPlatformFile = rtscPlatformFile;
	}


	/**
	 * Does nothing when there is no single product plugin folder or no plugin.xml file. Any parse
	 * exception is swallowed, including the deliberate stop thrown by the handler.
	 */
	private void getJSONFileContributions(IPath productUIPluginLocation) {
		IPath lProductUIPluginLocation = findProductUIPluginLocation(productUIPluginLocation);
		if(lProductUIPluginLocation != null) {
			File lPluginXML = lProductUIPluginLocation.append("plugin.xml").toFile();
			if(lPluginXML.isFile()) {
				try {
					SAXParser lSAXParser = saxParserFactory.newSAXParser();
					if(lSAXParser != null) {
						lSAXParser.reset();
						lSAXParser.parse(lPluginXML, new JSONPluginXMLFile(lProductUIPluginLocation));
					}
				} catch (Exception e) {
					// Parsing stopped or failed; whatever was read so far is kept
				}
			}
		}
	}

	public void setInitializationData(IConfigurationElement aConfig,
			String aPropertyName, Object aData) throws CoreException {
		// Nothing to do
	}
 

	/**
	 * Looks in <aProductLocation>/eclipse/plugins for entries whose name contains ".product_" and
	 * returns the absolute path only when exactly one matches. Zero matches, several matches, a
	 * missing folder or a failed listing all give null.
	 */
	public static IPath findProductUIPluginLocation(IPath aProductLocation) {
		IPath lBaseRuntimeStudioPlugins = aProductLocation.append("eclipse/plugins");
		File lBaseRuntimeStudioPluginsFolder = lBaseRuntimeStudioPlugins.toFile();
		if(lBaseRuntimeStudioPluginsFolder.isDirectory()) {
			File[] lProductUIPluginFolders = lBaseRuntimeStudioPluginsFolder.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.contains(".product_");
				}
			});
			if(lProductUIPluginFolders != null) {
				if(lProductUIPluginFolders.length == 1) {
					return Path.fromOSString(lProductUIPluginFolders[0].getAbsolutePath());
				}
			}
		}
		return null;
	}

	/**
	 * SAX handler that reads the RTSC target and platform source files from plugin.xml.
	 */
	private class JSONPluginXMLFile extends DefaultHandler {
		public JSONPluginXMLFile(IPath pluginFolder) {
		}

		public void startElement(java.lang.String uri,  java.lang.String localName,  java.lang.String qName,  Attributes attributes) throws SAXException {
			// Values go into the enclosing PluginParser's fields, and a later matching element
			// overwrites an earlier one. A missing sourceFile attribute stores null.
			if("rtscTarget".equals(qName)) {
				rtscTargetFile = attributes.getValue("sourceFile");
			}

			if("rtscPlatform".equals(qName)) {
				rtscPlatformFile = attributes.getValue("sourceFile");
			}
		}
		
		public void endElement(java.lang.String uri,  java.lang.String localName,  java.lang.String qName) throws SAXException {
			if("extension".equals(qName)) {
				// Throwing ends the parse at the close of the first extension element;
				// getJSONFileContributions catches it and keeps the values already stored.
				throw new SAXException(); // Exit the parser
			}
		}
	}

}
