package org.eclipse.rtsc.xdctools.ui.wizards.platform;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * This is the entry point (Starting page) of any Wizard which uses
 * the platform package.
 * 
 */
public interface IPlatformWizardStartPage extends IWizardPage
{


    /**
     * Get the Device Page
     */
    DevicePage getDevicePage();
    
    /**
     * Get the platform package name
     */
    String getPlatformPackageName();
    
    /**
     * Get the catalog
     */
    String getCatalogName();
       
    /**
     * Get the device
     */
    String getDeviceName();
    
    /**
     * Get the XDCtools location
     */
    String getXdcToolsLoc();
    
    /**
     * Get the Platform Package Repository
     */
    String getPlatformPackageRepository();
    
    /**
     * Get the xdc path
     */
    String getXdcPath();
}
