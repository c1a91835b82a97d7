// Stand-in for CDT's IProjectType.
package org.eclipse.cdt.managedbuilder.core;

public interface IProjectType {
}
