package org.eclipse.rtsc.xdctools.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;

/**
   ConfigEditor
**/
@SuppressWarnings("deprecation")
public class CCSConfigEditor extends ProgramConfigurationEditor
{
	private IProject project;
	
	/**
	 * Properties must be initialized before super.init, because the update job and model
	 * preferences set here come from them.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException
	{
		if (!(editorInput instanceof IFileEditorInput))
		{
			throw new PartInitException("Error in initialization of CCSConfigEditor");
		}
		IFile file = ((IFileEditorInput)editorInput).getFile();
		
		// Initialize the project properties for the project of the edited file.
		project = file.getProject();
		XDCPropertiesManager xdcProps = new XDCPropertiesManager();
		// A failed init is only logged. The editor still opens with whatever state the manager
		// holds.
		try {
			xdcProps.init(project);
		} catch (Exception e) {
			XDCLogger.LogException(e);
		}
		setExeUpdateJob(xdcProps.getExeUpdateJob(file));
		setModelPreferences(xdcProps.getModelPreferences());
		setPartName(file.getName());

		// Registration comes after super.init, so an editor whose super.init throws is never put
		// in the listener's list.
		super.init(site, editorInput, true);
		// Adds the config editor to the list of editors.
		CCSChangeListener.getInstance().addEditor(this);
	}
	
	/**
	 * Disposes the editor and unregisters it from the change listener
	 */
	@Override
	public void dispose(){
		// The editor is unregistered even after the parent's dispose has run.
		super.dispose();
		// Removes the config editor from the list of editors.
		CCSChangeListener.getInstance().removeEditor(this);		
	}

	/**
	 * Returns the IProject associated with editor
	 *
	 * @return  IProject associated with editor
	 */
	public IProject getProject()
	{
		return project;
	}
}
