// Stand-in for the vendor's ProjectAttributes: the device chosen in the new-project wizard.
package com.ti.common.project.core.initializer;

import com.ti.common.core.ICommonTypes;

public class ProjectAttributes {
    public ICommonTypes.DeviceFamily deviceFamily;
    public ICommonTypes.DeviceVariant deviceVariant;
}
