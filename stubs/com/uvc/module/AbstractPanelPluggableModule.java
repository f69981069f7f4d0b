// Stand-in for the host framework's com.uvc.module.AbstractPanelPluggableModule, the base of a module that
// is a panel of the main window (the host is not available).
package com.uvc.module;

import com.uvc.core.RefreshScreenInterface;

import javax.swing.JPanel;

public abstract class AbstractPanelPluggableModule extends JPanel implements PluggableModuleInterface, RefreshScreenInterface {
}
