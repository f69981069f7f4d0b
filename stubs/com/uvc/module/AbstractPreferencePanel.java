// Stand-in for the host framework's com.uvc.module.AbstractPreferencePanel (the host is not available).
package com.uvc.module;

import com.uvc.data.ContactInfoData;
import com.uvc.data.ModuleItemData;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JPanel;

public abstract class AbstractPreferencePanel extends JPanel implements PluggablePanelInterface {

    protected Window parentDialog;
    protected boolean bInitialized;

    // Builds the page's components, once, when the page is first shown.
    protected abstract void initializeComponents();

    public void initialize(Window parent, Component owner) {
        parentDialog = parent;
        if (!bInitialized) {
            initializeComponents();
            bInitialized = true;
        }
    }

    public Component getPanel() {
        return this;
    }

    public void componentShown() {
    }

    // A preference page shows no item.
    public void setItemData(ModuleItemData item, ContactInfoData[] data) {
    }

    public boolean isModified(int operation) {
        return false;
    }
}
