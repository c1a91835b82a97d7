// Stand-in for the host's ProgramConfigurationEditor (the .cfg editor): keeps its job and model
// preferences; runs the job on save; counts its model refreshes; a close disposes it.
package org.eclipse.rtsc.xdctools.model.ui.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.rtsc.xdctools.model.IExeUpdateJob;
import org.eclipse.rtsc.xdctools.model.ui.prefs.ModelPreferencesDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public class ProgramConfigurationEditor {
    private IExeUpdateJob exeUpdateJob;
    private ModelPreferencesDelegate modelPreferences;
    private String partName;
    private int refreshCount;
    private boolean closed;

    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
        init(site, editorInput, false);
    }

    public void init(IEditorSite site, IEditorInput editorInput, boolean readModel) throws PartInitException {
    }

    public void setExeUpdateJob(IExeUpdateJob job) {
        exeUpdateJob = job;
    }

    public IExeUpdateJob getExeUpdateJob() {
        return exeUpdateJob;
    }

    public void setModelPreferences(ModelPreferencesDelegate prefs) {
        modelPreferences = prefs;
    }

    public ModelPreferencesDelegate getModelPreferences() {
        return modelPreferences;
    }

    public void setPartName(String name) {
        partName = name;
    }

    public String getPartName() {
        return partName;
    }

    /** Saving runs the update job with the editor's XDC root and path. */
    public IStatus doSave(IProgressMonitor monitor) {
        return exeUpdateJob.run(modelPreferences.getXdcRoot(), modelPreferences.getXdcPath(), monitor);
    }

    public void refreshConfigModel(boolean rebuild, ProgramConfigurationEditor editor) {
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    public void close(boolean save) {
        closed = true;
        dispose();
    }

    public boolean isClosed() {
        return closed;
    }

    public void dispose() {
    }
}
