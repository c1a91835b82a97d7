package org.eclipse.rtsc.xdctools.ui.wizards.configfile;

import com.ti.common.ui.activeproject.ActiveProjectManager;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.RefreshAction;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

/**
 * New RTSC configuration file page.
 */
public class RTSCConfigPage extends WizardPage {
    private ISelection selection;
    private Text fNewFilename;
    private Text fLocation;      // Text box for project name & directory

    /**
     * Set by initialize, then reset from the location text on every ensureValid call.
     */
    IProject project = null;

    private boolean isStringValid(String str) {
        if( str == null || str.trim().equals("") )
            return false;
        return true;
    }

    /**
     * Constructor
     * @param selection
     */
    protected RTSCConfigPage(ISelection selection) {
        super("newRTSCConfiguration");
        setTitle("RTSC Configuration File");
        setDescription("Create a new RTSC Configuration file.");
        this.selection = selection;
    }

    // Get the location to place the new configuration file
    // NOTE: the first item in the return string is a project name.  To get
    // the true path from a system perspective, replace this information
    // with the absolute path to the project
    public String getLocation() {
        // The text has the form "proj/src/cfg". The first segment is the project name.
        return fLocation.getText();
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {

        Composite container = new Composite(parent, SWT.NULL);
        container.setLayout(new GridLayout(3, false));

        new Label(container, SWT.NULL).setText("Filename:");
        fNewFilename = new Text(container, SWT.BORDER);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 2;
        fNewFilename.setLayoutData(gd);
        fNewFilename.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                ensureValid();
            }
        });

        new Label(container, SWT.NULL).setText("Location:");
        fLocation = new Text(container, SWT.BORDER);
        GridData gd2 = new GridData();
        gd2.horizontalAlignment = GridData.FILL;
        gd2.grabExcessHorizontalSpace = true;
        fLocation.setLayoutData(gd2);
        // The location only comes from the dialog, so it keeps the "project/folder" form that
        // ensureValid and createNewFile split on the first '/'.
        fLocation.setEditable(false);     // Force user to select item from dialog

        Button button = new Button(container, SWT.NULL);
        button.setText("&Browse...");
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                ContainerSelectionDialog dialog = new ContainerSelectionDialog(
                                getShell(), ResourcesPlugin.getWorkspace().getRoot(),
                                false, "Select a project or a folder");

                if (dialog.open() == ContainerSelectionDialog.OK) {
                    Object[] result = dialog.getResult();
                    if( result.length >= 1 ) {
                        String newLocation = ((Path)result[0]).toString().trim();
                                // Remove extraneous "/"
                        if( newLocation.startsWith("/") ||
                                newLocation.startsWith("\\") ) {
                            // A container path such as "/proj/src" becomes "proj/src" to match the
                            // location format.
                            newLocation = newLocation.substring(1);
                        }
                        fLocation.setText(newLocation);
                    }
                }
                // This also runs when the dialog is cancelled.
                ensureValid();
            }
        });
        // Must run after both text fields exist, because it writes fLocation and calls
        // ensureValid. Setting the filename below fires the modify listener, which validates
        // again.
        initialize();
        if( project != null ) {
            fNewFilename.setText( project.getName() + ".cfg" );
        } else {
            // With no project the page stays incomplete, and the error message is shown.
            updateStatus("Need to have a project in workspace", false);
        }
        setControl(container);
    }

    private void initialize() {
        String folderPath = "";
        if ( selection != null && selection instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection) selection;

            // Determine the project from the first selected element
            Object obj = ssel.getFirstElement();
            if( obj instanceof IFile ) {
                project = ((IFile)obj).getProject();
            } else if( obj instanceof IProject ) {
                project = (IProject)obj;
            } else if( obj instanceof IFolder ) {
                project = ((IFolder)obj).getProject();
            } else if( obj instanceof IAdaptable ) {
                project = ((IAdaptable)obj).getAdapter(IProject.class);
            }
            if( selection instanceof ITreeSelection ) {
                ITreeSelection tsel = (ITreeSelection)selection;
                TreePath paths[] = tsel.getPaths();
                if( paths.length > 0 ) {
                    // Starts at 1 to skip segment 0, the project. For example, segments [proj,
                    // src, cfg] give "/src/cfg".
                    for( int i = 1; i < paths[0].getSegmentCount(); i++ ) {
                        folderPath = folderPath + "/" + paths[0].getSegment(i);
                    }
                    // If the path is not an existing folder of the project, for instance because the
                    // last segment is a file or nothing gave a project, the location falls back to
                    // the project root.
                    if( isStringValid(folderPath) &&
                            (project == null || !project.getFolder(folderPath).exists()) ) {
                        folderPath = "";
                    }
                }
            }
        }

        if( project == null ) {
            // Used only when the selection gave no project.
            project = ActiveProjectManager.INSTANCE.getActiveProject();
        }
        if( project != null ) {
            fLocation.setText( project.getName() + folderPath);
        }
        ensureValid();
    }

    /**
     * Update the page status.
     *
     * @param message
     *        Message to display on the page.
     * @param complete
     *        If true, this is a completed state, otherwise the state of the
     *        page is incomplete.
     */
    private void updateStatus(String message, boolean complete) {
        // A complete page uses the warning type, and a null message clears any message that is
        // shown.
        setMessage(message, complete ? DialogPage.WARNING : DialogPage.ERROR);
        setPageComplete(complete);
    }

    /**
     *  Retrieve the new filename provided by the user, adding the .cfg
     *  extension when none is given
     */
    public String getNewFilename() {
        String newLocation = fNewFilename.getText();
        if( isStringValid(newLocation) ) {
            // Only names without a dot get ".cfg". A name like "app.txt" is kept unchanged and
            // then rejected by ensureValid.
            if (!newLocation.contains(".")) {  // Add .cfg extension if missing
                newLocation = newLocation + ".cfg";
            }
        }
        return newLocation;
    }

    /**
     *  Create the new RTSC configuration file
     */
    public boolean createNewFile() {
        boolean createdFile = false;

        // Folder inside the project, taken from the location after the project name
        String location = getLocation();
        String folder = "";
        int sep = location.indexOf("/");
        if( sep >= 0 && location.length() > sep+1 ) {
            // For "proj/src/cfg" the folder is "src/cfg" plus a separator. A bare "proj" gives an
            // empty folder, which means the project root.
            folder = location.substring(sep+1) + File.separatorChar;
        }
        String path = project.getLocation().toString() + File.separatorChar + folder + getNewFilename();
        File f = new File(path);
        try {
            // Returns false if the file already exists, so nothing is overwritten. performFinish
            // then returns false and the wizard stays open.
            createdFile = f.createNewFile();
            if( createdFile ) {
                // The file was made through java.io, so the workspace has to be refreshed before
                // it shows the file.
                new RefreshAction(Display.getCurrent().getActiveShell()).refreshAll();
            }
        } catch (IOException e) {
            XDCLogger.LogException(e);
        }
        return createdFile;
    }

    private void ensureValid() {
        // Verify that the location/filename entered is valid
        String projectFolder = fLocation.getText();
        String folder = "";
        if( projectFolder.contains("/") ) {
            int i = projectFolder.indexOf("/");
            if( projectFolder.length() > i+1) {
                folder = projectFolder.substring(i+1);
            }
            // The project name is the text before the first '/'.
            projectFolder = projectFolder.substring(0, i);
        }
        if( fLocation.getText() == null || fLocation.getText().trim().equals("") ) {
            updateStatus("A project needs to be selected before creating a new RTSC configuration file.", false);
            return;
        }
        project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectFolder);
        if ( project == null ) {
            updateStatus("A project needs to be selected before creating a new DSP/BIOS configuration file.", false);
            return;
        }
        // Verify the name entered is valid
        String filename = getNewFilename();
        if( !isStringValid(filename) ) {
            updateStatus("A name has to be specified for the new file", false);
            return;
        }
        // The extension check ignores case and surrounding spaces.
        if( !filename.toLowerCase().trim().endsWith(".cfg") ) {
            updateStatus("Invalid file extension.  File should end with .cfg", false);
            return;
        }
        File file = new File(project.getLocation().toString() + "/" + folder + "/" +
                filename);
        if ( file.exists() ) {
            updateStatus(filename + " already exists in " + fLocation.getText(), false);
            return;
        }
        // Clears the message and marks the page complete.
        updateStatus(null, true);
    }
}
