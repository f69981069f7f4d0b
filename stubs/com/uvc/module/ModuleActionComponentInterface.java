// Stand-in for the host framework's com.uvc.module.ModuleActionComponentInterface, a module's menu and
// toolbar contributions (the host is not available).
package com.uvc.module;

import java.util.List;

import javax.swing.JMenu;

public interface ModuleActionComponentInterface {

    enum LoadingPhase { PHASE1, PHASE2 }

    enum ParentType { MENUBAR, VIEW, MAIN_TOOLBAR, DEFAULT }

    List setupMainMenuItems(LoadingPhase phase);

    List setupToolbarItems(LoadingPhase phase);

    void updateUIMainMenu(JMenu menu, ParentType parent);
}
