// Stand-in for the host framework's com.uvc.module.PluggablePanelInterface, a page of a host dialog or window
// (preference, print or item page; the host is not available).
package com.uvc.module;

import com.uvc.data.ContactInfoData;
import com.uvc.data.ModuleItemData;

import java.awt.Component;
import java.awt.Window;
import java.awt.print.Pageable;

public interface PluggablePanelInterface {

    enum IconType { LARGE }

    // Called by the window or dialog that shows the page, before it shows it.
    void initialize(Window parent, Component owner);

    Component getPanel();

    String getTitle();

    void componentShown();

    void setItemData(ModuleItemData item, ContactInfoData[] data);

    // Preference pages: apply the page (argument: strict validation). Print pages: false takes the
    // settings, true prints.
    boolean doOk(boolean flag);

    // Whether the user changed the page's settings (operation 1: preferences).
    boolean isModified(int operation);

    // Print pages: the report laid out in pages, for the print dialog's preview (null: nothing to show).
    default Pageable getPrintPages() {
        return null;
    }
}
