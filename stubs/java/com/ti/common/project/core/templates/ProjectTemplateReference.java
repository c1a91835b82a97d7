// Stand-in for the vendor's ProjectTemplateReference: a project template and its output type.
package com.ti.common.project.core.templates;

import com.ti.common.project.core.IOutputType;

public class ProjectTemplateReference {
    private final IOutputType outputType;

    public ProjectTemplateReference(IOutputType outputType) {
        this.outputType = outputType;
    }

    public IOutputType getOutputType() {
        return outputType;
    }
}
