// Stand-in for org.eclipse.ui.IEditorInput: what an editor opens.
package org.eclipse.ui;

public interface IEditorInput {
}
