/*
 * Wizard that keeps the selection passed to init, builds its only page from that selection in
 * addPages, and hands creation of the file to that page on finish, so init must run before
 * addPages.
 */
package org.eclipse.rtsc.xdctools.ui.wizards.configfile;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * New RTSC configuration file wizard.
 */
public class RTSCConfigFileWizard extends Wizard implements INewWizard {

        private final String TITLE = "New RTSC Configuration File";
        private RTSCConfigPage page;
        private ISelection selection;

        /**
         * Constructor
         */
        public RTSCConfigFileWizard() {
            super();
            setWindowTitle(TITLE);
        }

        @Override
        public boolean performFinish()  {
            // Returns false when the file already exists or creation throws, which keeps the
            // wizard open.
            return page.createNewFile();
        }

        public void init(IWorkbench workbench, IStructuredSelection selection) {
            this.selection = selection;
        }

        @Override
        public void addPages(){
            // The page is built here, not in the constructor, because the selection is only known
            // after init.
            page = new RTSCConfigPage(selection);
            addPage(page);
        }

}
