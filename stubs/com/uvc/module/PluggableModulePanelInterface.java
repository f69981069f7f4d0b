// Stand-in for the host framework's com.uvc.module.PluggableModulePanelInterface (the host is not available).
package com.uvc.module;

public interface PluggableModulePanelInterface {

    enum TitleAndIconType { TABVIEW, MEDIUM, SPCIALVIEW, DUALVIEW, MINIVIEW, LARGE }
}
