// Stand-in for the vendor's IProjectTemplatesPageContribution: what the new-project wizard's templates page
// calls on a contribution.
package com.ti.common.project.ui.wizards;

import com.ti.common.project.core.templates.ProjectTemplateReference;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogSettings;

public interface IProjectTemplatesPageContribution {
    void init(IProjectType type, ProjectTemplatesPage page);

    void init(IProjectType type, ProjectTemplatesPage page, IDialogSettings settings);

    void dispose();

    void setVisible(boolean visible);

    boolean isDataComplete();

    String getErrorMessage();

    String getWarningMessage();

    String getInfoMessage();

    void persistPageSettings(IDialogSettings settings);

    Map<String, Object> getUserData();

    void handleTemplateSelection(ProjectTemplateReference reference);

    void onFinish(IProject project, ProjectTemplateReference template, Set<File> files);

    void onFinish(IProject project, IProjectType type, ProjectTemplateReference template, Set<File> files);
}
