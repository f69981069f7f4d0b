// Stand-in for the host framework's com.uvc.module.ModuleActionComponentLinkInterface, the menu items that
// another module adds to this one (the host is not available).
package com.uvc.module;

import com.uvc.data.ContactInfoData;
import com.uvc.data.ModuleActionComponentData;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

public interface ModuleActionComponentLinkInterface {

    enum ItemType { MENU, POPUPMENU }

    ModuleActionComponentData[] getModuleUILinkItems(ItemType type, JComponent parent);

    void updateModuleUILinkItems(ItemType type, JComponent parent, int userCode, ContactInfoData[] contacts);

    void moduleUILinkActionPerformed(ActionEvent event, int userCode, ContactInfoData[] contacts, Object data);
}
