// Stand-in for the host's IModelPreferencesProvider.
package org.eclipse.rtsc.xdctools.model.ui.prefs;

public interface IModelPreferencesProvider {
    ModelPreferencesDelegate getModelPreferences();
}
