// Stand-in for the host framework's com.uvc.module.SaveRunnable: what the opener of an item runs once the
// item is saved (the host is not available).
package com.uvc.module;

import com.uvc.data.ContactInfoData;
import com.uvc.data.ModuleItemData;

public abstract class SaveRunnable implements Runnable {

    protected ModuleItemData savedItem;
    protected ContactInfoData savedData;

    public void setSavedModuleItemData(ModuleItemData item, ContactInfoData data) {
        savedItem = item;
        savedData = data;
    }
}
