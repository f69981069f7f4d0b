// Stand-in for the host framework's com.uvc.data.ModuleActionComponentData, a menu or toolbar item that a
// module gives the host (the host is not available).
package com.uvc.data;

import com.uvc.module.ModuleActionComponentInterface.ParentType;

public class ModuleActionComponentData {

    private final ParentType parentID;
    private final Object component;

    public ModuleActionComponentData(ParentType parentID, int position, Object component) {
        this.parentID = parentID;
        this.component = component;
    }

    public ParentType getParentID() {
        return parentID;
    }

    public Object getComponent() {
        return component;
    }
}
