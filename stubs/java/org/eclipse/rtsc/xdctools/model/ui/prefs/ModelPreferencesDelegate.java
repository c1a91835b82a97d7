// Stand-in for the host's ModelPreferencesDelegate: the plug-in's RTSCProjectProperties plus the few
// settings of the host's model view (package view, temp config dir, model DB).
package org.eclipse.rtsc.xdctools.model.ui.prefs;

import org.eclipse.rtsc.xdctools.ui.properties.RTSCProjectProperties;

public class ModelPreferencesDelegate extends RTSCProjectProperties {
    private boolean packageView;
    private boolean hideTempConfigDirLocation;
    private final ModelDB modelDB = new ModelDB();

    /** The model's database (the host's model view): the product root it shows. */
    public static class ModelDB {
        private String productXdcroot;

        public void setProductXdcroot(String productXdcroot) {
            this.productXdcroot = productXdcroot;
        }

        public String getProductXdcroot() {
            return productXdcroot;
        }

        /** Rebuilding the host's model view has nothing to do here. */
        public void reset() {
        }
    }

    public ModelDB getModelDB() {
        return modelDB;
    }

    public boolean isPackageView() {
        return packageView;
    }

    public void setPackageView(boolean packageView) {
        this.packageView = packageView;
    }

    public boolean isHideTempConfigDirLocation() {
        return hideTempConfigDirLocation;
    }

    public void setHideTempConfigDirLocation(boolean hide) {
        hideTempConfigDirLocation = hide;
    }
}
