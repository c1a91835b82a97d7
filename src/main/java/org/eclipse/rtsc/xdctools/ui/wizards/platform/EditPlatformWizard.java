package org.eclipse.rtsc.xdctools.ui.wizards.platform;

/**
 * This is the EditPlatformWizard.
 * It is used to modify/edit an existing
 * platform package
 * 
 */
public class EditPlatformWizard extends PlatformWizard {
    public EditPlatformWizard()
    {
        // Each wizard gets its own new start page instance, created here.
        super(new EditPlatformPage(), "Edit Platform");
    }
}
