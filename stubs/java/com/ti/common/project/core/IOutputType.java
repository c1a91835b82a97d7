// Stand-in for the vendor's com.ti.common.project.core.IOutputType: a project output type and its parents.
package com.ti.common.project.core;

public class IOutputType {
    private final String id;
    private final IOutputType parent;

    public IOutputType(String id, IOutputType parent) {
        this.id = id;
        this.parent = parent;
    }

    public boolean isSubTypeOf(String typeId) {
        return id.equals(typeId) || (parent != null && parent.isSubTypeOf(typeId));
    }
}
