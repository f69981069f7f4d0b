// Stand-in for the host framework's com.uvc.module.ModuleItemHandlerInterface (the host is not available).
package com.uvc.module;

import com.uvc.data.ModuleItemData;

public interface ModuleItemHandlerInterface {

    boolean updateInPlaceItem(ModuleItemData item, String value, int field);
}
