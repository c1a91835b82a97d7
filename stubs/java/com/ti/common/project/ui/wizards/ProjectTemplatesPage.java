// Stand-in for the vendor's ProjectTemplatesPage: the new-project wizard page with the chosen device, its page
// data and its active contributions (kept in a private field, as the host does).
package com.ti.common.project.ui.wizards;

import com.ti.common.project.core.initializer.ProjectAttributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ProjectTemplatesPage {
    private final ProjectAttributes attributes;
    private final Map<String, Object> pageData = new HashMap<String, Object>();
    private final Collection<Object> activeContributions = new ArrayList<Object>();

    public ProjectTemplatesPage(ProjectAttributes attributes, Object... contributions) {
        this.attributes = attributes;
        for (Object contribution : contributions) {
            activeContributions.add(contribution);
        }
    }

    public ProjectAttributes getProjectAttributes() {
        return attributes;
    }

    public Map<String, Object> getPageData() {
        return pageData;
    }
}
