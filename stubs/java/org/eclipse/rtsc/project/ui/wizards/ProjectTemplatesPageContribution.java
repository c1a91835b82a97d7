// Stand-in for the host's RTSC contribution to the templates page: its private RTSC settings page holds the
// selected XDCtools version in the page data, under the names the host uses.
package org.eclipse.rtsc.xdctools.project.ui.wizards;

import com.ti.common.managedbuild.core.Version;
import com.ti.common.project.ui.wizards.ProjectTemplatesPage;

public class ProjectTemplatesPageContribution {
    private final RtscSettingsPage page_RtscSettings;

    public ProjectTemplatesPageContribution(ProjectTemplatesPage page) {
        page_RtscSettings = new RtscSettingsPage(page);
    }

    static class RtscSettingsPage {
        private final ProjectTemplatesPage page;

        RtscSettingsPage(ProjectTemplatesPage page) {
            this.page = page;
        }

        private void setSelectedXDCVersion(Version version) {
            page.getPageData().put("RTSC.XDC_TOOL_VERSION", version);
        }
    }
}
