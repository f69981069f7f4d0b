// Stand-in for the host framework's com.uvc.module.PluggableModuleInterface (the host is not available).
package com.uvc.module;

public interface PluggableModuleInterface {

    enum LayoutType { }

    enum PreferencePanelType { NORMAL }

    // Called by the host after the user changed preferences.
    void updatePreferences();
}
