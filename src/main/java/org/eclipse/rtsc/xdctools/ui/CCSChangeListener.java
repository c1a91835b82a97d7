package org.eclipse.rtsc.xdctools.ui;

import com.ti.common.ui.activeproject.ActiveProjectManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.managedbuild.ui.preferences.RTSCPreferenceProvider;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.ui.PlatformUI;

/** 
 * Listens to resource and property change events and refreshes or closes the
 * open config editors when the CDTBUILD file of an XDC project has changed.
 *
 */
public class CCSChangeListener implements IResourceChangeListener, IPropertyChangeListener
{
    /**
     * Set as a side effect of checkForCdtBuildChange to the project of the last matching path, and
     * kept between events.
     */
    private IProject project                    = null;

    /**
     * Single shared instance; the editors register with it through getInstance().
     */
    private static CCSChangeListener listener   = new CCSChangeListener();

    static
    {
        // The single instance hears the workspace and the XDC preferences from the start.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(listener);
        RTSCPreferenceProvider.INSTANCE.getPreferenceStore().addPropertyChangeListener(listener);
    }

    private static final String CDTBUILD        = "cdtbuild";

    /**
     * Static and shared by every editor. Editors add themselves in init and remove themselves in
     * dispose; a copy-on-write list lets events on other threads iterate it meanwhile.
     */
    private static List<CCSConfigEditor> editorList = new CopyOnWriteArrayList<CCSConfigEditor>();

    /**
     * Returns instance for this class
     *
     * @return  instance of this class
     */
    public static CCSChangeListener getInstance()
    {
        return listener;
    }

    /**
     * Checks if CDTBUILD file has changed
     *
     * @param delta IResourceDelta for the source which has changed
     * @return boolean true if CDTBUILD has changed otherwise false
     * @throws Exception
     */
    private synchronized boolean checkForCdtBuildChange(IResourceDelta delta) throws Exception
    {
        try
        {
            // Plain substring test on the full path, so any path containing "cdtbuild" anywhere
            // matches. On a match the children of that delta are not searched.
            if (delta.getResource().getFullPath().toString().contains(CDTBUILD))
            {
                project = delta.getResource().getProject();
                // Only a project that still has a location and has the XDC nature counts. A
                // matching path in any other project yields false, but the parent loop still goes
                // on to the next sibling.
                if (project != null
                    && project.getLocation() != null
                    && project.getDescription().hasNature("org.eclipse.rtsc.xdctools.buildDefinitions.XDC.xdcNature"))
                {
                    return true;
                }
                return false;
            }

            IResourceDelta[] deltaArray = delta.getAffectedChildren();
            if (deltaArray == null)
            {
                return false;
            }

            // Depth-first search that stops at the first qualifying match, so project holds that
            // match.
            for (int i = 0; i < deltaArray.length; i++)
            {
                if (checkForCdtBuildChange(deltaArray[i]))
                {
                    return true;
                }
            }
            return false;
        }
        catch (CoreException cx)
        {
            // A CoreException with status code 372 is treated as "no change". Any other code is
            // rethrown as a plain Exception carrying only the message.
            if (cx.getStatus().getCode() == 372)
            {
                return false;
            }
            throw new Exception(cx.getMessage());
        }
    }

    /**
     * Add an editor to editorList
     *
     * @param editor CCSConfigEditor
     */
    public void addEditor(CCSConfigEditor editor)
    {
        editorList.add(editor);
    }

    /**
     * Remove an editor from the editorList
     *
     * @param editor CCSConfigEditor
     */
    public void removeEditor(CCSConfigEditor editor)
    {
        editorList.remove(editor);
    }

    /**
     * Called when there is a change in CDTBUILD; re-initializes the project
     * properties and refreshes the editors of the project.
     *
     * @param event IResourceChangeEvent
     */
    @Override
    public void resourceChanged(final IResourceChangeEvent event)
    {
        try
        {
            // Trigger the resource change only if it is for a project with the XDC nature.
            if ((checkForCdtBuildChange(event.getDelta())))
            {
                if (project == null)
                {
                    return;
                }

                XDCPropertiesManager xdcPropMgr = new XDCPropertiesManager();

                // Properties are re-initialized once per event, before any editor refresh is
                // queued.
                xdcPropMgr.init(project);

                // Refreshing the editor
                for (final CCSConfigEditor ed : editorList)
                {
                    if (ed.getProject().equals(project))
                    {
                        // The refresh runs later on the UI thread; this listener may be called
                        // from a non-UI thread.
                        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ed.refreshConfigModel(true, ed);
                            }
                        });
                    }
                }
            }

            // Close the editors of a project that no longer has a location
            if (project != null && project.getLocation() == null)
            {
                for (final CCSConfigEditor ed : editorList)
                {
                    if (ed.getProject().equals(project))
                    {
                        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ed.close(true);
                            }
                        });
                    }
                }

            }

        }
        catch (Exception e)
        {
            XDCLogger.LogException(e);
        }
    }

    /**
     * Called when there is a change in a property and then re-initializes
     * xdcPropMgr.
     *
     * @param event PropertyChangeEvent
     */
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
    	//If there are any properties corresponding XDC changed
        try
        {
			// Case-sensitive substring test on the property name. Nothing runs unless an XDC tools
			// location is set.
			if ((event.getProperty().contains("XDC"))
					&& (RTSCPreferenceProvider.INSTANCE.getXDCToolLocation() != null)) {
				XDCPropertiesManager xdcPropMgr = new XDCPropertiesManager();

				xdcPropMgr.init(ActiveProjectManager.INSTANCE.getActiveProject());
			}
        }
        catch (Exception e)
        {
            XDCLogger.LogException(e);
        }
    }

}
